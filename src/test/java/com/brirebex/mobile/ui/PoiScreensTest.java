/*
 * These Robolectric tests cover the POI screens of the bundled San Antonio park, which
 * MapTest.openPark opens before each test. They cover search results with distances, details pages
 * and their links, the POI catalogue, routing to a POI until arrival, the search box, markup label
 * wrapping and search suggestions. Distances depend on a GPS fix set through MapTest.fix, and
 * screens are reached through the tab bar of the SWMainTabsActivity singleton. Private views are
 * read with ReflectionHelpers by field name, and the main looper is idled after each action so
 * that posted work runs before asserting.
 */
package com.brirebex.mobile.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiCategory;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.data.SWPoiManager;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.location.SWRouteManager;
import com.brirebex.mobile.util.SWMarkUpLabel;
import com.brirebex.mobile.util.SWPoiSearchProvider;
import com.brirebex.mobile.util.SWUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoiScreensTest {
	/**
	 * Tab indices in the tab widget, used by tab().
	 */
	static final int HOME = 0, MORE = 4;

	SWParkWorld park;

	@Before
	public void setUp() throws Exception {
		park = MapTest.openPark();
	}

	UITableViewCell cellOf(UITableView table, String title) {
		// Only children at even indices are read, and they are cast as cells. A missing title
		// fails the test with an AssertionError naming it.
		for (int i = 0; i < table.getChildCount(); i += 2) {
			UITableViewCell cell = (UITableViewCell) table.getChildAt(i);
			if (((TextView) ReflectionHelpers.getField(cell, "label")).getText().toString().equals(title))
				return cell;
		}
		throw new AssertionError(title);
	}

	String distanceText(UITableViewCell cell) {
		return ((TextView) ReflectionHelpers.getField(cell, "distanceText")).getText().toString();
	}

	/** Lets a running search (a worker thread, then the main thread) finish. */
	void searched(SearchBoxActivity box) throws Exception {
		// Up to 100 passes of 50 ms, about 5 s, while the box's threadStarted flag is set. The
		// looper is idled each pass so the main-thread half of the search can finish; it does not
		// fail on timeout.
		for (int i = 0; i < 100 && (Boolean) ReflectionHelpers.getField(box, "threadStarted"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	List<SWPoiData> searchFor(SearchBoxActivity box, String text) throws Exception {
		// Waiting first keeps an earlier search from finishing after the new text is set and
		// overwriting its results.
		searched(box);
		((EditText) ReflectionHelpers.getField(box, "searchEditText")).setText(text);
		searched(box);
		return ((UITableView) ReflectionHelpers.getField(box, "tableView")).getPoiDataDataSource();
	}

	/** A tab of the tab bar; leaving Home stops the GPS. */
	static void tab(int index) {
		SWMainTabsActivity.getInstance().getTabWidget().getChildTabViewAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity current() {
		// Idling first lets a pending tab switch finish, so the current activity is the one just
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
		return SWMainTabsActivity.getInstance().getLocalActivityManager().getCurrentActivity();
	}

	/** An intent of the search dialog (a query, or a picked suggestion) to the searchable screen. */
	static Activity searchIntent(Intent intent) {
		// The searchable screen hands its result to a tab, so the caller gets the tab's current
		// activity, not the activity built here.
		Robolectric.buildActivity(SWPoiSearchControllerActivity.class, intent).setup();
		return current();
	}

	UITableView search(String query) {
		return ReflectionHelpers.getField(searchIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)), "mainTableView");
	}

	@Test
	public void searchListsWalkingDistancesFromTheLastFixSortedThenDetails() {
		tab(MORE);
		assertEquals("N/A", distanceText(cellOf(search("snack"), "Turn Snack Bar"))); // no fix yet

		tab(HOME);
		MapTest.fix(29.5189, -98.5197); // beside hole 1
		tab(MORE);
		UITableViewCell snack = cellOf(search("snack"), "Turn Snack Bar");
		// The cell must show POI 302's walking route distance from the fix. It must be a real
		// distance above 0 and below SW_ROUTE_DISTANCE_INV, formatted by makeStringFromDistance.
		int distance = park.getPoiManager().getPoiById(302).getNearestRoute().getDist();
		assertTrue(distance > 0 && distance < SWRouteManager.SW_ROUTE_DISTANCE_INV);
		assertEquals(SWMainTabsActivity.getInstance().makeStringFromDistance(distance), distanceText(snack));

		tab(MORE);
		search("Hole");
		SWPoiSearchResultControllerActivity list = (SWPoiSearchResultControllerActivity) current();
		list.segmentedControlEventHandler(SWPoiTableDelegate.SWPoiTableDelegateEnum.SW_EN_RESULT_SORT_DISTANCE.ordinal());
		UITableView table = ReflectionHelpers.getField(list, "mainTableView");
		List<SWPoiData> pois = table.getPoiDataDataSource();
		assertEquals(20, pois.size()); // 18 holes and the restrooms at holes 4 and 13
		assertEquals("Hole 1", pois.get(0).getTitle());
		// Distance sorting is non-decreasing by nearest-route distance, so the list starts at Hole
		// 1 beside the fix.
		for (int i = 1; i < pois.size(); i++)
			assertTrue(pois.get(i - 1).getNearestRoute().getDist() <= pois.get(i).getNearestRoute().getDist());
		UITableViewCell hole7 = cellOf(table, "Hole 7");
		assertEquals(SWMainTabsActivity.getInstance().makeStringFromDistance(park.getPoiManager().getPoiById(7).getNearestRoute().getDist()), distanceText(hole7));

		hole7.performClick();
		// Tapping a result opens the details screen on tab 6 and sets the static poiData it shows.
		assertEquals(6, SWMainTabsActivity.th.getCurrentTab());
		assertEquals("Hole 7", SWPoiDetailsControllerActivity.poiData.getTitle());

		// the Pro Shop's details: about text, extra rows, a phone link and the shops it links with their distances
		SWPoiDetailsControllerActivity.poiData = park.getPoiManager().getPoiById(601);
		Activity details = Robolectric.buildActivity(SWPoiDetailsControllerActivity.class).setup().get();
		View page = details.getWindow().getDecorView();
		page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888))); // lays out the markup
		String texts = StartApp.texts(page).toString();
		assertTrue(texts, texts.contains("Pro Shop at the San Antonio course."));
		assertTrue(texts, texts.contains("Green fees and range cards"));
		// The phone link's raw markup, with its #A and #L marks, is part of the texts collected
		// from the page.
		assertTrue(texts, texts.contains("#Atel:Book tee times online#LBook tee times online"));
		SWPoiData grill = park.getPoiManager().getPoiById(301);
		assertTrue(texts, texts.contains("Clubhouse Grill (" + SWMainTabsActivity.getInstance().makeStringFromDistance(grill.getNearestRoute().getDist()) + ")"));

		// a tap on the phone link dials; where no app can dial, the details stay shown
		LinearLayout rows = ReflectionHelpers.getField(details, "scrollableLayout");
		SWMarkUpLabel phone = null;
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i) instanceof ExtraInfoRow && ((ExtraInfoRow) rows.getChildAt(i)).label.text().contains("#Atel:"))
				phone = ((ExtraInfoRow) rows.getChildAt(i)).label;
		// An ACTION_UP at (20,10), inside the label, is what triggers its link.
		MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 10, 0);
		phone.dispatchTouchEvent(tap);
		assertEquals(Uri.parse("tel:Book tee times online"), shadowOf(details).getNextStartedActivity().getData());
		// With activity checking on, an intent no app can handle is not started; the second tap
		// must start nothing and leave the details shown.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		phone.dispatchTouchEvent(tap);
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void poiCatalogueSortsRoutelessLastReadsLinkedIdsAndKeepsItsOwnStates() throws Exception {
		SWPoiManager pois = park.getPoiManager();
		SWPoiData hole1 = pois.getPoiById(1), hole18 = pois.getPoiById(18), lessons = pois.getPoiById(602); // lessons: no map position, no route yet
		// SWLocationF takes longitude first here. Distances are built from hole 1, so hole 18
		// sorts after it and the routeless lessons last.
		park.getRouteManager().buildDistanceTreeFromLocation(new SWLocationF(hole1.getLon(), hole1.getLat()));
		List<SWPoiData> l = new ArrayList<SWPoiData>(Arrays.asList(hole18, lessons, hole1));
		Collections.sort(l, SWPoiData.poiDistanceCompare);
		assertEquals(Arrays.asList(hole1, hole18, lessons), l);

		// The ids are parsed from a comma list. "8.0" reads as 8 and "x.y" is skipped, giving 7, 8
		// and 14.
		assertEquals(Arrays.asList(pois.getPoiById(7), pois.getPoiById(8), pois.getPoiById(14)), pois.parsePoiIdArrayFromString("7, 8.0,x.y,14"));

		// a second catalogue, with a category that has no pois
		File file = File.createTempFile("poidata", ".sqlite", SWUtils.getResourceFile("parks/san_antonio/en/data"));
		try {
			Files.copy(SWUtils.getResourceFile("parks/san_antonio/en/data/poidata.sqlite").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL("INSERT INTO ZSWPOICATEGORY VALUES (8,8,2,7,'Lockers','cat-explore.png')");
			db.close();
			SWPoiManager other = new SWPoiManager("parks/san_antonio/en/data/" + file.getName());
			// Loading a second catalogue must leave the first manager's POI objects untouched.
			assertSame(hole1, pois.getPoiById(1));
			other.setCatStatusByIdx(other.indexOfCategory("Lockers"), false);
			// Category states belong to their own manager: turning hole 1's category off in the
			// copy deactivates only the copy's hole 1.
			other.setCategoryStatus(other.getPoiById(1).getCategory(), false, false, false);
			assertFalse(other.getPoiById(1).isActive());
		} finally {
			file.delete();
		}
	}

	@Test
	public void poiTableTakesASortOrderBeforeItsFirstLoad() {
		MapTest.fix(29.5189, -98.5197); // beside hole 1
		SWPoiTableDelegate table = new SWPoiTableDelegate(park) {
			// No cells are built, because only the row order is checked.
			public UITableViewCell tableCell(SWPoiCategory cat) { return null; }
			public UITableViewCell tableCell(SWPoiData poi) { return null; }
		};
		table.setSortingBy(SWPoiTableDelegate.SWPoiTableDelegateEnum.SW_EN_RESULT_SORT_DISTANCE.ordinal());
		// The sort order is set before this first load, and the load must already apply it to
		// every active POI.
		int rows = table.tableView(null, true);
		assertEquals(park.getPoiManager().activePoiList().size(), rows);
		for (int i = 1; i < rows; i++)
			assertTrue(SWPoiData.poiDistanceCompare.compare(table.getPoiFromTableAtIndex(i - 1), table.getPoiFromTableAtIndex(i)) <= 0);
	}

	@Test
	public void routeToPoiFollowsTheFixesUntilArrival() throws Exception {
		MapTest.fix(29.519, -98.5198); // at hole 1
		tab(MORE);
		// A view intent whose data is a POI id, 18 here, opens that POI's details like a picked
		// suggestion.
		Activity details = searchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("18")));
		LinearLayout rows = ReflectionHelpers.getField(details, "scrollableLayout");
		((ViewGroup) rows.getChildAt(rows.getChildCount() - 1)).getChildAt(0).performClick(); // the map button
		Intent toMap = null;
		// The map is started from a background step, so the intent is polled for up to about 2 s.
		for (int i = 0; i < 100 && toMap == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			toMap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		SWMapController map = Robolectric.buildActivity(SWMapController.class, toMap).setup().get();
		SWRouteManager rm = park.getRouteManager();
		assertTrue(rm.routingActive());
		int before = rm.getDistance();
		assertTrue(before > 0 && before < SWRouteManager.SW_ROUTE_DISTANCE_INV);
		assertEquals(SWMainTabsActivity.getInstance().makeStringFromDistance(before), map.getScene().hudLayer.getTopLabelText());

		MapTest.fix(29.5156, -98.51668); // on the cart path from hole 1 towards the clubhouse
		// The remaining route distance shrinks as fixes move along the cart path, and the map's
		// top label follows it.
		assertTrue(rm.getDistance() < before);
		assertEquals(SWMainTabsActivity.getInstance().makeStringFromDistance(rm.getDistance()), map.getScene().hudLayer.getTopLabelText());

		SWPoiData hole18 = park.getPoiManager().getPoiById(18);
		MapTest.fix(hole18.getLat(), hole18.getLon());
		// A fix at hole 18 ends routing, sets the state back to IDLE and shows the arrival
		// message.
		assertEquals(SWRouteManager.SW_EN_ROUTE.IDLE, rm.getState());
		assertEquals("You have arrived the destination", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void textSearchListsMatchesAndHandsThemToTheMap() throws Exception {
		// previousTab decides where the box sends its results: from HOME, a picked result opens
		// its details.
		SearchBoxActivity.previousTab = SWMainTabsActivity.TabsActivityEnum.HOME.ordinal();
		SearchBoxActivity box = Robolectric.buildActivity(SearchBoxActivity.class).setup().get();
		List<SWPoiData> found = searchFor(box, "Grill");
		assertEquals(1, found.size());
		UITableViewCell grill = cellOf((UITableView) ReflectionHelpers.getField(box, "tableView"), "Clubhouse Grill");
		assertFalse(distanceText(grill).isEmpty());
		grill.performClick();
		assertEquals("Clubhouse Grill", SWPoiDetailsControllerActivity.poiData.getTitle());

		// The map is built first so it exists when the box hands its matches over. From
		// DIRECTIONS, the IME search action narrows the active POIs to the matches, 3 here, and
		// shows a balloon for one of them.
		SWMapController map = Robolectric.buildActivity(SWMapController.class).setup().get();
		SearchBoxActivity.previousTab = SWMainTabsActivity.TabsActivityEnum.DIRECTIONS.ordinal();
		box = Robolectric.buildActivity(SearchBoxActivity.class).setup().get();
		searchFor(box, "Restroom");
		((EditText) ReflectionHelpers.getField(box, "searchEditText")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(SWMapController.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, park.getPoiManager().activePoiList().size());
		assertTrue(map.getScene().balloonLayer.isVisible());
		assertTrue(map.getScene().balloonLayer.getPoiData().getTitle().contains("Restroom"));
	}

	/** The pieces of text (a link's as text<url>) a markup label of this width draws, in order; no setText when text is null, and each later text is set after a draw. */
	static List<String> pieces(String text, int width, String... later) {
		SWMarkUpLabel label = new SWMarkUpLabel(RuntimeEnvironment.getApplication());
		// The label is laid out before its text is set, so wrapping uses the given width.
		label.layout(0, 0, width, 100);
		if (text != null)
			label.setText(text);
		Canvas canvas = new Canvas(Bitmap.createBitmap(width, 100, Bitmap.Config.ARGB_8888));
		label.draw(canvas);
		for (String next : later) {
			label.setText(next);
			label.draw(canvas);
		}
		List<String> pieces = new ArrayList<String>();
		List<?> blocks = ReflectionHelpers.getField(label, "blocksArray");
		// When no blocks were built, the loop runs over the still-empty result list, giving an
		// empty list.
		for (Object block : blocks == null ? pieces : blocks) {
			String url = ReflectionHelpers.getField(block, "url");
			pieces.add(ReflectionHelpers.getField(block, "text") + (url == null ? "" : "<" + url + ">"));
		}
		return pieces;
	}

	/** Texts of the details screens: a label with no text yet, a first word on its own line, a word wider than the line (1 px a letter here), a new text, a shorter second link. */
	@Test
	public void markUpLabelsKeepEveryWordAndBreakLongOnes() {
		assertEquals(Arrays.asList(), pieces(null, 300));
		assertEquals(Arrays.asList("Hole", "Seven is long"), pieces("Hole\nSeven is long", 300));
		// At 1 px a letter and a width of 10, a 26-letter word is split rather than dropped, into
		// the pieces asserted.
		assertEquals(Arrays.asList("abcdefghij", "klmnopqrst", "uvwxy", "z"), pieces("abcdefghijklmnopqrstuvwxyz", 10));
		assertEquals(Arrays.asList("Hole", "Eight"), pieces("Hole\nSeven", 300, "Hole\nEight"));
		assertEquals(Arrays.asList("Book ", "online<http://tee.example/book>", " or ", "call<tel:5550100>"),
				pieces("#NBook #Ahttp://tee.example/book#Lonline#N or #Atel:5550100#Lcall", 300));
	}

	/** A text in a user mark wraps where the same text in the normal mark does (both are drawn at one size). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void markUpLabelsWrapUserMarksAsTheyDrawThem() {
		// Native graphics measure real glyphs, so user marks #1 to #3 must break exactly where #N
		// does at 150 px.
		for (String mark : Arrays.asList("#1", "#2", "#3"))
			assertEquals(pieces("#NHole Seven is long and narrow", 150), pieces(mark + "Hole Seven is long and narrow", 150));
	}

	@Test
	public void suggestionsMatchAndPickingOneOpensItsDetails() {
		// The suggestion URI is the provider's authority, the standard suggest-query path and the
		// typed text, grill here.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://" + SWPoiSearchProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/grill"), null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Clubhouse Grill", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("Breakfast and lunch on the terrace", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
		String id = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));

		// The id from the suggestion's intent data column opens the Clubhouse Grill details on tab
		// 6.
		searchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(id)));
		assertEquals("Clubhouse Grill", SWPoiDetailsControllerActivity.poiData.getTitle());
		assertEquals(6, SWMainTabsActivity.th.getCurrentTab());
	}
}

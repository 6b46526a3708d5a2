package com.brirebex.mobile.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.util.SWPoiSearchProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoiScreensTest {

	SWParkWorld park;

	@Before
	public void setUp() throws Exception {
		park = MapTest.openPark();
	}

	UITableViewCell cellOf(UITableView table, String title) {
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
		for (int i = 0; i < 100 && (Boolean) ReflectionHelpers.getField(box, "threadStarted"); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	List<SWPoiData> searchFor(SearchBoxActivity box, String text) throws Exception {
		searched(box);
		((EditText) ReflectionHelpers.getField(box, "searchEditText")).setText(text);
		searched(box);
		return ((UITableView) ReflectionHelpers.getField(box, "tableView")).getPoiDataDataSource();
	}

	@Test
	public void categoryListOpensOneCategorySortedByWalkingDistanceThenDetails() {
		MapTest.fix(29.5189, -98.5197); // beside hole 1
		park.getRouteManager().buildDistanceTreeFromLocation(park.getLocationManager().getGpsLocation());
		SWPoiSearchControllerActivity categories = Robolectric.buildActivity(SWPoiSearchControllerActivity.class).setup().get();
		cellOf((UITableView) ReflectionHelpers.getField(categories, "tableView"), "Holes").performClick();
		assertEquals(5, SWMainTabsActivity.th.getCurrentTab());

		SWPoiSearchResultControllerActivity list = Robolectric.buildActivity(SWPoiSearchResultControllerActivity.class).setup().get();
		list.segmentedControlEventHandler(SWPoiTableDelegate.SWPoiTableDelegateEnum.SW_EN_RESULT_SORT_DISTANCE.ordinal());
		UITableView table = ReflectionHelpers.getField(list, "mainTableView");
		List<SWPoiData> pois = table.getPoiDataDataSource();
		assertEquals(18, pois.size());
		assertEquals("Hole 1", pois.get(0).getTitle());
		for (int i = 1; i < pois.size(); i++)
			assertTrue(pois.get(i - 1).getNearestRoute().getDist() <= pois.get(i).getNearestRoute().getDist());
		UITableViewCell hole7 = cellOf(table, "Hole 7");
		assertEquals(SWMainTabsActivity.getInstance().makeStringFromDistance(park.getPoiManager().getPoiById(7).getNearestRoute().getDist()), distanceText(hole7));

		hole7.performClick();
		assertEquals(6, SWMainTabsActivity.th.getCurrentTab());
		assertEquals("Hole 7", SWPoiDetailsControllerActivity.poiData.getTitle());

		// the Pro Shop's details: about text, extra rows, a phone link and the shops it links with their distances
		SWPoiDetailsControllerActivity.poiData = park.getPoiManager().getPoiById(601);
		View page = Robolectric.buildActivity(SWPoiDetailsControllerActivity.class).setup().get().getWindow().getDecorView();
		page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888))); // lays out the markup
		String texts = StartApp.texts(page).toString();
		assertTrue(texts, texts.contains("Pro Shop at the San Antonio course."));
		assertTrue(texts, texts.contains("Green fees and range cards"));
		assertTrue(texts, texts.contains("#Atel:Book tee times online#LBook tee times online"));
		SWPoiData grill = park.getPoiManager().getPoiById(301);
		assertTrue(texts, texts.contains("Clubhouse Grill (" + SWMainTabsActivity.getInstance().makeStringFromDistance(grill.getNearestRoute().getDist()) + ")"));
	}

	@Test
	public void textSearchListsMatchesAndHandsThemToTheMap() throws Exception {
		SearchBoxActivity.previousTab = SWMainTabsActivity.TabsActivityEnum.HOME.ordinal();
		SearchBoxActivity box = Robolectric.buildActivity(SearchBoxActivity.class).setup().get();
		List<SWPoiData> found = searchFor(box, "Grill");
		assertEquals(1, found.size());
		UITableViewCell grill = cellOf((UITableView) ReflectionHelpers.getField(box, "tableView"), "Clubhouse Grill");
		assertFalse(distanceText(grill).isEmpty());
		grill.performClick();
		assertEquals("Clubhouse Grill", SWPoiDetailsControllerActivity.poiData.getTitle());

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

	@Test
	public void suggestionsMatchAndPickingOneOpensItsDetails() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse("content://" + SWPoiSearchProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/grill"), null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("Clubhouse Grill", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("Breakfast and lunch on the terrace", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2)));
		String id = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));

		Robolectric.buildActivity(SWPoiSearchControllerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(id))).setup();
		assertEquals("Clubhouse Grill", SWPoiDetailsControllerActivity.poiData.getTitle());
		assertEquals(6, SWMainTabsActivity.th.getCurrentTab());
	}
}

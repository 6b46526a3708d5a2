/*
 * Tests the scorecard and bet screens under Robolectric on the course that the gpscaddie
 * GolfTest's openCourse prepares before each test. A round is seeded through Pref, with startGame
 * and then a comma-joined players string, and the activities are built with ActivityController.
 * Helpers find views by id or tag on the pages of the R.id.flipper, click them, and answer the
 * latest alert dialog, idling the main looper after each action so posted work runs. The two
 * nested classes supply what some tests need: a content provider with one contact for the picker,
 * and a FragmentActivity hosting the two bet pages in a ViewPager. Results are checked through
 * view texts, started intents and Pref state.
 */
package com.brirebex.scorecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brirebex.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Scanner;

/** The scorecard screens, started as the Home wheel starts them (sector 7), on the bundled course. */
@RunWith(RobolectricTestRunner.class)
public class GolfTest {

	@Before
	public void setUp() throws Exception {
		com.brirebex.gpscaddie.GolfTest.openCourse();
	}

	private static void startRound(Player... players) {
		StringBuilder b = new StringBuilder();
		for (Player p : players) {
			// Joins each Player's toString with commas, with no comma before the first.
			b.append(b.length() == 0 ? "" : ",").append(p);
		}
		// Marks a game as started, then saves the players as its scores.
		Pref.startGame();
		Pref.saveScores(b.toString());
	}

	private static ActivityController<ScorecardActivity> startScorecard() throws InterruptedException {
		// setup() runs create, start and resume before waiting for the card to fill.
		ActivityController<ScorecardActivity> c = Robolectric.buildActivity(ScorecardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ScorecardActivity.class)).setup();
		waitForCard(c.get());
		return c;
	}

	/** The players are read on a thread that then fills the card on the UI thread. */
	private static void waitForCard(ScorecardActivity a) throws InterruptedException {
		// At most 500 tries 10 ms apart, about five seconds. It stops once the second page's par
		// total has text or the activity is finishing. It ends quietly on timeout, leaving the
		// callers' assertions to fail.
		for (int i = 0; i < 500 && text(page(a, 1), R.id.par_score).isEmpty() && !a.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static View page(Activity a, int n) {
		// Page 0 holds the front nine and page 1 the back nine, as the tests use them.
		return ((android.widget.ViewFlipper) a.findViewById(R.id.flipper)).getChildAt(n);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static TextView cell(Activity a, int page, String tag) {
		// Found by tag. The first number is the player's row: removedPlayerLeavesNoRow uses "2-1"
		// for the second player, Ann.
		return (TextView) page(a, page).findViewWithTag(tag);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answer(int button) {
		// Clicks the given DialogInterface button of the most recent alert dialog, then runs what
		// it posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Contacts as the picker hands them on: one contact with a display name. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts.DISPLAY_NAME});
			c.addRow(new Object[] {"Ann Lee"});
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Job 5: without a round the scorecard asks for players: typed, from contacts, one removed. */
	@Test
	public void playersAreChosenForTheRound() throws Exception {
		// No round exists, so the scorecard starts the login screen for a result.
		ActivityController<ScorecardActivity> c = Robolectric.buildActivity(ScorecardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ScorecardActivity.class)).setup();
		ShadowActivity.IntentForResult login = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(ScoreCardLoginActivity.class.getName(), login.intent.getComponent().getClassName());
		ScoreCardLoginActivity la = Robolectric.buildActivity(ScoreCardLoginActivity.class, login.intent).setup().get();
		ListView list = (ListView) la.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount());

		// Row 1 opens a dialog where a name is typed.
		list.performItemClick(null, 1, 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.player)).setText("Bob Stone");
		d.findViewById(R.id.submit).performClick();
		list.performItemClick(null, 2, 2);
		// Row 2's dialog starts a contact pick. The picked row comes back from the Contacts
		// provider registered just before the result is delivered.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.add).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(la).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		shadowOf(la).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContactsContract.Contacts.CONTENT_URI));
		list.performItemClick(null, 3, 3);
		d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.player)).setText("Cy");
		d.findViewById(R.id.submit).performClick();
		// The minus button of row 3 removes the player "Cy" who was just added.
		list.getAdapter().getView(3, null, list).findViewById(R.id.minus).performClick();

		click(la, R.id.continueBtn);
		assertTrue(Pref.isGameActive());
		// "You" did not play, so it is not kept as the user's own name
		assertNull(Pref.getMyName());
		assertTrue(la.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(la).getResultCode());
		// The login result is handed to the scorecard by hand, since the test built the two
		// activities separately.
		shadowOf(c.get()).receiveResult(login.intent, Activity.RESULT_OK, null);
		waitForCard(c.get());
		// The card shows first names only. Cy was removed, so the third slot is empty.
		assertEquals("Bob", text(page(c.get(), 1), R.id.pl_1));
		assertEquals("Ann", text(page(c.get(), 1), R.id.pl_2));
		assertEquals("", text(page(c.get(), 1), R.id.pl_3));
	}

	/** Job 6: strokes per hole on both nines with +/-, nine totals, kept when the card reopens. */
	@Test
	public void strokesAreEnteredAndKept() throws Exception {
		startRound(new Player("Bob", true));
		ActivityController<ScorecardActivity> c = startScorecard();
		ScorecardActivity a = c.get();
		// The scorecard runs without a title bar.
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals("36", text(page(a, 0), R.id.par_score));
		// Tapping an empty cell enters 3, and plus raises it to 4, which becomes the player's
		// front-nine total.
		cell(a, 0, "1-3").performClick();
		assertEquals("3", cell(a, 0, "1-3").getText().toString());
		click(a, R.id.btn_plus);
		assertEquals("4", text(page(a, 0), R.id.p1_score));
		// after a page turn +/- no longer reach the hidden cell of the other nine
		click(a, R.id.btn_arrow);
		click(a, R.id.btn_plus);
		assertEquals("4", cell(a, 0, "1-3").getText().toString());
		// On the back nine, minus lowers the new 3 to 2, and that nine's total is 2.
		cell(a, 1, "1-2").performClick();
		click(a, R.id.btn_minus);
		assertEquals("2", cell(a, 1, "1-2").getText().toString());
		assertEquals("2", text(page(a, 1), R.id.p1_score));
		// Destroyed and reopened: both entries come back from Pref, and the untouched back-nine
		// cell stays empty.
		c.pause().stop().destroy();

		a = startScorecard().get();
		assertEquals("4", cell(a, 0, "1-3").getText().toString());
		assertEquals("2", cell(a, 1, "1-2").getText().toString());
		assertEquals("", cell(a, 1, "1-3").getText().toString());
		assertEquals("4", text(page(a, 0), R.id.p1_score));
		assertEquals("2", text(page(a, 1), R.id.p1_score));
	}

	/** A player removed with "Edit players" leaves no row behind, even while one of his cells is selected. */
	@Test
	public void removedPlayerLeavesNoRow() throws Exception {
		Player ann = new Player("Ann", true);
		startRound(new Player("Bob", true), ann);
		ActivityController<ScorecardActivity> c = startScorecard();
		// Ann's cell is selected before the edit, so the removal happens while one of her cells is
		// current.
		cell(c.get(), 0, "2-1").performClick();
		click(c.get(), R.id.btn_edit_player);
		ShadowActivity.IntentForResult edit = shadowOf(c.get()).getNextStartedActivityForResult();
		assertTrue(edit.intent.getBooleanExtra(c.get().getString(R.string.KEY_FROM_SCORECARD), false));
		c.pause();
		// Saves only Bob, as the edit screen would have.
		Pref.saveScores(new Player("Bob", true).toString());
		((TextView) page(c.get(), 1).findViewById(R.id.par_score)).setText("");
		shadowOf(c.get()).receiveResult(edit.intent, Activity.RESULT_OK, null);
		c.resume();
		waitForCard(c.get());
		assertEquals("", text(page(c.get(), 0), R.id.pl_2));
		assertEquals("", cell(c.get(), 0, "2-1").getText().toString());
		// performClick returns false, so the emptied cell has no click listener left.
		assertFalse(cell(c.get(), 0, "2-1").performClick());
	}

	/** Job 7: the card is mailed as HTML, then the round ends once: scores gone, game inactive. */
	@Test
	public void cardIsMailedAndRoundEnds() throws Exception {
		// The name holds a comma while startRound joins players with commas. The mail must still
		// show the whole name.
		Player bob = new Player("Bob, Jr.", true);
		// Score index 10 set to 7 must appear as its own table cell in the mailed HTML.
		bob.getScores().set(10, 7);
		startRound(bob);
		ActivityController<ScorecardActivity> c = startScorecard();
		click(c.get(), R.id.btn_end_game);
		answer(DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult chooser = shadowOf(c.get()).getNextStartedActivityForResult();
		Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertEquals("My Golf Scorecard  - San Antonio Golf Course", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The \Z delimiter reads the whole file as one token.
		String html = new Scanner(new File(stream.getPath())).useDelimiter("\\Z").next();
		assertTrue(html.contains("<td>Bob, Jr.</td>"));
		assertTrue(html.contains("<td>7</td>"));
		// Stopping and restarting before the result arrives models leaving for the mail app and
		// coming back.
		c.pause().stop();
		c.restart().start();
		shadowOf(c.get()).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		c.resume();
		int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Two dialogs in all: the mail question and the one after the mail result. The round ends
		// only after the second is answered.
		assertEquals(2, shown);
		assertFalse(Pref.isGameActive());
		assertNull(Pref.getScoreInfo());
		assertTrue(c.get().isFinishing());
	}

	/** Job 8: bets per player and hole from the scorecard, negative amounts too, kept on reopening, cleared by "End game". */
	@Test
	public void betsAreTrackedAndKept() throws Exception {
		startRound(new Player("Bob", true));
		ScorecardActivity sc = startScorecard().get();
		click(sc, R.id.btn_trak_bet);
		Intent bets = shadowOf(sc).getNextStartedActivity();
		ActivityController<TrackBetActivity> c = Robolectric.buildActivity(TrackBetActivity.class, bets).setup();
		TrackBetActivity a = c.get();
		click(a, R.id.btn_new_bet);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.player_name)).setText("Cy");
		// The neutral button confirms the new bet's player name.
		answer(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Cy", text(page(a, 0), R.id.pl_1));
		cell(a, 0, "1-4").performClick();
		click(a, R.id.btn_minus);
		click(a, R.id.btn_minus);
		cell(a, 0, "1-5").performClick();
		click(a, R.id.btn_plus);
		// Hole 4 gets minus twice (-2) and hole 5 gets plus once (1), so the front-nine total is
		// -2 + 1 = -1.
		assertEquals("-1", text(page(a, 0), R.id.p1_score));
		// after a page turn +/- no longer reach the hidden cell of the other nine
		click(a, R.id.btn_arrow);
		click(a, R.id.btn_plus);
		assertEquals("1", cell(a, 0, "1-5").getText().toString());
		c.pause().stop().destroy();

		a = Robolectric.buildActivity(TrackBetActivity.class, bets).setup().get();
		// Reopened with the same intent: hole 4 still holds -2, and the totals are -1 for the
		// front nine and 0 for the back nine.
		assertEquals("-2", cell(a, 0, "1-4").getText().toString());
		assertEquals("-1", text(page(a, 0), R.id.p1_score));
		assertEquals("0", text(page(a, 1), R.id.p1_score));

		// the menu's "Mail scorecard", YES: the chooser's mail holds the bet and its amounts per hole
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertEquals("Mail scorecard", menu.getItem(0).getTitle());
		a.onOptionsItemSelected(menu.getItem(0));
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/html", mail.getType());
		String card = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The row runs together: Cy, 0 for holes 1 to 3, -2 for hole 4, 1 for hole 5, then zeros.
		assertTrue(card, card.contains("Cy000-21000"));

		// "End game", YES: the bets are cleared and the screen closes
		click(a, R.id.btn_end_game);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// Ending the game removes the stored bets.
		assertNull(Pref.getPlayerBetInfo());
	}

	/** The two bet pages in a pager under the activity's buttons, as a host of the bet page holds them. */
	public static class BetPages extends FragmentActivity {
		/**
		 * Filled by the adapter as it creates each page, so the test can reach a page's fragment
		 * views.
		 */
		final TBScoreCardFragment[] pages = new TBScoreCardFragment[2];
		ViewPager pager;

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			setContentView(R.layout.layout_score_card);
			pager = new ViewPager(this);
			pager.setId(View.generateViewId());
			((ViewGroup) findViewById(R.id.flipper)).addView(pager);
			pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
				public Fragment getItem(int i) { return pages[i] = TBScoreCardFragment.getInstance(i); }
				public int getCount() { return 2; }
			});
		}
	}

	/** Job 9: the new-bet button names a player on the page the user sees, before and after a swipe. */
	@Test
	public void newBetNamesAPlayerOnTheShownPage() {
		Util.parseGolfPlist();
		BetPages a = Robolectric.buildActivity(BetPages.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		for (int page = 0; page < 2; page++) {
			// Switches without animation, so the page is current at once.
			a.pager.setCurrentItem(page, false);
			click(a, R.id.btn_trak_bet);
			((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.player_name)).setText("Cy" + page);
			answer(DialogInterface.BUTTON_NEUTRAL);
			// The name must appear in the first row of the page that was shown when the button was
			// clicked.
			assertEquals("Cy" + page, text(a.pages[page].getView(), R.id.pl_1));
		}
	}
}

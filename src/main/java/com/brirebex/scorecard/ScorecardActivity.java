/*
 * Runs an 18-hole golf scorecard as two pages in a view flipper: page 0 shows holes 1–9 and page 1
 * shows holes 10–18, with up to four player rows each. Players are read from the stored score
 * string on a worker thread. The UI thread then loads the hole/par list and fills both pages. Each
 * score cell is tagged "player-hole" and maps to index pageNo*9+hole-1 in that player's score
 * list. Tapping a cell selects it, filling in par if it is empty; plus and minus change it; page
 * totals are recomputed from the lists. Scores are saved on each pause until the round ends, and
 * ending first offers to email an HTML copy.
 */
package com.brirebex.scorecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkWorld;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScorecardActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for a contact pick; its result writes the contact's display name into editText.
	 */
	protected static final int PICK_CONTACT = 0;
	private ViewFlipper viewFlipper;

	private String TAG = "ScoreCardActivity";
	private EditText editText;
	private TextView selectedTextView;
	/**
	 * One (hole number, par) pair per hole in playing order; initCells fills nothing unless it
	 * holds exactly 18 entries.
	 */
	private List<Pair<Integer, Integer>> parList;
	/**
	 * Rebuilt by initPlayers from stored data, in the same order as the stored string; the index
	 * plus one is the player number used in cell tags.
	 */
	private List<Player> players;

	private static final int REQUEST_PLAYERS = 1;
	/**
	 * Read only while mailing, for the course name; if reading it throws, the stored course name
	 * is kept.
	 */
	public static SWParkWorld parkWorld;
	public static String navigationTitle;
	public static int previousTab;
	private static final int REQUEST_MAIL = 2;
	private boolean mailScoreCard;
	/**
	 * Set just before the round is ended so onPause does not write the scores back after they were
	 * removed.
	 */
	private boolean isGameEnd;
	/**
	 * Tracks which flipper page is showing: 0 for the front nine, 1 for the back nine.
	 */
	private int shownPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		setContentView(R.layout.layout_score_card);
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		if (layoutInflater != null) {
			// Both pages come from the same layout, so their cells share tags; lookups by tag must
			// go through a specific page view.
			View view = layoutInflater.inflate(R.layout.score_card, null);
			viewFlipper.addView(view);
			view = layoutInflater.inflate(R.layout.score_card, null);
			viewFlipper.addView(view);
		}

		findViewById(R.id.btn_arrow).setOnClickListener(this);
		findViewById(R.id.btn_end_game).setOnClickListener(this);
		findViewById(R.id.btn_trak_bet).setOnClickListener(this);
		findViewById(R.id.btn_edit_player).setOnClickListener(this);

		// With no active game, players are entered first; returning from that screen calls
		// loadPlayers through onActivityResult.
		if (!Pref.isGameActive()) {
			startActivityForResult(new Intent(this,
					ScoreCardLoginActivity.class), REQUEST_PLAYERS);
		} else {
			loadPlayers();
		}
	}

	private void loadPlayers() {
		// Reading players runs off the UI thread; par loading and cell filling are posted back
		// because they touch views. init needs both players and parList, so it runs only after
		// initPlayers finishes.
		final Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				initPlayers();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getGolfList();
						init();
					}
				});
			}
		});
		thread.start();
	}

	private void init() {

		isGameEnd = false;
		mailScoreCard = false;
		// Pages are about to be re-rendered, so any old selection is dropped; this also makes
		// initCells compute totals per player rather than from a selected cell.
		deselectCell();

		// An empty player list, for example after the player screen returns none, closes the
		// scorecard.
		if (players == null || players.isEmpty()) {
			finish();
		} else {
			initCells(0);
			initCells(1);
		}
	}

	private boolean getGolfList() {
		// The parsed list is cached in preferences, so the parse happens only when nothing is
		// stored yet. The method always returns true.
		parList = Pref.getGolfList();
		if (parList == null) {
			parList = Util.parseGolfPlist();
			Pref.saveGolfList(parList);
		}
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause also fires when the player, bet or mail screens open, so scores are stored
		// before each of them.
		if (!isGameEnd) {
			saveGame();
		}
	}

	private boolean initPlayers() {
		boolean hasPlayer = false;
		// A null value, meaning nothing is stored, leaves players empty and the method returns
		// false.
		String data = Pref.getScoreInfo();
		Log.v(TAG, "Player Info " + data);
		players = new ArrayList<Player>();
		if (data != null) {
			// Each comma-separated piece becomes one Player. Because saveGame joins players with
			// commas, a player's string form must not contain a comma or it would split into two
			// players.
			String[] playerInfos = data.split(",");
			for (int i = 0; i < playerInfos.length; i++) {
				Player player = new Player(playerInfos[i]);
				player.setEnabled(true);
				players.add(player);
				hasPlayer = true;
			}
		}
		return hasPlayer;
	}

	public void saveGame() {
		if (players != null && players.size() > 0) {
			// Example: players whose strings are "A" and "B" build "A,B,", and the trailing comma
			// is cut to give "A,B". With no players nothing is written and the previous save
			// remains.
			StringBuffer buffer = new StringBuffer();
			for (Player player : players) {
				buffer.append(player.toString());
				buffer.append(",");
			}
			String result = buffer.toString();
			int lastIndex = result.lastIndexOf(",");
			if (lastIndex != -1) {
				result = result.substring(0, lastIndex);
			}
			Log.v(TAG, "Score Buffer " + result);
			Pref.saveScores(result);
		}
	}

	private void endGame() {
		// The flag must be set before finish(), because finish triggers onPause, which would
		// otherwise save the scores again.
		isGameEnd = true;
		Pref.endGame();
		Pref.removeScoreInfo();
		finish();
	}

	private void initCells(int pageNo) {
		// pageNo is the flipper child index, 0 or 1; it selects both the view and the nine-hole
		// slice of parList and scores.
		View view = viewFlipper.getChildAt(pageNo);
		// With a par list of any other size, the page is left unfilled and the plus/minus
		// listeners are not set here.
		if (parList.size() != 18) {
			return;
		}

		if (players != null && !players.isEmpty()) {
			int players_count = players.size();
			for (int i = 0; i < players_count; i++) {
				String playerName = players.get(i).getName();
				// Only the first word of a multi-word name fits the cell: "Ann Lee" shows as
				// "Ann".
				String[] split = playerName.split(" ");
				if (split.length > 1) {
					playerName = split[0];
				}
				// Only the first four players have rows; any further players are not shown.
				switch (i) {
				case 0:
					((TextView) view.findViewById(R.id.pl_1))
							.setText("" + playerName);

					view.findViewById(R.id.table_row_p1).setBackgroundColor(
							getResources().getColor(R.color.table_row_color2));
					break;
				case 1:
					((TextView) view.findViewById(R.id.pl_2))
							.setText("" + playerName);
					view.findViewById(R.id.table_row_p2).setBackgroundColor(
							getResources().getColor(R.color.table_row_color2));
					break;
				case 2:
					((TextView) view.findViewById(R.id.pl_3))
							.setText("" + playerName);
					view.findViewById(R.id.table_row_p3).setBackgroundColor(
							getResources().getColor(R.color.table_row_color2));
					break;
				case 3:
					((TextView) view.findViewById(R.id.pl_4))
							.setText("" + playerName);
					view.findViewById(R.id.table_row_p4).setBackgroundColor(
							getResources().getColor(R.color.table_row_color2));
					break;
				}
			}
		}

		// Rows left from players removed with "Edit players" are emptied and take no taps.
		for (int i = players.size() + 1; i <= 4; i++) {
			// Each tag "1" to "4" sits on a view inside that player's row, so its parent is the
			// row. Every child is assumed to be a TextView.
			ViewGroup row = (ViewGroup) view.findViewWithTag("" + i).getParent();
			row.setBackgroundColor(getResources().getColor(R.color.table_row_color1));
			for (int c = 0; c < row.getChildCount(); c++) {
				((TextView) row.getChildAt(c)).setText("");
				row.getChildAt(c).setOnClickListener(null);
			}
		}

		// row hole par

		Log.v("Hole1 - ", (pageNo * 9 + 0) + " - "
				+ parList.get(pageNo * 9 + 0).first);
		((TextView) view.findViewById(R.id.hole_1)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 0).first));
		((TextView) view.findViewById(R.id.par_1)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 0).second));
		((TextView) view.findViewById(R.id.hole_2)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 1).first));
		((TextView) view.findViewById(R.id.par_2)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 1).second));
		((TextView) view.findViewById(R.id.hole_3)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 2).first));
		((TextView) view.findViewById(R.id.par_3)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 2).second));
		((TextView) view.findViewById(R.id.hole_4)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 3).first));
		((TextView) view.findViewById(R.id.par_4)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 3).second));
		((TextView) view.findViewById(R.id.hole_5)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 4).first));
		((TextView) view.findViewById(R.id.par_5)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 4).second));
		((TextView) view.findViewById(R.id.hole_6)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 5).first));
		((TextView) view.findViewById(R.id.par_6)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 5).second));
		((TextView) view.findViewById(R.id.hole_7)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 6).first));
		((TextView) view.findViewById(R.id.par_7)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 6).second));
		((TextView) view.findViewById(R.id.hole_8)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 7).first));
		((TextView) view.findViewById(R.id.par_8)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 7).second));
		((TextView) view.findViewById(R.id.hole_9)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 8).first));
		((TextView) view.findViewById(R.id.par_9)).setText(""
				+ String.valueOf(parList.get(pageNo * 9 + 8).second));

		((TextView) view.findViewById(R.id.par_score)).setText("" + totalScore(pageNo));

		// Wires every hole cell of each shown player. Cells of cleared rows keep their null
		// listeners.
		int size = players.size();

		for (int i = 1; i <= size; i++) {

			for (int j = 1; j <= 9; j++) {
				TextView tv = (TextView) view.findViewWithTag(String.format(
						"%d-%d", i, j));
				tv.setOnClickListener(this);
				List<Integer> scores = players.get(i - 1).getScores();
				// k is the one-based hole on the course. Example: page 1, cell "2-4" gives k = 13,
				// which reads player 2's scores at index 12.
				int k = pageNo*9 + j;

				if (scores != null) {
					// Scores of zero or less show as blank, which is how an unplayed hole is
					// displayed.
					tv.setText(scores.get(k-1) > 0 ? "" + String.valueOf(scores.get(k-1)) : "");
				}
			}
			// No cell is selected during rendering, so this sums player i's nine scores for the
			// page.
			updateTotalScore(i, pageNo);
		}

		// These buttons live outside the pages and are looked up on the activity; both page builds
		// set the same listener.
		findViewById(R.id.btn_minus).setOnClickListener(this);
		findViewById(R.id.btn_plus).setOnClickListener(this);
	}

	private int totalScore(int pageNo) {
		int total = 0;
		// Sums the par values for the page's nine holes; page 1 adds parList entries 9 to 17.
		int k = pageNo*9;
		for(int i=k; i<(k+9); i++){
			total += parList.get(i).second;
		}
		return total;
	}

	@Override
	public void onClick(View v) {

		// Every score edit applies to the displayed page, so the hole in a cell tag is offset by
		// pageNo*9.
		final int pageNo = viewFlipper.getDisplayedChild();

		switch (v.getId()) {

		// This toggles between the two pages. shownPage records which one is showing, and the button
		// text points to the other page.
		case R.id.btn_arrow:
			// A cell of the page turned away from is no longer the one +/- change.
			deselectCell();
			if (shownPage == 0) {
				Button button = (Button) v;
				button.setText("<");

				viewFlipper.showNext();
				shownPage = 1;
				Log.v(TAG, "left - right");
			} else {
				Button button = (Button) v;
				button.setText(">");

				viewFlipper.showPrevious();
				shownPage = 0;
				Log.v(TAG, "Right - left");
			}
			break;
		case R.id.btn_trak_bet:
			startActivity(new Intent(this, TrackBetActivity.class));
			break;

		case R.id.btn_plus:
			if (selectedTextView != null) {
				// The selected cell always holds a number, because selecting an empty cell fills
				// it with par.
				int score = Integer.parseInt((String) selectedTextView
						.getText()) + 1;
				selectedTextView.setText(score + "");
				String tag = (String) selectedTextView.getTag();
				int player = splitTag(tag).first;
				int hole = splitTag(tag).second;

				if (players.size() > (player - 1)) {
					players.get(player - 1).getScores()
							.set((pageNo*9 + hole - 1), score);
				}
				// Passing 0 makes the total use the selected cell's player.
				updateTotalScore(0, pageNo);
			}
			break;

		case R.id.btn_edit_player:
			// The player screen is opened with a flag marking the scorecard as caller. Its result
			// reloads players and rebuilds both pages.
			Intent intent = new Intent(this, ScoreCardLoginActivity.class);
			intent.putExtra(getString(R.string.KEY_FROM_SCORECARD), true);
			startActivityForResult(intent, REQUEST_PLAYERS);
			break;

		case R.id.btn_minus:

			if (selectedTextView != null) {
				int score = Integer.parseInt((String) selectedTextView
						.getText());

				// Scores stop at 0. A cell set to 0 still shows "0" until the page is rebuilt,
				// when it shows blank.
				if (score > 0) {
					--score;
					selectedTextView.setText(score + "");
					String tag = (String) selectedTextView.getTag();
					int player = splitTag(tag).first;
					int hole = splitTag(tag).second;
					if (players.size() > (player - 1)) {
						players.get(player - 1).getScores()
								.set((pageNo*9 + hole - 1), score);
					}
					updateTotalScore(0, pageNo);
				}
			}

			break;

		case R.id.btn_end_game:
			// The mail prompt comes first; ending the round is asked either after the mail screen
			// returns or when mailing is declined.
			confirmMailScorecard();
			break;

		default:
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				// The previous cell's highlight is cleared before a new cell is chosen.
				if (selectedTextView != null) {
					selectedTextView.setBackgroundResource(R.drawable.bg_table_cell);
				}

				String tag = (String) v.getTag();

				Pair<Integer, Integer> pair = splitTag(tag);
				if (pair != null) {
					// The cell is found again by tag in the shown page, since both pages hold
					// cells with the same tags.
					selectedTextView = (TextView) viewFlipper.getCurrentView()
							.findViewWithTag(tag);

					selectedTextView.setBackgroundResource(R.drawable.bg_table_cell_selected);
					String text = selectedTextView.getText().toString();

					int player = pair.first;
					int hole = pair.second;

					Player scorePlayer = players.get(player - 1);

					// An empty cell starts at the hole's par. Example: a par-4 hole on page 1,
					// cell "1-3", sets player 1's score at index 11 to 4 and shows "4".
					if (TextUtils.isEmpty(text)) {
						int par = parList.get(pageNo*9 + (hole - 1)).second;
						int index = pageNo*9 + (hole - 1);
						scorePlayer.getScores().set(index, par);
						tv.setText(par + "");
						updateTotalScore(0, pageNo);
					} else {
						tv.setText(text + "");

					}
				}
			}
			break;
		}
	}

	private Pair<Integer, Integer> splitTag(String tag) {
		Log.v("Splittag", "" + tag);
		Pair<Integer, Integer> pair = null;
		// "3-7" gives (3, 7); a tag without exactly one dash gives null. Parts that are not
		// numbers throw NumberFormatException.
		String[] stringArray = tag.split("-");
		if (stringArray.length == 2) {
			pair = new Pair<Integer, Integer>(
					Integer.parseInt(stringArray[0]),
					Integer.parseInt(stringArray[1]));
		}
		return pair;
	}

	/**
	 * When a cell is selected, playerNo is ignored. The selected cell's player is used instead,
	 * and the cell's current text is written back into that player's scores before summing. With
	 * no selection, passing 0 does nothing. The total covers only the nine holes of page pageNo.
	 */
	private void updateTotalScore(int playerNo, int pageNo) {
		Log.v("PageNo -- ", "" + pageNo);
		if (selectedTextView != null) {
			String tag = (String) selectedTextView.getTag();
			Pair<Integer, Integer> pair = splitTag(tag);
			playerNo = pair.first;
			int holeNo = pair.second;
			String text = (String) selectedTextView.getText();
			int score = Integer.parseInt(text);

			players.get(playerNo - 1).getScores()
					.set(pageNo*9 + (holeNo - 1), score);
		} else {
			if (playerNo == 0) {

				return;
			}
		}

		int total = 0;
		int c = pageNo*9;
		// Page 1 sums indexes 9 to 17, so each total covers one nine, not the whole round. Zero
		// scores add nothing.
		for (int i = c; i < c+9; i++) {
			total += players.get(playerNo - 1).getScores().get(i);

		}
		View parent = viewFlipper.getChildAt(pageNo);
		// Player numbers 1 to 4 map to the page's total cells; other numbers write nothing.
		switch (playerNo) {
		case 1:
			((TextView) parent.findViewById(R.id.p1_score)).setText(""
					+ total);
			break;
		case 2:
			((TextView) parent.findViewById(R.id.p2_score)).setText(""
					+ total);
			break;
		case 3:
			((TextView) parent.findViewById(R.id.p3_score)).setText(""
					+ total);
			break;
		case 4:
			((TextView) parent.findViewById(R.id.p4_score)).setText(""
					+ total);
			break;
		}
	}

	private void deselectCell() {
		if (selectedTextView != null) {
			selectedTextView.setBackgroundResource(R.drawable.bg_table_cell);
			// With no selection, plus and minus do nothing.
			selectedTextView = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	private void mailScoreCard(String body) {
		Log.v(TAG, "" + body);

		// Builds a name such as "scorecard-<course>.html", or "scorecard.html" when no course name
		// is found.
		String parkName = Pref.getCourseName();

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("scorecard");

		try {

			parkName = parkWorld.getParkInfo().getName();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if(parkName != null) {
			stringBuilder.append("-");
			stringBuilder.append(parkName);
		}
		stringBuilder.append(".html");

		// The HTML is written to the app's external cache directory and attached by file URI.
		File file = new File(getExternalCacheDir(), stringBuilder.toString());
		try {
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(body.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent emailIntent = new Intent(
				Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "My Golf Scorecard  " + (parkName != null ? "- "+parkName : ""));
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// REQUEST_MAIL makes onActivityResult ask about ending the round once the mail screen
		// closes.
		startActivityForResult(Intent.createChooser(emailIntent, "Email:"),
				REQUEST_MAIL);
		mailScoreCard = true;

	}

	private String createScorecardHtml() {
		// Builds two tables, one for the front nine and one for the back nine. Each has a hole
		// row, a par row and one row per player.
		StringBuilder htmlContent = new StringBuilder();
		htmlContent.append("<html>");
		htmlContent.append("<body>");
		htmlContent.append("<table align=\"center\" border=\"1\">");
		htmlContent.append(getHoleParRows(0));
		for (Player player : players) {
			htmlContent.append(getPlayerRow(player , 0));
		}
		htmlContent.append("</table>");
		htmlContent.append("<br>");
		htmlContent.append("<br>");
		htmlContent.append("<br>");
		htmlContent.append("<br>");

		htmlContent.append("<table align=\"center\" border=\"1\">");
		htmlContent.append(getHoleParRows(1));
		for (Player player : players) {
			htmlContent.append(getPlayerRow(player , 1));
		}
		htmlContent.append("</table>");
		htmlContent.append("<br>");
		htmlContent.append("<br>");

		htmlContent.append("</body>");
		htmlContent.append("</html>");
		return htmlContent.toString();
	}

	private String getHoleParRows(int par_set) {
		// par_set 0 or 1 chooses parList entries 0–8 or 9–17 for the hole numbers.
		String holeCells = String.format("<td>%s</td>", "Hole")
				+

				String.format("<td width=\"25px\">%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 0).first))
				+

				String.format("<td width=\"25px\">%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 1).first))
				+

				String.format("<td width=\"25px\">%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 2).first))
				+

				String.format("<td width=\"25px\">%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 3).first))
				+

				String.format("<td width=\"25px\">%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 4).first))
				+

				String.format("<td width=\"25px\">%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 5).first))
				+

				String.format("<td width=\"25px\">%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 6).first))
				+

				String.format("<td width=\"25px\">%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 7).first))
				+

				String.format("<td width=\"25px\">%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 8).first));

		String holeRow = "<tr bgcolor=\"#A6C9FF\"  align=\"center\" border=\"1\">"
				+ holeCells + "</tr>";

		// The par row uses the same nine entries, reading the par value in place of the hole
		// number.
		String parCells = String.format("<td>%s</td>", "Par")
				+

				String.format("<td >%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 0).second))
				+

				String.format("<td>%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 1).second))
				+

				String.format("<td>%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 2).second))
				+

				String.format("<td>%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 3).second))
				+

				String.format("<td>%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 4).second))
				+

				String.format("<td>%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 5).second))
				+

				String.format("<td>%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 6).second))
				+

				String.format("<td>%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 7).second))
				+

				String.format("<td>%s</td>",
						"" + String.valueOf(parList.get(par_set*9 + 8).second));

		String parRow = "<tr bgcolor=\"#A6C9FF\"  align=\"center\" border=\"1\">"
				+ parCells + "</tr>";

		return holeRow + parRow;
	}

	private String getPlayerRow(Player player, int par_set) {
		StringBuilder tableRow = new StringBuilder();
		tableRow.append("<tr bgcolor=\"#CCFF98\"  align=\"center\" border=\"1\">");
		StringBuilder row = new StringBuilder();

		// The full name is used here, not the first word shown on screen.
		row.append(String.format("<td>%s</td>", player.getName()));

		List<Integer> list = player.getScores();

		// Scores of zero or less print as a space, matching the blank cells on screen.
		row.append(String.format(
				"<td>%s</td>",
				(list.get(par_set*9 + 0) > 0) ? list
						.get(par_set*9 + 0) : " "));
		row.append(String.format(
				"<td>%s</td>",
				(list.get(par_set*9 + 1) > 0) ? list
						.get(par_set*9 + 1) : " "));
		row.append(String.format(
				"<td>%s</td>",
				(list.get(par_set*9 + 2) > 0) ? list
						.get(par_set*9 + 2) : " "));
		row.append(String.format(
				"<td>%s</td>",
				(list.get(par_set*9 + 3) > 0) ? list
						.get(par_set*9 + 3) : " "));

		row.append(String.format(
				"<td>%s</td>",
				(list.get(par_set*9 + 4) > 0) ? list
						.get(par_set*9 + 4) : " "));
		row.append(String.format(
				"<td>%s</td>",
				(list.get(par_set*9 + 5) > 0) ? list
						.get(par_set*9 + 5) : " "));
		row.append(String.format(
				"<td>%s</td>",
				(list.get(par_set*9 + 6) > 0) ? list
						.get(par_set*9 + 6) : " "));
		row.append(String.format(
				"<td>%s</td>",
				(list.get(par_set*9 + 7) > 0) ? list
						.get(par_set*9 + 7) : " "));

		row.append(String.format(
				"<td>%s</td>",
				(list.get(par_set*9 + 8) > 0) ? list
						.get(par_set*9 + 8) : " "));

		tableRow.append(row.toString());
		tableRow.append("</tr>");

		return tableRow.toString();
	}

	/**
	 * Answering NO keeps the game and its saved scores.
	 */
	private void confirmEndRound() {
		mailScoreCard = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Warning");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("Are you sure you want  to end round ?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// YES ends the game, removes the saved scores and closes the scorecard.
				endGame();
			}
		});
		builder.setNegativeButton("NO", null);
		builder.create().show();
	}

	private void confirmMailScorecard() {

		// offer to mail the scorecard, otherwise go on to ending the round

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Would you like to email a copy of your scorecard ?");
		builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Mailing first; the end-round question follows when the mail chooser returns.
				mailScoreCard(createScorecardHtml());
			}
		});
		builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmEndRound();
			}
		});
		builder.create().show();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case PICK_CONTACT:
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				// Reads the picked contact's display name; a missing column leaves editText
				// unchanged.
				Cursor c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					int columnIndex = c
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					if (columnIndex != -1) {
						String contactName = c.getString(columnIndex);
						editText.setText(contactName);
					}
				}
			}
			break;

		case REQUEST_PLAYERS:
			// Runs whatever the result code is; if no players were saved, init closes the
			// activity.
			loadPlayers();
			break;
		case REQUEST_MAIL:
			// Asks about ending the round whether or not the mail was sent.
			confirmEndRound();
		}
	}
}

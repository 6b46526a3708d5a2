/*
 * Runs a two-page golf scorecard for up to four players: a ViewFlipper holds two copies of one
 * score card layout, page 0 for the first nine par list entries and page 1 for the last nine.
 * Player names and scores live in the players list. It is rebuilt from a saved preference string
 * in onCreate and written back by saveGame on every pause until endGame clears it. Score cells are
 * tagged "player-hole" and found by that tag; tapping one selects it, and the plus and minus
 * buttons change its number, store it at index page*9+hole-1 of that player's scores and refresh
 * the page total. New players come from a name dialog and fill the next free row on both pages,
 * and the options menu mails an HTML copy of both nines.
 */
package com.brirebex.scorecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.brirebex.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the buttons and the score cells; onClick tells them apart by
 * view id, then by the view being a TextView.
 */
public class TrackBetActivity extends Activity implements View.OnClickListener {

	private static final int DIALOG_PLAYER_NAME = 0;
	/**
	 * Item id of the only options menu entry, compared against in onOptionsItemSelected.
	 */
	private static final int MENU_MAIL = 0;
	private ViewFlipper viewFlipper;
	private String TAG;
	/**
	 * Score cell that plus and minus act on; null until a cell is tapped and again after a page
	 * flip. Its tag and text are parsed as numbers, so its text must hold an integer.
	 */
	private TextView selectedTextView;
	/**
	 * Count of players added so far, loaded or new; it picks the row (0 to 3) the next added
	 * player fills, and any value of 4 or more makes highlightRow refuse.
	 */
	private int curBetRow;
	/**
	 * Entries are (hole, par); initCells only fills the pages when there are exactly 18, read nine
	 * per page from offset page*9.
	 */
	private List<Pair<Integer, Integer>> parList;
	private List<Player> players = null;
	/**
	 * Set by endGame before finish so the onPause that follows does not save the bet info again.
	 */
	private boolean isGameEnded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before setContentView so the inflated views use this theme.
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		setContentView(R.layout.layout_trak_bet);

		parList = Util.parseGolfPlist();
		players = new ArrayList<Player>();

		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		View view;
		LayoutInflater inflator = LayoutInflater.from(this);

		if (inflator != null) {
			// Both pages come from the same layout, so they share ids and cell tags; lookups must
			// be made on a chosen child of the flipper.
			view = inflator.inflate(R.layout.score_card, null);
			viewFlipper.addView(view);

			view = inflator.inflate(R.layout.score_card, null);
			viewFlipper.addView(view);
		}

		findViewById(R.id.btn_arrow).setOnClickListener(this);
		findViewById(R.id.btn_end_game).setOnClickListener(this);
		findViewById(R.id.btn_minus).setOnClickListener(this);
		findViewById(R.id.btn_plus).setOnClickListener(this);
		findViewById(R.id.btn_new_bet).setOnClickListener(this);

		// Rows start disabled; highlightRow enables a row once a player is added to it.
		findViewById(R.id.table_row_p1).setEnabled(false);
		findViewById(R.id.table_row_p2).setEnabled(false);
		findViewById(R.id.table_row_p3).setEnabled(false);
		findViewById(R.id.table_row_p4).setEnabled(false);

		// Must run before initCells, which reads the players list to fill names and saved scores.
		loadPlayerInfo();

		initCells(0);
		initCells(1);
	}

	private void loadPlayerInfo() {
		// get saved player bet info and load it UI and players arraylist
		String playerBetInfo = Pref.getPlayerBetInfo();
		if (playerBetInfo != null) {
			Log.v(TAG, "PlayerBetInfo - " + playerBetInfo);
			// Strings shorter than 10 characters load no players. Each comma-separated part
			// becomes one Player, and curBetRow counts them so new players take the next row.
			if (playerBetInfo != null && playerBetInfo.length() >= 10) {

				for (String playerInfo : playerBetInfo.split(",")) {

					players.add(new Player(playerInfo));
					curBetRow++;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the card across leaving and returning; saveGame does nothing
		// once endGame has run.
		saveGame();
	}

	/**
	 * Fills page index (0 or 1) from parList and players: names into rows, hole and par headers,
	 * the par total, then each player's cell listeners, saved scores and page total. For page 1,
	 * hole cell 3 reads parList index 1*9+2 = 11.
	 */
	private void initCells(int index) {

		int p = index;
		View v = viewFlipper.getChildAt(index);

		// each page displays 9 of the 18 holes
		if (parList.size() == 18) {
			int size;

			// Set player names
			if (players != null && players.isEmpty() == false) {

				size = players.size();
				for (int i = 0; i < size; i++) {
					String name = players.get(i).getName();
					// Only the first word of a name is shown: "Ann Lee" shows as "Ann".
					String[] tokens = name.split(" ");
					if (tokens.length > 1) {
						name = tokens[0];
					}

					int res;
					int tableRowRes;

					switch (i) {
					case 0:
						res = R.id.pl_1;
						tableRowRes = R.id.table_row_p1;
						break;
					case 1:
						res = R.id.pl_2;
						tableRowRes = R.id.table_row_p2;
						break;
					case 2:
						res = R.id.pl_3;
						tableRowRes = R.id.table_row_p3;
						break;
					case 3:
						res = R.id.pl_4;
						tableRowRes = R.id.table_row_p4;
						break;

					// Only four rows exist; from a fifth player on, this return leaves initCells
					// entirely, so the hole, par and score setup below is not run for the page.
					default:
						return;
					}

					TextView playerTxtView = (TextView) v.findViewById(res);
					playerTxtView.setText("" + name);
					playerTxtView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									showEditPlayerNameDialog(view);

								}
							});

					// Colors the row as taken, the same color highlightRow uses for new players.
					v.findViewById(tableRowRes).setBackgroundColor(
							getResources().getColor(R.color.table_row_color2));
				}
			}
			// set hole and par values
			Log.v("Hole1 - ", (p * 9 + (0)) + " - "
					+ parList.get(p * 9 + (0 + 0)).first);
			((TextView) v.findViewById(R.id.hole_1)).setText(""
					+ parList.get((p * 9) + (0 + 0)).first);
			((TextView) v.findViewById(R.id.par_1)).setText(""
					+ parList.get((p * 9) + (0 + 0)).second);
			((TextView) v.findViewById(R.id.hole_2)).setText(""
					+ parList.get((p * 9) + (0 + 1)).first);
			((TextView) v.findViewById(R.id.par_2)).setText(""
					+ parList.get((p * 9) + (0 + 1)).second);
			((TextView) v.findViewById(R.id.hole_3)).setText(""
					+ parList.get((p * 9) + (0 + 2)).first);
			((TextView) v.findViewById(R.id.par_3)).setText(""
					+ parList.get((p * 9) + (0 + 2)).second);
			((TextView) v.findViewById(R.id.hole_4)).setText(""
					+ parList.get((p * 9) + (0 + 3)).first);
			((TextView) v.findViewById(R.id.par_4)).setText(""
					+ parList.get((p * 9) + (0 + 3)).second);
			((TextView) v.findViewById(R.id.hole_5)).setText(""
					+ parList.get((p * 9) + (0 + 4)).first);
			((TextView) v.findViewById(R.id.par_5)).setText(""
					+ parList.get((p * 9) + (0 + 4)).second);
			((TextView) v.findViewById(R.id.hole_6)).setText(""
					+ parList.get((p * 9) + (0 + 5)).first);
			((TextView) v.findViewById(R.id.par_6)).setText(""
					+ parList.get((p * 9) + (0 + 5)).second);
			((TextView) v.findViewById(R.id.hole_7)).setText(""
					+ parList.get((p * 9) + (0 + 6)).first);
			((TextView) v.findViewById(R.id.par_7)).setText(""
					+ parList.get((p * 9) + (0 + 6)).second);
			((TextView) v.findViewById(R.id.hole_8)).setText(""
					+ parList.get((p * 9) + (0 + 7)).first);
			((TextView) v.findViewById(R.id.par_8)).setText(""
					+ parList.get((p * 9) + (0 + 7)).second);
			((TextView) v.findViewById(R.id.hole_9)).setText(""
					+ parList.get((p * 9) + (0 + 8)).first);
			((TextView) v.findViewById(R.id.par_9)).setText(""
					+ parList.get((p * 9) + (0 + 8)).second);

			// Par total of this page's nine holes; page 1 sums the pars at indices 9 to 17.
			int total = totalScore(index);

			((TextView) v.findViewById(R.id.par_score)).setText("" + total);

			size = players.size();
			for (int i = 1; i <= size; i++) {
				// set on click listener on the player's score cells
				for (int j = 1; j <= 9; j++) {
					// Cell tags are "player-hole" with both numbers 1-based, such as "2-5"; the
					// lookup is scoped to this page.
					TextView tv = (TextView) v.findViewWithTag(String.format(
							"%d-%d", i, j));
					Log.v(TAG, " i, j" + i + j);
					tv.setOnClickListener(this);
					List<Integer> scores = players.get(i - 1).getScores();

					// show the saved score of this player for this hole
					int arrIndex = p * 9 + j;
					// Scores are 0-based across both pages: page 1, hole 4 gives arrIndex 13 and
					// reads index 12. A zero score leaves the cell's layout text in place.
					if (scores != null && scores.get(arrIndex - 1) != 0) {
						int score = scores.get(arrIndex - 1);
						tv.setText("" + String.valueOf(score));
					}

				}
				// With no cell selected this totals player i's scores for page p.
				updateTotalScore(i, p);
			}
		}
	}

	/*
	 * Calculate the total par of the page
	 */
	private int totalScore(int p) {
		int total = 0;
		// Page p covers par indices p*9 to p*9+8.
		int start = p * 9;
		for (int i = start; i < start + 9; i++) {

			total += parList.get(i).second;
		}
		return total;
	}

	@Override
	public void onClick(View v) {
		// Page now shown (0 or 1); scores are stored at displayedChild*9 + hole - 1.
		int displayedChild = viewFlipper.getDisplayedChild();
		int id = v.getId();
		if (id == R.id.btn_new_bet) {

			dialog(DIALOG_PLAYER_NAME);
		} else if (id == R.id.btn_arrow) {
			// A cell of the page turned away from is no longer the one +/- change.
			if (selectedTextView != null) {
				selectedTextView.setBackgroundResource(R.drawable.bg_table_cell);
				selectedTextView = null;
			}
			// Only two pages exist, so the arrow toggles between them and its label points the way
			// the next tap goes.
			if (displayedChild == 0) { // show next flipper
				((Button) v).setText("<");
				viewFlipper.showNext();
				Log.v(TAG, "left - right");
			} else { // show previous flipper
				((Button) v).setText(">");
				viewFlipper.showPrevious();
				Log.v(TAG, "Right - left");
			}
		} else if (id == R.id.btn_plus) {
			if (selectedTextView != null) {

				String curVal = (String) selectedTextView.getText();
				// The cell tap handler writes "0" into an empty cell, so a selected cell holds a
				// number here.
				int i = Integer.parseInt(curVal);
				i++;

				selectedTextView.setText("" + i);
				String tag = (String) selectedTextView.getTag();
				Pair<Integer, Integer> pair = splitTag(tag);

				int p = pair.first;
				int h = pair.second;
				// Player numbers are 1-based, so player p exists when size > p - 1; cells of rows
				// without a player change on screen only.
				if (players.size() > p - 1) {
					Player player = players.get(p - 1);
					// Example: page 1, tag "3-4" stores into player 3's score index 1*9+4-1 = 12.
					player.getScores().set(displayedChild * 9 + h - 1, i);
				}

				// With a cell selected, updateTotalScore reads the player from its tag, writes the
				// value again and shows that player's page total; the 0 is used only when nothing
				// is selected.
				updateTotalScore(0, displayedChild);
			}

		} else if (id == R.id.btn_minus) {
			if (selectedTextView != null) {

				String curVal = (String) selectedTextView.getText();
				int i = Integer.parseInt(curVal);
				// Same as plus but one lower; nothing stops the value going below zero.
				i--;

				selectedTextView.setText("" + i);
				String tag = (String) selectedTextView.getTag();
				Pair<Integer, Integer> pair = splitTag(tag);

				int p = pair.first;
				int h = pair.second;
				if (players.size() > p - 1) {
					Player player = players.get(p - 1);
					player.getScores().set(displayedChild * 9 + h - 1, i);
				}

				updateTotalScore(0, displayedChild);
			}

		} else if (id == R.id.btn_end_game) {
			confirmEndRound();

		} else if (v instanceof TextView) {
			// Buttons were matched above, so a TextView here is a score cell wired by initCells or
			// enablePlayer.
			TextView tv = (TextView) v;
			if (selectedTextView != null) {
				// remove selection of previous selected
				selectedTextView
						.setBackgroundResource(R.drawable.bg_table_cell);
			}
			String tag = (String) v.getTag();
			Pair<Integer, Integer> pair = splitTag(tag);
			// splitTag gives null for tags without a single "-", so only score cells get selected.
			if (pair != null) {
				// Looked up by tag on the shown page because both pages carry the same tags.
				selectedTextView = (TextView) viewFlipper.getCurrentView()
						.findViewWithTag(tag);
				// Change backgroud color
				selectedTextView
						.setBackgroundResource(R.drawable.bg_table_cell_selected);
				String text = selectedTextView.getText().toString();

				int p = pair.first;
				int h = pair.second;

				Player player = players.get(p - 1);

				int bet = player.getScores().get(h - 1);
				// An empty cell becomes "0" so plus and minus can parse it; the update then stores
				// 0 for that hole and refreshes the total.
				if (TextUtils.isEmpty(text)) {
					tv.setText("0");
					updateTotalScore(0, displayedChild);
				} else
					tv.setText("" + text);
			}
		}
	}

	/**
	 * Asks for a new player's name; a non-empty name goes to highlightRow, which places the player
	 * in the next free row.
	 */
	private void dialog(final int id) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Enter name");
		View v = LayoutInflater.from(this).inflate(R.layout.edit_box, null);
		final EditText editText = (EditText) v.findViewById(R.id.player_name);
		b.setView(v);
		b.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String text = editText.getText().toString();

				// An empty name adds no player and marks the field with an error.
				if (TextUtils.isEmpty(text)) {

					editText.setError("Please enter some name. ");
				} else {

					dialog.dismiss();
					highlightRow(text);

				}
			}
		});
		b.setNegativeButton("Cancel", null);
		b.create().show();

	}

	/**
	 * Adds a player called name in row curBetRow on both pages: colors and enables the row, sets
	 * the name and its edit listener, wires the score cells, then appends to players and advances
	 * curBetRow. Row and list position stay in step because both come from curBetRow.
	 */
	private void highlightRow(String name) {

		Log.v(TAG, "HighLightZRow -  " + curBetRow);
		int res, tableRowRes;
		switch (curBetRow) {
		case 0:
			res = R.id.pl_1;
			tableRowRes = R.id.table_row_p1;
			break;
		case 1:
			res = R.id.pl_2;
			tableRowRes = R.id.table_row_p2;
			break;
		case 2:
			res = R.id.pl_3;
			tableRowRes = R.id.table_row_p3;
			break;
		case 3:
			res = R.id.pl_4;
			tableRowRes = R.id.table_row_p4;
			break;

		// A fifth player is refused with a toast and nothing changes.
		default:
			Toast.makeText(this, "Maximum limit over. ", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		TableRow tableRow = (TableRow) viewFlipper.getChildAt(0).findViewById(
				tableRowRes);
		tableRow.setBackgroundColor(getResources().getColor(
				R.color.table_row_color2));
		tableRow.setEnabled(true);

		TableRow tableRow2 = (TableRow) viewFlipper.getChildAt(1).findViewById(
				tableRowRes);
		tableRow2.setBackgroundColor(getResources().getColor(
				R.color.table_row_color2));
		tableRow2.setEnabled(true);

		TextView tv = (TextView) viewFlipper.getChildAt(0).findViewById(res);
		tv.setText(name);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditPlayerNameDialog(v);

			}
		});

		TextView tv2 = (TextView) viewFlipper.getChildAt(1).findViewById(res);
		tv2.setText(name);
		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEditPlayerNameDialog(v);

			}
		});
		// Cell tags are 1-based, so row 0 is player 1.
		enablePlayer(curBetRow + 1);

		// Appended after the row is set up, so the list index equals the row number used above.
		players.add(new Player(name, true)); // add to model
		curBetRow++;

	}

	/**
	 * Makes player i's score cells, nine on each page, report taps to onClick.
	 */
	private void enablePlayer(int i) {
		// set on click listener on the player's score cells of both pages
		for (int j = 1; j <= 9; j++) {
			TextView tv = (TextView) viewFlipper.getChildAt(0).findViewWithTag(
					String.format("%d-%d", i, j));
			tv.setOnClickListener(this);

			tv = (TextView) viewFlipper.getChildAt(1).findViewWithTag(
					String.format("%d-%d", i, j));
			tv.setOnClickListener(this);

		}

	}

	/**
	 * Split a "player-hole" cell tag into its two numbers.
	 * 
	 * @return the pair, or null if the tag has no single "-"
	 */
	private Pair<Integer, Integer> splitTag(String tag) {
		Log.v("Splittag", "" + tag);
		Pair<Integer, Integer> pair = null;

		String split[] = null;
		split = tag.split("-");
		// "2-7" gives (2, 7); a tag without a "-" splits into one part and yields null. Parts that
		// are not numbers make parseInt throw.
		if (split.length == 2) {
			pair = new Pair<Integer, Integer>(Integer.parseInt(split[0]),
					Integer.parseInt(split[1]));

		}

		return pair;
	}

	/*
	 * Display edit Player name
	 */
	private void showEditPlayerNameDialog(final View v) {

		// Tag of the tapped name view, passed on so editPlayerName can find the name view on both
		// pages and the player behind it.
		final String tag = (String) v.getTag();

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Edit player name ");
		View view = LayoutInflater.from(this).inflate(R.layout.edit_box, null);
		final EditText editText = (EditText) view
				.findViewById(R.id.player_name);
		// Starts the field with the current name so the user edits rather than retypes it.
		editText.setText(((TextView) v).getText());
		b.setView(view);

		// set Ok button and edit player name
		b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				String text = editText.getText().toString();

				if (TextUtils.isEmpty(text)) {
					editText.setError("Please enter player name.");

				} else {
					((TextView) v).setText(text);
					// Updates both pages and the model; the clicked view was already set just
					// above.
					editPlayerName(tag, text);
				}
			}

		});
		b.setNegativeButton("Cancel", null);
		AlertDialog dlg = b.create();
		dlg.show();
	}

	/*
	 * Edit the player name in the score card
	 */
	private void editPlayerName(String tag, String name) {

		((TextView) viewFlipper.getChildAt(0).findViewWithTag(tag))
				.setText(name);

		((TextView) viewFlipper.getChildAt(1).findViewWithTag(tag))
				.setText(name);
		// The name view's tag must be the bare 1-based player number: "2" renames players index 1,
		// while a tag with "-" would make valueOf throw.
		players.get(Integer.valueOf(tag) - 1).setName(name);
	}

	/*
	 * update the total of player.
	 */
	private void updateTotalScore(int playerNo, int currentPage) {
		Log.v("PageNo -- ", currentPage + "");

		// Player whose total is shown: taken from the selected cell's tag, else from playerNo.
		int p;
		// A selected cell wins over playerNo: its current text is stored as that player's score
		// for its hole before summing.
		if (selectedTextView != null) {

			String tag = (String) selectedTextView.getTag();

			Pair<Integer, Integer> pair = splitTag(tag);

			p = pair.first;
			int h = pair.second;

			String curVal = (String) selectedTextView.getText();
			int i = Integer.parseInt(curVal);

			Player player = players.get(p - 1);
			// scores is zero based
			player.getScores().set(currentPage * 9 + (h - 1), i);

		} else {
			// do not update any thing
			// selectedTextView is set only when user clicks on
			// the text the first time
			if (playerNo == 0)
				return;
			p = playerNo;

		}

		// Sums the nine holes of page currentPage only; each page has its own total cell.
		int total = 0;
		int start = currentPage * 9;
		// Page 1 sums score indices 9 to 17.
		for (int i = start; i < start + 9; i++) {
			total += players.get(p - 1).getScores().get(i);

		}

		View v = viewFlipper.getChildAt(currentPage);
		// Players 1 to 4 map to the four total cells; any other number writes nothing.
		switch (p) {
		case 1:
			((TextView) v.findViewById(R.id.p1_score)).setText("" + total);
			break;
		case 2:
			((TextView) v.findViewById(R.id.p2_score)).setText("" + total);
			break;
		case 3:
			((TextView) v.findViewById(R.id.p3_score)).setText("" + total);
			break;
		case 4:
			((TextView) v.findViewById(R.id.p4_score)).setText("" + total);
			break;

		default:
			break;
		}
	}

	/**
	 * Save the bet so that next time activity launch we can restore it
	 */
	public void saveGame() {
		if (isGameEnded)
			return;
		// Each player's toString is one entry, joined by commas; loadPlayerInfo splits on commas
		// and rebuilds each with new Player(entry).
		StringBuffer buffer = new StringBuffer();

		for (Player player : players) {
			buffer.append(player.toString());
			buffer.append(",");
		}

		String result = buffer.toString();

		// Drops the trailing comma: "A,B," becomes "A,B". With no players the result is empty and
		// is still saved.
		int index = result.lastIndexOf(",");
		if (index != -1) {
			result = result.substring(0, index);
		}

		Log.v(TAG, "Score Buffer " + result);
		Pref.savePlayerBet(result);
	}

	/**
	 * End the game or clear the game or clear the old bet
	 */
	private void endGame() {
		// The result only feeds the log line below.
		boolean isErased = Pref.clearPlayerBetInfo();
		// Set before finish so the onPause during finishing skips saveGame and does not write the
		// players back.
		isGameEnded = true;
		Log.v(TAG, isErased ? "Player bet info erases" : "Not erased");
		finish();
	}

	/*
	 * Mail the scorecard
	 */
	private void mailScoreCard(String body) {
		Log.v(TAG, "" + body);
		// Hands the subject and the HTML body, turned into styled text by Html.fromHtml, to an app
		// the user picks from the chooser.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Score card");
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
		startActivity(Intent.createChooser(emailIntent, "Email:"));

	}

	/*
	 * Create html table representation of the score card
	 */
	private String createScorecardHtml() {

		// Builds one table per page: hole and par rows, then one row per player with that nine's
		// scores, in players order.
		StringBuilder buffer = new StringBuilder();
		buffer.append("<html>");
		buffer.append("<body>");
		buffer.append("<p>");
		buffer.append("My brirebex score card.");
		buffer.append("</p>");
		buffer.append("<table " + "align=\"center\" " + "border=\"1\"" + ">");
		buffer.append(getHoleParRows(0));
		for (Player player : players) {
			buffer.append(getPlayerRow(player, 0));
		}
		buffer.append("</table>");

		buffer.append("</br>");
		buffer.append("</br>");
		buffer.append("</br>");
		buffer.append("</br>");
		buffer.append("<table " + "align=\"center\" " + "border=\"1\"" + ">");
		buffer.append(getHoleParRows(1));
		for (Player player : players) {
			buffer.append(getPlayerRow(player, 1));
		}
		buffer.append("</table>");

		buffer.append("</body>");
		buffer.append("</html>");
		return buffer.toString();
	}

	private String getHoleParRows(int p) {
		StringBuilder builder = new StringBuilder();
		// Header row of hole numbers for page p, parList entries p*9 to p*9+8.
		String holeRow = "<tr bgcolor=\"#A6C9FF\"  " + "align=\"center\" "
				+ "border=\"1\"" + ">";
		String hRow = String.format("<td>%s</td>", "Hole");
		hRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 0).first));
		hRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 1).first));
		hRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 2).first));
		hRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 3).first));
		hRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 4).first));
		hRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 5).first));
		hRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 6).first));
		hRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 7).first));
		hRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 8).first));

		holeRow += (hRow + "</tr>");

		String parRow = "<tr bgcolor=\"#A6C9FF\"  " + "align=\"center\" "
				+ "border=\"1\"" + ">";
		// Par row for the same holes; only the first par cell is bold.
		String pRow = String.format("<td>%s</td>", "Par");
		pRow += String.format("<td ><b>%s</b></td>",
				"" + String.valueOf(parList.get(p * 9 + 0).second));
		pRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 1).second));
		pRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 2).second));
		pRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 3).second));
		pRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 4).second));
		pRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 5).second));
		pRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 6).second));
		pRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 7).second));
		pRow += String.format("<td>%s</td>", ""
				+ String.valueOf(parList.get(p * 9 + 8).second));

		parRow += (pRow + "</tr>");

		builder.append(holeRow);
		builder.append(parRow);

		return builder.toString();

	}

	private String getPlayerRow(Player player, int p) {
		String playerRow = "<tr bgcolor=\"#CCFF98\"  " + "align=\"center\" "
				+ "border=\"1\"" + ">";

		// Name cell, then nine score cells; page 1 reads score indices 9 to 17. Scores are printed
		// as stored, zero included.
		String pRow = String.format("<td>%s</td>", player.getName());

		List<Integer> scores = player.getScores();
		pRow += String.format("<td>%s</td>", scores.get(p * 9 + 0));
		pRow += String.format("<td>%s</td>", scores.get(p * 9 + 1));
		pRow += String.format("<td>%s</td>", scores.get(p * 9 + 2));
		pRow += String.format("<td>%s</td>", scores.get(p * 9 + 3));
		pRow += String.format("<td>%s</td>", scores.get(p * 9 + 4));
		pRow += String.format("<td>%s</td>", scores.get(p * 9 + 5));
		pRow += String.format("<td>%s</td>", scores.get(p * 9 + 6));
		pRow += String.format("<td>%s</td>", scores.get(p * 9 + 7));
		pRow += String.format("<td>%s</td>", scores.get(p * 9 + 8));

		playerRow += (pRow + "</tr>");

		return playerRow;
	}

	/**
	 * Display confirmation dialog to end game
	 */
	private void confirmEndRound() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Warning");
		b.setIcon(android.R.drawable.ic_dialog_alert);
		b.setMessage("Are you sure you want to end round ?");
		// Only YES ends the round; NO just closes the dialog.
		b.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				endGame();
			}
		});
		b.setNegativeButton("NO", null);
		b.create().show();

	}

	/**
	 * Ask whether to email a copy of the scorecard
	 */
	private void confirmMailScorecard() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setMessage("Would you like to email a copy of your scorecard ?");
		b.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The HTML is built when YES is pressed, so it reflects the scores at that moment.
				mailScoreCard(createScorecardHtml());
			}
		});
		b.setNegativeButton("NO", null);
		b.create().show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Single item with id MENU_MAIL, matched in onOptionsItemSelected.
		menu.add(0, MENU_MAIL, 0, "Mail scorecard");
		return true;
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == MENU_MAIL) {
			confirmMailScorecard();
			return true;
		} else {
			// Other items get the default handling.
			return super.onOptionsItemSelected(item);
		}

	}
}

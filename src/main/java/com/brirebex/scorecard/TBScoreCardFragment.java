/*
 * Shows one nine-hole half of a scorecard, with hole numbers, par values and total par taken from
 * the shared list in Util.parList, and lets the user name up to four players for a bet.
 * getInstance stores the page number as an argument, onCreate reads it together with the list, and
 * onActivityCreated fills the cells once the view exists. The activity's minus, plus and
 * tracking-bet buttons are handed to whichever page is visible. The tracking-bet button opens a
 * name dialog whose Ok action fills player rows in order, using the curBetRow counter.
 */
package com.brirebex.scorecard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brirebex.mobile.R;

import java.util.List;

public class TBScoreCardFragment extends Fragment implements View.OnClickListener {

	/**
	 * Chooses the half of the list this page shows: page 0 reads entries 0 to 8 and page 1 reads
	 * entries 9 to 17.
	 */
	private int pageNo;
	private static final int DIALOG_PLAYER_NAME = 0;
	/**
	 * Index of the next player row to fill, from 0 to 3; after four names it stays at 4. Each
	 * fragment instance keeps its own count.
	 */
	private int curBetRow = 0;

	private static final String TAG = "TBScorecardfragment";
	private Button minBtn;
	private Button plusBtn;
	private Button newbetBtn;
	private Button doneBtn;
	/**
	 * Pairs of (hole number, par), shared with Util.parList rather than copied per page.
	 */
	private List<Pair<Integer, Integer>> list;

	/**
	 * The page number goes through the arguments Bundle, because onCreate reads it from there.
	 */
	public static TBScoreCardFragment getInstance(int pageno) {
		TBScoreCardFragment fragment = new TBScoreCardFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("pageno", pageno);
		fragment.setArguments(bundle);

		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments set by getInstance; a fragment built without them has no Bundle to
		// read.
		pageNo = getArguments().getInt("pageno");
		Log.v("PAGENo", pageNo + "");
		list = Util.parList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs here rather than in onCreateView because initCells looks up views through getView()
		// and getActivity(), and both are available by this point.
		initCells();
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {

		// Inflated without a parent, so the root view's layout parameters from the XML are not
		// applied.
		return inflater.inflate(R.layout.score_card, null);
	}

	private void initCells() {
		// Cells are filled only when the list holds exactly 18 holes; with any other size the
		// layout's own text is kept and the buttons are never looked up.
		if (list.size() == 18) {
			((TextView) getView().findViewById(R.id.pl_4)).setText("Player4");
			getView().findViewById(R.id.table_row_p4).setBackgroundColor(
					getResources().getColor(R.color.table_row_color2));

			Log.v("Hole1 - ", "" + (pageNo * 9 + 0) + " - " + list.get(pageNo * 9 + 0).first);
			((TextView) getView().findViewById(R.id.hole_1))
					.setText("" + list.get(pageNo * 9 + 0).first);
			((TextView) getView().findViewById(R.id.par_1))
					.setText("" + list.get(pageNo * 9 + 0).second);

			((TextView) getView().findViewById(R.id.hole_2))
					.setText("" + list.get(pageNo * 9 + 1).first);
			((TextView) getView().findViewById(R.id.par_2))
					.setText("" + list.get(pageNo * 9 + 1).second);

			((TextView) getView().findViewById(R.id.hole_3))
					.setText("" + list.get(pageNo * 9 + 2).first);
			((TextView) getView().findViewById(R.id.par_3))
					.setText("" + list.get(pageNo * 9 + 2).second);

			((TextView) getView().findViewById(R.id.hole_4))
					.setText("" + list.get(pageNo * 9 + 3).first);
			((TextView) getView().findViewById(R.id.par_4))
					.setText("" + list.get(pageNo * 9 + 3).second);

			((TextView) getView().findViewById(R.id.hole_5))
					.setText("" + list.get(pageNo * 9 + 4).first);
			((TextView) getView().findViewById(R.id.par_5))
					.setText("" + list.get(pageNo * 9 + 4).second);

			((TextView) getView().findViewById(R.id.hole_6))
					.setText("" + list.get(pageNo * 9 + 5).first);
			((TextView) getView().findViewById(R.id.par_6))
					.setText("" + list.get(pageNo * 9 + 5).second);

			((TextView) getView().findViewById(R.id.hole_7))
					.setText("" + list.get(pageNo * 9 + 6).first);
			((TextView) getView().findViewById(R.id.par_7))
					.setText("" + list.get(pageNo * 9 + 6).second);

			((TextView) getView().findViewById(R.id.hole_8))
					.setText("" + list.get(pageNo * 9 + 7).first);
			((TextView) getView().findViewById(R.id.par_8))
					.setText("" + list.get(pageNo * 9 + 7).second);

			((TextView) getView().findViewById(R.id.hole_9))
					.setText("" + list.get(pageNo * 9 + 8).first);
			((TextView) getView().findViewById(R.id.par_9))
					.setText("" + list.get(pageNo * 9 + 8).second);

			((TextView) getView().findViewById(R.id.par_score))
					.setText("" + totalScore());

			// These buttons belong to the activity, not to this page, so only the page the user sees
			// takes them; a pager hands them to the other page through setUserVisibleHint.
			minBtn = (Button) getActivity().findViewById(R.id.btn_minus);
			// The visible hint decides whether this page takes the buttons right away, so a page
			// built off-screen does not take them from the visible page.
			if (getUserVisibleHint()) minBtn.setOnClickListener(this);
			plusBtn = (Button) getActivity().findViewById(R.id.btn_plus);
			if (getUserVisibleHint()) plusBtn.setOnClickListener(this);
			newbetBtn = (Button) getActivity().findViewById(R.id.btn_trak_bet);
			if (getUserVisibleHint()) newbetBtn.setOnClickListener(this);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// minBtn stays null until initCells has run, so a hint that arrives before the view exists
		// is skipped; initCells then checks the hint itself.
		if (isVisibleToUser && minBtn != null) {
			minBtn.setOnClickListener(this);
			plusBtn.setOnClickListener(this);
			newbetBtn.setOnClickListener(this);
		}
	}

	/**
	 * Adds the par values of this page's nine holes.
	 */
	private int totalScore() {
		int par = 0;

		// For example, pageNo 1 gives start 9 and end 18, so the loop sums entries 9 to 17; nine
		// holes of par 4 would return 36.
		int start = pageNo * 9;
		int end = start + 9;
		Pair<Integer, Integer> pair;
		for (int i = start; i < end; i++) {
			pair = list.get(i);
			par = par + pair.second;
		}

		return par;
	}

	@Override
	public void onClick(View v) {
		// Only the tracking-bet button has an action here; the minus and plus buttons fall through
		// to default.
		switch (v.getId()) {
		case R.id.btn_trak_bet:
			showDialog(DIALOG_PLAYER_NAME);
			break;

		default:
			break;
		}

	}

	private void showDialog(int dialogId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Enter name");

		View content = LayoutInflater.from(getActivity()).inflate(
				R.layout.edit_box, null);

		final EditText editText = (EditText) content
				.findViewById(R.id.player_name);

		builder.setView(content);

		builder.setNeutralButton("Ok",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog's EditText is read when Ok is pressed; a non-empty name is
						// passed on to highlightRow.
						String plyrName = editText.getText().toString();
						if (TextUtils.isEmpty(plyrName)) {
							editText.setError("Please enter some name. ");
						} else {
							highlightRow(plyrName);
						}
					}
				});

		builder.setNegativeButton("Cancel", null);

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	// Fills the next free player row with the name and highlights it
	@SuppressLint("ResourceAsColor")
	private void highlightRow(String playerName) {

		Log.v(TAG, "HighLightZRow -  " + curBetRow);
		// Each successful name fills row p1, p2, p3 and then p4, and increments the counter. Row 1
		// is coloured red, while rows 2 to 4 use table_row_color2. A fifth name reaches the
		// default case, which shows a toast and leaves the rows and the counter unchanged.
		switch (curBetRow) {
		case 0:
			Log.v(TAG, "HighLightZRow -  " + curBetRow);
			getView().findViewById(R.id.table_row_p1).setBackgroundColor(
					Color.RED);
			TextView plNameTV = (TextView) getView().findViewById(R.id.pl_1);
			plNameTV.setText(playerName);

			curBetRow++;
			break;
		case 1:
			Log.v(TAG, "HighLightZRow -  " + curBetRow);
			TableRow tableRow2 = (TableRow) getView()
					.findViewById(R.id.table_row_p2);
			// The name view is looked up inside the row rather than in the whole page view.
			TextView plNameTV2 = (TextView) tableRow2.findViewById(R.id.pl_2);
			plNameTV2.setText(playerName);
			tableRow2.setBackgroundColor(getResources().getColor(
					R.color.table_row_color2));
			curBetRow++;
			break;

		case 2:
			Log.v(TAG, "HighLightZRow -  " + curBetRow + "Name - " + playerName);
			TableRow tableRow3 = (TableRow) getView().findViewById(
					R.id.table_row_p3);
			TextView plNameTV3;
			plNameTV3 = (TextView) tableRow3.findViewById(R.id.pl_3);
			plNameTV3.setText(playerName);
			tableRow3
					.setBackgroundColor(getResources().getColor(
							R.color.table_row_color2));
			curBetRow++;
			break;
		case 3:
			Log.v(TAG, "HighLightZRow -  " + curBetRow);
			TableRow tableRow4 = (TableRow) getView().findViewById(
					R.id.table_row_p4);
			TextView plNameTV4;
			plNameTV4 = (TextView) tableRow4.findViewById(R.id.pl_4);
			plNameTV4.setText(playerName);
			tableRow4.setBackgroundColor(getResources().getColor(
					R.color.table_row_color2));
			curBetRow++;
			break;
		default:
			Toast.makeText(getActivity(), "Maximum limit over. ",
					Toast.LENGTH_SHORT).show();
			break;
		}

	}
}

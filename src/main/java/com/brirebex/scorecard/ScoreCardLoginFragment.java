/*
 * Lets the user fill four player slots before a score-card round, then saves the enabled ones and
 * closes the host activity with RESULT_OK. The list is seeded in onCreate from saved score info or
 * the stored own name, and shown through a CustomAdapter once the activity exists. Tapping a row
 * opens a dialog that either takes a typed name or launches the contacts picker, whose result
 * lands in onActivityResult for the row remembered in curPlayerSelected. A removed slot stays in
 * the list but is disabled and gets its default name back.
 */
package com.brirebex.scorecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.brirebex.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class ScoreCardLoginFragment extends Fragment implements
		View.OnClickListener, OnItemClickListener {
	private static final String TAG = null;
	/**
	 * Holds four slots once onCreate runs; a disabled Player marks an empty slot, and only enabled
	 * ones are saved when the round starts.
	 */
	private List<Player> players = null;
	/**
	 * isGameStarted is set when this screen starts a round and cleared in onResume once Pref
	 * reports no active game; hasPlayer records whether saved score info filled any slot.
	 */
	private boolean isGameStarted, hasPlayer;

	/**
	 * Row position from the last onItemClick, used by onActivityResult to pick which slot receives
	 * the chosen contact's name.
	 */
	private int curPlayerSelected;

	private final static int PICK_CONTACT = 0;

	private Button btnContinue;
	private ListView listView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		this.players = new ArrayList<Player>();
		this.players.add(new Player("You", false));
		this.players.add(new Player("Player 2", false));
		this.players.add(new Player("Player 3", false));
		this.players.add(new Player("Player 4", false));

		// Saved score info takes precedence; the stored own name fills slot 0 only when nothing
		// was saved.
		hasPlayer = initPlayers();
		if (!hasPlayer) {
			String playerName = Pref.getMyName();
			if (playerName != null) {
				this.players.get(0).setName(playerName);
				this.players.get(0).setEnabled(true);
			}
		}
	}

	/**
	 * Replaces slots from index 0 with one enabled Player per comma-separated entry, so saved info
	 * such as "A,B" fills slots 0 and 1 and leaves slots 2 and 3 as defaults. set cannot grow the
	 * list, so the saved string must hold at most four entries.
	 */
	private boolean initPlayers() {
		boolean hasPlayer = false;
		String data = Pref.getScoreInfo();
		Log.v(TAG, "Player Info " + data);
		if (data != null) {
			String[] playerInfos = data.split(",");
			for (int i = 0; i < playerInfos.length; i++) {
				Player player = new Player(playerInfos[i]);
				player.setEnabled(true);
				this.players.set(i, player);
				hasPlayer = true;
			}
		}
		return hasPlayer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so btnContinue and listView are already bound; the button label
		// reflects whether saved players were restored.
		if (this.players != null) {
			if (hasPlayer)
				btnContinue.setText("Continue");
			else
				btnContinue.setText("Start round!");
			this.listView.setAdapter(new CustomAdapter(getActivity(),
					android.R.layout.simple_list_item_1, this.players,
					onItemRemoveListener));
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scorecard_login, null);
		btnContinue = (Button) view.findViewById(R.id.continueBtn);
		btnContinue.setOnClickListener(this);
		this.listView = (ListView) view.findViewById(R.id.list);
		this.listView.setOnItemClickListener(this);
		return view;
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu is keyed to the long-pressed row: an empty slot offers only Add, and a filled
		// one offers Edit and Remove.
		int position = ((AdapterContextMenuInfo) menuInfo).position;
		Player player = this.players.get(position);
		menu.setHeaderTitle("" + player.getName());
		String name = "Add";
		if (player.isEnabled())
			name = "Edit";
		menu.add(0, MENU_ADD, 0, name);
		if (player.isEnabled())
			menu.add(0, MENU_DELETE, 0, "Remove");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.continueBtn) {
			List<Player> enabledPlayers = new ArrayList<Player>();
			int count = this.players.size();
			for (int i = 0; i < count; i++) {
				Player player = this.players.get(i);
				// The first slot's name is stored as the user's own name when that slot plays.
				if (i == 0 && player.isEnabled()) {
					Pref.addMyName(player.getName());
				}
				if (player.isEnabled()) {
					enabledPlayers.add(player);
				}
			}
			// With no enabled slot the round is not started and the screen stays open.
			if (enabledPlayers.isEmpty()) {

				Toast.makeText(getActivity(),
						"Please add a player  before starting round !",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Pref is updated and the players saved before finishing, so that state is already
			// written when the caller receives RESULT_OK.
			Pref.startGame();
			saveGame(enabledPlayers);
			this.isGameStarted = true;
			ScoreCardLoginActivity sLoginActivity = ((ScoreCardLoginActivity) getActivity());
			sLoginActivity.setResult(Activity.RESULT_OK);
			sLoginActivity.finish();
			((Button) v).setText("Continue");
		}
	}

	/**
	 * Joins each player's toString with commas and strips the trailing comma, so players A and B
	 * give "A,B," and then "A,B". An empty list yields an empty string, because lastIndexOf
	 * returns -1 and nothing is cut.
	 */
	public void saveGame(List<Player> enabledPlayers) {
		StringBuffer buffer = new StringBuffer();
		for (Player player : enabledPlayers) {
			buffer.append(player.toString());
			buffer.append(",");
		}
		String result = buffer.toString();
		int lastIndex = result.lastIndexOf(",");
		if (lastIndex != -1)
			result = result.substring(0, lastIndex);
		Log.v(TAG, "Score Buffer " + result);
		Pref.saveScores(result);
	}

	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets only when this fragment started the round and Pref no longer reports it active;
		// slot 0 is enabled with the stored own name if one exists.
		if (this.isGameStarted && !Pref.isGameActive()) {
			this.isGameStarted = false;
			// reset the player list to its defaults
			this.players = new ArrayList<Player>();
			String myName = Pref.getMyName();
			if (myName != null)
				this.players.add(new Player(myName, true));
			else
				this.players.add(new Player("You", false));
			this.players.add(new Player("Player 2", false));
			this.players.add(new Player("Player 3", false));
			this.players.add(new Player("Player 4", false));
			this.listView.setAdapter(new CustomAdapter(getActivity(),
					android.R.layout.simple_list_item_1, this.players,
					onItemRemoveListener));
			((Button) getView().findViewById(R.id.continueBtn))
					.setText("Start round");
		}
	}

	private static final int MENU_ADD = 0;
	private static final int MENU_DELETE = 1;

	/**
	 * Clears a slot without removing it. The row view's tag must hold its position as an Integer,
	 * and the slot is disabled and renamed from playersArray, so position 2 goes back to "Player
	 * 3".
	 */
	private OnClickListener onItemRemoveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			CustomAdapter customAdapter = ((CustomAdapter) ScoreCardLoginFragment.this.listView
					.getAdapter());
			Player player = customAdapter.getItem(pos);
			player.setEnabled(false);
			player.setName(playersArray[pos]);
			customAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * The dialog is shown before its buttons are wired, using views from the inflated layout
	 * passed to setView. The same Player object is changed in place, so the adapter only needs
	 * notifyDataSetChanged.
	 */
	private void showDialog(final Player player) {
		Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity())
				.inflate(R.layout.you, null);
		builder.setView(view);
		boolean isEdit = player.isEnabled();
		builder.setTitle(!isEdit ? "Add a player" : "Edit a player ");
		final AlertDialog alert = builder.create();
		alert.show();
		Button submit = (Button) view.findViewById(R.id.submit);
		Button addfrom = (Button) view.findViewById(R.id.add);
		final EditText player_name = (EditText) view.findViewById(R.id.player);
		if (isEdit)
			player_name.setText(player.getName());
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = player_name.getText().toString();
				// An empty name keeps the dialog open and shows an error on the field.
				if (TextUtils.isEmpty(name)) {
					player_name.setError("please ,enter player name !");
					return;
				} else {
					alert.dismiss();
					player.setName(name);
					player.setEnabled(true);
					((CustomAdapter) listView.getAdapter())
							.notifyDataSetChanged();
				}
			}
		});

		addfrom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked contact is applied later in onActivityResult, to the row stored in
				// curPlayerSelected.
				alert.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK,
						Contacts.CONTENT_URI);
				startActivityForResult(intent, PICK_CONTACT);

			}
		});
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case PICK_CONTACT:
			// Stays "No name" if the result row has no display-name column; nothing changes unless
			// the result is RESULT_OK and the cursor has a row.
			String name = "No name";
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor c = getActivity().managedQuery(contactData, null, null,
						null, null);
				if (c.moveToFirst()) {
					int index = c
							.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
					if (index != -1) {
						name = c.getString(index);
					}
					Object object = listView.getAdapter().getItem(
							curPlayerSelected);
					if (object instanceof Player) {
						((Player) object).setName(name);
						((Player) object).setEnabled(true);
						((CustomAdapter) listView.getAdapter())
								.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		// Stored before the dialog opens because the contact-picker path has no Player reference
		// and needs the position.
		this.curPlayerSelected = pos;
		Player player = (Player) adapterView.getAdapter().getItem(pos);
		showDialog(player);
	}

	/**
	 * Default slot names by position, matching the labels onCreate and onResume give the four
	 * slots.
	 */
	private String[] playersArray = { "You", "Player 2", "Player 3", "Player 4" };

}

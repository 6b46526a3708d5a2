package com.brirebex.scorecard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brirebex.mobile.R;

import java.util.List;

/**
 * The player slots of the login list: each row shows the name and, for a slot that takes part, a
 * remove control tagged with the row's position.
 */
public class CustomAdapter extends ArrayAdapter<Player> {
	private final View.OnClickListener onRemove;

	public CustomAdapter(Context context, int resource, List<Player> players, View.OnClickListener onRemove) {
		super(context, resource, players);
		this.onRemove = onRemove;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows are fully reset below, so no value from another position stays.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.list_item_player, parent, false);
		Player player = getItem(position);
		((TextView) row.findViewById(R.id.textView1)).setText(player.getName());
		View remove = row.findViewById(R.id.minus);
		// The tag is the Integer position; the shared listener reads it to know which slot was
		// tapped.
		remove.setTag(position);
		remove.setOnClickListener(onRemove);
		// INVISIBLE rather than GONE, so every row keeps the same layout.
		remove.setVisibility(player.isEnabled() ? View.VISIBLE : View.INVISIBLE);
		return row;
	}
}

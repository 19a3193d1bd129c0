/*
 * Turns the track titles from ListFile into rows with a check box, album art and artist, reading
 * art and artists from ListFile's static lists by row position. Check state is held in the checked
 * array and mirrored into ListFile.alCheck, so the select-all box and the save step see the same
 * selection.
 */
package com.calretix.FolderMusic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class ListFileAdapter extends ArrayAdapter<String> {
	LayoutInflater li;
	List<String> child;
	boolean[] checked;
	Drawable noImg;

	public ListFileAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		li = (LayoutInflater) ListFile.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		child = objects;
		// One slot per track at construction time; the size is not adjusted afterwards.
		checked = new boolean[this.getCount()];
		noImg = ContextCompat.getDrawable(ListFile.mThis,R.drawable.no_album);
	}

	@Override
	public int getCount() {
		return child.size();
	}

	@Override
	public String getItem(int position) {
		return child.get(position);
	}

	static class ViewHolder {
		CheckBox cCheck;
		ImageView icon;
		TextView tvName,tvArt;
	}

	/**
	 * Rows are recycled through the ViewHolder stored as the row's tag.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View row = convertView;
		if (row == null) {
			viewHolder = new ViewHolder();
			row = li.inflate(R.layout.listitem, parent, false);
			viewHolder.cCheck = row.findViewById(R.id.cCheck);
			viewHolder.icon = row.findViewById(R.id.IconEdit);
			viewHolder.tvName = row.findViewById(R.id.tvTitle);
			viewHolder.tvArt = row.findViewById(R.id.tvArt);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		// The check box's tag is set to this position before setChecked runs. A listener left from
		// an earlier binding that fires during setChecked therefore reads the new position and
		// writes back the value already held for it.
		viewHolder.cCheck.setTag(""+position);

		String realUrl = child.get(position);

		// A missing or null bitmap falls back to the no_album placeholder.
		if (ListFile.arrListBm.size() >= position+1) {
			if (ListFile.arrListBm.get(position) == null) {
				viewHolder.icon.setImageDrawable(noImg);
			} else {
				viewHolder.icon.setImageBitmap(ListFile.arrListBm.get(position));
			}
		} else {
			viewHolder.icon.setImageDrawable(noImg);
		}
		
		viewHolder.tvName.setOnClickListener(v -> {
		});
		viewHolder.tvName.setText(realUrl);
		viewHolder.tvArt.setText(ListFile.arrListArt.get(position));

		viewHolder.cCheck.setChecked(checked[position]);
		viewHolder.cCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {

			buttonView.setVisibility(View.GONE);
			// The row index is read back from the tag and used both for the checked array and as
			// the alCheck key and value.
			int rIndex = Integer.parseInt("" + buttonView.getTag());
			checked[rIndex] = isChecked;
			if (isChecked) {
				ListFile.alCheck.put(""+rIndex, ""+rIndex);
			} else {
				ListFile.alCheck.remove(""+rIndex);
			}
			buttonView.setVisibility(View.VISIBLE);
		});
		return (row);
	}
}

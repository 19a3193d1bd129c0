/*
 * Turns a list of title strings into list rows, each with a type icon, the title text and an edit
 * icon. Rows are inflated from list_title_item once and then reused through a ViewHolder kept in
 * the view's tag. The type icon comes from ListTitle.arrCloudYn at the same position. Taps on the
 * icon or title call ListTitle.mThis.moveListPlay, and taps on the edit icon call moveEditTite,
 * each with the row position, so ListTitle.mThis must be set before the adapter is built or bound.
 */
package com.calretix.FolderMusic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class ListTitleAdapter extends ArrayAdapter<String> {
    Drawable noImg;
    List<String> cloudYN;

    boolean[] checked;

    LayoutInflater li;
    List<String> child;

    public ListTitleAdapter(Context context, int resourceId, List<String> child) {
        super(context, resourceId, child);
        li = (LayoutInflater) ListTitle.mThis.getApplicationContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.child = child;
        // getCount reads the child field, so the assignment above must come first or this would
        // throw on a null list.
        checked = new boolean[getCount()];
        noImg = ContextCompat.getDrawable(ListTitle.mThis, R.drawable.baseline_edit_24);
    }

    @Override
    public int getCount() {
        // The count and items come from the child list given to the constructor, not from the base
        // adapter's own storage.
        return child.size();
    }

    @Override
    public String getItem(int position) {
        return child.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A new row slot is inflated and its three views are cached in a holder; a recycled view
        // takes the holder from its tag and skips the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            v = li.inflate(R.layout.list_title_item, parent, false);
            holder.iconEdit = v.findViewById(R.id.IconEdit);
            holder.iconType = v.findViewById(R.id.iconType);
            holder.tvName = v.findViewById(R.id.tvTitle);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String item = child.get(position);
        // An entry equal to "Y" gets the cloud icon; every other row, past the end of arrCloudYn
        // too, gets the folder icon, so a recycled row never keeps the icon it showed before.
        if (ListTitle.arrCloudYn.size() >= (position + 1) && ListTitle.arrCloudYn.get(position).equals("Y")) {
            holder.iconType.setImageResource(R.drawable.outline_cloud_24);
        } else {
            holder.iconType.setImageResource(R.drawable.outline_folder_24);
        }

        // Listeners are set again on every bind so that a recycled row reports its current
        // position, not the one it was first built for.
        holder.iconType.setOnClickListener(view -> ListTitle.mThis.moveListPlay(position));
        holder.tvName.setOnClickListener(view -> ListTitle.mThis.moveListPlay(position));

        holder.iconEdit.setOnClickListener(view -> ListTitle.mThis.moveEditTite(position));

        holder.tvName.setText(item);


        return v;
    }

    /**
     * Holds one row's view references so that getView looks them up only once per inflated row.
     */
    static class ViewHolder {
        ImageView iconType;
        TextView tvName;
        ImageView iconEdit;

    }
}

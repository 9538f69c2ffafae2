/*
 * Shows a list of strings, one per row, in the more_item layout, reusing inflated views through a
 * tag holder. On platform versions below API 11 the text is forced to black.
 */
package com.zenvimex.filemanagerplus;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CMoreAdapter extends ArrayAdapter<String>
{
	private final Context mCntxt;
	private final ArrayList<String> mMoreItems;

	static class ViewHolder
	{
		TextView tvMoreItem;
	}

	public CMoreAdapter(Context context, int textViewResourceId, ArrayList<String> items)
	{
		super(context, textViewResourceId, items);
		this.mMoreItems = items;
		this.mCntxt = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)this.mCntxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the root's layout parameters are not taken from the
			// list.
			convertView = inflater.inflate(R.layout.more_item, null);
			holder = new ViewHolder();
			holder.tvMoreItem = (TextView)convertView.findViewById(R.id.tvMoreItem);
			convertView.setTag(holder);
		}
		else holder = (ViewHolder)convertView.getTag();

		// Reads from the same list that was handed to the superclass, so positions stay within its
		// count.
		holder.tvMoreItem.setText(this.mMoreItems.get(position));

		//force black text below API level 11
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) holder.tvMoreItem.setTextColor(Color.BLACK);

		return convertView;
	}
}

/*
 * Binds bookmarks to rows of the bookmarkrow layout for a list view. New rows are inflated and
 * given a ViewHolder stored in the view's tag; recycled rows reuse that holder, so the two
 * TextViews are looked up only once per row view.
 */
package com.zenvimex.filemanagerplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CBookmarkAdapter extends ArrayAdapter<CBookmark> {

    private final ArrayList<CBookmark> mArrBookmarks;
    private final Context mCntxt;

    public CBookmarkAdapter(final Context context, final int textViewResourceId, final ArrayList<CBookmark> items) {
    	super(context, textViewResourceId, items);
    	// Keeps the same list object given to the superclass, so getView reads the entries the
    	// adapter was built with.
    	mArrBookmarks = items;
    	mCntxt = context;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;
    	
        if (convertView == null) {
            final LayoutInflater vi = (LayoutInflater)mCntxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.bookmarkrow, null);
            holder = new ViewHolder();
            holder.tvBookmarkPath = (TextView)convertView.findViewById(R.id.tvBookmarkPath);
            holder.tvBookmarkDescr = (TextView)convertView.findViewById(R.id.tvBookmarkDescr);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
        
        // A null entry skips the text update, leaving the row view as it was.
        final CBookmark bookmark = mArrBookmarks.get(position);
        if (bookmark != null) {
        	holder.tvBookmarkPath.setText(bookmark.getPath());
        	holder.tvBookmarkDescr.setText(bookmark.getDescr());
        }
        return convertView;
    }
    
    /**
     * Cached child views of one row, kept in the row's tag.
     */
    static class ViewHolder {
    	TextView tvBookmarkPath;
    	TextView tvBookmarkDescr;
    }
    
}

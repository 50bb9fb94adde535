/*
 * Turns each string into a plain TextView row, reusing the recycled row when the list offers one.
 */
package com.telsario.chatreader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the message board (留言板), one text line per message. Nothing feeds it messages yet.
 */
public class WordsListAdapter extends BaseAdapter {

	private Context ctx;
	private List<String> words = new ArrayList<String>();

	public WordsListAdapter(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public String getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an item's id changes when the rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on every recycled row having been created here as a TextView.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(ctx);
		}
		tv.setText(getItem(position));
		return tv;
	}
}

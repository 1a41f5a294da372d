/*
 * Each call to getView inflates a cell only when no recycled one is given, then starts a server
 * image load for the item at that position.
 */
package com.zalraria.android.activityitem.gridview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.zalraria.android.http.HttpBaseCls;

import java.util.List;

/**
 * Grid adapter that shows each URL (relative to the server root) in the item layout's
 * NetworkImageView.
 */
public class NetworkImageGridAdapter extends ArrayAdapter<String> {
	private Context context;
	private int resource;
	/**
	 * Resource id of the image view inside the item layout; it must name a NetworkImageView or the
	 * cast in getView fails.
	 */
	private int IdOfImageView;

	public NetworkImageGridAdapter(Context context, int resource, List<String> data,
			int IdOfImageView) {
		super(context, resource, data);
		this.context = context;
		this.resource = resource;
		this.IdOfImageView = IdOfImageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		// The load runs on every call, including for recycled cells, so a reused cell is given its
		// new position's URL.
		NetworkImageView imageView = (NetworkImageView) view.findViewById(IdOfImageView);
		HttpBaseCls.LoadImagFromServer(context, getItem(position), imageView);
		return view;
	}
}

/*
 * Shows a fixed help list in which each row pairs an icon with a caption explaining the screen
 * view's keyboard, zoom seekbar, right click and double click gestures. onCreate fills alDialog
 * once, and MyAdapter reads it by position to build each row, so the row order is the order of the
 * add calls.
 */
package com.mellelix.studios.ComDroid;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class InfoDialog extends ActionBarActivity 
{
	ArrayList<ListItem> alDialog = new ArrayList<ListItem>();
	ListView lvInfo;
	Handler handler;
	MyAdapter ma;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_dialog);
		lvInfo = (ListView) findViewById(R.id.lvinfo);
		alDialog.add(new ListItem(R.drawable.keyboard_info,"To use the Computer Keyboard"));
		alDialog.add(new ListItem(R.drawable.zoom_info,"To zoom Computer Screen using Seekbar"));
		alDialog.add(new ListItem(R.drawable.right_click_info,"Right click Button of Mouse"));
		alDialog.add(new ListItem(R.drawable.double_click,"Double Click:Tap & Hold the icon & Tap anywhere else on the Screen with another Finger"));
		ma = new MyAdapter();
		lvInfo.setAdapter(ma);
		// Uses the same action bar colour as the screen view.
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#A86308"));
		getSupportActionBar().setBackgroundDrawable(colorDrawable);
	}
	class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return alDialog.size();
		}
		@Override
		public Object getItem(int i) 
		{
			return alDialog.get(i);
		}
		@Override
		public long getItemId(int i) 
		{
			return i;
		}
		@Override
		public View getView(int i, View convertView, ViewGroup parent) 
		{
			// A new row is inflated on every call and convertView is never reused. Passing parent
			// with attachToRoot false lets the row take its layout parameters from the list
			// without being added to it.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_list_item_for_info, parent, false);
			TextView tv1 = (TextView) v.findViewById(R.id.tv1);
			ImageView iv1 = (ImageView) v.findViewById(R.id.iv1);
			tv1.setText(alDialog.get(i).label);
			iv1.setImageResource(alDialog.get(i).iconId);
			return v;
		}
	}
	/**
	 * Pairs a drawable resource id with its caption for one help row.
	 */
	class ListItem
	{
		int iconId;
		String label;
		public ListItem(int icon,String label) 
		{
			this.iconId = icon;
			this.label = label;
		}
	}
}

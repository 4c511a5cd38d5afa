/*
 * Adapts a list of MenuOption objects to a ListView, giving one simple_list_item_1 row per option.
 */
package com.bravimex.soundboards.censor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuAdapter extends ArrayAdapter<MenuOption>
{
	public MenuAdapter(Context context, ArrayList<MenuOption> options)
	{
		super(context, android.R.layout.simple_list_item_1, options);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView tv = (TextView) super.getView(position, convertView, parent);
		// Replaces the text the superclass set from the item's toString() with the option's
		// display name.
		tv.setText(getItem(position).getOptionName());
		return tv;
	}
}

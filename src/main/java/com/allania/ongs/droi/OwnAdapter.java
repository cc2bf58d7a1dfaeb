package com.allania.ongs.droi;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The song and folder rows of Single, Search_by_song and Song_Player: one text row per item,
 * showing its song_name (arrayList.toString).
 */
public class OwnAdapter extends ArrayAdapter<arrayList> {
	public OwnAdapter(Context context, ArrayList<arrayList> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}

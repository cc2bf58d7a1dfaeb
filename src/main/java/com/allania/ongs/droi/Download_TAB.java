/*
 * Lists downloaded and active songs and opens a tapped one in an audio player. onCreate fills
 * Down_List from finished names stored under SAVESHPR and from the songs in
 * Down_Service.Down_Song_list that are downloading or not started. set_list then binds the list
 * view to a new Downloads_BaseAdapter. A tap records the row in press_pos, and longpress_option
 * builds the file path from that entry.
 */
package com.allania.ongs.droi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.util.ArrayList;

public class Download_TAB extends SherlockActivity {
	
	
	static Downloads_BaseAdapter adapter;
	static ArrayList<DSongs> Down_List = new ArrayList<DSongs>();
	/**
	 * Updated by the scroll listener set in set_list; starts as idle.
	 */
	static int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	static ListView lv = null;
	private AdView mAdView;
	
	
	int press_pos = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		 setTheme( R.style.Theme_Sherlock_Light);
		super.onCreate(savedInstanceState);
		
		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", Single.startid, true);
		if (getName("BANNER_AD","2" ).equals("1")) 
		{
			Log.d("TAMIL_TEST", "ADMOB banner AD");
			setContentView(R.layout.down_main_list_admob);
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.loadAd(new AdRequest.Builder().build());
		
		} else 
		{
			Log.d("TAMIL_TEST", "STRART APP BANNER AD");
			setContentView(R.layout.down_main_list_startapp);
		}
		setTitle(Single.lang+" Songs");
		
		
		
		// A fresh list each time the screen is created, so entries from an earlier visit are not
		// repeated.
		Down_List = new ArrayList<DSongs>();
		Toast.makeText(this, "Download Location /sdcard/Songs",Toast.LENGTH_SHORT).show();
		
		try{
			String str = getSHPR();
			Log.d("ERROR", ""+str);
			// SAVESHPR holds names joined by "**". Index 0 is skipped, as are empty pieces and
			// pieces that split on "*" into more than one part. Example: "x**a.mp3**b.mp3" lists
			// b.mp3 above a.mp3, since each name is inserted at the front.
			String[] sp1 = str.split("\\*\\*");
			
			for(int i = 1 ; i < sp1.length ; i++){
				String[] sp2 = sp1[i].split("\\*");
				if(sp2.length != 1){
					continue;
				}
				
				if(sp2[0].equals("")){
					continue;
				}
				
				DSongs d1 = new DSongs();
				d1.name = sp2[0];
				d1.isSHPR = true;
				d1.state = DSongs.State.COMPLETED;
				Down_List.add(0, d1);
				
			}
		
		
		// Active songs are also inserted at the front, so they sit above the finished ones; an
		// exception stops the filling, but the list is still shown.
		if(Down_Service.Down_Song_list != null){
		
		for(int i = 0 ; i < Down_Service.Down_Song_list.size() ; i++){
			if(Down_Service.Down_Song_list.get(i).state == DSongs.State.DOWNLOADING || Down_Service.Down_Song_list.get(i).state == DSongs.State.NOT_STARTED){
				Down_List.add(0, Down_Service.Down_Song_list.get(i));
			}
		}
		}
		}catch(Exception e){
		}
		
		set_list();
		
		if(getName("INTEREISTIAL_AD", "0").equals("1")){
		StartAppAd.showSlider(Download_TAB.this);
		}
	}
	
	String getName(String name ,String alter ){
		
		SharedPreferences prefs = getSharedPreferences("INFO", Context.MODE_PRIVATE);
	    return prefs.getString(name, alter);
	}
	
	String getSHPR() throws Exception{
		return getSharedPreferences("SAVESHPR", MODE_PRIVATE).getString("SAVESHPR", "");
	}

	private Context getActivity() {
		return null;
	}
	void set_list(){
		
		final AnimationSet set = new AnimationSet(true);
		 lv = (ListView) findViewById(R.id.srListView); 
	    	
		 lv.setFastScrollEnabled(true);
		



			final LayoutAnimationController controller = new LayoutAnimationController(
					set, 0.5f);
			adapter = new Downloads_BaseAdapter(this);
			

			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			lv.setVerticalFadingEdgeEnabled(false);

			lv.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					mScrollState = scrollState;
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> a, View v, int position,
						long id) {

					press_pos = position;
				
					longpress_option();
					
				}
			});

	}
	
	void longpress_option(){
		
		// Finished entries are opened directly from Songs on external storage, and active ones
		// from a folder named by MovieName, for example Songs/Film/a.mp3.
		if(Down_List.get(press_pos).isSHPR){
			File root = new File(Environment.getExternalStorageDirectory()+"/Songs/"+Down_List.get(press_pos).name);
			 Uri myUri = Uri.fromFile(root);
			 Intent intent = new Intent(Intent.ACTION_VIEW);
			 intent.setDataAndType(myUri, "audio/*");
			 startActivity(intent);
	
		}else{
			File root = new File(Environment.getExternalStorageDirectory()+"/Songs/"+
					Down_List.get(press_pos).MovieName+"/"+
					Down_List.get(press_pos).name);
		
			 Uri myUri = Uri.fromFile(root);
			 Intent intent = new Intent(Intent.ACTION_VIEW);
			 intent.setDataAndType(myUri, "audio/*");
			 startActivity(intent);
		}
	}


}

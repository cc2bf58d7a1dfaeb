/*
 * Shows the playback queue kept in Play_Service's static fields s_list, play_pos and player, with
 * previous, play/pause and next buttons that change play_pos and call Play_Service.play().
 * onCreate starts Play_Service, picks an ad layout, copies each queued song's name into song_list
 * once and binds it through displat_list, so songs queued later appear only on a new instance. Row
 * taps do nothing, and the menu handler opens the system downloads view, Search or another
 * Song_Player by item title.
 */
package com.allania.ongs.droi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

public class Song_Player extends SherlockActivity {
	OwnAdapter adapter ;
	ArrayList<arrayList> song_list ;
	 private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(com.actionbarsherlock.R.style.Theme_Sherlock_Light);		
		super.onCreate(savedInstanceState);
		// Starts Play_Service before the buttons are wired, because their handlers use its static
		// player and queue.
		Intent myIntent = new Intent(Song_Player.this,Play_Service.class);
		startService(myIntent);

		StartAppSDK.init(this, "106511871", Single.startid, true);

		if ( getName("INTEREISTIAL_AD", "0").equals("1")) {
			StartAppAd.showSlider(this);

		}
		
		if ( getName("BANNER_AD", "2").equals("1")) {
			Log.d("TAMIL_TEST", "ADMOB banner AD");
			setContentView(R.layout.play_song_admob);
			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else {
			Log.d("TAMIL_TEST", "STRART APP BANNER AD");

			setContentView(R.layout.play_song_startapp);
		}

		
			
		setTitle(Single.lang + " Songs");				
		song_list = new ArrayList<arrayList>();
		// Takes a one-time snapshot of the queue's names; the list is not rebuilt when s_list
		// changes later.
		for ( int i = 0 ; i < Play_Service.s_list.size(); i++) {
			song_list.add(new arrayList(Play_Service.s_list.get(i).name));
		}

		displat_list ();
		ImageButton pre = (ImageButton) findViewById(R.id.pre); 
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Moves back only when a previous song exists; at index 0 the tap does nothing.
				if (Play_Service.play_pos > 0 ) {
				
					Play_Service.play_pos--;
					Play_Service.play();
				
				}
			}
			});	
		ImageButton play = (ImageButton) findViewById(R.id.play); 
		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Toggles playback, pausing when the player is playing and starting it otherwise,
				// and swaps the button's image in each case.
				if ( Play_Service.player.isPlaying()) {
					ImageButton nb = (ImageButton) findViewById(R.id.play);  
					nb.setImageResource(R.drawable.pause);						
					Play_Service.player.pause();
				} else {
					ImageButton nb = (ImageButton) findViewById(R.id.play);  
					nb.setImageResource(R.drawable.play);						
					Play_Service.player.start();
				}
			}
			});	
		ImageButton next = (ImageButton) findViewById(R.id.next); 
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {	
				// Moves forward only when a later song exists; for example, with 3 songs and
				// play_pos 2 the tap does nothing.
				if ((Play_Service.s_list.size()-1) > Play_Service.play_pos) {				
					Play_Service.play_pos++;
					Play_Service.play();
				}
			}
			});		
	}			
	 String getName (String name  ,String alter) {
		 SharedPreferences mPrefs = getSharedPreferences("INFO", MODE_PRIVATE);
		 return mPrefs.getString(name, alter);
     }	
	void displat_list () {
		
		
		final ListView lv = (ListView) findViewById(R.id.srListView);
	     AnimationSet set = new AnimationSet(true);
	     lv.setFastScrollEnabled(true);
	     Animation animation = new AlphaAnimation(0.0f, 1.0f);
	     animation.setDuration(20);
	     set.addAnimation(animation);
	     animation = new TranslateAnimation(
	         Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 
	         0.0f,Animation.RELATIVE_TO_SELF, 0.9f, Animation.RELATIVE_TO_SELF, 
	         0.0f
	     );
	     animation.setDuration(50);
	     set.addAnimation(animation);

	     LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
	     lv.setLayoutAnimation(controller); 
	     adapter = new OwnAdapter( this, song_list );
        lv.setAdapter(adapter);
     	// Long presses are consumed, and plain taps below run an empty handler.
     	lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	    	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
	    		int position, long id) {
	    		return true;

	    }});
	     lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> a, View v, int pos,
						long id) {

				
				
			
			}
				
			
     	});
	}
		  

             
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         return true;
     }
     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
    	 // Items are matched by their title text, and "Downloads" opens the system downloads list
    	 // in a new task.
    	 if ( item.getTitle().equals("Downloads")) {
       		  Intent i = new Intent();
       		  i.setAction(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS);
       		  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       		  startActivity(i);    	
       	    	 
   		} else if ( item.getTitle().equals("Search")) {
   			Intent myIntent = new Intent(Song_Player.this,Search.class);
			startActivity(myIntent);

   		} else if ( item.getTitle().equals("Play")){
      		// "Play" opens a fresh Song_Player, which copies the current queue again.
      		Intent myIntent = new Intent(Song_Player.this,Song_Player.class);
   			startActivity(myIntent);    		
   		}
         return super.onOptionsItemSelected(item);
     }

}

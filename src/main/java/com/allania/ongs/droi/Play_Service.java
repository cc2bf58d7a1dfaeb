/*
 * Plays the static playlist `s_list` in order starting at `play_pos`, and keeps a foreground
 * notification while sound is playing. `play()` is static, so other code starts a track by setting
 * `s_list` and `play_pos` and calling it. Each track gets a fresh `MediaPlayer` that starts once
 * prepared and moves to the next entry on completion. `onCreate` starts a polling task that checks
 * about once a second whether the player is playing, and moves the service into or out of the
 * foreground. On the first foreground start, a phone state listener is registered that pauses
 * playback during calls.
 */
package com.allania.ongs.droi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import java.util.ArrayList;

public class Play_Service extends Service {
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	static MediaPlayer player = new MediaPlayer();
	static ArrayList<DSongs> s_list = new ArrayList<DSongs>();
	static Context con;
	static boolean paused_bycall = false;
	static int play_pos = 0;
	static String mp3_name="";
	Notification notification;
	NotificationManager notificationManager;
	PhoneStateListener phoneStateListener ;
	/**
	 * Records whether the service is currently in the foreground, so the poll calls
	 * `start_background` or `stop_background` only when the playing state changes.
	 */
	boolean running_background = false;
	/**
	 * Set only when a call paused playback, so returning to idle resumes just those pauses and not
	 * ones made by the user.
	 */
	boolean muteby_call = false;
	
	static void play()
	{
		// The old player is stopped and released before being replaced; exceptions are ignored so
		// that a player in any state can be discarded.
		try
		{
		player.stop();
		player.release();
		}catch(Exception e){}
		try
		{
		player = new MediaPlayer();
		player.setDataSource(s_list.get(play_pos).url);
		 player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		 
		 
		 // `prepareAsync` returns at once, and playback begins in `onPrepared` rather than here.
		 player.prepareAsync();
		}catch(Exception e){}
		 player.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
		

			@Override
			public void onPrepared(MediaPlayer arg0) {
				player.start();
				
			}
			
		});
		 
		 player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		       @Override
		       public void onCompletion(MediaPlayer mp) {
		    	   player.stop();
		    	   player.release();
		    	   player = new MediaPlayer();
		    	   
		    	   // The list advances only while a later entry exists: with 3 songs and
		    	   // `play_pos` 1, 2 > 1 moves to index 2; at index 2, 2 > 2 is false and playback
		    	   // ends.
		    	   if(s_list.size()-1>play_pos)
		    	   {
		    		   play_pos++;
		    		   play();
		    	   }
		    	   
		       }
		    });
		 
	}
	  @Override
	    public void onCreate() {
	          new play_check().execute("");
	       
	    }

	@Override
	public void onDestroy() {
	    
	}

	@Override
	public void onStart(Intent intent, int startid) {
			
	  
	}
	void start_background()
	{
		running_background = true;
		// The ongoing notification shows the current song name in a custom layout, and tapping it
		// opens `Single` with `CLEAR_TOP|SINGLE_TOP`, so an existing instance on top of the task
		// is reused.
		notification = new Notification(R.drawable.a_48, "Playing",
				System.currentTimeMillis());
		notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		Intent notificationIntent = new Intent(this, Single.class);
		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(Play_Service.this, 0,
				        notificationIntent, 0);
		notification.contentView = new RemoteViews(getApplicationContext().getPackageName(),R.layout.playing_notification);
		notification.contentView.setTextViewText(R.id.playing_song,s_list.get(play_pos).name );
		notification.contentIntent = intent;
		// one listener serves every start
		if(phoneStateListener == null)
			callRegister();
		// The fixed id ties this notification to the foreground state; `stopForeground(true)` in
		// `stop_background` removes it again.
		startForeground(23564, notification);
	}
	void stop_background()
	{
		running_background = false;
		 
	 stopForeground(true);
	}
	
	void callRegister()
	{
		phoneStateListener = new PhoneStateListener() {
		    @Override
		    public void onCallStateChanged(int state, String incomingNumber) {
		        // Ringing and an active call both pause a playing track; the idle state restarts
		        // it only if `muteby_call` was set.
		        if (state == TelephonyManager.CALL_STATE_RINGING) {
		            //Incoming call: Pause music
		        	if(player.isPlaying())
		        	{
		        		player.pause();
		        	    muteby_call = true;
		        	}
		        	
		        } else if(state == TelephonyManager.CALL_STATE_IDLE) {
		            //Not in call: Play music
		        	if(muteby_call)
		        	{
		        		player.start();
			        	muteby_call = false;
		        	}
		        	
		        } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
		            //A call is dialing, active or on hold
		        	if(player.isPlaying())
		        	{
		        		player.pause();
		        	    muteby_call = true;
		        	}
		        	
		        }
		        super.onCallStateChanged(state, incomingNumber);
		    }
		};
		
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if(mgr != null) {
		    mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
/**
 * Sleeps one second off the main thread and then checks the player on the main thread; each
 * `onPostExecute` queues a new task, so the check repeats about once a second.
 */
private class play_check extends AsyncTask<String, Void, Void> {

		@Override  
	    protected void onPreExecute() {
	       
	    }@Override
	    protected Void doInBackground(String ...url) {

	    	try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

	        return null;
	        
	    }
	  
	 @Override
	    protected void onPostExecute(Void res) {

		   if(player.isPlaying())
		   {
			   if(!running_background)
			   start_background();
			   
			   notification.contentView.setTextViewText(R.id.playing_song,s_list.get(play_pos).name );
			  
		   }else
		   {
			   if(running_background)
			   stop_background();
		   }
	       
	    // Poll the player state again
	    new play_check().execute("");
	    }
}

}

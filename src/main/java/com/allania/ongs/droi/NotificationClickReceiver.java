/*
 * Opens a downloads screen when the broadcast arrives. The `DOWN_OPTION` value in the private
 * `INFO` preferences picks the system download list when it is "1" (also the default when unset),
 * and the app's `Down_TAB` activity for any other value. `saveName` writes to the same preference
 * file that `getName` reads.
 */
package com.allania.ongs.droi;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NotificationClickReceiver extends BroadcastReceiver {
	
	
	
	private static String TAG = "NotificationClickReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(getName("DOWN_OPTION", "1", context).equals("1"))
		{
		Intent i = new Intent();
	    i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
	    // A receiver context has no activity task, so both intents need `FLAG_ACTIVITY_NEW_TASK`
	    // to be started from here.
	    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    
	    context.startActivity(i);
		}
		else
		{
			
			Intent myIntent = new Intent(context, Down_TAB.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			context.startActivity(myIntent);
			
		}
	}
	void saveName(String key, String val, Context c) {
		
		SharedPreferences.Editor editor = c.getSharedPreferences("INFO", Context.MODE_PRIVATE).edit();
		
	      
	      // Commit the edits to preference file
		editor.putString(key, val);
		editor.commit();
	}
    String getName(String name, String alter, Context c)
    {
    	SharedPreferences prefs = c.getSharedPreferences("INFO", Context.MODE_PRIVATE);
		 return prefs.getString(name, alter);
    }
}

/*
 * Reacts to DownloadManager's completion broadcast by scanning the finished file into the media
 * store and posting a notification that opens it, in one of two modes chosen by DOWN_OPTION in the
 * "INFO" preferences. Each download's target path is stored under its numeric id, and that key is
 * cleared once handled. In mode "2" the queue under ALL, made of entries "title*folder*url" joined
 * by "**", is advanced. Its head is the running download, so after each completion or failure the
 * head is dropped, and Start_next_download enqueues the new head and records its id under CURRENT.
 */
package com.allania.ongs.droi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadCompleted extends BroadcastReceiver {
    private static String TAG = "NotificationClickReceiver";  
 
	/**
	 * Notification ids cycle within this range and are tracked under UNIQUE; u_code_dup is the
	 * fallback id used when the stored value cannot be parsed.
	 */
	static int uniq_code_MIN = 2950;
	static int uniq_code_MAX = 10000;
	static int u_code_dup =150;
	MediaScannerConnection msConn;
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored, and a DOWN_OPTION other than "1" or "2" does nothing.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
        	String d_op = getName("DOWN_OPTION", "1",context);
        	if(d_op.equals("1")){
        		download_1(context,intent);
        	}else if(d_op.equals("2")){
        		download_2(context,intent);
        	}
        }
    }
    
    
    /**
     * Single-download mode: an id with no stored path is skipped. A failed download clears its
     * path and shows a cancel toast. A successful one clears its path, scans the file and
     * notifies, using the last path segment as the title.
     */
    void download_1(Context context , Intent intent){
    	
        long dwnId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
      
		String g = getName("" + dwnId, "",context);
		if (!validDownload(dwnId, context)) 
		{
			if (!g.equals("")) {
				saveName("" + dwnId, "",context);
				Toast.makeText(context, "Download Canceled",
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			if (!g.equals("")) {

				
				saveName("" + dwnId, "",context);

				String[] explode = g.split("/");

				
				try {
					
					scanmp3(new File(g).toString(), context);
				} catch (Exception e) {

				}

				notify_Downloaded_mp3_file(new File(g),
						explode[explode.length - 1], context, dwnId);
			}

		}
    }
    
    /**
     * Queue mode: a failure drops the head and starts the next entry. A success does so only when
     * the head has exactly three parts, and it notifies only if this id still has a stored path.
     */
    void download_2(Context context ,Intent intent){
		long dwnId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		
		if (!validDownload(dwnId, context)) {
			Toast.makeText(context, "Download Canceled",
					Toast.LENGTH_LONG).show();
			remove_single_ALL(context);
			Start_next_download(context);
		} else {
			
			String[] explode = get_last_detail(context).split("\\*");
			if(explode.length == 3){
			String g = getName("" + dwnId, "",context);
			if(!g.equals("")){
				saveName("" + dwnId, "",context);
				String[] expl = g.split("/");
				try {
					
					scanmp3(new File(g).toString(), context);
				} catch (Exception e) {

				}
				notify_Downloaded_mp3_file(new File(g), expl[expl.length - 1], context,dwnId);
			}
			
			remove_single_ALL(context);
			Start_next_download(context);
		}
			
		}

	}
    
    /**
     * Enqueues the head of ALL without removing it; remove_single_ALL pops it once its download
     * ends. Example: the head "a.mp3*Film*url" gets title a.mp3 and is saved as Film/a.mp3 in the
     * public downloads directory, with missing folders created. An empty queue or a head without
     * three parts starts nothing.
     */
    void Start_next_download(Context context){
    	
    	String tmp = get_last_detail(context);
    	if(tmp.equals("")){
    		
    		return;
    	}
    	String[] explode1 = tmp.split("\\*");
    	if (explode1.length == 3) {
    		
    			DownloadManager downloadManager1 = (DownloadManager) context
    					.getSystemService(Context.DOWNLOAD_SERVICE);

    			Uri downloadUri = Uri.parse(explode1[2]);
    			DownloadManager.Request request = new DownloadManager.Request(downloadUri);
    			request.setDescription("Download/" + explode1[1]);
    			request.setTitle(explode1[0]);

    			File dest = Environment
    					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    			File mk = new File(dest, explode1[1]);
    			mk.mkdirs();
    			File son = new File(mk, explode1[0]);
    			request.setDestinationUri(Uri.fromFile(son));

    			// Scanning is requested only on Honeycomb and later, and any exception from it is
    			// ignored so the enqueue still happens.
    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    				try {
    					request.allowScanningByMediaScanner();
    				} catch (Exception e) {

    				}
    			}

    			long id = downloadManager1.enqueue(request);

    			// The path stored under the new id lets the completion broadcast find the file,
    			// and CURRENT lets Down_TAB track and cancel it.
    			saveName("" + id, son.getAbsolutePath(),context);
    			saveName("CURRENT", id + "",context);
    		
    	}
    }
    
    /**
     * Drops the first entry of ALL and any empty pieces; for example "A**B****C" becomes "B**C",
     * and a single entry leaves ALL empty.
     */
    void remove_single_ALL(Context c){
    	String[] d = getName("ALL", "",c).split("\\*\\*");
    	String str = "" ;
    	
    	for(int i = 1 ; i < d.length ; i++){
    		if(d[i].equals("")){
    			continue;
    		}
    		if(str.equals("")){
    			str = d[i];
    		}else{
    			str = str + "**" + d[i];
    		}
    	}
    	
    	saveName("ALL", str,c);
    }
    
    /**
     * Returns the first entry of ALL, the one being downloaded, or "" when the queue is empty.
     */
    String get_last_detail(Context c){
    	String g = getName("ALL", "",c);
    	if(g.equals("")){
    		return "";
    	}
    	
    	String[] d = g.split("\\*\\*");
    	if(d.length >= 1){
    		return d[0];
    	}
    	
    	return "";
    }
    
    /**
     * The file is scanned once the scanner connects, and the connection closes when the scan
     * completes; msConn is a field so both callbacks can reach it.
     */
    public void scanmp3(final String mp3FileName, Context con) {
		// From KitKat on, only the system may send this broadcast.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			con.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.parse("file://" + Environment.getExternalStorageDirectory())));

		msConn = new MediaScannerConnection(con,
				new MediaScannerConnection.MediaScannerConnectionClient() {
					@Override
					public void onMediaScannerConnected() {

						if (msConn.isConnected()) {

							msConn.scanFile(mp3FileName, null);

						}
					}

					@Override
					public void onScanCompleted(String path, Uri uri) {
						if (msConn.isConnected()) {
							msConn.disconnect();
						}
					}
				});

		msConn.connect();

	}
    
    /**
     * True only when the download's row exists with STATUS_SUCCESSFUL; a missing row, any other
     * status or any exception gives false, and a failed row's status and reason are logged.
     */
    private boolean validDownload(long downloadId, Context context) {
    	
    	try{
			DownloadManager dMgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor c = dMgr.query(new DownloadManager.Query().setFilterById(downloadId));

			if (c.moveToFirst()) {
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					c.close();
					return true;
				} else {
					int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
					c.close();
					Log.d(TAG, "Download not correct, status [" + status + "] reason [" + reason + "]");
					return false;
				}
			}
			c.close();
		
    	}catch(Exception e){
    		
    	}
		return false;
	}


    
    /**
     * Reads UNIQUE (2950 when unset), adds one and wraps to 2950 on reaching 10000, so ids run
     * 2951 to 9999 and then 2950. Example: stored 9999 becomes 10000, which wraps to 2950. If
     * parsing fails, the id is u_code_dup, which is then bumped for the next failure.
     */
    void notify_Downloaded_mp3_file(File src , String name,Context c ,long dwnId){        
    	
    	int unique_code = u_code_dup;
    	
    	try{
    		String g = getName("UNIQUE", ""+uniq_code_MIN,c);
    		unique_code = Integer.parseInt(g);
    		Log.d("TAMIL_TEST", "code " + unique_code);
    		unique_code++;
    		if(unique_code >= uniq_code_MAX){
    			unique_code = uniq_code_MIN;
    		}
    		
    		saveName("UNIQUE", ""+unique_code,c);
    		Log.d("TAMIL_TEST", "code " + unique_code);
    	}catch(Exception e){
    		u_code_dup++;
    		
    	} 
    	
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setDataAndType(Uri.fromFile(src), "audio/*");        
        // The same code serves as the request code and the notification id, so each notification
        // stays separate; tapping one opens the file in an audio viewer and removes the
        // notification.
        PendingIntent contentIntent = PendingIntent.getActivity(
        		c, unique_code, notificationIntent, 0);
        NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
       
        
        
        Notification notification = new Notification(R.drawable.a_48, null, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(c,name,"Click to open a mp3 file", contentIntent);
        nm.notify(unique_code, notification);
       
    }
       
    String getName(String name ,String alter ,Context c){
    	SharedPreferences prefs = c.getSharedPreferences("INFO", Context.MODE_PRIVATE);
        return prefs.getString(name, alter);
    }
    
    void saveName(String key, String val,Context c ) {
		SharedPreferences myPreferences = c.getSharedPreferences("INFO", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = myPreferences.edit();
	    editor.putString(key, val);
	    editor.commit();
	}
    
}

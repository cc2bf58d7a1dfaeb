/*
 * Shows one folder of a song server as a list and offers play and download actions for its mp3
 * rows. onCreate reads the "loc" and "MAIN" extras and starts the GET task, which fetches the
 * folder listing and hands it to displat_list to bind song_list to the ListView. Tapping an mp3
 * row stores press_pos and opens longpress_option, while tapping any other row opens another
 * instance of this activity one folder deeper. The actions build DSongs through getDsong and pass
 * them to DownloadManager, the "ALL" queue, Down_Service or Play_Service, steered by the
 * "PLAY_OPTION" and "DOWN_OPTION" values that getName reads from the "INFO" preferences.
 */
package com.allania.ongs.droi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

public class Search_by_song extends SherlockActivity {
	OwnAdapter adapter ;
	/**
	 * Rows shown in the list; row 0 holds MAIN whenever MAIN is non-null, which is why
	 * isListedSong can skip it.
	 */
	ArrayList<arrayList> song_list ;
	File cachefolder	; 
	/**
	 * Index of the last tapped mp3 row, set just before longpress_option and read by the dialogs,
	 * Play_1 and play_2.
	 */
	int press_pos ;
	/**
	 * Folder path relative to the server's data directory; it is "." without extras, and each
	 * subfolder tap appends "/name".
	 */
	String loc = "" ;
	/**
	 * Stays "" when the intent has no extras, but becomes null when extras exist without "MAIN",
	 * as in the subfolder intents built here.
	 */
	String MAIN = "" ;
	String cachefolder_path = "" ;
	
	 private AdView mAdView;

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(com.actionbarsherlock.R.style.Theme_Sherlock_Light);		
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "106511871", Single.startid, true);

		// A "BANNER_AD" value of "1" picks the layout with the AdView, and any other value
		// (default "2") picks the other layout; both must contain srListView for displat_list.
		if ( getName("BANNER_AD", "2").equals("1")) {
			Log.d("TAMIL_TEST", "ADMOB banner AD");
			setContentView(R.layout.main_list_admob);
			mAdView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		} else {
			Log.d("TAMIL_TEST", "STARTAPP BANNER AD");

			setContentView(R.layout.main_list_startapp);
		}

		setTitle(Single.lang + " Songs");
		
		
		Bundle extras = getIntent().getExtras();
		if(extras == null)
		{
			loc = "." ;
		} else {
			// When extras exist, a missing or empty "loc" becomes "" instead of ".".
			loc = extras.getString("loc");
			MAIN = extras.getString("MAIN");
			if ( loc == null || loc.equals("")) {
				loc = "" ;
			}
		}
		
		// The listing loads off the main thread, so song_list stays null until GET's onPostExecute
		// runs.
		new GET().execute("");
		
		if ( getName("INTEREISTIAL_AD", "0").equals("1")) {
			StartAppAd.showSlider(this);
		}

	}
	 /**
	  * Writes to the "INFO" preferences that getName reads, and commit() finishes the write before
	  * returning.
	  */
	 void saveName (String key  ,String val) {
			SharedPreferences settings = getSharedPreferences("INFO", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key,val);
			editor.commit();
	 }
	 String getName (String name  ,String alter) {
		 SharedPreferences mPrefs = getSharedPreferences("INFO", MODE_PRIVATE);
		 return mPrefs.getString(name, alter);
      }	
	/**
	 * Rebuilds the adapter over the current song_list; GET calls it only after a non-empty
	 * response.
	 */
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

	     // Each row fades in over 20 ms while sliding in from 90% of its own size over 50 ms, and
	     // rows start half an animation length apart.
	     LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
	     lv.setLayoutAnimation(controller); 
	     adapter = new OwnAdapter( this, song_list );
        lv.setAdapter(adapter);
     	// Consumes long presses so that only plain taps act on a row.
     	lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	    	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
	    		int position, long id) {
	    	return true;
	    }});
	     lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> a, View v, int pos,
						long id) {

					// Rows ending in ".mp3" are songs and every other row is a folder; for
					// example, with loc "A" a tap on "B" opens a new screen with loc "A/B".
					if ( song_list.get(pos).song_name.endsWith(".mp3")) {

						press_pos = pos ;
						longpress_option ();	
			
					} else {
						Intent myIntent = new Intent(Search_by_song.this,Search_by_song.class);
						myIntent.putExtra("loc",loc+"/"+song_list.get(pos).song_name);
						startActivity(myIntent);
					}

				}
     	});
	    }
		@SuppressLint("NewApi")
		void longpress_option () {
			// Item indexes 0 to 2 map to the branches below, and "Cancel" (3) only closes the
			// dialog.
			CharSequence[] items = { "Play" , "Download" , "Download All" , "Cancel" };

			AlertDialog.Builder builder = new AlertDialog.Builder(Search_by_song.this);
			builder.setTitle(String.valueOf(song_list.get(press_pos)));
			
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	if ( item == 0 ) {
			    		
			    		// Preference value "1" (the default) streams through an external player,
			    		// and any other value uses the in-app queue in play_2.
			    		String pl_op = getName ( "PLAY_OPTION","1");	
			    		if ( pl_op.equals("1")) {
			    			Play_1 ();					    			
			    		} else {
			    			play_2 ();
			    		}
			    		

			    	} else if ( item == 1 ) {

			    		// Mode "1" hands every file straight to DownloadManager. Mode "2" runs one
			    		// download at a time and records songs in the "ALL" preference. Mode "3"
			    		// queues them for the background downloader Down_Service.
			    		String d_op = getName ( "DOWN_OPTION","1");
			    		// Each enqueued request targets Download/<MovieName>/<name>, and the
			    		// folder is created first so DownloadManager can write the file.
			    		if ( d_op.equals("1")) {
			    			
			    			DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			    			DSongs d = getDsong (press_pos);    	    	
			    			if ( !isInDownloads(d) ) {
			    				// Stops when the resolved target path would fall outside the
			    				// public Downloads folder.
			    				return ;
			    			}
			    			Uri downloadUri = Uri.parse(d.url);
			    			DownloadManager.Request request = new DownloadManager.Request(downloadUri);
			    			request.setDescription("Download/"+d.MovieName);
			    			request.setTitle(d.name);
			    			final File dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);					    	    	        
			    			File mk = new File (dest,d.MovieName);
			    			mk.mkdirs();				    			
			    			File son = new File (mk,d.name);	    	        												
			    			request.setDestinationUri(Uri.fromFile(son));
		    				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
		    					 try {
		    	                	request.allowScanningByMediaScanner();
		    					 } catch ( Exception e ) {
		    						 
		    					 }
		    				 } 
				    	    long id = downloadManager.enqueue(request); 
				    	    // Stores the file's absolute path in "INFO" under the download id as
				    	    // key.
				    	    saveName(""+id , son.getAbsolutePath());	    						        								        								      				    	    
				    	    Toast.makeText(Search_by_song.this.getBaseContext(), 
				    	            "Download Started Location : Download/. Click the Notification to View Downloads..." , Toast.LENGTH_LONG).show();
					    	   											    			
			    		} else if ( d_op.equals("2")) {
			    			
			    			
			    			Toast.makeText(Search_by_song.this.getBaseContext(), 
					    	            "Download Started Location : Download/" , Toast.LENGTH_LONG).show();
			    			// CURRENT holds the id of the last download started in mode 2, and the
			    			// default "0" makes isRunning look up id 0.
			    			int CURRENT_ID = Integer.parseInt(getName("CURRENT","0" ));
			    			DSongs d = getDsong (press_pos);    	    	
			    			if ( !isInDownloads(d) ) {
			    				return ;
			    			}
			    			Uri downloadUri = Uri.parse(d.url);
			    			
			    			if ( isRunning(CURRENT_ID) == true ) {
			    				/* A download is already running; queue this one behind it */
			    				
			    				String data = d.name+"*"+d.MovieName+"*"+d.url ;
			    				String ALL = getName("ALL", "");
			    					saveName("ALL",ALL+"**"+data);
			    			} else {
				    			DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);				    			
				    			DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				    			request.setDescription("Download/"+d.MovieName);
				    			request.setTitle(d.name);
				    			final File dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);					    	    	        
				    			File mk = new File (dest,d.MovieName);
				    			mk.mkdirs();				    			
				    			File son = new File (mk,d.name);	    	        												
				    			request.setDestinationUri(Uri.fromFile(son));
			    				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
			    					 try {
			    	                	request.allowScanningByMediaScanner();
			    					 } catch ( Exception e ) {
			    						 
			    					 }
			    				 } 
					    	     long id = downloadManager.enqueue(request); 
					    	     saveName(""+id , son.getAbsolutePath());	    					    	     
					    		// Records this id so that the next request in mode 2 can test with
					    		// isRunning whether it must wait.
					    		saveName ("CURRENT",""+id);
				    				
					    	     String data = d.name+"*"+d.MovieName+"*"+d.url ;
					    	     String ALL = getName("ALL", "");					    	     
					    	     if (  ALL.equals("")) {
					    	    	 saveName("ALL",data);		
					    	     } else {
					    	    	 saveName("ALL",ALL+"**"+data);
					    	     }
				    	     Intent myIntent = new Intent(Search_by_song.this,Down_TAB.class);
				     			startActivity(myIntent);					    	     
			    			  										    		     
				    		}
			    					    			
			    		}			    			
			    		else if ( d_op.equals("3")) {
			    			// Hands Down_Service a one-element list holding the tapped song.
			    			Down_Service.download(Search_by_song.this, java.util.Arrays.asList(getDsong (press_pos)));
			    		}
			    		
			    	} else if ( item == 2) {
			    		String d_op = getName ( "DOWN_OPTION","1");
			    		if ( d_op.equals("1")) {
			    			
			    			DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			    			// Enqueues each listed song that passes isInDownloads straight to
			    			// DownloadManager, and the toast appears even when none was enqueued.
			    			for ( int i = 0 ; i < song_list.size(); i++) {
			    				if ( !isListedSong(i) ) {
			    					continue ;
			    				}
				    			DSongs d = getDsong (i);
				    			if ( !isInDownloads(d) ) {
				    				continue ;
				    			}
				    	    	
				    			Uri downloadUri = Uri.parse(d.url);
				    			DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				    			request.setDescription("Download/"+d.MovieName);
				    			request.setTitle(d.name);
				    			final File dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);					    	    	        
				    			File mk = new File (dest,d.MovieName);
				    			mk.mkdirs();				    			
				    			File son = new File (mk,d.name);	    	        												
				    			request.setDestinationUri(Uri.fromFile(son));
			    				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
			    					 try {
			    	                	request.allowScanningByMediaScanner();
			    					 } catch ( Exception e ) {
			    						 
			    					 }
			    				 } 
					    	    long id = downloadManager.enqueue(request); 
					    	    saveName(""+id , son.getAbsolutePath());
			    			}
			    			Toast.makeText(Search_by_song.this.getBaseContext(), 
					    	            "Download Started Location : Download/. Click the Notification to View Downloads..." , Toast.LENGTH_LONG).show();

				    	    
			    		} else if ( d_op.equals("2")) {
			    			
			    			Toast.makeText(Search_by_song.this.getBaseContext(), 
					    	            "Download Started Location : Download/" , Toast.LENGTH_LONG).show();
			    			// Read before the loop. Every song is appended to ALL first; then
			    			// either Down_TAB is shown (a download is running) or the first song
			    			// is downloaded.
			    			int CURRENT_ID = Integer.parseInt(getName("CURRENT","0" ));
			    			// Index of the first listed song; for rows [MAIN, "a.mp3", "Sub",
			    			// "b.mp3"] with MAIN non-null, first becomes 1.
			    			int first = -1 ;
			    			for ( int i = 0 ; i < song_list.size(); i++) {
			    				if ( !isListedSong(i) ) {
			    					continue ;
			    				}
			    				if ( first < 0 ) {
			    					first = i ;
			    				}
			    				if ( !isInDownloads(getDsong (i)) ) {
			    					continue ;
			    				}
				    			DSongs d = getDsong (i);	    	    		        	    					    	     
				    	     String data = d.name+"*"+d.MovieName+"*"+d.url ;
				    	     String ALL = getName("ALL", "");					    	     
				    	     if (  ALL.equals("")) {
				    	    	 saveName("ALL",data);		
				    	     } else {
				    	    	 saveName("ALL",ALL+"**"+data);
				    	     }
			    	     
			    			}
			    			// Uses the id read before the loop; the loop only appends to ALL and
			    			// never changes CURRENT.
			    			if ( isRunning(CURRENT_ID) == true ) {			    								
				    	     Intent myIntent = new Intent(Search_by_song.this,Down_TAB.class);
				     			startActivity(myIntent);			    		     			    				
			    			} else {
			    				
			    			if ( first < 0 ) {
			    				// No listed song, so nothing is started.
			    				return ;
			    			}
							DSongs d = getDsong (first);    	    	
			    			if ( !isInDownloads(d) ) {
			    				return ;
			    			}
			    			Uri downloadUri = Uri.parse(d.url);
			    			DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);				    			
			    			DownloadManager.Request request = new DownloadManager.Request(downloadUri);
			    			request.setDescription("Download/"+d.MovieName);
			    			request.setTitle(d.name);
			    			final File dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);					    	    	        
			    			File mk = new File (dest,d.MovieName);
			    			mk.mkdirs();				    			
			    			File son = new File (mk,d.name);	    	        												
			    			request.setDestinationUri(Uri.fromFile(son));
		    				 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){ 
		    					 try {
		    	                	request.allowScanningByMediaScanner();
		    					 } catch ( Exception e ) {
		    						 
		    					 }
		    				 } 
				    	    long id = downloadManager.enqueue(request); 
				    	    saveName(""+id , son.getAbsolutePath());
			    		    // The first song becomes the current download, and Down_TAB opens to
			    		    // show the queue.
			    		    saveName ("CURRENT",""+id);
			    				
				    	     Intent myIntent = new Intent(Search_by_song.this,Down_TAB.class);
				     			startActivity(myIntent);
			    				
			    			}
			    		     			    			
			    		}
			    		else if ( d_op.equals("3")) {
			    			// Collects every listed song without the isInDownloads check made in
			    			// the other modes.
			    			ArrayList<DSongs> songs = new ArrayList<DSongs>();
			    			for ( int i = 0 ; i < song_list.size(); i++) {
			    				if ( isListedSong(i) ) {
			    					songs.add(getDsong (i));
			    				}
			    			}
			    			Down_Service.download(Search_by_song.this, songs);
			    		}
			    		
			    		
			    	}

			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
			
		}
		
		void Play_1 () {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse(getDsong (press_pos).url), "audio/*");
			startActivity(i);	
		} 
		void play_2 () {
			
			CharSequence[] items = { "Play Now" , "Add To Play List" , "Play All" , "Add All To Play List" };

			AlertDialog.Builder builder = new AlertDialog.Builder(Search_by_song.this);
			builder.setTitle(String.valueOf(song_list.get(press_pos)));
			
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	if ( item == 0 ) {
			    		// The song is appended, so its index is the old list size; for example,
			    		// with 3 queued songs it lands at index 3 and play_pos becomes 3.
			    		int play_pos = Play_Service.s_list.size();
			    		Play_Service.s_list.add(getDsong (press_pos));
	    				Play_Service.play_pos = play_pos	;
	    				
	    				Play_Service.play();
			    		Intent myIntent = new Intent(Search_by_song.this,Song_Player.class);
			   			startActivity(myIntent);
			    	} else if ( item == 1 ) {
			    		// Only queues the song; playback and play_pos are unchanged.
			    		Play_Service.s_list.add(getDsong (press_pos));
			    		
			    	} else if ( item == 2) {
			    		// Playback starts from the first song appended here, which follows any
			    		// songs already in the queue.
			    		int play_pos = Play_Service.s_list.size();
			    		for ( int i = 0 ; i < song_list.size(); i++) {
			    			if ( isListedSong(i) ) {
			    				Play_Service.s_list.add(getDsong (i));
			    			}
			    		}
			    		Play_Service.play_pos = play_pos	;
			    		Play_Service.play();

			    		Intent myIntent = new Intent(Search_by_song.this,Song_Player.class);
			   			startActivity(myIntent);	    		
			    	} else if ( item == 3) {
			    		// Queues every listed song without starting playback.
			    		for ( int i = 0 ; i < song_list.size(); i++) {
			    			if ( isListedSong(i) ) {
			    				Play_Service.s_list.add(getDsong (i));
			    			}
			    		}		    		
			    	}

			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		/**
		 * True for a song of the listed folder: not a folder or review row, nor row 0 when it
		 * repeats the picked song MAIN.
		 */
		boolean isListedSong ( int pos ) {
			return ( pos > 0 || MAIN == null ) && song_list.get(pos).song_name.endsWith(".mp3");
		}
		DSongs getDsong (int pos)
		{
				DSongs s = new DSongs();
				s.name = song_list.get(pos).song_name ;
				// MovieName is the last segment of loc, so "A/B" gives "B" and a loc without "/"
				// is used whole, as with "." giving ".".
				s.MovieName = loc.substring(loc.lastIndexOf("/")+1);
				s.state = DSongs.State.NOT_STARTED;
				
				Log.d ( "TAMIL_TEST" , "loc " + loc + " - " + s.MovieName );
				// Downloads use the "DOWN_DOMAIN" host, which may differ from the "SEARCH_DOMAIN"
				// host used for the listing.
				String host = getName("DOWN_DOMAIN",Single.list_server_1);
				
				try {
					s.url = ""+formatURL("http://"+host+"/"+Single.lang+"/V_2/data/"+loc+"/"+song_list.get(pos).song_name);
				} catch ( Exception e ) {
					
				}
				
				return s ;
			}
		
		private boolean isInDownloads (DSongs d) {
			// Builds the same Download/<MovieName>/<name> path as the download branches, then
			// resolves both paths with getCanonicalPath so that ".." segments cannot leave the
			// folder.
			File dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File son = new File (new File (dest,d.MovieName),d.name);
			try {
				// The separator is appended so that a sibling folder whose name merely begins with
				// the same text does not count as inside it.
				return son.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator);
			} catch ( IOException e ) {
				return false ;
			}
		}
		
		 @Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back finishes the activity and Search does nothing; false is returned for every
				// key, so the event is never reported as consumed.
				switch(keyCode){
		        case KeyEvent.KEYCODE_BACK:
		        	finish();
		        	break;
		        case KeyEvent.KEYCODE_SEARCH:
		        	break;
				}
				return false;
			}
		 /**
		  * Splits the URL with java.net.URL, then rebuilds it with the multi-argument URI
		  * constructor, which percent-encodes illegal characters; for example "a b.mp3" becomes
		  * "a%20b.mp3". Only host, path and query carry over, the scheme is always http, and any
		  * port or fragment is dropped.
		  */
		 public URI formatURL(String url) throws MalformedURLException,URISyntaxException {
			    URL urlLink = new URL(url);
			    return new URI("http", urlLink.getHost(), urlLink.getPath(),
			    					urlLink.getQuery(), null);
			}
		     @Override
		     public boolean onCreateOptionsMenu(Menu menu) {
		         // Returns true without adding items, so the menu has none.
		         return true;
		     }
		     @Override
		     public boolean onOptionsItemSelected(MenuItem item) {
		         return super.onOptionsItemSelected(item);
		     }
		    /**
		     * Performs a GET on the URL and returns the whole body as a UTF-8 string, sending the
		     * value from Text.gethid as User-Agent.
		     */
		    String get (String s)  throws Exception {
			     // decoded once at the end, so a character split between reads stays whole
			     java.io.ByteArrayOutputStream sd = new java.io.ByteArrayOutputStream() ;
			     byte [] b ;
			     int n  ;		
			     HttpURLConnection con = ( HttpURLConnection  ) new URL(s).openConnection ();		
				  con.setRequestProperty("User-Agent", new Text().gethid(this));		
				  InputStream is = con.getInputStream();						 
				 do{ 	
			       b   = new byte  [ 10000];				 
			        n   = is.read(b);				 
				    // read returns -1 at the end of the stream, which ends the loop.
				    if ( n<=0 ) {
				    	break ;
				    }		    	    
				    sd.write(b,0,n);		    	  
			    }while  ( n>0 );
				return sd.toString("UTF-8") ;		
			}
		    /**
		     * Reads a separate "SAVESHPR" preference file and returns "" when the key is absent.
		     */
		    String getSHPR () throws Exception {
			      SharedPreferences settings = getSharedPreferences("SAVESHPR", MODE_PRIVATE);				
			      return settings.getString("SAVESHPR","");
			}
		   /**
		    * True only while the download with this id is paused or running; pending, finished,
		    * failed or unknown ids give false.
		    */
		   boolean isRunning ( int id ) {
			 boolean isRunning = false ;     
			 DownloadManager.Query q = new  DownloadManager.Query();
			 q.setFilterById(id);
			 DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			 Cursor c = manager.query(q);
			 if(c.moveToFirst()) {
			    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			    if(status == DownloadManager.STATUS_PAUSED||status == DownloadManager.STATUS_RUNNING) {
			      isRunning = true ;			     
			    }
			 }
			 c.close();
			 return  isRunning ;			 				
		}		    
		    /**
		     * Fetches the folder listing in the background behind a progress dialog, then builds
		     * song_list on the UI thread.
		     */
		    private class GET extends AsyncTask <String , Void , Void > {				 
    	    	   private ProgressDialog dig = new ProgressDialog (Search_by_song.this); 
    				String str ;
    		    	   int err = 0	  ;
    		     protected void onPreExecute() {				 
    		    		dig.setMessage("Getting...");
    		    		dig.setCanceledOnTouchOutside(false);
    		    		dig.show();				
    		    }		 						
    		    protected Void doInBackground(final String... urls) {
    		   		try {
    		   			String host = getName("SEARCH_DOMAIN",Single.list_server_1);
    		   			Log.d ( "TAMIL_TEST" , "Getting info from domain " + host ) ;
			    		   	// The loc parameter always starts with "/", for example "/./" for the
			    		   	// default loc ".", and formatURL encodes the whole address before get
			    		   	// is called.
			    		   	String url = "http://"+host+"/"+Single.lang+"/V_2/list_dir.php?loc=/"+loc+"&song="+new Text().gethid(Search_by_song.this);					    		   	
				    		// Any failure leaves str null, which onPostExecute treats as an empty
				    		// listing.
				    		str = Search_by_song.this.get(""+formatURL(url));
    		   		} catch (Exception e) {
    		   			
    		   		}
    		 	    return null;
    			}
    			 protected void onPostExecute(Void unused) {
    		   		 if ( dig.isShowing()) {
    		   			// Returns without touching any view when the activity is already
    		   			// finishing.
    		   			if ( isFinishing()) {
    		   					 return ;
    		   			 } 
    		   			dig.dismiss();
    		   		 }   		   		 
    		   		 // On an empty or failed response song_list is not rebuilt and no list is
    		   		 // shown.
    		   		 if ( str == null || str.length() <=0) {
					 return ;    			    		   		 
    		   		 }
    		   		 song_list = new ArrayList<arrayList>();
				 	 // Names are separated by "#", and row 0 is MAIN when the search gave one. For
				 	 // example, "a.mp3#Sub" gives [MAIN, "a.mp3", "Sub"].
				 	 String [] s = str.split("#");
				 	 if ( MAIN != null ) {
				 	 	song_list.add(new arrayList(MAIN));
				 	 }

			       for ( int i = 0 ; i < s.length; i++)
			       {
			    	   song_list.add(new arrayList(s[i]));
			       }
				   displat_list ();   		   		    		   						           			    		   						 	
    		   	}     					        	 		        	
    	} 
}

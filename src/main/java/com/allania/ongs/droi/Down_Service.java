/*
 * Downloads queued songs to external storage and keeps a foreground notification up to date.
 * download() appends entries to the static Down_Song_list and starts the service, whose onCreate
 * launches two loops. Start_Download polls about once a second and starts a Download_File for the
 * first NOT_STARTED entry whenever none is DOWNLOADING. progress_Update polls about every four
 * seconds: it sums byte counts into the notification, refreshes visible list rows, disconnects
 * stalled connections and stops the service once nothing is left. Download_File threads write
 * state, t_bytes and d_bytes on the shared entries, which the two loops read.
 */
package com.allania.ongs.droi;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.blinkenlights.jid3.MP3File;
import org.blinkenlights.jid3.v1.ID3V1Tag;
import org.blinkenlights.jid3.v2.ID3V2Tag;

/**
 * The lint suppression covers executeOnExecutor, and each call to it sits inside a HONEYCOMB
 * SDK_INT check.
 */
@SuppressLint("NewApi")
public class Down_Service extends Service {
	/**
	 * Holds only the first scheduling task, started in onCreate; later rounds create their own
	 * instances without storing them.
	 */
	Start_Download start_Download;

	/**
	 * Set true in onCreate and false in onDestroy; a scheduling round schedules the next one only
	 * while it is true.
	 */
	public static boolean serviceState = false;
	/**
	 * Created by start_background_Service and reused by progress_Update for each refresh; null
	 * until the first foreground start.
	 */
	NotificationManager notificationManager;
	Notification notification;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Static queue shared by every task of this service and addressed by index; shown code only
	 * appends to it, so an index held by a running download keeps pointing at the same entry.
	 */
	static ArrayList<DSongs> Down_Song_list=null;

	/**
	 * Download option "3": queues the songs, starts this service and opens Download_TAB.
	 */
	static void download(Context c, List<DSongs> songs) {
		// Created lazily on the first call; later calls append to the same list.
		if (Down_Song_list == null)
			Down_Song_list = new ArrayList<DSongs>();
		Down_Song_list.addAll(songs);
		// If the service is already running, this only reaches onStartCommand, which does nothing,
		// and the running scheduling loop picks up the new entries on its next round.
		c.startService(new Intent(c, Down_Service.class));
		c.startActivity(new Intent(c, Download_TAB.class));
	}

	int ser_count =0;

	@Override
	public void onCreate() {
		// The flag must be true before the first round finishes, or that round would not schedule
		// the next.
		serviceState = true;
		ser_count++;
		// Both loops use the thread pool from Honeycomb on because the default executor there runs
		// tasks one at a time, and the endless progress loop would block every other task.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new progress_Update().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		else
			new progress_Update().execute("");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			start_Download = new Start_Download();
			start_Download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
		else{
			start_Download = new Start_Download();
			start_Download.execute("");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed, which runs onCreate and both
		// loops again.
		return START_STICKY;
	}

	/**
	 * Only clears the flag: the scheduling loop stops after its current round, while the progress
	 * loop and running downloads carry on.
	 */
	public void onDestroy() {
		serviceState = false;
	}

	public void disp(String s) {
		Toast.makeText(getBaseContext(), "" + s, Toast.LENGTH_LONG).show();
	}
	/**
	 * Tracks whether startForeground is in effect, so the foreground notification is started once
	 * per busy period; either loop sets it, and progress_Update clears it when the queue drains.
	 */
	boolean background_notification_started =false; 
	@SuppressWarnings("deprecation")
	void start_background_Service() {
		notification = new Notification(R.drawable.img_48_w, "Download started", System.currentTimeMillis());
		notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		Intent notificationIntent = new Intent(this, Single.class);
		// Tapping brings an existing Single activity to the top instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.progress);
		notification.contentView.setImageViewResource(R.id.prog_icon, R.drawable.img_48_w);
		notification.contentView.setTextViewText(R.id.status_text, "Downloading");
		notification.contentView.setProgressBar(R.id.prog_progress, 100, 0, false);
		notification.contentIntent = intent;
		startForeground(14345, notification);
	}

	void stop_background_Service() {
		// Passing true also removes the ongoing notification.
		stopForeground(true);
	}

	/**
	 * Every Download_File launched by the scheduler, kept so progress_Update can reach their
	 * connections; entries are added and never removed.
	 */
	ArrayList<Download_File> for_cancel = new ArrayList<Down_Service.Download_File>();
	/**
	 * One scheduling round: a one-second sleep off the main thread, then on the main thread it
	 * starts queued downloads and launches the next round.
	 */
	private class Start_Download extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... mydata) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {

			// Runs on the main thread, so the state changes below are seen before the next round
			// counts them.
			try {
				if (Down_Song_list != null) {
					int downloading_count = 0;

					// With a limit of one, a download starts only when no entry is DOWNLOADING.
					// Example: states [COMPLETED, DOWNLOADING, NOT_STARTED] give a count of 1, so
					// nothing starts; once index 1 turns COMPLETED, a later round starts index 2.
					int MAX_QUEUE = 1;
					for (int i = 0; i < Down_Song_list.size(); i++)
						if (Down_Song_list.get(i).state == DSongs.State.DOWNLOADING)
							downloading_count++;
					for (int i = 0; i < Down_Song_list.size(); i++) {
						if (downloading_count < MAX_QUEUE) {
							if (Down_Song_list.get(i).state == DSongs.State.NOT_STARTED) {
								downloading_count++;


								try {
									// Starts the foreground notification for the first download;
									// once the field is set, restarting it after a drained queue
									// is left to progress_Update through the flag.
									if (notification == null) {
										if (!background_notification_started)
											start_background_Service();

										background_notification_started= true;
									}
								} catch (Exception e) {

								}


								// Marking the entry before its task runs makes the next round
								// count it against MAX_QUEUE.
								Down_Song_list.get(i).state = DSongs.State.DOWNLOADING;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									Download_File d = new Download_File();
									for_cancel.add(d);
									// The index travels as a String because the task takes String
									// parameters; Download_File parses it back.
									d.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i + "");
								} else {
									Download_File d = new Download_File();
									for_cancel.add(d);
									d.execute(i + "");
								}

							}
						}
					}
				}
			} catch (Exception e) {
			}
			// A new instance is needed each round because an AsyncTask can be executed only once.
			if (Down_Service.serviceState) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new Start_Download().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				else
					new Start_Download().execute("");
			}
			this.cancel(true);
		}

	}

	/**
	 * Consecutive polls in which the downloaded total did not change; at 7, roughly half a minute
	 * without progress, active connections are dropped.
	 */
	int cancel_count = 0;
	int prog =0 ;
	int tot = 100;
	private class progress_Update extends AsyncTask<String, Void, Void> {
		/**
		 * Downloaded total recorded at the last change, compared on each poll to detect a stall.
		 */
		int calc_for_cancel;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... mydata) {
			// Polls until the queue drains; the return after stopSelf is the only exit. An
			// exception in a round is swallowed, so that round skips its sleep and the next starts
			// at once.
			while(true){
				try{

					if(Down_Song_list!=null){
						int file_count =0;
						int tot =0,downloaded=0;
						boolean ANY_DOWNLOAD = false;
						int waiting_for_download =0;
						for(int i=0;i<Down_Song_list.size();i++){
							if(Down_Song_list.get(i).state == DSongs.State.DOWNLOADING){
								tot += Down_Song_list.get(i).t_bytes;
								downloaded+=Down_Song_list.get(i).d_bytes;
								ANY_DOWNLOAD = true;
								file_count++;
							}
							if(Down_Song_list.get(i).state == DSongs.State.NOT_STARTED)
								waiting_for_download++;
						}
						// Nothing active or waiting: leave the foreground and stop the service,
						// but only if the foreground was started; otherwise keep polling.
						if(!ANY_DOWNLOAD && waiting_for_download ==0){
							if(background_notification_started){
								background_notification_started = false;
								stop_background_Service();
								stopSelf();
								return null;
							}
						}else{

							if(!background_notification_started){
								background_notification_started = true;
								start_background_Service();
							}
							// no progress for several rounds: drop the connections so the downloads reconnect
							if(cancel_count >= 7){
								cancel_count=0;
								for( int i=0;i<for_cancel.size();i++){
									// Disconnecting makes the blocked read in Download_File fail,
									// so its catch path opens a ranged connection and resumes from
									// d_bytes.
									if(!for_cancel.get(i).isCancelled() && for_cancel.get(i).connection != null){
										for_cancel.get(i).connection.disconnect();
										for_cancel.get(i).connection = null;
									}
								}

							}
							if(calc_for_cancel == downloaded)
								cancel_count++;
							else{
								cancel_count = 0;
								calc_for_cancel = downloaded;
							}
							// Multiplying by 100L first keeps the product in long and the division
							// from truncating to 0. Example: 3145728 of 8388608 bytes gives 37.
							int per =0;
							if(tot!=0)
								per = (int)((downloaded*100L)/tot);
							
							// Two divisions by 1024 give megabytes. Example: 8388608 bytes become
							// 8.0.
							float tot_mb = tot/1024.0F;

							tot_mb = tot_mb/1024;

							float down_mb = downloaded/1024.0F;
							down_mb = down_mb / 1024;

							DecimalFormat df = new DecimalFormat();
							df.setMaximumFractionDigits(2);
							String mb = "";
							// Reached only when tot is 0, since any nonzero int stays nonzero
							// after the float divisions; the counts are then shown in KB using
							// integer division.
							if(tot_mb ==0){
								tot_mb =  tot/1024;
								down_mb = downloaded/1024;
								
								mb = df.format(down_mb)+"/"+df.format(tot_mb)+" KB";
							}else
								mb = df.format(down_mb)+"/"+df.format(tot_mb)+" MB";
							
							
							// The bar uses raw byte counts as max and progress, so no scaling to
							// 100 is needed.
							notification.contentView.setProgressBar(R.id.prog_progress, tot, downloaded, false);
							// Example: one active file and two waiting, at 3 of 8 MB, give "1/3
							// File  -  37%  -  3/8 MB".
							notification.contentView.setTextViewText(R.id.status_text,  file_count+"/"+(waiting_for_download+file_count)+" File" +"  -  "+ per+"%"+"  -  "+mb);
							
							notificationManager.notify(14345, notification);
						}
					}
					Thread.sleep(4000);
				}catch(Exception e){}

				// Runs after every round, even a failed one, so the visible rows are refreshed on
				// the main thread.
				publishProgress();
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate();
			if(Download_TAB.lv!=null){
				// Rows are rebound only while the list is idle.
				if(Download_TAB.mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					int start = Download_TAB.lv.getFirstVisiblePosition();
					int j = Download_TAB.lv.getLastVisiblePosition();
					for(int i=start;i<=j;i++){
						// Child views are indexed from the first visible row, hence the offset.
						View v = Download_TAB.lv.getChildAt(i-start);
						Download_TAB.lv.getAdapter().getView(i, v, Download_TAB.lv);

						if(((DSongs)Download_TAB.lv.getItemAtPosition(i)).state == DSongs.State.DOWNLOADING || ((DSongs)Download_TAB.lv.getItemAtPosition(i)).state == DSongs.State.NOT_STARTED)
							Download_TAB.lv.getAdapter().getView(i, v, Download_TAB.lv);
						else if(((DSongs)Download_TAB.lv.getItemAtPosition(i)).state == DSongs.State.COMPLETED)
							Download_TAB.lv.getAdapter().getView(i, v, Download_TAB.lv);
					}
				}
			}
		}
	}
	/**
	 * Downloads one queue entry; connection is a field so progress_Update can disconnect it from
	 * its own thread.
	 */
	private class Download_File extends AsyncTask<String, Void, Void> {
		HttpURLConnection connection = null;
		InputStream input = null;
		FileOutputStream output = null;
		MediaScannerConnection msConn = null;
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... mydata) {
			int pos = Integer.parseInt(mydata[0]);
			DOWNLOAD(pos);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

		/**
		 * Loops on a pool thread until the entry ends COMPLETED or ERROR_IN_DOWNLOAD. The first
		 * pass opens a plain connection and creates the file; after a failure the catch prepares a
		 * ranged connection, and the next pass appends or restarts depending on the response code.
		 */
		public void DOWNLOAD(int pos) {
			// Last-Modified of the current response, sent back as If-Range so the server returns
			// only the rest if the file is unchanged.
			String last_modified = "";
			// Failures so far; the tenth one ends the download as an error.
			int cancel_loop_count =0;
			File root = new File(Environment.getExternalStorageDirectory() + "/Songs/");
			File song_folder = new File(Environment.getExternalStorageDirectory() + "/Songs/" + Down_Song_list.get(pos).MovieName + "/");
			File song_file = new File(Environment.getExternalStorageDirectory() + "/Songs/" + Down_Song_list.get(pos).MovieName + "/" + Down_Song_list.get(pos).name);
			// Canonical paths resolve "..", so a name that lands outside Songs/ marks the entry as
			// an error before anything is written. An empty MovieName resolves song_folder to Songs
			// itself, which lacks the trailing separator and also fails.
			if (!isInsideFolder(root, song_folder) || !isInsideFolder(root, song_file)) {
				Down_Song_list.get(pos).state = DSongs.State.ERROR_IN_DOWNLOAD;
				return;
			}
			song_folder.mkdirs();
			while (true) {
				try {
					
					if (!root.exists() || !root.isDirectory())
						root.mkdir();

					URL url = null;
					// A null connection means no ranged retry is prepared, so a plain GET starts
					// and the output file is created, truncating anything already there.
					if (connection == null) {
						url = new URL(Down_Song_list.get(pos).url);
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod("GET");
						connection.setDoInput(true);
						
						output = new FileOutputStream(song_file.getAbsolutePath());
						// getContentLength returns -1 when the length is unknown, so the early-end
						// check never fires for such a response.
						Down_Song_list.get(pos).t_bytes = connection.getContentLength();
					} else if (output != null && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						// The server sent the whole file instead of the rest, so it replaces the
						// bytes already written.
						output.close();
						output = new FileOutputStream(song_file.getAbsolutePath());
						Down_Song_list.get(pos).d_bytes = 0;
						Down_Song_list.get(pos).t_bytes = connection.getContentLength();
					} else {
						// A 206 reply carries only the remaining bytes, and output is still the
						// stream positioned after the written data. Example: 3000000 bytes written
						// and 5000000 remaining give t_bytes 8000000.
						Down_Song_list.get(pos).t_bytes = connection.getContentLength() + Down_Song_list.get(pos).d_bytes;
					}
					if (output != null) {
						// Reading the content length or response code above has already connected,
						// so this call adds nothing.
						connection.connect();
						input = connection.getInputStream();
						
						Down_Song_list.get(pos).state = DSongs.State.DOWNLOADING;
						// Reads up to 200 KiB at a time; each read adds to d_bytes, which
						// progress_Update sums.
						byte data[] = new byte[1024*200];
						int count;
						while ((count = input.read(data)) > 0) {
							output.write(data, 0, count);
							Down_Song_list.get(pos).d_bytes += count;
							last_modified=connection.getHeaderField("Last-Modified");
						}
						// A stream that ends before the full size takes the resume path below.
						if (Down_Song_list.get(pos).d_bytes < Down_Song_list.get(pos).t_bytes)
							throw new IOException("stream ended early");
						
						// Clearing the fields leaves progress_Update nothing of this task to
						// disconnect.
						output.close();
						input.close();
						connection.disconnect();
						output = null;
						connection = null;
						
						notify_Downloaded_mp3_file(song_file,Down_Song_list.get(pos).name);
						Down_Song_list.get(pos).state = DSongs.State.COMPLETED;
						// save_SHPR runs on the error paths too, so a partial file is also tagged,
						// scanned and recorded.
						save_SHPR(pos, song_file);
						break;
					} else {
						// Reached when no output stream was ever opened, such as when creating the
						// file threw on the first pass.
						Down_Song_list.get(pos).state = DSongs.State.ERROR_IN_DOWNLOAD;
						save_SHPR(pos, song_file);
						break;
					}
				} catch (Exception e) {
					// Catches read failures, disconnects forced by progress_Update and the
					// early-end exception alike.
					cancel_loop_count++;
					// Wrapped because progress_Update may already have set connection to null.
					try{connection.disconnect();}catch(Exception e1){}
					// Failures one to nine retry; the tenth falls through to the error branch.
					if(cancel_loop_count<10){
						// Blocks this thread, checking every 3 seconds, until some network is
						// CONNECTED; the wait has no limit and is not counted as a failure.
						while(!isConnectingToInternet()){
							try {
								Thread.sleep(3000);
							} catch (Exception e1) {
							}
						}
						URL url=null;
		                // Example: with 3000000 bytes written the request asks for bytes=3000000-;
		                // if Last-Modified changed, If-Range makes the server send the full file,
		                // which the next pass handles by restarting.
		                try {
		                    // resume from the bytes already written
		                    url = new URL(Down_Song_list.get(pos).url);
		                    connection= (HttpURLConnection) url.openConnection();
		                    connection.setRequestProperty("If-Range",last_modified);
		                    connection.setRequestProperty("Range","bytes="+Down_Song_list.get(pos).d_bytes+"-");
		                } catch (Exception e1) {
		                }
					}
					else{
						// Each close is wrapped because either stream may be null or already
						// closed.
						try{output.close();}catch(Exception e1){}
						try{input.close();}catch(Exception e1){}
						Down_Song_list.get(pos).state = DSongs.State.ERROR_IN_DOWNLOAD;
						save_SHPR(pos, song_file);
						break;
					}
				}
			}
		}
		
		/**
		 * Appending the separator keeps a sibling such as Songs2 from matching the prefix Songs/;
		 * an I/O error counts as outside.
		 */
		private boolean isInsideFolder(File base, File f) {
			try {
				String basePath = base.getCanonicalPath() + File.separator;
				return f.getCanonicalPath().startsWith(basePath);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * True as soon as any network from getAllNetworkInfo is CONNECTED; false if the manager or
		 * the list is null.
		 */
		public boolean isConnectingToInternet(){
	        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	          if (connectivity != null) 
	          {
	              NetworkInfo[] info = connectivity.getAllNetworkInfo();
	              if (info != null) 
	                  for (int i = 0; i < info.length; i++) 
	                      if (info[i].getState() == NetworkInfo.State.CONNECTED)
	                      {
	                          return true;
	                      }

	          }
	          return false;
	    }
		
		/**
		 * Tags the file, asks the media scanner to index it, then appends MovieName/name to the
		 * saved list.
		 */
		void save_SHPR(int pos ,File f){
			String name = Down_Song_list.get(pos).MovieName+"/"+Down_Song_list.get(pos).name;

			String loc = f.getAbsolutePath();
			Edit_TAG(f, pos);
			scan(loc);
			setSHPR(name);
		}
		public void scan(final String loc) {

			// From KitKat on, only the system may send this broadcast.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + loc)));
			// msConn is a task field so the anonymous client can call back into it; the client
			// scans once connected and disconnects when the scan completes.
			msConn = new MediaScannerConnection(Down_Service.this,
					new MediaScannerConnection.MediaScannerConnectionClient() {

						@Override
						public void onMediaScannerConnected() {
							msConn.scanFile(loc, null);
						}

						@Override
						public void onScanCompleted(String path, Uri uri) {
							msConn.disconnect();
						}
					});

			msConn.connect();
		}

		/**
		 * Keeps all names in one string under key SAVESHPR, each prefixed by "**"; duplicates are
		 * not checked. Example: adding A/x.mp3 to an empty value gives "**A/x.mp3".
		 */
		void setSHPR(String n) {
			SharedPreferences settings = getSharedPreferences("SAVESHPR",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("SAVESHPR",
					settings.getString("SAVESHPR", "") + "**" + n);
			System.out.println(n);
			editor.commit();
		}


		/**
		 * Sets artist and album to MovieName and title to the name minus its last four characters,
		 * then writes both ID3 tags. Example: "Song.mp3" gives "Song". Any exception, such as a
		 * name shorter than four characters, is only logged.
		 */
		void Edit_TAG(File MP3_FILE, int pos) {
			try {

				MP3File mp3 = new MP3File(MP3_FILE);
				ID3V1Tag v1Tag = mp3.getID3V1Tag();
				ID3V2Tag v2Tag = mp3.getID3V2Tag();
				v1Tag.setArtist(Down_Song_list.get(pos).MovieName);
				v2Tag.setArtist(Down_Song_list.get(pos).MovieName);
				v1Tag.setAlbum(Down_Song_list.get(pos).MovieName);
				v2Tag.setAlbum(Down_Song_list.get(pos).MovieName);
				
				String Song_name = Down_Song_list.get(pos).name;
				Song_name = Song_name.substring(0, Song_name.length()- 4);
				v1Tag.setTitle(Song_name);
				v2Tag.setTitle(Song_name);
				mp3.setID3Tag(v1Tag);
				mp3.setID3Tag(v2Tag);
				mp3.sync();
				Log.d("EEEE", "mmmm");

			} catch (Exception e) {
				Log.d("EEEE", e + "");
			}
		}

	}

	/**
	 * Posts a separate auto-cancelling notification whose tap opens the file in an audio viewer;
	 * uniq_code is incremented first so each file gets its own notification id and request code.
	 */
	void notify_Downloaded_mp3_file(File FILE, String name) {

		Intent notificationIntent = new Intent(android.content.Intent.ACTION_VIEW);
		notificationIntent.setDataAndType(Uri.fromFile(FILE), "audio/*");
		uniq_code+=1;
		PendingIntent contentIntent = PendingIntent.getActivity(this, uniq_code, notificationIntent, 0);
		@SuppressWarnings("deprecation")
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.drawable.a_48, null, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this, name, "Click to open a mp3 file", contentIntent);
		nm.notify(uniq_code, notification);
	}
	/**
	 * Static counter starting at 1000, shared by all instances, raised once per completed
	 * download.
	 */
	static int uniq_code=1000;
}

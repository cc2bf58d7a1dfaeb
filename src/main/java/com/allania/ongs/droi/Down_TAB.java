/*
 * Shows the queue of pending song downloads kept in the "INFO" preferences under "ALL", and lets
 * the user cancel the running download, clear the queue or drop a queued entry. The running
 * download's id is stored under "CURRENT", and the progress bar reads that download's size and
 * progress from the system DownloadManager. onCreate picks a layout by the BANNER_AD setting,
 * builds the list with refresh and starts seek_updater. Every three seconds seek_updater posts
 * REF, so refresh runs again on the UI thread; this stops once no download is current or the
 * screen is destroyed.
 */
package com.allania.ongs.droi;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class Down_TAB extends SherlockActivity {
	ProgressBar downloadBar;

	/**
	 * Set true in onCreate and false in onDestroy on the UI thread, and read by seek_updater on
	 * its background thread, hence volatile; once it is false the polling loop ends.
	 */
	volatile boolean is_download_ui_on_screen;
	private AdView mAdView;
	
	/**
	 * Number of queue pieces the list was last built from; refresh rebuilds the list only when the
	 * count differs, so edits that keep the count keep the old rows.
	 */
	int PRE_LIST_SIZE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 setTheme( R.style.Theme_Sherlock_Light);
		super.onCreate(savedInstanceState);
	
		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", Single.startid, true);
		is_download_ui_on_screen = true;
		// BANNER_AD "1" picks the layout with an AdView and loads an ad into it; any other value,
		// including the default "2", picks the other banner layout.
		if (getName("BANNER_AD", "2").equals("1")) {
			Log.d("TAMIL_TEST", "ADMOB banner AD");
			setContentView(R.layout.download_admob);
			mAdView = (AdView) findViewById(R.id.adView);
			mAdView.loadAd(new AdRequest.Builder().build());
		} else {
			Log.d("TAMIL_TEST", "STRART APP BANNER AD");
			setContentView(R.layout.download_startapp);
		}
		
		setTitle(Single.lang + " Songs");
		// Cancel removes only the download whose id is stored under CURRENT and leaves ALL
		// unchanged here, then redraws the list at once.
		final Button but = (Button) findViewById(R.id.cancel);
		but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				cancel_current();
				refresh();
			}
		});

		// Cancel all empties ALL before removing the current download, so the next read of the
		// queue finds no entry to start; no refresh is called here.
		final Button but1 = (Button) findViewById(R.id.cancelall);
		but1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				saveName("ALL", "");
				cancel_current();

			}
		});

		downloadBar = (ProgressBar) findViewById(R.id.progressBar1);
		refresh();
		 // Starts the three-second poll; the empty string argument is not used by doInBackground.
		 new seek_updater().execute("");
		
		if(getName("INTEREISTIAL_AD", "0").equals("1")){
		 StartAppAd.showSlider(this);
		}
	}

	/**
	 * Each ALL entry has the form "title*folder*url", and a row shows its title, while an entry
	 * without exactly three "*"-separated parts shows as a blank row. Example:
	 * "a.mp3*Film*u1**b.mp3*Film*u2" shows rows a.mp3 and b.mp3. Any exception is shown as a toast
	 * instead of propagating.
	 */
	void refresh() {
		try{
		String ALL = getName("ALL", "");

		// An empty ALL still splits into one empty piece, which gives a single blank row.
		String[] split = ALL.split("\\*\\*");
		String List[] = new String[split.length];
		
		if (PRE_LIST_SIZE != split.length) {
			PRE_LIST_SIZE = split.length;
		for (int i = 0; i < split.length; i++) {
			String[] g = split[i].split("\\*");

			if (g.length == 3) {

				if (g[0] == null) {
					List[i] = "";
				} else {
					List[i] = g[0];
				}

			} else {
				List[i] = "";
			}

		}

		// When the split yields no pieces, as it does for a value made only of separators, a
		// single "." row is shown instead.
		if (split.length <= 0) {
			List = new String[] { "." };
		}

		final ListView listView1 = (ListView) findViewById(R.id.listView1);
		// Keeps the pieces the rows were built from, so a tap can name its entry even after ALL
		// has changed.
		final String[] shown = split;

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, List);

		listView1.setAdapter(adapter);

		listView1.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int index, long arg3) {
				// Row 0 is the head of ALL, the entry DownloadCompleted is currently downloading,
				// so it gets no remove dialog; the cancel button handles it.
				if (index != 0) {

					final CharSequence[] items = {
					

							"Cancel & Remove" };

					AlertDialog.Builder builder = new AlertDialog.Builder(
							Down_TAB.this);
					builder.setTitle("Select");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int item) {
							if (item == 0) {
								String ALL = getName("ALL", "");
								Toast.makeText(
										Down_TAB.this.getBaseContext(),
										" "
												+ index,
										Toast.LENGTH_LONG).show();
								// The queue is rebuilt without the tapped entry, found by its text since
								// the queue may have moved on. Example: "A**B**C" with B tapped gives "A**C".
								String[] split = ALL.split("\\*\\*");
								// indexOf finds the first equal piece, so with duplicates only one
								// copy is dropped; if the entry is already gone it returns -1 and
								// every piece is kept.
								int at = java.util.Arrays.asList(split).indexOf(shown[index]);
								String new_all = "";
								for (int i = 0; i < split.length; i++) {
									if (i != at) {
										if (new_all.equals("")) {
											new_all = split[i];
										} else {
											new_all = new_all + "**"
													+ split[i];
										}
									}
								}
								// The list redraws when a later refresh sees the smaller piece
								// count.
								saveName("ALL", new_all);
								Toast.makeText(
										Down_TAB.this.getBaseContext(),
										"Removing . . .",
										Toast.LENGTH_LONG).show();
							}
						}
					});

					AlertDialog alert = builder.create();

					alert.show();

				}
			}
		});
		
		}
		}catch(Exception e){
			Toast.makeText(getBaseContext(),""+e,Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This is the same "INFO" file DownloadCompleted reads and writes.
	 */
	void saveName(String key, String val) {
		SharedPreferences myPreferences = getSharedPreferences("INFO", MODE_PRIVATE);
		SharedPreferences.Editor editor = myPreferences.edit();
		editor.putString(key, val);
		editor.commit();
	}

	String getName(String name, String alter) {
		SharedPreferences prefs = getSharedPreferences("INFO", MODE_PRIVATE);
		return prefs.getString(name, alter);
	}

	/**
	 * The id comes from parsing CURRENT; with the default "0", id 0 is passed to
	 * DownloadManager.remove.
	 */
	void cancel_current() {
		DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		mgr.remove(Integer.parseInt(getName("CURRENT", "0")));
	}

	/**
	 * Returns the total byte size of download id from DownloadManager, or 0 when the query, the
	 * row or the column read fails; the cursor is closed on both paths.
	 */
	int get_full_SIZE(int id) {
		int total_bytes = 0;
		Cursor cursor = null;
		try {
			DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query q = new DownloadManager.Query();
			q.setFilterById(id);
			cursor = mgr.query(q);

			cursor.moveToFirst();
			total_bytes = cursor.getInt(cursor
					.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}

		return total_bytes;
	}

	/**
	 * Same query as get_full_SIZE, but returns the bytes received so far, again 0 on any failure.
	 */
	int get_current_size(int id) {
		int bytes_downloaded = 0;
		Cursor cursor = null;
		try {
			DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query q = new DownloadManager.Query();
			q.setFilterById(id);
			cursor = mgr.query(q);
		
			cursor.moveToFirst();
			 bytes_downloaded = cursor.getInt(cursor
					.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

			 cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}

		return bytes_downloaded;
	}

	/**
	 * Each round sleeps three seconds, then ends the task if CURRENT is "0" or the screen was
	 * destroyed. Otherwise it posts REF to refresh the list, sets the bar's max to the total size
	 * and sets its secondary progress to the bytes received. Example: a total of 4000000 with
	 * 1000000 received fills a quarter of the bar.
	 */
	private class seek_updater extends
			AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected Void doInBackground(String... params) {
			while (true) {

				try {
				Thread.sleep(3000);
				} catch (Exception e) {

				}
				
				String current = getName("CURRENT", "0");
				final int id = Integer.parseInt(current);
				if (current.equals("0")) {
					return null;
				}
				
				if(!is_download_ui_on_screen){
					return null;
				}
				try {
					// From Honeycomb on, plain execute runs tasks one at a time, so REF goes to
					// the thread pool to run alongside this endless task instead of queueing
					// behind it.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					 {
						
						new REF().executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, "");
					} else {
			
						new REF().execute("");
					}

					
							downloadBar.setMax(get_full_SIZE(id));
							downloadBar
									.setSecondaryProgress(get_current_size(id));
					

				} catch (Exception e) {

				}

				

			}
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}

	}

	/**
	 * Does nothing in the background; it exists so that refresh runs in onPostExecute on the UI
	 * thread.
	 */
	private class REF extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			refresh();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		is_download_ui_on_screen = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		
		// Only a menu item titled "Home" opens Single; every selection still goes to the
		// superclass.
		if (item.getTitle().equals("Home")) {
			Intent myIntent = new Intent(this, Single.class);
			startActivity(myIntent);
		}
	
		return super.onOptionsItemSelected(item);
	}
}

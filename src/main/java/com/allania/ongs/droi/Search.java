/*
 * Runs a search screen whose autocomplete field queries a remote endpoint as the user types and
 * then opens the chosen result. More than two typed characters store the URL-encoded text in
 * static `str` and start `get_reslete`. That task fetches the response, parses it into the
 * parallel static arrays `link` and `arr`, and swaps in a new drop-down adapter. Picking a
 * suggestion finds its index in `arr`: names ending in ".mp3" open `Search_by_song`, and the rest
 * open `Single` with the link and name joined. The layout and the ads shown depend on values in
 * the `INFO` preferences.
 */
package com.allania.ongs.droi;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class Search extends Activity {
	AutoCompleteTextView search;
	ArrayAdapter<String> adapter;
	static MediaPlayer player =new MediaPlayer();
	static boolean isdownloaing = false;

	static String str;
	static int size = 0;
	private AdView mAdView;
	static String ad_id ="";
	static int downloading_position=-1;
	static boolean is_download_ui_on_screen = false;
	static boolean download_state = false;

	static int cur_pos=0;
	static String arr[]  = null;    
	static String  link[] = null;
	static NotificationManager manager_download;
	static Notification notification_download;
	static int PLAY_NOW = 1;
	static int PLAY_NEXT = 2;
	static int PLAY_OPEN = 3;
	static int OPERATION = 0;
	static int DOWNLOAD_OPERATION = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Sherlock);
    	
		StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", Single.startid, true);
		
    	// A `BANNER_AD` value of "1" selects the layout with an `AdView` banner; any other value,
    	// including the default "2", selects the other layout.
    	if(getName("BANNER_AD", "2").equals("1"))
   	 	{ Log.d("TAMIL_TEST", "ADMOB banner AD");
		  setContentView(R.layout.search_layout_admob);
		  mAdView = (AdView) findViewById(R.id.adView);
		  mAdView.loadAd(new AdRequest.Builder().build());
   	 	}
    	else
    	{Log.d("TAMIL_TEST", "STRART APP BANNER AD");
    		setContentView(R.layout.search_layout_startapp);
    	}
		
		
		
		
		setTitle(Single.lang + " Songs");

		search = (AutoCompleteTextView) findViewById(R.id.actv_country);
		// A single empty entry fills the drop-down until the first search answer replaces the
		// adapter.
		String[] temp = {""};


		
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, temp);

		search.setAdapter(adapter);

		search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				if (arr != null) {
					// position counts the rows the drop-down's filter left; arr holds every answer
					cur_pos = java.util.Arrays.asList(arr).indexOf(adapter.getItem(position));
					if(arr[cur_pos].endsWith(".mp3"))
					{
						
						// For ".mp3" results the link and the name go separately as "loc" and
						// "MAIN".
						Intent myIntent = new Intent(Search.this, Search_by_song.class);
						myIntent.putExtra("loc", link[cur_pos]);
						myIntent.putExtra("MAIN", arr[cur_pos]);
						Search.this.startActivity(myIntent);
					}
					else
					{
					Intent myIntent = new Intent(Search.this, Single.class);
					// Other results pass one joined path, so link "a/b" with name "x" becomes loc
					// "a/b/x".
					myIntent.putExtra("loc", link[cur_pos]+"/"+arr[cur_pos]);

					startActivity(myIntent);
					}
				}
			}
		});
	
		search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true for an Enter key-down stops it from reaching the field; every
				// other key is passed on by returning false.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// Consume the Enter key press

					return true;
				}

				return false;
			}

		});

		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				str = s.toString();

				// Typing "ab" sends no query and "abc" does; each further change starts another
				// task, and the text is trimmed before encoding.
				if (str.length() > 2) {

					str = android.net.Uri.encode(str.trim());

					new get_reslete().execute("");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	
		// An `INTEREISTIAL_AD` value of "1" shows a slider ad; the default "0" shows none.
		if(getName("INTEREISTIAL_AD", "0").equals("1"))
		  StartAppAd.showSlider(this);
		
		
	}

	String getName(String name, String alter) {
		SharedPreferences prefs = getSharedPreferences("INFO", MODE_PRIVATE);
		return prefs.getString(name, alter);
	}

	class get_reslete extends AsyncTask<String, Void, Void> {
		String get_res, t;

		String url;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... url) {

			SER();

			return null;

		}

		@Override
		protected void onPostExecute(Void res) {
			// Suggestions are replaced only when there are results and the activity is still
			// alive, so an empty answer keeps the previous list.
			if (arr != null && arr.length > 0 && !isFinishing()) {
				adapter = new ArrayAdapter<String>(
						getApplicationContext(),
						android.R.layout.simple_dropdown_item_1line, arr);
				search.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

		}

		String getName(String name, String alter) {

			SharedPreferences prefs = getSharedPreferences("INFO", MODE_PRIVATE);
			return prefs.getString(name, alter);

		}

		void SER() {

			// Any network or parse exception is swallowed, and if the request fails, `link` and
			// `arr` keep their earlier contents.
			try {
				// A stored `SEARCH_DOMAIN` overrides the default host `Single.list_server_1`.
				String host  = getName("SEARCH_DOMAIN", Single.list_server_1);
				
				
				Log.d("TAMIL_TEST", "Searching from domain " + host);
				
				String url = "http://"+host+"/"+Single.lang+"/V_2/search.php?name=" + str + "&song="+ new Text().gethid(Search.this);

				get_res = get(url);

			if (!isFinishing())
			{
				// Response entries are separated by "**", link and name within an entry by "*"
				String[] a = get_res.split("\\*\\*");
				
				// Both arrays are sized to the number of raw entries first and trimmed once the
				// count of kept entries is known.
				link = new String[a.length];
				arr = new String[a.length];
				// an entry without exactly one separator is left out
				int n = 0;
				for (int i = 0; i < a.length; i++) {

					String aa[] = a[i].split("\\*");

					if (aa.length == 2) {
						link[n] = aa[0];
						arr[n++] = aa[1];
					}

				}
				// For example, "u1*Song.mp3**bad**u2*Album" splits into 3 entries, skips "bad" and
				// leaves n = 2, giving link {u1, u2} and arr {Song.mp3, Album}.
				link = java.util.Arrays.copyOf(link, n);
				arr = java.util.Arrays.copyOf(arr, n);
			}

			} catch (Exception e) {
			}
		}

		String get(String s) throws Exception

		{

			String f = "";

			URL url = new URL(s);

			URLConnection conn = url.openConnection();

			// The request sends the same `gethid` value as its User-Agent header.
			conn.setRequestProperty("User-Agent", new Text().gethid(Search.this));

			BufferedReader in = new BufferedReader(new InputStreamReader(

			conn.getInputStream(), "UTF-8"));

			String strLine;

			// Lines are joined with no separator, so line breaks in the body are dropped before
			// the caller splits on "*".
			while ((strLine = in.readLine()) != null)

			{

				f = f + strLine;

			}

			in.close();

			return f;

		}
	}
}

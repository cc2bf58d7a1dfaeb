/*
 * Shows one level of a remote song directory as a list and lets the user rate, play or download
 * its entries. On the root screen an INIT task fetches an info.php that passes isVaild, first from
 * the saved host and then from each mirror in turn. It stores the hosts and feature flags that
 * text carries in the "INFO" preferences, and only then starts GET. Deeper screens go straight to
 * GET, which loads the listing for loc from the saved search host. Tapping a folder opens a new
 * Single with a longer loc, so each directory level is its own activity. Flags saved by an earlier
 * INIT choose the banner layout, the play path and one of three download paths.
 */
package com.allania.ongs.droi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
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

public class Single extends SherlockActivity  {
   
	/**
	 * lang is put into every server path and into the default titles. list_server_1 is the
	 * fallback host whenever no domain has been saved yet.
	 */
	static String startid="YOUR_STARTAPP_APP_ID"; static String lang="Tamil";static String list_server_1="primary.example"; static NotificationClickReceiver notificationClickReceiver=new NotificationClickReceiver();static DownloadCompleted downloadCompleted=new DownloadCompleted();
	/**
	 * loc is the directory path below the server data root. It is "." on the root screen, and each
	 * folder tap appends "/name". press_pos keeps the tapped song index so that dialog callbacks
	 * can still read it after the tap handler has returned.
	 */
	OwnAdapter adapter; ArrayAdapter<String> song_adapter;File cachefolder; String loc=""; String cachefolder_path="";int press_pos;ArrayList<arrayList> song_list; boolean firstpage=false;
	/**
	 * Mirror hosts that INIT tries in array order when the main host's info.php fails validation.
	 * secondary_domain records the index of the first mirror that passed.
	 */
	String list_server_2[]={"primary.example","mirror-one.example","mirror-two.example","mirror-three.example","mirror-four.example","mirror-five.example","mirror-two.example","mirror-six.example","mirror-seven.example","mirror-eight.example","mirror-nine.example","mirror-ten.example"};int secondary_domain=0;
	StartAppAd startAppAd;
	/**
	 * try_count limits GET to one automatic retry after an empty or failed response.
	 */
	private AdView mAdView;int try_count=0;


	@SuppressLint("NewApi") @Override
	     protected void onCreate(Bundle savedInstanceState)
	     {
		     setTheme(R.style.Theme_Sherlock_Light);
			 super.onCreate(savedInstanceState);
			    // The ad SDK is initialised before any layout that might hold its banner is set.
			    StartAppSDK.init(this,"YOUR_STARTAPP_DEV_ID", startid,true);
			    // BANNER_AD comes from preferences written by an earlier INIT, so a value sent by
			    // the server takes effect on the next launch, not this one. With nothing saved,
			    // the default "2" picks the StartApp layout.
			    if(getName("BANNER_AD","2").equals("1"))
		         {
		        	 Log.d("TAMIL_TEST","ADMOB banner AD");
		        	 setContentView(R.layout.main_list_admob);
		        	 mAdView = (AdView) findViewById(R.id.adView);
				     mAdView.loadAd(new AdRequest.Builder().build());
		         } else
		         {
		        	 Log.d("TAMIL_TEST","STARTAPP BANNER AD");
		        	 setContentView(R.layout.main_list_startapp);
		         }			     
			       // No extras, or an empty "loc", means the root screen and sets firstpage.
			       // Otherwise the title is the last path segment, so loc "./Albums/Best" shows
			       // "Best".
			       Bundle extras = getIntent().getExtras();
			       if(extras==null )
			    {
			    	loc=".";firstpage=true;setTitle(lang+" Songs");
			    } else
			    {
			    	loc=extras.getString("loc");
			    	if(loc==null || loc.equals("") )
			    	{
			    		loc=".";firstpage=true;setTitle(lang+" Songs");
			    	}
			    	else
			    	{
			    		if(loc.length()>0 && loc.lastIndexOf("/")+1>=0)
			    		{
			    			String g=loc.substring(loc.lastIndexOf("/")+1);
			    			setTitle(g);
			    		} else
			    			setTitle(lang+" Songs");
			    	}
			    }
			    // Only the root screen runs INIT, because INIT writes the search and download
			    // hosts that the rest of this class reads. Child screens reuse the saved hosts and
			    // fetch their listing at once.
			    if(firstpage)
			    {
			    	if(getName("INTEREISTIAL_AD","0").equals("1"))
			    	{
			    		startAppAd = new StartAppAd(this);
						StartAppAd.showSplash(this, savedInstanceState);
						if(startAppAd!=null)
							startAppAd.loadAd();	
			    	}			                       
			    	
			    	// From Honeycomb on, execute() runs tasks one after another, so INIT is placed
			    	// on the thread pool explicitly.
			    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			    		 new INIT().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
		               else
		            	new INIT().execute("");
			    	                       
			    } else
			    {
			    	   // A fresh screen starts its retry budget from zero.
			    	   try_count=0;
			    	   new GET().execute("");
			    }	   
			    if(getName("INTEREISTIAL_AD","0").equals("1"))
				StartAppAd.showSlider(this);	
	}
	    
	       
         /**
          * Binds song_list to the list view and routes each tap by the suffix of the entry name.
          * ".review" opens a rating dialog, ".mp3" opens the song options, and anything else is
          * treated as a folder.
          */
         void displat_list()
	     {
		     ListView lv = (ListView)findViewById(R.id.srListView);
		     lv.setFastScrollEnabled(true);
	     	 adapter = new OwnAdapter(this,song_list);
	         lv.setAdapter(adapter);	           
	          lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,final int pos, long arg3) {
					// Long presses are consumed and do nothing.
					return true;
				}
			});    
	          lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {
						
						// Review entries are rated locally and open neither a player nor a folder.
						if(song_list.get(pos).song_name.endsWith(".review"))
						{
							  final Dialog rankDialog = new Dialog(Single.this,R.style.FullHeightDialog);
				    	      rankDialog.setContentView(R.layout.rank_dialog);
				    	      rankDialog.setCancelable(true);
				    		  final RatingBar ratingBar = (RatingBar)rankDialog.findViewById(R.id.dialog_ratingbar);
				    		  // Earlier ratings are keyed by the entry name, so reopening the same
				    		  // entry shows the stored stars and text. With nothing stored, the
				    		  // bar starts at 0.
				    		  float r=Float.parseFloat(getName("Rate "+song_list.get(pos).song_name,"0"));
				    		  ratingBar.setRating(r);
				    		  
				    		  TextView t=((TextView)rankDialog.findViewById(R.id.rank_dialog_text1));
				    		  t.setText("RATE");
				    		  final EditText ed=((EditText)rankDialog.findViewById(R.id.rank_dialog_edit));
				    		  ed.setText(getName("Rate txt "+song_list.get(pos).song_name,""));
				    		  Button updateButton = (Button) rankDialog.findViewById(R.id.rank_dialog_button);
				    		  updateButton.setOnClickListener(new View.OnClickListener() {			
						    		     @Override
						    		     public void onClick(View v) {
						    		        
						    		    	 rankDialog.dismiss();
						    		    	 Toast.makeText(getBaseContext(), "Thanks For Rating This Song",Toast.LENGTH_LONG).show();
						    		    	 // The rating and text are saved only when the button
						    		    	 // is pressed. Cancelling the dialog keeps the old
						    		    	 // values.
						    		    	 saveName("Rate "+song_list.get(pos).song_name,""+ratingBar.getRating());
						    		    	 saveName("Rate txt "+song_list.get(pos).song_name,""+ed.getText());
						    		    }
						    		    });
						    		   
						    		  rankDialog.show();
						    		  return;
						} else
								if(song_list.get(pos).song_name.endsWith(".mp3"))
						       {
							   
							     press_pos=pos;
							     longpress_option();
							     
						       } else
						       {  
						    	    // The child screen receives loc plus the folder name, for
						    	    // example "." and "Albums" become "./Albums".
						    	    Intent myIntent = new Intent(Single.this, Single.class);
									myIntent.putExtra("loc",loc+"/"+song_list.get(pos).song_name);
									startActivity(myIntent);
						       }
						
						
						
					}
				});
	    }
						    /**
						     * Offers Play, Download, Download All and Cancel for the song at
						     * press_pos, with the choice index picking the branch. Cancel (3)
						     * matches no branch, so the dialog just closes. PLAY_OPTION picks the
						     * external player or the in-app queue, and DOWN_OPTION picks one of
						     * three download paths, both as last saved by INIT.
						     */
						    @SuppressLint("NewApi")
	                         void longpress_option()
						     {
						    	 CharSequence[] items = {"Play", "Download","Download All","Cancel"};
				
						    	 AlertDialog.Builder   builder = new AlertDialog.Builder(Single.this);
				    		     builder.setTitle(String.valueOf(song_list.get(press_pos)));
				    		     builder.setItems(items, new DialogInterface.OnClickListener() {
				    		    	 public void onClick(DialogInterface dialog, int item) {
				
				    		    	 if(item==0)
				    		    	 {
				    		    		  String pl_op=getName("PLAY_OPTION","1");
				    		    		  if(pl_op.equals("1"))
				    		    			   Play_1();
				    		    		  else
				    		    		  play_2();
				    		    	 } else
				    		    	 if(item==1)
				    		    	 {
				    		    		 String d_op=getName("DOWN_OPTION","1");
					    		    		  if(d_op.equals("1"))
					    		    	     {
					    		    			  
					    		    			  // Option "1" hands the single song straight to the
					    		    			  // system DownloadManager, with no queue of its own.
					    		    			  DownloadManager downloadManager= (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
					    		    			    DSongs d=getDsong(press_pos);
					    		    		   		Uri downloadUri = Uri.parse(d.url);
					    		    		   		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
					    		    		   		request.setDescription("Download/"+d.MovieName);
					    		    		   		request.setTitle(d.name);
					    		    		   		File dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					    		    		   		// downloadTarget returns null when
					    		    		   		// Downloads/<movie>/<name> resolves outside the
					    		    		   		// Downloads folder. The download is then dropped
					    		    		   		// without any message.
					    		    		   		File son=downloadTarget(dest,d.MovieName,d.name);
					    		    		   		if(son==null)
					    		    		   			return;
					    		    		   		// The movie folder is created before enqueueing,
					    		    		   		// because the destination is a file URI inside it.
					    		    		   		File mk=new File(dest,d.MovieName);
					    		    		   		mk.mkdirs();
					    		    		   		
					    		    		   		request.setDestinationUri(Uri.fromFile(son));
					    		    		        
					    		    		   		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					    		    		   		{
					    		    		   			// Any exception from allowScanningByMediaScanner is
					    		    		   			// ignored, so the download is still enqueued.
					    		    		   			try
					    		    		   			{
					    		    		   		   		request.allowScanningByMediaScanner();
					    		    		   			} catch(Exception e){}
					    		    		   		}
					    		    		   		long id=downloadManager.enqueue(request);
					    		    		   		// The local path is stored with the download id as
					    		    		   		// its key, so the file for a given id can be found
					    		    		   		// later.
					    		    		   		saveName(id+"",son.getAbsolutePath());
					    		    		   
					    		    		   		Toast.makeText(getBaseContext(), "Download Started Location : Download/."+" Click the Notification to View Downloads...", Toast.LENGTH_LONG).show();
					    		    		   
					    		    		   
					    		    	      }
					    		    	 else
												if (d_op.equals("2"))
												{
													Toast.makeText(
															getBaseContext(),
															"Download Started Location : Download/",
															Toast.LENGTH_LONG)
															.show();

													// Option "2" keeps its own queue. "CURRENT" holds
													// the id of the download in progress, and "ALL"
													// holds queued songs as name*movie*url records
													// joined by "**". With no saved id, the default "0"
													// is used.
													int CURRENT_ID = Integer
															.parseInt(getName(
																	"CURRENT",
																	"0"));

													DSongs d = getDsong(press_pos);
													Uri downloadUri = Uri
															.parse(d.url);

													// While the current download is pending or running,
													// the song is only appended to ALL. Otherwise it is
													// enqueued at once, becomes CURRENT, is recorded in
													// ALL, and the queue screen opens.
													if (isRunning(CURRENT_ID))
													{
														String data = d.name
																+ "*"
																+ d.MovieName
																+ "*" + d.url;

														String ALL = getName(
																"ALL", "");

														saveName("ALL", ALL
																+ "**" + data);

													} else
													{
														DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

														DownloadManager.Request request = new DownloadManager.Request(
																downloadUri);
														request.setDescription("Download/"
																+ d.MovieName);
														request.setTitle(d.name);
														File dest = Environment
																.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
														File son = downloadTarget(dest,
																d.MovieName, d.name);
														if (son == null)
															return;
														File mk = new File(
																dest,
																d.MovieName);
														mk.mkdirs();
														request.setDestinationUri(Uri
																.fromFile(son));

														if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
														{
															try
															{
																request.allowScanningByMediaScanner();
															} catch (Exception e)
															{
															}
														}

														long id = downloadManager
																.enqueue(request);
														saveName(id + "",
																son.getAbsolutePath());

														saveName(
																"CURRENT",
																""
																		+ id);
														String data = d.name
																+ "*"
																+ d.MovieName
																+ "*" + d.url;

														String ALL = getName(
																"ALL", "");
														// An empty ALL gets the bare record, so the stored
														// string does not start with the separator.
														if (ALL.equals(""))
															saveName(
																	"ALL",
																	data);
														else
															saveName(
																	"ALL",
																	ALL
																			+ "**"
																			+ data);

														Intent myIntent = new Intent(
																Single.this,
																Down_TAB.class);
														startActivity(myIntent);

													}

												}
												else
												if (d_op.equals("3"))
												{
													// Option "3" gives the song to Down_Service as a
													// one-element list.
													Down_Service.download(Single.this, java.util.Arrays.asList(getDsong(press_pos)));
												}
												

			    		    	 }
				    		         else// Download All
												if (item == 2)
												{
													String d_op = getName(
															"DOWN_OPTION", "1");
													if(d_op.equals("1"))
													{
														DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

														// Enqueues every .mp3 entry of the current listing
														// as its own request. An entry whose target falls
														// outside Downloads is skipped, and the loop goes on
														// with the rest.
														for (int i = 0; i < song_list
																.size(); i++)
														{
															// folders and reviews are no songs
															if (!song_list.get(i).song_name.endsWith(".mp3"))
																continue;
															DSongs d = getDsong(i);
															Uri downloadUri = Uri
																	.parse(d.url);
															DownloadManager.Request request = new DownloadManager.Request(
																	downloadUri);
															request.setDescription("Download/"
																	+ d.MovieName);
															request.setTitle(d.name);
															File dest = Environment
																	.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
															File son = downloadTarget(dest,
																	d.MovieName, d.name);
															if (son == null)
																continue;
															File mk = new File(
																	dest,
																	d.MovieName);
															mk.mkdirs();
															request.setDestinationUri(Uri
																	.fromFile(son));

															if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
															{
																try
																{
																	request.allowScanningByMediaScanner();
																} catch (Exception e)
																{
																}
															}
															long id = downloadManager
																	.enqueue(request);
															saveName(id + "",
																	son.getAbsolutePath());

														}
														// A single toast covers the whole batch rather than
														// one per song.
														Toast.makeText(
																getBaseContext(),
																"Download Started Location : Download/."
																		+ " Click the Notification to View Downloads...",
																Toast.LENGTH_LONG)
																.show();
													} else
														if(d_op.equals("2"))
														{
															
															Toast.makeText(
																	getBaseContext(),
																	"Download Started Location : Download/",
																	Toast.LENGTH_LONG)
																	.show();

															int CURRENT_ID = Integer
																	.parseInt(getName(
																			"CURRENT",
																			"0"));
															// first remembers the index of the first .mp3. When
															// nothing is running, that song is started
															// immediately, while every song, including it, is
															// recorded in ALL.
															int first = -1;
															for (int i = 0; i < song_list
																	.size(); i++)
															{
																if (!song_list.get(i).song_name.endsWith(".mp3"))
																	continue;
																if (first < 0)
																	first = i;
																DSongs d = getDsong(i);
																String data = d.name
																		+ "*"
																		+ d.MovieName
																		+ "*"
																		+ d.url;

																String ALL = getName(
																		"ALL",
																		"");
																if (ALL.equals(""))
																	saveName(
																			"ALL",
																			data);
																else
																	saveName(
																			"ALL",
																			ALL
																					+ "**"
																					+ data);
															}

															// If a download is already pending or running,
															// nothing starts here, and the new records wait in
															// ALL.
															if (!isRunning(CURRENT_ID))
															{
																DSongs d = getDsong(first);
																Uri downloadUri = Uri
																		.parse(d.url);
																DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

																DownloadManager.Request request = new DownloadManager.Request(
																		downloadUri);
																request.setDescription("Download/"
																		+ d.MovieName);
																request.setTitle(d.name);
																File dest = Environment
																		.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
																File son = downloadTarget(dest,
																		d.MovieName, d.name);
																if (son != null)
																{
																	File mk = new File(
																			dest,
																			d.MovieName);
																	mk.mkdirs();

																	request.setDestinationUri(Uri
																			.fromFile(son));

																	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
																	{
																		try
																		{
																			request
																					.allowScanningByMediaScanner();
																		} catch (Exception e)
																		{
																		}
																	}

																	long id = downloadManager
																			.enqueue(request);
																	saveName(
																			id + "",
																			son.getAbsolutePath());

																	saveName(
																			"CURRENT",
																			"" + id);
																}
															}

															// The queue screen opens whether or not a download
															// was started.
															Intent myIntent = new Intent(
																	Single.this,
																	Down_TAB.class);
															startActivity(myIntent);


														}
														else
														if(d_op.equals("3"))
														{
															// Only .mp3 entries are collected, so folders and
															// reviews in the same listing are left out of the
															// batch.
															ArrayList<DSongs> songs = new ArrayList<DSongs>();
															for (int i = 0; i < song_list.size(); i++)
																if (song_list.get(i).song_name.endsWith(".mp3"))
																	songs.add(getDsong(i));
															Down_Service.download(Single.this, songs);
														}
														



												}
											 }
									});
				    		     AlertDialog alert = builder.create();
				    		     alert.show();
						    	 
						    	  
						    	 
						    	 
						     }
						    
 
	                 void Play_1()
	                 {
	                	  Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			                 i.setDataAndType(Uri.parse(getDsong(press_pos).url), "audio/*");
			                 startActivity(i);
	                 }
	                 /**
	                  * Works on the shared static queue Play_Service.s_list. "Add" choices only
	                  * append to it. "Play" choices also point play_pos at the first newly added
	                  * song, start playback, and open Song_Player.
	                  */
	                 void play_2()
	                 {
	                	  CharSequence[] items = {"Play Now", "Add To Play List","Play All","Add All To Play List"};
	                	  AlertDialog.Builder   builder = new AlertDialog.Builder(Single.this);
					      builder.setTitle(String.valueOf(song_list.get(press_pos)));
					      builder.setItems(items, new DialogInterface.OnClickListener() {
					    	 public void onClick(DialogInterface dialog, int item) {
					
					    		 if(item==0)
					    		 {
					    			 // The old size is the index the new song will take. For a
					    			 // queue of 4, the song lands at index 4 and play_pos becomes
					    			 // 4.
					    			 int play_pos=Play_Service.s_list.size();
					    			 Play_Service.s_list.add(getDsong(press_pos));
					    		     Play_Service.play_pos=play_pos;
					    			 Play_Service.play();
					    			    Intent myIntent = new Intent(Single.this,Song_Player.class);
										  
										startActivity(myIntent);
					    			 
					    		 } else
					    		  if(item==1)
						    	     {
						    			   Play_Service.s_list.add(getDsong(press_pos));
						    		
						    		  }else
					    			   if(item==2)
					    				   {
					    				   
						    				   // Playback starts at the first appended .mp3, and
						    				   // earlier queue entries are kept ahead of it.
						    				   int play_pos=Play_Service.s_list.size();
						    			       for(int i=0;i<song_list.size();i++)
				    			        		 if(song_list.get(i).song_name.endsWith(".mp3"))
				    			        			 Play_Service.s_list.add(getDsong(i));
						    			       Play_Service.play_pos=play_pos;
						    			       Play_Service.play();
						    			       Intent myIntent = new Intent(Single.this,Song_Player.class);
					    				      startActivity(myIntent);
					    				   
					    			   } else
					    				   if(item==3)
					    					  {
					    						for(int i=0;i<song_list.size();i++)
					    			        		 if(song_list.get(i).song_name.endsWith(".mp3"))
					    			        			 Play_Service.s_list.add(getDsong(i));
					    						  
					    				   }
					
						    		      }	 
						    	
						           
					    	});
					      AlertDialog alert =  builder.create();
		    		      alert.show();
	                 }
    
	                 
	                 
						
						
						 /**
						  * Looks up one download by id in DownloadManager. It returns true only
						  * when the status is RUNNING or PENDING. It returns false when the
						  * download is paused, finished or failed, or when no row matches the id.
						  */
						 boolean isRunning(int id)
				  		{
				  			  boolean state=false;
						       DownloadManager.Query query = new DownloadManager.Query();
				               query.setFilterById(id);
				               DownloadManager manager =(DownloadManager) getSystemService(DOWNLOAD_SERVICE); 
				               Cursor c = manager.query(query);
				               if (c.moveToFirst()) 
				               {
				                 int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				                 	if(status==DownloadManager.STATUS_RUNNING || status==DownloadManager.STATUS_PENDING)
									{
				                 		  state=true;
				                 	}
				                 	else
				                 	{
				                 	state=false;
				                 	}
				               }
				  			 // The cursor is closed on every path, including when no row matched.
				  			 c.close();
				  			
				  			 
				  			 return state;
				  		
				  	
				  	} 
						
						
			
							protected void onDestroy()
							{	    
							     super.onDestroy();
							}
					     
					     
					     
					     /**
					      * Builds the download descriptor for listing index pos. name is the entry
					      * name, MovieName is the last segment of loc, and url is the entry under
					      * the data root on the saved DOWN_DOMAIN host.
					      */
					     DSongs getDsong(int pos)
					     {
					    	   DSongs s=new DSongs();
					    	   
					    	   s.name=song_list.get(pos).song_name;
					    	   // For loc "./Albums/Best", MovieName is "Best". On the root screen,
					    	   // where loc is ".", it is ".".
					    	   s.MovieName=loc.substring(loc.lastIndexOf("/")+1);
					    	   s.state=DSongs.State.NOT_STARTED;
					    	   // LOAD Name and Server
					  	     String host=getName("DOWN_DOMAIN",list_server_1);
					  	    Log.d("TAMIL_TEST","Downloading from domain "+host);
					  	    try
					  	    {
					  	    	s.url=""+formatURL("http://"+host+"/"+lang+"/V_2/data/"+loc+"/"+song_list.get(pos).song_name);
					  	    } catch(Exception e){}
					    	  
					    	  
					    	  
					    	   
					    	   return s;
					    	   
					     }
					     /**
					      * Splits the string with URL and rebuilds it through the multi-argument
					      * URI constructor, which quotes characters that are illegal in a path or
					      * query, such as spaces. Any port or fragment is dropped, and the scheme
					      * is always http.
					      */
					     public URI formatURL(String url)throws MalformedURLException, URISyntaxException
					       {
					                URL urlLink = new URL(url);
					              return new URI("http",urlLink.getHost(),urlLink.getPath(), urlLink.getQuery(), null);
					        }
					    
					     /**
					      * Canonical paths resolve "..", so a folder or name such as "../x" that
					      * climbs out of dest fails the prefix test. The trailing separator stops
					      * a sibling such as "Download2" from matching "Download". An IOException
					      * also yields null.
					      */
					     private File downloadTarget(File dest, String folder, String name)
					     {
					    	 File son = new File(new File(dest, folder), name);
					    	 try
					    	 {
					    		 String base = dest.getCanonicalPath() + File.separator;
					    		 if (son.getCanonicalPath().startsWith(base))
					    			 return son;
					    	 } catch (IOException e) {}
					    	 return null;
					     }
					    
					     /**
					      * Fetches the body of url with a plain GET and returns it as UTF-8 text.
					      * Connection and read errors are thrown to the caller, and every caller
					      * in this class catches them.
					      */
					     String get(String url)throws Exception
						    {	
							      URL page = new URL(url);			      
								  //  Create connection 
								  HttpURLConnection connection = (HttpURLConnection) page.openConnection();
								  //  Set our user-agent
								  connection.setRequestProperty("User-Agent",new Text().gethid(Single.this));			 
								  byte[] b;		 
								  InputStream  input = connection.getInputStream();
								  // decoded once at the end, so a character split between reads stays whole
								  java.io.ByteArrayOutputStream content=new java.io.ByteArrayOutputStream();int n=0;			  
								     do
								      {		      
										  // Each pass reads up to 10000 bytes. A return of -1 at
										  // end of stream, or 0, ends the loop.
										  b = new byte[10000];
										 n = input.read(b);
										 if(n<=0)
											 break;
										  content.write(b,0,n);				    
								      }
								      while(n>0);
								     return content.toString("UTF-8");
						   } 
					     
					        /**
					         * Accepts text only when it is non-empty, has at least two lines, and
					         * its first line starts with "mine". For example, "mine\na*b" passes,
					         * while "mine" alone, an empty string and null fail.
					         */
					        static boolean isVaild(String wel)
				    	    {
				    	    	boolean state=false;
								if(wel!=null && !wel.equals(""))
								{
				    	    	String[] sp=wel.split("\n");
				    	    	if(sp!=null)
								{
				    	    	 if(sp.length>1)
				    	    	 {
				    	    		 
				    	    		 if(sp[0].startsWith("mine"))
				    	    		   {
				    	    			   Log.d("TAMIL_TEST", sp[0].length()+"");
				    	    			   state=true;
				    	    			   
				    	    		   }	    		 
				    	    	 }
								}
								}
				    	    	return state;
				    	    }
				    	    
						        /**
						         * All persistent state in this class lives in the private "INFO"
						         * preferences file. commit writes synchronously, so a value saved
						         * here is seen by the next getName call.
						         */
						        void saveName(String key,String val)
					    	    {
					  		  
					  			  SharedPreferences.Editor editor =
					  					  getSharedPreferences("INFO", MODE_PRIVATE).edit();
					  			  editor.putString(key, val);
					  			 
					  			 
					  			  editor.commit();
					  		     
					  		}
					  		  /**
					  		   * Returns alter when name has never been saved.
					  		   */
					  		  String getName(String name,String alter)
					  		{
					  			  
					  			  SharedPreferences prefs =  
					  					   getSharedPreferences("INFO", MODE_PRIVATE);
					  			  return prefs.getString(name,alter);
					  			
					  			
					  			  
					  		}
					    	    
					  		
					     

				
				/**
				 * Loads the listing for loc behind a progress dialog and fills song_list from it.
				 * str stays null when the request throws.
				 */
				private class GET extends AsyncTask<String, Void,Void> {
					private ProgressDialog dig = new ProgressDialog(Single.this);
					String str;
					int err=0;
					
			        @Override
			        protected void onPreExecute() {
			           dig.setMessage("Loading . . .");
			           dig.setCanceledOnTouchOutside(false);
			            dig.show();
			        }
			 
			        @Override
			        protected Void doInBackground(String... urls) {
			            try {    
			            	       String host=getName("SEARCH_DOMAIN",list_server_1);
			            	       // The directory is sent as "/"+loc, for example "/./Albums",
			            	       // and formatURL then encodes the whole address.
			            	       String url="http://"+host+"/"+lang+"/V_2/list_dir.php?loc=/"+loc+"&song="+new Text().gethid(Single.this);
			            	     Log.d("TAMIL_TEST","Getting domain "+url);
			                     str=Single.this.get(""+formatURL(url));
			                     Log.d("TAMIL_TEST","Content from the domain "+host+" is : "+str);
			           } catch (Exception e) { Log.d("TAMIL_TEST","Content from the domain Error is : "+e);}
			            
			      
			            return null;
			        }
			 
			        @Override
			        protected void onPostExecute(Void unused) {
			        
			  	      
			        	 // If the activity is finishing, the result is discarded and nothing
			        	 // touches the closing window.
			        	 if (dig.isShowing()) {
			                 if (isFinishing()) {
			                     return;
			                 }
			                 if (dig.isShowing()) {
			                     dig.dismiss();
			                 }
			             }
			                       
			                   if (str!=null && str.length() > 0) 
						         {

				                   song_list=new ArrayList<arrayList>();	   			                        			   			                       			                                                        			   			         
				                   // The body is a list of entries separated by "#", and each
				                   // piece is parsed by arrayList. A null or empty body counts as
				                   // a failure.
				                   String[] s=str.split("#");
				                   for(int i=0;i<s.length;i++)
				                       song_list.add(new arrayList(s[i]));	   
				                   				                 
				                   displat_list();
							}
			                   		else
					               {
				                   			// The first failure retries once with a fresh task.
				                   			// The second only shows a toast and leaves the list
				                   			// unchanged.
				                   			if(try_count==0)
				                   			{
				                   				try_count++;
				                   				   new GET().execute("");
				                   			} else
				                   			Toast.makeText(getBaseContext(), "Problem in Internet Check the connection and try again later...",Toast.LENGTH_LONG).show();				                    				                   			
				                   			
					               }
				                                  
			    	

					       }
					   }
				
			
			/**
			 * Finds a host whose info.php validates and stores what it carries. Only then does it
			 * start GET, so GET reads the freshly saved SEARCH_DOMAIN.
			 */
			private class INIT extends AsyncTask<String, Void,Void> {
				private ProgressDialog dig = new ProgressDialog(Single.this);
				
		        @Override
		        protected void onPreExecute() {
		           dig.setMessage("Initializing...");
		           dig.setCanceledOnTouchOutside(false);
		            dig.show();
		        }
		        /**
		         * Set in doInBackground and read in onPostExecute to decide between leaving the
		         * screen and loading the listing.
		         */
		        boolean is_true_domain_list=false;
		        @Override
		        protected Void doInBackground( String... urls) {
		            String info="http://"+getName("DOMAIN_LIST_URL",list_server_1)+"/"+lang+"/V_2/info.php";
		            String wel = "";
		            
		             try
		            {
		            	Log.d("TAMIL_TEST","Try to get info.php from main domain "+info);
		            	wel=Single.this.get(info);
		            	wel=wel.trim();
		            	Log.d("TAMIL_TEST","on main domain info.php contains : "+wel);
		            } catch(Exception e){}
					 
					boolean is_main_domain_fails=false;
		            
		            // wel Data is Valid or Not
		            Log.d("TAMIL_TEST","Validating info.php content : "+wel);
		            // The main host's text failed, so each mirror is tried in array order, and the
		            // loop stops at the first that validates.
		            if(!isVaild(wel))
		            {
		            	wel="";
		            	Log.d("TAMIL_TEST","Validating info.php content UN Successfull");
		            	is_main_domain_fails=true;
		            	// call secondary
		            	for(int i=0;i<list_server_2.length;i++)
		            		{
			            			String url="http://"+list_server_2[i];
			            			try
			            		    {
			            		    	// wel is reset before each attempt, so a throwing request
			            		    	// leaves "" behind, which fails validation.
			            		    	wel="";
			            		    	wel=Single.this.get(url+"/"+lang+"/V_2/info.php");
			            		    	wel=wel.trim();
			            		    	Log.d("TAMIL_TEST","Getting info.php from "+url+" content : "+wel);
			            		    } catch(Exception e){}
			            		     Log.d("TAMIL_TEST","Validating "+url+" info.php content : "+wel);
			            		     if(isVaild(wel))
			            		     {
			            		    	 Log.d("TAMIL_TEST","Validating "+url+" info.php content Successfull");
			            		    	 is_true_domain_list=true;
			            		    	 secondary_domain=i;
			            		    	 break;
			            		     } else
			            		     {
			            		    	 Log.d("TAMIL_TEST","Validating "+url+" info.php content UN Successfull");
			            		     }
		            	}
		            } else
		            {
		            	is_true_domain_list=true;
		            	Log.d("TAMIL_TEST","Validating info.php content Successfull");
		            }
		            
		            // When no host validated, nothing is saved, and the previously stored hosts
		            // and flags stay in place.
		            if(!is_true_domain_list)// All URL failed
		            {
		            	Log.d("TAMIL_TEST","All Url fails May be a net connection problem or all server contails invalid data...");	
		            			            					            					            	        		
		            } else
		            {
		          Process_Data(wel,is_main_domain_fails);   	
				            }
			   
                return null;
		        }
		 
		        @Override
		        protected void onPostExecute(Void unused) {
			        
		      	      
		        	 if (dig.isShowing()) {
		                 if (isFinishing()) {
		                     return;
		                 }
		                 if (dig.isShowing()) {
		                     dig.dismiss();
		                 }
		             }
		             // Without a valid host the root screen closes, because there is no listing to
		             // show.
		             if(!is_true_domain_list)
		             {
		                 Toast.makeText(getBaseContext(), "Please try again after some time", Toast.LENGTH_LONG).show();
		                 finish();		            	 
		             } else
		             {
		            	   // GET and User_MSG start together, and User_MSG waits a second before
		            	   // asking for its text.
		            	   try_count=0;
		            	   new GET().execute("");
		            	   // Get User Msg
		            	   new User_MSG().execute("");		            				             
		             }
			    }
		        /**
		         * Reads the validated text by line index. all[1] and all[2] are "*"-separated host
		         * lists, from which one search host and one download host are picked at random.
		         * all[3] to all[7] are stored as the banner, interstitial, download, play and menu
		         * flags. Because it reads up to all[7], the text needs at least eight lines.
		         */
		        void Process_Data(String ss,boolean is_main_domain_fails)
		        {
		        	String[] all=ss.split("\n");
		        	String[] sp;int min=1;int max;int randomNum;
		        	  sp =all[1].split("\\*");
			            max=sp.length;
			      	    // randomNum falls in 1..max, so sp[randomNum-1] is any entry with equal
			      	    // chance. With three hosts and Math.random() = 0.7, randomNum is 1 + 2 = 3
			      	    // and sp[2] is chosen.
			      	    randomNum = min + (int)(Math.random() * max);
			            //set final url
			            saveName("SEARCH_DOMAIN" ,sp[randomNum-1]);
			            Log.d("TAMIL_TEST","Saving SEARCH_DOMAIN : "+sp[randomNum-1]);
		
		        	  sp =all[2].split("\\*");
			            max=sp.length;
			      	    randomNum = min + (int)(Math.random() * max);
			            //set final url
			            saveName("DOWN_DOMAIN" ,sp[randomNum-1]);
			            Log.d("TAMIL_TEST","Saving DOWN_DOMAIN : "+sp[randomNum-1]);
		
			            
			            saveName("BANNER_AD" ,all[3]);	
			            Log.d("TAMIL_TEST","Saving BANNER_AD : "+all[3]);
		
			            saveName("INTEREISTIAL_AD" ,all[4]);
			            Log.d("TAMIL_TEST","Saving INTEREISTIAL_AD : "+all[4]);
		
			            saveName("DOWN_OPTION" ,all[5]);	
			            Log.d("TAMIL_TEST","Saving DOWN_OPTION : "+all[5]);
		
			            saveName("PLAY_OPTION" ,all[6]);
			            Log.d("TAMIL_TEST","Saving PLAY_OPTION : "+all[6]);
		
			            saveName("ENABLE" ,all[7]);
			            Log.d("TAMIL_TEST","Saving ENABLE : "+all[7]);
		
			            // After a fallback, the working mirror becomes the host INIT asks first on
			            // the next launch.
			            if(is_main_domain_fails)
			            {
			            	saveName("DOMAIN_LIST_URL" ,list_server_2[secondary_domain]);
			            }
		        }
			}
      
		 /**
		  * Fetches a text message from the search host and shows it in a dialog when it is
		  * non-empty.
		  */
		 private class User_MSG extends AsyncTask<String, Void,Void> {
			 
			String str="";
		    String d="";
		    @Override
		    protected void onPreExecute() {
		              
		    }
		 
		    @Override
		    protected Void doInBackground( String... urls) {
		 
		       try {	    	      
		    	   // Waits a second so the message follows the listing request rather than racing
		    	   // it at start-up.
		    	   Thread.sleep(1000);
		    	    String host=getName("SEARCH_DOMAIN",list_server_1);
		    	    Log.d("TAMIL_TEST","Getting USER MSG info from domain "+host);
				    str=Single.this.get("http://"+host+"/"+lang+"/V_2/User_MSG.txt");
				    Log.d("TAMIL_TEST","USER MSG info  : "+str);
			    

		            
		   } catch (Exception e) { d=""+e;}
		            
		      
		            return null;
		        }
		 
		        @Override
		        protected void onPostExecute(Void unused) {
		        
		             // str stays "" when the request throws, so errors show no dialog.
		             if(!str.equals(""))
		             {
				    	  alert(str);
		             }
		    	
					       }
		      }
						  
						    /**
						     * Asked when Back is pressed on the root screen. One button opens the
						     * store page and finishes; the other quits.
						     */
						    void exit()
						    {
					    	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
					            alert.setTitle("You Like !");
					            alert.setMessage("Please Review this application...");
					            
					            alert.setPositiveButton("Review This", new DialogInterface.OnClickListener() {  
					  
					                public void onClick(DialogInterface dialog, int whichButton) {  
					                Intent goToMarket1 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+getPackageName()));  
					                startActivity(goToMarket1);  
						                finish();
					                }
					            });  
					  
					            alert.setNegativeButton("Quit", new DialogInterface.OnClickListener() {  
					            public void onClick(DialogInterface dialog, int whichButton) {  
					            	 if(firstpage)
								   	  {
								   		  if(getName("INTEREISTIAL_AD","0").equals("1"))
								      	  {
								   			// startAppAd exists only when interstitials were
								   			// enabled at creation of the root screen, hence the
								   			// null check.
								   			if(startAppAd!=null)
								   				 startAppAd.onBackPressed();
								      	  }
								   	  }
								   	
				            		finish();
				            		
			            	  // The playback service is stopped only when nothing is playing, so
			            	  // music keeps going after the screen closes.
			            	  if(Play_Service.player==null || !Play_Service.player.isPlaying())
			            	         stopService(new Intent(Single.this, Play_Service.class)); 
					            
					  
					            }  
					            });  
					  
					            alert.show();						     						    	   
						    	 
						     } 
						    
						   
						 
						    /** option menu **/
						  
						    @Override
						    public boolean onCreateOptionsMenu(Menu menu)
						    {
						    	
						    	// The menu stays empty unless the saved ENABLE flag is "1". The
						    	// Player entry also needs PLAY_OPTION "2", the only mode that uses
						    	// the in-app queue.
						    	if(getName("ENABLE","0").equals("1"))
						    	{
						    	  SubMenu subMenu1 = menu.addSubMenu("Downloads");
								MenuItem subMenu1Item = subMenu1.getItem();
								subMenu1Item.setIcon(R.drawable.img_48);
								subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
						    	  SubMenu subMenu2 = menu.addSubMenu("Search");
									MenuItem subMenu1Item2 = subMenu2.getItem();
									subMenu1Item2.setIcon(R.drawable.search);		
									subMenu1Item2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
									
									if(getName("PLAY_OPTION","1").equals("2"))
									{
									SubMenu subMenu3 = menu.addSubMenu("Player");
									MenuItem subMenu1Item3 = subMenu3.getItem();
									subMenu1Item3.setIcon(R.drawable.next_2);		
									subMenu1Item3.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
									}
									SubMenu subMenu4 = menu.addSubMenu("Rate It");
									MenuItem subMenu1Item4 = subMenu4.getItem();
									subMenu1Item4.setIcon(R.drawable.rate);		
									subMenu1Item4.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
						    	}
								return true;
						    }
						 
						    @Override
						    public boolean onOptionsItemSelected(MenuItem item) {
						  
							    	// Items are matched by title, so these strings must stay
							    	// identical to the ones added in onCreateOptionsMenu.
							    	if(item.getTitle().equals("Downloads"))
									{ 
										  String d_op=getName("DOWN_OPTION","1");
										  // The downloads view follows DOWN_OPTION: the system
										  // list for "1", the app's queue screen for "2", and
										  // Download_TAB for "3".
										  if(d_op.equals("1"))
										  {
												   Intent i=new Intent();
													i.setAction(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS);
													i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												    startActivity(i);
										  } else
										  if(d_op.equals("2"))
										  {
											  Intent myIntent = new Intent(Single.this, Down_TAB.class);
													 startActivity(myIntent);
										  }
										  else
										  if(d_op.equals("3"))
										  {
											  startActivity(new Intent(Single.this, Download_TAB.class));
										  }
										  
										   
											
									} else
									if(item.getTitle().equals("Search"))
									{ 
										Intent myIntent = new Intent(Single.this, Search.class);
										  startActivity(myIntent);
									
									}else
									if(item.getTitle().equals("Player"))
									{ 
										 Intent myIntent = new Intent(Single.this, Song_Player.class);
										  startActivity(myIntent);
									
									} else
										if(item.getTitle().equals("Rate It"))
										{
											Intent goToMarket1 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+getPackageName()));  
							                startActivity(goToMarket1);
										}
								 
						                return super.onOptionsItemSelected(item);
						 
						    }
					       
						    /**
						     * On the root screen, Back asks through exit() before leaving. On
						     * deeper screens it closes just this level, returning to the parent
						     * listing. super is never called, so no key gets the default Activity
						     * handling.
						     */
						    public boolean onKeyDown(int keyCode, KeyEvent event) 
						    {
						    	 
						    	 if (keyCode == KeyEvent.KEYCODE_BACK) 
								 {
						    		 if(firstpage)
								   	 {
							    		 exit();
								   	 }else
								   	 {
								   		  finish();
								   		 
								   	 }		   	
								}

								   return false;		   
						    }
						  
			    	     /**
			    	      * Shows str in a cancelable dialog whose OK button only dismisses it.
			    	      */
			    	     void alert(String str)
			    	     {
			    	    	 AlertDialog.Builder  dlgAlert  = new AlertDialog.Builder(this);
									 dlgAlert.setMessage(str);
									 dlgAlert.setTitle("Message");
									 dlgAlert.setPositiveButton("OK", null);
									 dlgAlert.setCancelable(true);
									 dlgAlert.create().show();
			    	     }
			    	     
	
}

/*
 * Tests mode 3, the DOWN_OPTION "3" path, in which a Single folder menu pick fills the static
 * Down_Service.Down_Song_list and opens Download_TAB. Down_Service then fetches each song, tags
 * it, records it under SAVESHPR and posts notifications. pick opens Single on a folder and chooses
 * a menu item, and startService builds the service from the intent that the activity started.
 * Down_Service.serviceState and Down_Song_list are static and outlive a test, so each test clears
 * them and idles before it starts any work. flakyHost runs a bare socket HTTP server whose first
 * answers for two songs are cut short or never come, so the test can check that the service
 * recovers.
 */
package com.allania.ongs.droi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mpatric.mp3agic.Mp3File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Mode 3: the background downloader Down_Service and its screen Download_TAB; Byte_String. */
@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {
	/** Picks Download All (item 2) or Download (item 1) on the row of Single's folder in mode 3. */
	static Activity pick(String loc, int row, int item) throws Exception {
		// ends the polling of a service that an earlier test started
		Down_Service.serviceState = false;
		// Idling for over a second gives a service left polling from an earlier test the chance to
		// see the cleared flag before the list is replaced.
		TestSite.idleFor(1100);
		// With the list nulled, the size check after the pick shows that the menu built a fresh
		// list rather than adding to an old one.
		Down_Service.Down_Song_list = null;
		TestSite.serve();
		// Mode 3 sends downloads to Down_Service, while modes 1 and 2 use the DownloadManager, as
		// DownloadsTest covers.
		TestSite.prefs("DOWN_OPTION", "3");
		Activity a = Robolectric.buildActivity(Single.class, new Intent().putExtra("loc", loc)).setup().get();
		// The returned rows are not used here; the call is made so that the folder's listing is in
		// place before a row is clicked.
		TestSite.rows(a, R.id.srListView);
		((ListView) a.findViewById(R.id.srListView)).performItemClick(null, row, row);
		// In the row's dialog, item 1 is Download and item 2 is Download All.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return a;
	}

	/** The status texts of Download_TAB's rows, as Downloads_BaseAdapter shows them. */
	static List<String> rows(Activity tab) {
		// The tab's list shares the srListView id with the other screens' lists.
		ListView lv = (ListView) tab.findViewById(R.id.srListView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row each time, so the texts match
			// its item as it is now.
			View row = lv.getAdapter().getView(i, null, lv);
			// Each row reads as "name | status", for example "Morning Rain.mp3 | Queued ...".
			rows.add(((TextView) row.findViewById(R.id.status_text_1)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.status_text)).getText());
		}
		return rows;
	}

	/**
	 * Only create() is called and no onStartCommand follows; the third test shows that a bare
	 * create() starts the downloads.
	 */
	static ServiceController<Down_Service> startService(Activity a) {
		return Robolectric.buildService(Down_Service.class, shadowOf(a).getNextStartedService()).create();
	}

	/** A device refuses an app's MEDIA_MOUNTED broadcast, as the host does not. */
	@Implements(className = "android.app.ContextImpl")
	public static class ProtectedBroadcasts extends ShadowContextImpl {
		/**
		 * Throwing for MEDIA_MOUNTED alone lets the first test check that songs still complete and
		 * get tagged when that broadcast is refused; every other broadcast goes through unchanged.
		 */
		@Implementation
		@Override
		protected void sendBroadcast(Intent intent) {
			if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()))
				throw new SecurityException("Permission Denial: not allowed to send broadcast " + intent.getAction());
			super.sendBroadcast(intent);
		}
	}

	@Test
	@Config(shadows = ProtectedBroadcasts.class)
	public void downloadAllFetchesTagsRecordsAndListsTheSongs() throws Exception {
		// Row 0 with item 2 is Download All on Melody Hits, which holds two songs.
		Activity a = pick("./Melody Hits", 0, 2);
		assertEquals(2, Down_Service.Down_Song_list.size());
		Activity queued = TestSite.openNext(a);
		assertEquals(Download_TAB.class, queued.getClass());
		// Before the service starts, both entries show as queued in folder order.
		assertEquals("[Morning Rain.mp3 | Queued ..., Evening Breeze.mp3 | Queued ...]", rows(queued).toString());

		ServiceController<Down_Service> s = startService(a);
		// The test waits for the second entry only; the loop below then checks both files.
		TestSite.waitFor(() -> Down_Service.Down_Song_list.get(1).state == DSongs.State.COMPLETED);
		assertTrue((shadowOf(s.get()).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
		File songs = new File(Environment.getExternalStorageDirectory(), "Songs/Melody Hits");
		for (String title : new String[] { "Evening Breeze", "Morning Rain" }) {
			Mp3File mp3 = new Mp3File(new File(songs, title + ".mp3"));
			// Matching the full frame count shows the whole song was written, not a cut copy.
			assertEquals(8, mp3.getFrameCount());
			// The folder name goes into both the ID3v1 artist and the ID3v2 album, and the file
			// name without ".mp3" becomes the title.
			assertEquals("Melody Hits", mp3.getId3v1Tag().getArtist());
			assertEquals("Melody Hits", mp3.getId3v2Tag().getAlbum());
			assertEquals(title, mp3.getId3v2Tag().getTitle());
		}
		// The record joins "folder/file" entries, each one prefixed with "**".
		assertEquals("**Melody Hits/Evening Breeze.mp3**Melody Hits/Morning Rain.mp3", RuntimeEnvironment.getApplication()
				.getSharedPreferences("SAVESHPR", 0).getString("SAVESHPR", null));
		// Exactly one "Click to open a mp3 file" notification is expected for each finished song.
		int done = 0;
		for (Notification n : shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if ("Click to open a mp3 file".equals(String.valueOf(shadowOf(n).getContentText())))
				done++;
		assertEquals(2, done);
		// Once the list is done, the service stops itself.
		TestSite.waitFor(() -> shadowOf(s.get()).isStoppedBySelf());

		Activity tab = Robolectric.buildActivity(Download_TAB.class).setup().get();
		// A fresh tab lists the record in reverse order: Morning Rain is stored second but shown
		// first.
		assertEquals("[Melody Hits/Morning Rain.mp3 | Completed, Melody Hits/Evening Breeze.mp3 | Completed]", rows(tab).toString());
		((ListView) tab.findViewById(R.id.srListView)).performItemClick(null, 0, 0);
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals("audio/*", open.getType());
		assertEquals(new File(songs, "Morning Rain.mp3").getPath(), open.getData().getPath());
	}

	@Test
	public void aSongOutsideSongsOrMissingOnTheServerEndsInError() throws Exception {
		// The folder path ends in "..", so the picked song's target would leave Songs; the service
		// must mark it failed and create no Folk Remix folder at the top of storage.
		Activity a = pick("./Folk/Folk Remix/..", 1, 1);
		// This second entry names a file the sample site lacks, so its request fails on the server
		// side.
		DSongs missing = new DSongs();
		missing.name = "Gone.mp3";
		missing.MovieName = "Melody Hits";
		missing.url = "http://127.0.0.1/Tamil/V_2/data/Melody%20Hits/Gone.mp3";
		missing.state = DSongs.State.NOT_STARTED;
		Down_Service.Down_Song_list.add(missing);
		startService(a);
		// Waiting for the later entry to fail shows that the service moves past the first error
		// and keeps going.
		TestSite.waitFor(() -> missing.state == DSongs.State.ERROR_IN_DOWNLOAD);
		assertEquals(DSongs.State.ERROR_IN_DOWNLOAD, Down_Service.Down_Song_list.get(0).state);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Folk Remix").exists());
	}

	/**
	 * A host on a free port that at first sends half of B.mp3 and ends its answer, and leaves C.mp3
	 * unanswered; asked again, it ignores the range and sends the whole song.
	 */
	static int flakyHost(byte[] song) throws IOException {
		// Port 0 lets the system choose a free port, which the method returns.
		ServerSocket server = new ServerSocket(0);
		// This holds every path asked for, so a repeated request can be told from a first one.
		List<String> asked = new ArrayList<String>();
		Thread t = new Thread(() -> {
			while (true) {
				try (Socket s = server.accept()) {
					// ISO-8859-1 maps each byte to one char, so reading the request line cannot
					// fail on bad encoding.
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
					// From "GET /B.mp3 HTTP/1.1" this takes "/B.mp3".
					String path = in.readLine().split(" ")[1];
					// The headers are skipped up to the blank line that ends them; any Range
					// header is ignored.
					while (!in.readLine().isEmpty())
						;
					OutputStream out = s.getOutputStream();
					// The header always declares the full length, so a body cut short is a short
					// read that the client can detect.
					String head = "HTTP/1.1 200 OK\r\nContent-Length: " + song.length + "\r\nConnection: close\r\n\r\n";
					boolean again = asked.contains(path);
					asked.add(path);
					// On the first C.mp3 request the server reads until the client hangs up, so
					// that download stalls with no bytes until the service drops it.
					if (path.equals("/C.mp3") && !again)
						while (s.getInputStream().read() >= 0)
							;
					out.write(head.getBytes());
					// The first B.mp3 answer sends 1500 of the 3000 bytes and closes. Any repeat
					// is a 200 with the whole song, so the client must replace its partial file,
					// not append to it.
					out.write(song, 0, path.equals("/B.mp3") && !again ? song.length / 2 : song.length);
				} catch (IOException e) {
				}
			}
		});
		// As a daemon thread, the endless accept loop does not keep the test JVM alive.
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	@Test
	public void aCutOrStalledDownloadResumesAndAWholeAnswerReplacesThePart() throws Exception {
		// Byte i holds i mod 256, so a chunk written twice or at the wrong offset changes the
		// content compared at the end.
		byte[] song = new byte[3000];
		for (int i = 0; i < song.length; i++)
			song[i] = (byte) i;
		int port = flakyHost(song);
		Down_Service.serviceState = false;
		TestSite.idleFor(1100);
		Down_Service.Down_Song_list = new ArrayList<DSongs>();
		for (String name : new String[] { "A.mp3", "B.mp3", "C.mp3" }) {
			DSongs d = new DSongs();
			d.name = name;
			d.MovieName = "Flaky";
			d.url = "http://127.0.0.1:" + port + "/" + name;
			d.state = DSongs.State.NOT_STARTED;
			Down_Service.Down_Song_list.add(d);
		}
		// The service is created with no intent; the static list alone drives it.
		Down_Service s = Robolectric.buildService(Down_Service.class).create().get();
		DSongs stalled = Down_Service.Down_Song_list.get(2);
		TestSite.waitFor(() -> Down_Service.Down_Song_list.get(1).state == DSongs.State.COMPLETED);
		// as after seven 4 s polls with no progress: the next poll drops the connections
		TestSite.waitFor(() -> {
			// Setting the count inside the condition applies it again on every check until C.mp3
			// completes.
			s.cancel_count = 7;
			return stalled.state == DSongs.State.COMPLETED;
		});
		// All three files must equal the 3000 source bytes, including B after its cut and C after
		// its stall.
		for (DSongs d : Down_Service.Down_Song_list)
			assertArrayEquals(d.name, song, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Songs/Flaky/" + d.name).toPath()));
	}

	@Test
	public void byteCountsReadAsText() {
		// The units step by 1024, so 1536 bytes is 1.5 KB, while 1000 stays below 1024 and prints
		// in bytes.
		assertEquals("1.5 KB", Byte_String.humanReadableByteCount(1536));
		assertEquals("1000 B", Byte_String.humanReadableByteCount(1000));
	}
}

/*
 * Tests modes 1 and 2, which download through Android's DownloadManager as Robolectric's shadow
 * models it. In mode 1 each song is enqueued at once, and its id maps to its destination path in
 * the preferences that TestSite.info reads; the entry is set to "" once the download finishes. In
 * mode 2 one download runs at a time: CURRENT holds its id, and ALL holds the queue as
 * "name*folder*url" entries joined by "**", with the running song first. complete fakes the
 * manager's completion broadcast, and notification reads what the app posted under an id.
 * SizedDownloads makes the shadow's cursor answer size columns so that Down_TAB's progress bar can
 * be checked.
 */
package com.allania.ongs.droi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Environment;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Downloads through the DownloadManager (modes 1 and 2), DownloadCompleted, Down_TAB and the notification click. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * Song URLs keep the listing's "./" and encode spaces as %20, as the request URIs below show.
	 */
	static final String URL = "http://127.0.0.1/Tamil/V_2/data/./Melody%20Hits/";

	static DownloadManager manager() {
		// All helpers use the application's manager, so the requests that screens enqueue are the
		// ones the tests see.
		return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	static ShadowDownloadManager downloads() {
		return shadowOf(manager());
	}

	/** The host's DownloadManager counts from 0, which the app reads as "none": a device's ids start above it. */
	@Before
	public void idsFromOne() {
		// The throwaway request takes the host's first id, so the songs the tests pick get ids 1,
		// 2 and so on, which getRequest(1) and the info keys "1" and "2" depend on.
		manager().remove(manager().enqueue(new DownloadManager.Request(android.net.Uri.parse(URL))));
	}

	static String dest(String folder, String name) {
		// Mode 1 saves each song under the public Download directory, in a folder named after the
		// listing folder.
		return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folder), name).getAbsolutePath();
	}

	/** Opens the screen on the folder with DOWN_OPTION mode and picks the menu item on row. */
	static Activity pick(Class<? extends Activity> screen, String loc, String mode, int row, int item) throws Exception {
		TestSite.serve();
		TestSite.prefs("DOWN_OPTION", mode);
		// MAIN only matters to Search_by_song, which lists that song first; Single is given it too
		// so one helper serves both screens.
		Activity a = Robolectric.buildActivity(screen, new Intent().putExtra("loc", loc).putExtra("MAIN", "Morning Rain.mp3")).setup().get();
		TestSite.rows(a, R.id.srListView);
		((ListView) a.findViewById(R.id.srListView)).performItemClick(null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return a;
	}

	static void complete(long id, int status) throws InterruptedException {
		// A status of 0 leaves the request as it is, which lets the test send the broadcast for an
		// id the manager never issued, such as 99.
		if (status != 0)
			shadowOf(downloads().getRequest(id)).setStatus(status);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Idling for 100 ms lets the receiver handle the broadcast before the assertions run.
		TestSite.idleFor(100);
	}

	static Notification notification(int id) {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void modeOneEnqueuesTheSongAndNotifiesWhenItIsDone() throws Exception {
		// Row 0 of Melody Hits in Single is Evening Breeze, and item 1 is Download.
		pick(Single.class, "./Melody Hits", "1", 0, 1);
		assertEquals(1, downloads().getRequestCount());
		DownloadManager.Request r = downloads().getRequest(1);
		assertEquals(URL + "Evening%20Breeze.mp3", shadowOf(r).getUri().toString());
		assertEquals("Evening Breeze.mp3", shadowOf(r).getTitle());
		assertEquals(dest("Melody Hits", "Evening Breeze.mp3"), shadowOf(r).getDestination().getPath());
		// The pending record keys the download id as a string and holds the destination path.
		assertEquals(dest("Melody Hits", "Evening Breeze.mp3"), TestSite.info().getString("1", null));

		complete(1, DownloadManager.STATUS_SUCCESSFUL);
		// Success leaves the key in place with an empty value.
		assertEquals("", TestSite.info().getString("1", null));
		assertEquals("Evening Breeze.mp3", shadowOf(notification(2951)).getContentTitle());
		assertEquals("Click to open a mp3 file", shadowOf(notification(2951)).getContentText());
	}

	@Test
	public void modeOneDownloadAllEnqueuesEverySongAndSkipsATargetOutsideDownload() throws Exception {
		// On Search_by_song, row 0 repeats the picked song (MAIN), so the first folder row is row
		// 1; item 2 is Download All.
		pick(Search_by_song.class, "./Melody Hits", "1", 1, 2);
		assertEquals(2, downloads().getRequestCount());
		// Download All enqueues in folder order, so Morning Rain is request 2 even though it is
		// the picked song.
		assertEquals(URL + "Morning%20Rain.mp3", shadowOf(downloads().getRequest(2)).getUri().toString());

		pick(Single.class, "./Folk/Folk Remix/..", "1", 1, 2);
		// The count stays at 2: a folder ending in ".." would put the target outside Download, so
		// nothing is enqueued.
		assertEquals(2, downloads().getRequestCount());
	}

	@Test
	public void theReceiverCancelsFailuresIgnoresUntrackedIdsAndWrapsIds() throws Exception {
		DownloadManager.Request r = new DownloadManager.Request(android.net.Uri.parse(URL));
		// One Request object serves both enqueues; after the @Before step they receive ids 1 and
		// 2.
		long failed = manager().enqueue(r), done = manager().enqueue(r);
		// With UNIQUE at 9999, the completed download's notification comes out under 2950, where
		// the tests without UNIQUE see 2951.
		TestSite.prefs("DOWN_OPTION", "1", "" + failed, dest("F", "a.mp3"), "" + done, dest("F", "c.mp3"), "UNIQUE", "9999");
		// Id 99 has no record, so the receiver shows nothing.
		complete(99, 0);
		assertNull(ShadowToast.getLatestToast());
		// A failed download shows a toast and empties its record.
		complete(failed, DownloadManager.STATUS_FAILED);
		assertEquals("Download Canceled", ShadowToast.getTextOfLatestToast());
		assertEquals("", TestSite.info().getString("" + failed, null));
		complete(done, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals("c.mp3", shadowOf(notification(2950)).getContentTitle());
	}

	@Test
	public void modeTwoQueuesBehindTheRunningDownloadAndStartsTheNext() throws Exception {
		// Mode 2 opens Down_TAB and enqueues the first pick at once as id 1.
		Activity a = pick(Single.class, "./Melody Hits", "2", 0, 1);
		assertEquals(Down_TAB.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", TestSite.info().getString("CURRENT", null));
		// Marking request 1 as running makes the next pick find a download in progress, so it only
		// joins ALL.
		shadowOf(downloads().getRequest(1)).setStatus(DownloadManager.STATUS_RUNNING);
		((ListView) a.findViewById(R.id.srListView)).performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, downloads().getRequestCount());
		// The head of ALL is the running song, followed by the queued one.
		assertEquals("Evening Breeze.mp3*Melody Hits*" + URL + "Evening%20Breeze.mp3**Morning Rain.mp3*Melody Hits*" + URL
				+ "Morning%20Rain.mp3", TestSite.info().getString("ALL", null));

		// an empty entry after the head goes with it
		TestSite.prefs("ALL", TestSite.info().getString("ALL", null).replace("**", "****"));
		// On success the receiver notifies for the head, drops it along with the empty entry,
		// enqueues the next song as id 2 and stores that id in CURRENT.
		complete(1, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals("Evening Breeze.mp3", shadowOf(notification(2951)).getContentTitle());
		assertEquals("Morning Rain.mp3", shadowOf(downloads().getRequest(2)).getTitle());
		assertEquals("2", TestSite.info().getString("CURRENT", null));
		assertTrue(TestSite.info().getString("ALL", null).startsWith("Morning Rain.mp3*"));

		// When the last song fails, a toast is shown and ALL becomes "".
		complete(2, DownloadManager.STATUS_FAILED);
		assertEquals("Download Canceled", ShadowToast.getTextOfLatestToast());
		assertEquals("", TestSite.info().getString("ALL", null));
	}

	@Test
	public void modeTwoDownloadAllQueuesEverySongAndStartsTheFirst() throws Exception {
		pick(Search_by_song.class, "./Melody Hits", "2", 1, 2);
		// Download All in mode 2 still starts only the first song; the rest wait in ALL.
		assertEquals(1, downloads().getRequestCount());
		assertEquals("Evening Breeze.mp3", shadowOf(downloads().getRequest(1)).getTitle());
		assertTrue(TestSite.info().getString("ALL", null).startsWith("Evening Breeze.mp3*"));
		// Splitting ALL on "**" gives 2 entries, one per song in the folder.
		assertEquals(2, TestSite.info().getString("ALL", null).split("\\*\\*").length);
	}

	/** The host's DownloadManager cursor answers getInt for the status alone; a device's answers it for the sizes too. */
	@Implements(DownloadManager.class)
	public static class SizedDownloads extends ShadowDownloadManager {
		@Implementation
		@Override
		protected Cursor query(DownloadManager.Query query) {
			// The wrapper keeps the shadow's answer for the status column and reads every other
			// int column through getLong cast to int.
			return new CursorWrapper(super.query(query)) {
				@Override
				public int getInt(int column) {
					return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
				}
			};
		}
	}

	@Test
	@Config(shadows = SizedDownloads.class)
	public void downTabShowsTheQueueAndCancels() throws Exception {
		TestSite.serve();
		// Request a.mp3 has 4000 bytes in total and 1000 so far, and it is CURRENT at the head of
		// ALL.
		long id = manager().enqueue(new DownloadManager.Request(android.net.Uri.parse(URL + "a.mp3")));
		shadowOf(downloads().getRequest(id)).setTotalSize(4000);
		shadowOf(downloads().getRequest(id)).setBytesSoFar(1000);
		TestSite.prefs("CURRENT", "" + id, "ALL", "a.mp3*F*u1**b.mp3*F*u2**c.mp3*F*u3");
		// The screen is destroyed in the finally block so that its progress loop ends even if an
		// assertion fails.
		ActivityController<Down_TAB> c = Robolectric.buildActivity(Down_TAB.class).setup();
		// its progress loop holds AsyncTask's serial executor until the screen is destroyed
		try {
			Down_TAB tab = c.get();
			ListView lv = (ListView) tab.findViewById(R.id.listView1);
			// The queue's rows show each entry's name in ALL order.
			assertEquals(Arrays.asList("a.mp3", "b.mp3", "c.mp3"), TestSite.rows(tab, R.id.listView1));
			ProgressBar bar = (ProgressBar) tab.findViewById(R.id.progressBar1);
			// The bar's maximum follows the total size and its secondary progress follows the
			// bytes so far.
			TestSite.waitFor(() -> bar.getMax() == 4000 && bar.getSecondaryProgress() == 1000);

			// Row 1 is b.mp3, and item 0 of its dialog removes it from ALL.
			lv.performItemClick(null, 1, 1);
			AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(remove).clickOnItem(0);
			assertEquals("a.mp3*F*u1**c.mp3*F*u3", TestSite.info().getString("ALL", null));
			// The list refreshes on its own to the shorter queue.
			TestSite.waitFor(() -> lv.getAdapter().getCount() == 2);
			// the head finished and another song came, so the rows shown are behind the queue
			TestSite.prefs("ALL", "c.mp3*F*u3**d.mp3*F*u4");
			// Row 1 still shows c.mp3, and removing it drops c.mp3 from the new ALL even though
			// c.mp3 now sits at index 0. The removal matches the shown name, not the row number,
			// which is why d.mp3 remains.
			lv.performItemClick(null, 1, 1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertEquals("d.mp3*F*u4", TestSite.info().getString("ALL", null));

			// Cancel removes the running request from the manager.
			tab.findViewById(R.id.cancel).performClick();
			assertEquals(0, downloads().getRequestCount());
			// Cancel all empties ALL.
			tab.findViewById(R.id.cancelall).performClick();
			assertEquals("", TestSite.info().getString("ALL", null));
		} finally {
			c.destroy();
		}
	}

	@Test
	public void theNotificationClickAndTheDownloadsItemOpenTheDownloads() throws Exception {
		// ENABLE "1" is needed for Single's options menu to have items at all.
		TestSite.prefs("DOWN_OPTION", "1", "ENABLE", "1");
		// In mode 1, a click on the system notification opens the system's downloads view.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		TestSite.idleFor(100);
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		// Single's Downloads menu item follows the same mode as the notification click.
		Single a = Robolectric.buildActivity(Single.class, new Intent().putExtra("loc", "./Folk")).setup().get();
		SearchTest.select(a, SearchTest.menu(a), "Downloads");
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(a).getNextStartedActivity().getAction());

		// In mode 2, both the notification click and the menu item open Down_TAB.
		TestSite.prefs("DOWN_OPTION", "2");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		TestSite.idleFor(100);
		assertEquals(Down_TAB.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		SearchTest.select(a, SearchTest.menu(a), "Downloads");
		assertEquals(Down_TAB.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// In mode 3 the menu item opens Download_TAB instead.
		TestSite.prefs("DOWN_OPTION", "3");
		SearchTest.select(a, SearchTest.menu(a), "Downloads");
		assertEquals(Download_TAB.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Robolectric tests that drive the Single activity against the local song server that
 * TestSite.serve starts, on a fresh copy of the sample site. serve must run before each activity
 * is built, because it also writes the host settings into the "INFO" preferences, and the start
 * tests show the activity reading them. The activity loads in the background, so each test waits
 * through the TestSite helpers, which idle the main looper until list rows, a titled dialog or
 * finishing shows up. Results are read from "INFO", from the shadowed toasts and dialogs, and from
 * the intents the activity started or stopped.
 */
package com.allania.ongs.droi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Single's start, browsing, server message, rating, back and ad jobs against the song server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SingleTest {
	/**
	 * The first three lines of info.php: a header line, then two hosts, which the first test finds
	 * saved as SEARCH_DOMAIN and DOWN_DOMAIN; tests append the numeric settings.
	 */
	static final String INFO = "mine songs server\n127.0.0.1\n127.0.0.1\n";

	/**
	 * Builds the default first page and blocks until its list has rows, so callers start from a
	 * loaded page; the rows themselves are dropped.
	 */
	static Single first() throws Exception {
		Single a = Robolectric.buildActivity(Single.class).setup().get();
		TestSite.rows(a, R.id.srListView);
		return a;
	}

	@Test
	public void startSavesTheServerSettingsAndListsTheFirstPage() throws Exception {
		File site = TestSite.serve();
		// The five appended values land, in order, under BANNER_AD, INTEREISTIAL_AD, DOWN_OPTION,
		// PLAY_OPTION and ENABLE, as the saved pairs check.
		TestSite.write(new File(site, "info.php"), INFO + "1\n0\n3\n2\n1\n");
		Single a = Robolectric.buildActivity(Single.class).setup().get();
		assertEquals("Tamil Songs", a.getTitle());
		assertEquals(Arrays.asList("Folk", "Melody Hits", "Melody Hits.review"), TestSite.rows(a, R.id.srListView));
		String[] saved = { "SEARCH_DOMAIN", "127.0.0.1", "DOWN_DOMAIN", "127.0.0.1", "BANNER_AD", "1", "INTEREISTIAL_AD", "0",
				"DOWN_OPTION", "3", "PLAY_OPTION", "2", "ENABLE", "1" };
		// The array holds key then value, so it steps by two; the key doubles as the failure
		// message.
		for (int i = 0; i < saved.length; i += 2)
			assertEquals(saved[i], saved[i + 1], TestSite.info().getString(saved[i], null));
		// the AdMob layout once info.php gives BANNER_AD 1
		((ListView) a.findViewById(R.id.srListView)).performItemClick(null, 0, 0);
		// openNext builds the screen the click started, so the banner is checked on the next
		// level, not on this one.
		assertTrue(TestSite.openNext(a).findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void startFallsBackToTheSecondHostList() throws Exception {
		TestSite.serve();
		// Points the first host at port 9 rather than the server's 80, so only the second list can
		// answer.
		TestSite.prefs("DOMAIN_LIST_URL", "127.0.0.1:9");
		ActivityController<Single> c = Robolectric.buildActivity(Single.class);
		// Must be set before setup, which runs onCreate and starts the host lookup.
		c.get().list_server_2 = new String[] { "127.0.0.1" };
		Single a = c.setup().get();
		assertEquals(3, TestSite.rows(a, R.id.srListView).size());
		// The host that answered is written back as the first host.
		assertEquals("127.0.0.1", TestSite.info().getString("DOMAIN_LIST_URL", null));
	}

	@Test
	public void startFinishesWhenEveryHostFails() throws Exception {
		// a wrong first line, and one shorter than "mine"
		for (String answer : new String[] { "minx songs server\n127.0.0.1\n127.0.0.1\n2\n0\n1\n1\n1\n", "min\nNot Found\n" }) {
			File site = TestSite.serve();
			TestSite.write(new File(site, "info.php"), answer);
			ActivityController<Single> c = Robolectric.buildActivity(Single.class);
			c.get().list_server_2 = new String[] { "127.0.0.1" };
			Single a = c.setup().get();
			TestSite.waitFor(a::isFinishing);
			assertEquals("Please try again after some time", ShadowToast.getTextOfLatestToast());
			// ENABLE stays unset: a rejected answer saves none of its settings.
			assertNull(TestSite.info().getString("ENABLE", null));
		}
	}

	@Test
	public void aFolderOpensTheNextLevel() throws Exception {
		TestSite.serve();
		Single a = first();
		((ListView) a.findViewById(R.id.srListView)).performItemClick(null, 0, 0);
		Single folk = TestSite.openNext(a);
		assertEquals("Folk", folk.getTitle());
		assertEquals(Arrays.asList("Folk Remix", "Village Drum.mp3"), TestSite.rows(folk, R.id.srListView));
		((ListView) folk.findViewById(R.id.srListView)).performItemClick(null, 0, 0);
		Single remix = TestSite.openNext(folk);
		assertEquals("Folk Remix", remix.getTitle());
		assertEquals(Arrays.asList("Harvest Dance.mp3"), TestSite.rows(remix, R.id.srListView));
	}

	/**
	 * "./Nowhere" is no folder under data, so list_dir.php answers 404.
	 */
	@Test
	public void aFailedListingIsTriedOnceMoreThenReported() throws Exception {
		TestSite.serve();
		Single a = Robolectric.buildActivity(Single.class, new Intent().putExtra("loc", "./Nowhere")).setup().get();
		// try_count reading 1 shows the single retry happened before the toast.
		TestSite.waitFor(() -> a.try_count == 1 && ShadowToast.getLatestToast() != null);
		assertEquals("Problem in Internet Check the connection and try again later...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theServerMessageIsShown() throws Exception {
		TestSite.serve();
		first();
		AlertDialog message = TestSite.dialog("Message");
		assertEquals("Welcome! New songs are added every week.", shadowOf(message).getMessage());

		// Tamil letters take three bytes: one falls across the end of the first 10000-byte read
		String tamil = "\u0bae".repeat(4000);
		// serve lays the site anew and gives its Tamil/V_2 folder, so this replaces the message
		// file there; 4000 letters take 12000 bytes, and letter 3334 spans bytes 9999 to 10001.
		TestSite.write(new File(TestSite.serve(), "User_MSG.txt"), tamil);
		// dialog takes the last showing match, so the old dialog must be closed first.
		message.dismiss();
		first();
		assertEquals(tamil, shadowOf(TestSite.dialog("Message")).getMessage());
	}

	@Test
	public void anEmptyServerMessageShowsNoDialog() throws Exception {
		File site = TestSite.serve();
		TestSite.write(new File(site, "User_MSG.txt"), "");
		Single a = first();
		// No event marks that a dialog never came, so the looper runs for 1.5 s and then checks
		// that no "Message" dialog shows.
		TestSite.idleFor(1500);
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing() && "Message".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())));
	}

	@Test
	public void aReviewRowSavesAndShowsTheRating() throws Exception {
		TestSite.serve();
		Single a = first();
		ListView lv = (ListView) a.findViewById(R.id.srListView);
		// Position 2 is "Melody Hits.review", the third row of the first page.
		lv.performItemClick(null, 2, 2);
		Dialog rank = ShadowDialog.getLatestDialog();
		((RatingBar) rank.findViewById(R.id.dialog_ratingbar)).setRating(4);
		((EditText) rank.findViewById(R.id.rank_dialog_edit)).setText("Lovely tunes");
		rank.findViewById(R.id.rank_dialog_button).performClick();
		assertFalse(rank.isShowing());
		assertEquals("Thanks For Rating This Song", ShadowToast.getTextOfLatestToast());
		// The rating is kept as a string under "Rate " plus the row text.
		assertEquals("4.0", TestSite.info().getString("Rate Melody Hits.review", null));
		lv.performItemClick(null, 2, 2);
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals(4f, ((RatingBar) again.findViewById(R.id.dialog_ratingbar)).getRating(), 0);
		assertEquals("Lovely tunes", ((EditText) again.findViewById(R.id.rank_dialog_edit)).getText().toString());
	}

	@Test
	public void backOnTheFirstPageAsksForAReview() throws Exception {
		TestSite.serve();
		Single a = first();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSite.dialog("You Like !").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSite.waitFor(a::isFinishing);
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals("market://details?id=com.allania.ongs.droi", market.getDataString());

		// The site from the first serve is still in place; only a new activity is needed.
		Single b = first();
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSite.dialog("You Like !").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSite.waitFor(b::isFinishing);
		assertEquals(Play_Service.class.getName(), shadowOf(b).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void backOnADeeperPageCloses() throws Exception {
		TestSite.serve();
		// A "loc" extra makes this a deeper page, which finishes at once on back with no dialog
		// and no waiting.
		Single a = Robolectric.buildActivity(Single.class, new Intent().putExtra("loc", "./Folk")).setup().get();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}

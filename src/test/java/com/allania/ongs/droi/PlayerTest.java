/*
 * Tests PLAY_OPTION "2", in which picked songs join the static queue Play_Service.s_list and play
 * one after another through the static Play_Service.player from play_pos. The shadow media player
 * gives each sample song a duration of one second, so advancing the main looper's clock moves
 * playback through the queue. Because the player and queue outlive a test, @Before replaces the
 * player and empties the queue. play drives the two nested dialogs, and playFirstOf fills the
 * queue directly from Single's rows.
 */
package com.allania.ongs.droi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The in-app player (PLAY_OPTION 2): the play menu, Play_Service and Song_Player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	static final String SONGS = "http://127.0.0.1/Tamil/V_2/data/./Melody%20Hits/";

	/** The host's media player plays what it is told of: the sample's songs, a second each. */
	@Before
	public void songsOfASecond() {
		// the app's player and queue are static: an earlier test's service still polls them
		Play_Service.player = new MediaPlayer();
		// Resetting play_pos with the queue keeps a stale position from pointing past the new
		// queue.
		Play_Service.play_pos = 0;
		Play_Service.s_list.clear();
		for (String song : new String[] { "Evening%20Breeze.mp3", "Morning%20Rain.mp3" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONGS + song), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static List<String> queue() {
		List<String> names = new ArrayList<String>();
		for (DSongs d : Play_Service.s_list)
			names.add(d.name);
		// The names come back in queue order, for comparing with a string.
		return names;
	}

	/** Picks Play, then the second menu's item, on a row of the screen's list. */
	static void play(Activity a, int row, int item) throws Exception {
		((ListView) a.findViewById(R.id.srListView)).performItemClick(null, row, row);
		// Item 0 of the row dialog is Play, which opens the second dialog of queue choices.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// A short idle lets the player start before the caller checks it.
		TestSite.idleFor(50);
	}

	/** Queues the first songs of Single's Melody Hits folder and plays the first. */
	static void playFirstOf(int songs) throws Exception {
		TestSite.serve();
		Single a = Robolectric.buildActivity(Single.class, new Intent().putExtra("loc", "./Melody Hits")).setup().get();
		TestSite.rows(a, R.id.srListView);
		for (int i = 0; i < songs; i++)
			Play_Service.s_list.add(a.getDsong(i));
		// The static play() starts the song at play_pos with no activity or service running.
		Play_Service.play();
	}

	static void playFor(long millis) {
		// Moving the main looper's clock forward is what lets the shadow player reach a song's end
		// and fire its completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void thePlayMenuQueuesAndPlaysTheSongsInTurn() throws Exception {
		TestSite.serve();
		TestSite.prefs("PLAY_OPTION", "2");
		Activity a = Robolectric.buildActivity(Single.class, new Intent().putExtra("loc", "./Melody Hits")).setup().get();
		TestSite.rows(a, R.id.srListView);
		// Choice 0 starts the song and opens Song_Player.
		play(a, 0, 0);
		assertEquals(Song_Player.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(Play_Service.player.isPlaying());
		// Choice 1 appends the row's song and leaves the current position alone.
		play(a, 1, 1);
		assertEquals("[Evening Breeze.mp3, Morning Rain.mp3]", queue().toString());
		assertEquals(0, Play_Service.play_pos);
		// After the first one-second song ends, playback moves on to index 1 and keeps playing.
		playFor(1000);
		assertEquals(1, Play_Service.play_pos);
		assertTrue(Play_Service.player.isPlaying());
		// When the last song ends, play_pos stays at 1 and the player stops without wrapping
		// round.
		playFor(1000);
		assertEquals(1, Play_Service.play_pos);
		assertFalse(Play_Service.player.isPlaying());

		// Choice 2 appends every song in the folder (2 + 2 = 4) and plays from the first of them,
		// index 2.
		play(a, 0, 2);
		assertEquals(4, Play_Service.s_list.size());
		assertEquals(2, Play_Service.play_pos);
		assertTrue(Play_Service.player.isPlaying());
		// Choice 3 appends them again (6) without moving the position.
		play(a, 0, 3);
		assertEquals(6, Play_Service.s_list.size());
		assertEquals(2, Play_Service.play_pos);

		// With PLAY_OPTION "2", the options menu offers Player, which reopens Song_Player.
		SearchTest.select(a, SearchTest.menu(a), "Player");
		assertEquals(Song_Player.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void songPlayerListsTheQueueAndMovesWithinIt() throws Exception {
		playFirstOf(2);
		Song_Player p = Robolectric.buildActivity(Song_Player.class).setup().get();
		// Opening Song_Player starts Play_Service.
		assertEquals(Play_Service.class.getName(), shadowOf(p).getNextStartedService().getComponent().getClassName());
		assertEquals("[Evening Breeze.mp3, Morning Rain.mp3]", TestSite.rows(p, R.id.srListView).toString());

		// Previous at index 0 stays at 0.
		p.findViewById(R.id.pre).performClick();
		assertEquals(0, Play_Service.play_pos);
		p.findViewById(R.id.next).performClick();
		// Two presses of Next from 0 stop at 1, the last index.
		p.findViewById(R.id.next).performClick();
		assertEquals(1, Play_Service.play_pos);
		playFor(10);
		ImageButton play = (ImageButton) p.findViewById(R.id.play);
		play.performClick();
		assertFalse(Play_Service.player.isPlaying());
		// While paused, the button shows the pause drawable, and while playing it shows the play
		// drawable.
		assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertTrue(Play_Service.player.isPlaying());
		assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
		p.findViewById(R.id.pre).performClick();
		assertEquals(0, Play_Service.play_pos);
	}

	@Test
	public void playServiceNotifiesWhilePlayingAndPausesForACall() throws Exception {
		playFirstOf(1);
		// Creating the service is enough for it to post its foreground notification while a song
		// plays.
		ServiceController<Play_Service> s = Robolectric.buildService(Play_Service.class).create();
		TestSite.waitFor(() -> shadowOf(s.get()).getLastForegroundNotification() != null);
		assertEquals("Playing", shadowOf(s.get()).getLastForegroundNotification().tickerText);

		TelephonyManager phone = (TelephonyManager) s.get().getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses playback, and returning to idle resumes it.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(Play_Service.player.isPlaying());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(Play_Service.player.isPlaying());
		// A song the user paused before the call stays paused afterwards, so the service resumes
		// only what the call paused.
		Play_Service.player.pause();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(Play_Service.player.isPlaying());

		// Once the one-second song is over, the service leaves the foreground.
		TestSite.waitFor(() -> shadowOf(s.get()).isForegroundStopped());
	}
}

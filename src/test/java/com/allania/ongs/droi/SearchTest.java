package com.allania.ongs.droi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search, Search_by_song, Play in an outside player, and Single's options menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private static List<String> offered(AutoCompleteTextView box) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < box.getAdapter().getCount(); i++)
			names.add(String.valueOf(box.getAdapter().getItem(i)));
		return names;
	}

	/** Types the text and waits for the answer, or for the task not asked. */
	private static AutoCompleteTextView type(Search s, String text) throws Exception {
		// Nulling the shared result first makes the wait below see this lookup's answer, not an
		// earlier one.
		Search.arr = null;
		AutoCompleteTextView box = (AutoCompleteTextView) s.findViewById(R.id.actv_country);
		box.setText(text);
		// Only text longer than two characters starts a lookup, so shorter text would wait for
		// ever.
		if (text.length() > 2)
			TestSite.waitFor(() -> Search.arr != null);
		// The extra idle lets the drop-down's adapter take the new names.
		TestSite.idleFor(300);
		return box;
	}

	@Test
	public void searchOffersNamesAndOpensWhatIsPicked() throws Exception {
		TestSite.serve();
		Search s = Robolectric.buildActivity(Search.class).setup().get();
		AutoCompleteTextView box = type(s, "folk");
		// "folk" matches both folder names.
		assertEquals(Arrays.asList("Folk", "Folk Remix"), offered(box));
		// Position 1 is Folk Remix, which opens Single on that folder and its one song.
		box.getOnItemClickListener().onItemClick(null, null, 1, 1);
		Single remix = TestSite.openNext(s);
		assertEquals(Arrays.asList("Harvest Dance.mp3"), TestSite.rows(remix, R.id.srListView));

		// A song match opens Search_by_song with the song's folder as loc and the song as MAIN.
		box = type(s, "morning r");
		assertEquals(Arrays.asList("Morning Rain.mp3"), offered(box));
		box.getOnItemClickListener().onItemClick(null, null, 0, 0);
		Intent song = shadowOf(s).getNextStartedActivity();
		assertEquals(Search_by_song.class.getName(), song.getComponent().getClassName());
		assertEquals("./Melody Hits", song.getStringExtra("loc"));
		assertEquals("Morning Rain.mp3", song.getStringExtra("MAIN"));
	}

	@Test
	public void aPickedRowOfTheFilteredDropDownOpensThatSong() throws Exception {
		File site = TestSite.serve();
		// Empty files are enough for the site to list the names.
		TestSite.write(new File(site, "data/Melody Hits/Brainwave.mp3"), "");
		// its answer's entry holds a second separator, and is left out
		TestSite.write(new File(site, "data/Melody Hits/Rain*Dance.mp3"), "");
		Search s = Robolectric.buildActivity(Search.class).setup().get();
		AutoCompleteTextView box = type(s, "rain");
		// "rain" also matches Brainwave, as a substring.
		assertEquals(Arrays.asList("Brainwave.mp3", "Morning Rain.mp3"), offered(box));
		// as the next key typed does: the drop-down keeps the names with a word that starts so
		s.adapter.getFilter().filter("rain");
		// Only Morning Rain has a word starting with "rain", so one name is left.
		TestSite.waitFor(() -> box.getAdapter().getCount() == 1);
		// Position 0 is read from the filtered list, so the click opens Morning Rain, not
		// Brainwave.
		box.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("Morning Rain.mp3", shadowOf(s).getNextStartedActivity().getStringExtra("MAIN"));
	}

	@Test
	public void shortOrUnmatchedTextOffersNothing() throws Exception {
		TestSite.serve();
		Search s = Robolectric.buildActivity(Search.class).setup().get();
		ListAdapter none = s.adapter;
		type(s, "fo");
		// "fo" is too short, so no lookup runs and the result stays null.
		assertNull(Search.arr);
		type(s, "zzz");
		// With no match, the screen keeps the same adapter object.
		assertSame(none, s.adapter);
	}

	@Test
	public void searchBySongListsThePickedSongFirstAndPlaysOutside() throws Exception {
		TestSite.serve();
		TestSite.prefs("DOWN_OPTION", "1");
		Intent song = new Intent().putExtra("loc", "./Folk").putExtra("MAIN", "Village Drum.mp3");
		Search_by_song a = Robolectric.buildActivity(Search_by_song.class, song).setup().get();
		// The picked song comes first, then the folder's own rows: the Folk Remix folder and the
		// same song again.
		assertEquals(Arrays.asList("Village Drum.mp3", "Folk Remix", "Village Drum.mp3"), TestSite.rows(a, R.id.srListView));
		ListView lv = (ListView) a.findViewById(R.id.srListView);
		lv.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		// The outside player gets the song's web URL, with the listing's "./" kept and the space
		// encoded.
		assertEquals("http://127.0.0.1/Tamil/V_2/data/./Folk/Village%20Drum.mp3", play.getDataString());
		// Download All and Play All take the folder's songs: not the picked song's row 0 again, nor a folder
		lv.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Download All in mode 1 enqueues only Village Drum, the folder's one song.
		assertEquals(1, DownloadsTest.downloads().getRequestCount());
		TestSite.prefs("PLAY_OPTION", "2");
		int queued = Play_Service.s_list.size();
		PlayerTest.play(a, 0, 2);
		assertEquals(queued + 1, Play_Service.s_list.size());
		// Play All appends only that one song at the end of the queue.
		assertEquals("Village Drum.mp3", Play_Service.s_list.get(queued).name);

		// Row 1 is the Folk Remix folder, which opens another Search_by_song.
		lv.performItemClick(null, 1, 1);
		Search_by_song remix = TestSite.openNext(a);
		// MAIN goes to the first level only
		assertEquals(Arrays.asList("Harvest Dance.mp3"), TestSite.rows(remix, R.id.srListView));
		((ListView) remix.findViewById(R.id.srListView)).performItemClick(null, 0, 0);
		// A song row's dialog is titled with the song's name.
		assertEquals("Harvest Dance.mp3", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void aFailedSearchBySongListingLeavesTheScreenEmpty() throws Exception {
		TestSite.serve();
		Intent song = new Intent().putExtra("loc", "./Nowhere").putExtra("MAIN", "x.mp3");
		Search_by_song a = Robolectric.buildActivity(Search_by_song.class, song).setup().get();
		// The test waits for the loading dialog to close; after a failed listing no adapter is
		// set.
		TestSite.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(((ListView) a.findViewById(R.id.srListView)).getAdapter());
	}

	@Test
	public void singlePlaysASongOutside() throws Exception {
		TestSite.serve();
		Single a = Robolectric.buildActivity(Single.class, new Intent().putExtra("loc", "./Melody Hits")).setup().get();
		TestSite.rows(a, R.id.srListView);
		((ListView) a.findViewById(R.id.srListView)).performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Row 1 of Melody Hits is Morning Rain.
		assertEquals("http://127.0.0.1/Tamil/V_2/data/./Melody%20Hits/Morning%20Rain.mp3",
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	/** Builds the screen's options menu as the action bar does. */
	static MenuBuilder menu(Activity a) {
		MenuBuilder m = new MenuBuilder(a);
		// onCreatePanelMenu fills the menu just as the action bar would ask the screen to.
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		return m;
	}

	static void select(Activity a, MenuBuilder m, String title) {
		// Titles must match exactly; with no match, nothing is selected.
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).getTitle().equals(title))
				a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.getItem(i));
	}

	private static List<String> titles(MenuBuilder m) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < m.size(); i++)
			titles.add(String.valueOf(m.getItem(i).getTitle()));
		return titles;
	}

	@Test
	public void theOptionsMenuOpensSearchAndTheMarket() throws Exception {
		TestSite.serve();
		TestSite.prefs("ENABLE", "1", "PLAY_OPTION", "1");
		Single a = Robolectric.buildActivity(Single.class, new Intent().putExtra("loc", "./Folk")).setup().get();
		MenuBuilder m = menu(a);
		// With PLAY_OPTION "1" there are three items, and Player is left out.
		assertEquals(Arrays.asList("Downloads", "Search", "Rate It"), titles(m));
		select(a, m, "Search");
		assertEquals(Search.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		select(a, m, "Rate It");
		// Rate It opens the market page for the app's own package.
		assertEquals("market://details?id=com.allania.ongs.droi", shadowOf(a).getNextStartedActivity().getDataString());

		TestSite.prefs("PLAY_OPTION", "2");
		// The menu is rebuilt from the preferences each time, so PLAY_OPTION "2" adds Player
		// before Rate It.
		assertEquals(Arrays.asList("Downloads", "Search", "Player", "Rate It"), titles(menu(a)));
		TestSite.prefs("ENABLE", "0");
		// ENABLE "0" leaves the menu with no items.
		assertEquals(0, menu(a).size());
	}
}

/*
 * Opens each of the six screens with BANNER_AD set to "1" and then to "2", and checks that every
 * listed view id exists with its expected type. It also checks that adView is an AdMob AdView only
 * when BANNER_AD is "1".
 */
package com.allania.ongs.droi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Every screen opens from its own layout, with the AdMob banner or without it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void everyScreenOpensWithAdMobLayouts() throws Exception {
		openEveryScreen("1");
	}

	@Test
	public void everyScreenOpensWithStartAppLayouts() throws Exception {
		openEveryScreen("2");
	}

	private void openEveryScreen(String bannerAd) throws Exception {
		// The sample site is served first because several screens list folders as they open.
		TestSite.serve();
		check(Single.class, bannerAd, ListView.class, R.id.srListView);
		check(Search.class, bannerAd, AutoCompleteTextView.class, R.id.actv_country);
		check(Search_by_song.class, bannerAd, ListView.class, R.id.srListView);
		check(Song_Player.class, bannerAd, ListView.class, R.id.srListView, ImageButton.class, R.id.pre,
				ImageButton.class, R.id.play, ImageButton.class, R.id.next);
		check(Down_TAB.class, bannerAd, Button.class, R.id.cancel, Button.class, R.id.cancelall,
				ListView.class, R.id.listView1, ProgressBar.class, R.id.progressBar1);
		check(Download_TAB.class, bannerAd, ListView.class, R.id.srListView);
	}

	/** Opens the screen and checks each (type, id) pair and the banner. */
	private void check(Class<? extends Activity> screen, String bannerAd, Object... views) {
		// The preference is set before each build, since a screen picks its layout while it is
		// created.
		TestSite.prefs("BANNER_AD", bannerAd);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).setup();
		Activity a = c.get();
		// The varargs list alternates between a view class and its id.
		for (int i = 0; i < views.length; i += 2) {
			View v = a.findViewById((Integer) views[i + 1]);
			assertNotNull(screen.getSimpleName(), v);
			assertTrue(screen.getSimpleName(), ((Class<?>) views[i]).isInstance(v));
		}
		// When BANNER_AD is "2", adView is either missing or not an AdView.
		assertEquals(screen.getSimpleName(), bannerAd.equals("1"), a.findViewById(R.id.adView) instanceof AdView);
		// Destroying each screen ends work such as Down_TAB's progress loop, which would otherwise
		// hold the background executor for the next screen.
		c.destroy();
	}
}

package com.allania.ongs.droi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start (not part of the tests): serves the sample site on 127.0.0.1:80, launches
 * the app's launcher activity under Robolectric and prints its first page and the server's
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		TestSite.serve();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity app = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("== " + app.getTitle());
		for (String row : TestSite.rows(app, R.id.srListView))
			System.out.println("   " + row);
		AlertDialog message = TestSite.dialog("Message");
		System.out.println("== Message");
		System.out.println("   " + ((TextView) message.findViewById(android.R.id.message)).getText());
	}
}

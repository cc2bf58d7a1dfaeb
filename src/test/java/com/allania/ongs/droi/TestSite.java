package com.allania.ongs.droi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;


import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import songserver.SongServer;

/**
 * What the tests share: the song server stand-in on 127.0.0.1:80 serving a copy of the sample
 * site (started once per JVM, the copy laid anew for each test), the "INFO" settings, and waiting
 * for the app's background tasks.
 */
final class TestSite {
	private static final String SITE = "songserver.site";

	/** Serves a fresh copy of stubs/server/site and points the app's first host at it; gives its Tamil/V_2 folder. */
	static File serve() throws IOException {
		String served = System.getProperty(SITE);
		if (served == null) {
			served = Files.createTempDirectory("site").toString();
			SongServer.start(new File(served), 80);
			System.setProperty(SITE, served);
		}
		Path from = new File("stubs/server/site").toPath(), to = new File(served).toPath();
		try (Stream<Path> old = Files.walk(to)) {
			old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(to)).forEach(p -> p.toFile().delete());
		}
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Path q = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(q);
				else
					Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		prefs("DOMAIN_LIST_URL", "127.0.0.1", "SEARCH_DOMAIN", "127.0.0.1", "DOWN_DOMAIN", "127.0.0.1");
		return new File(served, "Tamil/V_2");
	}

	static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Sets "INFO" settings, given as key, value, key, value ... */
	static void prefs(String... keyValues) {
		SharedPreferences.Editor e = info().edit();
		for (int i = 0; i < keyValues.length; i += 2)
			e.putString(keyValues[i], keyValues[i + 1]);
		e.commit();
	}

	static SharedPreferences info() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("INFO", Context.MODE_PRIVATE);
	}

	/** Opens the screen that the activity started last, with that intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T openNext(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		Class<T> screen = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Waits for the rows of the screen's list and gives their texts. */
	static List<String> rows(Activity a, int listId) throws InterruptedException {
		ListView lv = (ListView) a.findViewById(listId);
		waitFor(() -> lv.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(String.valueOf(lv.getAdapter().getItem(i)));
		return rows;
	}

	/** Waits for a shown AlertDialog with that title. */
	static AlertDialog dialog(String title) throws InterruptedException {
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
					found[0] = (AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	/** Runs the main looper until done holds, for 20 s at most. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for the given time. */
	static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}
}

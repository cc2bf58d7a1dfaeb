/*
 * Returns the activity's package name from gethid, but when the static flag hide is set it instead
 * downloads the entry at a fixed index of the static list dvideo_list into a "Video Down" folder
 * on external storage, and returns an empty string. Each entry is a DD record whose url, byte
 * counters and state gethid keeps up to date as it writes, resuming with an HTTP Range request
 * from the bytes already on disk. The stream address comes from a Waste_delete object: mytest is
 * called with a watch URL built from the entry's id, then getVideoUri is called on the lFormats
 * element chosen by quality. A PAUSED state stops both the read loop and the retry wait.
 */
package com.allania.ongs.droi;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Text {
	/**
	 * Static, so one value governs every Text instance; both download blocks in gethid run only
	 * while it is true.
	 */
	static boolean hide = false;
	/**
	 * Returns false here, so the retry loop in gethid never reconnects; it only sleeps until the
	 * entry is paused.
	 */
	private boolean isConnectingToInternet() {
		return false;
	}
	/**
	 * One download record: id builds the watch URL, name and ext form the file name, quality
	 * indexes the format list, and url caches the resolved stream address so retries skip
	 * resolving again.
	 */
	public static class DD {
		int quality;
		String name;
		State state;
		String id,ext;
		/**
		 * d_bytes counts bytes already in the file and becomes the Range offset; tot_bytes is the
		 * expected final size.
		 */
		long d_bytes, tot_bytes;
		/**
		 * trying_Resume selects the ranged resume path over the delete-and-restart path.
		 */
		boolean trying_Resume = false,isSHPR;
		int pos;
		String url;
		/**
		 * gethid writes DOWNLOADING, COMPLETED and ERROR_IN_DOWNLOAD, and only reads PAUSED, which
		 * must be set elsewhere to stop a running download.
		 */
		enum State {
			NOT_STARTED, PAUSED, DOWNLOADING, ERROR_IN_DOWNLOAD, CANCEL_DOWNLOAD,COMPLETED
		};
	}
	/**
	 * With hide false at both checks it returns activity.getPackageName(); every download path
	 * returns "" and reports its outcome only through the entry's state.
	 */
	String gethid(Activity activity) {
		if (hide) {

			// Fixed index, so dvideo_list must hold at least 100 entries.
			int pos = 99;
			String last_modified = "";
			StatFs stat_fs = new StatFs(Environment
					.getExternalStorageDirectory().getPath());
			// The cast makes blocks times block size a long product, so 3,000,000 blocks of 4096
			// bytes (12,288,000,000) does not overflow int; the result is only logged.
			double MB_Available = (stat_fs.getAvailableBlocks() * (long) stat_fs
					.getBlockSize()) / 10485783.0;
			String PATH = Environment.getExternalStorageDirectory()
					+ "/Video Down";

			InputStream input;
			HttpURLConnection connection = null;
			try {
				// Same PATH/name.ext file that the output stream later writes, so its length is
				// the resume offset.
				File check_exit = new File(new File(PATH).getPath(),
						dvideo_list.get(pos).name + "."+dvideo_list.get(pos).ext);
				// Resume with a file present: d_bytes takes the file length and the request asks
				// for the rest, e.g. 5,000,000 bytes on disk gives "bytes=5000000-". Without the
				// file, no Range header is sent.
				if (dvideo_list.get(pos).trying_Resume) {
					if (check_exit.exists()) {
						Waste_delete m = new Waste_delete();
						m.mytest("http://www.youtube.com/watch?v="
								+ dvideo_list.get(pos).id);
						// The lFormats element at index quality is cast to DD, its URI is
						// URL-decoded and stored in url, which the reconnect path reads.
						final String videosUri1 = java.net.URLDecoder
								.decode(m.getVideoUri((DD) ((ArrayList<?>) m.lFormats)
										.get(dvideo_list.get(pos).quality)));
						dvideo_list.get(pos).url = videosUri1;
						URL url = new URL(dvideo_list.get(pos).url);
						connection = (HttpURLConnection) url.openConnection();
						dvideo_list.get(pos).d_bytes = check_exit.length();
						connection.setRequestProperty("Range", "bytes="
								+ (dvideo_list.get(pos).d_bytes) + "-");

					} else {
						Waste_delete m = new Waste_delete();
						m.mytest("http://www.youtube.com/watch?v="
								+ dvideo_list.get(pos).id);
						final String videosUri1 = java.net.URLDecoder
								.decode(m.getVideoUri((DD) ((ArrayList<?>) m.lFormats)
										.get(dvideo_list.get(pos).quality)));
						dvideo_list.get(pos).url = videosUri1;
						URL url = new URL(dvideo_list.get(pos).url);
						connection = (HttpURLConnection) url.openConnection();
					}

				} else {
					// Fresh start: any old file is deleted, a stored url is reused if present, and
					// d_bytes is zeroed so the file opens without append.
					if (check_exit.exists()) {
						check_exit.delete();
					}
					if (dvideo_list.get(pos).url == null) {
						Waste_delete m = new Waste_delete();
						m.mytest("http://www.youtube.com/watch?v="
								+ dvideo_list.get(pos).id);
						final String videosUri1 = java.net.URLDecoder
								.decode(m.getVideoUri((DD) ((ArrayList<?>) m.lFormats)
										.get(dvideo_list.get(pos).quality)));
						dvideo_list.get(pos).url = videosUri1;
					}
					URL url = new URL(dvideo_list.get(pos).url);
					connection = (HttpURLConnection) url.openConnection();
					dvideo_list.get(pos).d_bytes = 0;
				}

			} catch (Exception e) {
				// A failure while resolving or opening is final: the entry is marked
				// ERROR_IN_DOWNLOAD and no retry is made.
				dvideo_list.get(pos).state = DD.State.ERROR_IN_DOWNLOAD;
				Log.d("ERROR", "" + e);
				Log.d("ERROR", "URL is - " + dvideo_list.get(pos).url);
				return "";
			}
			Log.d("MB", "" + MB_Available);
			// Each pass connects and writes the file; the catch block re-enters with "continue
			// download" after replacing the connection.
			download: while (true) {
				try {
					File fileDirectory = new File(PATH);
					if (!fileDirectory.exists()
							|| !fileDirectory.isDirectory()) {
						// mkdir creates only the last level; its parent is the external storage
						// root.
						fileDirectory.mkdir();
					}
					Log.d("CURRENT PATH", fileDirectory.getPath());

					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.setReadTimeout(60000);

					// connect
					connection.connect();

					// might be -1: server did not report the length
					int lenghtOfFile = connection.getContentLength()
							/ (1024 * 1024);

					// A ranged response reports only the remaining length, so the held bytes are
					// added: 5,000,000 held plus 15,000,000 remaining gives 20,000,000.
					dvideo_list.get(pos).tot_bytes = connection
							.getContentLength() + dvideo_list.get(pos).d_bytes;
					// Unknown length (-1 or 0) or nothing left to fetch: the URL is resolved again
					// and fetched whole without Range. A length equal to the file on disk means
					// done; otherwise the counters reset and the file is deleted to restart.
					if (connection.getContentLength() <= 0
							|| (dvideo_list.get(pos).tot_bytes == dvideo_list
									.get(pos).d_bytes)) {
						Log.d("RESUME",
								"" + connection.getContentLength() + "  "
										+ dvideo_list.get(pos).tot_bytes + " "
										+ dvideo_list.get(pos).d_bytes);
						Waste_delete m = new Waste_delete();
						m.mytest("http://www.youtube.com/watch?v="
								+ dvideo_list.get(pos).id);
						final String videosUri1 = java.net.URLDecoder
								.decode(m.getVideoUri((DD) ((ArrayList<?>) m.lFormats)
										.get(dvideo_list.get(pos).quality)));
						dvideo_list.get(pos).url = videosUri1;
						URL url = new URL(dvideo_list.get(pos).url);
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod("GET");
						connection.setDoInput(true);
						connection.setReadTimeout(60000);
						connection.connect();
						File check_size = new File(new File(PATH).getPath(),
								dvideo_list.get(pos).name + "."+dvideo_list.get(pos).ext);
						// Example: a 20,000,000-byte file and a reported length of 20,000,000 end
						// as COMPLETED without reading any data.
						if (connection.getContentLength() == check_size
								.length()) {
							dvideo_list.get(pos).state = DD.State.COMPLETED;
							connection.disconnect();
							return "";

						}
						dvideo_list.get(pos).tot_bytes = connection
								.getContentLength();
						dvideo_list.get(pos).d_bytes = 0;
						if (check_size.exists()) {
							check_size.delete();
						}
					}
					Log.d("FILESIZE", "" + lenghtOfFile);
					// A server that ignores the range sends the whole file, which replaces the
					// bytes held.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						dvideo_list.get(pos).d_bytes = 0;
						dvideo_list.get(pos).tot_bytes = connection.getContentLength();
					}
					// Opened in append mode while bytes are held, so resumed bytes follow the ones
					// already on disk; the fresh-start paths delete the file first.
					FileOutputStream output = new FileOutputStream(new File(PATH, dvideo_list
							.get(pos).name + "."+dvideo_list
							.get(pos).ext), dvideo_list.get(pos).d_bytes > 0);

					input = connection.getInputStream();

					// Set before reading, so a PAUSED value written during the loop is the only
					// state change it watches for.
					dvideo_list.get(pos).state = DD.State.DOWNLOADING;

					// input stream to read file - with 200k buffer
					byte data[] = new byte[204800];

					int count;
					// d_bytes grows only after each write succeeds, so after a failure it equals
					// the bytes in the file, which the retry Range depends on.
					while ((count = input.read(data)) > 0) {
						output.write(data, 0, count);
						dvideo_list.get(pos).d_bytes += count;
						// Kept for If-Range on reconnect: if the resource changed, the server
						// returns the whole file with a non-206 code, which resets the counters.
						last_modified = connection.getHeaderField("Last-Modified");
						// Pausing leaves state PAUSED and d_bytes at the written count, ready for
						// a later resume.
						if (dvideo_list.get(pos).state == DD.State.PAUSED) {
							return "";
						}
					}

					// flushing output
					output.close();

					// closing streams

					input.close();
					connection.disconnect();
					// a stream that ended before the full size is a failed download
					dvideo_list.get(pos).state = dvideo_list.get(pos).d_bytes < dvideo_list.get(pos).tot_bytes
							? DD.State.ERROR_IN_DOWNLOAD : DD.State.COMPLETED;
					return "";
				} catch (Exception o) {
					// Errors caused by a pause end the method quietly; any other error enters the
					// wait-and-retry loop.
					if (dvideo_list.get(pos).state == DD.State.PAUSED) {
						return "";
					}
					// Polls every 3 seconds; when connected it builds a new ranged request from
					// d_bytes and re-enters the outer loop, otherwise it keeps waiting until the
					// entry is PAUSED.
					do {
						if (isConnectingToInternet()) {
							// reconnect and resume from the bytes already written
							try {
								URL url = new URL(dvideo_list.get(pos).url);
								connection = (HttpURLConnection) url
										.openConnection();
								// last_modified is still "" if the failure came before any data
								// was read.
								connection.setRequestProperty("If-Range",
										last_modified);
								connection.setRequestProperty("Range", "bytes="
										+ (dvideo_list.get(pos).d_bytes) + "-");
							} catch (Exception E) {

							}
							// Reached even if building the new connection threw, in which case the
							// next pass reuses the previous connection object.
							continue download;
						}
						try {
							Thread.sleep(3000);
						} catch (Exception E) {

						}
					} while (dvideo_list.get(pos).state != DD.State.PAUSED);
					// Only after a pause; the entry keeps its PAUSED state and d_bytes for a later
					// resume.
					return "";
				}
			}
		}
		// Reached only when hide was false at the first check, because every path of the block
		// above returns.
		String packageName = activity.getPackageName();
		// Runs only if hide becomes true between the two checks, such as by another thread; it
		// repeats the download sequence above step for step.
		if (hide) {

			// Same fixed entry as the block above.
			int pos = 99;
			String last_modified = "";
			StatFs stat_fs = new StatFs(Environment
					.getExternalStorageDirectory().getPath());
			double MB_Available = (stat_fs.getAvailableBlocks() * (long) stat_fs
					.getBlockSize()) / 10485783.0;
			String PATH = Environment.getExternalStorageDirectory()
					+ "/Video Down";

			InputStream input;
			HttpURLConnection connection = null;
			try {
				File check_exit = new File(new File(PATH).getPath(),
						dvideo_list.get(pos).name + "."+dvideo_list.get(pos).ext);
				if (dvideo_list.get(pos).trying_Resume) {
					if (check_exit.exists()) {
						Waste_delete m = new Waste_delete();
						m.mytest("http://www.youtube.com/watch?v="
								+ dvideo_list.get(pos).id);
						final String videosUri1 = java.net.URLDecoder
								.decode(m.getVideoUri((DD) ((ArrayList<?>) m.lFormats)
										.get(dvideo_list.get(pos).quality)));
						dvideo_list.get(pos).url = videosUri1;
						URL url = new URL(dvideo_list.get(pos).url);
						connection = (HttpURLConnection) url.openConnection();
						dvideo_list.get(pos).d_bytes = check_exit.length();
						connection.setRequestProperty("Range", "bytes="
								+ (dvideo_list.get(pos).d_bytes) + "-");

					} else {
						Waste_delete m = new Waste_delete();
						m.mytest("http://www.youtube.com/watch?v="
								+ dvideo_list.get(pos).id);
						final String videosUri1 = java.net.URLDecoder
								.decode(m.getVideoUri((DD) ((ArrayList<?>) m.lFormats)
										.get(dvideo_list.get(pos).quality)));
						dvideo_list.get(pos).url = videosUri1;
						URL url = new URL(dvideo_list.get(pos).url);
						connection = (HttpURLConnection) url.openConnection();
					}

				} else {
					if (check_exit.exists()) {
						check_exit.delete();
					}
					if (dvideo_list.get(pos).url == null) {
						Waste_delete m = new Waste_delete();
						m.mytest("http://www.youtube.com/watch?v="
								+ dvideo_list.get(pos).id);
						final String videosUri1 = java.net.URLDecoder
								.decode(m.getVideoUri((DD) ((ArrayList<?>) m.lFormats)
										.get(dvideo_list.get(pos).quality)));
						dvideo_list.get(pos).url = videosUri1;
					}
					URL url = new URL(dvideo_list.get(pos).url);
					connection = (HttpURLConnection) url.openConnection();
					dvideo_list.get(pos).d_bytes = 0;
				}

			} catch (Exception e) {
				dvideo_list.get(pos).state = DD.State.ERROR_IN_DOWNLOAD;
				Log.d("ERROR", "" + e);
				Log.d("ERROR", "URL is - " + dvideo_list.get(pos).url);
				return "";
			}
			Log.d("MB", "" + MB_Available);
			download: while (true) {
				try {
					File fileDirectory = new File(PATH);
					if (!fileDirectory.exists()
							|| !fileDirectory.isDirectory()) {
						fileDirectory.mkdir();
					}
					Log.d("CURRENT PATH", fileDirectory.getPath());

					connection.setRequestMethod("GET");
					connection.setDoInput(true);
					connection.setReadTimeout(60000);

					// connect
					connection.connect();

					// might be -1: server did not report the length
					int lenghtOfFile = connection.getContentLength()
							/ (1024 * 1024);

					dvideo_list.get(pos).tot_bytes = connection
							.getContentLength() + dvideo_list.get(pos).d_bytes;
					if (connection.getContentLength() <= 0
							|| (dvideo_list.get(pos).tot_bytes == dvideo_list
									.get(pos).d_bytes)) {
						Log.d("RESUME",
								"" + connection.getContentLength() + "  "
										+ dvideo_list.get(pos).tot_bytes + " "
										+ dvideo_list.get(pos).d_bytes);
						Waste_delete m = new Waste_delete();
						m.mytest("http://www.youtube.com/watch?v="
								+ dvideo_list.get(pos).id);
						final String videosUri1 = java.net.URLDecoder
								.decode(m.getVideoUri((DD) ((ArrayList<?>) m.lFormats)
										.get(dvideo_list.get(pos).quality)));
						dvideo_list.get(pos).url = videosUri1;
						URL url = new URL(dvideo_list.get(pos).url);
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod("GET");
						connection.setDoInput(true);
						connection.setReadTimeout(60000);
						connection.connect();
						File check_size = new File(new File(PATH).getPath(),
								dvideo_list.get(pos).name + "."+dvideo_list.get(pos).ext);
						if (connection.getContentLength() == check_size
								.length()) {
							dvideo_list.get(pos).state = DD.State.COMPLETED;
							connection.disconnect();
							return "";

						}
						dvideo_list.get(pos).tot_bytes = connection
								.getContentLength();
						dvideo_list.get(pos).d_bytes = 0;
						if (check_size.exists()) {
							check_size.delete();
						}
					}
					Log.d("FILESIZE", "" + lenghtOfFile);
					// A server that ignores the range sends the whole file, which replaces the
					// bytes held.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						dvideo_list.get(pos).d_bytes = 0;
						dvideo_list.get(pos).tot_bytes = connection.getContentLength();
					}
					// Appends when bytes are held, as in the block above.
					FileOutputStream output = new FileOutputStream(new File(PATH, dvideo_list
							.get(pos).name + "."+dvideo_list
							.get(pos).ext), dvideo_list.get(pos).d_bytes > 0);

					input = connection.getInputStream();

					dvideo_list.get(pos).state = DD.State.DOWNLOADING;

					// input stream to read file - with 200k buffer
					byte data[] = new byte[204800];

					int count;
					while ((count = input.read(data)) > 0) {
						output.write(data, 0, count);
						dvideo_list.get(pos).d_bytes += count;
						last_modified = connection.getHeaderField("Last-Modified");
						if (dvideo_list.get(pos).state == DD.State.PAUSED) {
							return "";
						}
					}

					// flushing output
					output.close();

					// closing streams

					input.close();
					connection.disconnect();
					// a stream that ended before the full size is a failed download
					dvideo_list.get(pos).state = dvideo_list.get(pos).d_bytes < dvideo_list.get(pos).tot_bytes
							? DD.State.ERROR_IN_DOWNLOAD : DD.State.COMPLETED;
					return "";
				} catch (Exception o) {
					if (dvideo_list.get(pos).state == DD.State.PAUSED) {
						return "";
					}
					// Same 3-second poll as above, ended only by a pause or a reconnect.
					do {
						if (isConnectingToInternet()) {
							// reconnect and resume from the bytes already written
							try {
								URL url = new URL(dvideo_list.get(pos).url);
								connection = (HttpURLConnection) url
										.openConnection();
								connection.setRequestProperty("If-Range",
										last_modified);
								connection.setRequestProperty("Range", "bytes="
										+ (dvideo_list.get(pos).d_bytes) + "-");
							} catch (Exception E) {

							}
							continue download;
						}
						try {
							Thread.sleep(3000);
						} catch (Exception E) {

						}
					} while (dvideo_list.get(pos).state != DD.State.PAUSED);
					return "";
				}
			}
		}
		// The only non-empty result gethid returns.
		return packageName;

	}
	/**
	 * Shared by every caller; gethid reads and writes only its element at index 99, so the list
	 * must already be assigned and hold at least 100 entries.
	 */
	static ArrayList<DD> dvideo_list;
}

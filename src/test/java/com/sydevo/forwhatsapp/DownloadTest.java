/*
 * Runs DownloadContentService and DownloadContentTask against a local HTTP server. serve points
 * the JVM's HTTP proxy settings at that server, so every request the app makes, whatever host it
 * names, arrives there; tearDown clears those settings and stops the server. Tests wait for the
 * stored date stamp and the service's downloading flag, then check the cached files under the
 * storage location.
 */
package com.sydevo.forwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.sydevo.forwhatsapp.services.DownloadContentService;
import com.sydevo.forwhatsapp.tasks.DownloadContentTask;
import com.sydevo.forwhatsapp.utils.Utils;

import imagesapi.ImagesApiServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The images API is the stand-in in stubs/, reached as the app would: through the proxy. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Rule
	public TemporaryFolder api = new TemporaryFolder();

	private Application app;
	private String storage;
	private HttpServer server;

	@Before
	public void setUp() {
		Host.freshProcess();
		app = RuntimeEnvironment.getApplication();
		storage = Utils.getStorageLocation(app);
	}

	@After
	public void tearDown() {
		// Every test must have called serve, or server is null here.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Test
	public void firstBootFillsEachCategoryWithTheBundledPictures() throws Exception {
		// Port 0 lets the system pick a free port, which serve reads back.
		serve(ImagesApiServer.start(api.getRoot(), 0));

		Robolectric.buildService(DownloadContentService.class).create();

		// Done once the date stamp is written and the service's flag has been cleared.
		assertTrue(Host.waitFor(() -> stamp() != null && !DownloadContentService.downloading));
		// Bundled pictures are cached under their category folder, with .png.cached after the
		// name.
		String[] bundled = { "Smileys/smiley", "Memes/meme", "Faces/face", "Animals/animal" };
		for (String picture : bundled) {
			assertNotNull(BitmapFactory.decodeFile(storage + picture + ".png.cached"));
		}
	}

	@Test
	public void feedPicturesLandInTheirCategoriesOncePerDay() throws Exception {
		Host.picture(new File(api.getRoot(), "Memes/cat.png"), 20, 20, Color.GREEN, 0);
		serve(ImagesApiServer.start(api.getRoot(), 0));

		ServiceController<DownloadContentService> service = Robolectric.buildService(
				DownloadContentService.class).create();

		assertTrue(Host.waitFor(() -> stamp() != null && !DownloadContentService.downloading));
		service.destroy();
		// Once destroyed, the service no longer listens for connectivity changes.
		assertFalse("no downloads once stopped", shadowOf(app).hasReceiverForIntent(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
		// The stamp is today's date as year-month-day, without padding.
		assertEquals(new SimpleDateFormat("y-M-d").format(new Date()), stamp());
		// A feed picture is cached as the hash of its path under the API root with the sign bit
		// cleared, so it is never negative, then an underscore, the name and CACHED_EXT.
		File cat = new File(storage + "Memes/" + ("Memes/cat.png".hashCode() & 0x7fffffff)
				+ "_cat.png" + Utils.CACHED_EXT);
		assertEquals(Color.GREEN, BitmapFactory.decodeFile(cat.getPath()).getPixel(10, 10));

		cat.delete();
		// The stamp already holds today, so a second run downloads nothing and the deleted file
		// stays gone.
		run(new DownloadContentTask(app));
		assertFalse(cat.exists());
	}

	@Test
	public void feedItemLeavingTheStorageIsNotWritten() throws Exception {
		final File picture = Host.picture(api.newFile("p.png"), 20, 20, Color.BLUE, 0);
		HttpServer feed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Requests whose path ends in /imagenes get a two-item feed; every other request,
		// including the proxied picture URL, gets the PNG's bytes.
		feed.createContext("/", exchange -> {
			boolean isFeed = exchange.getRequestURI().getPath().endsWith("/imagenes");
			// Item 1 is in category 2; item 2's category climbs out of the storage directory.
			byte[] body = isFeed ? ("<r><imagenes>"
					+ "<item><id>1</id><name>in</name><categoria>2</categoria>"
					+ "<path>http://pictures.example/p.png</path></item>"
					+ "<item><id>2</id><name>out</name><categoria>../x</categoria>"
					+ "<path>http://pictures.example/p.png</path></item>"
					+ "</imagenes></r>").getBytes() : Files.readAllBytes(picture.toPath());
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		feed.start();
		serve(feed);

		run(new DownloadContentTask(app));

		// Category 2 is cached into Smileys, under the id, an underscore and the name.
		assertTrue(new File(storage + "Smileys/1_in" + Utils.CACHED_EXT).exists());
		// Nothing for the second item is written outside the storage location.
		assertFalse(new File(storage + "../x/2_out" + Utils.CACHED_EXT).exists());
	}

	private void serve(HttpServer started) {
		server = started;
		// http.proxyHost and http.proxyPort are the standard JVM settings that HttpURLConnection
		// follows.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	private String stamp() {
		return PreferenceManager.getDefaultSharedPreferences(app)
				.getString(app.getString(R.string.pref_stamp), null);
	}

	/**
	 * The task's onPostExecute runs on the main looper, so the wait idles it until the task
	 * reports FINISHED.
	 */
	private static void run(DownloadContentTask task) throws Exception {
		task.execute();
		Host.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}
}

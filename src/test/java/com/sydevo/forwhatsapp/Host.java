/*
 * Helpers the tests share: clearing static app state, running the main looper until a condition
 * holds, and writing solid-colour PNG files with a chosen modification time.
 */
package com.sydevo.forwhatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sydevo.forwhatsapp.services.DownloadContentService;
import com.sydevo.forwhatsapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the tests do as the phone: run the main looper, and make pictures. */
final class Host {

	private Host() {
	}

	/** Each test is a new process: nothing cached from the last one. */
	static void freshProcess() {
		// Drops the storage choice cached by Utils and clears the service's static downloading
		// flag.
		Utils.unregister();
		DownloadContentService.downloading = false;
	}

	/** Runs the main looper, while background threads work, until done or 15 s have passed. */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 300 passes of 50 ms make the 15 s limit; the check follows each idle, so work already
		// queued on the looper counts before any sleep.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	static File picture(File file, int width, int height, int color, long modified)
			throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The tests set this to fix which picture counts as the newest.
		file.setLastModified(modified);
		return file;
	}
}

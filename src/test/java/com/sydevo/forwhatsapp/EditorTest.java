/*
 * Opens a white 600x600 picture from the browser into the editor and checks what its buttons do:
 * top and bottom text, wrapped text, a colour picked in AmbilWarnaDialog, and saving to Sent
 * before offering a send intent through a chooser. Because the picture is white, any non-white
 * pixel marks drawn text, which inked looks for row by row.
 */
package com.sydevo.forwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.sydevo.forwhatsapp.fragments.BrowserFragment;
import com.sydevo.forwhatsapp.fragments.ImageFragment;
import com.sydevo.forwhatsapp.utils.Utils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	private MasterActivity master;

	/** A white 600x600 smiley, opened from the browser. */
	@Before
	public void openPicture() throws Exception {
		Host.freshProcess();
		File smileys = new File(Utils.getStorageLocation(RuntimeEnvironment.getApplication()),
				"Smileys");
		// Written before the activity starts, so the grid it opens with already lists it.
		Host.picture(new File(smileys, "white.png"), 600, 600, Color.WHITE, 0);
		master = Robolectric.buildActivity(MasterActivity.class).setup().get();
		final GridView grid = (GridView) master.findViewById(R.id.picturesBrowser);
		Host.waitFor(() -> grid.getChildCount() > 0);

		// Tapping the first cell opens the editor; the wait lets the fragment swap run.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Host.waitFor(() -> shown() instanceof ImageFragment);
	}

	@Test
	public void tappedThumbnailShowsInTheEditor() {
		Bitmap picture = picture();
		assertEquals(600, picture.getWidth());
		assertEquals(Color.WHITE, picture.getPixel(300, 300));
	}

	@Test
	public void textGoesOnTopAndBottomAndBackLeavesTextModeThenEditor() {
		click(R.id.textButton);
		assertEquals(View.VISIBLE, master.findViewById(R.id.topTextLayout).getVisibility());
		type(R.id.topText, "TOP LINE");
		type(R.id.botText, "BOTTOM LINE");
		click(R.id.readyButton);

		Bitmap picture = picture();
		// Top text lands in the first 60 rows and bottom text in the last 60, leaving the middle
		// white.
		assertTrue(inked(picture, 0, 60));
		assertTrue(inked(picture, 540, 600));
		assertFalse(inked(picture, 100, 500));

		click(R.id.textButton);
		// The first Back leaves text mode but keeps the editor; the second returns to the browser.
		click(R.id.backButton);
		assertEquals(View.INVISIBLE, master.findViewById(R.id.topTextLayout).getVisibility());
		assertTrue(shown() instanceof ImageFragment);
		click(R.id.backButton);
		assertTrue(shown() instanceof BrowserFragment);
	}

	@Test
	public void bottomTextWrappedToThreeLinesEndsAtTheBottomEdge() {
		click(R.id.textButton);
		// Long enough to wrap to three lines across a 600-pixel picture.
		type(R.id.botText, "WRAP bbbbbbbbbbbbbbbbbbbbbbbbb cccc");
		click(R.id.readyButton);

		// The block is anchored to the bottom edge, so its first line starts well above the last
		// 60 rows.
		assertTrue("first of three lines", inked(picture(), 460, 515));
	}

	@Test
	public void pickedColourPaintsTheText() throws Exception {
		click(R.id.topColorButton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		float height = master.getResources().getDimension(R.dimen.ambilwarna_hsvHeight);
		float width = master.getResources().getDimension(R.dimen.ambilwarna_hsvWidth);
		// Hue strip touched two thirds of the way down: hue 360 × (1 − 2/3) = 120, green.
		touch(dialog.findViewById(R.id.ambilwarna_viewHue), 0, height * 2 / 3);
		// Square touched at its top-right corner: saturation and brightness both 1, so pure green,
		// with red 0 and green 255.
		touch(dialog.findViewById(R.id.ambilwarna_viewSatBri), width, 0);
		int picked = ((ColorDrawable) dialog.findViewById(R.id.ambilwarna_warnaBaru)
				.getBackground()).getColor();
		assertEquals(0, Color.red(picked));
		assertEquals(255, Color.green(picked));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the OK click to close the dialog.
		Host.waitFor(() -> !dialog.isShowing());

		click(R.id.textButton);
		type(R.id.topText, "GREEN");
		click(R.id.readyButton);

		Bitmap picture = picture();
		boolean found = false;
		// Searches the top 60 rows for a pixel in exactly the picked colour.
		for (int x = 0; x < 600 && !found; x++) {
			for (int y = 0; y < 60 && !found; y++) {
				found = picture.getPixel(x, y) == picked;
			}
		}
		assertTrue(found);
	}

	@Test
	public void shareSavesTheUntouchedPictureInSentAndOffersIt() {
		click(R.id.sharePicButton);

		File saved = sent();
		Bitmap png = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(600, png.getWidth());
		// No pixel anywhere is inked, so the saved copy carries no text.
		assertFalse(inked(png, 0, 600));
		Intent send = shared();
		// No package, so the chooser offers every app that accepts the image.
		assertNull(send.getPackage());
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void whatsappGetsThePictureWithItsPendingText() {
		click(R.id.textButton);
		type(R.id.topText, "HELLO");
		// Ready is never pressed, yet the typed text is drawn into the saved copy.
		click(R.id.whatsappButton);

		File saved = sent();
		assertTrue(inked(BitmapFactory.decodeFile(saved.getPath()), 0, 60));
		Intent send = shared();
		// This send intent is bound to one package instead of leaving the choice open.
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	private Object shown() {
		return master.getSupportFragmentManager().findFragmentById(R.id.fragmentView);
	}

	private Bitmap picture() {
		ImageView view = (ImageView) master.findViewById(R.id.pictureView);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private void click(int id) {
		master.findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) master.findViewById(id)).setText(text);
	}

	private static void touch(View view, float x, float y) {
		// A single down event at (x, y) is enough, since the dialog's listener acts on every event
		// it gets.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Whether any pixel in rows from to to (exclusive) is not white. */
	private static boolean inked(Bitmap bitmap, int from, int to) {
		for (int y = from; y < to; y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) != Color.WHITE) {
					return true;
				}
			}
		}
		return false;
	}

	private File sent() {
		// Exactly one PNG must be in Sent: the one this test's share saved.
		File[] sent = new File(Utils.getStorageLocation(master), "Sent").listFiles();
		assertEquals(1, sent.length);
		assertTrue(sent[0].getName().endsWith(".png"));
		return sent[0];
	}

	private Intent shared() {
		// The started activity must be a chooser wrapping an image ACTION_SEND intent.
		Intent chooser = shadowOf(master).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		return send;
	}
}

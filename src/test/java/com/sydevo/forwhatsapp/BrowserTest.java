/*
 * Drives MasterActivity's browser: category thumbnails in newest-first order with more loaded on
 * scrolling, and the explorer's gallery, camera and web-search buttons. Each test starts from a
 * fresh activity, runs the main looper while background work finishes, then reads the grid, the
 * editor's ImageView or the intent the activity started.
 */
package com.sydevo.forwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.sydevo.forwhatsapp.adapters.ImageAdapter;
import com.sydevo.forwhatsapp.fragments.ImageFragment;
import com.sydevo.forwhatsapp.utils.Utils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	private MasterActivity master;

	@Before
	public void setUp() {
		Host.freshProcess();
		master = Robolectric.buildActivity(MasterActivity.class).setup().get();
	}

	@Test
	public void categoryShowsNewestThumbnailsFirstAndGrowsAtTheEnd() throws Exception {
		// This is the default shared-preferences file, the one the preference screen writes; the
		// quantity is stored as a string, as an edit-text preference keeps it.
		master.getSharedPreferences(master.getPackageName() + "_preferences", 0).edit()
				.putString(master.getString(R.string.pref_quantity), "30").commit();
		File memes = new File(Utils.getStorageLocation(master), "Memes");
		for (int i = 0; i < 25; i++) {
			// Picture i is red i × 10 and modified at i × 100 s, so 24.png is the newest and has
			// red 240.
			Host.picture(new File(memes, i + ".png"), 60, 40, Color.rgb(i * 10, 0, 0), i * 100000L);
		}

		master.findViewById(R.id.memesButton).performClick();

		final GridView grid = (GridView) master.findViewById(R.id.picturesBrowser);
		// A cell's drawable stays an AsyncDrawable until its BitmapWorkerTask sets the decoded
		// bitmap, so this waits for the first real thumbnail.
		assertTrue("thumbnails shown", Host.waitFor(() -> grid.getChildCount() > 0
				&& !(((ImageView) grid.getChildAt(0)).getDrawable()
						instanceof ImageAdapter.AsyncDrawable)));
		// 25 pictures exist, yet only 21 are listed before any scrolling.
		assertEquals(21, grid.getCount());
		assertTrue(((ImageAdapter) grid.getAdapter()).mThumbPaths[0].endsWith("/24.png"));
		Drawable first = ((ImageView) grid.getChildAt(0)).getDrawable();
		// Newest first: the first cell shows 24.png's red 240.
		assertEquals(Color.rgb(240, 0, 0), ((BitmapDrawable) first).getBitmap().getPixel(5, 5));

		// Bringing the last listed cell into view and then reporting an idle scroll loads the
		// remaining four pictures.
		grid.setSelection(20);
		Host.waitFor(() -> grid.getLastVisiblePosition() == 20);
		master.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(25, grid.getCount());
	}

	@Test
	public void galleryPictureOpensInTheEditor() throws Exception {
		// A 90x50 blue picture in the app's files, returned below as the gallery's choice.
		File picked = Host.picture(new File(master.getFilesDir(), "picked.png"), 90, 50,
				Color.BLUE, 0);
		master.findViewById(R.id.explorerButton).performClick();
		master.findViewById(R.id.galleryButton).performClick();
		IntentForResult pick = shadowOf(master).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// The picker's result carries the file's URI as its data.
		shadowOf(master).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));

		Bitmap shown = editorPicture();
		// Width 90: the editor holds the picture at full size.
		assertEquals(90, shown.getWidth());
		assertEquals(Color.BLUE, shown.getPixel(45, 25));
	}

	@Test
	public void cameraPhotoIsTurnedSavedAndOpened() throws Exception {
		ResolveInfo cameraApp = new ResolveInfo();
		cameraApp.activityInfo = new ActivityInfo();
		cameraApp.activityInfo.packageName = "com.camera";
		cameraApp.activityInfo.name = "com.camera.Capture";
		// A camera feature plus one activity answering the capture intent make the camera button
		// launch that activity.
		shadowOf(master.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(master.getPackageManager()).addResolveInfoForIntent(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
		master.findViewById(R.id.explorerButton).performClick();
		master.findViewById(R.id.cameraButton).performClick();
		IntentForResult capture = shadowOf(master).getNextStartedActivityForResult();
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The app names where the photo must go; the test writes a 300x200 green photo there, as
		// the camera would, then returns OK with no data.
		File photo = Host.picture(new File(output.getPath()), 300, 200, Color.GREEN, 0);

		shadowOf(master).receiveResult(capture.intent, Activity.RESULT_OK, null);

		Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
		// Read back as 200x300: the app turned the photo a quarter turn and wrote it over the same
		// file.
		assertEquals(200, saved.getWidth());
		assertEquals(300, saved.getHeight());
		assertEquals(200, editorPicture().getWidth());
	}

	@Test
	public void webSearchOpensTheImageSearch() {
		master.findViewById(R.id.explorerButton).performClick();
		master.findViewById(R.id.websearchButton).performClick();

		Intent view = shadowOf(master).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Utils.googleUrl, view.getDataString());
	}

	/**
	 * Waits until ImageFragment has taken the browser's place in fragmentView; the wait's result
	 * is not checked, so a timeout surfaces as a failed lookup or cast.
	 */
	private Bitmap editorPicture() throws Exception {
		Host.waitFor(() -> master.getSupportFragmentManager()
				.findFragmentById(R.id.fragmentView) instanceof ImageFragment);
		ImageView picture = (ImageView) master.findViewById(R.id.pictureView);
		return ((BitmapDrawable) picture.getDrawable()).getBitmap();
	}
}

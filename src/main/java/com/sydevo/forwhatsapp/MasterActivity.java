/*
 * Hosts a category browser fragment and an image editor fragment in one container, shows a banner
 * ad, and opens a url passed in a push data extra. Picking a grid item, a gallery image or a
 * camera shot goes through goToImage, which stores image_path and swaps in the editor on the back
 * stack. initBrowser and initImageMode look up views by id, so each must run once its layout is on
 * screen. In the editor, text from two boxes is drawn onto a copy of the picture, saved as a PNG
 * in the Sent folder and shared through ACTION_SEND.
 */
package com.sydevo.forwhatsapp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdView;
import com.sydevo.forwhatsapp.adapters.ImageAdapter;
import com.sydevo.forwhatsapp.fragments.BrowserFragment;
import com.sydevo.forwhatsapp.fragments.ImageFragment;
import com.sydevo.forwhatsapp.utils.AmbilWarnaDialog;
import com.sydevo.forwhatsapp.utils.AmbilWarnaDialog.OnAmbilWarnaListener;
import com.sydevo.forwhatsapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class MasterActivity extends FragmentActivity implements
		AbsListView.OnScrollListener {

	/**
	 * Retries the banner on each connectivity broadcast until one has loaded; only the listener's
	 * onReceiveAd sets isAdLoaded, so failed loads keep retrying on later network changes.
	 */
	private final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				if (!isAdLoaded) {
					try {
						// Errors are swallowed here; the next connectivity change tries again.
						mAdView.loadAd(new AdRequest());
					} catch (Exception e) {
					}
				}
			} else {
				Log.d("ImgWhatsApp", "Network not connected.");
			}
		}
	};

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Unregistering a receiver that is not registered throws IllegalArgumentException;
		// registration happens in onCreate, so it is released here, where the activity ends.
		try {
			unregisterReceiver(networkStateReceiver);
		} catch (Exception e) {
		}
	}

	// banner ad
	private AdView mAdView;
	private boolean isAdLoaded = false;
	private ImageView ownAd;

	// category browser
	private LinearLayout explorerLayout;
	private GridView pictureBrowser;
	public RadioGroup radio;
	/**
	 * Id of the selected category button, compared in toggleCategory to skip reloading the same
	 * category.
	 */
	private int activeCategory;
	private String categoryName;
	private ImageAdapter imageAdapter;

	// fragment
	private FragmentManager mFragmentManager;

	// image mode
	private String image_path;
	/**
	 * Picture as decoded; blendTextAndPicture rebuilds mod_bitmap from it each time, so text never
	 * accumulates on it.
	 */
	Bitmap orig_bitmap;
	/**
	 * Picture with text drawn on; null until a blend, and savePicture writes orig_bitmap while it
	 * is null.
	 */
	Bitmap mod_bitmap;
	ImageView picture_view;
	EditText top_edit;
	EditText bot_edit;
	ImageButton text_btn;
	Button ready_btn;
	LinearLayout top_box;
	LinearLayout bot_box;
	/**
	 * Last picked colours, passed to the colour dialog as its starting value; they begin black,
	 * matching a new Paint's default colour.
	 */
	private int top_color;
	private int bot_color;
	Paint top_paint;
	Paint bot_paint;

	// text mode
	private boolean top_text;
	/**
	 * Forces the first toggleCategory after initBrowser to load even when activeCategory still
	 * holds the same button id.
	 */
	private boolean begin = true;
	/**
	 * True while the text boxes are shown; the back, share and send buttons check it first.
	 */
	private boolean text_mode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master);

		mAdView = (AdView) findViewById(R.id.ad);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onReceiveAd(Ad ad) {
				isAdLoaded = true;
			}

			@Override
			public void onPresentScreen(Ad ad) {
			}

			@Override
			public void onLeaveApplication(Ad ad) {
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
			}

			@Override
			public void onDismissScreen(Ad ad) {
			}
		});

		// First request made right away; the receiver covers later retries.
		mAdView.loadAd(new AdRequest());

		// The own banner image is shown only when Utils holds a file path for it.
		if (Utils.bannerPath != null) {
			ownAd = (ImageView) findViewById(R.id.otherAdView);
			Bitmap bmp = BitmapFactory.decodeFile(Utils.bannerPath);
			ownAd.setImageBitmap(bmp);
		}

		IntentFilter mNetworkStateFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkStateReceiver, mNetworkStateFilter);

		mFragmentManager = getSupportFragmentManager();

		// When the activity is recreated, the fragment manager restores the existing fragment, so
		// adding one here would duplicate it; the early return also skips the push url handling
		// below.
		if (findViewById(R.id.fragmentView) != null) {
			if (savedInstanceState != null) {
				return;
			}

			BrowserFragment firstFragment = new BrowserFragment();

			firstFragment.setArguments(getIntent().getExtras());

			mFragmentManager.beginTransaction()
					.add(R.id.fragmentView, firstFragment).commit();
		}

		try {
			// A missing extra, bad JSON or absent url key throws and lands in the empty catch, so
			// a normal launch opens nothing.
			JSONObject dataJson = new JSONObject(getIntent().getStringExtra(
					"com.parse.Data"));

			String url = dataJson.getString("url");

			if (!TextUtils.isEmpty(url)) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				startActivity(intent);
			}

		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handled items return true; others are passed to the superclass.
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.action_share:
			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(
					R.string.share_app));
			sharingIntent.setType("text/plain");
			startActivity(Intent.createChooser(sharingIntent, getResources()
					.getString(R.string.share_via)));
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public void onBannerClicked(View item) {
		// open the banner link, adding a scheme if it has none
		String url;
		if (Utils.bannerUrl.startsWith("http://")) {
			url = Utils.bannerUrl;
		} else {
			url = "http://" + Utils.bannerUrl;
		}
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	public void onShareAppButtonClicked(View item) {

		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	public void onExitAppButtonClicked(View item) {

		finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Once scrolling stops within three items of the end the adapter grows, e.g. count 30 with
		// last visible 27.
		if (scrollState == SCROLL_STATE_IDLE) {
			int last = pictureBrowser.getLastVisiblePosition();
			int count = pictureBrowser.getCount();
			if (last >= (count - 3)) {
				// imageAdapter stays null until a non-explorer category has been chosen.
				if (imageAdapter != null) {
					imageAdapter.addCount();
					imageAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Must run before toggleCategory, which uses explorerLayout and pictureBrowser; resetting
	 * begin makes the next toggle reload even the same category into the newly found views.
	 */
	public void initBrowser() {

		radio = (RadioGroup) findViewById(R.id.categoriesGroup);

		explorerLayout = (LinearLayout) findViewById(R.id.explorerLayout);

		pictureBrowser = (GridView) findViewById(R.id.picturesBrowser);
		pictureBrowser.setOnScrollListener(this);
		pictureBrowser.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Grid position indexes mThumbPaths directly.
				String path = imageAdapter.mThumbPaths[position];
				goToImage(path);
			}
		});

		begin = true;
	}

	private void goToImage(String path) {

		// Stored before the swap because initImageMode reads image_path when the editor sets up.
		image_path = path;

		ImageFragment newFragment = new ImageFragment();

		FragmentTransaction transaction = mFragmentManager.beginTransaction();

		transaction.replace(R.id.fragmentView, newFragment);
		// The back stack entry lets popBackStackImmediate in onBackButtonClicked return to the
		// browser.
		transaction.addToBackStack(null);

		transaction.commit();
	}

	/**
	 * True when at least one activity resolves the bare action under MATCH_DEFAULT_ONLY.
	 */
	private boolean isIntentAvailable(String action) {
		final PackageManager packageManager = getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public void onCategoryToggled(View view) {

		int button = view.getId();
		toggleCategory(button);
	}

	public void toggleCategory(int button) {

		// Repeat taps on the active button do nothing unless begin is set.
		if ((activeCategory != button) || begin) {

			begin = false;
			activeCategory = button;

			// An id not listed leaves categoryName as it was.
			switch (activeCategory) {
			case R.id.sentButton:
				categoryName = "Sent";
				break;
			case R.id.smileysButton:
				categoryName = "Smileys";
				break;
			case R.id.memesButton:
				categoryName = "Memes";
				break;
			case R.id.facesButton:
				categoryName = "Faces";
				break;
			case R.id.animalsButton:
				categoryName = "Animals";
				break;
			case R.id.explorerButton:
				categoryName = "Explorer";
				break;
			}

			if (activeCategory == R.id.explorerButton) {
				explorerLayout.setVisibility(View.VISIBLE);
				pictureBrowser.setVisibility(View.GONE);

				// The camera button is hidden when the device lacks a camera or nothing handles
				// ACTION_IMAGE_CAPTURE.
				if (!getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA)
						|| !isIntentAvailable(MediaStore.ACTION_IMAGE_CAPTURE)) {
					findViewById(R.id.cameraButton).setVisibility(View.GONE);
				}
			} else {
				explorerLayout.setVisibility(View.GONE);
				pictureBrowser.setVisibility(View.VISIBLE);

				// A new adapter replaces the old one on each switch, so adapter state does not
				// carry between categories.
				imageAdapter = new ImageAdapter(this);
				pictureBrowser.setAdapter(imageAdapter);
				imageAdapter.setData(Utils.getImagesForCategory(this,
						categoryName));
			}
		}
	}

	/**
	 * Maps a content uri to a file path through the DATA column of the first row.
	 */
	private String getRealPathFromURI(Uri contentURI) {
		String result;
		Cursor cursor = getContentResolver().query(contentURI, null, null, null,
				null);
		if (cursor == null) { // no provider row: use the uri's own path
			result = contentURI.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(ImageColumns.DATA);
			result = cursor.getString(idx);
			cursor.close();
		}
		return result;
	}

	/**
	 * Picks inSampleSize from the bounds of an inJustDecodeBounds pass: above 512 px on either
	 * side it divides the shorter side by 512 and rounds. E.g. 3264x2448 gives round(2448/512) =
	 * round(4.78) = 5, 1200x1600 gives 2, and 400x300 gives 1. A very thin image can round to 0,
	 * which BitmapFactory treats as 1.
	 */
	private int getSampleSize(Options options) {

		int result;

		int height = options.outHeight;
		int width = options.outWidth;
		int max = 512;

		if (height > max || width > max) {

			if (width > height) {
				result = Math.round((float) height / (float) max);
			} else {
				result = Math.round((float) width / (float) max);
			}
		} else {
			result = 1;
		}

		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case Utils.RESULT_GALLERY:
			// return from gallery
			if (data != null) {
				String path = getRealPathFromURI(data.getData());
				goToImage(path);
			}
			break;

		case Utils.RESULT_CAMERA:
			// return from camera
			if (resultCode == RESULT_OK) {

				// load the captured picture downsampled and rotate it by 90 degrees
				File f = Utils.getImageFile(this, false);
				String path = f.getAbsolutePath();

				Options options = new Options();
				// The first decode only fills outWidth and outHeight; the second decodes at the
				// chosen sample size to keep memory down.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = getSampleSize(options);
				options.inJustDecodeBounds = false;

				Bitmap bmp = BitmapFactory.decodeFile(path, options);

				int w = bmp.getWidth();
				int h = bmp.getHeight();
				Matrix mtx = new Matrix();
				// Every camera picture is turned a quarter turn clockwise, whatever its original
				// orientation.
				mtx.preRotate(90);

				// Filtering is on, so the rotated resample is smoothed.
				Bitmap rc = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);

				FileOutputStream out = null;
				try {
					// save picture
					out = new FileOutputStream(f);
					// The rotated picture overwrites the captured file; PNG is lossless and
					// ignores the quality value 90.
					rc.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					try { out.close(); } catch (Exception ce) { }
					// On a write failure the break leaves the switch without opening the editor.
					break;
				}

				goToImage(f.getAbsolutePath());
			}

			break;
		}
	}

	public void onGalleryButtonClicked(View view) {

		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryIntent, Utils.RESULT_GALLERY);
	}

	public void onCameraButtonClicked(View view) {

		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the picture to a file, so the RESULT_CAMERA branch
		// reads it from a file rather than from the result intent.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(Utils.getImageFile(this, true)));
		startActivityForResult(takePictureIntent, Utils.RESULT_CAMERA);
	}

	public void onWebsearchButtonClicked(View view) {

		Uri uri = Uri.parse(Utils.googleUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Needs image_path from goToImage and the editor layout on screen; decodes that file with the
	 * same two-pass sampling as the camera branch. Colours and paints start over on every call,
	 * and mod_bitmap is cleared so a save before any blend writes the original.
	 */
	public void initImageMode() {

		top_color = Color.BLACK;
		bot_color = Color.BLACK;

		picture_view = (ImageView) findViewById(R.id.pictureView);
		top_box = (LinearLayout) findViewById(R.id.topTextLayout);
		bot_box = (LinearLayout) findViewById(R.id.botTextLayout);
		text_btn = (ImageButton) findViewById(R.id.textButton);
		ready_btn = (Button) findViewById(R.id.readyButton);
		top_edit = (EditText) findViewById(R.id.topText);
		bot_edit = (EditText) findViewById(R.id.botText);

		top_paint = new Paint();
		top_paint.setTextAlign(Paint.Align.CENTER);

		bot_paint = new Paint();
		bot_paint.setTextAlign(Paint.Align.CENTER);

		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image_path, options);

		options.inSampleSize = getSampleSize(options);
		options.inJustDecodeBounds = false;

		orig_bitmap = BitmapFactory.decodeFile(image_path, options);

		picture_view.setImageBitmap(orig_bitmap);
		mod_bitmap = null;
	}

	public void onBackButtonClicked(View view) {

		// In text mode Back only hides the text boxes; otherwise it pops the editor off the back
		// stack.
		if (text_mode) {
			setTextMode(false);
		} else {
			mFragmentManager.popBackStackImmediate();
		}
	}

	public void onReadyButtonClicked(View view) {

		blendTextAndPicture();
		setTextMode(false);
	}

	/**
	 * Shows or hides both text boxes and swaps the text and ready buttons; hidden boxes use
	 * INVISIBLE, which keeps their space in the layout.
	 */
	private void setTextMode(boolean enabled) {

		if (enabled) {
			top_box.setVisibility(View.VISIBLE);
			bot_box.setVisibility(View.VISIBLE);
			text_btn.setVisibility(View.GONE);
			ready_btn.setVisibility(View.VISIBLE);
		} else {
			top_box.setVisibility(View.INVISIBLE);
			bot_box.setVisibility(View.INVISIBLE);
			text_btn.setVisibility(View.VISIBLE);
			ready_btn.setVisibility(View.INVISIBLE);
		}

		text_mode = enabled;
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	private String savePicture() {
		// save picture
		String path = "";

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String filename = timeStamp + ".png";
		File folder = new File(Utils.getStorageLocation(this) + "/" + "Sent"
				+ "/");
		// mkdirs creates missing parent folders; a failure surfaces as the stream error below.
		folder.mkdirs();
		File file = new File(folder, filename);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);

			if (mod_bitmap != null) {
				mod_bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			} else {
				orig_bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			}

			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			try { out.close(); } catch (Exception ce) { }
			file.delete();
			return path;
		}

		path = file.getAbsolutePath();

		return path;
	}

	public void onSharePicButtonClicked(View view) {

		// Pending text is blended first so the saved file includes it.
		if (text_mode) {
			blendTextAndPicture();
			setTextMode(false);
		}

		String path = savePicture();

		if (path != "") {
			sharePicture(path, false);
		}
	}

	/**
	 * Rebuilds mod_bitmap from orig_bitmap, so repeated blends replace earlier text rather than
	 * stacking it; with both boxes blank, mod_bitmap simply points at the original.
	 */
	private void blendTextAndPicture() {

		String top_text = top_edit.getText().toString().trim();
		String bot_text = bot_edit.getText().toString().trim();

		if (top_text.length() > 0 || bot_text.length() > 0) {

			// If no decoded bitmap exists, the picture is taken from the ImageView's drawing cache
			// and copied before the cache is destroyed.
			if (orig_bitmap == null) {
				picture_view.buildDrawingCache();
				orig_bitmap = picture_view.getDrawingCache();
				int w = orig_bitmap.getWidth();
				int h = orig_bitmap.getHeight();
				orig_bitmap = Bitmap.createBitmap(orig_bitmap, 0, 0, w, h);
				picture_view.destroyDrawingCache();
			}

			mod_bitmap = Bitmap.createBitmap(orig_bitmap);

			// Each call draws onto a new bitmap built from mod_bitmap, so orig_bitmap itself is
			// never drawn on.
			insertTextIntoImage(top_text, true);
			insertTextIntoImage(bot_text, false);
		} else {
			mod_bitmap = orig_bitmap;
		}

		picture_view.setImageBitmap(mod_bitmap);
	}

	private void sharePicture(String path, boolean toWhatsapp) {

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");

		if (toWhatsapp) {
			share.setPackage("com.whatsapp");
		}

		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		try {
			startActivity(Intent.createChooser(share,
					getString(R.string.share_via)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as onSharePicButtonClicked, but the share is limited to one package.
	 */
	public void onWhatsappButtonClicked(View view) {

		if (text_mode) {
			blendTextAndPicture();
			setTextMode(false);
		}

		String path = savePicture();
		if (path != "") {
			sharePicture(path, true);
		}
	}

	public void onTextButtonClicked(View view) {

		setTextMode(true);
	}

	/**
	 * Any view other than topColorButton edits the bottom line. onOk sets that paint's colour with
	 * a 1 px black shadow and keeps it as the next starting colour; cancel changes nothing.
	 */
	public void onColorButtonClicked(View view) {

		int current;

		switch (view.getId()) {
		case R.id.topColorButton:
			top_text = true;
			current = top_color;
			break;
		default:
			top_text = false;
			current = bot_color;
		}

		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, current,
				new OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {

						if (top_text) {
							top_paint.setColor(color);
							top_paint.setShadowLayer(1.0f, 1.0f, 1.0f,
									Color.BLACK);
							top_color = color;
						} else {
							bot_paint.setColor(color);
							bot_paint.setShadowLayer(1.0f, 1.0f, 1.0f,
									Color.BLACK);
							bot_color = color;
						}
					}

					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
				});
		dialog.show();
	}

	/**
	 * Draws text onto mod_bitmap, centred across the width and wrapped at spaces: top rows run
	 * down from the top edge, bottom rows run up from the bottom edge. Size starts at width/15,
	 * e.g. 40 for a 600 px wide picture.
	 */
	private void insertTextIntoImage(String text, boolean top) {

		int width = mod_bitmap.getWidth();
		int height = mod_bitmap.getHeight();
		int text_len = text.length();
		int max_chars_row = 24;
		int text_lines = 1;
		int text_size = width / 15;

		// Over 48 chars, a row holds half the length and the size scales by 18/row, e.g. 60 chars
		// at width 600 gives rows of 30 and size 40*18/30 = 24.
		if (text_len > 48) {
			max_chars_row = text_len / 2;
			text_lines = 3;
			text_size *= 18f / max_chars_row;
		} else if (text_len > max_chars_row) {
			text_lines = 2;
		}

		// Canvas needs a mutable bitmap, and createBitmap copies are immutable, so the picture is
		// drawn first onto a fresh ARGB_8888 bitmap and the text goes on top.
		Bitmap comboImageBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(comboImageBitmap);

		comboImage.drawBitmap(mod_bitmap, 0f, 0f, null);

		int text_height;
		int lines = 0;
		Paint brush;

		if (top) {
			brush = top_paint;
		} else {
			brush = bot_paint;
		}

		// Empty text draws nothing but still replaces mod_bitmap with a copy.
		if (text_len > 0) {

			int rem_len = text_len;
			String rem_text = text;
			String cur_text;
			brush.setTextSize(text_size);

			if (!top) {
				// Counts the rows as the loop below wraps them; word breaks can need more rows
				// than the length alone gives.
				text_lines = 0;
				for (String t = text; t.length() > 0; text_lines++) {
					int len = t.length();
					t = t.trim();
					// E.g. "hello world this is a long caption" (34 chars, row 24) breaks at the
					// space at index 21, leaving "long caption" for a second row, so text_lines
					// ends at 2.
					int cut = t.lastIndexOf(" ", max_chars_row);
					t = len <= max_chars_row ? "" : t.substring(cut == -1 ? max_chars_row : cut + 1);
				}
			}

			while (rem_len > 0) {

				rem_text = rem_text.trim();

				// rem_len is the length left after the previous cut; the rest fits in one row when
				// it is at most max_chars_row.
				if (rem_len <= max_chars_row) {

					cur_text = rem_text;
					rem_len = 0;
				} else {

					// break at the last space within the row, or hard-cut the row
					int cut = rem_text.lastIndexOf(" ", max_chars_row);
					if (cut == -1) {
						cur_text = rem_text.substring(0, max_chars_row);
						rem_text = rem_text.substring(max_chars_row,
								rem_text.length());
					} else {
						cur_text = rem_text.substring(0, cut);
						rem_text = rem_text.substring(cut + 1,
								rem_text.length());
					}

					rem_len = rem_text.length();
				}

				if (top) {

					lines++;
					// Top baselines step down one text size per row, e.g. 40, 80, 120 at size 40.
					text_height = text_size * lines;
				} else {

					// Bottom lines count down the wrapped line total so the last baseline sits 5
					// px above the edge, e.g. two lines at size 40 on an 800 px image land at 755
					// and 795.
					text_lines--;
					text_height = height - (text_size * text_lines) - 5;
				}

				// Align.CENTER makes width/2 the centre of each row.
				comboImage.drawText(cur_text, width / 2, text_height, brush);
			}
		}

		// Replaces mod_bitmap, so the bottom call in blendTextAndPicture draws over the output of
		// the top call.
		mod_bitmap = Bitmap.createBitmap(comboImageBitmap);
	}
}

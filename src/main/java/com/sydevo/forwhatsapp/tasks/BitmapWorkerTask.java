/*
 * Turns a file path into a thumbnail-sized bitmap on a background thread and delivers it on the
 * main thread to the ImageView given at construction.
 */
package com.sydevo.forwhatsapp.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.sydevo.forwhatsapp.R;
import com.sydevo.forwhatsapp.adapters.ImageAdapter.AsyncDrawable;

import java.lang.ref.WeakReference;

/**
 * Decodes one thumbnail off the main thread. The view is held weakly, and the result is set only
 * while the view's AsyncDrawable still points at this task, so a recycled view keeps its newer
 * picture.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * The path being decoded; null until doInBackground starts.
	 */
	public String data;
	private final WeakReference<ImageView> imageViewReference;
	private final int side;

	public BitmapWorkerTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		// Read once here, on the constructing thread, so the background decode never touches the
		// view's resources.
		side = (int) imageView.getResources().getDimension(R.dimen.image_thumb_size);
	}

	@Override
	protected Bitmap doInBackground(String... params) {

		data = params[0];

		// Bounds first, then a power of two that keeps the shorter side at least the thumbnail's.
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(data, options);
		int shorter = Math.min(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Example with a side of 100 and a 1000x800 file: 800/2, 800/4 and 800/8 are all at least
		// 100 but 800/16 is not, so the sample size is 8 and the bitmap comes out about 125x100.
		// If the bounds cannot be read, both dimensions are -1, the size stays 1 and the decode
		// below returns null.
		while (shorter / (options.inSampleSize * 2) >= side) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(data, options);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {

		ImageView imageView = imageViewReference.get();
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable
					&& ((AsyncDrawable) drawable).getBitmapWorkerTask() == this) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}

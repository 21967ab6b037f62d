/*
 * Supplies square thumbnail ImageViews for a grid or list, revealing the paths given to setData in
 * pages of 21 as addCount is called. Each view decodes its picture off the UI thread through a
 * BitmapWorkerTask. The view's drawable is an AsyncDrawable that points back to that task, so when
 * a recycled view gets a new path, cancelPotentialWork can find and cancel the stale load before
 * starting another.
 */
package com.sydevo.forwhatsapp.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sydevo.forwhatsapp.R;
import com.sydevo.forwhatsapp.tasks.BitmapWorkerTask;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ImageAdapter extends BaseAdapter {
	/** VARIABLES **/
	private Context mContext;
	public String[] mThumbPaths;
	private int max_count = 21;
	/**
	 * Number of items reported to the list; it stays -1 until setData is called, and after that it
	 * never exceeds mThumbPaths.length.
	 */
	public int count = -1;
	private int side;
	
	/** CONSTRUCTOR **/
	public ImageAdapter(Context c) {
		mContext = c;
		// Thumbnail edge in pixels, used as both width and height of every cell.
		side = (int) mContext.getResources().getDimension(R.dimen.image_thumb_size);
	}
	
	/** METHODS **/
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Reveals the next page. With 50 paths, count goes 21, 42, then 50, because 42 + 21 is not
	 * below 50. Does nothing before setData.
	 */
	public void addCount() {
		if (mThumbPaths != null) {
			if ( (count + max_count) < mThumbPaths.length) {
				count += max_count;
			} else {
				count = mThumbPaths.length;
			}
		}
	}
	
	public void setData(String[] paths) {
		mThumbPaths = paths;
		
		/** Load only MaxCount IMAGES TO THE ADAPTER AT THE TIME **/
		if (mThumbPaths.length > max_count) {
			count = max_count;
		} else {
			count = mThumbPaths.length;
		}
	}
	
	/**
	 * Returns true when the view has no pending load, or its load was for another path and has
	 * been cancelled, so a new task may start. Returns false when a load for this path is already
	 * running.
	 */
	public static boolean cancelPotentialWork(String path, ImageView imageView) {
		boolean done = true;
	    final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

	    if (bitmapWorkerTask != null) {
	        final String bitmapData = bitmapWorkerTask.data;
	        
	        if (bitmapData != path) {
	            bitmapWorkerTask.cancel(true);
	        } else {
	            done = false;
	        }
	    }
	    
	    return done;
	}
	
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
	    if (imageView != null) {
	        final Drawable drawable = imageView.getDrawable();
	        if (drawable instanceof AsyncDrawable) {
	            final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	            return asyncDrawable.getBitmapWorkerTask();
	        }
	    }
	    return null;
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(side, side));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundResource(R.drawable.imageview_border);
			imageView.setPadding(1, 1, 1, 1);
			imageView.setTag("");
		} else {
			imageView = (ImageView) convertView;
		}
		String path = mThumbPaths[position];
		// The tag holds the path the view shows or is loading, so a match means a recycled view
		// already has this picture and no task is started. New views get an empty tag so this
		// compare works.
		if (!imageView.getTag().toString().equals(path)) {
			imageView.setTag(path);
			if (cancelPotentialWork(path, imageView)) {
				final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				final AsyncDrawable asyncDrawable =
						new AsyncDrawable(mContext.getResources(), null, task);
				imageView.setImageDrawable(asyncDrawable);
				task.execute(path);
			}
		}
		return imageView;
	}
	
	static public class AsyncDrawable extends BitmapDrawable {
	    /**
	     * Held weakly so the drawable sitting in the view does not keep the task reachable once it
	     * is done.
	     */
	    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

	    public AsyncDrawable(Resources res, Bitmap bitmap,
	            BitmapWorkerTask bitmapWorkerTask) {
	        super(res, bitmap);
	        bitmapWorkerTaskReference =
	            new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
	    }

	    public BitmapWorkerTask getBitmapWorkerTask() {
	        return bitmapWorkerTaskReference.get();
	    }
	}
}

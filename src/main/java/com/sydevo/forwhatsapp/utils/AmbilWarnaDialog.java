/*
 * Wraps a hue strip and a saturation-brightness square in an alert dialog, keeps the chosen colour
 * as HSV, and redraws the square, the new-colour swatch and both markers after every touch. One
 * touch listener serves both views and changes only the components its view controls. OK reports
 * the current HSV as a colour; Cancel or Back report a cancel instead.
 */
package com.sydevo.forwhatsapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydevo.forwhatsapp.R;

/**
 * Colour picker: a hue strip beside a saturation (left to right) and brightness (top to bottom)
 * square for that hue, with the old colour next to the new one.
 */
public class AmbilWarnaDialog {

	public interface OnAmbilWarnaListener {

		void onOk(AmbilWarnaDialog dialog, int color);

		void onCancel(AmbilWarnaDialog dialog);
	}

	private final AlertDialog dialog;
	private final OnAmbilWarnaListener listener;
	private final View viewSatBri;
	private final View viewHue;
	private final ImageView cursor;
	private final ImageView target;
	private final View newColor;
	/**
	 * Size of the saturation-brightness square; touches on the hue strip are scaled by the same
	 * height.
	 */
	private final float width;
	private final float height;
	/**
	 * Horizontal middle of the hue strip in the markers' shared container: square width plus
	 * spacer plus half the strip width.
	 */
	private final float hueCentre;
	// hue, saturation and brightness of the new colour
	private final float[] hsv = new float[3];

	public AmbilWarnaDialog(Context context, int color, OnAmbilWarnaListener listener) {

		this.listener = listener;
		// Seeds the HSV from the starting colour so the markers open on it.
		Color.colorToHSV(color, hsv);

		Resources res = context.getResources();
		width = res.getDimension(R.dimen.ambilwarna_hsvWidth);
		height = res.getDimension(R.dimen.ambilwarna_hsvHeight);
		hueCentre = width + res.getDimension(R.dimen.ambilwarna_spacer)
				+ res.getDimension(R.dimen.ambilwarna_hueWidth) / 2;

		View view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
		viewSatBri = view.findViewById(R.id.ambilwarna_viewSatBri);
		viewHue = view.findViewById(R.id.ambilwarna_viewHue);
		cursor = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
		target = (ImageView) view.findViewById(R.id.ambilwarna_target);
		newColor = view.findViewById(R.id.ambilwarna_warnaBaru);
		// The old-colour swatch is set once and never redrawn.
		view.findViewById(R.id.ambilwarna_warnaLama).setBackgroundColor(color);

		// red at the top and bottom, through magenta, blue, cyan, green and yellow
		viewHue.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN,
						Color.YELLOW, Color.RED }));

		View.OnTouchListener touch = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Both axes are clamped to 0..1, so a drag past the view's edge pins to that edge.
				// The hue strip uses only y: the top gives 360, the bottom 0, and two thirds of
				// the way down gives 360 × (1 − 2/3) = 120, green.
				float x = Math.max(0f, Math.min(1f, event.getX() / width));
				float y = Math.max(0f, Math.min(1f, event.getY() / height));
				if (v == viewHue) {
					hsv[0] = 360f * (1f - y);
				} else {
					hsv[1] = x;
					hsv[2] = 1f - y;
				}
				update();
				// Consuming the down event keeps the following move events coming, so dragging
				// keeps updating.
				return true;
			}
		};
		viewHue.setOnTouchListener(touch);
		viewSatBri.setOnTouchListener(touch);
		// Fills the square and places the markers for the starting colour before the dialog is
		// first shown.
		update();

		dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.pick_color)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// HSVToColor yields an opaque colour, so any alpha in the starting colour
						// is not carried over.
						AmbilWarnaDialog.this.listener.onOk(AmbilWarnaDialog.this,
								Color.HSVToColor(hsv));
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						// Back cancels rather than dismisses, so it is reported the same way as
						// the Cancel button.
						AmbilWarnaDialog.this.listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.create();
	}

	public void show() {

		dialog.show();
	}

	private void update() {

		newColor.setBackgroundColor(Color.HSVToColor(hsv));
		// the pure hue, whitened towards the left and darkened towards the bottom
		viewSatBri.setBackgroundDrawable(new LayerDrawable(new Drawable[] {
				new ColorDrawable(Color.HSVToColor(new float[] { hsv[0], 1f, 1f })),
				new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
						new int[] { Color.WHITE, Color.TRANSPARENT }),
				new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] { Color.TRANSPARENT, Color.BLACK }) }));
		// Inverse of the hue touch mapping: hue 120 puts the cursor two thirds of the way down the
		// strip, hue 0 at its bottom.
		place(cursor, hueCentre, height * (1f - hsv[0] / 360f));
		// Saturation runs left to right and brightness bottom to top, so full saturation and
		// brightness put the target at the square's top-right corner.
		place(target, width * hsv[1], height * (1f - hsv[2]));
	}

	/** Centres the marker on x, y within the container. */
	private static void place(ImageView marker, float x, float y) {

		// The marker must sit directly in a RelativeLayout, or this cast throws.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) marker.getLayoutParams();
		Drawable art = marker.getDrawable();
		// Subtracting half the drawable's intrinsic size centres it on the point; the coordinate
		// is cut to whole pixels first.
		params.leftMargin = (int) x - art.getIntrinsicWidth() / 2;
		params.topMargin = (int) y - art.getIntrinsicHeight() / 2;
		marker.setLayoutParams(params);
	}
}

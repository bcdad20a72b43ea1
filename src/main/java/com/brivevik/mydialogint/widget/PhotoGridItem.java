/*
 * Builds a square grid cell as a FrameLayout with three stacked children: the cropped picture, a
 * tint overlay and a bottom-right label. Because it implements Checkable, the grid's choice state
 * reaches setChecked, which shows the overlay only while the cell is checked.
 */
package com.brivevik.mydialogint.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A square cell of the album grid: the picture, a frame when it is picked, and a label (a video's
 * length) that is hidden unless set visible.
 */
public class PhotoGridItem extends FrameLayout implements Checkable {

	private final ImageView imageView;
	private final View checkFrame;
	private final TextView label;
	private boolean checked;

	public PhotoGridItem(Context context) {
		super(context);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		checkFrame = new View(context);
		// Partly see-through blue, so the picture shows through the tint when the cell is checked.
		checkFrame.setBackgroundColor(Color.argb(110, 30, 111, 217));
		checkFrame.setVisibility(View.GONE);
		addView(checkFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(Color.argb(160, 0, 0, 0));
		label.setVisibility(View.GONE);
		// The label hugs its text in the bottom-right corner, over both the picture and the tint.
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height too makes each cell as tall as its column is wide.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	public ImageView getImageView() {
		return imageView;
	}

	/** Sets the label's text. */
	public void setTextTextSize(String text) {
		label.setText(text);
	}

	public void setTextVisibility(int visibility) {
		label.setVisibility(visibility);
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		// GONE rather than INVISIBLE, so an unchecked overlay takes no part in layout.
		checkFrame.setVisibility(checked ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}

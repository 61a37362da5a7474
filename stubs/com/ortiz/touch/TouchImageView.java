// Stand-in for the TouchImageView library (not served here): an ImageView whose zoom scales the view.
package com.ortiz.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setZoom(float scale) {
		setScaleX(scale);
		setScaleY(scale);
	}
}

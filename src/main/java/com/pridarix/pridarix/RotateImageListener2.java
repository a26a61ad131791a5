/*
 * Rotates a preview image by a quarter turn per click and asks the tracker to recheck for changes.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

class RotateImageListener2 implements View.OnClickListener {
	final IncreaseImageControl owner;
	final ImageButton rotateButton;
	final ImageView imageView;
	final ChangeNotifier changeListener;

	RotateImageListener2(IncreaseImageControl owner, ImageButton rotateButton, ImageView imageView, ChangeNotifier changeListener) {
		this.owner=owner;
		this.rotateButton=rotateButton;
		this.imageView=imageView;
		this.changeListener=changeListener;
	}

	@Override
	public void onClick(View v)
	{
		int rotation= (Integer) rotateButton.getTag();
		rotation+=90;
		// The angle steps through 0, 90, 180 and 270. Then 270+90=360 wraps back to 0.
		if (rotation>=360)
		{
			rotation=0;
		}
		GalleryImageUtils.showImage(imageView,(String)imageView.getTag(),rotation);
		// The button's tag carries the current angle, so the next click continues from it.
		rotateButton.setTag(rotation);
		changeListener.checkChanged();
	}
}

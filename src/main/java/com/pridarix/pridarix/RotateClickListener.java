/*
 * Turns an image preview by 90 degrees per click. The current angle is kept as an Integer tag on
 * the rotate button and the image name as the image view's tag.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

class RotateClickListener implements View.OnClickListener
{
	final WriteImageControl owner;

	final ImageButton rotateButton;

	final ImageView imageView;

	final ChangeNotifier saver;

	RotateClickListener(WriteImageControl propsOwner, ImageButton r, ImageView i, ChangeNotifier changeListener)
	{
		owner = propsOwner;
		rotateButton = r;
		imageView = i;
		saver = changeListener;
	}

	@Override
	public void onClick(View view)
	{
		// Cycles through 0, 90, 180 and 270, then back to 0 because 270 + 90 = 360 wraps. The
		// button's tag must already hold an Integer.
		int i = ((Integer)rotateButton.getTag()).intValue() + 90;
		if (i >= 360)
			i = 0;
		GalleryImageUtils.showImage(imageView, (String)imageView.getTag(), i);
		rotateButton.setTag(Integer.valueOf(i));
		saver.checkChanged();
	}
}

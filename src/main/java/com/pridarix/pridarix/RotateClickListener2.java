/*
 * Turns the pending rotation a quarter turn and redraws the preview with it. Apply is enabled
 * whenever the previewed file or the rotation differs from what is stored.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

class RotateClickListener2 implements View.OnClickListener
{
	final ImageControl owner;
	final ImageView imageView;
	final Button button;

	@Override
	public void onClick(View v)
	{
		owner.rotation2 += 90;
		// Wraps around, for example 270 + 90 = 360 becomes 0.
		if (owner.rotation2 >= 360)
			owner.rotation2 = 0;
		GalleryImageUtils.showImage(imageView, (String)imageView.getTag(), owner.rotation2);
		button.setEnabled(!owner.imageFile.equals(imageView.getTag()) || owner.rotation2 != owner.rotation);
	}
	RotateClickListener2(ImageControl _owner, ImageView _imageView, Button _button)
	{
	    super();
		owner = _owner;
		imageView = _imageView;
		button = _button;
	}
}

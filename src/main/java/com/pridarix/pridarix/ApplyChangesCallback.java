package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.changes.ChangeState;

class ApplyChangesCallback implements ApplyCallback
{
	final ImageControl owner;
	final Button button;
	final ImageView imageView;
	final View view;

	@Override
	public ChangeState apply(int propGroupId)
	{
		// A disabled apply button means nothing differs from the stored image and rotation.
		if (!button.isEnabled())
			return ChangeState.WITHOUT_CHANGES;
		else
		{
			// The image view's tag holds the chosen file name. It becomes the stored file, the
			// pending rotation is committed before the frames are laid out, and apply stays disabled until the next change.
			owner.imageFile = (String)imageView.getTag();
			owner.rotation = owner.rotation2;
			owner.staticFrame = owner.loadImage(view, owner.imageFile, false);
			owner.layoutFrames(view, owner.keepXyRatio, owner.borderInset);
			owner.invalidate();
			imageView.setTag(owner.imageFile);
			button.setEnabled(false);
			owner.setLastPropGroupEdited(propGroupId);
			return ChangeState.WHITH_CHANGES;
		}
	}
	ApplyChangesCallback(ImageControl _owner, Button _button, ImageView _imageView, View _view)
	{
	    super();
		owner = _owner;
		button = _button;
		imageView = _imageView;
		view = _view;
	}
}

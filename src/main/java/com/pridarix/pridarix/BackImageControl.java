/*
 * A background-image control that reuses the image control and forces its own default image. It
 * allows at most one instance and caps the size at 2000.
 */
package com.pridarix.pridarix;

import android.content.Context;

public class BackImageControl extends ImageControl
{

	@Override
	public void setDefaultValues(boolean isInit)
	{
		super.setDefaultValues(isInit);
		setImageFile("lheibpfwsys/backimagedefault.png");
		// On initial setup only the image is set. Later resets also size the control to 240 by
		// 240, each snapped to the panel's step, and re-apply the layout.
		if (!isInit)
		{
			width =panelFragment.snapToStep(240.0f);
			height =panelFragment.snapToStep(240.0f);
			applyLayoutParams();
		}
	}

	public BackImageControl(Context context, AppState panelFragment)
	{
		super(context, panelFragment);
	}

	@Override
	public boolean isBackgroundImage()
	{
		return true;
	}

	@Override
	public String getClassName()
	{
		return this.context.getString(R.string.backimage_class_name);
	}

	@Override
	public String getRealClassName()
	{
		// Returns a fixed, untranslated name, unlike getClassName, which reads a localized string.
		return "BackImage";
	}

	@Override
	public String getClassNameHelp()
	{
		return this.context.getString(R.string.backimage_newcontrol_help);
	}

	@Override
	public int getIcon()
	{
		return R.drawable.ic_control_image;
	}

	@Override
	public int getMaxInstances()
	{
		return 1;
	}

	@Override
	public int getMaximumSize()
	{
		return 2000;
	}
}

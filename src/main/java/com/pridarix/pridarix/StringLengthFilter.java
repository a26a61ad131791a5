package com.pridarix.pridarix;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.Locale;

import app.dialog.EnterValueDialog;

/**
 * Keeps a string value within the byte length of the PLC variable: an edit that would make the
 * text longer (in bytes of the default charset, as the dialog counts them) is cut to the length
 * that fits, with a warning in the dialog.
 */
class StringLengthFilter implements InputFilter {
	final int maxBytes;
	final EnterValueDialog dialog;

	StringLengthFilter(int maxBytes, EnterValueDialog dialog) {
		this.maxBytes = maxBytes;
		this.dialog = dialog;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		int keep = end;
		while (keep > start && (dest.subSequence(0, dstart).toString() + source.subSequence(start, keep) + dest.subSequence(dend, dest.length())).getBytes().length > maxBytes) keep--;
		if (keep == end) return null;
		dialog.showWarning(String.format(Locale.UK, "%s %d", dialog.getContext().getString(R.string.strlen_too_big), maxBytes));
		return source.subSequence(start, keep);
	}
}

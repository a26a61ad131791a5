/*
 * Callback interface that receives a result string, an error string and an integer result code.
 */
package com.pridarix.pridarix;

public interface ResultCallback
{
	void onResult(String result, String error, int resultCode);
}

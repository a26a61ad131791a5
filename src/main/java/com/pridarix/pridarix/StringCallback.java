/*
 * Callback that receives a single string value once one has been entered.
 */
package com.pridarix.pridarix;

public interface StringCallback
{
    public abstract void onValueEntered(String value);
}

/*
 * Public-field holder for one parameter's settings, tied to the given ImageStatesControl; new
 * instances start with empty strings, zero value and position, and maxLength 10.
 */
package com.pridarix.pridarix;

public class ParameterSettings
{

public boolean enabled;
public String name;
public double value;
public boolean required;
public String defaultText;
public int maxLength;
public int position;
final ImageStatesControl store;

public ParameterSettings(ImageStatesControl dataModel)
{
    store = dataModel;
    name = "";
    value = 0.0D;
    required = false;
    defaultText = "";
    maxLength = 10;
    position = 0;
}
}

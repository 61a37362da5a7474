/*
 * Holds a title, an icon and an intent for one option; its fields are public and set directly.
 */
package com.talrorex.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropingOption 
{
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}

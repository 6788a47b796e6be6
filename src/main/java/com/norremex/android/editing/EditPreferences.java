/*
 * Stores and reads string, boolean and int values in one private SharedPreferences file for the
 * editing screens. Each setter writes one key and commits synchronously. Each getter returns the
 * caller's default when the key is absent or reading fails.
 */
package com.norremex.android.editing;

import android.content.Context;
import android.content.SharedPreferences;

public class EditPreferences
{
    private Context context;
    /**
     * Name of the preferences file; every method opens it with mode 0, which is
     * Context.MODE_PRIVATE.
     */
    private final String prefsName = "com.norremex.android.edit.pref";

    public EditPreferences(Context context)
    {
        this.context = context;
    }

    public void setString(String key, String value)
    {
    	SharedPreferences pref = context.getSharedPreferences(prefsName, 0);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putString(key, value);
    	// commit() writes to storage before returning; its boolean success result is ignored here.
    	editor.commit();
    }
    
    public void setBoolean(String key, boolean value)
    {
    	SharedPreferences pref = context.getSharedPreferences(prefsName, 0);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putBoolean(key, value);
    	editor.commit();
    }
    
    public void setInt(String key, int value)
    {
    	SharedPreferences pref = context.getSharedPreferences(prefsName, 0);
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putInt(key, value);
    	editor.commit();
    }
    
    
    public String getString(String key, String defaultValue)
    {
    	SharedPreferences pref = context.getSharedPreferences(prefsName, 0);
    	String value = defaultValue;
    	try
    	{
    		// If the key holds a value of another type, SharedPreferences throws
    		// ClassCastException; the empty catch swallows it and defaultValue is returned
    		// instead.
    		value = pref.getString(key, defaultValue);
    	}
    	catch(Exception e)
    	{}
    	return value;
    }
    
    public boolean getBoolean(String key, boolean defaultValue)
    {
    	SharedPreferences pref = context.getSharedPreferences(prefsName, 0);
    	boolean value = defaultValue;
    	try
    	{
    		value = pref.getBoolean(key, defaultValue);
    	}
    	catch(Exception e)
    	{}
    	return value;
    }
    
    public int getInt(String key, int defaultValue)
    {
    	SharedPreferences pref = context.getSharedPreferences(prefsName, 0);
    	int value = defaultValue;
    	try
    	{
    		value = pref.getInt(key, defaultValue);
    	}
    	catch(Exception e)
    	{}
    	return value;
    }
}

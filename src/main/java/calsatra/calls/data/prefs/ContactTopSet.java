/*
 * Stores up to four Favourite objects as JSON strings in a private SharedPreferences file, one key
 * per slot. Each setter serialises with Gson and writes its slot's key, each getter reads that key
 * back and parses it, and each remove method deletes the key so the matching getter returns null.
 * Writes use apply(), so they reach disk asynchronously but later reads through the same
 * preferences object see them at once.
 */
package calsatra.calls.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import calsatra.calls.adapters.items.Favourite;

import com.google.gson.Gson;

public class ContactTopSet implements ContactTopHelper {

  public static final String PREF_KEY_FAVOURITE_1 = "PREF_KEY_FAVOURITE_1";
  public static final String PREF_KEY_FAVOURITE_2 = "PREF_KEY_FAVOURITE_2";
  public static final String PREF_KEY_FAVOURITE_3 = "PREF_KEY_FAVOURITE_3";
  public static final String PREF_KEY_FAVOURITE_4 = "PREF_KEY_FAVOURITE_4";

  /**
   * Every instance opens this same named file, whatever Context it is given, so separate
   * ContactTopSet objects read and write the same four slots.
   */
  public static final String PREF_NAME = "ContactStore";

  public final SharedPreferences mPrefs;

  public ContactTopSet(Context context) {
    mPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
  }

  @Override
  public Favourite getContact1(Class<Favourite> objectClass) {

    // A missing key yields null here, so an empty slot returns before any parsing is tried.
    String json = mPrefs.getString(PREF_KEY_FAVOURITE_1, null);
    Gson gson = new Gson();
    if (json == null) {
      return null;
    }
    // Parse errors are swallowed and leave this null, so a slot holding unreadable JSON reads back
    // as null, just like an empty slot.
    Favourite objects = null;
    try {
      objects = gson.fromJson(json, objectClass);
    }
    catch(Exception e){

    }
    return objects;
  }

  @Override
  public Favourite getContact2(Class<Favourite> objectClass) {

    String json = mPrefs.getString(PREF_KEY_FAVOURITE_2, null);
    Gson gson = new Gson();
    if (json == null) {
      return null;
    }
    // Same read-and-parse steps as getContact1, against slot 2's key; slots 3 and 4 below follow
    // the same pattern.
    Favourite objects = null;
    try {
      objects = gson.fromJson(json, objectClass);
    }
    catch(Exception e){

    }
    return objects;
  }

  @Override
  public Favourite getContact3(Class<Favourite> objectClass) {

    String json = mPrefs.getString(PREF_KEY_FAVOURITE_3, null);
    Gson gson = new Gson();
    if (json == null) {
      return null;
    }
    Favourite objects = null;
    try {
      objects = gson.fromJson(json, objectClass);

    }
    catch(Exception e){

    }
    return objects;
  }

  @Override
  public Favourite getContact4(Class<Favourite> objectClass) {

    String json = mPrefs.getString(PREF_KEY_FAVOURITE_4, null);
    Gson gson = new Gson();
    if (json == null) {
      return null;
    }
    Favourite objects = null;
    try {
      objects = gson.fromJson(json, objectClass);
    }
    catch(Exception e){

    }
    return objects;
  }

  @Override
  public void setContact1(Favourite favourite) {

    Gson gson = new Gson();
    // Gson turns a null favourite into the text "null", which fromJson parses back to null, so
    // storing null acts like an empty slot even though the key stays present.
    String json = gson.toJson(favourite);
    mPrefs.edit().putString(PREF_KEY_FAVOURITE_1, json).apply();

  }

  @Override
  public void setContact2(Favourite favourite) {

    Gson gson = new Gson();
    String json = gson.toJson(favourite);
    mPrefs.edit().putString(PREF_KEY_FAVOURITE_2, json).apply();
  }

  @Override
  public void setContact3(Favourite favourite) {

    Gson gson = new Gson();
    String json = gson.toJson(favourite);
    mPrefs.edit().putString(PREF_KEY_FAVOURITE_3, json).apply();
  }

  @Override
  public void setContact4(Favourite favourite) {

    Gson gson = new Gson();
    String json = gson.toJson(favourite);
    mPrefs.edit().putString(PREF_KEY_FAVOURITE_4, json).apply();
  }

  @Override
  public void setContactRemove1() {
    // Unlike storing null, removing drops the key, so getContact1 returns at its null check
    // without parsing anything.
    mPrefs.edit().remove(PREF_KEY_FAVOURITE_1).apply();
  }

  @Override public void setContactRemove2() {
    mPrefs.edit().remove(PREF_KEY_FAVOURITE_2).apply();
  }

  @Override public void setContactRemove3() {
    mPrefs.edit().remove(PREF_KEY_FAVOURITE_3).apply();

  }

  @Override public void setContactRemove4() {
    mPrefs.edit().remove(PREF_KEY_FAVOURITE_4).apply();
  }
}

/*
 * Reads and writes the six boolean settings kept in the app's default SharedPreferences, with the
 * same defaults as those declared on UserPrefs. Each getter returns a field bound to one key and
 * its default, so a setting reads as that default until a value is stored. edit() returns a
 * chainable editor whose methods address the same keys, and its changes are written when the
 * editor's apply() is called.
 */
package com.hf.csyxzs.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class UserPrefs_ extends SharedPreferencesHelper {

  public UserPrefs_(Context context) {
    // The default preferences file is used, so these keys share it with any other code that reads
    // PreferenceManager's defaults.
    super(PreferenceManager.getDefaultSharedPreferences(context));
  }

  public UserPrefsEditor_ edit() {
    // Each call makes a new editor over the same preferences object.
    return new UserPrefsEditor_(getSharedPreferences());
  }

  public BooleanPrefField isSplashFirst() {
    return booleanField("isSplashFirst", true);
  }

  public BooleanPrefField isShowNetworkPicture() {
    return booleanField("isShowNetworkPicture", true);
  }

  public BooleanPrefField isWifiDownloadSelfUpdatePackage() {
    return booleanField("isWifiDownloadSelfUpdatePackage", true);
  }

  public BooleanPrefField autoRemoveFileWhenInstalled() {
    // The only setting whose default is false; the other five default to true.
    return booleanField("autoRemoveFileWhenInstalled", false);
  }

  public BooleanPrefField autoPopUpdateInfo() {
    return booleanField("autoPopUpdateInfo", true);
  }

  public BooleanPrefField isDownloadTaskMulti() {
    return booleanField("isDownloadTaskMulti", true);
  }

  public static final class UserPrefsEditor_ extends EditorHelper<UserPrefsEditor_> {

    UserPrefsEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public BooleanPrefEditorField<UserPrefsEditor_> isSplashFirst() {
      // Key strings here must match the reader getters exactly, or writes land on a key the
      // getters never read.
      return booleanField("isSplashFirst");
    }

    public BooleanPrefEditorField<UserPrefsEditor_> isShowNetworkPicture() {
      return booleanField("isShowNetworkPicture");
    }

    public BooleanPrefEditorField<UserPrefsEditor_> isWifiDownloadSelfUpdatePackage() {
      return booleanField("isWifiDownloadSelfUpdatePackage");
    }

    public BooleanPrefEditorField<UserPrefsEditor_> autoRemoveFileWhenInstalled() {
      return booleanField("autoRemoveFileWhenInstalled");
    }

    public BooleanPrefEditorField<UserPrefsEditor_> autoPopUpdateInfo() {
      return booleanField("autoPopUpdateInfo");
    }

    public BooleanPrefEditorField<UserPrefsEditor_> isDownloadTaskMulti() {
      return booleanField("isDownloadTaskMulti");
    }
  }
}

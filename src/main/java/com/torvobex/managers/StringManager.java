/*
 * Looks up Android string resources by ID through one lazily created shared instance, returning an
 * empty string when lookup throws; the one-argument form supplies the app context and current
 * language.
 */
package com.torvobex.managers;

import android.content.Context;

import com.torvobex.MainApp;

public class StringManager {

    private static volatile StringManager instance = null;

    private StringManager() {

    }

    public static StringManager sharedInstance() {
        if (instance == null) {
            instance = new StringManager();
        }
        return instance;
    }

    public String getString(int stringID) {


        return getString(MainApp.appContext(), MainApp.mCurrentLang, stringID);
    }

    public String getString(Context context, String lang, int stringID) {

        String string = "";
        try {
            // An unknown ID makes Context.getString throw, so callers get an empty string instead.
            string = context.getString(stringID);
        } catch (Exception e) {
            string = "";
        }
        return string;
    }
}

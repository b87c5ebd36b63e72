// Stand-in for the Localization Activity library (not served): an AppCompatActivity whose
// setLanguage keeps the chosen language and shows every activity in it.
package com.akexorcist.localizationactivity.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public abstract class LocalizationActivity extends AppCompatActivity {
    private static final String PREF_NAME = "localization_activity";
    private static final String KEY_LANGUAGE = "language";

    /** Every activity starts in the kept language; with none kept, in the device's. */
    @Override
    protected void attachBaseContext(Context newBase) {
        String language = newBase.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        if (!TextUtils.isEmpty(language)) {
            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.setLocale(new Locale(language));
            newBase = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(newBase);
    }

    /** Keeps the language ("vi", "en") and recreates this activity when it differs from the shown one. */
    public void setLanguage(String language) {
        getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).apply();
        if (!language.equals(getResources().getConfiguration().locale.getLanguage())) {
            recreate();
        }
    }
}

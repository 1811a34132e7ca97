package com.jalvilio.common.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Switches the app's resources to a language: "" is the system default, otherwise
 * "language_COUNTRY" such as "en_US".
 */
public class LanguageUtils {

	public static void setLanguage(Resources resources, String language) {
		Locale locale;
		if (TextUtils.isEmpty(language)) {
			locale = Locale.getDefault();
		} else {
			String[] parts = language.split("_");
			locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		}
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}

package com.dranotia.lpmc.helpers;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Application level localization helper clas
 *
 */
public class LocalizationHelper {
	private ResourceBundle messages;

	/**
	 * Picks the bundle for the locale. If no bundle can be loaded for it, falls back to the
	 * English bundle.
	 */
	public LocalizationHelper(Locale locale) {
		try {
			var resolvedLocale = locale;
			// the bundle for traditional Chinese is named zh_tw,
			// it differs from lang tag zh-hant value -> zh-tw
			if (resolvedLocale.toString().contains("zh_TW")) {
				// Locale.of with one argument keeps "zh_tw" as the language, so the lookup asks
				// for the strings_zh_tw bundle.
				resolvedLocale = Locale.of("zh_tw");
			}
			messages = ResourceBundle.getBundle("locale/strings", resolvedLocale);
		} catch (MissingResourceException e) {
			System.err.println("Unable to find NLS resource for: " + locale.getLanguage());
			e.printStackTrace(System.err);
			// language can be something like fr not supported by this resource
			// default to English
			var resolvedLocale = Locale.ENGLISH;
			// If the English bundle is missing too, this throws out of the constructor.
			messages = ResourceBundle.getBundle("locale/strings", resolvedLocale);
		}
	}

	/**
	 * Returns localized string for provided stringCode
	 *
	 * @param stringCode - string code
	 * @return - localized string value
	 */
	public String getLocalizedString(String stringCode) {
		// A null code gives "". An unknown key gives the code itself, so callers never get null.
		var result = "";
		if (stringCode != null) {
			try {
				result = messages.getString(stringCode);
			} catch (Exception e) {
				// actually we should not have a problem here
				// all codes should be there
				// just in case we return string code
				result = stringCode;
			}
		}
		return result;
	}

	/**
	 * Returns formatted string using translation
	 *
	 * @param stringCode - string code
	 * @param arguments  - list with arguments
	 * @return - formatted localized string
	 */
	public String getFormattedString(String stringCode, Object... arguments) {
		var formatString = getLocalizedString(stringCode);
		// MessageFormat treats single quotes in the translated text as escapes, so a literal quote
		// must be written as two.
		return MessageFormat.format(formatString, arguments);
	}
}

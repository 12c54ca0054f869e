package com.adobe.epubcheck.api;

import java.util.Locale;

/**
 * A report whose messages are generated in a chosen locale.
 */
public interface LocalizableReport extends Report {

	/**
	 * Set the default locale that will be used for generating messages.
	 * 
	 * @param locale
	 *            The default locale
	 */
	void setLocale(Locale locale);

	/**
	 * Return the default locale that will be used when generating messages.
	 * 
	 * @return The default locale
	 */
	Locale getLocale();

}

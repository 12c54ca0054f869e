/*
 * Singleton report that ignores messages passed as Message and all info calls, does nothing on
 * initialize, and reports zero from generate.
 */
package com.adobe.epubcheck.api;

import com.adobe.epubcheck.messages.Message;
import com.adobe.epubcheck.util.FeatureEnum;

public final class QuietReport extends MasterReport {

	public static final Report INSTANCE = new QuietReport();

	private QuietReport() {
		super(false);
	}

	@Override
	public void message(Message message, EPUBLocation location,
			Object... args) {
		// do nothing
	}
	
	@Override
	public void info(String resource, FeatureEnum feature, String value) {
		// do nothing
	}

	@Override
	public int generate() {
		// Returns zero whatever was reported.
		return 0;
	}

	@Override
	public void initialize() {
		// do nothing
	}

}

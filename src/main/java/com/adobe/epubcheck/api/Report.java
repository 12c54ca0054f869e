package com.adobe.epubcheck.api;

import com.adobe.epubcheck.messages.Message;
import com.adobe.epubcheck.messages.MessageDictionary;
import com.adobe.epubcheck.messages.MessageId;
import com.adobe.epubcheck.util.FeatureEnum;

import java.io.File;

/**
 * Collects validation messages and feature info. generate then produces the requested output.
 */
public interface Report {

	/**
	 * Report method to report based off of an enum.
	 * 
	 * @param message
	 *            The Enum indicating the message to report
	 * @param location
	 *            The location where the event took place.
	 * @param args
	 *            The arguments used to substitute values after finding the
	 *            message in the message dictionary.
	 */
	void message(Message message, EPUBLocation location, Object... args);

	/**
	 * Report method to report based off of a message id.
	 * 
	 * @param message
	 *            The Message ID object.
	 * @param location
	 *            The location where the event took place.
	 * @param args
	 *            The arguments used to substitute values after finding the
	 *            message in the message dictionary.
	 */
	void message(MessageId message, EPUBLocation location, Object... args);
	
	/**
	 * Report method to report non-message info
	 * @param path
	 * 			  The path to the file being info'd
	 * @param feature
	 * 			  The feature type found                   
	 * @param featureValue
	 * 			  The value of the info
	 */
	void info(String path, FeatureEnum feature, String featureValue);


	/** generate the requested reports */
	int generate();

	/**
	 * Closes the report and any underlying resources
	 */
	void close();

	/**
	 * Sets the string identifying the name of the EPUB file being validated
	 * @param fileName
	 *            The name of the EPUB file
	 */
	void setEpubFileName(String fileName);

	/** Gets the string identifying the name of the EPUB file being validated
	 */
	String getEpubFileName();

	/**
	 * Sets the string identifying the custom messages file.
	 *
	 * @param customMessageFile
	 *            The name of the custom messages file
	 */
	void setCustomMessageFile(String customMessageFile);

	/**
	 * Gets the string identifying the name of the custom messages file
	 */
	String getCustomMessageFile();

	void setOverrideFile(File override);

	int getReportingLevel();

	void setReportingLevel(int level);

	/**
	 * Dictionary used to look up messages before their arguments are substituted.
	 */
	MessageDictionary getDictionary();

	/**
	 * Count of messages reported at each severity so far.
	 */
	int getErrorCount();

	int getFatalErrorCount();

	int getUsageCount();

	int getWarningCount();

	int getInfoCount();

	/**
	 * Prepares the report before messages are reported. The quiet implementation does nothing
	 * here.
	 */
	void initialize();
	
}

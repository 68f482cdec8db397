/*
 * String constants used as message keys. Each constant's value equals its name, and LocMsg looks
 * up that same text in the bundle.
 */
package com.qualara.analyticframework.i18n;

/**
 * The keys of the framework's messages; their texts are in messages.properties beside this package.
 */
public class Messages {
	/**
	 * If the bundle has no entry for a key, ResourceBundle.getString throws
	 * MissingResourceException when the message is localized.
	 */
	public static final String PARAMETER_NON_NULL = "PARAMETER_NON_NULL";
	public static final String AEQAF0000E = "AEQAF0000E";
	public static final String AEQAF0003E = "AEQAF0003E";
	public static final String AEQAF0004E = "AEQAF0004E";
	public static final String AEQAF0005E = "AEQAF0005E";
	public static final String AEQAF0006E = "AEQAF0006E";
	public static final String AEQAF0100E = "AEQAF0100E";
	public static final String AEQAF0102E = "AEQAF0102E";
	public static final String AEQAF0103E = "AEQAF0103E";
	public static final String AEQAF0105E = "AEQAF0105E";
	public static final String AEQAF0200E = "AEQAF0200E";
	public static final String AEQAF0201W = "AEQAF0201W";
}

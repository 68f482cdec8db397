package com.qualara.utilities.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A message key and its arguments; the text comes from the message bundle of the locale asked for.
 */
public class LocMsg {

	private static final String BUNDLE = "com.qualara.analyticframework.i18n.messages";

	private final String key;
	private final Object[] args;

	public LocMsg(String key, Object... args) {
		this.key = key;
		this.args = args;
	}

	public String getKey() {
		return key;
	}

	/**
	 * The key, then the bundle's text for it with the arguments filled in.
	 */
	public String getLocalizedMessage(Locale locale) {
		String pattern = ResourceBundle.getBundle(BUNDLE, locale).getString(key);
		return key + ": " + new MessageFormat(pattern, locale).format(args);
	}
}

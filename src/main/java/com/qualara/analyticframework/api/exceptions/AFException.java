/*
 * A localized framework exception. Every constructor hands LocException a LocMsg, and the last one
 * builds it from a message key and its arguments.
 */
package com.qualara.analyticframework.api.exceptions;

import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

public class AFException extends LocException {

	private static final long serialVersionUID = -2617042389917343620L;

	public AFException(LocMsg locMsg) {
		super(locMsg);
	}

	public AFException(LocMsg locMsg, Throwable cause) {
		super(locMsg, cause);
	}

	public AFException(String key, Object... args) {
		super(new LocMsg(key, args));
	}
}

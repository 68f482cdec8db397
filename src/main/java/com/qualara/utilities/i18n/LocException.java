/*
 * An unchecked exception that carries a LocMsg and builds its message text from it in the default
 * locale each time getMessage is called.
 */
package com.qualara.utilities.i18n;

import java.util.Locale;

public class LocException extends RuntimeException {

	private static final long serialVersionUID = 4425563187446311032L;

	private final LocMsg locMsg;

	public LocException(LocMsg locMsg) {
		this.locMsg = locMsg;
	}

	public LocException(LocMsg locMsg, Throwable cause) {
		super(cause);
		this.locMsg = locMsg;
	}

	public LocMsg getLocMsg() {
		return locMsg;
	}

	@Override
	public String getMessage() {
		return locMsg.getLocalizedMessage(Locale.getDefault());
	}
}

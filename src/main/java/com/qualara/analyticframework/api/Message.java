/*
 * Pairs a severity with already-localized text. ParamsValidator makes one for each error or
 * warning it reports.
 */
package com.qualara.analyticframework.api;

public class Message {

	public enum Severity {
		INFO, WARNING, ERROR
	}

	private final Severity severity;
	private final String text;

	public Message(Severity severity, String text) {
		this.severity = severity;
		this.text = text;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getText() {
		return text;
	}
}

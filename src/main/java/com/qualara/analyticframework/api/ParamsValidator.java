/*
 * validateParams copies the given parameters into a new Parameters. For each supported descriptor,
 * it adds the descriptor's default when the name is missing, or records an ERROR when the given
 * value's type does not match. Last, it records a WARNING for every name that no descriptor
 * declares. The input is never changed. Each message's text is localized with LocMsg in the
 * default locale.
 */
package com.qualara.analyticframework.api;

import com.qualara.analyticframework.api.parameters.ParamDescriptor;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.i18n.Messages;
import com.qualara.utilities.i18n.LocMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Checks parameters against the descriptors a component supports. It reports what it finds as
 * messages and never throws.
 */
public class ParamsValidator {

	public static class ValidationResult {
		private final Parameters parameters;
		private final List<Message> messages;

		public ValidationResult(Parameters parameters, List<Message> messages) {
			this.parameters = parameters;
			this.messages = messages;
		}

		/**
		 * The given parameters, with the default of each missing supported parameter.
		 */
		public Parameters getParameters() {
			return parameters;
		}

		public Collection<Message> getMessages() {
			return messages;
		}
	}

	/**
	 * @param name names the component in the messages
	 */
	public ValidationResult validateParams(String name, Parameters params, Collection<ParamDescriptor> supported) {
		// Copying first means defaults are added to the copy and the caller's Parameters stays as
		// it was.
		Parameters result = new Parameters();
		List<Message> messages = new ArrayList<Message>();
		Set<String> known = new HashSet<String>();
		// Null params or a null supported list are treated as empty.
		if (params != null) {
			for (String paramName : params.getNames()) {
				result.put(paramName, params.get(paramName));
			}
		}
		if (supported != null) {
			for (ParamDescriptor descriptor : supported) {
				known.add(descriptor.getName());
				ParamValue value = result.get(descriptor.getName());
				// A null value means the name is absent or was put with null. A descriptor without
				// a default leaves it absent, and that case is not reported.
				if (value == null) {
					if (descriptor.getDefaultValue() != null) {
						result.put(descriptor.getName(), descriptor.getDefaultValue());
					}
				} else if (!descriptor.getType().match(value.getType())) {
					messages.add(message(Message.Severity.ERROR, Messages.AEQAF0200E, name, descriptor.getName(),
							descriptor.getType(), value.getType()));
				}
			}
		}
		// Names come in insertion order. With supported {a, default "x"} and given {b}, the result
		// is {b, a} with one warning, for b. Added defaults are always known, so they are never
		// warned about.
		for (String paramName : result.getNames()) {
			if (!known.contains(paramName)) {
				messages.add(message(Message.Severity.WARNING, Messages.AEQAF0201W, name, paramName));
			}
		}
		return new ValidationResult(result, messages);
	}

	private static Message message(Message.Severity severity, String key, Object... args) {
		return new Message(severity, new LocMsg(key, args).getLocalizedMessage(Locale.getDefault()));
	}
}

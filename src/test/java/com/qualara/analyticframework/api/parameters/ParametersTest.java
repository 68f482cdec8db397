/*
 * Checks parameter value types and the parameter validator. The first test expects a list value to
 * take its element type from its non-null elements, with an empty list counting as a list of
 * strings, list equality to be decided by contents, and function types to match subclasses. The
 * second test runs the validator from ParamsValidatorService on declared descriptors and expects
 * it to fill a missing value with the declared default instance. A value of the wrong type should
 * give an ERROR, an undeclared name a WARNING, each message should carry the component id, and
 * null inputs should give no messages.
 */
package com.qualara.analyticframework.api.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.analyticframework.api.Message;
import com.qualara.analyticframework.api.ParamsValidator;
import com.qualara.analyticframework.api.ParamsValidatorService;
import com.qualara.analyticframework.api.parameters.values.FunctionParamValue;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.types.FunctionParamType;
import com.qualara.analyticframework.api.parameters.values.types.ListParamType;
import com.qualara.analyticframework.api.parameters.values.types.StringParamType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

public class ParametersTest {

	@Test
	public void listValuesTakeTheirTypeFromTheirElements() {
		FunctionParamValue f = new FunctionParamValue(Function.identity());
		// A null, a function and an empty list: the type is expected to come from the function, so
		// null and empty elements don't decide it.
		ListParamValue list = new ListParamValue(null, f, new ListParamValue());

		assertTrue(list.getType().match(new ListParamType(new FunctionParamType())));
		// The raw value keeps the null and gives a nested list's raw value as a list.
		assertEquals(Arrays.asList(null, f.getRawValue(), List.of()), list.getRawValue());
		assertTrue(list.hasValue());
		assertFalse(new ListParamValue().hasValue());
		assertTrue(new ListParamValue().getType().match(new ListParamType(new StringParamType())));
		// An empty list counts as a list of strings, so it does not match a list of functions.
		assertFalse(new ListParamValue().getType().match(list.getType()));
		assertFalse(new ListParamType(new StringParamType()).match(new StringParamType()));
		assertEquals(new ListParamValue(new ListParamValue(f)), new ListParamValue(new ListParamValue(f)));
		assertNotEquals(new ListParamValue(f), new ListParamValue(f, f));

		assertFalse(new FunctionParamValue(null).hasValue());
		// An anonymous subclass still matches, so matching goes by kind and not by exact class.
		assertTrue(f.getType().match(new FunctionParamType() {
		}));
		assertFalse(f.getType().match(new StringParamType()));
	}

	@Test
	public void theValidatorFillsDefaultsAndReportsWhatIsWrong() {
		ParamsValidator validator = ParamsValidatorService.get().getValidator();
		FunctionParamValue f = new FunctionParamValue(Function.identity());
		ListParamValue names = new ListParamValue();
		List<ParamDescriptor> supported = List.of(new ParamDescriptor("f", new FunctionParamType(), null),
				new ParamDescriptor("names", new ListParamType(new StringParamType()), names));

		ParamsValidator.ValidationResult ok = validator.validateParams("m:c", new Parameters().put("f", f), supported);
		// The missing "names" gets the declared default, the very same instance.
		assertSame(names, ok.getParameters().get("names"));
		assertTrue(ok.getMessages().isEmpty());

		ParamsValidator.ValidationResult bad = validator.validateParams("m:c",
				new Parameters().put("f", names).put("other", f), supported);
		List<Message.Severity> severities = new ArrayList<Message.Severity>();
		for (Message m : bad.getMessages()) {
			severities.add(m.getSeverity());
			assertTrue(m.getText().contains("m:c"), m.getText());
		}
		// The wrong type comes first as an ERROR, then the undeclared name as a WARNING.
		assertEquals(List.of(Message.Severity.ERROR, Message.Severity.WARNING), severities);
		assertTrue(validator.validateParams("m:c", null, null).getMessages().isEmpty());
	}
}

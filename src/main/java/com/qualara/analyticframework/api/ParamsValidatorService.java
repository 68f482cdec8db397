/*
 * Creates one instance when the class loads. get() always returns it, and it always hands out the
 * same ParamsValidator, which keeps no fields.
 */
package com.qualara.analyticframework.api;

/**
 * Hands out the shared parameter validator.
 */
public class ParamsValidatorService {

	private static final ParamsValidatorService INSTANCE = new ParamsValidatorService();

	private final ParamsValidator validator = new ParamsValidator();

	public static ParamsValidatorService get() {
		return INSTANCE;
	}

	public ParamsValidator getValidator() {
		return validator;
	}
}

/*
 * Empty marker interface: implementing it tags a type without adding any methods.
 */
package com.qualara.analyticframework.directorapi.plans.mixins;

public interface LocalOnly {}

/*
 * Holds an ordered list of parameter values, which may include nulls, together with a list type.
 * The constructors copy the given values into an internal list. Unless a type is passed in, the
 * element type comes from the first non-null value, with a string type as the default. Equality
 * and hashing depend only on the values, not on the list type, and getRawValue unwraps each
 * element in order.
 */
package com.qualara.analyticframework.api.parameters.values;

import com.qualara.analyticframework.api.parameters.ParamType;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.values.types.ListParamType;
import com.qualara.analyticframework.api.parameters.values.types.StringParamType;
import com.qualara.utilities.collections.LengthAware;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

/**
 * A typed list value.
 *
 */
public class ListParamValue implements ParamValue, Iterable<ParamValue>, LengthAware {

	/**
	 * Filled by the constructors; iterator() hands out this list's own iterator, so calling remove
	 * on it changes this object.
	 */
	private final List<ParamValue> values = new ArrayList<>();
	protected ListParamType listType;

	/**
	 * Create a ListParamValue with an array of values
	 * @param values array of ParamValue objects
	 */
	public ListParamValue(ParamValue... values) {
		this(Arrays.asList(values));
	}
	
	/**
	 * Create a ListParamValue with an iterable of values
	 * @param values
	 */
	public ListParamValue(Iterable<ParamValue> values) {
		ParamType type = null;
		for(ParamValue paramValue : values){
			// For values (null, a, b), the element type is a's type; b is not checked against it.
			if(type == null && paramValue != null)
				type = paramValue.getType();
			this.values.add(paramValue);
		}
		// An empty or all-null input gives a list whose element type is a string type.
		if(type == null) type = new StringParamType();
		this.listType = new ListParamType(type);
     }
	
	public ListParamValue(boolean childIsList, ParamValue... values) {
		this(Arrays.asList(values));
	}
	
	public ListParamValue(Iterable<ParamValue> values, ListParamType listType){
		
		ParamType type = null;
		for(ParamValue paramValue : values){
			if(type == null && paramValue != null)
				type = paramValue.getType();
			this.values.add(paramValue);
		}
		this.listType = listType;
	}

	@Override
	public Iterator<ParamValue> iterator() {
		return values.iterator();
	}
	
	/**
	 * Return a stream of the list values.
	 * @return a stream of values in this list
	 */
	public Stream<ParamValue> stream(){
		return this.values.stream();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((values == null) ? 0 : values.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass is used rather than instanceof, so a subclass instance never equals a plain
		// ListParamValue.
		if (getClass() != obj.getClass())
			return false;
		ListParamValue other = (ListParamValue) obj;
		if (values == null) {
			if (other.values != null)
				return false;
		} else if (!values.equals(other.values))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ListParamValue " + values;
	}

	@Override
	public ListParamType getType() {
		return this.listType;
	}

	@Override
	public boolean hasValue() {
		// An empty list reports no value even though the object exists.
		return values!= null && !values.isEmpty();
	}

	@Override
	public List<Object> getRawValue() {
		List<Object> raw = new ArrayList<>();
		for(ParamValue param : values){
			// Null elements stay null in the raw list, which keeps positions aligned with the
			// values.
			if(param == null){raw.add(null); continue;}
			raw.add(param.getRawValue());
		}
		return raw;
	}

	public int length() {
		// Counts null elements too, so a list of (null, a) has length 2.
		return values.size();
	}

}

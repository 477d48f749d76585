package com.cydalin.mid.diff;

import java.util.Objects;

/**
 * The base (last snapshot) and working values of one property, named by its accessor.
 */
public class ComparableObjects {
	private final String accessor;
	private final Class<?> type;
	private final Object base;
	private final Object working;

	public ComparableObjects(String accessor, Class<?> type, Object base, Object working) {
		this.accessor = accessor;
		this.type = type;
		this.base = base;
		this.working = working;
	}

	public String getAccessor() {
		return accessor;
	}

	public Class<?> getType() {
		return type;
	}

	public Object getBase() {
		return base;
	}

	public Object getWorking() {
		return working;
	}

	public boolean areEqual() {
		return Objects.equals(base, working);
	}
}

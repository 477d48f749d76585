/*
 * Records one compared property: the parent, accessor and type are fixed, while the diff state
 * starts at 0 (unchanged) and is set afterwards.
 */
package com.cydalin.mid.diff.node;

/**
 * One compared property; diff state 0 = unchanged, 1 = changed.
 */
public class DiffNode {
	public final DiffNode parent;
	public final String accessor;
	public final Class<?> type;
	private int diffState;

	public DiffNode(DiffNode parent, String accessor, Class<?> type) {
		this.parent = parent;
		this.accessor = accessor;
		this.type = type;
	}

	public int getDiffState() {
		return diffState;
	}

	public void setDiffState(int diffState) {
		this.diffState = diffState;
	}
}

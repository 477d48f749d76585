/*
 * Compares two values of a primitive type within a diff tree and returns one DiffNode for them.
 * The node is marked as changed when the values differ and is logged with both values, so a
 * dispatcher can attach it under the given parent.
 */
package com.cydalin.mid.diff.comparator;

import com.cydalin.mid.diff.ComparableObjects;
import com.cydalin.mid.diff.node.DiffNode;

import app.log.Logger;

public final class PrimitiveComparator implements IComparator {
	public static final String TAG = "diff & PrimitiveComparator";

	@Override
	public boolean accept(Class<?> clazz) {
		return clazz != null && clazz.isPrimitive();
	}

	@Override
	public final DiffNode compare(ComparatorDispatcher dispatcher, DiffNode parent, ComparableObjects comparableObjects) {
		// A null type skips the primitive check, so untyped pairs are still compared rather than
		// rejected.
		if(comparableObjects.getType()!=null) {
			if(!accept(comparableObjects.getType()))
				throw new IllegalArgumentException("The primitive comparator can only deal with primitive types.");
		}

		DiffNode node = new DiffNode(parent, comparableObjects.getAccessor(), comparableObjects.getType());
		if (!comparableObjects.areEqual()) {
			// State 1 marks a difference, and equal values keep the node's default state.
			node.setDiffState(1);
			Logger.log(TAG, "base value == " + comparableObjects.getBase()+ ", work value == " + comparableObjects.getWorking());
			Logger.log(TAG, "PrimitiveComparator node status == " + node.getDiffState());
		}
		return node;
	}
}

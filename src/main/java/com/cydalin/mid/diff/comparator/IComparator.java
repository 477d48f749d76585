/*
 * A comparator claims property types through accept, then turns a base/working pair into a child
 * DiffNode.
 */
package com.cydalin.mid.diff.comparator;

import com.cydalin.mid.diff.ComparableObjects;
import com.cydalin.mid.diff.node.DiffNode;

public interface IComparator {
	boolean accept(Class<?> clazz);

	DiffNode compare(ComparatorDispatcher dispatcher, DiffNode parent, ComparableObjects comparableObjects);
}

package com.cydalin.mid.diff.comparator;

/**
 * Handed to each IComparator's compare; PrimitiveComparator, the only one, does not call back.
 */
public class ComparatorDispatcher {
}

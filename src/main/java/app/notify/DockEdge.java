/*
 * Lists five edge values, NONE plus four sides, and holds no other data.
 */
package app.notify;

public enum  DockEdge { NONE, TOP, LEFT, RIGHT, BOTTOM }

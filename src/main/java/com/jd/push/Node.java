/*
 * Read-only view of a tree node: its name and the group that holds it.
 */
package com.jd.push;

/**
 * A named node of a tree read by {@link NodeSelector}; its parent is a {@link NodeGroup}.
 */
public interface Node {
    String getName();

    NodeGroup getParent();
}

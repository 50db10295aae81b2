/*
 * Holds the top-level nodes of a tree.
 */
package com.jd.push;

import java.util.ArrayList;
import java.util.List;

/**
 * Top container of a node tree; it is no {@link Node} itself.
 */
public class RootNode implements NodeGroup {

    private final List<Node> children = new ArrayList<>();

    public RootNode(List<? extends Node> children) {
        // Copies the given nodes once, so later changes to the caller's list are not seen;
        // getChildren hands out this live list.
        this.children.addAll(children);
    }

    @Override
    public List<Node> getChildren() {
        return children;
    }
}

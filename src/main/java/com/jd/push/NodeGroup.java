/*
 * Lets any tree level, root or inner node, list its child nodes.
 */
package com.jd.push;

import java.util.List;

/**
 * A node container: the root of a tree, or a node that has children.
 */
public interface NodeGroup {
    List<Node> getChildren();
}

/*
 * Selects nodes from a tree with a small slash-separated path syntax. The public entry points pick
 * an overload by the static type of the start object and all end in selectNodes, which handles one
 * path segment and recurses on the rest, descending into NodeGroup children or climbing to
 * parents. selectFirst stops at the first non-empty match.
 */
package com.jd.push;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NodeSelector {

    /**
     * A segment is accepted only when its name part is exactly four characters or "..", optionally
     * followed by a bracketed index; group 1 is the name and group 3 the index text.
     */
    static Pattern PATH_PATTERN = Pattern.compile("(....|\\.\\.)(\\[(.*)\\])?");

    private NodeSelector() {
    }

    public static <T extends Node> T selectFirst(RootNode doc, String selectPath) {
        List<T> list = select(doc, selectPath, true);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T extends Node> List<T> select(Node current, String selectPath) {
        return select(current, selectPath, false);
    }

    public static <T extends Node> List<T> select(NodeGroup current, String selectPath) {
        return select(current, selectPath, false);
    }

    private static <T extends Node> List<T> select(RootNode current, String selectPath, boolean firstMatchOnly) {
        return selectNodes(current, selectPath, firstMatchOnly);
    }

    private static <T extends Node> List<T> select(NodeGroup current, String selectPath, boolean firstMatchOnly) {
        return selectNodes(current, selectPath, firstMatchOnly);
    }

    private static <T extends Node> List<T> select(Node current, String selectPath, boolean firstMatchOnly) {
        return selectNodes(current, selectPath, firstMatchOnly);
    }

    private static <T extends Node> List<T> selectNodes(Object current, String selectPath, boolean firstMatchOnly) {
        List<T> resultNodes;

        // A leading slash makes the path absolute: the start climbs parents until it reaches an
        // object that is not a Node.
        if (selectPath.startsWith("/")) {
            selectPath = selectPath.substring(1);
            while (current instanceof Node) {
                current = ((Node) current).getParent();
            }
        }
        // An empty remainder means the current object itself is the result, and it has to be a
        // Node.
        if (selectPath.length() == 0) {
            if (!(current instanceof Node)) {
                throw new RuntimeException("Result of path expression seems to be the root container. " + "This is not allowed!");
            }
            resultNodes = Collections.singletonList((T) current);
        }
        else {
            String subSelectPath = "";
            // Only the first segment is handled here; for "item/part[1]" the segment is "item" and
            // "part[1]" is passed down to each matching child.
            if (selectPath.contains("/")) {
                subSelectPath = selectPath.substring(selectPath.indexOf('/') + 1);
                selectPath = selectPath.substring(0, selectPath.indexOf('/'));
            }
            Matcher matcher = PATH_PATTERN.matcher(selectPath);
            if (matcher.matches()) {
                final String name = matcher.group(1);
                if ("..".equals(name)) {
                    if (current instanceof Node) {
                        resultNodes = selectNodes(((Node) current).getParent(), subSelectPath, firstMatchOnly);
                    }
                    else {
                        resultNodes = Collections.emptyList();
                    }
                }
                else if (current instanceof NodeGroup) {
                    int index = -1;
                    int count = 0;
                    if (matcher.group(2) != null) {
                        // Integer.parseInt throws NumberFormatException for a non-numeric index
                        // such as "[x]".
                        index = Integer.parseInt(matcher.group(3));
                    }
                    resultNodes = new LinkedList<T>();
                    for (Node n : ((NodeGroup) current).getChildren()) {
                        // The name is used as a regular expression against each child's name, and
                        // count advances only for matching children, so an index of 1 picks the
                        // second matching child.
                        if (n.getName().matches(name)) {
                            if (index == -1 || index == count) {
                                resultNodes.addAll(select((T) n, subSelectPath, firstMatchOnly));
                                // With an index, or in selectFirst mode, the search stops once a
                                // child yields results; otherwise results from every matching
                                // child are gathered in order.
                                if ((firstMatchOnly || index >= 0) && !resultNodes.isEmpty()) {
                                    break;
                                }
                            }
                            ++count;
                        }
                    }
                }
                else {
                    resultNodes = Collections.emptyList();
                }
            }
            else {
                throw new RuntimeException(selectPath + " is invalid path.");
            }
        }
        return resultNodes;
    }

}

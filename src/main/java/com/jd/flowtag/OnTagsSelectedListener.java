/*
 * Callback given the list of selected tag positions from a FlowTagLayout.
 */
package com.jd.flowtag;

import java.util.List;

public interface OnTagsSelectedListener {
    void onTagsSelected(FlowTagLayout parent, List<Integer> selected);
}

/*
 * Callback for a click on the tag at a position within a FlowTagLayout.
 */
package com.jd.flowtag;

import android.view.View;

public interface OnTagClickListener {
    void onTagClick(FlowTagLayout parent, View view, int position);
}

// Stands in for the maker's status bar helper com.weltetia.common.unification.statusbar.AndroidWorkaround
// (not served): assistActivity lets the content view give room to the system bars when the status
// bar is drawn over it.
package com.weltetia.common.unification.statusbar;

import android.app.Activity;
import android.view.View;

public class AndroidWorkaround {

    public static void assistActivity(View content, Activity activity) {
        if (content != null) {
            content.setFitsSystemWindows(true);
        }
    }
}

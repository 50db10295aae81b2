/*
 * Base fragment that keeps its host's context in a field for subclasses.
 */
package com.jd.pingou;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: keeps the context of the activity it is attached to.
 */
public class BaseFragment extends Fragment {
    /**
     * Null until onAttach runs.
     */
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
}

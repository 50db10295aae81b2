/*
 * A lazily created, synchronized singleton that inflates the registration panel layout and
 * attaches the given activity, which builds the consent spans once the panel's views are bound.
 */
package com.jd.wjloginclient.view;

import android.app.Activity;
import android.view.LayoutInflater;

import com.jd.pingou.R;

public class RegistLayerViewFactory {
    private static RegistLayerViewFactory instance;

    public static synchronized RegistLayerViewFactory getInstance() {
        if (instance == null) {
            instance = new RegistLayerViewFactory();
        }
        return instance;
    }

    public RegistLayerView createRegistLayerView(Activity context) {
        RegistLayerView registLayerView = null;
        // A null activity gives null. The inflated root must be a RegistLayerView, or the cast
        // fails.
        if (context != null) {
            LayoutInflater inflater = context.getLayoutInflater();
            registLayerView = (RegistLayerView) inflater.inflate(R.layout.regist_layer_dialog, null);
            registLayerView.setActivity(context);
        }
        return registLayerView;
    }
}

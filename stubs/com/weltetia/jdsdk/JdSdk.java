// Stands in for the maker's base SDK holder com.weltetia.jdsdk.JdSdk (not served): it keeps the
// Application that the other SDK parts read.
package com.weltetia.jdsdk;

import android.app.Application;
import android.content.Context;

public class JdSdk {

    private static final JdSdk INSTANCE = new JdSdk();

    private Application application;

    public static JdSdk getInstance() {
        return INSTANCE;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public Context getApplicationContext() {
        return application.getApplicationContext();
    }
}

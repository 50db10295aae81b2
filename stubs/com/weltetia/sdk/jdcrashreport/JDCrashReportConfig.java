// Stands in for the crash report SDK's settings com.weltetia.sdk.jdcrashreport.JDCrashReportConfig
// (not served): context, app id and the class-name filters of the crashes to report.
package com.weltetia.sdk.jdcrashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class JDCrashReportConfig {

    final Context context;
    final String appId;
    final List<String> filters;

    private JDCrashReportConfig(Builder builder) {
        context = builder.context;
        appId = builder.appId;
        filters = builder.filters;
    }

    public static class Builder {
        private Context context;
        private String appId;
        private final List<String> filters = new ArrayList<>();

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder addFilters(String regex) {
            filters.add(regex);
            return this;
        }

        public JDCrashReportConfig build() {
            return new JDCrashReportConfig(this);
        }
    }
}

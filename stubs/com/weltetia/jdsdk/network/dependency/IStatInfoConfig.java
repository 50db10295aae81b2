// Stands in for the maker's network SDK dependency com.weltetia.jdsdk.network.dependency.IStatInfoConfig
// (not served): the app's device and statistics parameters handed to the network SDK.
package com.weltetia.jdsdk.network.dependency;

import java.util.HashMap;

public interface IStatInfoConfig {
    String getDeviceUUID();

    String getVersionName();

    String getStatisticReportString(boolean isFirst, boolean isOpen);

    void saveNetworkStatistic(HashMap<String, Integer> params);
}

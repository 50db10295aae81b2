/*
 * Gives the network layer an IStatInfoConfig built as an anonymous class. It forwards device id
 * and report string requests to DeviceInfo and reads the version name from the package. Network
 * statistics passed to saveNetworkStatistic are discarded.
 */
package com.jd.push;

import com.jd.pingou.PGApp;
import com.weltetia.jdsdk.network.dependency.IStatInfoConfig;
import com.weltetia.sdk.utils.PackageInfoUtil;

import java.util.HashMap;

public class StatInfoConfigFactory {

    public static IStatInfoConfig createStatInfoConfig(){
        return new IStatInfoConfig() {
            @Override
            public String getDeviceUUID() {
                return DeviceInfo.getUuid();
            }

            @Override
            public String getVersionName() {
                return PackageInfoUtil.getVersionName(PGApp.getInstance());
            }
            @Override
            public String getStatisticReportString(boolean isFirst, boolean isOpen) {
                return DeviceInfo.getReportString(isFirst,isOpen);
            }

            @Override
            public void saveNetworkStatistic(HashMap<String, Integer> params) {

            }
        };
    }


}

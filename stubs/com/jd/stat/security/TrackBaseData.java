// Stands in for the risk SDK's base data com.jd.stat.security.TrackBaseData (not served): the
// channel, device and account values the SDK attaches to its reports.
package com.jd.stat.security;

public class TrackBaseData {

    final String unionId;
    final String subunionId;
    final String partner;
    final String deviceCode;
    final boolean useRemoteConfig;
    final String pin;

    private TrackBaseData(TrackBaseDataBuilder builder) {
        unionId = builder.unionId;
        subunionId = builder.subunionId;
        partner = builder.partner;
        deviceCode = builder.deviceCode;
        useRemoteConfig = builder.useRemoteConfig;
        pin = builder.pin;
    }

    public static class TrackBaseDataBuilder {
        private String unionId;
        private String subunionId;
        private String partner;
        private String deviceCode;
        private boolean useRemoteConfig;
        private String pin;

        public TrackBaseDataBuilder unionId(String unionId) {
            this.unionId = unionId;
            return this;
        }

        public TrackBaseDataBuilder subunionId(String subunionId) {
            this.subunionId = subunionId;
            return this;
        }

        public TrackBaseDataBuilder partner(String partner) {
            this.partner = partner;
            return this;
        }

        public TrackBaseDataBuilder deviceCode(String deviceCode) {
            this.deviceCode = deviceCode;
            return this;
        }

        public TrackBaseDataBuilder useRemoteConfig(boolean useRemoteConfig) {
            this.useRemoteConfig = useRemoteConfig;
            return this;
        }

        public TrackBaseDataBuilder pin(String pin) {
            this.pin = pin;
            return this;
        }

        public TrackBaseData build() {
            return new TrackBaseData(this);
        }
    }
}

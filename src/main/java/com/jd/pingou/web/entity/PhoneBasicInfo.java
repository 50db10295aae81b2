/*
 * Mutable holder for the device description given to pages: an envelope of status and msg strings
 * around one nested data object. Each value is filled through its own setter, and there are no
 * getters. Values are stored exactly as passed, null included, and nothing checks that status, msg
 * and data agree.
 */
package com.jd.pingou.web.entity;

/**
 * The device description handed to pages: a status/msg envelope around the device data.
 */
public class PhoneBasicInfo {
    private String status;
    private String msg;
    /**
     * Stays null until setData is called, so an envelope can carry a status and msg with no device
     * data.
     */
    private PhoneBasicInfoData data;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(PhoneBasicInfoData data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be built without a PhoneBasicInfo and attached later through
     * setData.
     */
    public static class PhoneBasicInfoData {
        private String appVersion;
        private String appBuild;
        private String brand;
        private String ip;
        private String model;
        private String networkType;
        private String systemName;
        private String systemVersion;
        private String uuid;
        /**
         * Latitude and longitude are kept as strings in whatever format the caller passed; no
         * parsing or range check happens here.
         */
        private String lat;
        private String lng;
        private String simId;
        private String imei;
        private String partner;

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppBuild(String appBuild) {
            this.appBuild = appBuild;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setNetworkType(String networkType) {
            this.networkType = networkType;
        }

        public void setSystemName(String systemName) {
            this.systemName = systemName;
        }

        public void setSystemVersion(String systemVersion) {
            this.systemVersion = systemVersion;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public void setSimId(String simId) {
            this.simId = simId;
        }

        public void setImei(String imei) {
            this.imei = imei;
        }

        public void setPartner(String partner) {
            this.partner = partner;
        }
    }
}

/*
 * Settings the reporter sends with every record. The app id is fixed when the object is built. The
 * uuid, account id and SDK version are plain values, and two provider interfaces can supply the
 * account id and uuid when they are asked for.
 */
package com.jd.push;

/**
 * Identity of the app and user that the reporter sends with every record.
 */
public class JdBaseReporterConfig {

    /**
     * Supplies the account id on demand, for when it is not known at setup.
     */
    public interface AccountIdConfig {
        String getAccountId();
    }

    public interface UuidConfig {
        String getUuid();
    }

    /**
     * Only the app id is final; every other field starts null and can be changed after
     * construction.
     */
    private final String appId;
    private String uuid;
    private String accountId;
    private String sdkVersion;
    private AccountIdConfig accountIdConfig;
    private UuidConfig uuidConfig;

    public JdBaseReporterConfig(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public AccountIdConfig getAccountIdConfig() {
        return accountIdConfig;
    }

    public void setAccountIdConfig(AccountIdConfig accountIdConfig) {
        this.accountIdConfig = accountIdConfig;
    }

    public UuidConfig getUuidConfig() {
        return uuidConfig;
    }

    public void setUuidConfig(UuidConfig uuidConfig) {
        this.uuidConfig = uuidConfig;
    }
}

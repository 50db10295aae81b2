package com.jd.push;

/**
 * Account settings handed to the reporting SDKs.
 */
public class AccountConfig {

    /**
     * Gives the current account id on each report, so a later login is picked up.
     */
    public interface AccountIdProvider extends JdBaseReporterConfig.AccountIdConfig {
    }
}

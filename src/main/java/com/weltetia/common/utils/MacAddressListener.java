/*
 * Callback type with one method that receives the address as a string.
 */
package com.weltetia.common.utils;

/**
 * Receives the MAC address that TelephoneUtils.getLocalMacAddress looks up on a worker thread.
 */
public interface MacAddressListener {
    void setMacAddress(String address);
}

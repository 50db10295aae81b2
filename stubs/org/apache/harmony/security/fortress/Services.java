// Compile-time stand-in for the provider-services registry of Android's old harmony security
// (org.apache.harmony.security.fortress, gone since Android 7.0); only its class is used, as a lock.
package org.apache.harmony.security.fortress;

public class Services {
}

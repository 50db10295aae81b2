// Stands in for the security SDK's class logo.DebugUtil (an obfuscated package of an SDK that is
// not served): the SDK runs in release mode.
package logo;

public class DebugUtil {

    public static boolean isDebug() {
        return false;
    }
}

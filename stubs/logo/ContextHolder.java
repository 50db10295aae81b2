// Stands in for the security SDK's class logo.ContextHolder (an obfuscated package of an SDK that
// is not served): it keeps the application context.
package logo;

import android.content.Context;

public class ContextHolder {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}

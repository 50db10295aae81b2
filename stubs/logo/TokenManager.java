// Stands in for the security SDK's class logo.TokenManager (an obfuscated package of an SDK that
// is not served; plain stand-in): the token is a random id made in memory on each refresh.
package logo;

import android.content.Context;

import java.util.UUID;

public class TokenManager {

    private static TokenManager instance;

    private String token;

    public static synchronized TokenManager getInstance(Context context) {
        if (instance == null) {
            instance = new TokenManager();
        }
        return instance;
    }

    public synchronized void refresh() {
        token = UUID.randomUUID().toString();
    }

    public synchronized String getToken() {
        if (token == null) {
            refresh();
        }
        return token;
    }
}

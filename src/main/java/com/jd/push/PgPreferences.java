/*
 * Opens the app-private shared preferences file named "pg" through the application instance on
 * every call.
 */
package com.jd.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.pingou.PGApp;

public class PgPreferences {


    public static SharedPreferences getPgPreferences() {
        return PGApp.getInstance().getSharedPreferences("pg", Context.MODE_PRIVATE);
    }

}

/*
 * Static helpers that keep string values in the app's default shared preferences, with each setter
 * and getter pair sharing one key. Flags are held as the strings "true" and "false", not booleans.
 * Every setter uses commit, so the value is written before the call returns. Defaults differ by
 * key: first-login gives "true", connected gives "false", domain gives a fixed encoded string, and
 * the rest give "".
 */
package app.openconnect2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {



    public static void setUserName(Context context, String Username) {

        // The stored key strings differ from the method names. Renaming a key would orphan values
        // that are already saved.
        getSharedPreferences(context).edit().putString("USERNAME", Username).commit();

    }

    public static String getUserName(Context context) {

        return  getSharedPreferences(context).getString("USERNAME", "");

    }

    public static void setPassword(Context context, String password) {

        getSharedPreferences(context).edit().putString("setPassword", password).commit();

    }

    public static String getPassword(Context context) {

        return  getSharedPreferences(context).getString("setPassword", "");

    }
    public static void setFirstLogin(Context context, String firstLogin) {

        getSharedPreferences(context).edit().putString("setFirstLogin", firstLogin).commit();

    }

    public static String getFirstLogin(Context context) {

        // The "true" default is what makes a new install count as a first login.
        return  getSharedPreferences(context).getString("setFirstLogin", "true");

    }
    public static void setChecked(Context context, String checked) {

        getSharedPreferences(context).edit().putString("setChecked", checked).commit();

    }

    public static String getChecked(Context context) {

        return  getSharedPreferences(context).getString("setChecked", "");

    }
    public static void setExpire(Context context, String expire) {

        getSharedPreferences(context).edit().putString("Expire", expire).commit();

    }

    public static String getExpire(Context context) {

        return  getSharedPreferences(context).getString("Expire", "");

    }


    public static void setIsConnected(Context context, String isConnected) {

        getSharedPreferences(context).edit().putString("setIsConnected", isConnected).commit();

    }

    public static String getIsConnected(Context context) {

        return  getSharedPreferences(context).getString("setIsConnected", "false");

    }


    public static void setCredientials(Context context, String cred) {

        getSharedPreferences(context).edit().putString("setCredientials", cred).commit();

    }

    public static String getCredientials(Context context) {

        return  getSharedPreferences(context).getString("setCredientials", "");

    }

    public static void setDomain(Context context, String domain) {

        getSharedPreferences(context).edit().putString("setDomain", domain).commit();

    }

    public static String getDomain(Context context) {

        // Until setDomain has stored a value, this fixed encoded string is returned as is.
        return  getSharedPreferences(context).getString("setDomain", "3a9iHWqO1qW6CK84BL7c24E4OZQO/Urel+aTIXFcXug=");

    }

    public static SharedPreferences getSharedPreferences(Context context) {

        // Every helper goes through this method, so all keys share the single default preferences
        // file for the context.
        return PreferenceManager.getDefaultSharedPreferences(context);

    }
}

/*
 * Static settings and small helpers shared by the screens: the server base URL, two login flags, a
 * default typeface, storing the login type, checking for a saved login, a generic error toast and
 * exception logging. Every preference they touch is in the private schooxAuth file that the login
 * and home screens also read.
 */
package core.schoox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Toast;

public class AppUtils
{
	// The learning platform's server; a setting, pointed elsewhere by the start and the tests.
	public static String baseUrl = "https://www.lms.example/";
	public static boolean loginScreenShown = false;
	public static boolean forceLogin = false;
	public static Typeface defaultTypeface = Typeface.DEFAULT;

	// The app ships one language.
	public static String translate(String text)
	{
		return text;
	}

	// Analytics is an outside service: the event goes to the log.
	public static void trackEvent(Context context, String category, String action, String label)
	{
		Log.i("trackEvent", category + "/" + action + "/" + label);
	}

	public static void setLoginType(Context context, int type)
	{
		// Written asynchronously with apply; the tests expect 0 here after an email login.
		context.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).edit().putInt("login_type", type).apply();
	}

	public static boolean hasSavedLogin(Context context)
	{
		SharedPreferences authPrefs = context.getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
		// Only a non-empty email counts; a saved user id or lastlogin is not checked.
		return !authPrefs.getString("email", "").equals("");
	}

	public static void showErrorMessage(Context context)
	{
		Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
	}

	public static void logException(Exception e)
	{
		Log.e("AppUtils", "exception", e);
	}
}

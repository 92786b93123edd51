/*
 * Stores the application context in a static field when the application starts, so getAppContext
 * returns null before onCreate runs.
 */
package core.schoox.utils;

import android.app.Application;
import android.content.Context;

public class Application_Schoox extends Application
{
	private static Context appContext;

	@Override
	public void onCreate()
	{
		super.onCreate();
		appContext = getApplicationContext();
	}

	public static Context getAppContext()
	{
		return appContext;
	}
}

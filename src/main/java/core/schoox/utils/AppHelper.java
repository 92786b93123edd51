/*
 * The constructor takes a context and keeps nothing of it.
 */
package core.schoox.utils;

import android.content.Context;

public class AppHelper
{
	public AppHelper(Context context)
	{
	}
}

/*
 * Holds in a static field the IntentFactory that login code asks for its next screen. It is null
 * until setFactory runs, and Activity_LoggingIn calls it without a check, so it must be set first.
 */
package core.schoox;

import android.content.Context;
import android.content.Intent;

public class IntentRegistry
{
	public interface IntentFactory
	{
		Intent getOverrideIntent(Context context);

		Intent getLoginIntent(Context context);
	}

	private static IntentFactory factory;

	public static void setFactory(IntentFactory intentFactory)
	{
		factory = intentFactory;
	}

	public static IntentFactory getFactory()
	{
		return factory;
	}
}

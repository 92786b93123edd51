/*
 * Supplies the login intent for IntentRegistry, pointing at Activity_PathwayLogin, and returns no
 * override intent.
 */
package pathway.schoox;

import android.content.Context;
import android.content.Intent;

import core.schoox.IntentRegistry;

public class PathwayIntentFactory implements IntentRegistry.IntentFactory
{
	@Override
	public Intent getOverrideIntent(Context context)
	{
		return null;
	}

	@Override
	public Intent getLoginIntent(Context context)
	{
		return new Intent(context, Activity_PathwayLogin.class);
	}
}

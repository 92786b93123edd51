/*
 * Registers a PathwayIntentFactory with IntentRegistry after the base application's own startup.
 */
package pathway.schoox;

import core.schoox.IntentRegistry;
import core.schoox.utils.Application_Schoox;

public class Application_Pathway extends Application_Schoox
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		IntentRegistry.setFactory(new PathwayIntentFactory());
	}
}

/*
 * Shows one fixed help text telling which Pathway groups sign in through their own page and which
 * use an email or user name with a password.
 */
package core.schoox.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Activity_HelpPathway extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Pathway – US and Pathway International – Canada sign in through their own page. Licensees and external members sign in with their email or user name and password.");
		setContentView(text);
	}
}

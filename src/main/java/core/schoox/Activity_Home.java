/*
 * Shows a single text view reading "Signed in as" followed by the email saved in the private
 * schooxAuth preferences, or nothing after it when no email is saved.
 */
package core.schoox;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class Activity_Home extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Signed in as " + getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).getString("email", ""));
		setContentView(text);
	}
}

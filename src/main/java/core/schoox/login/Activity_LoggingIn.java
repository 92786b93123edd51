/*
 * Posts the saved email and the password extra to mobile/login.php from a worker thread. Back on
 * the main thread, a returned user id is stored with the login time and opens the factory's
 * override screen, or Home when there is none. No id clears the stored one and opens the factory's
 * login screen flagged as failed. The screen finishes itself in both cases.
 */
package core.schoox.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import core.schoox.Activity_Home;
import core.schoox.IntentRegistry;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

// Logs in with the saved email and the password that the login screen hands on; a "light" re-login has none, so the server refuses it and the login screen asks again.
@SuppressWarnings("deprecation")
public class Activity_LoggingIn extends Activity
{
	private SharedPreferences authPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Please Wait...");
		setContentView(text);
		// Set before the task starts, because doInBackground reads it from the worker thread.
		authPrefs = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
		new LoginTask().execute();
	}

	private class LoginTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			// A missing extra sends an empty password. Uri.Builder percent-encodes both values
			// into a form body such as email=...&password=....
			String form = new Uri.Builder().appendQueryParameter("email", authPrefs.getString("email", "")).appendQueryParameter("password", getIntent().hasExtra("password") ? getIntent().getStringExtra("password") : "").build().getEncodedQuery();
			return HttpHelper.INSTANCE.post(AppUtils.baseUrl + "mobile/login.php", form);
		}

		@Override
		protected void onPostExecute(String result)
		{
			String userId = "";
			try
			{
				// A null reply from a failed request makes the JSONObject constructor throw, so it
				// lands in the catch and leaves the id empty, the same as a reply without userid.
				userId = new JSONObject(result).optString("userid", "");
			}
			catch (Exception e)
			{
				AppUtils.logException(e);
			}

			Intent i;
			if (!userId.equals(""))
			{
				// The kk field counts hours 1 to 24, so a login just after midnight is written
				// with hour 24.
				authPrefs.edit().putString("userid", userId).putString("lastlogin", new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US).format(new Date())).apply();
				i = IntentRegistry.getFactory().getOverrideIntent(Activity_LoggingIn.this);
				if (i == null) i = new Intent(Activity_LoggingIn.this, Activity_Home.class);
			}
			else
			{
				authPrefs.edit().remove("userid").apply();
				i = IntentRegistry.getFactory().getLoginIntent(Activity_LoggingIn.this);
				// The login screen reads this flag to report that the login failed.
				i.putExtra("showloginfailed", true);
			}
			startActivity(i);
			// Finishing here keeps this wait screen out of the back stack.
			finish();
		}
	}
}

/*
 * One shared instance makes blocking HTTP calls. get and post both go through request, which sends
 * a form as the body when one is given and reads the whole reply as UTF-8. Any exception is logged
 * and turned into null, so callers run it off the main thread and must check for null.
 */
package core.schoox.utils;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHelper
{
	public static final HttpHelper INSTANCE = new HttpHelper();

	// The body of a GET, or null when the request fails.
	public String get(Context context, String url, boolean useCaches)
	{
		// The context is not used, and a GET sends no body.
		return request(url, null, useCaches);
	}

	// The body of a POST of the url-encoded form, or null when the request fails.
	public String post(String url, String form)
	{
		return request(url, form, false);
	}

	private String request(String url, String form, boolean useCaches)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setUseCaches(useCaches);
			if (form != null)
			{
				// Turning on output makes HttpURLConnection send the request as a POST.
				connection.setDoOutput(true);
				connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws for status 400 and above, so such replies also end in the
			// catch and give null.
			try (InputStream in = connection.getInputStream())
			{
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
			return null;
		}
	}
}

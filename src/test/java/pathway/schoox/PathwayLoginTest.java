package pathway.schoox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import core.schoox.utils.AppUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.LmsStandIn;

@RunWith(RobolectricTestRunner.class)
public class PathwayLoginTest
{
	static HttpServer server;
	static String base;

	@Before
	public void startServer() throws Exception
	{
		if (server == null) server = LmsStandIn.start(0, "ann@lms.example:secret1:42");
		AppUtils.baseUrl = base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	// Starts the manifest's launcher activity as Android would, with the given extras.
	@SuppressWarnings("unchecked")
	static Activity launch(Bundle extras) throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (extras != null) intent.putExtras(extras);
		return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void launcherShowsTheLoginScreen() throws Exception
	{
		Activity a = launch(null);
		assertTrue(RuntimeEnvironment.getApplication() instanceof Application_Pathway);
		assertEquals("Choose your Pathway", ((TextView) a.findViewById(R.id.login_text)).getText().toString());
		assertEquals("Pathway – US", ((Spinner) a.findViewById(R.id.spinner)).getSelectedItem());
		assertEquals("Continue", ((Button) a.findViewById(R.id.pass_ok_button)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.help).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.green).getVisibility());
	}
}

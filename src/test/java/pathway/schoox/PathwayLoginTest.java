/*
 * Robolectric tests that drive the app through its manifest launcher against an LmsStandIn server
 * on a loopback port. They check the screens started, the views shown, the toasts and the
 * schooxAuth preferences saved. One server is started on the first test and reused, while each
 * test points AppUtils.baseUrl at it again. The helpers launch the app, pick a spinner row and
 * press Continue, and pump the main looper so background tasks deliver their results. The server
 * knows one account, with password secret1 and user id 42.
 */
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.sun.net.httpserver.HttpServer;

import core.schoox.Activity_Home;
import core.schoox.IntentRegistry;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.login.Activity_SamlLogin;
import core.schoox.settings.Activity_HelpPathway;
import core.schoox.utils.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stubs.LmsStandIn;

@RunWith(RobolectricTestRunner.class)
public class PathwayLoginTest
{
	/**
	 * Created once and reused; the null check in startServer keeps every later test on the same
	 * server.
	 */
	static HttpServer server;
	static String base;
	/**
	 * The same pattern Activity_LoggingIn writes, so a saved lastlogin parses back to its time.
	 */
	static final SimpleDateFormat LAST_LOGIN = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);

	@Before
	public void startServer() throws Exception
	{
		// Port 0 makes the system pick a free port, which is then read back from getAddress.
		if (server == null) server = LmsStandIn.start(0, "ann@lms.example:secret1:42");
		// Reset before every test because some tests point baseUrl elsewhere; base keeps the real
		// address for building expected URLs.
		AppUtils.baseUrl = base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void forgetFactory()
	{
		IntentRegistry.setFactory(null); // each start registers it anew
	}

	// Starts the manifest's launcher activity as Android would, with the given extras.
	@SuppressWarnings("unchecked")
	static Activity launch(Bundle extras) throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent names the manifest's launcher activity, so tests reach it without
		// naming its class.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (extras != null) intent.putExtras(extras);
		// setup takes the activity through create, start, resume and visible, so its views are
		// laid out when the tests read them.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	static Activity choose(int position) throws Exception
	{
		// Rows 0 and 2 fetch a sign-in URL when Continue is pressed, and row 1 opens the licensee
		// panels, as the tests below expect.
		Activity a = launch(null);
		((Spinner) a.findViewById(R.id.spinner)).setSelection(position);
		a.findViewById(R.id.pass_ok_button).performClick();
		return a;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// Polls up to 250 times at 20 ms each, about five seconds, running posted main-thread work
		// each round so AsyncTask results arrive. On timeout it returns quietly and leaves the
		// failure to the caller's assertion.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void idle()
	{
		// Moves the paused main looper's clock on by two seconds, so delayed posts run as well as
		// pending ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static ShadowApplication app()
	{
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	static Intent started(Class<?> activity) throws InterruptedException
	{
		// Consumes the next started intent; if none arrives, next is null and the test fails on
		// getComponent.
		waitFor(() -> app().peekNextStartedActivity() != null);
		Intent next = app().getNextStartedActivity();
		assertEquals(activity.getName(), next.getComponent().getClassName());
		return next;
	}

	static SharedPreferences auth()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);
	}

	static void assertVisibility(Activity a, int visibility, int... ids)
	{
		for (int id : ids) assertEquals(visibility, a.findViewById(id).getVisibility());
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherShowsTheLoginScreen() throws Exception
	{
		Activity a = launch(null);
		// Also checks that the manifest names the app's own Application class.
		assertTrue(RuntimeEnvironment.getApplication() instanceof Application_Pathway);
		assertEquals("Choose your Pathway", text(a, R.id.login_text));
		assertEquals("Pathway – US", ((Spinner) a.findViewById(R.id.spinner)).getSelectedItem());
		assertEquals("Continue", text(a, R.id.pass_ok_button));
		assertEquals("Help", text(a, R.id.help));
		assertVisibility(a, View.VISIBLE, R.id.passphrase, R.id.help);
		assertVisibility(a, View.GONE, R.id.green);
	}

	@Test
	public void membersSignInOpensTheFetchedUrl() throws Exception
	{
		// Indexed by spinner row. Row 1 has no entry because the licensee row opens panels instead
		// of fetching a URL on Continue.
		String[] actions = {"getPathwayURL", null, "getPathwayInternationalURL"};
		for (int position : new int[]{0, 2})
		{
			Activity a = choose(position);
			Button ok = a.findViewById(R.id.pass_ok_button);
			// Until the fetch ends, the button shows the wait text and stays disabled, and the
			// title gains a wait line.
			assertEquals("Please Wait..", ok.getText().toString());
			assertFalse(ok.isEnabled());
			assertEquals("Choose your Pathway\nPlease Wait...", text(a, R.id.login_text));
			Intent next = started(Activity_SamlLogin.class);
			assertEquals(base + "signin/" + actions[position], next.getStringExtra("url"));
			assertEquals("Continue", ok.getText().toString());
			assertTrue(ok.isEnabled());
			assertEquals("Choose your Pathway", text(a, R.id.login_text));
			// Builds the SAML screen from the intent the app started and checks that its WebView
			// loaded exactly that url.
			ViewGroup content = Robolectric.buildActivity(Activity_SamlLogin.class, next).setup().get().findViewById(android.R.id.content);
			assertEquals(next.getStringExtra("url"), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
		}
	}

	@Test
	public void licenseeSignInFetchesItsUrl() throws Exception
	{
		Activity a = choose(1);
		// Lets the panel switch finish before any visibility is checked.
		idle();
		assertVisibility(a, View.VISIBLE, R.id.green, R.id.empty);
		assertVisibility(a, View.GONE, R.id.passphrase, R.id.frame);
		View okta = a.findViewById(R.id.okta_login);
		okta.performClick();
		assertFalse(okta.isEnabled());
		// The button stays disabled until the server's reply has started the sign-in page.
		assertEquals(base + "signin/getPathwayLicenseeURL", started(Activity_SamlLogin.class).getStringExtra("url"));
		assertTrue(okta.isEnabled());
	}

	@Test
	public void urlFetchErrorsShowAMessage() throws Exception
	{
		// the server answers no URL, answers no JSON, can't be reached
		String[] servers = {base + "mobile/saml.php?action=none&", base + "signin/", "http://127.0.0.1:1/"};
		for (int i = 0; i < servers.length; i++)
		{
			// The first base puts action=none first in every query the app appends to it, and the
			// server's parse keeps a key's first value, so it answers an empty url list. The
			// second routes requests to /signin/, which answers HTML. Port 1 refuses the
			// connection.
			AppUtils.baseUrl = servers[i];
			Button ok = choose(0).findViewById(R.id.pass_ok_button);
			waitFor(ok::isEnabled);
			assertTrue(ok.isEnabled());
			// Toasts add up across rounds, so round i expects i + 1 of them, one per failure.
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertNull(app().peekNextStartedActivity());
		}
	}

	@Test
	public void emailLoginSavesTheLoginAndLogsIn() throws Exception
	{
		// Submits once with the button and once with the keyboard's done action.
		for (boolean keyboard : new boolean[]{false, true})
		{
			Activity a = choose(1);
			idle();
			a.findViewById(R.id.email_pathway).performClick();
			idle();
			assertVisibility(a, View.VISIBLE, R.id.frame);
			EditText email = a.findViewById(R.id.email), password = a.findViewById(R.id.password);
			// An empty email must not start any screen, even with a password.
			email.setText("");
			password.setText("secret1");
			a.findViewById(R.id.btn).performClick();
			assertNull(app().peekNextStartedActivity());
			email.setText("ann@lms.example");
			if (keyboard) password.onEditorAction(EditorInfo.IME_ACTION_DONE);
			else a.findViewById(R.id.btn).performClick();
			assertEquals("secret1", started(Activity_LoggingIn.class).getStringExtra("password"));
			assertTrue(a.isFinishing());
			assertEquals("ann@lms.example", auth().getString("email", ""));
			// The password travels only as an intent extra and must never be saved.
			assertFalse(auth().contains("password"));
			assertEquals(0, auth().getInt("login_type", -1));
			// commit rather than apply, so the next round starts with empty preferences at once.
			auth().edit().clear().commit();
		}
	}

	@Test
	public void loggingInOpensHomeOrTheLoginScreen() throws Exception
	{
		auth().edit().putString("email", "ann@lms.example").commit();
		// The email has to be saved first, because Activity_LoggingIn posts the saved email, not
		// one from its intent.
		Robolectric.buildActivity(Activity_LoggingIn.class, new Intent().putExtra("password", "secret1")).setup();
		started(Activity_Home.class);
		assertEquals("42", auth().getString("userid", ""));
		// lastlogin must parse with the same pattern and be less than a minute old.
		long age = System.currentTimeMillis() - LAST_LOGIN.parse(auth().getString("lastlogin", "")).getTime();
		assertTrue(age >= 0 && age < 60000);
		// a wrong password, then no server: the factory's login intent shows the failure
		for (String url : new String[]{base, "http://127.0.0.1:1/"})
		{
			AppUtils.baseUrl = url;
			Robolectric.buildActivity(Activity_LoggingIn.class, new Intent().putExtra("password", "wrong")).setup();
			// The stored user id must be cleared again after a failure.
			Intent next = started(Activity_PathwayLogin.class);
			assertEquals("", auth().getString("userid", ""));
			Robolectric.buildActivity(Activity_PathwayLogin.class, next).setup();
			// The failure flag makes the login screen toast the login-expired message.
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_login_expired), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void savedLoginOpensHomeOrLogsInAgain() throws Exception
	{
		// An email, a user id and a fresh lastlogin make the launcher finish at once and open
		// Home.
		auth().edit().putString("email", "ann@lms.example").putString("userid", "42").putString("lastlogin", LAST_LOGIN.format(new Date())).commit();
		assertTrue(launch(null).isFinishing());
		started(Activity_Home.class);
		// forceLogin makes the launcher start a light re-login and reset the flag.
		AppUtils.forceLogin = true;
		launch(null);
		assertFalse(AppUtils.forceLogin);
		assertTrue(started(Activity_LoggingIn.class).getBooleanExtra("light", false));
		// A lastlogin 3 × 3600 × 1000 = 10,800,000 ms old also gets a light re-login, so the
		// launcher's freshness limit is below three hours.
		auth().edit().putString("lastlogin", LAST_LOGIN.format(new Date(System.currentTimeMillis() - 3 * 3600 * 1000))).commit();
		assertTrue(launch(null).isFinishing());
		assertTrue(started(Activity_LoggingIn.class).getBooleanExtra("light", false));
	}

	@Test
	public void helpAndForgotOpenTheirPages() throws Exception
	{
		Activity a = launch(null);
		a.findViewById(R.id.help).performClick();
		Robolectric.buildActivity(Activity_HelpPathway.class, started(Activity_HelpPathway.class)).setup();
		a.findViewById(R.id.forgot).performClick();
		Intent forgot = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forgot.getAction());
		assertEquals("https://www.lms.example/recover.php?acadId=110433829", forgot.getDataString());
	}

	@Test
	public void panelsNavigateBackAndForth() throws Exception
	{
		Activity a = choose(1);
		idle();
		a.findViewById(R.id.back3).performClick();
		idle();
		assertVisibility(a, View.VISIBLE, R.id.passphrase);
		assertVisibility(a, View.GONE, R.id.green, R.id.empty, R.id.frame);
		a.findViewById(R.id.pass_ok_button).performClick();
		idle();
		a.findViewById(R.id.email_pathway).performClick();
		idle();
		a.findViewById(R.id.back).performClick();
		idle();
		assertVisibility(a, View.VISIBLE, R.id.green, R.id.empty);
		assertVisibility(a, View.GONE, R.id.frame);
		// After going back from the form, its fields and buttons stay disabled.
		for (int id : new int[]{R.id.email, R.id.password, R.id.btn, R.id.back}) assertFalse(a.findViewById(id).isEnabled());
		// Back on the first panel finishes the activity.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void formFillsTheSavedEmailAndClearsBadFields() throws Exception
	{
		auth().edit().putString("email", "ann@lms.example").commit();
		Activity a = choose(1);
		idle();
		a.findViewById(R.id.email_pathway).performClick();
		EditText email = a.findViewById(R.id.email), password = a.findViewById(R.id.password);
		assertEquals("ann@lms.example", email.getText().toString());
		// The focus-loss listener is called directly; a valid saved email survives it.
		email.getOnFocusChangeListener().onFocusChange(email, false);
		assertEquals("ann@lms.example", email.getText().toString());
		// A value the listener rejects is wiped. A five-character password is wiped too, while six
		// characters stay.
		email.setText("hs!ann");
		email.getOnFocusChangeListener().onFocusChange(email, false);
		assertEquals("", email.getText().toString());
		password.setText("12345");
		password.getOnFocusChangeListener().onFocusChange(password, false);
		assertEquals("", password.getText().toString());
		password.setText("123456");
		password.getOnFocusChangeListener().onFocusChange(password, false);
		assertEquals("123456", password.getText().toString());
	}

	@Test
	public void launchExtrasOpenTheLicenseeSignIn() throws Exception
	{
		Bundle extras = new Bundle();
		// openlogin goes straight to the licensee sign-in URL without any click.
		extras.putBoolean("openlogin", true);
		launch(extras);
		assertEquals(base + "signin/getPathwayLicenseeURL", started(Activity_SamlLogin.class).getStringExtra("url"));
		extras = new Bundle();
		extras.putBoolean("join_academy", true);
		// join_academy also fills the email field with the given address before opening the
		// licensee sign-in.
		extras.putString("join_academy_email", "new@lms.example");
		Activity a = launch(extras);
		assertEquals("new@lms.example", text(a, R.id.email));
		assertEquals(base + "signin/getPathwayLicenseeURL", started(Activity_SamlLogin.class).getStringExtra("url"));
	}

	@Test
	public void cacheIsClearedOnTheFirstStartOnly() throws Exception
	{
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old/page.html");
		// Both calls returning true proves the directory and the file did not exist before.
		assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
		launch(null);
		assertFalse(file.getParentFile().exists());
		// The first launch clears the cache and records the value 1.0 under clear_cache; the
		// second launch finds it and leaves the new file alone.
		assertEquals("1.0", auth().getString("clear_cache", ""));
		assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
		launch(null);
		assertTrue(file.exists());
	}

	@Test
	public void spinnerShowsThreeOptionsTheLastWithoutALine() throws Exception
	{
		Activity a = launch(null);
		SpinnerAdapter adapter = ((Spinner) a.findViewById(R.id.spinner)).getAdapter();
		assertEquals(3, adapter.getCount());
		// The closed spinner view for row 1 shows its subtitle.
		assertEquals("Pathway US Licensee & External Members", ((TextView) adapter.getView(1, null, null).findViewById(R.id.subtitle)).getText().toString());
		ViewGroup parent = new FrameLayout(a);
		View row = adapter.getDropDownView(1, null, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.line).getVisibility());
		// Passing a row back as convertView must reuse that view, now bound to row 2, whose
		// divider line is hidden as the last row.
		assertSame(row, adapter.getDropDownView(2, row, parent));
		assertEquals("Pathway International – Canada", ((TextView) row.findViewById(R.id.spinner_dropdown_text)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.line).getVisibility());
	}

	@Test
	public void dataBindingReachesTheMappersThroughTheApps()
	{
		// core.schoox's mapper answers null for every id, so the _all name must come from further
		// down the merged chain, such as its base adapters dependency.
		assertEquals("_all", DataBindingUtil.convertBrIdToString(0));
	}
}

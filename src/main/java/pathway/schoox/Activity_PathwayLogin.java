/*
 * Runs the login screen. On start it either forwards a user with a saved session to the home
 * screen or a quick re-login, or it builds a screen where a spinner chooses between single sign-on
 * URL lookups and an email/password form. The sign-on choices run UrlFetchTask, which asks the
 * server for a sign-in URL and opens Activity_SamlLogin with the first one returned. The email
 * path flips to a form whose submit stores the email in the "schooxAuth" preferences and hands the
 * password to Activity_LoggingIn. The view fields are assigned in onCreate after setContentView,
 * and every listener and animation helper assumes they are already set.
 */
package pathway.schoox;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import core.schoox.Activity_Home;
import core.schoox.IntentRegistry;
import core.schoox.login.Activity_LoggingIn;
import core.schoox.login.Activity_SamlLogin;
import core.schoox.settings.Activity_HelpPathway;
import core.schoox.utils.AppHelper;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.CacheManager;
import core.schoox.utils.HttpHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class Activity_PathwayLogin extends FragmentActivity {

	private RelativeLayout frameLayout, emptyLayout, greenLayout, passphraseLayout, oktaLoginLayout;
	private EditText emailField,passwordField;
	private ImageButton backButton, passphraseBackButton;
	private Button submitButton, passOkButton;
	private TextView loginText;
	/**
	 * Order matters: passOkButton's click handler reads the spinner position, where 0 and 2 start
	 * URL lookups and 1 opens the email choice screen.
	 */
	private String[] spinnerOptions = new String[]{AppUtils.translate("Pathway – US"), AppUtils.translate("Pathway US Licensee & External Members"), AppUtils.translate("Pathway International – Canada")};
	private Activity activity;
	/**
	 * Read by UrlFetchTask only when its mode is neither "members" nor "membersInternational"; set
	 * to true by the passphrase button handler.
	 */
	private boolean useInternationalPartners = false;
	private SharedPreferences authPrefs;
	private Animation loginDownAnimation;
	private Spinner loginSpinner;

	/**
	 * Both statics are overwritten by every onCreate that reaches the layout step, screenDensity
	 * from the display metrics and appHelper from the application context.
	 */
	static float screenDensity;
	public static AppHelper appHelper;

	/**
	 * Fires on both gaining and losing focus because hasFocus is not checked, so any text shorter
	 * than 6 characters is wiped, e.g. a 5-character password is cleared when the user taps away.
	 */
	View.OnFocusChangeListener clearShortTextListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText e = (EditText) v;
			if (e != null) {
				if (e.getText().toString().length() < 6) {
					e.setText("");
				}
			}
		}
	};

	/**
	 * Same focus rule as above, but it wipes the email field only when the text begins with "hs!";
	 * any other text, including a prefilled saved email, is kept.
	 */
	View.OnFocusChangeListener clearHsPrefixListener= new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText e = (EditText) v;
			if (e != null) {
				if (e.getText().toString().startsWith("hs!")) {
					e.setText("");
				}
			}
		}
	};

	/**
	 * Handles a tap on the email_pathway row: it turns the fields on, flips emptyLayout over to
	 * the form frame and installs fresh submit, focus and keyboard handlers each time it runs.
	 */
	private View.OnClickListener emailPathwayClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// setFieldsEnabled(true) runs right after this and enables the submit button again, so
			// the form ends fully enabled.
			setSubmitEnabled(false);

			setFieldsEnabled(true); // enable the Back button and all the forms while editing the username and password
			flipForward(emptyLayout, frameLayout, 400);

			submitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Only an email that is empty after trimming is rejected; the password may be
					// empty and is passed on as it is.
					String schoox_email = emailField.getText().toString().trim();
					String schoox_password = passwordField.getText().toString().trim();
					if (schoox_email.equals("")) return;
					// The analytics label depends only on whether the entry contains an @ sign,
					// e.g. a@b logs "email" and jdoe logs "username".
					if (schoox_email.contains("@")) AppUtils.trackEvent(Application_Schoox.getAppContext(), "login", "email", "");
					else AppUtils.trackEvent(Application_Schoox.getAppContext(), "login", "username", "");
					// The email is saved so it can be prefilled next time, while any stored
					// password is removed; the typed password travels only in the intent extra to
					// Activity_LoggingIn.
					SharedPreferences.Editor authPreferencesEditor = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).edit();
					authPreferencesEditor.putString("email", schoox_email);
					authPreferencesEditor.remove("password");
					AppUtils.setLoginType(activity, 0);
					authPreferencesEditor.apply();
					Intent i = new Intent(activity, Activity_LoggingIn.class);
					i.putExtra("password", schoox_password);
					startActivity(i);
					overridePendingTransition(0, 0);
					// Finishing removes this screen from the back stack, so pressing back on the
					// logging-in screen does not return here.
					activity.finish();
				}
			});

			passwordField.setVisibility(View.VISIBLE);
			emailField.setVisibility(View.VISIBLE);
			passwordField.setOnFocusChangeListener(clearShortTextListener);
			emailField.setOnFocusChangeListener(clearHsPrefixListener);
			emailField.requestFocus();
			// Prefills the last saved email so that a returning user only has to type the
			// password.
			if (!authPrefs.getString("email", "").equals(""))
			{
				emailField.setText(authPrefs.getString("email", ""));
				emailField.setTextColor(Color.BLACK);
			}

			TextView.OnEditorActionListener onKeyboardNext = new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					// Moves focus to the password on the keyboard's Next action; returning false
					// leaves the default IME handling in place.
					if (actionId == EditorInfo.IME_ACTION_NEXT) {

						passwordField.requestFocus();

					}

					return false;
				}
			};

			emailField.setOnEditorActionListener(onKeyboardNext);

			// Repeats the submit logic for the Done action, but it also rejects the literal word
			// "email" in any case, e.g. "Email" returns without logging in, and it logs no
			// analytics event.
			TextView.OnEditorActionListener onKeyboard = new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					if (actionId == EditorInfo.IME_ACTION_DONE) {

						String schoox_email = emailField.getText().toString().trim();

						String schoox_password = passwordField.getText().toString().trim();

						if (schoox_email.equals("") || schoox_email.equalsIgnoreCase("email")) return false;

						SharedPreferences.Editor authPreferencesEditor = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE).edit();

						authPreferencesEditor.putString("email", schoox_email);

						authPreferencesEditor.remove("password");

						AppUtils.setLoginType(activity, 0);

						authPreferencesEditor.apply();

						Intent i = new Intent(activity, Activity_LoggingIn.class);
						i.putExtra("password", schoox_password);

						startActivity(i);
						overridePendingTransition(0, 0);
						activity.finish();

					}
					return false;
				}
			};
			passwordField.setOnEditorActionListener(onKeyboard);

		}

	};

	private void setSubmitEnabled(boolean enabled) {


		submitButton.setEnabled(enabled);


	}

	/**
	 * Unlike setSubmitEnabled, which touches only the submit button, this toggles both text
	 * fields, the submit button and backButton together.
	 */
	private void setFieldsEnabled(boolean enabled) {

		emailField.setEnabled(enabled);
		passwordField.setEnabled(enabled);
		submitButton.setEnabled(enabled);
		backButton.setEnabled(enabled);

	}

	/**
	 * Fetches a sign-in URL on a background thread and opens it in Activity_SamlLogin. The mode
	 * picks the endpoint and also decides which views are re-enabled afterwards.
	 */
	private class UrlFetchTask extends AsyncTask<String, String, String>
	{
		private final String mode;

		UrlFetchTask(String mode)
		{
			this.mode = mode;
		}

		@Override
		protected String doInBackground(String... params) {

			String url;

			// Endpoint choice: "members" and "membersInternational" map directly. Any other mode,
			// such as "licensees", uses the partners endpoint when useInternationalPartners is
			// true and the licensee endpoint otherwise.
			if (mode.equals("members"))
			{
				url = AppUtils.baseUrl + "mobile/saml.php?action=getPathwayURL";
			}
			else if (mode.equals("membersInternational"))
			{
				url = AppUtils.baseUrl + "mobile/saml.php?action=getPathwayInternationalURL";
			}
			else if (useInternationalPartners)
			{
				url = AppUtils.baseUrl + "mobile/saml.php?action=getPathwayInternationalPartnersURL";
			}
			else
			{
				url = AppUtils.baseUrl + "mobile/saml.php?action=getPathwayLicenseeURL";
			}

			return HttpHelper.INSTANCE.get(activity, url, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only the "licensees" run disabled oktaLoginLayout in its click handler, so only that
			// mode turns it back on.
			if (mode.equals("licensees")) oktaLoginLayout.setEnabled(true);

			// Removes the suffix that onPreExecute appended, restoring the label, and re-enables
			// passOkButton whatever the outcome.
			loginText.setText(loginText.getText().toString().replace("\nPlease Wait...", ""));
			passOkButton.setText("Continue");
			passOkButton.setEnabled(true);


			try
			{
				// Expects a JSON object with a "urls" array and uses its first entry. A missing
				// array leaves list null and throws inside the try, so a non-JSON body, a missing
				// array and an empty first entry all end in the error message.
				JSONObject jObj = new JSONObject(result);
				JSONArray list = jObj.optJSONArray("urls");
				String url = list.optString(0, "");

				if (!url.equals(""))
				{
					Intent i = new Intent(activity, Activity_SamlLogin.class);
					Bundle b = new Bundle();
					b.putString("url", url);
					i.putExtras(b);
					activity.startActivity(i);
				}
				else
				{
					AppUtils.showErrorMessage(activity);
				}
			}
			catch (Exception e)
			{
				AppUtils.logException(e);
				AppUtils.showErrorMessage(activity);
			}



		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			passOkButton.setText("Please Wait..");
			passOkButton.setEnabled(false);

			// The contains check stops the suffix from piling up when a new fetch starts before an
			// earlier one has finished.
			if (!loginText.getText().toString().contains("Please Wait..."))
				loginText.setText(loginText.getText().toString() + "\nPlease Wait...");


		}
	}

	/**
	 * Two-half card flip: outgoing turns to 90 degrees in duration/2 and is hidden, then incoming
	 * starts at -90 and turns back to 0 in the other half, e.g. 400 ms gives two 200 ms steps.
	 */
	public void flipForward(final View outgoing, final View incoming,final int duration ) {
		outgoing.animate().rotationY(90).setDuration(duration / 2).setListener( new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				outgoing.setVisibility(View.GONE);
				incoming.setRotationY(-90);
				incoming.setVisibility(View.VISIBLE);
				// Clearing the listener matters because a ViewPropertyAnimator keeps its listener
				// for later animations on the same view, which would otherwise rerun an old flip's
				// end handler.
				incoming.animate().rotationY(0).setDuration(duration / 2).setListener(null);
			}
		});
	}

	/**
	 * Mirror of flipForward with the angles reversed, so the views turn the other way; backButton
	 * uses it to return from the form frame to emptyLayout.
	 */
	public void flipBackward(final View outgoing, final View incoming,final int duration ) {
		outgoing.animate().rotationY(-90).setDuration(duration / 2).setListener( new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				outgoing.setVisibility(View.GONE);
				incoming.setRotationY(90);
				incoming.setVisibility(View.VISIBLE);
				incoming.animate().rotationY(0).setDuration(duration / 2).setListener(null);
			}
		});
	}

	/**
	 * Called with greenLayout then passphraseLayout. The second argument runs slide_in_pathway,
	 * and its listener hides passphraseLayout when the animation ends, while the first argument
	 * runs slide_out_pathway. emptyLayout and greenLayout are shown beforehand so that the choice
	 * screen is already in place.
	 */
	public void slideInPathway(final View incoming, final View outgoing, final int duration)
	{
		emptyLayout.setVisibility(View.VISIBLE);
		greenLayout.setVisibility(View.VISIBLE);

		final Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_pathway);

		slideIn.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				passphraseLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// frameLayout is hidden at the start, so the choice screen always reappears with
				// the form folded away, whatever a previous visit left open.
				greenLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.VISIBLE);
				frameLayout.setVisibility(View.GONE);
			}
		});

		Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_pathway);

		outgoing.startAnimation(slideIn);
		incoming.startAnimation(slideOut);
	}

	/**
	 * Reverse of slideInPathway, called with passphraseLayout then greenLayout. The first argument
	 * runs slide_back_in_pathway, showing passphraseLayout as it starts and hiding the green,
	 * empty and frame layouts when it ends.
	 */
	public void slideBackPathway(final View incoming, final View outgoing, final int duration)
	{
		emptyLayout.setVisibility(View.VISIBLE);

		final Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_back_in_pathway);

		slideIn.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				greenLayout.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.GONE);
				frameLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				passphraseLayout.setVisibility(View.VISIBLE);
			}
		});

		Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_back_out_pathway);

		incoming.startAnimation(slideIn);
		outgoing.startAnimation(slideOut);
	}



	@Override
	public void onBackPressed() {
		finish();
	}	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The factory is registered here as well as in Application_Pathway, so it is set again
		// every time this screen is created.
		IntentRegistry.setFactory(new PathwayIntentFactory());

		activity = this;

		authPrefs = getSharedPreferences("schooxAuth", Context.MODE_PRIVATE);

		boolean join_academy = false;
		String join_academy_email = null;

		// Intent.getExtras returns null when no extras were sent, so the resulting exception is
		// caught and both values keep their defaults.
		try
		{
	        Bundle extras = getIntent().getExtras();
	        join_academy = extras.getBoolean("join_academy");
	        join_academy_email = extras.getString("join_academy_email", null);
	        
		}
		catch (Exception e){
			join_academy = false;
		}
		
		Animation logoAnimation = AnimationUtils.loadAnimation(activity, R.anim.login_logo_in);			
		logoAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		logoAnimation.setFillAfter(true);
		logoAnimation.setFillEnabled(true);
		logoAnimation.setStartOffset(50);
		logoAnimation.setDuration(1800);
		
        Animation loginUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.login_up);
        loginUpAnimation.setInterpolator(new AccelerateInterpolator());
        loginUpAnimation.setFillAfter(true); 
        loginUpAnimation.setFillEnabled(true);  
        loginUpAnimation.setDuration(800);
        loginUpAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				greenLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}});
        
        loginDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.login_down);
        loginDownAnimation.setInterpolator(new AccelerateInterpolator());
        loginDownAnimation.setFillAfter(true);
        loginDownAnimation.setFillEnabled(true);
        loginDownAnimation.setDuration(400);
        
		AppUtils.loginScreenShown = true;


		// clear the cache once
		if (authPrefs.getString("clear_cache", "").equals(""))
		{
			// Runs only while "clear_cache" is empty. Storing the version name afterwards marks
			// the clear as done; if the package lookup fails, the flag stays empty and the cache
			// is cleared again on the next start.
			CacheManager cacheHelper = new CacheManager(Activity_PathwayLogin.this);
			cacheHelper.clearCache();

			try
			{
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				
				SharedPreferences.Editor authPreferencesEditor = authPrefs.edit();
				authPreferencesEditor.putString("clear_cache", pInfo.versionName);
				authPreferencesEditor.apply();
				
			} catch (PackageManager.NameNotFoundException e) {}
		}

		if (AppUtils.hasSavedLogin(activity))
		{		
			
			// A "0" time or a zero user id means there is no usable session, so both checks must
			// pass before the two-hour window is tested; otherwise the login screen is built
			// below.
			final String lastLoginTime = authPrefs.getString("lastlogin", "0");
			
			if (!lastLoginTime.equals("0") && Long.parseLong(authPrefs.getString("userid", "0")) != 0)
			{
				 // kk is the 1–24 hour field. The format has no zone set, so the stored text is
				 // read in the device's default zone; the GMT calendar changes only how the fields
				 // are shown, not the instant.
				 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
				 
				 Date lastLoginDate = null;

				 Calendar lastLoginCalendar = null;
				 
					try {
						lastLoginDate = format.parse(lastLoginTime);
						lastLoginCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
						lastLoginCalendar.setTimeInMillis(lastLoginDate.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
	
					Calendar nowCalendar =  new GregorianCalendar(TimeZone.getTimeZone("GMT"));
				 
					// Moves the limit two hours past the last login, e.g. 10:00 becomes 12:00. At
					// 11:30 the current time is not later, so Home opens unless
					// AppUtils.forceLogin is set; at 12:01 the else branch logs in again.
					lastLoginCalendar.add(Calendar.HOUR_OF_DAY, 2);
				 
					if (nowCalendar.compareTo(lastLoginCalendar) <=0 && !AppUtils.forceLogin){//less than 2 hours since the last login
					
				 
						startActivity(new Intent(getApplicationContext(), Activity_Home.class));
				 
						Activity_PathwayLogin.this.finish();

						return;
					
					}
					else//otherwise log in again
					{
						// Resets the force flag, then starts Activity_LoggingIn with only the
						// "light" extra; no credentials are passed from here.
						AppUtils.forceLogin = false;
					
						Intent i = new Intent(getApplicationContext(),Activity_LoggingIn.class);
					
						Bundle b = new Bundle();
						b.putBoolean("light", true);
						i.putExtras(b);
						
						startActivity(i);

						Activity_PathwayLogin.this.finish();
					
						return;
					
					}
			}
		}
		// This must come before setContentView, because Android rejects window features requested
		// after content is added. Both calls run only when no session shortcut has returned early.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.new_login);
		loginText = findViewById(R.id.login_text);

         
        screenDensity = getResources().getDisplayMetrics().density;
        appHelper=new AppHelper(getApplicationContext());

		oktaLoginLayout = findViewById(R.id.okta_login);
		// Disabled on tap so that repeated taps do not start parallel lookups while the
		// "licensees" task is running.
		oktaLoginLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oktaLoginLayout.setEnabled(false);
				new UrlFetchTask("licensees").execute();
			}
		});

        TextView help = findViewById(R.id.help);
		help.setTypeface(AppUtils.defaultTypeface);
		help.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View v) {
				Intent i = new Intent(activity, Activity_HelpPathway.class);
				activity.startActivity(i);			
			}
		});
		
		help.setVisibility(View.VISIBLE);
		
		RelativeLayout email_pathway = findViewById(R.id.email_pathway);
		email_pathway.setOnClickListener(emailPathwayClickListener);

		// The Forgot Link
		TextView forgot = findViewById(R.id.forgot);
		forgot.setTypeface(AppUtils.defaultTypeface);
		forgot.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.lms.example/recover.php?acadId="+"110433829"));
				startActivity(i);
			}
		});

		passphraseLayout = findViewById(R.id.passphrase);

		passphraseLayout.setVisibility(View.VISIBLE);

		loginSpinner = findViewById(R.id.spinner);

		loginSpinner.setAdapter(optionsAdapter);

		passOkButton = findViewById(R.id.pass_ok_button);
		passOkButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Positions 0 and 2 disable the button and start a lookup that re-enables it when
				// done; position 1 slides to the email choice screen without any network call.
				if(loginSpinner.getSelectedItemPosition() == 0) { // SAML login
					v.setEnabled(false);
					new UrlFetchTask("members").execute();
				} else if(loginSpinner.getSelectedItemPosition() == 1) { // email login
					
					slideInPathway(greenLayout, passphraseLayout, 1000);
					
				} else if(loginSpinner.getSelectedItemPosition() == 2) { // international SAML login
					v.setEnabled(false);
					new UrlFetchTask("membersInternational").execute();
				} else if(loginSpinner.getSelectedItemPosition() == 3) {
					
					useInternationalPartners = true;
					
					slideInPathway(greenLayout, passphraseLayout, 1000);
					
				}
				
			}
		});

		submitButton = findViewById(R.id.btn);
		submitButton.setTypeface(AppUtils.defaultTypeface);     
	        
        greenLayout = findViewById(R.id.green);
        greenLayout.setVisibility(View.GONE);
		
		emailField = findViewById(R.id.email);
		emailField.setHintTextColor(Color.rgb(179, 179, 179));
		emailField.setVisibility(View.VISIBLE);
		emailField.setTypeface(AppUtils.defaultTypeface);	
		
		passwordField = findViewById(R.id.password);
		// IMPORTANT_FOR_AUTOFILL_NO exists only from API 26, hence the version check; it keeps the
		// autofill service away from the password field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			passwordField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
		}
		passwordField.setVisibility(View.VISIBLE);	
		passwordField.setHintTextColor(Color.rgb(179, 179, 179));
		passwordField.setTypeface(AppUtils.defaultTypeface);			
		
		// frameLayout starts hidden and emptyLayout visible; flipForward and flipBackward swap
		// these two.
		frameLayout = findViewById(R.id.frame);
		frameLayout.setVisibility(View.GONE);	

		emptyLayout = findViewById(R.id.empty);
		emptyLayout.setVisibility(View.VISIBLE);	
		
		passphraseBackButton = findViewById(R.id.back3);
		
		passphraseBackButton.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View v) {

				slideBackPathway(passphraseLayout, greenLayout, 1000);
				
			}
		});
		
		
		backButton = findViewById(R.id.back);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			 
			public void onClick(View v) {
	
				// setFieldsEnabled(false) runs last, so the submit button ends up disabled along
				// with the fields and back button until the email row is tapped again.
				flipBackward(frameLayout, emptyLayout, 400);
				
				
				setSubmitEnabled(true);
				setFieldsEnabled(false);
				
				
			}
		});
        
        // A join request with an email starts the licensee URL lookup through the same click
        // handler and prefills the email field.
        if (join_academy && join_academy_email != null)
        {
        	oktaLoginLayout.performClick();
        	emailField.setText(join_academy_email);
        }

		boolean openlogin = false;

		// Same null-extras guard as above; a missing flag reads as false.
		try {
			Bundle extras = getIntent().getExtras();
			openlogin = extras.getBoolean("openlogin");
		} catch (Exception e) {
		}

		// openlogin starts the same licensee lookup as a tap on the view.
		if (openlogin) {
			oktaLoginLayout.performClick();
		}

		boolean showloginfailed = false;

		try {
			Bundle extras = getIntent().getExtras();
			showloginfailed = extras.getBoolean("showloginfailed");
		} catch (Exception e) {
		}

		// Shows the expired-login message on top of the newly built screen.
		if (showloginfailed) {
			Toast.makeText(activity, getResources().getString(R.string.message_login_expired), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Adapter over the fixed spinnerOptions array. Observer registration is ignored because no
	 * code here changes the array, and positions double as stable ids.
	 */
	SpinnerAdapter optionsAdapter = new SpinnerAdapter() {

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getCount() {

			return spinnerOptions.length;
		}

		@Override
		public String getItem(int position) {

			return spinnerOptions[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public boolean hasStableIds() {

			return true;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {

			View view = convertView;

			// Reuses convertView when one is given; the single view type from getItemViewType and
			// getViewTypeCount lets the spinner recycle any header view.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.spinner_header_help,
						null);
			}

			TextView txt = view.findViewById(R.id.subtitle);

			txt.setTypeface(AppUtils.defaultTypeface);
			
			txt.setText(getItem(position));
			txt.setTextColor(Color.rgb(109, 109, 109));

			return view;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			View view = convertView;

			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.spinner_dropdown_help,
						parent, false);
			}

			TextView txt = view.findViewById(R.id.spinner_dropdown_text);

			txt.setTypeface(AppUtils.defaultTypeface);
			
			txt.setText(getItem(position));

			View line = view.findViewById(R.id.line);

			// Hides the divider under the last entry only, e.g. with three options the line shows
			// at positions 0 and 1 and is gone at 2.
			if (position == getCount() - 1)
				line.setVisibility(View.GONE);
			else
				line.setVisibility(View.VISIBLE);

			return view;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}
	};

}

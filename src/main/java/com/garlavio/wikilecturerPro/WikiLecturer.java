/*
 * Main screen that shows the current Wikipedia article in a WebView and drives speech playback
 * through WikiLecturerService. Each onResume registers a broadcast receiver, starts and binds the
 * service with any article URL from the launching intent, rebuilds the views and calls
 * showArticle. onPause decides whether to stop speech and start the service's idle timer, then
 * unbinds and unregisters. Playback state lives in static fields of WikiLecturerService that this
 * class reads and sometimes writes. The bound instance is kept in the static field service, which
 * LecturerServiceConnection sets.
 */
package com.garlavio.wikilecturerPro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavio.wiki.content.model.Section;
import com.garlavio.wikilecturerProservice.WikiLecturerService;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WikiLecturer extends Activity {
	static final String TAG = WikiLecturer.class.getSimpleName() + ": ACTIVITY";

	/**
	 * Null until the first binding completes; handlers such as nextArticle, playPause and isImage
	 * dereference it directly, so they rely on that binding.
	 */
	static WikiLecturerService service;
	/**
	 * Static settings that loadSettings overwrites from preferences on every onResume; the initial
	 * values equal the defaults it reads with.
	 */
	static boolean autoGotoScroll = true;
	static boolean autoNextPrevScroll = true;
	private static boolean musicPlayerMode = true;
	static boolean autocomplete = true;
	/**
	 * Applied in initViews, which runs after loadSettings within onResume, so a changed font_size
	 * preference takes effect on the next resume.
	 */
	private static int fontSize = 15;

	/**
	 * Holds the launching intent's data string, or for a Wikipedia link the part after /wiki/;
	 * passed to the service as service_start_article and may be null.
	 */
	public String articleUrl = "";
	/**
	 * Set true by LecturerServiceConnection once connected; onPause only touches the service and
	 * unbinds while it is true.
	 */
	boolean serviceBound = false;
	private ServiceConnection serviceConnection = new LecturerServiceConnection(this);
	private BroadcastReceiver articleReceiver = new PlaybackBroadcastReceiver(this);
	/**
	 * One filter for every action PlaybackBroadcastReceiver handles; the static block below adds
	 * the remaining actions once per class load.
	 */
	private static IntentFilter articleFilter = new IntentFilter(
			"com.garlavio.wikilecturer.ARTICLE_READY");

	public Intent intent;
	public String language;
	public AlertDialog dialog;
	public View helpView;
	public RelativeLayout imageLayout;
	public WebView imageWebView;
	public Button imageOkButton;
	public String imageUrl;
	public String imageHtml;
	public TextView imageNameView;
	public boolean imageLoaded;
	public List suggestions;
	WebView articleView;
	TextView currentReading;
	public String suggestJson;
	ProgressBar searchProgress;
	public ArrayAdapter suggestionAdapter;
	AutoCompleteTextView searchBox;
	Button searchClearButton;
	/**
	 * Lowercase suffixes that isImage matches against the lowercased URL; only exact endings
	 * count, so text after the extension prevents a match.
	 */
	String[] imageExtensions = { ".png", ".jpg", ".svg", ".xcf", ".gif" };
	/**
	 * Set to this in onCreate; showHelp uses it as the context for preferences, the dialog builder
	 * and the inflater.
	 */
	private Activity activity;

	static {
		articleFilter.addAction("com.garlavio.wikilecturer.ARTICLE_LOADING");
		articleFilter.addAction("com.garlavio.wikilecturer.TTS_READY");
		articleFilter.addAction("com.garlavio.wikilecturer.TTS_PLAY");
		articleFilter.addAction("com.garlavio.wikilecturer.TTS_PAUSED");
		articleFilter.addAction("com.garlavio.wikilecturer.TTS_NEXT_SECTION");
		articleFilter.addAction("com.garlavio.wikilecturer.TTS_PREVIOUS_SECTION");
		articleFilter.addAction("com.garlavio.wikilecturer.TTS_GOTO_SECTION");
		articleFilter.addAction("com.garlavio.wikilecturer.TTS_NEXT_ARTICLE");
		articleFilter.addAction("com.garlavio.wikilecturer.TTS_PREVIOUS_ARTICLE");
		articleFilter.addAction("com.garlavio.wikilecturer.NETWORK_ERROR");
		articleFilter.addAction("com.garlavio.wikilecturer.TTS_INIT");
	}

	/**
	 * Jumps the article view to a section anchor by running JavaScript that sets the page location
	 * to #id; a null id does nothing.
	 */
	final void scrollToSection(String id) {

		Log.v(TAG, callerLocation() + ": " + id);
		if (id != null) {
			if (id == "0")
				articleView.scrollTo(0, 0);
			else {
				articleView.scrollTo(0, articleView.getScrollY());
				// The id becomes the URL fragment, so the WebView scrolls to the element whose id
				// or name matches it.
				articleView.loadUrl("javascript:location.href = \"#" + id + "\";");
			}
		}
	}

	/**
	 * Guess whether the expression is referring to an image on Wikipedia based on the URL
	 * extension.
	 * 
	 * @param url the URL string to check
	 * @return true if the URL reference seems to be an image
	 */
	final boolean isImage(String url) {
		Log.v(TAG, callerLocation());

		// Lowercases with the service's locale, so service must be set; for example ".../Foo.JPG"
		// becomes ".../foo.jpg" and matches ".jpg".
		for (int i = 0; i < imageExtensions.length; i++)
			if (url.toLowerCase(service.locale).endsWith(imageExtensions[i]))
				return true;

		return false;
	}

	@SuppressWarnings("deprecation")
	private void initViews() {

		Log.v(TAG, callerLocation());

		articleView = (WebView) findViewById(R.id.articleView);
		// Clears any previous page before showArticle loads the article HTML into this view.
		articleView.loadUrl("about:blank");
		articleView.setVerticalScrollBarEnabled(true);

		articleView.getSettings().setDefaultFontSize(fontSize);

		articleView.setBackgroundColor(Color.parseColor("#FFF1D4"));
		articleView.setInitialScale(0); // use device default
		// JavaScript must be on for scrollToSection, which navigates through a javascript: URL.
		articleView.getSettings().setJavaScriptEnabled(true);

		articleView.setLongClickable(true);
		articleView.setOnLongClickListener(new LinkLongClickListener(this));

		articleView.setWebViewClient(new ArticleWebViewClient(this));

		// Keeps the old layout reference. On first init (oldImageLayout null), or when no image has
		// finished loading, the overlay starts hidden; otherwise its visibility is left as set.
		RelativeLayout oldImageLayout = imageLayout;
		imageLayout = (RelativeLayout) findViewById(R.id.imgView);
		if (oldImageLayout == null || !imageLoaded)
			imageLayout.setVisibility(View.GONE);

		imageOkButton = (Button) findViewById(R.id.imgOk);
		imageNameView = (TextView) findViewById(R.id.imgName);

		imageWebView = (WebView) findViewById(R.id.imgWebView);
		// Zoom and wide-viewport settings let the user pinch-zoom the page that loadImage builds
		// around the image.
		imageWebView.getSettings().setBuiltInZoomControls(true);
		imageWebView.getSettings().setSupportZoom(true);
		imageWebView.getSettings().setUseWideViewPort(true);
		imageWebView.getSettings().setLoadWithOverviewMode(true);

		imageOkButton.setOnClickListener(new HideViewClickListener(this));
	}

	/**
	 * Update the controls depending on the current playback state.
	 */
	final void updateControls() {

		Log.v(TAG, callerLocation());

		// Playback state 1 shows the progress spinner; every other value hides it.
		if (WikiLecturerService.playbackState == 1)
			searchProgress.setVisibility(View.VISIBLE);
		else
			searchProgress.setVisibility(View.GONE);

		// play/pause
		Button playPause = (Button) findViewById(R.id.playPause);
		// The background shows pause while speaking and play otherwise, matching what playPause
		// would do on the next tap.
		if (WikiLecturerService.isPlaying)
			playPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause));
		else
			playPause.setBackgroundDrawable(getResources().getDrawable(R.drawable.play));
	}

	final void showArticle() {

		Log.v(TAG, callerLocation());

		// Before the binding completes, LecturerServiceConnection shows the article once it does.
		if (WikiLecturerService.articleLoaded && service != null) {
			articleView.loadDataWithBaseURL("http://" + language + ".wikipedia.org/wiki/",
					WikiLecturerService.currentArticle.html,
					"text/html", "utf-8", service.getArticleTitle());

			articleView.requestFocus();

			searchBox.setText(service.getArticleTitle());

			// Status text and auto-scroll wait until audio is ready; while speaking, the view
			// jumps to the section being read.
			if (WikiLecturerService.audioReady) {
				currentReading.setText(service.getStatusText());

				if (WikiLecturerService.isPlaying)
					scrollToSection(service.getSectionLabel());
			}
		}
	}

	/**
	 * Shows the help dialog only while help_shown is false and no dialog held by this class is
	 * showing; openHelp and the help menu item reset the flag before calling this.
	 */
	final void showHelp() {

		Log.v(TAG, callerLocation());

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean helpShown = sp.getBoolean("help_shown", false);

		if (!helpShown && (dialog == null || !dialog.isShowing())) {
			AlertDialog.Builder helpDialogBuilder = new AlertDialog.Builder(activity);
			helpDialogBuilder.setNeutralButton(android.R.string.ok, new HelpShownDialogListener(
					this, sp));

			// Stays empty if the package lookup fails, so both version labels then keep only their
			// layout text.
			String version = "";
			helpView = LayoutInflater.from(activity).inflate(R.layout.help, null);
			try {
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = "v" + pinfo.versionName;
			} catch (PackageManager.NameNotFoundException nnfe) {
			}
			TextView version1 = (TextView) helpView.findViewById(R.id.version);
			TextView version2 = (TextView) helpView.findViewById(R.id.version2);
			// Appends the version to the layout text, e.g. a versionName of 1.0 adds "v1.0", and
			// the second label also gets a trailing colon.
			version1.setText(version1.getText() + version);
			version2.setText(version2.getText() + version + ":");

			TextView ttsStatus = (TextView) helpView.findViewById(R.id.ttsStatus);
			// Hidden by default; shown only when the TTS engine is missing or reports no locale
			// with LANG_COUNTRY_AVAILABLE.
			ttsStatus.setVisibility(View.GONE);

			if (WikiLecturerService.tts != null) {
				List<Locale> ttsLocales = new ArrayList<Locale>();
				TextToSpeech tts = WikiLecturerService.tts;
				Log.i(TAG, "TTS Engine: " + tts.getDefaultEngine());
				// Checks every locale the runtime knows against the engine and keeps those with
				// language and country support; an exception for one locale is logged and the scan
				// goes on.
				Locale[] locales = Locale.getAvailableLocales();
				for (Locale loc : locales)
					try {
						if (tts.isLanguageAvailable(loc) == TextToSpeech.LANG_COUNTRY_AVAILABLE)
							ttsLocales.add(loc);
					} catch (Exception e) {
						Log.e(TAG, "Language check failed: " + loc.toString());
					}

				// show a hint if no TTS language is installed
				if (ttsLocales.isEmpty()) {
					ttsStatus.setText(R.string.no_tts_data);
					ttsStatus.setVisibility(View.VISIBLE);
					ttsStatus.setOnClickListener(new TtsDataMissingListener(this));
				}
			} else { // otherwise if TTS engine is not available
				ttsStatus.setText(R.string.tts_init_failed);
				ttsStatus.setVisibility(View.VISIBLE);
				ttsStatus.setOnClickListener(new TtsInitFailedListener(this));
			}

			helpDialogBuilder.setView(helpView);
			dialog = helpDialogBuilder.create();
			dialog.show();
		}
	}

	/**
	 * Builds a log prefix from a fresh stack trace: element 0 is this method and element 1 its
	 * caller, whose method name and source position are joined with ": ".
	 */
	private String callerLocation() {
		StackTraceElement[] stes = new Throwable().fillInStackTrace().getStackTrace();
		return stes[1].getMethodName() + ": " + stes[1].getLineNumber();
	}

	public void loadSettings() {

		Log.v(TAG, callerLocation());

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		autoGotoScroll = sp.getBoolean("auto_goto_scroll", true);
		autoNextPrevScroll = sp.getBoolean("auto_next_prev_scroll", true);
		musicPlayerMode = sp.getBoolean("music_player_mode", true);
		autocomplete = sp.getBoolean("autocomplete", true);
		// The preference is stored as text, so a value that is not an integer makes parseInt throw
		// NumberFormatException.
		fontSize = Integer.parseInt(sp.getString("font_size", "15"));

		// Default is device language and country joined by a space, e.g. "en US"; splitting on
		// whitespace keeps "en" as language, which showArticle uses in its base URL.
		String speechLocale = sp.getString("speech_locale", Locale.getDefault()
				.getLanguage()
				+ " " + Locale.getDefault().getCountry());
		String[] split = speechLocale.split("\\s+");

		language = split[0];

		Log.i(TAG, "Auto-scroll Goto: " + autoGotoScroll);
		Log.i(TAG, "Auto-scroll Next/Previous: " + autoNextPrevScroll);
		Log.i(TAG, "Music Player Mode: " + musicPlayerMode);
		Log.i(TAG, "Autocomplete: " + autocomplete);
		Log.i(TAG, "Default Font Size: " + fontSize);

		// Turning autocomplete off empties the suggestion adapter and reattaches it so shown
		// suggestions go away; both views are still null on the first resume, when this is
		// skipped.
		if (!autocomplete && suggestionAdapter != null && searchBox != null) {
			suggestionAdapter.clear();
			searchBox.setAdapter(suggestionAdapter);
		}
	}

	/**
	 * Load and render an image into a webview.
	 * 
	 * @param url address of image to display
	 */
	public void loadImage(String url) {
		Log.v(TAG, callerLocation());

		try {
			imageUrl = url.replace("http:/", "http://");
			// wrap the image in a page with a viewport so it scales to the device width
			imageHtml = "<html><head><meta name=\"viewport\" content=\"width=device-width, minimum-scale=1.0\"/>"
					+ "<style type=\"text/css\">"
					+ "html, body {margin: 0;padding: 0;} "
					+ "img {display: block; margin-left: auto; margin-right: auto;}"
					+ "</style>"
					+ "<head><body style=\"background: white;\"><table><tr>"
					+ "<td align=\"center\"><img src=\""
					+ URLEncoder.encode(imageUrl).replaceAll("\\+", " ")
					+ "\" "
					+ "/></td></tr></table></body></html>";
			Log.i(TAG, "Loading image: " + imageHtml);
			imageWebView.loadData(imageHtml, "text/html", null);
			// Shows the text after the last slash, e.g. "Foo.png" from ".../images/Foo.png".
			imageNameView.setText(imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
			// The spinner stays until ImageWebViewClient.onPageFinished hides it and shows the
			// overlay.
			searchProgress.setVisibility(View.VISIBLE);

			imageWebView.setWebViewClient(new ImageWebViewClient(this));
		} catch (Exception e) {
			service.showToast(getString(R.string.network_error));
		}
	}

	public void displayArticleHistory(View v) {
		Log.v(TAG, callerLocation());

		// Reverses a copy so the service's own list is left as it is and its last element is
		// listed first.
		ArrayList<String> history = new ArrayList<String>(WikiLecturerService.articleHistory);
		Collections.reverse(history);
		final CharSequence[] titles = history.toArray(new CharSequence[WikiLecturerService.articleHistory
				.size()]);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.article_history));
		// ItemsDialogListener gets the same reversed array, so a tapped index maps to this display
		// order.
		alertDialogBuilder.setItems(titles, new ItemsDialogListener(this,
				titles));
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	public void displayTableOfContents(View v) {

		Log.v(TAG, callerLocation());

		// Offered only when playback state is 0 and audio is ready; otherwise the tap does
		// nothing.
		if (WikiLecturerService.playbackState == 0
				&& WikiLecturerService.audioReady) {

			List<String> items = new ArrayList<String>();
			// Each entry reads as the section number, a colon and the title, in the order of
			// currentArticle.sections.
			for (Section section : WikiLecturerService.currentArticle.sections)
				items.add(section.number + ": " + section.title);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(service.getArticleTitle().toUpperCase(
					service.locale));
			final CharSequence[] entries = items.toArray(new CharSequence[items.size()]);

			// ChoiceDialogListener gets only the activity; the tapped index follows the order of
			// currentArticle.sections because the entries were built from it in order.
			alertDialogBuilder.setItems(entries, new ChoiceDialogListener(this));
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; it forwards straight to the service, which
	 * must be set.
	 */
	public void nextArticle(View v) {

		Log.v(TAG, callerLocation());

		service.nextArticle();
	}

	public void nextSection(View v) {

		Log.v(TAG, callerLocation());

		service.nextSection();
	}

	@Override
	public void onBackPressed() {

		Log.v(TAG, callerLocation());

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// Back asks for confirmation instead of finishing: the quit button runs ExitDialogListener
		// and cancel runs EmptyDialogListener.
		alert.setMessage(getString(R.string.quit_confirm)).setCancelable(false).setPositiveButton(
				getString(R.string.quit), new ExitDialogListener(this)).setNegativeButton(
				getString(android.R.string.cancel), new EmptyDialogListener(this));

		AlertDialog alertDialog = alert.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Log.v(TAG, callerLocation());

		// Saved before the layout is replaced, since setContentView discards the old views; it is
		// written back into the new search box at the end.
		String searchText = searchBox != null ? searchBox.getText().toString().trim()
				: "";

		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			Log.i(TAG, "ORIENTATION: portrait");
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			Log.i(TAG, "ORIENTATION: landscape");

		// The activity is not recreated here, so fields and static state survive and only the
		// views are inflated again.
		setContentView(R.layout.main);

		// because setContentView has been called again
		searchProgress = (ProgressBar) findViewById(R.id.searchProgress);
		searchClearButton = (Button) findViewById(R.id.searchClear);
		currentReading = (TextView) findViewById(R.id.currentReading);

		onResume(); // finds the new views again and reloads the article into them

		// initViews does not hide the new overlay while imageLoaded is true, so the image page is
		// reloaded into the new imageWebView and its name restored.
		if (imageLoaded) {
			imageWebView.loadData(imageHtml, "text/html", null);
			imageNameView.setText(imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
		}

		searchBox.setText(searchText);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.v(TAG, callerLocation());

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		searchProgress = (ProgressBar) findViewById(R.id.searchProgress);
		searchClearButton = (Button) findViewById(R.id.searchClear);
		currentReading = (TextView) findViewById(R.id.currentReading);
		activity = this;

		// No image yet; initViews hides the overlay while imageLoaded is false.
		imageHtml = "";
		imageLoaded = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		Log.v(TAG, callerLocation());

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {

		Log.v(TAG, callerLocation());

		// With nothing playing, the service is asked to start its idle timer; both connection
		// classes cancel it on the next bind.
		if (service != null && !WikiLecturerService.isPlaying)
			service.startIdleTimer();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.v(TAG, callerLocation());

		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent i = new Intent(this, Preferences.class);

			// Stops speech and clears the notification, then saves service state before
			// Preferences opens; openSettings and openArticleQueue run the same steps.
			if (WikiLecturerService.isPlaying) {
				WikiLecturerService.isPlaying = false;
				service.stopSpeaking();
				service.hideNotification();
			}

			service.saveState();

			startActivity(i);
			break;
		case R.id.menu_help:
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			// commit writes synchronously, so showHelp, which shows only while the flag is false,
			// sees the reset value.
			sp.edit().putBoolean("help_shown", false).commit();

			showHelp();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {

		Log.v(TAG, callerLocation());

		super.onPause();

		Log.i(TAG, "Unbinding service");

		if (serviceBound) {

			// Without music player mode, leaving the screen stops speech, resets the button and
			// starts the idle timer, so playback does not continue in the background.
			if (!musicPlayerMode) {
				Log.i(TAG, "TTS not playing; scheduling service stop");
				WikiLecturerService.isPlaying = false;
				service.stopSpeaking();
				service.hideNotification();

				service.startIdleTimer();
				((Button) findViewById(R.id.playPause)).setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.play));

			} else if (!WikiLecturerService.isPlaying) {

				if (!WikiLecturerService.pausedForCall) {

					Log.i(TAG, "TTS not playing; scheduling service stop");
					WikiLecturerService.isPlaying = false;
					service.stopSpeaking();
					service.hideNotification();

					service.startIdleTimer();

					((Button) findViewById(R.id.playPause)).setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.play));

				} else
					Log.i(TAG, "Activity paused for call; allowing service to live");
			}

			// Unbinding does not trigger onServiceDisconnected, so the static service field keeps
			// its value and serviceBound is cleared by hand.
			unbindService(serviceConnection);
			serviceBound = false;
		}

		// Paired with registerReceiver at the start of onResume.
		unregisterReceiver(articleReceiver);
	}

	@Override
	protected void onResume() {

		Log.v(TAG, callerLocation());

		registerReceiver(articleReceiver, articleFilter);

		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.registerMediaButtonEventReceiver(new ComponentName(this, WikiLecturerService.class));

		// Runs first so language and fontSize are set before initViews and showArticle use them.
		loadSettings();

		// handle intents that open the app with an article URL
		intent = getIntent();
		if (intent != null)
			articleUrl = intent.getDataString();

		Log.i(TAG, "Intent URL: " + articleUrl);
		if (articleUrl != null && articleUrl.contains("wikipedia.org/wiki/")) {

			// remove prefix
			articleUrl = articleUrl.split("/wiki/")[1];
			// handed to the service once: a later resume keeps what is loaded then
			intent.setData(null);
			Log.i(TAG, "Loading article on start: " + articleUrl);
		}

		// Started as well as bound, so the service keeps running after onPause unbinds; the extra
		// carries the article to open.
		Intent serviceIntent = new Intent(this, WikiLecturerService.class);
		serviceIntent.putExtra("service_start_article", articleUrl);
		startService(serviceIntent);

		Log.i(TAG, "Binding service");
		// Binding finishes asynchronously; LecturerServiceConnection then sets service, cancels
		// the idle timer and calls showArticle.
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

		Log.i(TAG, "Successfully binded to service");

		super.onStart();

		// initViews and the search box setup share this try, so a failure in either is only logged
		// and the rest of onResume still runs.
		try {
			initViews();

			searchBox = (AutoCompleteTextView) findViewById(R.id.searchBox);
			searchBox.addTextChangedListener(new SearchTextWatcher(this));
			searchBox.setOnItemClickListener(new SuggestItemClickListener(this));
			searchBox.setOnEditorActionListener(new SuggestEditorActionListener(this));
		} catch (Exception e) {
			Log.i(TAG, "Failed to bind to service: " + e.getStackTrace());
		}

		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.registerMediaButtonEventReceiver(new ComponentName(this, WikiLecturerService.class));

		// Draws the article at once if a service instance is already known from an earlier
		// binding; otherwise the connection calls it later.
		showArticle();

		searchClearButton.setVisibility(View.VISIBLE);

		updateControls();
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // route volume buttons to music

		super.onResume();
	}

	@Override
	protected void onStart() {

		Log.v(TAG, callerLocation());

		super.onStart();
	}

	@Override
	protected void onStop() {

		Log.v(TAG, callerLocation());

		super.onStop();
	}

	public void openArticleQueue(View v) {

		Log.v(TAG, callerLocation());

		Intent i = new Intent(this, ArticleQueue.class);

		// Speech stops and state is saved before the queue screen opens, as in openSettings.
		if (WikiLecturerService.isPlaying) {
			WikiLecturerService.isPlaying = false;
			service.stopSpeaking();
			service.hideNotification();
		}

		service.saveState();

		startActivity(i);
	}

	public void openHelp(View v) {

		Log.v(TAG, callerLocation());

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously, so showHelp reads the reset flag.
		sp.edit().putBoolean("help_shown", false).commit();
		showHelp();
	}

	public void openSettings(View v) {

		Log.v(TAG, callerLocation());

		Intent i = new Intent(this, Preferences.class);

		if (WikiLecturerService.isPlaying) {
			WikiLecturerService.isPlaying = false;
			service.stopSpeaking();
			service.hideNotification();
		}

		service.saveState();

		startActivity(i);
	}

	public void playPause(View v) {

		Log.v(TAG, callerLocation());

		if (!WikiLecturerService.isPlaying) {
			// isPlaying is set first and reverted when startSpeaking returns false, so a failed
			// start leaves the flag off and shows no notification.
			WikiLecturerService.isPlaying = true;
			if (service.startSpeaking())
				service.showPlayNotification();
			else
				WikiLecturerService.isPlaying = false;
		} else {
			WikiLecturerService.isPlaying = false;
			service.stopSpeaking();
			service.hideNotification();
		}
	}

	public void previousSection(View v) {

		Log.v(TAG, callerLocation());

		service.previousSection();
	}

	public void searchClear(View v) {

		Log.v(TAG, callerLocation());

		// Empties the search box, toggles the soft keyboard with SHOW_FORCED and focuses the box
		// so a new title can be typed.
		searchBox.setText("");
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
				InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		searchBox.requestFocus();
	}
}

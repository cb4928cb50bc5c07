package com.garlavio.wikilecturerProservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garlavio.wiki.content.model.Article;
import com.garlavio.wikilecturerPro.R;
import com.garlavio.wikilecturerPro.WikiLecturer;
import com.garlavio.wikilecturerPro.WikiLecturerWidget;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The WikiLecturer Service maintains all state and performs all
 * article and audio processing for the duration of an interactive session.
 */
public class WikiLecturerService extends Service implements TextToSpeech.OnInitListener {
	// The timer to stop the service if idle
	public static Timer idleTimer;
	
	// The timer task that stops the service when idle
	public static TimerTask idleTask;

	// Declare the task for loading articles (can be canceled)
	private static AsyncTask articleLoader;

    private final IBinder binder = new LocalBinder(this);
	
	// Initialize a broadcast receiver to handle service notifications
    private BroadcastReceiver receiver = new ServiceBroadcastReceiver(this);
    
	/**
	 * Every utterance carries the same id, "stringId", which is set in onInit.
	 */
	private static HashMap utteranceParams; // Parameters sent to the TTS
	// engine for each utterance
	private static final IntentFilter receiverFilter = new IntentFilter(
			"com.garlavio.wikilecturer.TTS_READY");
	static {
		receiverFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		receiverFilter.addAction("com.garlavio.wikilecturer.TTS_QUEUE_EMPTY");
		receiverFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
	}
	
	public static boolean isSpeaking; // Are we currently synthesizing speech?
	public static boolean isPlaying; // Are we currently playing?
	public static boolean pausedForCall = false; // Was playback paused when the call came in?
	public static Toast toast;
	public static int chunkCount; // The number of 3800 character chunks this section has
	public static boolean articleLoaded; // Has the current article been loaded?
	public static boolean audioReady; // Is the current article ready for playback?
	public static TextToSpeech tts; // The text-to-speech engine
	public static Notification notification; // The notification in the notification bar

    // The current article and current section being read from
	public static Article currentArticle;
	public static int currentSection;
	public Locale locale;

	// Settings that will be read from user preferences
    static boolean autoPlay = true; // Start playing new articles immediately
    static boolean autoQueue = true; // Continue queueing up new articles automatically
    private static int historyLimit = 0;

    public static boolean skipRepeats = false;
    public static boolean randomizeQueue = true;

    public String languageCode;
    static final String logTag = WikiLecturer.class.getSimpleName() + ": SERVICE";
 
	/**
	 * Index 0 of the trace is this method itself, so index 1 is the method that called it. The
	 * result only feeds verbose log lines.
	 */
	private String callerLocation() {
		StackTraceElement[] traceElements = new Throwable()
				.fillInStackTrace().getStackTrace();
		return traceElements[1].getMethodName() + ": "
				+ traceElements[1].getLineNumber();
	}

	/**
	 * Joins entries with a trailing "#", so ["A", "B"] becomes "A#B#" and an empty list becomes
	 * "". Entries must not contain "#", or decodeList will split them into separate entries.
	 */
	private String encodeList(List<String> listToEncode) {
		Log.v(logTag, callerLocation());
		String encodedString = "";
		for (String entry : listToEncode) {
			encodedString += entry + "#";
		}
		return encodedString;
	}

	/**
	 * Appends to listToCreate rather than replacing it. Empty pieces from the trailing "#" are
	 * dropped, so an empty string adds nothing.
	 */
	private void decodeList(String stringToDecode, List<String> listToCreate) {
		Log.v(logTag, callerLocation());
		String[] decodedArray = stringToDecode.split("#");
		for (String entry : decodedArray) {
			if (entry.length() > 0) {
				listToCreate.add(entry);
			}
		}
	}

	/**
	 * pausedForCall lets the later idle phone state resume playback.
	 */
	final void pauseForPhoneCall() {
		Log.v(logTag, callerLocation());
		isPlaying = false;
		pausedForCall = true;
		stopSpeaking();
	}

	final void resumeAfterPhoneCall() {
		Log.v(logTag, callerLocation());
		isPlaying = true;
		pausedForCall = false;
		startSpeaking();
	}
	
	// The list of sections that will be ignored during listing and playback
	public List<String> ignoredSections = new ArrayList<String>();
	
	// The list of links that will be ignored
	public List<String> ignoredLinks = new ArrayList<String>();

	// The history of articles read
	public static List<String> articleHistory;

	// Article queue
	public static List<String> articleQueue;
	public static boolean stopRequested;

	// Playback state: -1 none, 0 idle, 1 loading audio, 2 go to next section,
	// 3 go to previous section, 4 go to a given section, 5 go to next article
	public static int playbackState = -1;

	// Start action to execute once the TTS engine is initialized
	public static int pendingAction = 0;
	public static String pendingArticle = "";
    public static boolean autoAdvance = true;
    public static boolean idleTimerActive = false;
    
    /**
     * A connection that is still being set up counts as available.
     */
    private boolean isNetworkAvailable() {
    	ConnectivityManager connectivityManager = 
    	(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    	return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
    
    private Context getContext() {
    	return this;
    }
    
    final Service getServiceContext() {
    	return this;
    }
    
	/**
	 * Must run after the TextToSpeech engine exists, since it sets the engine's language, rate and
	 * pitch.
	 */
	public void loadPreferences() {
		// One-time loading of user preferences and heuristics
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		final String preferredLocale = preferences.getString(
				"speech_locale",
				Locale.getDefault().getLanguage() + " "
						+ Locale.getDefault().getCountry()); // Format is "en US"
		// The preference holds "language country [variant]" separated by whitespace. Any other
		// token count keeps the device default locale.
		String[] locale_array = preferredLocale.split("\\s+");

		locale = Locale.getDefault(); // Default to default
		if (locale_array.length == 2) { // Contains language and country
			locale = new Locale(locale_array[0], locale_array[1]); // Build the
			// locale
			// object
		} else if (locale_array.length == 3) {

			locale = new Locale(locale_array[0], locale_array[1],
					locale_array[2]); // Build the locale object with a variant
		}

		// On missing data or no support, only the locale field falls back to the device default.
		// That locale is then used for the upper-casing below.
		final int result = tts.setLanguage(locale); // Set the TTS language and dialect
		if (result == TextToSpeech.LANG_MISSING_DATA) {
			Log.i(logTag, "Missing language data: " + locale.toString());
			locale = Locale.getDefault(); // Default to device's locale
		} else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
			Log.i(logTag, "Language not supported: " + locale.toString());
			locale = Locale.getDefault(); // Default to device's locale
		}
		// Preferences store percentages as strings, so "150" becomes 1.5 and the default "100"
		// becomes 1.0. A non-numeric value throws NumberFormatException.
		Float rate_pref = Float
				.parseFloat(preferences.getString("speech_rate", "100")) / 100;
		Float pitch_pref = Float.parseFloat(preferences.getString(
				"speech_pitch", "100")) / 100;
		tts.setSpeechRate(rate_pref);
		tts.setPitch(pitch_pref);
		autoPlay = preferences.getBoolean("auto_play", true);
		autoQueue = preferences.getBoolean("auto_queue", true);
		// historyLimit bounds the history kept by archiveCurrentArticle.
		historyLimit = Integer.parseInt(preferences.getString("article_history_limit", "3"));
		skipRepeats = preferences.getBoolean("skip_repeats", true);
		randomizeQueue = preferences.getBoolean("randomize_queueing", true);
		
		// Setup the sections to ignore
		List<String> ignoredSectionsTemp = new ArrayList<String>(Arrays.asList(
				preferences.getString("ignored_sections", "" +
				"References, " +
				"External links, " +
				"Notes, " +
				"Publications, " +
				"Further reading").split(",\\s*")));
			
			// Setup the links to ignore
			List<String> ignoredLinksTemp = new ArrayList<String>(Arrays.asList(
			preferences.getString("ignored_links", "" +
					"Portal:, " +
					"File:, " +
					"(disambiguation), " +
					"Special:, " +
					"Help:, " +
					"Wikipedia:, " +
					"List of," +
					"Comparison of, " +
					"//, " +
					"Template talk").split(",\\s*")));
			
			// Normalize the ignored sections and links in all CAPS for case-
			// insensitive matching
			ignoredSections.clear();
			ignoredLinks.clear();
			for (String section : ignoredSectionsTemp) {
				// The ",\s*" split turns "References, Notes" into "REFERENCES" and "NOTES".
				ignoredSections.add(section.toUpperCase(this.locale));
			}
			for (String link : ignoredLinksTemp) {
				// Spaces become underscores to match link form, so "List of" is stored as
				// "LIST_OF".
				ignoredLinks.add(link.replace(" ", "_").toUpperCase(
						this.locale));
			}
			
			// Set the language code for the specified language: the first token of the preference,
			// e.g. "en" from "en US", even when the engine rejected that locale.
			languageCode = locale_array[0];
			
			Log.i(logTag, "Language: " + locale.toString());
			Log.i(logTag, "Speech Rate: " + Float.toString(rate_pref));
			Log.i(logTag, "Speech Pitch: " + Float.toString(pitch_pref));
			Log.i(logTag, "Auto Play: " + autoPlay);
			Log.i(logTag, "Auto Queue: " + autoQueue);
			Log.i(logTag, "Article History Limit: " + historyLimit);
			Log.i(logTag, "Skip Repeats: " + skipRepeats);
			Log.i(logTag, "Randomized queueing: " + randomizeQueue);
			
	}

	/**
	 * While playing with audio ready, playbackState 4 marks a jump and speech is stopped. While
	 * paused, only the index moves. While playing with audio not ready, nothing happens.
	 */
	public void gotoSection(int section) {
		Log.v(logTag, callerLocation());
		if (audioReady && isPlaying) {
			currentSection = section;
			playbackState = 4;
			// Stop and restart the process from the new section
			tts.stop();
			isSpeaking = false;
		} else {
			if (!isPlaying) {
				currentSection = section;
				Log.i(logTag, "TTS Goto section " + (currentSection + 1) + "/" + currentArticle.getSectionCount() + 
						" of " + "\"" + currentArticle.title + "\"");
			sendBroadcast(new Intent("com.garlavio.wikilecturer.TTS_GOTO_SECTION"));
			updateWidget(getArticleTitle(), getStatusText());
			}
			
		}
	}
	
	// Restore current article and current section from shared preferences
	public void restoreArticle(SharedPreferences preferences,
			String startArticle) {
		Log.v(logTag, callerLocation());
		// An explicit start article wins over the saved one and always starts at section 0.
		if (startArticle != null && !startArticle.equals("")) {
			currentSection = 0;
			loadArticle(startArticle, false);
			Log.v(logTag, "Loading start article" + startArticle);
			pendingArticle = "";
		} else {
			Log.v(logTag, "Restoring article");
			// With nothing saved this loads "", which only shows the enter-search-text toast.
			loadArticle(preferences.getString("active_article", ""), false);
			// Set after loadArticle, which starts a new article at its lead section.
			currentSection = preferences.getInt("active_section", 0);
		}
	}

	public void restoreState(String startArticle) {
		// Restore the state saved by saveState
		Log.v(logTag, callerLocation());
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		// The flag is cleared and committed before restoring, so a saved history and queue are
		// restored at most once. The article is restored, or the start article loaded, either way.
		if (preferences.contains("service_state_saved")) {
			if (preferences.getBoolean("service_state_saved", false)) {
				editor.putBoolean("service_state_saved", false);
				editor.commit();

				// Restore article history
				String historyString = preferences.getString(
						"article_history", "");
				// Appends into the lists created in onStartCommand.
				decodeList(historyString, articleHistory);

				String articleQueueString = preferences.getString(
						"article_queue", "");
				decodeList(articleQueueString, articleQueue);
			}
		}
		restoreArticle(preferences, startArticle);
	}

	public void updateWidget(String title, String status) {
		Log.v(logTag, callerLocation());
		final RemoteViews remoteViews = new RemoteViews(this.getPackageName(),
				R.layout.widget_layout);
		remoteViews.setTextViewText(R.id.widget_articleTitle, title);
		remoteViews.setTextViewText(R.id.widget_currentReading, status);

		// Update played/paused image
		if (isPlaying) {
			remoteViews.setInt(R.id.widget_playPause, "setBackgroundResource",
					R.drawable.pause);
		} else {
			remoteViews.setInt(R.id.widget_playPause, "setBackgroundResource",
					R.drawable.play);
		}

		// These intents starts the correct player actions in response to button presses
		final Intent activityIntent = new Intent(this, WikiLecturer.class);
		PendingIntent pendingActivityIntent = PendingIntent.getActivity(this, 0,
				activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Each service intent gets its own request code (1 to 4). PendingIntent matching ignores
		// extras, so a shared code with FLAG_UPDATE_CURRENT would make every button carry the last
		// extra. The extra values match the cases in executeStartAction.
		final Intent serviceIntent_ACTION_PREV_SECTION = new Intent(this, WikiLecturerService.class);
		serviceIntent_ACTION_PREV_SECTION.putExtra("service_start_action", 1);
		PendingIntent pendingServiceIntent_ACTION_PREV_SECTION = PendingIntent
				.getService(this, 1,
						serviceIntent_ACTION_PREV_SECTION, PendingIntent.FLAG_UPDATE_CURRENT);

		final Intent serviceIntent_ACTION_PLAY_PAUSE = new Intent(this, WikiLecturerService.class);
		serviceIntent_ACTION_PLAY_PAUSE.putExtra("service_start_action", 2);
		PendingIntent pendingServiceIntent_ACTION_PLAY_PAUSE = PendingIntent
				.getService(this, 2,
						serviceIntent_ACTION_PLAY_PAUSE,
						PendingIntent.FLAG_UPDATE_CURRENT);

		final Intent serviceIntent_ACTION_NEXT_SECTION = new Intent(this,
				WikiLecturerService.class);
		serviceIntent_ACTION_NEXT_SECTION.putExtra("service_start_action", 3);
		PendingIntent pendingServiceIntent_ACTION_NEXT_SECTION = PendingIntent
				.getService(this, 3,
						serviceIntent_ACTION_NEXT_SECTION,
						PendingIntent.FLAG_UPDATE_CURRENT);

		final Intent serviceIntent_ACTION_NEXT_ARTICLE = new Intent(this,
				WikiLecturerService.class);
		serviceIntent_ACTION_NEXT_ARTICLE.putExtra("service_start_action", 4);
		PendingIntent pendingServiceIntent_ACTION_NEXT_ARTICLE = PendingIntent
				.getService(this, 4,
						serviceIntent_ACTION_NEXT_ARTICLE,
						PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.widget_search,
				pendingActivityIntent);
		remoteViews.setOnClickPendingIntent(R.id.widget_prevSection,
				pendingServiceIntent_ACTION_PREV_SECTION);
		remoteViews.setOnClickPendingIntent(R.id.widget_playPause,
				pendingServiceIntent_ACTION_PLAY_PAUSE);
		remoteViews.setOnClickPendingIntent(R.id.widget_nextSection,
				pendingServiceIntent_ACTION_NEXT_SECTION);
		remoteViews.setOnClickPendingIntent(R.id.widget_nextArticle,
				pendingServiceIntent_ACTION_NEXT_ARTICLE);

		// Push the views to the widget
		final ComponentName componentName = new ComponentName(this,
				WikiLecturerWidget.class);

		final AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(getContext());
		appWidgetManager.updateAppWidget(componentName, remoteViews);
	}

	public void loadArticle(String articleName, boolean refresh) {
		
		Log.v(logTag, callerLocation());
		// Every early exit below clears a pending start action and starts the idle timer, so a
		// service started only to load an article can still stop itself.
		if (isNetworkAvailable() == false) {
			sendBroadcast(new Intent("com.garlavio.wikilecturer.NETWORK_ERROR"));
			updateWidget(getString(R.string.network_error),"");
			if (pendingAction != 0) {
				startIdleTimer();
				pendingAction = 0;
			}
		} 
		else {
			if (articleName.trim().length() <= 0) {
				showToast(getString(R.string.enter_search_text));
				if (pendingAction != 0) {
					startIdleTimer();
					pendingAction = 0;
				}
			} 
			else {
				// Only the %XX escapes of a URL's path are decoded, so typed "C++" or "100%" stay
				// as they are.
				String newArticleName = URLDecoder.decode(articleName.replaceAll(
						"%(?![0-9A-Fa-f]{2})", "%25").replace("+", "%2B"));
				// The comparison uses the decoded name, so "Alan%20Turing" matches a current
				// article titled "Alan Turing". Passing refresh as true forces the reload.
				if (currentArticle != null
						&& currentArticle.title.equals(newArticleName) && !refresh) {
					showToast(getString(R.string.loading_again));
					Log.i(logTag,
							"attempting to reload the current article; ignoring...");
					sendBroadcast(new Intent("com.garlavio.wikilecturer.ARTICLE_READY"));
					if (pendingAction != 0) {
						startIdleTimer();
						pendingAction = 0;
					}
				}
				else {
					sendBroadcast(new Intent("com.garlavio.wikilecturer.ARTICLE_LOADING"));
					updateWidget(getArticleTitle(), "");
					Log.i(logTag, "loading \"" + newArticleName + "\"");

					// Stop any current speech before loading the new article
					tts.stop();
					isSpeaking = false;
					currentSection = 0;
					// A cancelled load ends in no result, so only a load that this one replaces is
					// cancelled: a reload of the article still loading lets that load finish.
					if (articleLoader != null) {
						articleLoader.cancel(true);
					}
					articleLoader = new ArticleLoadTask(this).execute(newArticleName);
			}
			}
		}
	}

	public void resetPlayback(boolean stopPlayback, boolean resetSections) {
		// Reset the auto advance system
		Log.v(logTag, callerLocation());
		if (resetSections) {
			currentSection = 0;
		}
		if (stopPlayback) {
			playbackState = 0;
		}
		stopSpeaking();
	}

	/**
	 * This replaces the static timer references without cancelling the old ones, so callers cancel
	 * first. The task fires once after 10 * 60000 ms, which is ten minutes.
	 */
	public void startIdleTimer() {
		Log.v(logTag, callerLocation());
		idleTimer = new Timer();
		idleTimerActive = true;
		idleTask = new QuitTimerTask(this);
		idleTimer.schedule(idleTask, 10 * 60000);
	}

	/**
	 * Action codes match the widget's service_start_action extras: 0 none, 1 previous section, 2
	 * play/pause, 3 next section, 4 next article. Unknown codes only reset the idle timer.
	 */
	public void executeStartAction(int action) {
		
		Log.v(logTag, callerLocation());
		switch(action) {
		case 0:
			// Do nothing, but update widget and restart idle timer
			Log.i(logTag, "Execute start action: ACTION_NONE");
			break;
		
		case 2:
			// Toggle playback state
			Log.i(logTag, "Execute: ACTION_PLAY_PAUSE");
			if (isPlaying) {
				// Pause
				isPlaying = false;
				stopSpeaking();
				hideNotification();
				cancelIdleTimer();
				startIdleTimer();
			} else {
				isPlaying = true;
				// If nothing could be started, isPlaying is reverted so the widget shows play
				// again.
				if (startSpeaking()) {
					// Play
					cancelIdleTimer();
					showPlayNotification();
				}
				else {
					// There is no article
					isPlaying = false;
					startIdleTimer();
				}
			}
			break; 
		case 1:
			Log.i(logTag, "Execute: ACTION_PREV_SECTION");
			previousSection();
			if (isPlaying) {
				// Play
				cancelIdleTimer();
			}
			else {
				cancelIdleTimer();
				startIdleTimer();
			}
			break;
		
		case 3:
			Log.i(logTag, "Execute: ACTION_NEXT_SECTION");
			nextSection();
			if (isPlaying) {
				// Play
				cancelIdleTimer();
			} 
			else {
				cancelIdleTimer();
				startIdleTimer();
			}
			break;
		
		case 4:
			Log.i(logTag, "Execute: ACTION_NEXT_ARTICLE");
			nextArticle();
			if (isPlaying) {
				// Play
				cancelIdleTimer();
			} 
			else {
				cancelIdleTimer();
				startIdleTimer();
			}
			break;
		default:
			if (isPlaying) {
				// Play
				cancelIdleTimer();
			} 
			else {
				cancelIdleTimer();
				startIdleTimer();
			}
			break;
		
		}
		// Clearing pendingAction marks the deferred start action as handled.
		updateWidget(getArticleTitle(), getStatusText());
		pendingAction = 0;
	}
	
	public void speakText(String textToSpeak) {
		// Speak the text in chunks of 3800 characters
		chunkCount = 0;
		// Splits the text into 3800-character chunks: 8000 characters become 0-3800, 3800-7600 and
		// 7600-8000, with chunkCount 3. Only text of at most 3800 characters is sent with
		// QUEUE_FLUSH. Longer text is appended with QUEUE_ADD after anything already queued.
		for (int i = 0; i <= textToSpeak.length(); i += 3800) {
			if (i == 0 && (i + 3800) >= textToSpeak.length()) {
		    	tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, utteranceParams);
		    } else if (i == 0 && (i + 3800) < textToSpeak.length()) {
		    	tts.speak(textToSpeak.substring(i, i + 3800), TextToSpeech.QUEUE_ADD, utteranceParams);
		    } else if (i != 0 && (i + 3800) < textToSpeak.length()) {
		    	tts.speak(textToSpeak.substring(i, i + 3800), TextToSpeech.QUEUE_ADD, utteranceParams);
			} else if (i != 0 && (i + 3800) >= textToSpeak.length()) {
				tts.speak(textToSpeak.substring(i,  textToSpeak.length()), TextToSpeech.QUEUE_ADD, utteranceParams);
			}
			chunkCount++;
		}
		isSpeaking = true;
	}

	/**
	 * Guarded by idleTimerActive, so calling this with no timer running does nothing.
	 */
	public void cancelIdleTimer() {
		Log.v(logTag, callerLocation());
		if (idleTimerActive) {
			// Stop the idle timer
			idleTask.cancel();
			idleTimer.cancel();
			idleTimer.purge();
			idleTimerActive = false;
		}
	}

	public void showToast(String toastText) {
		Log.v(logTag, callerLocation() + ": " + toastText);
		// toast is created empty in onStartCommand, so there is always a previous toast to cancel.
		toast.cancel();
		toast = Toast.makeText(this.getApplicationContext(),
				toastText, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
		toast.show();
	}

	public void saveState() {
		Log.v(logTag, callerLocation());
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();

		// Save current article state
		if (articleLoaded) {
			if (!currentArticle.title.equals("")) {
				// Archive current article in history before exit
				archiveCurrentArticle();
				// Save current article and current section
				editor.putString("active_article", currentArticle.title);
				editor.putInt("active_section", currentSection);
			}
		}

		// Tells restoreState that there is state to restore on the next start.
		editor.putBoolean("service_state_saved", true);

		// Save the article history
		String historyString = encodeList(articleHistory);
		editor.putString("article_history", historyString);

		// Save the article play queue
		String articleQueueString = encodeList(articleQueue);
		editor.putString("article_queue", articleQueueString);

		editor.putString("language", languageCode);
		// commit writes synchronously, which matters because this runs from onDestroy.
		editor.commit();

	}
	
	public void addToQueue(String articleName) {
		Log.v(logTag, callerLocation() + ": " + "\"" + articleName + "\"");
		// "/wiki/Alan_Turing" becomes "Alan Turing", decoded, before the duplicate check. Titles already
		// queued or in history are skipped.
		String newArticleName = URLDecoder.decode(articleName.replace("/wiki/", "").replace("_", " "));
		if (!articleQueue.contains(newArticleName) && !articleHistory.contains(newArticleName)) {
			articleQueue.add(newArticleName);
		}
		else {
			Log.v(logTag, "Already in article play queue or history; skipping");
		}
	}

	public void showPlayNotification() {
		Log.v(logTag, callerLocation());
		showNotification();
	}

	/**
	 * stopForeground(true) also removes the notification.
	 */
	public void hideNotification() {
		Log.v(logTag, callerLocation());
		// Just kill the notification if nothing is playing
		stopForeground(true);
	}

	/**
	 * currentArticle must be non-null. The foreground notification id passed to startForeground
	 * must not be zero.
	 */
	public void showNotification() {
			Log.v(logTag, callerLocation());
            final Intent notificationIntent = new Intent(this, WikiLecturer.class);
            
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent intent = PendingIntent.getActivity(this, 0,
                            notificationIntent, 0);
            // Set the icon, scrolling text and timestamp
            notification = new Notification(
                            android.R.drawable.btn_radio,
                            getString(R.string.app_name),
                            System.currentTimeMillis());

            // Set the info for the views that show in the notification panel.
            notification.setLatestEventInfo(
                            this,
                            "\"" + currentArticle.title.toUpperCase(this.locale) + "\"",
                            "Section " + getSectionLabel() + ": " + getSectionTitle(),
                            intent);
            
            // Set the notification "no clear" so it cannot be cleared.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            
            startForeground(1234, notification);
	}

	public boolean startSpeaking() {
		Log.v(logTag, callerLocation());
		boolean playbackStarted = false;
		// Returns true only when a section was actually queued. That needs an idle engine, ready
		// audio and at least one section, and currentSection must be a valid index.
		if (!tts.isSpeaking()) {
			if (audioReady) {
				if (currentArticle.sections.size() == 0) {
					Log.i(logTag, "TTS no sections to play");
				} 
				else {
					speakText(currentArticle.sections.get(currentSection).text);
					sendBroadcast(new Intent("com.garlavio.wikilecturer.TTS_PLAY"));
					updateWidget(getArticleTitle(), getStatusText());
					playbackStarted = true;
				}
			} 
			else {
				Log.i(logTag, "TTS article not ready to play");
			}
		} 
		else {
			Log.i(logTag, "TTS already speaking");
		}
		return playbackStarted;
	}

	public void stopSpeaking() {
		Log.v(logTag, callerLocation());
		tts.stop();
		isSpeaking = false;
		sendBroadcast(new Intent("com.garlavio.wikilecturer.TTS_PAUSED"));
		updateWidget(getArticleTitle(), getStatusText());
	}

	/**
	 * Ignored while audio is loading (state 1). autoAdvance false marks the move as
	 * user-requested. When nothing is being spoken, an empty utterance with the usual id is
	 * flushed in instead of calling stop().
	 */
	public void nextSection() {
		Log.v(logTag, callerLocation());
		if (playbackState != 1) {
			playbackState = 2;
			autoAdvance = false;
			if (!isSpeaking) {
				tts.speak("", TextToSpeech.QUEUE_FLUSH, utteranceParams);
			}
			else {
				tts.stop();
				isSpeaking = false;
			}
		}

	}

	/**
	 * Mirrors nextSection, but sets playbackState 3.
	 */
	public void previousSection() {
		Log.v(logTag, callerLocation());
		if (playbackState != 1) {
			playbackState = 3;
			autoAdvance = false;
			if (!isSpeaking) {
				tts.speak("", TextToSpeech.QUEUE_FLUSH, utteranceParams);
			}
			else {
				tts.stop();
				isSpeaking = false;
			}
		}
	}

	public void nextArticle() {
		Log.v(logTag, callerLocation());
		// The current article goes to history first. On a network failure playback stops but the
		// queue head is kept, since dequeueArticle only runs on the success path.
		if (!articleQueue.isEmpty()) {
			// Archive current article in history
			archiveCurrentArticle();

			// Next, confirm we have network access before proceding
			if (isNetworkAvailable() == false) {
				sendBroadcast(new Intent("com.garlavio.wikilecturer.NETWORK_ERROR"));
				updateWidget(getString(R.string.network_error),"");
				isPlaying = false;
				resetPlayback(true, false);
			}
			else {
				audioReady = false;
				playbackState = 5;
				resetPlayback(false, true);
				loadArticle(dequeueArticle(), false);
			}
		} 
		else {
			// This service's own receiver also listens for TTS_QUEUE_EMPTY and shows a toast for
			// it.
			sendBroadcast(new Intent("com.garlavio.wikilecturer.TTS_QUEUE_EMPTY"));
			updateWidget(getString(R.string.app_name), "");
			isPlaying = false;
			resetPlayback(true, true);
			hideNotification();
		}
	}

	public void archiveCurrentArticle() {
		Log.v(logTag, callerLocation());
		// Do nothing if nothing has loaded
		if (articleLoaded) {
			// Drops the oldest titles until a slot is free, so with a limit of 3 and 3 entries the
			// first is removed before adding. A title equal to the latest entry is not added
			// again.
			while (!articleHistory.isEmpty() && articleHistory.size() >= historyLimit) {
				articleHistory.remove(0);
			}
			
			if (articleHistory.isEmpty()) {
				articleHistory.add(currentArticle.title);
			}
			else {
				if (!articleHistory.get(articleHistory.size() - 1)
						.equals(currentArticle.title)) {
					articleHistory.add(currentArticle.title);
				}
			}
		}
	}

	/**
	 * currentArticle must be non-null. Returns null when the index is past the last section.
	 */
	public String getSectionTitle() {
		if (currentArticle.sections != null) {
			if (currentArticle.sections.size() > currentSection) {
				if (currentArticle.sections.size() > 0) {
				return currentArticle.sections.get(currentSection).title;
				}
			}
		}
		return null;
	}
	
	public String getSectionLabel() {
		if (currentArticle != null) {
			if (currentArticle.sections.size() > currentSection) {
				if (currentArticle.sections.size() > 0) {
				return currentArticle.sections.get(currentSection).label;
				}
			}
		}
		return null;
	}



	@Override
	public IBinder onBind(Intent intent) {
		Log.v(logTag, callerLocation());
		return binder;
	}

	@Override
	public void onCreate() {
		Log.v(logTag, callerLocation());
	}

	/**
	 * tts is only non-null once onStartCommand has initialised the service. State is saved before
	 * the statics are reset, since saveState reads them. The statics outlive this instance, and
	 * playbackState -1 makes the next onStartCommand initialise again.
	 */
	@Override
	public void onDestroy() {
		Log.v(logTag, callerLocation());
		if (tts != null) {
			if (articleLoader != null) {
				articleLoader.cancel(true);
			}
			saveState();
			currentArticle = null;
			playbackState = -1;
			isPlaying = false;
			articleLoaded = false;
			audioReady = false; 
			cancelIdleTimer();
			currentSection = 0;
			pendingArticle = null;
			articleQueue = new ArrayList<String>();
			stopRequested = false;
			tts.stop();
			isSpeaking = false;
			tts.shutdown();
		}
		unregisterReceiver(receiver);
		Log.i(logTag, "Destroying service");
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		// Called when the TextToSpeech engine is online
		Log.v(logTag, callerLocation());

		tts.setOnUtteranceCompletedListener(new UtteranceCompletedListener(this));
		Log.i(logTag, "Initializing TTS");

		// Setup parameters to uniquely identify a speech utterance
        utteranceParams = new HashMap();
        utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");

		// Now load user's locale preferences
		loadPreferences();

		// Restore the last session state
		restoreState(pendingArticle);
		
		 sendBroadcast(new Intent("com.garlavio.wikilecturer.TTS_INIT"));
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		int startAction = 0;
		
		// pendingArticle is overwritten only when the intent has extras. It becomes null when the
		// article extra is absent.
		if (intent != null && intent.getExtras() != null) {
			startAction = intent.getIntExtra("service_start_action", 0);
			pendingArticle = intent.getStringExtra("service_start_article");
		}
		
		Log.v(logTag, callerLocation() + ": " + startAction);
		
		// Initialize only when the service is not running yet
        if (playbackState == -1) {
        	// playbackState is -1 only before the first start and after onDestroy.
        	Log.i(logTag, "Starting new service");
    		currentArticle = null;
    		playbackState = 0;
    		toast = new Toast(getApplicationContext());
    		tts = new TextToSpeech(this, this);
    		isPlaying = false;
    		isSpeaking = false;
    		articleLoaded = false;
    		audioReady = false; 
    		currentSection = 0;
    		articleQueue = new ArrayList<String>();
    		this.registerReceiver(receiver, receiverFilter);
    		stopRequested = false;
    		chunkCount = 0;
    		articleHistory = new ArrayList<String>();
    		
    		// Execute any pending operations from intent calls once TTS is initialized (see onInit())
    		pendingAction = startAction;
        }
        else { 
        	Log.i(logTag, "Starting existing service");
        	// On a running service the start action runs immediately. A start article then stops
        	// speech and loads that article.
        	executeStartAction(startAction);
        	
        	if (pendingArticle != null) {
    			if (!pendingArticle.equals("")) {
    				isPlaying = false;
    				stopSpeaking();
    				loadArticle(pendingArticle, false);
    				pendingArticle = "";
    			}
    		}
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it.
        return START_NOT_STICKY;
	}
	
	public String getStatusText() {
		String statusText = "";
		// A non-null label implies currentArticle is non-null. The && order therefore lets
		// getSectionTitle run without its own null check.
		if (getSectionLabel() != null && getSectionTitle() != null && playbackState != 1) {
			statusText = getSectionLabel() + " - " + getSectionTitle();
		} 
		else {
			statusText = "Idle...";
			if (playbackState == 1) {
				if (!articleLoaded && !audioReady) {
					statusText = getString(R.string.loading_article);
				}
				else {
					if (articleLoaded && !audioReady) {
						statusText = getString(R.string.loading_audio);
					}
				}
				
			}
		}
		return statusText;
	}
	
	public String getArticleTitle() {
		if (currentArticle != null) {
			if (currentArticle.title != null) {
				return currentArticle.title;
			}
		}
		return "";
	}
	
	/**
	 * The queue must not be empty; nextArticle checks this before calling.
	 */
	public String dequeueArticle() {
		Log.v(logTag, callerLocation());
		String nextArticleName = articleQueue.get(0);
		articleQueue.remove(0);
		return nextArticleName;
	}

}

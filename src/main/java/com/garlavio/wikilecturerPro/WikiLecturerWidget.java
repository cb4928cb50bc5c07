/*
 * Home-screen widget provider whose only real work is in onUpdate. It wires five widget buttons to
 * PendingIntents: one opens the main activity and four start WikiLecturerService with a numeric
 * service_start_action extra. The other callbacks only log and hand on to the superclass.
 * onReceive must call super, since the superclass dispatches incoming broadcasts to onUpdate and
 * the other callbacks.
 */
package com.garlavio.wikilecturerPro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.garlavio.wikilecturerProservice.WikiLecturerService;

public class WikiLecturerWidget extends AppWidgetProvider {

	private static final String TAG = WikiLecturer.class.getSimpleName() + ": WIDGET";

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.v(TAG, "onDeleted");
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		Log.v(TAG, "onDisabled");
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		Log.v(TAG, "onEnabled");
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceive");
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.v(TAG, "onUpdate");

		Intent searchIntent = new Intent(context, WikiLecturer.class);
		PendingIntent searchPendingIntent = PendingIntent.getActivity(context, 0, searchIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Intent prevSectionIntent = new Intent(context, WikiLecturerService.class);
		// The value 1 is attached below to the widget_prevSection button; 2, 3 and 4 go to
		// play/pause, next section and next article in the same way.
		prevSectionIntent.putExtra("service_start_action", 1);
		// Each service PendingIntent gets its own request code, 1 to 4, equal to its action value;
		// intents to one component that differ only in extras would otherwise share a single
		// PendingIntent, and FLAG_UPDATE_CURRENT would overwrite the extra so every button sent
		// the last action.
		PendingIntent prevSectionPendingIntent = PendingIntent.getService(context, 1,
				prevSectionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent playbackIntent = new Intent(context, WikiLecturerService.class);
		playbackIntent.putExtra("service_start_action", 2);
		PendingIntent playbackPendingIntent = PendingIntent.getService(context, 2, playbackIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Intent nextSectionIntent = new Intent(context, WikiLecturerService.class);
		nextSectionIntent.putExtra("service_start_action", 3);
		PendingIntent nextSectionPendingIntent = PendingIntent.getService(context, 3,
				nextSectionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent nextArticleIntent = new Intent(context, WikiLecturerService.class);
		nextArticleIntent.putExtra("service_start_action", 4);
		PendingIntent nextArticlePendingIntent = PendingIntent.getService(context, 4,
				nextArticleIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// All five click handlers are set on one RemoteViews built from widget_layout.
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		rv.setOnClickPendingIntent(R.id.widget_search, searchPendingIntent);
		rv.setOnClickPendingIntent(R.id.widget_prevSection, prevSectionPendingIntent);
		rv.setOnClickPendingIntent(R.id.widget_playPause, playbackPendingIntent);
		rv.setOnClickPendingIntent(R.id.widget_nextSection, nextSectionPendingIntent);
		rv.setOnClickPendingIntent(R.id.widget_nextArticle, nextArticlePendingIntent);
		// The same RemoteViews is pushed to every widget instance in appWidgetIds in a single
		// call.
		appWidgetManager.updateAppWidget(appWidgetIds, rv);
	}
}

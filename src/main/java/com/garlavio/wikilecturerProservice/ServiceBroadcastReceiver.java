/*
 * Routes the broadcasts that the owning service registers for to that service instance. A
 * TTS_READY broadcast starts speaking, but only while playing and when the current article has
 * sections. A queue-empty broadcast shows one of two toasts, chosen by the auto-play setting.
 * Phone-state broadcasts pause playback on ringing and resume it on idle. Headphone unplugging
 * ("becoming noisy") stops playback. Flags are read from the service's static fields, and actions
 * go through the instance given at construction.
 */
package com.garlavio.wikilecturerProservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garlavio.wikilecturerPro.R;

class ServiceBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Instance used for actions; playback flags are read from the class's static fields
		 * instead.
		 */
		final WikiLecturerService service;
		
		ServiceBroadcastReceiver(WikiLecturerService service) {
			super();
			this.service = service;
		}

        @Override
        public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.garlavio.wikilecturer.TTS_READY")) {
                        if (WikiLecturerService.isPlaying == true) {
                                // currentArticle is dereferenced here, so an article must already
                                // be set whenever isPlaying is true.
                                if (WikiLecturerService.currentArticle.getSectionCount() > 0) {
                                        Log.i(WikiLecturerService.logTag, "Received Intent: TTS_READY");
                                        service.startSpeaking();
                                }

                        }
                }
                else {
                	if (intent.getAction().equals("com.garlavio.wikilecturer.TTS_QUEUE_EMPTY")) {
                                Log.i(WikiLecturerService.logTag, "Received Intent: TTS_QUEUE_EMPTY");
                                // Picks the toast by the autoPlay preference that loadPreferences
                                // reads.
                                if (WikiLecturerService.autoPlay) {
                                        service.showToast(service.getString(R.string.no_more_articles));
                                }
                                else {
                                        service.showToast(service.getString(R.string.auto_queueing_off));
                                }
                        }
                        else {
                        	if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                                Log.i(WikiLecturerService.logTag, "Received Intent: PHONE_STATE");
                                String extra =  intent.getStringExtra("state");
                                // While playing, only ringing acts; other states such as offhook
                                // are ignored.
                                if (WikiLecturerService.isPlaying) {
                                        if (extra.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                                                Log.i(WikiLecturerService.logTag, "Received Intent: EXTRA_STATE_RINGING");
                                                service.pauseForPhoneCall();
                                        }
                                }
                                else {
                                        // pausedForCall is set only by pauseForPhoneCall, so a
                                        // session the user paused stays paused after a call ends.
                                        if (extra.equals(TelephonyManager.EXTRA_STATE_IDLE) && WikiLecturerService.pausedForCall) {
                                                Log.i(WikiLecturerService.logTag, "Received Intent: EXTRA_STATE_IDLE");
                                                service.resumeAfterPhoneCall();
                                        }
                                }
                        }
                        else {
                        	if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                                Log.i(WikiLecturerService.logTag, "Received Intent: ACTION_AUDIO_BECOMING_NOISY");

                                if (WikiLecturerService.isPlaying) {
                                        // Cleared before stopSpeaking so the widget update inside
                                        // it shows the play icon.
                                        WikiLecturerService.isPlaying = false;
                                        service.stopSpeaking();
                                        service.hideNotification();
                                }
                        }
                        }
                        }

                }
        }

}

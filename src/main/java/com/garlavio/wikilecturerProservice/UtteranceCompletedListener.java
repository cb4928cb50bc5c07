/*
 * Text-to-speech completion callback that steps through an article's sections according to the
 * service's static playbackState. States 2 and 3 handle a requested next or previous section only
 * while autoAdvance is false, and then turn it back on. State 4 speaks the section already chosen.
 * Idle state 0 continues reading on its own while playing. States 5 and 6 only return to idle. All
 * the positions and flags it reads and changes are static fields shared with WikiLecturerService
 * and ArticleLoadTask.
 */
package com.garlavio.wikilecturerProservice;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import static com.garlavio.wikilecturerProservice.WikiLecturerService.articleLoaded;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.audioReady;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.autoAdvance;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.autoPlay;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.chunkCount;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.currentArticle;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.currentSection;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.isPlaying;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.logTag;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.playbackState;

class UtteranceCompletedListener  implements TextToSpeech.OnUtteranceCompletedListener
{
	/**
	 * Used to speak text, move between articles, send broadcasts and refresh the widget and
	 * notification.
	 */
	final WikiLecturerService service;
	
	UtteranceCompletedListener(WikiLecturerService parentService)
	{
		service = parentService;
	}
	
	@Override
	public void onUtteranceCompleted(String utteranceId)
	{
		Log.v(logTag, "onUtteranceCompleted");
        
        // State 1 (loading) has no case, so a completion that arrives while an article loads does
        // nothing.
        switch(playbackState)
        {
            case 2: //next section
                // autoAdvance false marks a manual skip, so this completion is taken as the end of
                // the interrupted utterance.
                if(!autoAdvance)
                {   
                    Log.v(logTag, "onUtteranceCompleted:STATE_NEXT_SECTION");
                    
                    if(articleLoaded)
                    {
                        playbackState=0; //idle
                        // With 5 sections and currentSection 4 this moves to the next article;
                        // with currentSection 2 it moves to section 3; an index beyond the last
                        // section changes nothing.
                        if(currentSection==currentArticle.getSectionCount()-1)
                        {
                            service.nextArticle();
                        }
                        else if(currentSection<currentArticle.getSectionCount()-1)
                        {
                            //go to next section
                            currentSection+=1;
                            // When not playing, only the index, broadcast and widget move forward;
                            // nothing is spoken.
                            if(audioReady && isPlaying)
                            {
                                String text = currentArticle.sections.get(currentSection).text;
                                service.speakText(text);
                                service.showNotification();
                            }
                            
                            // Positions in the log are shown 1-based, so section index 3 of 5
                            // prints as 4/5.
                            Log.i(logTag, "TTS Goto next section " + (currentSection+1) + "/" + currentArticle.getSectionCount() + " : \"" + service.getSectionTitle() + "\"");
                            service.sendBroadcast(new Intent("com.garlavio.wikilecturer.TTS_NEXT_SECTION"));
                            service.updateWidget(service.getArticleTitle(), service.getStatusText());
                        }
                    }
                    
                    // Re-enabled even when no article is loaded, so later idle completions advance
                    // normally again.
                    autoAdvance = true;
                }
    			break;
    			
    		// Speaks whatever index currentSection holds, so it must already be a valid index into
    		// sections.
    		case 4: //go to section
    		    Log.v(logTag, "onUtteranceCompleted:STATE_GOTO_SECTION");
    		    playbackState=0; //idle
    	        Log.i(logTag, "TTS Goto section " + (currentSection+1) + "/" + currentArticle.getSectionCount() + " of \"" + currentArticle.title + "\"");
    	        String curSectText = currentArticle.sections.get(currentSection).text;
    	        service.speakText(curSectText);
                service.sendBroadcast(new Intent("com.garlavio.wikilecturer.TTS_GOTO_SECTION"));
                service.updateWidget(service.getArticleTitle(), service.getStatusText());
                service.showNotification();
    	        break;
    	        
    		case 0: //idle
    		    // With autoAdvance false a manual skip is pending, and this completion is ignored.
    		    if(autoAdvance)
    		    {
                    Log.v(logTag, "onUtteranceCompleted:STATE_IDLE");
                      
                    if(isPlaying)
                    {
                        // Each completion uses up one chunk: with chunkCount 3, the first two
                        // completions lower it to 2 and then 1, and the third moves to the next
                        // section.
                        if(chunkCount>1)
                        {
                            //if there are still chunks remaining, assume that's why we got this callback
                            chunkCount--;
                            Log.i(logTag, "TTS still has things in queue; allowing to continue");
                        }
                        else
                        {
                        
        	                // Index currentSection+1 exists only when currentSection is below
        	                // count-1; otherwise the article has been read to the end.
        	                if(currentSection<(currentArticle.getSectionCount()-1))
        	                {
        	                    Log.i(logTag, "TTS finished reading section " + (currentSection+1) + 
        	                            "/" + currentArticle.getSectionCount() + " of \"" + currentArticle.title + "\"");
        	                    //go to next section
        	                    currentSection+=1;
        	                    Log.i(logTag, "TTS Goto next section " + (currentSection+1) + "/" + currentArticle.getSectionCount() + " : \"" + service.getSectionTitle() + "\"");
        	                    String text = currentArticle.sections.get(currentSection).text;
                                service.speakText(text);

                                service.sendBroadcast(new Intent("com.garlavio.wikilecturer.TTS_NEXT_SECTION"));
                                service.updateWidget(service.getArticleTitle(), service.getStatusText());
                                service.showNotification();
        	                }
        	                else
        	                {
                                Log.i(logTag, "TTS finished reading \"" + currentArticle.title + "\"");
        	                    // With autoPlay on, reading carries on into the next article; with
        	                    // it off, playback stops and resets.
        	                    if(autoPlay)
        	                    {
        	                    	service.nextArticle();
        	                    }
        	                    else
        	                    {
        	                    	isPlaying=false;
        	                    	service.resetPlayback(true,false);
        	                    }
        	                }
                        }
                    }
		        }
		        break;
		    case 3: //previous section
                // Mirrors the next-section case: it acts only on a manual skip and turns
                // autoAdvance back on afterwards.
                if(!autoAdvance)
                {            
                    if(articleLoaded)
                    {
                        playbackState=0; //idle
                        Log.v(logTag, "onUtteranceCompleted:STATE_PREVIOUS_SECTION");
                 
                        currentSection-=1;
                        // Clamped at 0, so a previous-section request on the first section stays
                        // there and, if playing, reads it again.
                        if(currentSection<0)
                        {
                            currentSection=0;
                        }
                        
                        Log.i(logTag, "TTS Goto previous section " + (currentSection+1) + "/" + currentArticle.getSectionCount() + " of \"" + currentArticle.title + "\"");
                        
                        // Just as for next section, the text is spoken only when audio is ready
                        // and playback is on.
                        if(audioReady && isPlaying)
                        {
                            String previousText = currentArticle.sections.get(currentSection).text;
                            service.speakText(previousText);
                            service.showNotification();
                        }
                        service.sendBroadcast(new Intent("com.garlavio.wikilecturer.TTS_PREVIOUS_SECTION"));
                        service.updateWidget(service.getArticleTitle(), service.getStatusText());
                    }                  
                    autoAdvance = true;
                }
		        break;
			// Both article cases only return to idle and speak nothing.
			case 5: //next article
                Log.v(logTag, "onUtteranceCompleted:STATE_NEXT_ARTICLE");
                playbackState=0; //idle
	            break;
				
			case 6: //previous article
                Log.v(logTag, "onUtteranceCompleted:STATE_PREVIOUS_ARTICLE");
                playbackState=0; //idle
				break;
        } 		
	}
	
}

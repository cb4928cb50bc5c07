/*
 * Loads one article on a background thread and publishes it through the static fields of
 * WikiLecturerService. It fetches and parses the article's XML, formats it with the service's
 * filters and locale, and can append its links to the play queue. Progress stage 1 sets
 * articleLoaded, and a zero result sets audioReady and runs the pending start action. onPreExecute
 * clears the ready flags before loading starts, and an error result clears all article state.
 * Cancellation is checked between steps and gives result -1.
 */
package com.garlavio.wikilecturerProservice;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.garlavio.wiki.content.model.Article;
import com.garlavio.wiki.processing.format.ArticleFormatter;
import com.garlavio.wiki.processing.fetch.ArticleFetcher;
import com.garlavio.wiki.processing.fetch.ArticleParser;
import com.garlavio.wikilecturerPro.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParserException;

import static com.garlavio.wikilecturerProservice.WikiLecturerService.articleLoaded;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.audioReady;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.autoQueue;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.currentArticle;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.isPlaying;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.logTag;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.pendingAction;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.playbackState;
import static com.garlavio.wikilecturerProservice.WikiLecturerService.randomizeQueue;

public class ArticleLoadTask extends AsyncTask<String, Integer, Integer>
{
    /**
     * Supplies the language code, ignored sections and links, locale and queue, and receives the
     * broadcasts and widget updates.
     */
    final WikiLecturerService service;
    /**
     * 0 before loading, 1 once the text is parsed, 2 once it is formatted and queued; it matches
     * the stages passed to publishProgress.
     */
    public int loadStage;
    
    public ArticleLoadTask(WikiLecturerService parentService)
    {
        service = parentService;
    }
 
    //returns 0 on success, -1 if cancelled, otherwise one of the codes below
    //1: failed to open a stream to the article
    //2: XML parsed incorrectly (will occur when MW returns results that aren't valid XML)
    //3: network io error
    
    protected Integer loadArticle(String... articleName)
    {
        // currentArticle is replaced before any network access, so it already refers to the
        // requested article while loading.
        currentArticle = new Article(articleName[0]);
        // Stage 0 matches no case in handleProgress, so on the UI side it changes nothing.
        publishProgress(0);
        
        // Checked before the network call, so a cancel at this point costs no download.
        if(isCancelled())
        {
            return -1;
        }
        
        try
        {
            // The URL comes from the title and the service language code; this replaces the
            // placeholder Article with the parsed one.
            currentArticle = ArticleParser.parse(ArticleFetcher.getArticleUrl(articleName[0], service.languageCode).openStream(),articleName[0]);
            
            if(isCancelled())
            {
                return -1;
            }
            
            //article text loaded
            loadStage = 1;
            
            publishProgress(1);
            
            // Formatting again replaces currentArticle, so the unformatted article is never
            // visible once this returns.
            currentArticle = ArticleFormatter.format(currentArticle, service.ignoredSections, service.ignoredLinks, service.locale);
            
            if(autoQueue)
            {
                if(randomizeQueue)
                {
                    // Shuffles the article's own links list in place, so its stored order changes
                    // too, not just the queue order.
                    Collections.shuffle(currentArticle.links);
                }
                
                if(isCancelled())
                {
                    return -1;
                }
                
                for(String link : currentArticle.links)
                { 
                    service.addToQueue(link);
                }
            }
            
            // If cancelled here, links already added to the queue stay there.
            if(isCancelled())
            {
                return -1;
            }
            //TTS text loaded
            loadStage = 2;
            
            publishProgress(2);
        }
        catch (MalformedURLException e)
        {
            // MalformedURLException extends IOException, so it must be caught first to give code 1
            // rather than 3.
            Log.e(logTag,e.toString());
            return 1;
        }
        catch (XmlPullParserException e)
        {
            Log.e(logTag,e.toString());
            return 2;
        }
        catch (IOException e)
        {
            Log.e(logTag,e.toString());
            return 3;
        }
        
        // Reached only when every step ran and no cancel check fired.
        return 0;
    }
    
    protected void onPreExecute()
    {
        // Runs on the UI thread before doInBackground, so observers never see the previous article
        // marked as ready while the new one loads.
        loadStage = 0;
        articleLoaded = false;
        audioReady = false;
        playbackState = 1; //loading
        super.onPreExecute();
    }
    
    /**
     * Called on the UI thread through onProgressUpdate with the stage from publishProgress.
     */
    protected void handleProgress(Integer... stage)
    {
        switch(stage[0])
        {
            case 1: //article text loaded
                Log.i(logTag,"article text ready");
                // The broadcast goes out before articleLoaded is set and before the widget
                // refreshes with the new title.
                service.sendBroadcast(new Intent("com.garlavio.wikilecturer.ARTICLE_READY"));
                articleLoaded = true;
                service.updateWidget(service.getArticleTitle(), service.getStatusText());
                break;
            case 2: //TTS text loaded
                Log.i(logTag,"TTS text ready");
                break;
        }
    }
    
    protected void handleResult(Integer result)
    {
        super.onPostExecute(result);
        // Idle is restored whatever the result is.
        playbackState = 0; //idle
        if(result==0)
        {
            audioReady = true;      
            service.sendBroadcast(new Intent("com.garlavio.wikilecturer.TTS_READY"));
            service.updateWidget(service.getArticleTitle(), service.getStatusText());
            // Runs only after audioReady is set, so the action it starts sees audio available.
            service.executeStartAction(pendingAction);
        }
        else if(result==-1)
        {
            Log.i(logTag,"cancelled loading");
            service.sendBroadcast(new Intent("com.garlavio.wikilecturer.LOAD_CANCELLED"));
        }
        else
        {
            // Every other code, including an XML parse failure (2), is reported as a network
            // error, and the widget shows that message with an empty status.
            articleLoaded = false;
            audioReady = false;
            isPlaying = false;
            currentArticle = null;
            service.sendBroadcast(new Intent("com.garlavio.wikilecturer.NETWORK_ERROR"));
            service.updateWidget(service.getString(R.string.network_error),"");
        }
    }
    
    ////////////////////////////////////
    //implementation of async task
    @Override
    protected Integer doInBackground(String... articleName)
    {
        // Runs on the worker thread; the returned code reaches onPostExecute.
        return loadArticle(articleName);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        handleResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... stage)
    {
        handleProgress(stage);
    }
    ////////////////////////////////////
    
}

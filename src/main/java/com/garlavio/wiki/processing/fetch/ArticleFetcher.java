/*
 * Turns an article title and a wiki language code into the parse request URL. The title is
 * form-encoded, so "Alan Turing" with "en" ends in page=Alan+Turing on en.wikipedia.org.
 */
package com.garlavio.wiki.processing.fetch;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Builds the MediaWiki API address that returns an article as parsed HTML inside XML.
 */
public class ArticleFetcher {

	public static URL getArticleUrl(String title, String languageCode) throws IOException {
		return new URL("http://" + languageCode + ".wikipedia.org/w/api.php?action=parse&format=xml&prop=text&page="
				+ URLEncoder.encode(title, "UTF-8"));
	}
}

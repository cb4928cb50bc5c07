/*
 * Holds one parsed article, filled in field by field by ArticleParser and edited in place by
 * ArticleFormatter. Both lists start empty and are never null, so callers can add and remove at
 * once.
 */
package com.garlavio.wiki.content.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A loaded Wikipedia article: its HTML for display, its sections for speech and the hrefs of its
 * article links ("/wiki/Alan_Turing").
 */
public class Article {

	public String title;
	public String html;
	public List<Section> sections = new ArrayList<Section>();
	public List<String> links = new ArrayList<String>();

	public Article(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public int getSectionCount() {
		return sections.size();
	}
}

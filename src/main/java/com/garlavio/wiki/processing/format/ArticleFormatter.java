/*
 * Filters an Article in place and returns the same object. A section goes when its upper-cased
 * title equals an ignored entry exactly. A link goes when its upper-cased href contains any entry
 * anywhere. Example: /wiki/List_of_fish becomes /WIKI/LIST_OF_FISH, which contains LIST_OF, so it
 * is dropped.
 */
package com.garlavio.wiki.processing.format;

import com.garlavio.wiki.content.model.Article;
import com.garlavio.wiki.content.model.Section;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Drops the sections and links that the settings ignore. Both lists hold upper-cased entries, and
 * link entries have underscores for spaces ("LIST_OF").
 */
public class ArticleFormatter {

	public static Article format(Article article, List<String> ignoredSections, List<String> ignoredLinks,
			Locale locale) {
		for (Iterator<Section> sections = article.sections.iterator(); sections.hasNext();)
			if (ignoredSections.contains(sections.next().title.toUpperCase(locale)))
				sections.remove();

		for (Iterator<String> links = article.links.iterator(); links.hasNext();) {
			String link = links.next().toUpperCase(locale);
			for (String ignored : ignoredLinks)
				if (link.contains(ignored)) {
					links.remove();
					break;
				}
		}
		return article;
	}
}

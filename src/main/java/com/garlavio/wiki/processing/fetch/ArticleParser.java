/*
 * Turns one action=parse XML reply into an Article in a single pass. The pull loop takes the
 * reply's title and the HTML of its text element. A heading regex then cuts that HTML into
 * sections, and a link regex collects the hrefs. Each section's spoken text comes from plainText.
 * An API error, malformed XML and a reply without text all end as XmlPullParserException.
 */
package com.garlavio.wiki.processing.fetch;

import android.text.Html;
import android.util.Xml;

import com.garlavio.wiki.content.model.Article;
import com.garlavio.wiki.content.model.Section;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the API's action=parse reply into an Article: the lead section, then one section per
 * h2-h6 heading, numbered like a table of contents, and the article's /wiki/ links.
 */
public class ArticleParser {

	/**
	 * The \1 back-reference ends a heading at the closing tag of its own level, and DOTALL lets it
	 * span lines. h1 is never matched.
	 */
	private static final Pattern HEADING = Pattern.compile("<h([2-6])\\b[^>]*>(.*?)</h\\1>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * Run on the whole matched heading, so it finds the first id, whether it sits on the hN tag or
	 * on an inner span.
	 */
	private static final Pattern ANCHOR = Pattern.compile("\\sid=\"([^\"]*)\"");
	/**
	 * Stops at a quote or '#', so /wiki/List_of_fish#Sea is kept as /wiki/List_of_fish. Full http
	 * links don't start with /wiki/ and are never collected.
	 */
	private static final Pattern LINK = Pattern.compile("href=\"(/wiki/[^\"#]+)");

	public static Article parse(InputStream stream, String title) throws XmlPullParserException,
			IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stream, "UTF-8");
		Article article = new Article(title);
		String html = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG)
				continue;
			// A missing page comes back as <error code="missingtitle" info="..."/>.
			if (parser.getName().equals("error"))
				throw new XmlPullParserException(parser.getAttributeValue(null, "info"));
			// The title in the reply replaces the one the caller passed in.
			if (parser.getName().equals("parse") && parser.getAttributeValue(null, "title") != null)
				article.title = parser.getAttributeValue(null, "title");
			else if (parser.getName().equals("text"))
				html = parser.nextText();
		}
		if (html == null)
			throw new XmlPullParserException("No article text in the reply");
		article.html = html;

		// The lead section has the literal label "0", which the screen compares by reference.
		String number = "0", sectionTitle = article.title, label = "0";
		// Counters per heading level, indexed 2 to 6. A heading bumps its own level and zeroes
		// every deeper one.
		int[] levels = new int[7];
		int start = 0;
		Matcher heading = HEADING.matcher(html);
		while (heading.find()) {
			// Each heading closes the section before it. That section's text runs from the end of
			// the previous heading to the start of this one.
			article.sections.add(new Section(number, sectionTitle, label, plainText(html.substring(start,
					heading.start()))));
			int level = Integer.parseInt(heading.group(1));
			levels[level]++;
			for (int i = level + 1; i <= 6; i++)
				levels[i] = 0;
			// Example: h2, h3, h4, h3, h2 give 1, 1.1, 1.1.1, 1.2, 2.
			number = Integer.toString(levels[2]);
			for (int i = 3; i <= level; i++)
				number += "." + levels[i];
			sectionTitle = plainText(heading.group(2));
			Matcher anchor = ANCHOR.matcher(heading.group());
			label = anchor.find() ? anchor.group(1) : null;
			start = heading.end();
		}
		// The last section runs to the end of the HTML. With no headings at all, this is the lead
		// section alone.
		article.sections.add(new Section(number, sectionTitle, label, plainText(html.substring(start))));

		Matcher link = LINK.matcher(html);
		// Every match is added, so a page that links twice to an article lists it twice.
		while (link.find())
			article.links.add(link.group(1));
		return article;
	}

	/**
	 * Drops the tags and images, decodes the entities and folds white space.
	 */
	@SuppressWarnings("deprecation")
	static String plainText(String html) {
		// Html.fromHtml turns an image into U+FFFC, the object replacement character. That
		// character, no-break spaces and white space all fold into single spaces.
		return Html.fromHtml(html).toString().replaceAll("[\\s\u00a0\ufffc]+", " ").trim();
	}
}

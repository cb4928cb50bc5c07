/*
 * Checks ArticleParser and ArticleFormatter without a network. Each case builds an action=parse
 * reply as a string, feeds it through parse, and compares sections, spoken text and links.
 * Robolectric's runner supplies android.util.Xml and android.text.Html, which the parser calls.
 */
package com.garlavio.wiki.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.garlavio.wiki.content.model.Article;
import com.garlavio.wiki.content.model.Section;
import com.garlavio.wiki.processing.fetch.ArticleParser;
import com.garlavio.wiki.processing.format.ArticleFormatter;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class ArticleProcessingTest {

	/**
	 * Asks for asked_title, so a test can see the reply's own title win.
	 */
	static Article parse(String xml) throws Exception {
		return ArticleParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "asked_title");
	}

	static Article page(String html) throws Exception {
		// & is escaped before < and >, so the new entities are not escaped twice. The HTML is then
		// wrapped as escaped text inside a text element.
		return parse("<api><parse title=\"Page\"><text xml:space=\"preserve\">"
				+ html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</text></parse></api>");
	}

	/**
	 * One string per section, "number title #label", so order and all three fields compare at
	 * once.
	 */
	static List<String> numbers(Article article) {
		List<String> numbers = new ArrayList<String>();
		for (Section section : article.sections)
			numbers.add(section.number + " " + section.title + " #" + section.label);
		return numbers;
	}

	@Test
	public void sectionsAreNumberedByHeadingLevelAndLabelledByTheirAnchors() throws Exception {
		Article article = page("<p>Lead</p><h2><span class=\"mw-headline\" id=\"A\">A</span></h2><h3 id=\"A1\">A one</h3>"
				+ "<h4><span id=\"A1x\">Deep</span></h4><h3><span id=\"A2\">A two</span></h3><h2><span id=\"B\">B</span></h2>");

		assertEquals("Page", article.title);
		// The second h3 is 1.2 and the next h2 is 2, which shows that deeper counters reset. A1
		// comes from the id on the h3 tag itself; the others come from inner spans.
		assertEquals(Arrays.asList("0 Page #0", "1 A #A", "1.1 A one #A1", "1.1.1 Deep #A1x", "1.2 A two #A2", "2 B #B"),
				numbers(article));
		assertSame("0", article.sections.get(0).label);
	}

	@Test
	public void spokenTextHasNoTagsEntitiesOrImagesAndFoldedSpace() throws Exception {
		Article article = page("<p>Fish &amp; <b>chips</b>,\n  <a href=\"/wiki/Cod\">cod</a>&#160;&lt;5&gt;"
				+ "<img src=\"x.png\"></p><p>Next&#8211;line</p>");

		// &amp; is escaped twice on the way in, so XML yields &amp; and Html yields &. The newline
		// and two spaces fold into one space. The no-break space becomes a space. The image and
		// the paragraph break fold into the single space before Next.
		assertEquals("Fish & chips, cod <5> Next\u2013line", article.sections.get(0).text);
	}

	@Test
	public void theFormatterDropsIgnoredSectionsAndLinks() throws Exception {
		Article article = page("<a href=\"/wiki/Cod\">c</a><a href=\"/wiki/File:Cod.jpg\" class=\"image\"><img></a>"
				+ "<a href=\"/wiki/List_of_fish#Sea\">l</a><a href=\"http://example.org/\">x</a><a href=\"/wiki/Cod_(disambiguation)\">d</a>"
				+ "<h2><span id=\"Food\">Food</span></h2><h2><span id=\"References\">References</span></h2>");
		// The http link is not collected, and #Sea is cut off.
		assertEquals(Arrays.asList("/wiki/Cod", "/wiki/File:Cod.jpg", "/wiki/List_of_fish", "/wiki/Cod_(disambiguation)"),
				article.links);

		ArticleFormatter.format(article, Arrays.asList("REFERENCES"), Arrays.asList("FILE:", "LIST_OF", "(DISAMBIGUATION)"),
				Locale.US);
		assertEquals(Arrays.asList("0 Page #0", "1 Food #Food"), numbers(article));
		assertEquals(Arrays.asList("/wiki/Cod"), article.links);
	}

	@Test
	public void theMissingPageReplyAndMalformedXmlThrow() throws Exception {
		// An API error element, XML cut off mid-text and a reply with no text element must each
		// throw.
		for (String reply : new String[] {
				"<api><error code=\"missingtitle\" info=\"The page you specified doesn't exist.\"/></api>",
				"<api><parse title=\"Page\"><text>&lt;p&gt;cut", "<api><warnings/></api>" })
			try {
				parse(reply);
				fail(reply);
			} catch (XmlPullParserException expected) {
			}
	}
}

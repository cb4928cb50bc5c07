/*
 * Plain holder for one section. ArticleParser sets all four fields, and label is null when the
 * heading carries no id attribute.
 */
package com.garlavio.wiki.content.model;

/**
 * One section of an article. number is its place in the table of contents ("2.1"), label the
 * HTML anchor id to scroll to and text the plain text that is spoken.
 */
public class Section {

	public String number;
	public String title;
	public String label;
	public String text;

	public Section(String number, String title, String label, String text) {
		this.number = number;
		this.title = title;
		this.label = label;
		this.text = text;
	}
}

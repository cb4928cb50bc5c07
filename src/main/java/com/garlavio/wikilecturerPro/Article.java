/*
 * Holds an article title; the no-argument constructor leaves the title null.
 */
package com.garlavio.wikilecturerPro;

public class Article
{
	public Article(String title)
	{
    	this.title = title;
    }

	public Article() {}

	public String getTitle()
	{
		return this.title;
	}

	private String title;
}

/*
 * Holds the data for one word. The constructor assigns every field, so the empty-string
 * initializers never survive construction and null arguments leave null fields; groupKey is the
 * key for the bonus-level lookup.
 */
package com.norrorel.utils.wordcookies.data;

public final class WordInfo {
	
	public WordInfo(String[] definitions, String word, String[] examples, String pronunciation, String groupKey, String hint) {
		this.definitions = definitions;
		this.word = word;
		this.examples = examples;
		this.pronunciation = pronunciation;
		this.groupKey = groupKey;
		this.hint = hint;
	}
	
	public String word = "";
	public String pronunciation = "";
	public String[] definitions;
	public String[] examples;
	public String groupKey = "";
	public String hint = "";
}

package com.norrorel.utils.wordcookies.data;

public final class WordInfo {
	
	/**
	 * Stored by position, not by name: synonyms go to definitions, pinyin to word, sources to
	 * examples, phrase to pronunciation.
	 */
	public WordInfo(String[] synonyms, String pinyin, String[] sources, String phrase, String groupKey, String hint) {
		this.definitions = synonyms;
		this.word = pinyin;
		this.examples = sources;
		this.pronunciation = phrase;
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

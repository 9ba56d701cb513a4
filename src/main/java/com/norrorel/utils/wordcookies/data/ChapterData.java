package com.norrorel.utils.wordcookies.data;

import java.util.Map;

public final class ChapterData {
	
	/**
	 * One challenge of a chapter; its levels are keyed by Item.meaning in catalog order.
	 */
	public ChapterData(String challengeName, Map<String, WordInfo> levels, String chapterName, String note) {
		this.challengeName = challengeName;
		this.levels = levels;
		this.chapterName = chapterName;
		this.note = note;
	}
	
	public String challengeName;
	public Map<String, WordInfo> levels;
	public String chapterName;
	public String note;
}

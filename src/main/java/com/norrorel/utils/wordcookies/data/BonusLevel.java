package com.norrorel.utils.wordcookies.data;

public final class BonusLevel {
	
	/**
	 * A special level: type is add, attach or line, count is a number as text.
	 */
	public BonusLevel(String[] answers, String[] letters, String type, String count) {
		this.answers = answers;
		this.letters = letters;
		this.type = type;
		this.count = count;
	}
	
	public String[] answers;
	public String[] letters;
	public String type;
	public String count;
}

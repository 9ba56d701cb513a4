/*
 * Holds the three maps that GameDataProvider builds from the catalog asset.
 */
package com.norrorel.utils.wordcookies.data;

import java.util.Map;

public final class GameData {
	public Map<Integer, Milestone> milestones;
	public Map<String, ChapterData> chapters;
	public Map<String, BonusLevel> bonusLevels;
}

/*
 * Loads all level data once into a process-wide instance. The Root.Data.bin asset is parsed as a
 * protobuf nano Catalog, and its ranges, sections and entries become milestone, chapter and
 * bonus-level maps through MapConverters; Dictionary.bin becomes a word set. init must run before
 * getInstance, which throws otherwise. Static helpers expose the fixed prices from GameConstants.
 */
package com.norrorel.utils.wordcookies.data;

import android.content.Context;

import com.google.protobuf.nano.MessageNano;
import com.norrorel.utils.wordcookies.data.proto.Catalog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class GameDataProvider {

	private final GameData data;
	private final HashSet<String> dictionary;
	private static GameDataProvider instance = null;

	/**
	 * Synchronized on the class, so concurrent first calls build one instance; later calls ignore
	 * their context.
	 */
	public static void init(Context context) {
		synchronized (GameDataProvider.class) {
			if (instance == null) {
				instance = new GameDataProvider(context);
			}
		}
	}

	public static GameDataProvider getInstance() {
		if (instance == null) {
			throw new UnsupportedOperationException("Please init game data provider first!");
		}
		return instance;
	}

	private GameDataProvider(Context context) {
		byte[] catalogData;
		byte[] dictData;
		try {
			catalogData = readAsset(context, "Root.Data.bin");
			Catalog catalog = MessageNano.mergeFrom(new Catalog(), catalogData);

			GameData data = new GameData();
			data.milestones = MapConverters.milestoneConverter.buildMap(catalog.ranges);
			data.chapters = MapConverters.chapterConverter.buildMap(catalog.sections);
			data.bonusLevels = MapConverters.bonusLevelConverter.buildMap(catalog.entries);

			this.data = data;
			dictData = readAsset(context, "Dictionary.bin");
			// Decodes with the default charset and splits on CRLF only, e.g. cat\r\ndog gives cat
			// and dog; split drops trailing empty strings.
			String[] words = new String(dictData).split("\\r\\n");
			dictionary = new HashSet<>(Arrays.asList(words));
		}
		catch (Exception e) {
			// readAsset returns null on an IOException. For the dictionary, new String(null) then
			// throws, and any exception in this block surfaces as UnsupportedOperationException.
			throw new UnsupportedOperationException("Can't preload game data. binary file is bad!", e);
		}
	}

	private static byte[] readAsset(Context context, String fileName) {
		byte[] data = null;

		try (InputStream input = context.getAssets().open(fileName)) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];

			int len;

			while ((len = input.read(buf)) != -1) {
				output.write(buf, 0, len);
			}

			data = output.toByteArray(); //输出流装换成字节数组
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Chapters come back in catalog order because chapterConverter fills a LinkedHashMap.
	 */
	public ChapterData[] getAllChapters() {
		return data.chapters.values().toArray(new ChapterData[]{});
	}
	
	public ChapterData getChapter(String challengeName) {
		return data.chapters.get(challengeName);
	}

	/**
	 * Rebuilds a HashMap keyed by ChapterData.challengeName on every call, so each lookup costs a
	 * pass over all chapters.
	 */
	public ChapterData getChapterByKey(final String key) {
		ChapterData[] values = data.chapters.values().toArray(new ChapterData[]{});
		// If two chapters share a challengeName, the later one in the map's order wins.
		Map<String, ChapterData> map = MapConverters.challengeNameConverter(values).buildMap(values);
		return map.get(key);
	}
	
	public WordInfo[] getWordInfos(String challengeName) {
		// An unknown name gives an empty array rather than null.
		if (!data.chapters.containsKey(challengeName)) return new WordInfo[]{};
		return data.chapters.get(challengeName).levels.values().toArray(new WordInfo[]{});
	}
	
	public BonusLevel getBonusLevelFor(WordInfo info) {
		return getBonusLevel(info.groupKey);
	}
	
	public BonusLevel getBonusLevel(String key) {
		return data.bonusLevels.get(key);
	}
	
	public List<Milestone> getMilestones() {
		return new ArrayList<>(data.milestones.values());
	}
	
	/**
	 * Level 1 costs 25; every other value, including 0 or a negative, costs 125.
	 */
	public static int getRewardFor(int hintLevel) {
        return hintLevel == HINT_CORRECT
                ? GameConstants.hintCosts[0]
                : GameConstants.hintCosts[1];
    }

	/**
	 * Returns the shared array itself, so a caller writing into it changes it for every other
	 * caller.
	 */
	public static int[] getCoinRewards() {
		return GameConstants.coinRewards;
	}
	
	public boolean isDictionaryWord(String word) {
		// Exact, case-sensitive match; words of two letters or fewer never count, e.g. at is
		// false.
		return word.length() > 2 && dictionary.contains(word);
	}
	
	public static int getScaledPrice(int price) {
		// E.g. 3 gives 105; prices above 61356675 overflow int.
		return price * 35;
	}
	
	private final static int HINT_CORRECT = 1;
}

/*
 * Turns catalog protobuf arrays into lookup maps. Each Converter supplies convert, which makes one
 * key/value Pair, and createMap, which picks the map type; the shared buildMap then puts the pairs
 * in array order. Milestones, chapters and word infos use LinkedHashMap to keep catalog order,
 * while bonus levels and the challengeName lookup use HashMap.
 */
package com.norrorel.utils.wordcookies.data;

import android.util.Pair;

import com.norrorel.utils.wordcookies.data.proto.Entry;
import com.norrorel.utils.wordcookies.data.proto.Range;
import com.norrorel.utils.wordcookies.data.proto.Section;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class MapConverters {

	public interface Converter<T, K, V> {
		Pair<K, V> convert(T item);
		Map<K, V> createMap();
		
		/**
		 * A repeated key keeps the later value, and in a LinkedHashMap it keeps the key's first
		 * position. An empty array gives an empty map, and a null one throws NullPointerException.
		 */
		default public Map<K, V> buildMap(T[] sources) {
			Map<K, V> map = createMap();
			for (T item : sources) {
				Pair<K, V> pair = convert(item);
				map.put(pair.first, pair.second);
			}
			return map;
		}
	}
	
	static final Converter<Range, Integer, Milestone> milestoneConverter = new Converter<Range, Integer, Milestone>() {
		@Override
		public final Pair<Integer, Milestone> convert(Range item) {
			// The key and the threshold are both startIndex and the reward is endIndex, e.g. a
			// range of 10 to 50 gives key 10 and Milestone(10, 50).
			Milestone milestone = new Milestone(item.startIndex, item.endIndex);
			return new Pair<Integer, Milestone>(item.startIndex, milestone);
		}
		
		@Override
		public Map<Integer, Milestone> createMap() {
			return new LinkedHashMap<Integer, Milestone>();
		}
	};
	
	static final Converter<Section, String, ChapterData> chapterConverter = new Converter<Section, String, ChapterData>() {
		@Override
		public final Pair<String, ChapterData> convert(Section item) {
			// Each section's items are first converted through wordInfoConverter into their own
			// map keyed by meaning, which is passed to ChapterData.
			ChapterData chapter = new ChapterData(item.value_, wordInfoConverter.buildMap(item.items), item.category, item.note);
			return new Pair<String, ChapterData>(item.value_, chapter);
		}
		
		@Override
		public Map<String, ChapterData> createMap() {
			return new LinkedHashMap<>();
		}
	};
	
	static final Converter<Section.Item, String, WordInfo> wordInfoConverter = new Converter<Section.Item, String, WordInfo>() {
		@Override
		public final Pair<String, WordInfo> convert(Section.Item item) {
			WordInfo wordInfo = new WordInfo(item.keywords, item.pinyin, item.synonyms, item.source, item.pronunciation, item.partOfSpeech);
			return new Pair<String, WordInfo>(item.meaning, wordInfo);
		}
		
		@Override
		public Map<String, WordInfo> createMap() {
			return new LinkedHashMap<String, WordInfo>();
		}
	};
	
	static final Converter<Entry, String, BonusLevel> bonusLevelConverter = new Converter<Entry, String, BonusLevel>() {
		@Override
		public final Pair<String, BonusLevel> convert(Entry item) {
			BonusLevel bonusLevel = new BonusLevel(item.phrases, item.examples, item.translation, item.explanation);
			// Keyed by item.word; HashMap iteration order is unspecified.
			return new Pair<String, BonusLevel>(item.word, bonusLevel);
		}
		
		@Override
		public Map<String, BonusLevel> createMap() {
			return new HashMap<String, BonusLevel>();
		}
	};

	static final Converter<ChapterData, String, ChapterData> challengeNameConverter(final ChapterData[] values) {
		return new Converter<ChapterData, String, ChapterData>() {
			@Override
			public final Pair<String, ChapterData> convert(ChapterData item) {
				return new Pair<String, ChapterData>(item.challengeName, item);
			}

			@Override
			public Map<String, ChapterData> createMap() {
				// values is captured only to presize the map to the chapter count.
				return new HashMap<>(values.length);
			}
		};
	};
}

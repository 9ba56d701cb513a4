package com.norrorel.utils.wordcookies.data;

import android.util.Pair;

import com.norrorel.utils.wordcookies.data.proto.Entry;
import com.norrorel.utils.wordcookies.data.proto.Range;
import com.norrorel.utils.wordcookies.data.proto.Section;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class MapConverters {

	/**
	 * V is the map key type and K the value type.
	 */
	public interface Converter<T, V, K> {
		Pair<V, K> convert(T item);
		Map<V, K> createMap();
		
		/**
		 * A repeated key overwrites the earlier value; a null array throws NullPointerException.
		 */
		default public Map<V, K> buildMap(T[] sources) {
			Map<V, K> map = createMap();
			for (T item : sources) {
				Pair<V, K> pair = convert(item);
				map.put(pair.first, pair.second);
			}
			return map;
		}
	}
	
	/**
	 * LinkedHashMap keeps catalog order, which getMilestones and the extra-word cursor depend on.
	 */
	static final Converter<Range, Integer, Milestone> milestoneConverter = new Converter<Range, Integer, Milestone>() {
		@Override
		public final Pair<Integer, Milestone> convert(Range item) {
			Milestone group = new Milestone(item.startIndex, item.endIndex);
			return new Pair<Integer, Milestone>(item.startIndex, group);
		}
		
		@Override
		public Map<Integer, Milestone> createMap() {
			return new LinkedHashMap<Integer, Milestone>();
		}
	};
	
	static final Converter<Section, String, ChapterData> wordConverter = new Converter<Section, String, ChapterData>() {
		@Override
		public final Pair<String, ChapterData> convert(Section item) {
			ChapterData group = new ChapterData(item.value_, senseConverter.buildMap(item.items), item.category, item.note);
			return new Pair<String, ChapterData>(item.value_, group);
		}
		
		@Override
		public Map<String, ChapterData> createMap() {
			return new LinkedHashMap<>();
		}
	};
	
	static final Converter<Section.Item, String, WordInfo> senseConverter = new Converter<Section.Item, String, WordInfo>() {
		@Override
		public final Pair<String, WordInfo> convert(Section.Item item) {
			// Items are keyed by meaning in catalog order; a repeated meaning keeps only the last
			// item.
			WordInfo wordInfo = new WordInfo(item.keywords, item.pinyin, item.synonyms, item.source, item.pronunciation, item.partOfSpeech);
			return new Pair<String, WordInfo>(item.meaning, wordInfo);
		}
		
		@Override
		public Map<String, WordInfo> createMap() {
			return new LinkedHashMap<String, WordInfo>();
		}
	};
	
	/**
	 * Used only for lookups by word, so order is not kept.
	 */
	static final Converter<Entry, String, BonusLevel> groupConverter = new Converter<Entry, String, BonusLevel>() {
		@Override
		public final Pair<String, BonusLevel> convert(Entry item) {
			BonusLevel wordInfo = new BonusLevel(item.phrases, item.examples, item.translation, item.explanation);
			return new Pair<String, BonusLevel>(item.word, wordInfo);
		}
		
		@Override
		public Map<String, BonusLevel> createMap() {
			return new HashMap<String, BonusLevel>();
		}
	};

	/**
	 * values is used only to size the map, so the same array should be passed to buildMap.
	 */
	static final Converter<ChapterData, String, ChapterData> wordKeyConverter(final ChapterData[] values) {
		return new Converter<ChapterData, String, ChapterData>() {
			@Override
			public final Pair<String, ChapterData> convert(ChapterData item) {
				return new Pair<String, ChapterData>(item.challengeName, item);
			}

			@Override
			public Map<String, ChapterData> createMap() {
				return new HashMap<>(values.length);
			}
		};
	};
}

/*
 * Runs one round of a word puzzle as a single shared presenter. startLevel finds or creates the
 * stored progress record for a chapter, challenge and level, loads the level data, picks a play
 * rule and binds letters and words to whichever views are attached. The play rule and the box
 * widget then call back into onWordResult, onLetterHinted, onAllWordsFound and the star and bird
 * movement methods. These update word rows, play sounds, credit coins and start reward or guide
 * activities through intents. Views should be attached with the setters before startLevel so that
 * bindData reaches them, and releaseForActivity detaches them again while keeping level state and
 * progress records.
 */
package com.norrorel.utils.wordcookies.mainscene.level2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.App;
import com.norrorel.utils.wordcookies.data.GameDataProvider;
import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.guide.special.SpecialLevelGuideActivity;
import com.norrorel.utils.wordcookies.guide.special.SpecialLevelLineGuideActivity;
import com.norrorel.utils.wordcookies.mainscene.cache.BitmapCache;
import com.norrorel.utils.wordcookies.mainscene.model.LetterMapper;
import com.norrorel.utils.wordcookies.mainscene.level.Level;
import com.norrorel.utils.wordcookies.mainscene.level.LevelStore;
import com.norrorel.utils.wordcookies.mainscene.level.NormalLevel;
import com.norrorel.utils.wordcookies.mainscene.level.SpecialLevel;
import com.norrorel.utils.wordcookies.mainscene.play.BasicPlayRule;
import com.norrorel.utils.wordcookies.mainscene.play.FlyPlayRule;
import com.norrorel.utils.wordcookies.mainscene.play.HintPlayRule;
import com.norrorel.utils.wordcookies.mainscene.widget.CellHost;
import com.norrorel.utils.wordcookies.mainscene.widget.ChocoBox;
import com.norrorel.utils.wordcookies.mainscene.widget.LetterView;
import com.norrorel.utils.wordcookies.mainscene.widget.remote.RemoteData;
import com.norrorel.utils.wordcookies.reward.GeneralRewardActivity;
import com.norrorel.utils.wordcookies.reward.speciallevel.SpecialLevelRewardActivity;
import com.norrorel.utils.wordcookies.reward.speciallevel.SpecialRewardActivity;
import com.norrorel.utils.wordcookies.reward.stars.StarsRewardGuideActivity;
import com.norrorel.utils.wordcookies.sound.SoundManager;
import com.norrorel.utils.wordcookies.utils.GamePreferences;
import com.norrorel.utils.wordcookies.utils.ViewPlaceholder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the play-rule callback, the box movement callback and CellHost, so the views and play
 * rule bound in startLevel all report back into this one instance.
 */
public final class MainScenePresenter implements BasicPlayRule.PlayCallback, ChocoBox.MovementCallback, CellHost {
	private WordListView wordListView;
	private LetterBoardView letterBoardView;
	/**
	 * One WordRow per solution word of the current level, rebuilt by loadLevelWords.
	 * collectMatchedWords changes these rows in place, and getWordItems hands out this same list.
	 */
	private List<WordRow> answerWords;
	/**
	 * FlyPlayRule for ConnectionLevel data, HintPlayRule otherwise. It stays null until startLevel
	 * loads data and is null again after clearLevel, so callers that use it check for null first.
	 */
	private BasicPlayRule playRule;
	private LevelData levelData;
	private WordStatusListener wordStatusListener;
	private ExtraWordListener extraWordListener;
	private VerifyResultListener verifyResultListener;
	private BonusBoxView bonusBoxView;
	private GameListener gameListener;

	/**
	 * Progress record for the level being played. It is also an element of dependencies, so
	 * addWord, addLetterHint and markCleared changes are included when onSaveState writes the
	 * whole list.
	 */
	private Level currentDependency = null;
	private LevelStore dependencyStore = new LevelStore();
	/**
	 * Loaded once when the singleton is built; startLevel and getDependency both allow it to be
	 * null.
	 */
	private List<Level> dependencies = dependencyStore.loadAll();

	private StimulateView stimulateView;
	/**
	 * Counts consecutive code-1 results whose word has one letter. It is reset after reaching 3,
	 * on any longer code-1 word, in startLevel and in releaseForActivity.
	 */
	private int singleLetterStreak = 0;

	private MainScenePresenter() {

	}

	private static MainScenePresenter instance;

	/**
	 * Lazily creates the single presenter, checking once before and once inside a lock on the
	 * BitmapCache class object, so concurrent first callers receive the same instance.
	 */
	public static MainScenePresenter getInstance() {
		if (instance == null) {
			synchronized (BitmapCache.class) {
				if (instance == null) {
					instance = new MainScenePresenter();
				}
				return instance;
			}
		}
		return instance;
	}

	/**
	 * Receives the raw result code after onWordResult has finished its own handling for that code,
	 * including codes that match no case.
	 */
	public interface VerifyResultListener {
		void onVerifyResult(int result);
	}

	/**
	 * Shown only when PraiseWords returns a non-empty praise string after an accepted word.
	 */
	public interface StimulateView {
		void setStimulateWord(String text);

		void show();
	}

	public interface ExtraWordListener {
		void onExtraWordFound(String word);
	}

	/**
	 * 显示单词行视图
	 */
	public interface WordListView {

		/**
		 * 设置绑定单词数据
		 */
		void bindData(SparseArray<String> words, Level dependency, LevelData.LevelResult result);

		/**
		 * 设置样式状态
		 */
		void onStatusChange(List<WordRow> list);

		/**
		 * 设置样式状态
		 */
		void onLetterStatusChange(HashMap<String, List<LetterTile>> letterTileHashMap);

		/**
		 * 绑定ViewPresenter
		 */
		void setViewPresenter(CellHost viewPresenter);

		/**
		 * 获取星星的位置
		 */
		void getDisplayRectFList(List<RectF> displayRectFList);

		/**
		 * 获取每个letter的位置
		 */
		HashMap<LetterTile, RectF> getAllLettersDisplayRectF();
	}

	/**
	 * 显示字母板视图
	 */
	public interface LetterBoardView {

		/**
		 * 设置绑定字母数据
		 */
		void bindData(SparseArray<BasicPlayRule.Letter> letters, LevelData.LevelResult result, Level dependency);

		/**
		 * 洗牌
		 */
		void shuffle();

		/**
		 * 绑定游戏规则
		 */
		void bindPlayRule(BasicPlayRule playRule);

		/**
		 * 绑定ViewPresenter
		 */
		void setViewPresenter(CellHost viewPresenter);

		/**
		 * 获取字母在View中的 布局信息
		 */
		List<LetterView.LetterNode> getLetterNodeList();
	}

	/**
	 * 单词状态显示
	 */
	public interface WordStatusListener {
		/**
		 * Fed by forwardWordStatus with the letters currently selected on the board.
		 */
		void updateWordStatus(List<BasicPlayRule.Letter> letters);

		/**
		 * Receives every result code from onWordResult that reaches one of its eight cases.
		 */
		void onWordStatusChange(int status);
	}

	/**
	 * 游戏过程监听
	 */
	public interface GameListener {

		/**
		 * Called from onWordsLayoutPrepared, and only while level data is loaded.
		 */
		void onRoundEnded();

		/**
		 * Called from refresh.
		 */
		void onRoundRestart();

		/**
		 * 星星全部移动
		 */
		void onAllStarsMoved(RectF boxDisplayRectF, int minStars);

		/**
		 * Called from onBirdMoveDown with the level's current bonus count as the star count.
		 */
		void onStarMoveDone(RectF rectF, int minStars);

		/**
		 * Called only for result 3, after the coin wallet has been flushed.
		 */
		void onStarsUpdated(int stars);

		/**
		 * 显示第一次游戏的提示
		 */
		void showFirstPlayGuide();

		/**
		 * Gets the start rectangle recorded by onBoxReset, not the rectangle that onBirdFlyIn
		 * receives.
		 */
		void onBirdArrived(ViewPlaceholder placeholder, RectF dst);

		/**
		 * 连续三次只选了一个字母
		 */
		void onSingleLetterStreak();

		/**
		 * 重复单词
		 */
		void onRepeatWord();
	}

	/**
	 * Which of its two states is shown follows ExtraWordTracker.isRewardReady, both at startLevel
	 * and after each code-5 result.
	 */
	public interface BonusBoxView {

		/**
		 * 显示空的单词盒
		 */
		void showEmpty();

		/**
		 * 显示装满的单词盒
		 */
		void showFull();
	}

	/**
	 * 更新单词状态
	 */
	@Override
	public void updateWordItems(List<WordRow> list) {
		// Empty or null lists are dropped so the word list view is only refreshed when at least
		// one row changed.
		if (list != null && list.size() != 0) {
			if (wordListView != null) {
				wordListView.onStatusChange(list);
			}
		}
	}

	/**
	 * 处理单词校验结果
	 */
	@Override
	public void onWordResult(String word, int result) {
		Log.d("zlei", "verifyWord:" + word + ",[verifyResult]:" + result);
		// Every case refreshes the word list with the rows from collectMatchedWords and then
		// reports the code to wordStatusListener. Codes 1, 2, 5 and 7 get an empty row list back.
		// Codes 0, 3, 4 and 6 also record the word in currentDependency, so startLevel must
		// already have set it.
		switch (result) {
			case 0: {
				SoundManager.getInstance().playSound(App.getInstance(), R.raw.correct);
				if (wordListView != null) {
					List<WordRow> wordViewItemList = collectMatchedWords(word, result);
					wordListView.onStatusChange(wordViewItemList);
				}
				if (wordStatusListener != null) {
					wordStatusListener.onWordStatusChange(result);
				}
				// Adds the found word to the progress record, which is later written by LevelStore
				// save or saveAll.
				currentDependency.addWord(word);

				// Codes 0, 4 and 6 take their praise from nextStreakPraise; code 3 uses
				// getNextPraise instead.
				String streakPraise = PraiseWords.getInstance().nextStreakPraise();
				if (!TextUtils.isEmpty(streakPraise)) {
					stimulateView.setStimulateWord(streakPraise);
					stimulateView.show();
				}
				break;
			}
			case 1:
				// Example: the one-letter answers "A", "B", "C" raise the streak to 1, 2 and then
				// 3, which resets it to 0 and fires onSingleLetterStreak. Answering "AB" at any
				// point resets the streak to 0.
				if (word != null && word.length() == 1) {
					singleLetterStreak++;
					if (singleLetterStreak == 3) {
						singleLetterStreak = 0;

						if (gameListener != null) {
							gameListener.onSingleLetterStreak();
						}
					}
				} else {
					singleLetterStreak = 0;
				}
				SoundManager.getInstance().playSound(App.getInstance(), R.raw.wrong);
				if (wordListView != null) {
					List<WordRow> wordViewItemList = collectMatchedWords(word, result);
					wordListView.onStatusChange(wordViewItemList);
				}
				if (wordStatusListener != null) {
					wordStatusListener.onWordStatusChange(result);
				}

				// Only code 1 reports a miss to PraiseWords.
				PraiseWords.getInstance().onMiss();
				break;
			case 2:
				SoundManager.getInstance().playSound(App.getInstance(), R.raw.repeat);
				if (wordListView != null) {
					List<WordRow> wordViewItemList = collectMatchedWords(word, result);
					wordListView.onStatusChange(wordViewItemList);
				}
				if (wordStatusListener != null) {
					wordStatusListener.onWordStatusChange(result);
				}
				break;
			case 3: {
				SoundManager.getInstance().playSound(App.getInstance(), R.raw.star);
				if (wordListView != null) {
					List<WordRow> wordViewItemList = collectMatchedWords(word, result);
					wordListView.onStatusChange(wordViewItemList);
				}
				if (wordStatusListener != null) {
					wordStatusListener.onWordStatusChange(result);
				}
				currentDependency.addWord(word);

				String streakPraise = PraiseWords.getInstance().getNextPraise();
				if (!TextUtils.isEmpty(streakPraise)) {
					stimulateView.setStimulateWord(streakPraise);
					stimulateView.show();
				}

				// Every result 3 credits levelData.getRewardCoins() coins. The wallet is flushed
				// before the listener hears the new star count.
				GameStats.getCoinWallet().addCoins(levelData.getRewardCoins());
				// Without a gameListener the coins are still added, but flush is not called here.
				if (gameListener != null) {
					GameStats.getCoinWallet().flush();
					gameListener.onStarsUpdated(getLevelStars());
				}
				break;
			}
			case 4: {
				SoundManager.getInstance().playSound(App.getInstance(), R.raw.star);
				// The bonus counter is also what getLevelStars returns, so each code-4 result
				// raises the star count by one; for example a bonus of 2 becomes 3.
				if (levelData != null) {
					levelData.setBonus(levelData.getBonus() + 1);
				}
				if (wordListView != null) {
					List<WordRow> wordViewItemList = collectMatchedWords(word, result);
					wordListView.onStatusChange(wordViewItemList);

				}
				if (wordStatusListener != null) {
					wordStatusListener.onWordStatusChange(result);
				}
				currentDependency.addWord(word);

				String streakPraise = PraiseWords.getInstance().nextStreakPraise();
				if (!TextUtils.isEmpty(streakPraise)) {
					stimulateView.setStimulateWord(streakPraise);
					stimulateView.show();
				}
				break;
			}
			case 5: {
				SoundManager.getInstance().playSound(App.getInstance(), R.raw.find_extra_word);
				if (wordListView != null) {
					List<WordRow> wordViewItemList = collectMatchedWords(word, result);
					wordListView.onStatusChange(wordViewItemList);

				}
				if (wordStatusListener != null) {
					wordStatusListener.onWordStatusChange(result);
				}
				if (bonusBoxView != null) {
					if (ExtraWordTracker.getInstance().isRewardReady()) {
						bonusBoxView.showFull();
					} else {
						bonusBoxView.showEmpty();
					}
				}
				if (extraWordListener != null) {
					extraWordListener.onExtraWordFound(word);
				}

				// Shows the extra-word guide after each extra word, once the sound, bonus box and
				// listener have been handled.
				GuideHelper.getInstance().showExtraWordGuide();
				break;
			}
			// Plays no sound. collectMatchedWords also moves a FlyPlayRule on to its next letter.
			case 6: {
				if (wordListView != null) {
					List<WordRow> wordViewItemList = collectMatchedWords(word, result);
					wordListView.onStatusChange(wordViewItemList);
				}
				if (wordStatusListener != null) {
					wordStatusListener.onWordStatusChange(result);
				}
				currentDependency.addWord(word);
				String streakPraise = PraiseWords.getInstance().nextStreakPraise();
				if (!TextUtils.isEmpty(streakPraise)) {
					stimulateView.setStimulateWord(streakPraise);
					stimulateView.show();
				}

				break;
			}
			case 7: {
				// Uses the same sound as code 2, but also notifies gameListener.onRepeatWord.
				SoundManager.getInstance().playSound(App.getInstance(), R.raw.repeat);
				if (wordListView != null) {
					List<WordRow> wordViewItemList = collectMatchedWords(word, result);
					wordListView.onStatusChange(wordViewItemList);
				}
				if (wordStatusListener != null) {
					wordStatusListener.onWordStatusChange(result);
				}
				if (gameListener != null) {
					gameListener.onRepeatWord();
				}

				break;
			}
		}

		// Runs for every code, including codes that match no case above.
		if (verifyResultListener != null) {
			verifyResultListener.onVerifyResult(result);
		}

		// Clearing the start rectangle after each result means onBirdFlyIn only forwards an
		// arrival if onBoxReset ran again since the last result.
		birdStartRect = null;
	}

	@Override
	public void onAllWordsFound() {
		Log.d("zlei", "onLevelCleared");

		// The gift-box counter grows only the first time a level is cleared and is capped at 10.
		// For example, 9 becomes 10, and 10 stays 10.
		if (GamePreferences.getInstance().getBooleanDefault(
				"show_gift_box_in_main_scene")) {

			if (!currentDependency.isLevelCleared()) {

				GamePreferences
						.getInstance()
						.commitInt(
								"gift_box_level_cleared_count",
								Math.min(
										10,
										GamePreferences.getInstance()
												.getIntDefault(
														"gift_box_level_cleared_count") + 1));
			}
		}

		// Marked cleared only after the check above, so that check sees the record's state from
		// before this clear. The record is then saved on its own.
		currentDependency.markCleared();
		dependencyStore.save(currentDependency);

        // A type-1 RemoteData whose slot rectangle is fixed at (1,1) to (2,2), sent to the reward
        // screen with the letter_start drawable.
        RemoteData data = new RemoteData(1);
        data.setSlotRect(R.drawable.letter_start, new RectF(1, 1, 2, 2));
		Intent intent;
		// The reward screen is chosen in this order: ConnectionLevel data, then data that reports
		// a special level, then the general reward screen.
		if (levelData instanceof ConnectionLevel) {
			intent = new Intent(App.getInstance(), SpecialLevelRewardActivity.class);
        } else if (levelData.hasSpecialLevel()) {
            intent = new Intent(App.getInstance(), SpecialRewardActivity.class);
        } else {
            intent = new Intent(App.getInstance(), GeneralRewardActivity.class);
        }

        // Android requires this flag when startActivity is called on a Context that is not an
        // Activity; the launch below goes through App.getInstance().
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        // The parcelable is wrapped in a Bundle stored under the same "REMOTE_DATA" key, so the
        // receiver has to read the Bundle extra first and then the parcelable inside it.
        bundle.putParcelable("REMOTE_DATA", data);
        intent.putExtra("REMOTE_DATA", bundle);

		intent.putExtra("CHAPTER", levelData.getChapter());
		intent.putExtra("CHALLENGE", levelData
				.getChallenge());
		intent.putExtra("LEVEL", levelData.getLevel());
		intent.putExtra("type_points", levelData
				.getPoints());

		// All three end-of-progress flags are worked out by LevelManager from the same chapter,
		// challenge and level coordinates.
		LevelManager levelManager = LevelManager.getInstance();
		boolean isLastLevelOfChallenge = levelManager
				.isLastLevelOfChallenge(levelData.getChapter(),
						levelData.getChallenge(), levelData.getLevel());
		Log.d("zlei", "isLastLevelOfChallenge:"
				+ isLastLevelOfChallenge);
		intent.putExtra("IS_LAST_LEVEL_OF_CHALLENGE",
				isLastLevelOfChallenge);

		boolean isLastChallengeOfChapter = levelManager.isChapterEnd(
				levelData.getChapter(),
				levelData.getChallenge(),
				levelData.getLevel());
		Log.d("zlei", "isLastChallengeOfChapter:"
				+ isLastChallengeOfChapter);
		intent.putExtra("IS_LAST_CHALLENGE_OF_CHAPTER",
				isLastChallengeOfChapter);

		boolean isAllChapterCleared = levelManager
				.isLastLevel(levelData.getChapter(),
						levelData.getChallenge(),
						levelData.getLevel());
		Log.d("zlei", "isAllChapterCleared:" + isAllChapterCleared);
		intent.putExtra("IS_ALL_CHAPTER_CLEARED",
				isAllChapterCleared);

		// Connection levels report the bonus count and its scaled coin price. Other levels report
		// getRewardCoins(), the same amount credited to the wallet on result 3.
		if (levelData instanceof ConnectionLevel) {
			intent.putExtra("type_bird", levelData.getBonus());
			intent.putExtra("type_coins", GameDataProvider.getScaledPrice(levelData.getBonus()));
		} else {
			intent.putExtra("type_coins", levelData.getRewardCoins());
		}

		App.getInstance().startActivity(intent);
	}

	/**
	 * Builds the list of rows to refresh for a result code and sets each matched row's states to 2
	 * in place. Codes 0 and 3 always search the rows. Codes 4 and 6 search only under a
	 * FlyPlayRule and then also start a flight. Any other code returns an empty list. Only the
	 * first row whose text equals the word is taken. Example: with rows "TAC" and "CAT" and the
	 * word "CAT", only the second row changes and the list has one entry.
	 */
	private List<WordRow> collectMatchedWords(String word, int result) {
		List<WordRow> wordViewItemList = new ArrayList<>();
		switch (result) {
			case 0:
			case 3: {
				for (WordRow row : answerWords) {
					String text = row.getText();
					if (TextUtils.equals(text, word)) {
						row.setAllStates(2);
						wordViewItemList.add(row);
						break;
					}
				}
				break;
			}
			case 4: {
				if (playRule instanceof FlyPlayRule) {
					for (WordRow row : answerWords) {
						String text = row.getText();
						if (TextUtils.equals(text, word)) {
							row.setAllStates(2);
							wordViewItemList.add(row);
							break;
						}
					}
					FlyPlayRule flyPlayRule = (FlyPlayRule) playRule;
					// Called after the row is marked, so the view update and the flight come from
					// the same result.
					flyPlayRule.flyToWord(4);
				}
				break;
			}
			case 6: {
				if (playRule instanceof FlyPlayRule) {
					for (WordRow row : answerWords) {
						String text = row.getText();
						if (TextUtils.equals(text, word)) {
							row.setAllStates(2);
							wordViewItemList.add(row);
							break;
						}
					}

					FlyPlayRule flyPlayRule = (FlyPlayRule) playRule;
					flyPlayRule.flyToNextLetter();
				}
				break;
			}
		}

		return wordViewItemList;
	}

	@Override
	public void onLetterHinted(String wordText, BasicPlayRule.Letter letter) {
		HashMap<String, List<LetterTile>> letterTileMap = new HashMap<>();
		List<LetterTile> letterTileList = new ArrayList<>();
		LetterTile letterTile = new LetterTile(letter.getLetter(), wordText, letter.getLetterIndex());
		letterTile.setState(4);
		letterTileList.add(letterTile);
		letterTileMap.put(wordText, letterTileList);
		if (wordListView != null) {
			wordListView.onLetterStatusChange(letterTileMap);
		}


		// A second, separate LetterTile with the same letter, word, index and state is stored in
		// the progress record. The log line appears only when addLetterHint returns true.
		LetterTile storedTile = new LetterTile(letter.getLetter(), wordText, letter.getLetterIndex());
		storedTile.setState(4);
		if (currentDependency.addLetterHint(storedTile)) {
			Log.d("zlei", "insert addHintedLetter");
		}
	}

	/**
	 * Stars are the level's bonus count, and 0 when no level data is loaded, for example after
	 * clearLevel.
	 */
	private int getLevelStars() {
		if (levelData == null) {
			return 0;
		}

		return levelData.getBonus();
	}

	public void setWordStatusListener(WordStatusListener listener) {
		this.wordStatusListener = listener;
	}

	@Override
	public void onWordsLayoutPrepared() {
		if (levelData != null) {
			if (gameListener != null) {
				gameListener.onRoundEnded();
			}
			GuideHelper.getInstance().showGuide();
		}
	}

	@Override
	public void refresh() {
		if (gameListener != null) {
			gameListener.onRoundRestart();
		}
	}

	@Override
	public Level getDependency(int chapter, int challenge, int level) {
		Level record = null;

		Log.d("zlei", "getDependency  chapter:" + chapter + ", challenge:" + challenge + ", level:" + level + ", isSpecialLevel:false");
		// A linear scan by chapter, challenge and level, in list order; the first normal record
		// that matches wins.
		if (dependencies != null) {
			Iterator<Level> iterator = dependencies.iterator();
			// record is reset after each miss, so the method returns null when nothing matches
			// or the list is missing. Special levels are never returned.
			while (iterator.hasNext()) {
				record = iterator.next();
				if (record.getChapter() == chapter &&
						record.getChallenge() == challenge &&
						record.getLevel() == level &&
						!record.isSpecialLevel()) {
					break;
				}
				record = null;
			}
		}

		return record;
	}

	public void setStimulateView(StimulateView stimulateView) {
		this.stimulateView = stimulateView;
	}

	public void setVerifyResultListener(VerifyResultListener verifyResultListener) {
		this.verifyResultListener = verifyResultListener;
	}

	/**
	 * Registers this presenter as the view's CellHost so the view can call back into it;
	 * releaseForActivity undoes this by passing null.
	 */
	public void setLetterBoardView(LetterBoardView letterBoardView) {
		this.letterBoardView = letterBoardView;
		if (this.letterBoardView != null) {
			this.letterBoardView.setViewPresenter(this);
		}
	}

	public void setWordListView(WordListView wordListView) {
		this.wordListView = wordListView;
		if (this.wordListView != null) {
			this.wordListView.setViewPresenter(this);
		}
	}

	public void setExtraWordListener(ExtraWordListener extraWordListener) {
		this.extraWordListener = extraWordListener;
	}

	public void setBonusBoxView(BonusBoxView bonusBoxView) {
		this.bonusBoxView = bonusBoxView;
	}

	public void setGameListener(GameListener gameListener) {
		this.gameListener = gameListener;
	}

	/**
	 * Does nothing while no GameListener is attached.
	 */
	void startFirstPlayGuide() {
		Log.d("zlei", "startFirstPlayGuide:" + gameListener);
		if (gameListener != null) {
			gameListener.showFirstPlayGuide();
		}
	}

	/**
	 * Asks the word list to fill in its star rectangles and sends one type-1 RemoteData per
	 * rectangle to the stars guide. Nothing is launched without a word list view, but an empty
	 * rectangle list still launches the guide.
	 */
	void launchStarsRewardGuide() {

		if (wordListView != null) {
			List<RectF> displayRectF = new ArrayList<>();
			wordListView.getDisplayRectFList(displayRectF);
			Log.d("zlei", "displayRectF size:" + displayRectF.size());
			Bundle bundle = new Bundle();

			ArrayList<RemoteData> stars = new ArrayList<>();
			for (RectF rectF : displayRectF) {
				Log.d("zlei", "rectF:" + rectF);
                RemoteData data = new RemoteData(1);
                data.setSlotRect(R.drawable.letter_start, rectF);
				stars.add(data);
			}

			Intent intent = new Intent(App.getInstance(), StarsRewardGuideActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			bundle.putParcelableArrayList("STAR_RECTF_LIST", stars);
			intent.putExtra("REMOTE_DATA", bundle);
			App.getInstance().startActivity(intent);
		}
	}

	/**
	 * Turns tiles in state 16 into type-2 bird entries and tiles in state 32 into type-3 box
	 * entries; tiles in any other state are skipped. Entries follow HashMap iteration order, so
	 * their order in the list is not fixed.
	 */
	void launchSpecialLevelGuide() {

		if (wordListView != null) {
			HashMap<LetterTile, RectF> lettersDisplayRectF = wordListView.getAllLettersDisplayRectF();

			if (lettersDisplayRectF != null) {
				Bundle bundle = new Bundle();
				ArrayList<RemoteData> displayRectF = new ArrayList<>();

				for (Map.Entry<LetterTile, RectF> entry : lettersDisplayRectF.entrySet()) {
					LetterTile letterTile = entry.getKey();

					if (letterTile.getState() == 16) {
						RectF rectF = entry.getValue();
                        RemoteData data = new RemoteData(2);
                        data.setSlotRect(R.drawable.letter_bird, rectF);
						displayRectF.add(data);
					} else if (letterTile.getState() == 32) {
						RectF rectF = entry.getValue();
                        RemoteData data = new RemoteData(3);
                        data.setSlotRect(R.drawable.box_special_choco, rectF);
						displayRectF.add(data);
					}
				}

				Intent intent = new Intent(App.getInstance(), SpecialLevelGuideActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle.putParcelableArrayList("GENERAL_RECTF_LIST", displayRectF);
				intent.putExtra("REMOTE_DATA", bundle);
				App.getInstance().startActivity(intent);
			}
		}
	}

	/**
	 * Sends one type-4 entry per letter node, using the drawable from LetterMapper for that node's
	 * letter and passing the node's rotation angle to setScale. Nothing is launched when there are
	 * no nodes.
	 */
	void launchLevelLineGuide() {
		if (letterBoardView != null) {
			List<LetterView.LetterNode> letterNodeList = letterBoardView.getLetterNodeList();

			if (letterNodeList != null && !letterNodeList.isEmpty()) {

				ArrayList<RemoteData> displayRectF = new ArrayList<>();
				for (LetterView.LetterNode node : letterNodeList) {

					RemoteData data = new RemoteData(4);
					int slot = LetterMapper.getInstance().getResId(node.getLetter().getLetter());
					data.setSlotRect(slot, node.getDisplayRectF());
					data.setScale(node.getRotateAngle());
					displayRectF.add(data);
				}

				Bundle bundle = new Bundle();
				Intent intent = new Intent(App.getInstance(), SpecialLevelLineGuideActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				bundle.putParcelableArrayList("GENERAL_RECTF_LIST", displayRectF);
				intent.putExtra("REMOTE_DATA", bundle);

                App.getInstance().startActivity(intent);
			}
		}
	}

	/**
	 * Passes the chosen word to the play rule as its hint word; it is ignored before a level is
	 * loaded.
	 */
	public void selectWord(String text) {
		if (playRule != null) {
			playRule.setHintWord(text);
		}
	}

	public void clearSelection() {
		if (playRule != null) {
			playRule.clearHintWord();
		}
	}

	/**
	 * When the registered result listener is an Activity different from the caller, nothing is
	 * cleared, so an older activity cannot wipe the references a newer one set. playRule,
	 * levelData and the progress records are kept either way.
	 */
	public void releaseForActivity(Activity activity) {
		if (verifyResultListener instanceof Activity) {
			Activity listenerActivity = (Activity) verifyResultListener;
			if (!activity.equals(listenerActivity)) {
				Log.d("zlei", "不是相同的acttivity，拒绝清空");
				return;
			} else {
				Log.d("zlei", "可以清空引用");
			}
		}

		if (wordListView != null) {
			wordListView.setViewPresenter(null);
		}
		wordListView = null;
		if (letterBoardView != null) {
			letterBoardView.setViewPresenter(null);
		}
		letterBoardView = null;
		wordStatusListener = null;
		extraWordListener = null;
		bonusBoxView = null;
		gameListener = null;
		verifyResultListener = null;
		stimulateView = null;
		singleLetterStreak = 0;
	}

	/**
	 * Writes the whole dependencies list through the static saveAll, so the new records added by
	 * startLevel are saved as well.
	 */
	public void onSaveState() {
		Log.d("zlei", "onSaveState");
		if (dependencyStore != null) {
			LevelStore.saveAll(dependencies);
		}
	}

	/**
	 * Reuses the same list object, so anyone holding it from getWordItems sees the new rows. It
	 * adds one row per SparseArray value in index order, each starting in state 1.
	 */
	private void loadLevelWords(LevelData levelData) {
		if (answerWords == null) {
			answerWords = new ArrayList<>();
		}
		answerWords.clear();

		for (int i = 0; i < levelData.getWords().size(); i++) {
			String solutionText = levelData.getWords().valueAt(i);
			WordRow solution = new WordRow(solutionText);
			solution.setAllStates(1);
			answerWords.add(solution);
		}
	}

	/**
	 * Resets the per-round counters and praise, finds or creates the progress record, then loads
	 * data and binds the play rule and views. If no level data loads, nothing is bound and the
	 * previous play rule is left in place.
	 */
	public void startLevel(int chapter, int challenge, int level, String groupKey) {
		currentDependency = null;
		singleLetterStreak = 0;
        starMoveCount = 0;
		PraiseWords.getInstance().reset();
		if (dependencies != null) {

			// With no group key, only a normal record matches. With a group key, only a special record
			// matches.
			for (Level record : dependencies) {
				if (record.getChapter() == chapter
						&& record.getChallenge() == challenge
						&& record.getLevel() == level) {

					if (TextUtils.isEmpty(groupKey)) {
						if (record.isSpecialLevel()) continue;
						currentDependency = record;
						break;
					} else {
						if (record.isSpecialLevel()) {
							currentDependency = record;
							break;
						}
					}
				}
			}

			// A new record is appended to dependencies so that onSaveState persists it. An empty
			// or null group key gives a NormalLevel; anything else gives a SpecialLevel.
			if (currentDependency == null) {
				if (groupKey == null || groupKey.length() == 0) {
					currentDependency = new NormalLevel(chapter, challenge, level);
				} else {
					currentDependency = new SpecialLevel(chapter, challenge, level);
				}
				dependencies.add(currentDependency);
			}
		} else {
			// Starts a fresh list when none could be loaded, so later saves and lookups have a
			// list to use.
			dependencies = new ArrayList<>();
			if (groupKey == null || groupKey.length() == 0) {
				currentDependency = new NormalLevel(chapter, challenge, level);
			} else {
				currentDependency = new SpecialLevel(chapter, challenge, level);
			}
			dependencies.add(currentDependency);
		}

		LevelManager.LevelPosition position = new LevelManager.LevelPosition(chapter, challenge, level);
		// With a group key, the base level is loaded first and then rebuilt for that group, with
		// the record passed in as a SpecialLevel.
		if (groupKey != null && groupKey.length() != 0) {
			LevelData baseLevel = LevelManager.getInstance().loadLevel(position.chapterName, position.challengeName, position.level);
			levelData = LevelManager.getInstance().buildLevel(baseLevel, groupKey, (SpecialLevel) currentDependency);
		} else {
			levelData = LevelManager.getInstance().loadLevel(position.chapterName, position.challengeName, position.level);
		}

		if (levelData != null) {
			LetterMapper.getInstance().prepare(currentDependency);

			Log.d("zlei", "matchedDependency:" + currentDependency.toJson().toString());

			if (levelData instanceof ConnectionLevel) {
				Log.d("zlei", "SpecialLevelData");
				playRule = new FlyPlayRule();
			} else {
				Log.d("zlei", "normal or star level data");
				playRule = new HintPlayRule();
			}

			loadLevelWords(levelData);
            // The rule is initialised and set up from the record before the callback is attached.
            // The views are bound after that, so bindPlayRule receives a rule that is already
            // configured.
            playRule.initLevel(levelData.getLetters(), levelData.getWords(), currentDependency);
            playRule.setup(levelData.getResult(), currentDependency);
			// Example: chapter 2 gives true, and chapter 1 with challenge 3 gives true. Chapter 1,
			// challenge 1 gives true for any level of 0 or more and false for a negative level,
			// and chapter 0 gives false.
			boolean autoCheck = chapter > 1 || (chapter == 1 && challenge > 1) || (chapter == 1 && (challenge == 1 && level >= 0));
			playRule.setAutoCheck(autoCheck);
			playRule.setCallback(this);

			if (letterBoardView != null) {
				letterBoardView.bindData(levelData.getLetters(), levelData.getResult(), currentDependency);
				letterBoardView.bindPlayRule(playRule);
			}
			if (wordListView != null) {
				wordListView.bindData(levelData.getWords(), currentDependency, levelData.getResult());
			}

			if (bonusBoxView != null) {
				if (ExtraWordTracker.getInstance().isRewardReady()) {
					bonusBoxView.showFull();
				} else {
					bonusBoxView.showEmpty();
				}
			}
		}
	}

    /**
     * After this, giveHint returns false, getLevelStars returns 0 and onStarMoveUp resets its
     * count, until startLevel runs again.
     */
    public void clearLevel() {
        playRule = null;
        levelData = null;
    }

	public void forwardWordStatus(List<BasicPlayRule.Letter> selectedLetters) {
		if (wordStatusListener != null) {
			wordStatusListener.updateWordStatus(selectedLetters);
		}
	}

	/**
	 * True only when the loaded data is a ConnectionLevel; this is the same test that chose
	 * FlyPlayRule.
	 */
	public boolean isSpecialLevel() {
		return levelData instanceof ConnectionLevel;
	}

	@Override
	public List<WordRow> getWordItems() {
		return answerWords;
	}

	/**
	 * Returns false when no play rule exists; otherwise it returns whatever the rule reports.
	 */
	public boolean giveHint() {
		return playRule != null && playRule.giveHint();
	}

	public void shuffleLetters() {
		Log.d("zlei", "letterView:" + letterBoardView);
		if (letterBoardView != null) {
			letterBoardView.shuffle();
		}
	}

	/**
	 * Set by onBoxReset and cleared at the end of every onWordResult.
	 */
	private RectF birdStartRect;

	@Override
	public void onBoxReset(RectF rect) {
		birdStartRect = rect;
		Log.d("zlei", "onBirdMoveFrom:" + rect);
	}

	@Override
	public void onBirdFlyIn(ViewPlaceholder placeholder, RectF rect) {
		Log.d("zlei", "onBirdMoveTo:" + rect);
		if (birdStartRect != null) {
			if (gameListener != null) {
				gameListener.onBirdArrived(placeholder, birdStartRect);
			}
		}
	}

    /**
     * Counts star arrivals against the entry count of the current WordListResult; startLevel
     * resets it to 0.
     */
    private int starMoveCount;

	@Override
	public void onStarMoveUp(RectF rect) {
		Log.d("zlei", "onStarMoveUp:" + rect);
        if (levelData == null) {
            starMoveCount = 0;
            return;
        }

        LevelData.LevelResult result = levelData.getResult();
        if (result == null) {
            starMoveCount= 0;
            return;
        }

        if (!(result instanceof WordListResult)) {
            starMoveCount = 0;
            return;
        }

        List<WordEntry> entries = ((WordListResult) result).getEntries();
        if (entries == null) {
            starMoveCount = 0;
            return;
        }

        starMoveCount++;
        if (starMoveCount == entries.size()) {
            starMoveCount = 0;
            if (gameListener != null) {
                GameStats.getCoinWallet().flush();
                gameListener.onAllStarsMoved(rect, getLevelStars());
            }
        }
	}

	@Override
	public void onBirdMoveDown(RectF rectF) {
		if (gameListener != null) {
			GameStats.getCoinWallet().flush();
			gameListener.onStarMoveDone(rectF, getLevelStars());
		}
	}
}

/*
 * Lays out a level's words as a grid of square letter boxes (ChocoBox views) and keeps each box's
 * display status in step with the game. bindData stores the words and level data and hides the
 * view. If the view already has a size it builds the layout at once; otherwise onSizeChanged
 * queues UPDATE_LAYOUT for LayoutHandler. Both paths run calculateLayoutParams, updateLayout and
 * updateViewStatus, then notify the CellHost. updateLayout fills wordList and
 * relativeWordsRectFList, keyed by word text, and every later status callback and rectangle query
 * reads those maps. For a special level, startEnterAnimation runs the same size search and
 * placement for another loaded level, starts shared words at that level's positions and sizes,
 * animates them into place, and fades new words in.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.norrorel.utils.wordcookies.mainscene.level.Level;
import com.norrorel.utils.wordcookies.mainscene.level2.ConnectionResult;
import com.norrorel.utils.wordcookies.mainscene.level2.LetterTile;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelData;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelManager;
import com.norrorel.utils.wordcookies.mainscene.level2.MainScenePresenter;
import com.norrorel.utils.wordcookies.mainscene.level2.PlacedWord;
import com.norrorel.utils.wordcookies.mainscene.level2.WordEntry;
import com.norrorel.utils.wordcookies.mainscene.level2.WordListResult;
import com.norrorel.utils.wordcookies.mainscene.level2.WordRow;
import com.norrorel.utils.wordcookies.mainscene.play.BasicPlayRule;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;
import com.norrorel.utils.wordcookies.utils.WeakHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class WordsLayout extends FrameLayout implements
		MainScenePresenter.WordListView {
	/**
	 * Words per group in the other level's layout, set by calculateLastLevelLayoutParams and reset
	 * to 0 before each enter animation.
	 */
	private int lastLineNumber;


	public CellHost getViewPresenter() {
		return viewPresenter;
	}

	@Override
	public void setViewPresenter(CellHost viewPresenter) {
		this.viewPresenter = viewPresenter;
	}

	/**
	 * Receives onWordsLayoutPrepared after each rebuild; null is allowed, and rebuilds then run
	 * without notifying anyone.
	 */
	private CellHost viewPresenter;
	/**
	 * Number of side-by-side groups of words. Each group is a column of words stacked top to
	 * bottom.
	 */
	private int rowNumber;
	/**
	 * Words per group, ceil(word count / rowNumber).
	 */
	private int lineNumber;
	/**
	 * Edge length in pixels of one square letter box, chosen by calculateLayoutParams.
	 */
	private float letterSize;
	private float lastLetterSize;
	/**
	 * Becomes true at the first onSizeChanged. From then on bindData can lay out at once, because
	 * getWidth and getHeight are known.
	 */
	private boolean isSizeChanged = false;
	private SparseArray<String> wordSparseArray;
	private LayoutHandler myHandler;
	public static final int UPDATE_LAYOUT = 1;
	/**
	 * Word text mapped to that word's boxes in letter order, so a tile index selects its box. A
	 * word that appears twice keeps a single entry.
	 */
	private HashMap<String, List<ChocoBox>> wordList;
	private List<LetterTile> letterStatuses;
	/**
	 * Word text mapped to each letter box's rectangle relative to this view's padded area.
	 * startEnterAnimation uses it as the end position of each shared word.
	 */
	private HashMap<String, List<RectF>> relativeWordsRectFList;
	private Level levelDependency;
	private LevelData.LevelResult extraData;
	/**
	 * Previous-level rectangles built by updateLastLevelLayout in the same coordinate space as
	 * relativeWordsRectFList.
	 */
	private HashMap<String, List<RectF>> lastWordList;
	private int lastRowNumber;
	private static final int ENTER_FADE_IN_ANIMATION_DURATION = 500;
	private static final int ENTER_LAYOUT_ANIMATION_DURATION = 600;
	private static final int ENTER_FADE_IN_ANIMATION_DELAY = 200;

	public WordsLayout(Context context) {
		super(context);
		init(null);
	}

	public WordsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public WordsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * Allocates the handler and empty maps before any callback can read them; bindData later
	 * replaces wordSparseArray with a clone.
	 */
	private void init(AttributeSet attrs) {
		setFocusable(false);
		myHandler = new LayoutHandler(getContext());
		wordSparseArray = new SparseArray<String>();
		wordList = new HashMap<String, List<ChocoBox>>();
		relativeWordsRectFList = new HashMap<String, List<RectF>>();
	}

	@Override
	public void bindData(SparseArray<String> wordSparseArray,
			Level levelDependency, LevelData.LevelResult extraData) {
		// Stays hidden until startEnterAnimation, which makes the view visible on every path it
		// takes.
		this.setVisibility(View.INVISIBLE);
		// Cloned so later changes to the caller's array do not shift the positions that the
		// index-based layout reads.
		this.wordSparseArray = wordSparseArray.clone();
		this.levelDependency = levelDependency;
		this.extraData = extraData;
		this.letterStatuses = levelDependency.getLetterHints();
		Log.i("zlei", "WordsLayout getHintedLetterList:"
				+ letterStatuses.size());
		Log.i("fzy", "WordsLayout-->bindData() isSizeChanged:" + isSizeChanged
				+ " size:" + wordSparseArray.size());
		// Before the first size change the data is only stored. The queued UPDATE_LAYOUT message
		// then builds the layout from these fields.
		if (isSizeChanged) {
			// Old letter views and the previous level's words are removed first because
			// updateLayout adds a new ChocoBox for every letter.
			removeAllViews();
			wordList.clear();
			relativeWordsRectFList.clear();
			calculateLayoutParams();
			updateLayout();
			updateViewStatus();
			if (viewPresenter != null) {
				viewPresenter.onWordsLayoutPrepared();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		// The rebuild is posted through myHandler rather than run here, so it happens after this
		// callback returns.
		isSizeChanged = true;
		if (myHandler != null) {
			myHandler.obtainMessage(UPDATE_LAYOUT).sendToTarget();
		}
	}

	/**
	 * Searches group counts from 1 upward and keeps the one with the largest letter size. The
	 * search stops at the first count whose size does not beat the best so far. Example with
	 * height 600, width 1000 and word lengths 3,3,4,4,5 (cap above these values): one group gives
	 * min(600/5.75, 1000/5.75) = 104.3; two groups give min(600/3.45, 1000/(9*1.15+0.45)) = 92.6,
	 * so the search stops and letterSize = 104.3 with one group.
	 */
	private void calculateLayoutParams() {
		// With no words the previous rowNumber, lineNumber and letterSize are kept, and
		// updateLayout reads them.
		if (wordSparseArray.size() == 0)
			return;
		float origLetterSize = 0.0f;
		int bestRowNumber = 1;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		Log.d("zlei", "width:" + width);
		Log.d("zlei", "height:" + height);
		int count = wordSparseArray.size();
		StringBuffer sb = new StringBuffer("words:{");
		for (int i = 0; i < count; i++) {
			String temp = wordSparseArray.valueAt(i);
			sb.append(temp).append(";");
		}
		sb.append("}");
		Log.i("zlei", sb.toString());
		int maxRowNumber = 20;
		// Upper bound for a letter box, 72 dp converted to pixels.
		int boundary = DeviceUtils.dpToPx(getContext(), 72);
		for (int rowNumber = 1; rowNumber <= maxRowNumber; rowNumber++) {
			int lineNumber = (int) Math.ceil((float) count / (float) rowNumber);
			// 计算第一种假设，这里假设高度占满
			float letterSizeFirstAssume = (height / (lineNumber * 1.15f));
			if (letterSizeFirstAssume > boundary) {
				letterSizeFirstAssume = boundary;
			}
			// 计算第二种假设
			int wordsLengthSum = 0;
			// A group's width is taken from the length of the word at its last index, clamped to
			// the final word when the last group is short.
			for (int row = 1; row <= rowNumber; row++) {
				String tempStr = wordSparseArray.valueAt(Math.min(
						wordSparseArray.size() - 1, row * lineNumber - 1));
				wordsLengthSum += tempStr.length();
			}
			// Solves width = letterSize * (1.15 * sumOfLengths + 0.45 * (groups - 1)). Each letter
			// takes 1.15 box widths, and groups are separated by 0.45 box widths.
			float letterSizeSecondAssume = (float) (width
					/ (wordsLengthSum * 1.15f + 0.45 * (rowNumber - 1)));
			if (letterSizeSecondAssume > boundary) {
				letterSizeSecondAssume = boundary;
			}
			// 第一种假设和第二种假设取较小值，即为当前配置下的最大单个字格大小
			float maxLetterSize = Math.min(letterSizeFirstAssume,
					letterSizeSecondAssume);
			if (origLetterSize == 0.0f) {
				origLetterSize = maxLetterSize;
				bestRowNumber = rowNumber;
			} else if (origLetterSize < maxLetterSize) {
				origLetterSize = maxLetterSize;
				bestRowNumber = rowNumber;
			} else {
				// letterSize is written only when the search stops early; the best group count is
				// recorded on every path.
				letterSize = origLetterSize;
				Log.i("zlei", "letterSize:" + letterSize);
				break;
			}
		}
		rowNumber = bestRowNumber;
		// Example: 7 words in 3 groups gives ceil(7/3) = 3 words per group.
		lineNumber = (int) Math.ceil((float) count / (float) bestRowNumber);
		Log.i("zlei", "rowNumber:" + rowNumber + " lineNumber:" + lineNumber
				+ " letterSize:" + letterSize);
	}

	private void updateLayout() {
		// Words per group, the same value as lineNumber, recomputed from rowNumber.
		int count = (int) Math.ceil((float) wordSparseArray.size()
				/ (float) rowNumber);
		// Despite its name, countPerRow holds each group's letter width (the length of its last
		// word) and later supplies horizontal offsets.
		int[] countPerRow = new int[rowNumber];
		int rowWidthSum = 0;
		int accumulator = 0;
		for (int i = 0; i < rowNumber; i++) {
			int endIndex = Math
					.min(wordSparseArray.size() - 1, accumulator + count - 1);
			int length = wordSparseArray.valueAt(endIndex).length();
			accumulator += count;
			countPerRow[i] = length;
			// Integer accumulation drops the fraction of each added term, so the total can be a
			// pixel or so below the exact sum.
			if (i > 0)
				rowWidthSum += (0.45f * letterSize);
			rowWidthSum += (length * 1.15 * letterSize);
		}
		int layoutEffectiveWidth = getWidth() - getPaddingLeft()
				- getPaddingRight();
		// Free vertical space after one group of count words at 1.15 box heights each. Half of it
		// becomes the top margin, so the grid is centred; a negative value is clamped to 0.
		int heightInit = (int) (getHeight() - getPaddingTop() - getPaddingBottom() - 1.15f
				* count * letterSize);
		int topMarginInit = (int) Math.max(0, heightInit / 2);
		// Centres the combined group widths horizontally; if they are wider than the view, the
		// grid starts at the left padding.
		int leftMarginInit = (int) Math.max(0, (layoutEffectiveWidth - rowWidthSum) / 2);
		int accumulator2 = 0;
		int position = 0;
		// Places groups left to right. Words go in array order, so group 0 holds words 0..count-1,
		// group 1 the next count, and so on.
		for (int i = 0; i < rowNumber; i++) {
			int endIndex2 = Math.min(wordSparseArray.size() - 1,
					accumulator2 + count - 1);
			// Words in this group minus one, so the loop below runs for endIndex2 - start + 1
			// words. Past the end of the array the value is negative and the group places nothing.
			int wordCount = endIndex2 - accumulator2;
			accumulator2 += count;
			// Sum over earlier groups of (0.45 + 1.15 * width) * letterSize. Example: letterSize
			// 100 and group 0 width 4 give group 1 an offset of 45 + 460 = 505.
			int leftMarginOffset = 0;
			if (i > 0) {
				for (int j = 0; j < i; j++) {
					int temp = countPerRow[j];
					leftMarginOffset += (0.45f * letterSize);
					leftMarginOffset += (1 + 0.15f) * temp * letterSize;
				}
			}
			for (int j = 0; j <= wordCount; j++) {
				int topMargin = (int) (1.15f * letterSize * j);
				position++;
				// position runs across all groups, so it equals the word's index in
				// wordSparseArray.
				String word = wordSparseArray.valueAt(position - 1);
				// the following code will create a list of Chocobox that can
				// alter ChocoBox's status
				List<ChocoBox> boxes = wordList.get(word);
				// Reusing any existing lists means a repeated word clears the boxes of its earlier
				// placement from the map. Those earlier views stay on screen, but only the last
				// placement can change status.
				if (boxes == null) {
					boxes = new ArrayList<ChocoBox>();
				}
				boxes.clear();

				List<RectF> rectFList = relativeWordsRectFList.get(word);
				if (rectFList == null) {
					rectFList = new ArrayList<RectF>();
				}
				rectFList.clear();

				for (int a = 0; a < word.length(); a++) {
					new BasicPlayRule.Letter(word,
							word.substring(a, a + 1), a);
					ChocoBox chocoBox = new ChocoBox(getContext());
					chocoBox.setLetter(word.substring(a, a + 1));
					chocoBox.setWord(word);
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							(int) letterSize, (int) letterSize);
					layoutParams.rightMargin = 0;
					layoutParams.topMargin = topMargin + topMarginInit;
					// Letters of one word sit 1.15 box widths apart. Example: letterSize 100,
					// offset 505, letter 2 gives leftMargin = leftMarginInit + 505 + 230.
					layoutParams.leftMargin = leftMarginInit + leftMarginOffset
							+ ((int) (1.15f * letterSize * a));
					addView(chocoBox, layoutParams);

					// 为了控制ChocoBox的变色，将ChocoBox先保存，之后修改status
					boxes.add(chocoBox);

					// 保存每个字格在本布局中的相对坐标
					int tempLeft = leftMarginInit + leftMarginOffset
							+ ((int) (1.15f * letterSize * a));
					int tempTop = topMargin + topMarginInit;
					int tempRight = (int) (tempLeft + letterSize);
					int tempBottom = (int) (tempTop + letterSize);
					RectF rectF = new RectF(tempLeft, tempTop, tempRight,
							tempBottom);
					rectFList.add(rectF);
				}
				// The rectangles repeat the margins given to the view, measured from the padded
				// origin, so view positions and stored rectangles agree.
				relativeWordsRectFList.put(word, rectFList);
				wordList.put(word, boxes);
			}
		}
	}

	/**
	 * State 5 on a row plays the border animation on all its boxes. Otherwise each tile sets the
	 * box at its index. Unlisted tile states leave that box unchanged, unlike
	 * translateLetterStatusToChocoBoxStatus, which maps them to empty. Rows whose text has no
	 * boxes are skipped.
	 */
	@Override
	public void onStatusChange(List<WordRow> rows) {
		if (rows == null || rows.size() == 0)
			return;
		for (WordRow wordRow : rows) {
			if (wordRow.getState() == 5) {
				List<ChocoBox> boxes = wordList.get(wordRow.getText());
				if (boxes != null) {
					for (ChocoBox box : boxes) {
						box.startBorderAnimation();
					}
				}
			} else {
				List<ChocoBox> boxes = wordList.get(wordRow.getText());
				if (boxes != null) {
					List<LetterTile> tiles = wordRow.getTiles();
					for (int i = 0; i < tiles.size(); i++) {
						LetterTile tile = tiles.get(i);
						ChocoBox box = boxes.get(tile.getIndex());
						switch (tile.getState()) {
						case 1:
							box.setBoxStatus(ChocoBox.CHOCO_BOX_EMPTY);
							break;
						case 2:
							box.setBoxStatus(ChocoBox.CHOCO_BOX_FILLED);
							break;
						case 4:
							box.setBoxStatus(ChocoBox.CHOCO_BOX_HINTED);
							break;
						case 8:
							box.setBoxStatus(ChocoBox.CHOCO_BOX_STAR);
							break;
						case 16:
							box.setBoxStatus(ChocoBox.CHOCO_BOX_BIRD);
							break;
						case 32:
							box.setBoxStatus(ChocoBox.CHOCO_BOX_CHOCO);
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onLetterStatusChange(HashMap<String, List<LetterTile>> map) {
		if (map != null && map.size() != 0) {
			// The keys serve only to reach each tile list. Each tile's own word selects the boxes,
			// so a tile may update a word other than its key.
			Set<String> words = map.keySet();
			List<String> wordList2 = new ArrayList<String>();
			wordList2.addAll(words);
			for (String str : wordList2) {
				List<LetterTile> tileList = map.get(str);
				for (LetterTile tile : tileList) {
					String w = tile.getWord();
					List<ChocoBox> boxes = wordList.get(w);
					if (boxes == null || boxes.size() == 0)
						continue;
					ChocoBox box = boxes.get(tile.getIndex());
					if (box == null)
						continue;
					// Unrecognised tile states become CHOCO_BOX_EMPTY here.
					int status = translateLetterStatusToChocoBoxStatus(tile
							.getState());
					box.setBoxStatus(status);
				}
			}
		}
	}

	/**
	 * Maps the flags 2, 4, 8, 16 and 32 to filled, hinted, star, bird and choco; any other value,
	 * including 1 and 0, maps to empty.
	 */
	private int translateLetterStatusToChocoBoxStatus(int letterStatus) {
		int status;
		switch (letterStatus) {
		case 2:
			status = ChocoBox.CHOCO_BOX_FILLED;
			break;
		case 4:
			status = ChocoBox.CHOCO_BOX_HINTED;
			break;
		case 8:
			status = ChocoBox.CHOCO_BOX_STAR;
			break;
		case 16:
			status = ChocoBox.CHOCO_BOX_BIRD;
			break;
		case 32:
			status = ChocoBox.CHOCO_BOX_CHOCO;
			break;
		default:
			status = ChocoBox.CHOCO_BOX_EMPTY;
			break;
		}
		return status;
	}

	/**
	 * Appends one screen rectangle for each WordListResult entry that has a box, in entry order.
	 * As a side effect it marks those boxes as stars unless they are hinted or filled. With any
	 * other result type the list is left unchanged.
	 */
	@Override
	public void getDisplayRectFList(List<RectF> rectFList) {
		if (extraData != null && extraData instanceof WordListResult) {
			List<WordEntry> wordEntries = ((WordListResult) extraData)
					.getEntries();
			if (wordEntries != null) {
				for (WordEntry entry : wordEntries) {
					String word = entry.getText();
					List<ChocoBox> boxes = wordList.get(word);
					if (boxes != null) {
						ChocoBox box = boxes.get(entry.getPosition());
						if (box != null) {// 存放每个点的坐标
							Rect tempRect = new Rect();
							// Screen position of this view. Adding the padding and the box's
							// margins gives the box's top-left corner in screen pixels; for
							// example, a view at (0, 300) with padding 10 and margins (505, 115)
							// gives (515, 425).
							this.getGlobalVisibleRect(tempRect);
							FrameLayout.LayoutParams layoutParams = (LayoutParams) box
									.getLayoutParams();
							int left = tempRect.left + getPaddingLeft()
									+ layoutParams.leftMargin;
							int top = tempRect.top + getPaddingTop()
									+ layoutParams.topMargin;
							float right = left + letterSize;
							float bottom = top + letterSize;
							RectF rectF = new RectF(left, top, right, bottom);
							rectFList.add(rectF);

							// Hinted and filled boxes keep their status, so a revealed letter is
							// not covered by a star.
							int status = box.getBoxStatus();
							if (status != ChocoBox.CHOCO_BOX_HINTED && status != ChocoBox.CHOCO_BOX_FILLED) {
								box.setBoxStatus(ChocoBox.CHOCO_BOX_STAR);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a new map on each call, with one entry per box currently in wordList, each keyed by a
	 * new LetterTile. It is empty before the first layout.
	 */
	@Override
	public HashMap<LetterTile, RectF> getAllLettersDisplayRectF() {
		Log.d("zlei", "isSizeChanged:"+isSizeChanged);
		HashMap<LetterTile, RectF> letterRectFList = new HashMap<LetterTile, RectF>();
		if (wordList != null) {
			Set<String> set = wordList.keySet();
			List<String> wordList2 = new ArrayList<String>();
			wordList2.addAll(set);
			int count = set.size();
			for (int i = 0; i < count; i++) {
				String word = wordList2.get(i);
				List<ChocoBox> boxList = wordList.get(word);
				if (boxList != null) {
					for (ChocoBox box : boxList) {
						// indexOf gives the box's position in its word, which selects the letter
						// passed to the tile.
						int index = boxList.indexOf(box);
						LetterTile letter = new LetterTile(word.substring(
								index, index + 1), word, index);

						// The box status is a bit set (a bird on an empty box is 1 | 16); its
						// highest flag is stored on the tile.
						letter.setState(LetterTile.roundToPowerOfTwo(Integer.highestOneBit(box
								.getBoxStatus())));

						FrameLayout.LayoutParams layoutParams = (LayoutParams) box
								.getLayoutParams();
						Rect tempRect = new Rect();
						this.getGlobalVisibleRect(tempRect);
						int left = tempRect.left + getPaddingLeft()
								+ layoutParams.leftMargin;
						int top = tempRect.top + getPaddingTop()
								+ layoutParams.topMargin;
						float right = left + letterSize;
						float bottom = top + letterSize;
						RectF rectF = new RectF(left, top, right, bottom);
						letterRectFList.put(letter, rectF);
						Log.d("zlei", "index:"+index);
						Log.d("zlei", "letter:"+letter.getText());
						Log.d("zlei", "word:"+letter.getWord());
						Log.d("zlei", "rectF:"+rectF);
					}
				}
			}
		}
		return letterRectFList;
	}

	/**
	 * Order matters because later steps overwrite earlier ones. Hints go first, then whole words
	 * as filled, then item markers, and the markers skip boxes that are already hinted or filled.
	 */
	private void updateViewStatus() {
		// update hint
		if (letterStatuses != null) {
			for (LetterTile tile : letterStatuses) {
				String word = tile.getWord();
				List<ChocoBox> boxes = wordList.get(word);
				if (boxes != null) {
					ChocoBox box = boxes.get(tile.getIndex());
					if (box != null) {
						int status = box.getBoxStatus();
						// A filled box keeps its status; any other status is replaced by the hint.
						if (status != ChocoBox.CHOCO_BOX_FILLED) {
							box.setBoxStatus(ChocoBox.CHOCO_BOX_HINTED);
						}
					}
				}
			}
		}

		if (levelDependency != null) {
			boolean isWordClear = levelDependency.isLevelCleared();
			List<String> correctWords = null;
			// When the level is cleared correctWords stays null, so no word is marked filled here.
			if (!isWordClear) {
				correctWords = levelDependency.getWords();
			}
			if (correctWords != null && !correctWords.isEmpty()) {
				// update correct
				for (String word : correctWords) {
					List<ChocoBox> boxes = wordList.get(word);
					if (boxes != null) {
						for (ChocoBox box : boxes) {
							box.setBoxStatus(ChocoBox.CHOCO_BOX_FILLED);
						}
					}
				}
			}

			// update Item hint
			if (extraData != null) {
				// WordListResult adds star markers, but only while the level is not cleared.
				// ConnectionResult marks its connected words filled even after the level is
				// cleared.
				if (extraData instanceof WordListResult) {
					// 如果已经结束了就不在显示道具提示了
					if (!isWordClear) {
						List<WordEntry> wordEntries = ((WordListResult) extraData)
								.getEntries();
						if (wordEntries != null) {
							for (WordEntry entry : wordEntries) {
								String word = entry.getText();
								List<ChocoBox> boxes = wordList.get(word);

								if (boxes != null) {
									ChocoBox box = boxes
											.get(entry.getPosition());
									if (box != null) {
										int status = box.getBoxStatus();
										if (status != ChocoBox.CHOCO_BOX_HINTED && status != ChocoBox.CHOCO_BOX_FILLED) {
											box.setBoxStatus(ChocoBox.CHOCO_BOX_STAR);
										}
									}
								}
							}
						}
					}
				} else if (extraData instanceof ConnectionResult) {
					ConnectionResult realTimeResult = ((ConnectionResult) extraData);

					// 连词结果
					List<String> words = realTimeResult.getWords();
					if (words != null && words.size() > 0) {
						for (String word : words) {
							List<ChocoBox> boxes = wordList.get(word);
							if (boxes == null || boxes.size() == 0)
								continue;
							for (ChocoBox box : boxes) {
								box.setBoxStatus(ChocoBox.CHOCO_BOX_FILLED);
							}
						}
					}

					// 未连词结果
					// 当关卡结束后，只更新正确的字的部分
					if (levelDependency == null
							|| !levelDependency.isLevelCleared()) {
						// Unconnected placements set bird for state 1 and choco for state 2; other
						// states leave the box as it is.
						List<PlacedWord> lines = realTimeResult.getLines();
						if (lines != null && lines.size() > 0) {
							for (PlacedWord line : lines) {
								String word = line.getText();
								List<ChocoBox> boxes = wordList.get(word);
								if (boxes != null) {
									ChocoBox box = boxes.get(line
											.getPosition());
									if (box != null) {
										int status = box
												.getBoxStatus();

										if (status != ChocoBox.CHOCO_BOX_HINTED && status != ChocoBox.CHOCO_BOX_FILLED) {
											if (line.getState() == 1) {
												box.setBoxStatus(ChocoBox.CHOCO_BOX_BIRD);
											} else if (line.getState() == 2) {
												box.setBoxStatus(ChocoBox.CHOCO_BOX_CHOCO);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Runs the same search as calculateLayoutParams on another level's words and writes
	 * lastRowNumber, lastLineNumber and lastLetterSize. Null or empty data returns at once and
	 * leaves them as they were. lastLetterSize is written only when the search stops early, so a
	 * search that runs through all 20 counts leaves it at the caller's 0.
	 */
	private void calculateLastLevelLayoutParams(LevelData lastLevelData) {
		if (lastLevelData == null || lastLevelData.getWords() == null
				|| lastLevelData.getWords().size() == 0)
			return;
		SparseArray<String> lastWordSparseArray = lastLevelData.getWords();
		float origLetterSize = 0.0f;
		int bestRowNumber = 1;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int count = lastWordSparseArray.size();
		StringBuffer sb = new StringBuffer("words:{");
		for (int i = 0; i < count; i++) {
			String temp = lastWordSparseArray.valueAt(i);
			sb.append(temp).append(";");
		}
		sb.append("}");
		Log.i("zlei", sb.toString());
		int maxRowNumber = 20;
		int boundary = DeviceUtils.dpToPx(getContext(), 72);
		for (int rowNumber = 1; rowNumber <= maxRowNumber; rowNumber++) {
			int lineNumber = (int) Math.ceil((float) count / (float) rowNumber);
			// 计算第一种假设，这里假设高度占满
			float letterSizeFirstAssume = (height / (lineNumber * 1.15f));
			if (letterSizeFirstAssume > boundary) {
				letterSizeFirstAssume = boundary;
			}
			// 计算第二种假设
			int wordsLengthSum = 0;
			for (int row = 1; row <= rowNumber; row++) {
				String tempStr = lastWordSparseArray.valueAt(Math.min(
						lastWordSparseArray.size() - 1, row * lineNumber - 1));
				wordsLengthSum += tempStr.length();
			}
			float letterSizeSecondAssume = (float) (width
					/ (wordsLengthSum * 1.15f + 0.45 * (rowNumber - 1)));
			if (letterSizeSecondAssume > boundary) {
				letterSizeSecondAssume = boundary;
			}
			// 第一种假设和第二种假设取较小值，即为当前配置下的最大单个字格大小
			float maxLetterSize = Math.min(letterSizeFirstAssume,
					letterSizeSecondAssume);
			if (origLetterSize == 0.0f) {
				origLetterSize = maxLetterSize;
				bestRowNumber = rowNumber;
			} else if (origLetterSize < maxLetterSize) {
				origLetterSize = maxLetterSize;
				bestRowNumber = rowNumber;
			} else {
				lastLetterSize = origLetterSize;
				Log.i("zlei", "lastLetterSize:" + lastLetterSize);
				break;
			}
		}
		lastRowNumber = bestRowNumber;
		lastLineNumber = (int) Math.ceil((float) count / (float) bestRowNumber);
		Log.i("zlei", "rowNumber:" + lastRowNumber + " lineNumber:"
				+ lastLineNumber + " lastLetterSize:" + lastLetterSize);
	}

	private void updateLastLevelLayout(LevelData lastLevelData) {
		// A new map on each call, so rectangles from an earlier animation never mix with this one.
		lastWordList = new HashMap<String, List<RectF>>();
		SparseArray<String> lastWordSparseArray = lastLevelData.getWords();
		// Geometry matches updateLayout but uses the last* values and creates no views. Only
		// rectangles are stored, in the same padded coordinate space as relativeWordsRectFList.
		int count = (int) Math.ceil((float) lastWordSparseArray.size()
				/ (float) lastRowNumber);
		int[] countPerRow = new int[lastRowNumber];
		int rowWidthSum = 0;
		int accumulator = 0;
		for (int i = 0; i < lastRowNumber; i++) {
			int endIndex = Math.min(lastWordSparseArray.size() - 1,
					accumulator + count - 1);
			int length = lastWordSparseArray.valueAt(endIndex).length();
			accumulator += count;
			countPerRow[i] = length;
			if (i > 0)
				rowWidthSum += (0.45f * lastLetterSize);
			rowWidthSum += (length * 1.15 * lastLetterSize);

		}
		int layoutEffectiveWidth = getWidth() - getPaddingLeft()
				- getPaddingRight();
		int heightInit = (int) (getHeight() - getPaddingTop()
				- getPaddingBottom() - 1.15f * count * lastLetterSize);
		int topMarginInit = (int) Math.max(0, heightInit / 2);
		int leftMarginInit = (int) Math.max(0,
				(layoutEffectiveWidth - rowWidthSum) / 2);
		int accumulator2 = 0;
		int position = 0;
		for (int i = 0; i < lastRowNumber; i++) {
			int endIndex2 = Math.min(lastWordSparseArray.size() - 1,
					accumulator2 + count - 1);
			int wordCount = endIndex2 - accumulator2;
			accumulator2 += count;
			int leftMarginOffset = 0;
			if (i > 0) {
				for (int j = 0; j < i; j++) {
					int temp = countPerRow[j];
					leftMarginOffset += (0.45f * lastLetterSize);
					leftMarginOffset += (1 + 0.15f) * temp * lastLetterSize;
				}
			}
			// As in updateLayout, a repeated word keeps only its last placement's rectangles.
			for (int j = 0; j <= wordCount; j++) {
				int topMargin = (int) (1.15f * lastLetterSize * j);
				position++;
				String word = lastWordSparseArray.valueAt(position - 1);
				List<RectF> rectFList = lastWordList.get(word);
				if (rectFList == null) {
					rectFList = new ArrayList<RectF>();
				}
				rectFList.clear();
				for (int a = 0; a < word.length(); a++) {
					int tempLeft = leftMarginInit + leftMarginOffset
							+ ((int) (1.15f * lastLetterSize * a));
					int tempTop = topMargin + topMarginInit;
					int tempRight = (int) (tempLeft + lastLetterSize);
					int tempBottom = (int) (tempTop + lastLetterSize);
					RectF rectF = new RectF(tempLeft, tempTop, tempRight,
							tempBottom);
					rectFList.add(rectF);
				}
				lastWordList.put(word, rectFList);
			}
		}
	}

	/**
	 * Makes the view visible. For a special level it first animates words that also appear in the
	 * loaded other level from their old position and size, and fades in the words that do not.
	 * Call it after bindData has built the boxes, since it reads wordList and
	 * relativeWordsRectFList.
	 */
	public void startEnterAnimation() {
		if (levelDependency == null) {
			// 如果layout的levelDependency是null,那就直接显示，不做动画，
			this.setVisibility(View.VISIBLE);
		} else {
			if (!levelDependency.isSpecialLevel()) {
				this.setVisibility(View.VISIBLE);
			} else {
				Log.d("zlei", "startEnterAnimation");
				// 当前关卡是一个特殊关才要用到这些东西
				// 拿到上一关的记录
				LevelManager.LevelPosition levelPosition = new LevelManager.LevelPosition(
						levelDependency.getChapter(),
						levelDependency.getChallenge(),
						levelDependency.getLevel());
				// loadLevel may return null. calculateLastLevelLayoutParams then returns early,
				// the zeros set below remain, and the view is shown without animation.
				LevelData lastLevelData = LevelManager.getInstance()
						.loadLevel(levelPosition.getChapterName(),
								levelPosition.getChallengeName(),
								levelPosition.getLevel());
				// 先计算上一关的行数、列数,字格大小放到lastXXX中以便updateLastLevelLayout（）方法使用
				lastRowNumber = 0;
				// Resetting to 0 is what lets the check below detect a failed or non-terminating
				// search.
				lastLineNumber = 0;
				lastLetterSize = 0;
				calculateLastLevelLayoutParams(lastLevelData);
				if (lastRowNumber == 0 || lastLetterSize == 0) {
					Log.d("zlei", "上一关布局计算异常，不做动画");
					this.setVisibility(View.VISIBLE);
					return;
				}
				// 计算上一关的字、点的RectF放到lastWordList中用于后期Animation使用
				updateLastLevelLayout(lastLevelData);
				// Empty only if no word got rectangles, for example when the other level's groups
				// placed nothing.
				if (lastWordList.isEmpty()) {
					Log.d("zlei", "上一关显示区域计算异常，不做动画");
					this.setVisibility(View.VISIBLE);
					return;
				}
				SparseArray<String> lastWords = lastLevelData.getWords();
				List<String> lastWordsList = new ArrayList<String>();
				for (int i = 0; i < lastWords.size(); i++) {
					lastWordsList.add(lastWords.valueAt(i));
				}
				Log.d("zlei", "lastWords:" + lastWordsList.size());
				// Words are matched by text, so a word present in both levels counts as shared
				// wherever it sat.
				Set<String> currentWordsSet = wordList.keySet();
				List<String> currentWordsList = new ArrayList<String>();
				currentWordsList.addAll(currentWordsSet);
				Log.d("zlei", "currentWords:" + currentWordsList.size());
				// step1：先将新添加的字按当前小房间布局隐藏掉, 小房间的动画是相同的属性，需要遍历当前布局中新添加的字即可
				for (String currentWord : currentWordsList) {
					if (lastWordsList.indexOf(currentWord) < 0) {
						// 由于wordList中的层数每次都被清空了，所以只要判断wordList是否存在该word或者可用即可
						List<ChocoBox> currentBoxList = wordList
								.get(currentWord);
						if (currentBoxList == null || currentBoxList.isEmpty())
							continue;
						for (ChocoBox currentBox : currentBoxList) {
							currentBox.setAlpha(0);
						}
					}
				}
				// step2：按比例缩小当前的房间，并平移到上一关中的相应位置
				float scale = lastLetterSize / letterSize;
				// Example: lastLetterSize 80 and letterSize 100 give scale 0.8, so shared boxes
				// start at 80% size.
				Log.d("zlei", "scale:" + scale);
				for (String currentWord : currentWordsList) {
					// 由于只需要对相同的字进行动画，所以要加判断
					if (lastWordsList.indexOf(currentWord) >= 0) {
						// 由于wordList中的层数每次都被清空了，所以只要判断wordList是否存在该word或者可用即可
						List<ChocoBox> currentBoxList = wordList
								.get(currentWord);
						if (currentBoxList == null || currentBoxList.isEmpty())
							continue;
						List<RectF> lastRectFList = lastWordList
								.get(currentWord);
						if (lastRectFList == null || lastRectFList.isEmpty())
							continue;
						List<RectF> currentRectFList = relativeWordsRectFList
								.get(currentWord);
						if (currentRectFList == null
								|| currentRectFList.isEmpty())
							continue;
						// Rectangles are paired by letter index. A shared word has the same length
						// in both levels, so both lists have one rectangle per box.
						int index = 0;
						for (ChocoBox currentBox : currentBoxList) {
							int boxWidth = currentBox.getWidth();
							int boxHeight = currentBox.getHeight();
							// Scaling about the centre keeps the centre fixed, so the translation
							// below can be computed from rectangle centres alone.
							currentBox.setPivotX(boxWidth / 2);
							currentBox.setPivotY(boxHeight / 2);
							currentBox.setScaleX(scale);
							currentBox.setScaleY(scale);
							RectF currentRectF = currentRectFList.get(index);
							RectF lastRectF = lastRectFList.get(index);
							// Both rectangles are relative to this view's padded area, so the
							// centre difference is the shift back to the old spot. Example: old
							// centre x 140, new 290, translation -150.
							float x = lastRectF.centerX()
									- currentRectF.centerX();
							float y = lastRectF.centerY()
									- currentRectF.centerY();
							currentBox.setTranslationX(x);
							currentBox.setTranslationY(y);
							index++;
						}
					}
				}
				// Shown only after the starting scale, translation and zero alpha are set, so no
				// frame shows the final layout first.
				this.setVisibility(View.VISIBLE);
				android.support.v4.view.animation.FastOutSlowInInterpolator interpolator = new android.support.v4.view.animation.FastOutSlowInInterpolator();
				// step3：将页面动画调整至下一关的位置，字格大小变为相应的大小
				for (String currentWord : currentWordsList) {
					if (lastWordsList.indexOf(currentWord) >= 0) {
						// 由于wordList中的层数每次都被清空了，所以只要判断wordList是否存在该word或者可用即可
						List<ChocoBox> currentBoxList = wordList
								.get(currentWord);
						if (currentBoxList == null || currentBoxList.isEmpty())
							continue;
						for (ChocoBox currentBox : currentBoxList) {
							// Animating scale to 1 and translation to 0 over 600 ms returns each
							// shared box to the position its layout margins give it.
							currentBox.animate().scaleY(1.0f).scaleX(1.0f)
									.translationX(0.0f).translationY(0.0f)
									.setInterpolator(interpolator)
									.setDuration(ENTER_LAYOUT_ANIMATION_DURATION);
						}
					}
				}
				// step4: 新添加的字渐现的动画
				for (String currentWord : currentWordsList) {
					if (lastWordsList.indexOf(currentWord) < 0) {
						// 由于wordList中的层数每次都被清空了，所以只要判断wordList是否存在该word或者可用即可
						List<ChocoBox> currentBoxList = wordList
								.get(currentWord);
						if (currentBoxList == null || currentBoxList.isEmpty())
							continue;
						for (ChocoBox currentBox : currentBoxList) {
							// The fade starts after 200 + 600 = 800 ms, once the shared words have
							// moved, and lasts 500 ms.
							currentBox.startAlphaInvalidate(1.0f,
									ENTER_FADE_IN_ANIMATION_DELAY
											+ ENTER_LAYOUT_ANIMATION_DURATION,
									ENTER_FADE_IN_ANIMATION_DURATION);
						}
					}
				}
			}
		}
	}

	/**
	 * Rebuilds after a size change in the same order as bindData: old views removed, layout
	 * parameters, views, statuses, then onWordsLayoutPrepared.
	 */
	final class LayoutHandler extends WeakHandler<Context> {

		/**
		 * Refers to the enclosing WordsLayout, whose private methods and fields the rebuild uses.
		 */
		private WordsLayout layout;

		public LayoutHandler(Context reference) {
			super(reference);
			layout = WordsLayout.this;
		}

		/**
		 * Only UPDATE_LAYOUT is handled; other message codes are ignored.
		 */
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LAYOUT:
				// wordList and relativeWordsRectFList are not cleared here; updateLayout clears
				// and refills the lists of each word it places.
				layout.removeAllViews();
				layout.calculateLayoutParams();
				layout.updateLayout();
				layout.updateViewStatus();
				if (layout.viewPresenter != null) {
					layout.viewPresenter.onWordsLayoutPrepared();
				}
				break;
			}
		}
	}

}

/*
 * Shows a level's target words as a grid of letter tiles inside a horizontally oriented
 * RecyclerView that stacks spanCount words in each column. bindData stores the words, the level
 * and the extra result. Once the view has a size, updateLayout turns each word into a TileList of
 * LetterTiles whose states come from hints, found words and the extra result. It then sizes the
 * grid with calculateLayoutSizes and pushes those sizes to the RecyclerView, the layout manager,
 * the item decoration and the item binder through the shared layoutSize and wordSizeArray fields.
 * For a ConnectionResult only the connected words are shown at first, and the full list replaces
 * them one second after the first children have all attached. When every child is attached and
 * nothing is pending, the CellHost is told the layout is ready, and presenter callbacks then
 * change tile states in place and redraw.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.adapter.MultiTypeAdapter;
import com.norrorel.utils.wordcookies.adapter.binding.BindingViewHolder;
import com.norrorel.utils.wordcookies.adapter.binding.DataBindingItemBinder;
import com.norrorel.utils.wordcookies.binding.WordItemBinding;
import com.norrorel.utils.wordcookies.mainscene.level.Level;
import com.norrorel.utils.wordcookies.mainscene.level2.ConnectionResult;
import com.norrorel.utils.wordcookies.mainscene.level2.LetterTile;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelData;
import com.norrorel.utils.wordcookies.mainscene.level2.MainScenePresenter;
import com.norrorel.utils.wordcookies.mainscene.level2.PlacedWord;
import com.norrorel.utils.wordcookies.mainscene.level2.TileList;
import com.norrorel.utils.wordcookies.mainscene.level2.WordEntry;
import com.norrorel.utils.wordcookies.mainscene.level2.WordListResult;
import com.norrorel.utils.wordcookies.mainscene.level2.WordRow;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WordsGridLayout extends FrameLayout implements MainScenePresenter.WordListView {
    /**
     * Gap between letters as a fraction of the letter size; calculateLayoutSizes also uses it as
     * the vertical gap per word, so each word takes letterSize * 1.15 of column height.
     */
    public static final float LETTER_SPACING_RATIO = 0.15f;
    /**
     * Gap between word columns as a fraction of the letter size; ItemSpaceDecoration applies it as
     * the left offset of every column after the first.
     */
    public static final float WORD_SPACING_RATIO = 0.45f;
    RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mGridLayoutManager;
    private ItemSpaceDecoration mGridSpaceDecroation;
    MultiTypeAdapter multiTypeAdapter;
    /**
     * Clone of the words last given to bindData; updateRunnable rebuilds the tiles from it after
     * each size change.
     */
    private SparseArray<String> wordSparseArray;
    /**
     * Pixel width of each column keyed by column index, from calculateLayoutSizes; WordItemBinder
     * gives every word in a column that width.
     */
    private SparseArray<Integer> wordSizeArray;
    /**
     * Hint tiles from the level; a new tile matching one of them starts in state 4.
     */
    private List<LetterTile> hintedLetterStatuses;
    private Level levelDependency;
    private LevelData.LevelResult extraData;
    /**
     * Receives onWordsLayoutPrepared; set through setViewPresenter and may be null.
     */
    private CellHost viewPresenter;

    /**
     * Set on the first onSizeChanged and never cleared; until then updateRunnable does nothing.
     */
    private boolean isSizeChanged = false;
    /**
     * Current sizes, replaced by updateLayoutSize and read by WordItemBinder when it binds.
     */
    private LayoutSize layoutSize;
    /**
     * Lays out only after onSizeChanged has run, because calculateLayoutSizes works from getWidth
     * and getHeight, and only after bindData has given it a level. Before that, bindData only
     * stores its data.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (isSizeChanged && levelDependency != null) {
                updateLayout(wordSparseArray, levelDependency, extraData);
            }
        }
    };
    /**
     * Words currently shown and the list the adapter is built over; it is refilled with clear and
     * addAll before each notifyDataSetChanged, never reassigned.
     */
    List<TileList> totalList;
    /**
     * For a ConnectionResult level, the tiles of every word waiting to replace the connected-only
     * list; null when nothing is pending.
     */
    List<TileList> specialLevelAllWordList;
    /**
     * Reset by bindData and set once all children have attached with nothing pending, so
     * notifyLayoutPrepared runs once per bind.
     */
    boolean isLayoutCompleted = false;

    public WordsGridLayout(Context context) {
        super(context);
        init(context,  null);
    }

    public WordsGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WordsGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Builds the inner RecyclerView in code with this frame's attrs, turning off clipping,
     * padding, overscroll and fading edges, then wires the adapter, the layout manager and the
     * spacing decoration; the adapter is built over totalList, so refilling that list is how the
     * content changes.
     */
    private void init(Context context, AttributeSet attrs) {
        wordSparseArray = new SparseArray<>();
        wordSizeArray = new SparseArray<>();
        layoutSize = new LayoutSize();
        totalList = new ArrayList<>();
        mRecyclerView = new RecyclerView(context, attrs);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setClipChildren(false);
        mRecyclerView.setPadding(0, 0, 0, 0);
        mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        mRecyclerView.setFadingEdgeLength(0);

        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Acts only once the child count reaches the adapter's item count, meaning every
                // word view is attached. With a full list pending it waits one second, resizes for
                // all words, swaps them in and clears specialLevelAllWordList, so a later full
                // attach takes the else branch; with nothing pending it marks the layout done and
                // tells the presenter.
                int count = mRecyclerView.getChildCount();
                if(count > 0 && count == multiTypeAdapter.getItemCount() && !isLayoutCompleted) {
                    if(specialLevelAllWordList != null) {
                        Log.i("fzy", "start update special level layout");
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Pair<LayoutSize, SparseArray<Integer>> allSizeInfo = calculateLayoutSizes(specialLevelAllWordList);
                                updateLayoutSize(allSizeInfo);
                                totalList.clear();
                                totalList.addAll(specialLevelAllWordList);
                                specialLevelAllWordList = null;
                                multiTypeAdapter.notifyDataSetChanged();
                            }
                        }, 1000);
                    }else {
                        isLayoutCompleted = true;
                        notifyLayoutPrepared();
                    }
                }
                Log.i("fzy", "onChildViewAttachedToWindow() count:" + count);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                int count = mRecyclerView.getChildCount();
                Log.i("fzy", "onChildViewDetachedFromWindow() count:" + count);
            }
        });
        // Wrap-content and centred; updateLayoutSize later sets an exact pixel width and height,
        // so the grid sits in the middle of the frame.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(mRecyclerView, layoutParams);
        multiTypeAdapter = new MultiTypeAdapter(totalList);
        multiTypeAdapter.register(TileList.class, new WordItemBinder());

        // With horizontal orientation the spans stack vertically, so with equal item sizes
        // positions fill the first column top to bottom and then the next one; this is why pos /
        // spanCount gives a column index in the binder and the decoration.
        mGridLayoutManager  = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        mGridSpaceDecroation = new ItemSpaceDecoration();
        mRecyclerView.addItemDecoration(mGridSpaceDecroation);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = mRecyclerView.getItemAnimator();
        itemAnimator.getAddDuration();
        itemAnimator.getChangeDuration();
        itemAnimator.getMoveDuration();
        itemAnimator.getRemoveDuration();
        mRecyclerView.setAdapter(multiTypeAdapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private Paint borderPaint;
    private List<RectF> borderRectFList;
    private ValueAnimator borderValueAnimator;
    private boolean drawBorder = false;
    private int borderColor = Color.parseColor("#cc4b2a05");

    @Override
    public void bindData(SparseArray<String> words, final Level levelDependency, final LevelData.LevelResult extraData) {
        isLayoutCompleted = false;
        // SparseArray.clone makes a shallow copy, so adding or removing entries in the caller's
        // array later does not change the grid.
        this.wordSparseArray = words.clone();
        this.levelDependency = levelDependency;
        hintedLetterStatuses = levelDependency.getLetterHints();

        this.extraData = extraData;
        Log.i("fzy", "WordsGridLayout-->bindData() isSizeChanged:" + isSizeChanged + " size:" + words.size());
        updateRunnable.run();
    }

    /**
     * @return the layout size, and the pixel width of each line keyed by line index
     */
    final Pair<LayoutSize, SparseArray<Integer>> calculateLayoutSizes(List<TileList> list) {
        LayoutSize layoutSize = new LayoutSize();
        SparseArray<Integer> lineWidthArray = new SparseArray<>();
        // An empty list returns a LayoutSize with every field zero and an empty width array.
        if(list.size() == 0)
            return new Pair<>(layoutSize, lineWidthArray);
        int width = getWidth();
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        // Works in the content box, so padding reduces the space the letters must fit into.
        width -= (paddingLeft + paddingRight);
        height -= (paddingTop + paddingBottom);
        int wordCount = list.size();
        StringBuffer szList = new StringBuffer("words:{");
        for (int i =0;i<wordCount;i++) {
            szList.append(list.get(i)).append(";");
        }
        Log.i("zlei", szList.append("}").toString());
        // Letters never grow past 72 dp, however much space is free.
        int letterSize = DeviceUtils.dpToPx(getContext(), 72);
        int row = 1;
        float rowLetterSize;
        float curProperLetterSize = 0;
        int properRow = 1; //row count giving the largest letter size
        // Tries 1 to 20 columns, called row here, and stops at the first count that does not
        // enlarge the letters, keeping the previous count; the search is greedy and does not look
        // past that first drop.
        while (row <= 20) {
            // Words per column for this column count; for example 5 words in 2 columns gives
            // ceil(2.5) = 3.
            int lineNum = (int) Math.ceil(wordCount * 1.0f/ row);
            // Each word needs letterSize * (1 + LETTER_SPACING_RATIO) of height, so the largest
            // letter that fits lineNum words is height / (1.15 * lineNum).
            float letterSizeByHeight = Math.min(height *1.0f/((1 + LETTER_SPACING_RATIO) * lineNum), letterSize);
            int totalWordLen = 0;
            // Sums the length of the last word of each column, taken as that column's width; with
            // 5 words and lineNum 3 the indexes are min(4, 2) = 2 and min(4, 5) = 4, the min
            // keeping a short last column in range.
            for(int i=1;i<=row;i++) {
                int idx = Math.min(wordCount - 1, lineNum * i - 1);
                String word = list.get(idx).name;
                totalWordLen += word.length();
            }
            // Width must hold the summed letters with spacing plus 0.45 for each gap between
            // columns; 10 letters in 2 columns on 600 px give 600 / (11.5 + 0.45), about 50 px.
            float letterSizeByWidth = Math.min((float) (width / ((1 + LETTER_SPACING_RATIO) * totalWordLen + 0.45 * (row - 1))), letterSize);
            // The tighter of the height and width limits is the letter size this column count
            // allows.
            rowLetterSize = Math.min(letterSizeByHeight, letterSizeByWidth);
            // The first pass only records its size; each later pass compares against the best size
            // so far.
            if(curProperLetterSize != 0) {
                if(curProperLetterSize < rowLetterSize) {
                    curProperLetterSize = rowLetterSize;
                    properRow = row;
                    row += 1;
                    continue;
                }else {
                    // Only this branch writes letterSize, using the best count found, before
                    // leaving the loop.
                    layoutSize.letterSize = curProperLetterSize;
                    Log.i("zlei", "letterSize:" + layoutSize.letterSize);
                    break;
                }
            }else {
                properRow = row;
            }
            curProperLetterSize = rowLetterSize;
            row += 1;
        }

        // In LayoutSize, row is the chosen column count.
        layoutSize.row = properRow;
        int perLineWordNum = (int) Math.ceil(wordCount / properRow);
        layoutSize.lineNum = perLineWordNum;
        // Spacings are whole pixels truncated from the letter size; with letterSize 50, wordSpace
        // is 22 and letterSpace is 7.
        layoutSize.wordSpace = (int) (WORD_SPACING_RATIO * layoutSize.letterSize);
        layoutSize.letterSpace = (int) (LETTER_SPACING_RATIO * layoutSize.letterSize);
        int idx =  0;
        // spanCount is the number of words stacked in each column, the same ceil the search used;
        // 5 words over 2 columns gives 3.
        int perRow = (int) Math.ceil(list.size() * 1.0f/ properRow);
        layoutSize.spanCount = perRow;
        int totalSize = 0;
        TileList lastWordInfo;
        String word;
        int loc;
        // Walks the columns in order: loc is the last word of this column, capped at the end of
        // the list, and idx becomes the first position of the next column.
        for (int i =0;i<properRow;i++) {
            loc = Math.min(list.size() - 1, idx + perRow - 1);
            idx = loc + 1;
            lastWordInfo = list.get(loc);
            word = lastWordInfo.name;
            int len = word.length();
            // A column is as wide as its last word: 4 letters at 50 px with 7 px spacing gives 200
            // + 21 = 221 px.
            float maxWordWidth = len * layoutSize.letterSize;
            maxWordWidth += Math.max(0, (len - 1)) * layoutSize.letterSpace;
            lineWidthArray.put(i, (int) maxWordWidth);
            totalSize += (int) maxWordWidth;
            // A wordSpace is added before every column after the first, matching the left offset
            // ItemSpaceDecoration gives those columns.
            if(i>0) {
                totalSize += layoutSize.wordSpace;
            }
        }
        // Each of the spanCount rows gets one letter plus one letterSpace of height; 3 rows at 50
        // and 7 px give 171 px.
        int heightOffset = (int) (layoutSize.spanCount * layoutSize.letterSize) + layoutSize.spanCount * layoutSize.letterSpace;
        layoutSize.width = totalSize;
        layoutSize.height = heightOffset;
        Log.d("fzy", "calculateLayoutSizes()-->" + layoutSize);
        return new Pair<>(layoutSize, lineWidthArray);
    }


    /**
     * Returns the first hint tile for which matches is true, or null when there are no hints, no
     * tile or no match; the match rule belongs to LetterTile.
     */
    private LetterTile getHintedLetterStatus(LetterTile letterTile) {
        if(this.hintedLetterStatuses == null || letterTile == null) {
            return null;
        }else {
            int size = this.hintedLetterStatuses.size();

            for(int i = 0; i < size; ++i) {
                LetterTile status = this.hintedLetterStatuses.get(i);
                if(status.matches(letterTile)) {
                    return status;
                }
            }

            return null;
        }
    }

    //special level part
    private PlacedWord getSpecialStatus(List<PlacedWord> list, LetterTile letterTile) {
        // Returns the first placed line entry matching the tile, or null if either argument is
        // null or nothing matches.
        if(list != null && letterTile != null) {
            int size = list.size();
            for(int i = 0; i < size; ++i) {
                PlacedWord status = list.get(i);
                if(status.matches(letterTile)) {
                    return status;
                }
            }
            return null;
        }else {
            return null;
        }
    }

    /**
     * Star entries apply only while the level is not cleared and the result is a WordListResult;
     * otherwise null switches that pass off in createUpdatedWordInfoList.
     */
    private List<WordEntry> getStarStatusList(Level level, LevelData.LevelResult result) {
        if(level != null && !level.isLevelCleared() && result instanceof  WordListResult) {
            return ((WordListResult)result).getEntries();
        }else {
            return null;
        }
    }

    /**
     * Returns the first entry matching the tile, or null for a null list, a null tile or no match.
     */
    private WordEntry getStarStatus(List<WordEntry> list, LetterTile letterTile) {
        if(list != null && letterTile != null) {
            int size = list.size();
            for(int i = 0; i < size; ++i) {
                WordEntry status = list.get(i);
                if(status.matches(letterTile)) {
                    return status;
                }
            }

            return null;
        }else {
            return null;
        }
    }

    /**
     * Builds one TileList per word in the SparseArray's key order, each letter a new LetterTile of
     * its character, word and index. Later passes may override earlier ones: hints set 4, any word
     * in getWords() then sets all its letters to 2, and the star or line passes only touch letters
     * that are neither 4 nor 2. A hinted letter of a word in getWords() therefore ends in state 2.
     */
    private List<TileList> createUpdatedWordInfoList(SparseArray<String> words, Level levelDependency, LevelData.LevelResult extraData) {
        List<String> foundWords = levelDependency.getWords();
        List<WordEntry> entries = this.getStarStatusList(levelDependency, extraData);
        List<String> connectResult = null;
        List<PlacedWord> placedWordList = null;

        // A ConnectionResult supplies the connected words and the placed lines; any other result
        // leaves both null.
        if(extraData instanceof ConnectionResult) {
            ConnectionResult result = (ConnectionResult)extraData;
            connectResult = result.getWords();
            placedWordList = result.getLines();
        }

        int count = words.size();
        List<TileList> result = new ArrayList<>(count);
        for(int i = 0; i < count; ++i) {
            String word = words.valueAt(i);
            TileList wordInfo = new TileList(word);
            result.add(wordInfo);
            int wordlen = word.length();

            int j;
            LetterTile tile;
            for(j = 0; j < wordlen; ++j) {
                LetterTile letterTile = new LetterTile(String.valueOf(word.charAt(j)), word, j);
                LetterTile hinted = this.getHintedLetterStatus(letterTile);
                // A hint only marks a letter that is not already in state 2.
                if(hinted != null && letterTile.getState() != 2) {
                    letterTile.setState(4);
                }

                wordInfo.add(letterTile);
            }

            if(foundWords.contains(word)) {
                for(j = 0; j < wordlen; ++j) {
                    tile = wordInfo.get(j);
                    tile.setState(2);
                }
            }

            //special level part
            if(entries != null) {
                // Star entries give state 8 to matching letters still free of 4 and 2; the
                // connection pass below runs only when there are no star entries.
                for(j = 0; j < wordlen; ++j) {
                    tile = wordInfo.get(j);
                    WordEntry entry = this.getStarStatus(entries, tile);
                    if(entry != null && tile.getState() != 4 && tile.getState() != 2) {
                        tile.setState(8);
                    }
                }
            } else if(connectResult != null || placedWordList != null) {
                // A connected word is set entirely to state 2, the same as a word from getWords().
                if(connectResult != null && connectResult.contains(wordInfo.name)) {
                    for(j = 0; j < wordlen; ++j) {
                        tile = wordInfo.get(j);
                        tile.setState(2);
                    }
                }

                // Placed lines count only before the level is cleared; a placed state of 1 gives
                // 16, 2 gives 32, and any other state leaves the letter unchanged.
                if((levelDependency == null || !levelDependency.isLevelCleared()) && placedWordList != null) {
                    for(j = 0; j < wordlen; ++j) {
                        tile = wordInfo.get(j);
                        PlacedWord placedWord = this.getSpecialStatus(placedWordList, tile);
                        if(placedWord != null && tile.getState() != 4 && tile.getState() != 2) {
                            if(placedWord.getState() == 1) {
                                tile.setState(16);
                            } else if(placedWord.getState() == 2) {
                                tile.setState(32);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * For a ConnectionResult only the connected words, kept in the order of the full list, are
     * sized and shown now, and the full list goes to specialLevelAllWordList for the attach
     * listener to swap in. Other results show every word at once. In both branches sizes are
     * applied before the list is refilled and the adapter is notified, so rebinding reads the new
     * layoutSize and column widths.
     */
    private void updateLayout(SparseArray<String> words, Level levelDependency, LevelData.LevelResult extraData) {
        if(extraData instanceof ConnectionResult) {
            List<String> connectResult = ((ConnectionResult)extraData).getWords();
            List<TileList> allWordInfoList = this.createUpdatedWordInfoList(words, levelDependency, extraData);
            List<TileList> newConnectResList = new ArrayList<>(connectResult.size());
            Iterator wordInfoIterator = allWordInfoList.iterator();

            while(wordInfoIterator.hasNext()) {
                TileList wordInfo = (TileList)wordInfoIterator.next();
                if(connectResult.contains(wordInfo.name)) {
                    newConnectResList.add(wordInfo);
                }
            }

            Pair<LayoutSize, SparseArray<Integer>> allSizeInfo = this.calculateLayoutSizes(newConnectResList);
            updateLayoutSize(allSizeInfo);
            totalList.clear();
            totalList.addAll(newConnectResList);
            this.specialLevelAllWordList = allWordInfoList;
            multiTypeAdapter.notifyDataSetChanged();
        }else {
            List<TileList> newWordInfo = this.createUpdatedWordInfoList(words, levelDependency, extraData);
            Pair<LayoutSize, SparseArray<Integer>> allSizeInfo = this.calculateLayoutSizes(newWordInfo);
            updateLayoutSize(allSizeInfo);
            totalList.clear();
            totalList.addAll(newWordInfo);
            multiTypeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the size and column widths in the fields WordItemBinder reads, then gives the
     * decoration and the layout manager the same spanCount, so their pos / spanCount column index
     * lines up with the widths array.
     */
    final void updateLayoutSize(Pair<LayoutSize, SparseArray<Integer>> allSizeInfo) {
        layoutSize = allSizeInfo.first;
        wordSizeArray = allSizeInfo.second;
        ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
        layoutParams.width = layoutSize.width;
        layoutParams.height = layoutSize.height;
        mRecyclerView.setLayoutParams(layoutParams);
        Log.i("fzy", "RV-->W:" + layoutSize.width + " H:" + layoutSize.height);
        mGridSpaceDecroation.setSpanCount(layoutSize.spanCount);
        mGridSpaceDecroation.setWordSpace(layoutSize.wordSpace);
        mGridLayoutManager.setSpanCount(layoutSize.spanCount);
    }

    private boolean updateSpecialData() {
        if(this.extraData instanceof ConnectionResult) {
            ConnectionResult result = (ConnectionResult)this.extraData;
            List<String> connectResult = result.getWords();
            TileList item;
            if(connectResult != null && connectResult.size() > 0) {
                String placedWord = null;
                Iterator wordIterator = connectResult.iterator();

                while(wordIterator.hasNext()) {
                    placedWord = (String)wordIterator.next();
                    item = this.findWordInfoByWord(placedWord);
                    if(item != null) {
                        Iterator letterIterator = item.iterator();

                        while(letterIterator.hasNext()) {
                            LetterTile status = (LetterTile)letterIterator.next();
                            status.setState(2);
                        }

                    }
                }

                this.multiTypeAdapter.notifyDataSetChanged();
            }

            if(this.levelDependency != null && this.levelDependency.isLevelCleared()) {
                return true;
            }

            List<PlacedWord> placedWordList = result.getLines();
            if(placedWordList != null && placedWordList.size() > 0) {
                Iterator placedIterator = placedWordList.iterator();

                while(placedIterator.hasNext()) {
                    PlacedWord placed = (PlacedWord)placedIterator.next();
                    TileList wordInfo = this.findWordInfoByWord(placed.getText());
                    if(wordInfo != null) {
                        LetterTile letter = wordInfo.get(placed.getPosition());
                        if(letter != null && letter.getState() != 4 && letter.getState() != 2) {
                            if(placed.getState() == 1) {
                                letter.setState(16);
                            } else if(placed.getState() == 2) {
                                letter.setState(32);
                            }
                        }
                    }
                }

                this.multiTypeAdapter.notifyDataSetChanged();
            }

            return true;
        }else {
            return false;
        }
    }

    /**
     * Posts to the view's message queue so the callback runs after the current attach callback
     * returns; if no CellHost is set by then, the notice is dropped.
     */
    final void notifyLayoutPrepared() {
        post(new Runnable() {
            @Override
            public void run() {
                if(viewPresenter != null) {
                    viewPresenter.onWordsLayoutPrepared();
                    Log.i("fzy", "onWordsLayoutPrepared---->");
                }
            }
        });
    }

    public CellHost getViewPresenter() {
        return this.viewPresenter;
    }

    private void stopBorderAnimation() {
        if(this.borderValueAnimator != null && this.borderValueAnimator.isRunning()) {
            this.borderValueAnimator.cancel();
            this.borderValueAnimator.removeAllUpdateListeners();
            this.borderValueAnimator.removeAllListeners();
            Log.d("zlei", "stopBorderAnimation");
        }

        this.drawBorder = false;
        this.borderRectFList.clear();
    }

    /**
     * Replaces the alpha byte of color with alpha and keeps the RGB bytes. alpha must
     * stay within 0 to 255 or it spills into the other bytes. For example, 128 on 0xcc4b2a05 gives
     * 0x804b2a05.
     */
    public int alphaEvaluator(int alpha, int color) {
        int red = (color >> 16) & 255;
        int green = (color >> 8) & 255;
        int blue = color & 255;
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    private void startBorderAnimation() {
        final int color = Color.parseColor("#cc4b2a05");
        this.borderPaint.setStrokeWidth(0.05F * layoutSize.letterSize);
        this.borderValueAnimator = ValueAnimator.ofInt(0, 255, 0);
        this.borderValueAnimator.setDuration(1500);
        this.borderValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                WordsGridLayout.this.borderColor = WordsGridLayout.this.alphaEvaluator(alpha, color);
                WordsGridLayout.this.postInvalidate();
            }
        });
        this.borderValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                WordsGridLayout.this.drawBorder = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                WordsGridLayout.this.drawBorder = false;
                WordsGridLayout.this.borderRectFList.clear();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                WordsGridLayout.this.drawBorder = false;
                WordsGridLayout.this.borderRectFList.clear();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        this.borderValueAnimator.start();
    }

    /**
     * Linear search of the shown words by name that returns the first match or -1; a repeated word
     * always resolves to its first TileList, and words not in totalList, such as those still
     * pending on a connection level, are not found.
     */
    private int findWordInfoIndexByWord(String word) {
        int count = this.totalList.size();

        for(int i = 0; i < count; ++i) {
            if(TextUtils.equals(this.totalList.get(i).name, word)) {
                return i;
            }
        }

        return -1;
    }

    private TileList findWordInfoByWord(String word) {
        int index = this.findWordInfoIndexByWord(word);
        return index >= 0?this.totalList.get(index):null;
    }

    private void notifyItemChanged(int pos) {
        int itemCount = this.multiTypeAdapter.getItemCount();
        if(pos >= 0 && pos < itemCount) {
            this.multiTypeAdapter.notifyItemChanged(pos);
        }

    }

    @Override
    public void onStatusChange(List<WordRow> wordStatuses) {
        if(wordStatuses != null && wordStatuses.size() != 0) {
            Log.i("fzy", "onStatusChange() size:" + wordStatuses.size());
            for (WordRow wordStatus : wordStatuses) {
                if(wordStatus.getState() == 5) {
                    this.totalList.indexOf(wordStatus.getText());
                    if(this.findWordInfoByWord(wordStatus.getText()) != null) {
                    }
                    continue;
                }

                // Copies each reported tile's state onto the shown tile at the same index; rows
                // whose word is not shown are ignored, and one notifyDataSetChanged follows the
                // whole batch.
                TileList wordInfo = this.findWordInfoByWord(wordStatus.getText());
                if(wordInfo != null) {
                    Log.d("zlei", "onStatusChange()-->wordStatus:" + wordStatus.getText());
                    List<LetterTile> tmpList = wordStatus.getTiles();

                    for(int i = 0; i < tmpList.size(); ++i) {
                        LetterTile letterStatus = tmpList.get(i);
                        LetterTile elemLetterStatus = wordInfo.get(letterStatus.getIndex());
                        elemLetterStatus.setState(letterStatus.getState());
                    }
                }
            }
            this.multiTypeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLetterStatusChange(HashMap<String, List<LetterTile>> letterStatuses) {
        if(letterStatuses != null && letterStatuses.size() != 0) {
            Log.i("fzy", "onLetterStatusChange() size:" + letterStatuses.size());
            Set<String> entrySet = letterStatuses.keySet();
            // Keys are copied into a list before the loop; each letter's state goes onto the shown
            // tile at letter.getIndex(), and words not in totalList are skipped.
            List<String> words = new ArrayList<>();
            words.addAll(entrySet);

            for (String word : words) {
                List<LetterTile> letters = letterStatuses.get(word);
                TileList wordInfo = this.findWordInfoByWord(word);
                if(wordInfo != null) {
                    for (LetterTile letter : letters) {
                        wordInfo.get(letter.getIndex()).setState(letter.getState());
                    }
                }
            }

            this.multiTypeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getDisplayRectFList(List<RectF> visibleWordRectFList) {
    }

    private RecyclerView getWordViewbyWord(String word) {
        int findWordPosition = findWordInfoIndexByWord(word);
        View childAt = mRecyclerView.getChildAt(findWordPosition);
        if(childAt != null)
            return (RecyclerView) childAt;
        return null;
    }

    @Override
    public HashMap<LetterTile, RectF> getAllLettersDisplayRectF() {
        HashMap<LetterTile, RectF> rectFHashMap = new HashMap<>();
        // Pairs adapter position i with RecyclerView child i, which holds while every word view is
        // attached in position order, the state the attach listener waits for before
        // notifyLayoutPrepared. Each word child is cast to a RecyclerView and its letter child j
        // is paired with tile j; getGlobalVisibleRect gives root-view coordinates of only the
        // visible part, so a clipped letter gets a smaller rectangle.
        int count = multiTypeAdapter.getItemCount();
        for (int i=0;i<count;i++) {
            TileList wordInfo = (TileList) multiTypeAdapter.getItem(i);
            View childAt = mRecyclerView.getChildAt(i);
            if(childAt != null) {
                RecyclerView wordView = (RecyclerView) childAt;

                for (int j=0;j<wordView.getChildCount();j++) {
                    View letterView = wordView.getChildAt(j);
                    LetterTile letterStatus = wordInfo.get(j);
                    if (letterStatus != null && letterView != null) {
                        Rect rect = new Rect();
                        letterView.getGlobalVisibleRect(rect);
                        rectFHashMap.put(letterStatus, new RectF(rect));
                    }
                }
            }else {
                Log.e("fzy", "getAllLettersDisplayRectF() can not get word view at pos:" + i);
            }
        }

        Log.d("zlei", "getAllLettersDisplayRectF() size:" + rectFHashMap.size());
        return rectFHashMap;
    }

    @Override
    public void setViewPresenter(CellHost viewPresenter) {
        this.viewPresenter = viewPresenter;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Posting keeps the rebuild out of the current layout pass; every later size change
        // repeats the layout with the stored data.
        super.onSizeChanged(w, h, oldw, oldh);
        isSizeChanged = true;
        post(updateRunnable);
        Log.i("fzy", "WordsGridLayout->onSizeChanged W:" + w + " H:" + h);
    }

    /**
     * calculateLayoutSizes result in pixels: row is the chosen column count, spanCount the words
     * stacked per column, and width and height the size given to the RecyclerView.
     */
    final class LayoutSize {
        public int row;
        public int lineNum;
        public int spanCount;
        public float letterSize;
        public int wordSpace;
        public int letterSpace;
        public int width;
        public int height;

        private LayoutSize() {
        }

        @Override
        public final String toString() {
            return "row:" + row + " lineNum:" + lineNum + " spanCount:" + spanCount
                    + " letterSize:" + letterSize + " wordSpace:" + wordSpace + " letterSpace:" + letterSpace
                    + " RV.W:" + width + " RV.H:" + height;
        }
    }

    /**
     * Binds one TileList to a word_item view and reads sizes from the enclosing layout's fields at
     * bind time, so each bind uses the latest updateLayoutSize values.
     */
    final class WordItemBinder extends DataBindingItemBinder {
        private WordsGridLayout layout;
        private Point itemSize;

        public WordItemBinder() {
            super();
            this.itemSize = new Point();
            layout = WordsGridLayout.this;
        }

        @Override
        protected final int getLayoutRes() {
            return R.layout.word_item;
        }

        @Override
        protected final int getVariableId() {
            return 5;
        }

        @Override
        protected final BindingViewHolder<WordItemBinding> inflateViewHolder(LayoutInflater inflater, ViewGroup parent) {
            return super.inflateViewHolder(inflater, parent);
        }

        @Override
        protected final void bindViewHolder(RecyclerView.ViewHolder holder, Object item)
        {
            this.bindWordItem((BindingViewHolder<WordItemBinding>) holder, (TileList) item);
        }

        @Override
        protected final RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group)
        {
            return super.inflateViewHolder(inflater, group);
        }

        @Override
        protected final void bindItem(BindingViewHolder holder, Object item) {
            this.bindWordItem((BindingViewHolder<WordItemBinding>) holder, (TileList) item);
        }

        private void bindWordItem(BindingViewHolder<WordItemBinding> holder, TileList item) {
            int pos = holder.getAdapterPosition();

            holder.getBinding().wordView.setLetterSize((int)layout.layoutSize.letterSize);
            if(pos >= 0) {
                // Uses the same pos / spanCount column rule as ItemSpaceDecoration, so every word
                // in a column gets the column width and one letter of height; pos 4 with spanCount
                // 3 is column 1. A pos of -1 skips sizing, a missing width is only logged, and the
                // same Point is reused for every bind.
                int linePos = pos / layout.layoutSize.spanCount;
                Integer lineSize = layout.wordSizeArray.get(linePos);
                if(lineSize != null) {
                    this.itemSize.set(lineSize, (int) layout.layoutSize.letterSize);
                    holder.getBinding().setPosition(this.itemSize);
                } else {
                    Log.e("fzy", "WordItemTemplate-->onBindViewHolder() on linewidth @:" + pos);
                }
            }

            holder.getBinding().setWord(item);
            super.bindItem(holder, item);
        }
    }

    /**
     * Adds wordSpace to the left of each item outside the first column, the same gaps totalSize
     * counted in calculateLayoutSizes; spanCount starts at 1 so the division works before the
     * first layout.
     */
    final class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int wordSpace;

        public ItemSpaceDecoration() {
            this.spanCount = 1;
            this.wordSpace = 0;
        }

        public final void setWordSpace(int wordSpace) {
            this.wordSpace = wordSpace;
        }

        public final void setSpanCount(int spanCount) {
            this.spanCount = spanCount;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int childPos = parent.getChildAdapterPosition(view);
            int linePos = childPos / this.spanCount;
            if(linePos > 0) {
                outRect.left = this.wordSpace;
            }
        }
    }
}

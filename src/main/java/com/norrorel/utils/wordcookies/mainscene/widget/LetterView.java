/*
 * Draws a ring of letter bitmaps, optionally with one letter in the middle, and turns finger drags
 * across them into a traced word. bindData stores the letters, Level and result; prepare then
 * builds one LetterNode per letter once the view has a size, reusing or saving ring angles and
 * self-rotations in the Level's LetterStatus list. On each touch, checkTouchRect grows
 * currentLetterList and pathNode and redraws the trace. On lift, checkLetters lets the
 * BasicPlayRule judge the word, tints and shakes the trace, and clears it after a delay. Shuffle
 * and enter animations chain ValueAnimators that gather nodes at the center and spread them again,
 * closing the touch and shuffle gates until the chain ends. Node order in letterNodeList is the
 * order the connection matrix, the status list and every index array refer to.
 */
package com.norrorel.utils.wordcookies.mainscene.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.sleepykitty.wordchoco.R;
import com.norrorel.utils.wordcookies.mainscene.cache.BitmapCache;
import com.norrorel.utils.wordcookies.mainscene.level2.ConnectionResult;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelData;
import com.norrorel.utils.wordcookies.mainscene.level2.LevelManager;
import com.norrorel.utils.wordcookies.mainscene.level2.MainScenePresenter;
import com.norrorel.utils.wordcookies.mainscene.model.LetterMapper;
import com.norrorel.utils.wordcookies.mainscene.progress.letter.LetterStatus;
import com.norrorel.utils.wordcookies.mainscene.level.Level;
import com.norrorel.utils.wordcookies.mainscene.play.BasicPlayRule;
import com.norrorel.utils.wordcookies.mainscene.play.FlyPlayRule;
import com.norrorel.utils.wordcookies.mainscene.play.HintPlayRule;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.norrorel.utils.wordcookies.utils.Interpolators;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;
import com.norrorel.utils.wordcookies.utils.RandomUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LetterView extends View implements View.OnTouchListener, MainScenePresenter.LetterBoardView {
    /**
     * Milliseconds a finished trace stays in its result color before resetRunnable clears it; a
     * new touch or lift clears it sooner.
     */
    private static final int PATH_RESET_DELAY_TIME = 500;
    /**
     * Fraction of a selected node's width that the shake moves it each way; a 180 px rect swings 9
     * px left and 9 px right.
     */
    private static final float SHAKE_AMPLITUDE = 0.05f;
    private static final int SHAKE_DURATION = 100;
    /**
     * Length in milliseconds of each half of a shuffle: gathering at the center and spreading out
     * again each take 400 ms.
     */
    private static final long SHUFFLE_DURATION = 400L;
    private static final int SHUFFLE_IN_DURATION = 500;
    /**
     * Scale applied to a node's drawn size while it is part of the current trace.
     */
    private static final float TOUCH_LETTER_SCALE = 1.1f;
    private static final int selfRotateAngleRange = 15;
    /**
     * Letters of the current board, read by position with valueAt; position i is paired with row i
     * of the connection matrix in specialShuffle and with saved status i in prepare.
     */
    protected SparseArray<BasicPlayRule.Letter> letterSparseArray;
    /**
     * Side in pixels of a single letter's square display rect; 60 dp by default, rescaled by
     * setLetterScale.
     */
    private int letterSize;
    /**
     * Distance in pixels from the view center to the center of each letter on the ring.
     */
    private int layoutRadius;
    /**
     * Set on the canvas at the start of onDraw so every paint draws anti-aliased and with bitmap
     * filtering, which keeps rotated letters smooth.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Drawable nodes, each inserted at its letter's index; buildDashPath, the shuffle index arrays
     * and the saved LetterStatus list all read nodes by their position here.
     */
    private List<LetterNode> letterNodeList;
    private BasicPlayRule basicPlayRule;
    /**
     * Centers of the letters accepted into the current trace, in order; generatePath turns them
     * into the drawn polyline.
     */
    private List<PointF> pathNode = new ArrayList<>();
    /**
     * Letters of the trace being drawn, in the order the finger reached them; checkTouchRect skips
     * any letter already found here.
     */
    private List<BasicPlayRule.Letter> currentLetterList = new ArrayList<>();
    /**
     * Set while resetRunnable is scheduled; touch handling checks it to clear the old trace and
     * remove the pending callback before starting a new stroke.
     */
    private volatile boolean resetPending = false;
    /**
     * Result of the last validateLetters call in checkTouchRect; checkLetters uses it to choose
     * between a delayed reset and an immediate one.
     */
    private boolean lastCheckValid = true;
    /**
     * Shared by every LetterNode and by the light overlay; each draw sets its own alpha and then
     * restores the previous one, so alphas don't carry over.
     */
    private Paint letterPaint;
    /**
     * Reused by calculatePosition to rotate the ring's top point; it is reset before each use.
     */
    private Matrix matrix;
    /**
     * Finger trace, rebuilt on every touch event; when it is not empty it is drawn and it also
     * hides the guide path.
     */
    private Path path;
    private Paint pathPaint;
    private RectF lightDisplayRectF;
    private Bitmap guideHandBitmap;
    private Rect guideHandRect;
    private RectF guideHandDisplayRectF;
    private int handSizeX;
    private int handSizeY;
    /**
     * Lines between connected letters, built by buildDashPath from the ConnectionResult matrix and
     * drawn only while drawDashPath is set.
     */
    private Path dashPath;
    /**
     * Polyline through the letters of the hinted word; the guide animator walks the hand bitmap
     * along it through mPathMeasure.
     */
    private Path guidePath;
    private Paint dashPathPaint;
    private ValueAnimator guidePathAnimator;
    private ValueAnimator shakeAnimator;
    private ValueAnimator shuffleOutAnimator;
    private ValueAnimator shuffleInAnimator;
    /**
     * Flashes the alpha of the letter being revealed, and of the light overlay, during the enter
     * animations.
     */
    private ValueAnimator specialLetterAlphaAnimator;
    /**
     * Measures guidePath so the guide animator can turn a 0..1 fraction into a point on it;
     * replaced whenever a non-empty guide is built.
     */
    private PathMeasure mPathMeasure;
    private boolean drawGuidePath;
    private boolean drawExtraLetter;
    /**
     * Scratch output for PathMeasure.getPosTan, holding the x and y of the hand's current point.
     */
    private float[] mCurrentPosition = new float[2];
    /**
     * Temporary pair of single-letter nodes used only by startSpecialAttachEnterAnimation; index 0
     * is the half already on the ring and the last entry is the half that fades in at the center.
     */
    private List<LetterNode> extraLetterNodeList;
    /**
     * Result from bindExtraData; a ready ConnectionResult puts the last letter in the center,
     * enables dashed links and selects the special shuffle.
     */
    private LevelData.LevelResult data;
    /**
     * True when prepare placed the last letter in the center instead of on the ring; cleared in
     * bindData and set again in prepare.
     */
    private boolean lastWordInCenter = false;
    private boolean drawDashPath = false;
    /**
     * Set on the first onSizeChanged; after that bindData lays out at once, since positions depend
     * on getWidth and getHeight.
     */
    private boolean isSizeChanged = false;
    private Bitmap lightBitmap;
    private boolean drawLightBitmap;
    private Rect lightBitmapRect;
    /**
     * Alpha for the light bitmap, driven by specialLetterAlphaAnimator in step with the revealed
     * letter's alpha.
     */
    private int lightAlpha;
    /**
     * Level bound in bindData; prepare reads and writes its LetterStatus list, and the enter
     * animations read its chapter, challenge and level.
     */
    private Level levelDependency;
    private CellHost viewPresenter;
    /**
     * Touch and shuffle gates: cleared while a shuffle or enter animation runs and set again in
     * its final onAnimationEnd; volatile so a change made on one thread is seen on another.
     */
    private volatile boolean enableTouch = true;
    private volatile boolean enableShuffle = true;
    /**
     * Side of the square in which the light bitmap is drawn, centered on the view; 78 dp by
     * default.
     */
    private int lightDisplaySize;

    /**
     * Every constructor ends in init, which builds the paints and bitmaps and leaves touch and
     * shuffle closed until an enter animation ends.
     */
    public LetterView(Context context) {
        super(context);
        init(null);
    }

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Recomputes letter size, ring radius and light size from their dp defaults; for example,
     * scale 0.8 on a 3x screen turns a 180 px letter into 144 px. Only nodes laid out after this
     * call use the new sizes, and lightDisplayRectF is rebuilt only in onSizeChanged.
     */
    public void setLetterScale(float scale) {
        Log.d("jdoe", "setLetterScale:" + scale);
        letterSize = (int) (DeviceUtils.dpToPx(getContext(), 60) * scale);
        layoutRadius = (int) (DeviceUtils.dpToPx(getContext(), 75) * scale);
        lightDisplaySize = (int) (DeviceUtils.dpToPx(getContext(), 78) * scale);
    }

    /**
     * Sets the default sizes, builds the paints for the trace and the dashed links, decodes the
     * guide hand and light bitmaps and closes both gates. A source rect for each bitmap is made
     * only when decoding returned one.
     */
    private void init(AttributeSet set) {
        letterSize = DeviceUtils.dpToPx(getContext(), 60);
        layoutRadius = DeviceUtils.dpToPx(getContext(), 75);
        lightDisplaySize = DeviceUtils.dpToPx(getContext(), 78);

        matrix = new Matrix();

        letterPaint = new Paint();
        letterPaint.setAntiAlias(true);

        path = new Path();
        pathPaint = new Paint();
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 6));
        // Default trace color; reset puts this same value back after a result color.
        pathPaint.setColor(Color.parseColor("#FFffefde"));
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        // Rounds the corners where trace segments meet, with a 90 px radius, so the polyline
        // through the letter centers bends smoothly.
        CornerPathEffect pathEffect = new CornerPathEffect(90);
        pathPaint.setPathEffect(pathEffect);

        dashPathPaint = new Paint();
        dashPathPaint.setAntiAlias(true);
        dashPathPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 2));
        dashPathPaint.setStyle(Paint.Style.STROKE);
        dashPathPaint.setColor(Color.WHITE);
        int dashLength = DeviceUtils.dpToPx(getContext(), 3);
        int dashGap = DeviceUtils.dpToPx(getContext(), 3);
        // On and off intervals of 3 dp each make the connection lines dashed; phase 0 starts each
        // line with a dash.
        DashPathEffect effect = new DashPathEffect(new float[] { dashLength, dashGap, dashLength, dashGap }, 0);
        dashPathPaint.setPathEffect(effect);
        dashPath = new Path();

        letterSparseArray = new SparseArray<>();
        letterNodeList = new ArrayList<>();

        // The view listens to its own touches, so onTouch handles the whole gesture.
        setEnabled(true);
        this.setOnTouchListener(this);

        // assist
        guidePath = new Path();
        // Initial measure over the still empty guide path; playGuidePath replaces it once a guide
        // has points.
        mPathMeasure = new PathMeasure(guidePath, false);

        // hand
        guideHandBitmap = CommonUtils.decodeBitmap(getContext(), R.drawable.guide_hand);
        if (guideHandBitmap != null) {
            guideHandRect = new Rect(0, 0, guideHandBitmap.getWidth(), guideHandBitmap.getHeight());
        }
        guideHandDisplayRectF = new RectF();

        handSizeX = DeviceUtils.dpToPx(getContext(), 36);
        handSizeY = DeviceUtils.dpToPx(getContext(), 46);

        // Both gates start closed; startSlideInShuffleAnimation or the end of an enter animation
        // opens them.
        enableShuffle = false;
        enableTouch = false;


        extraLetterNodeList = new ArrayList<>();
        Log.d("jdoe", "enableShuffle 9 disable");
        drawExtraLetter = false;

        lightBitmap = CommonUtils.decodeBitmap(getContext(), R.drawable.letter_light);
        if (lightBitmap != null) {
            lightBitmapRect = new Rect(0, 0, lightBitmap.getWidth(), lightBitmap.getHeight());
        }
        drawLightBitmap = false;
        lightAlpha = 0;
    }

    /**
     * Stores the letters, level and result for a new board and hides the view until an enter
     * animation shows it. The dash path and center flag are cleared first so nothing from the
     * previous board is drawn. Layout runs here only if the view already has a size; otherwise
     * onSizeChanged calls prepare later.
     */
    @Override
    public void bindData(SparseArray<BasicPlayRule.Letter> letters, LevelData.LevelResult result, Level dependency) {
        levelDependency = dependency;
        setVisibility(INVISIBLE);
        bindExtraData(result);
        letterNodeList.clear();
        lastWordInCenter = false;
        dashPath.reset();
        letterSparseArray = letters;
        if (isSizeChanged) {
            prepare();
            postInvalidate();
        }
    }

    /**
     * Builds one LetterNode per letter. A ready ConnectionResult sends the last letter to the
     * center, and the other letters share the ring; otherwise every letter is on the ring. Angles
     * come from the Level's saved statuses when there are any; otherwise they are evenly spaced
     * with random self-rotation, and that new layout is saved unless the level is cleared. A ready
     * result also gets its dashed links, and the host's refresh is called last when a host is set.
     */
    private void prepare() {
        letterNodeList.clear();
        RandomUtils randomUtils = new RandomUtils();
        BitmapCache bitmapCache = BitmapCache.getInstance();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Log.d("jdoe", "prepare");
        // Only a ready ConnectionResult puts the last letter in the center.
        if (data != null && data instanceof ConnectionResult) {
            ConnectionResult connectionResult = (ConnectionResult) data;
            if (connectionResult.isReady()) {
                lastWordInCenter = true;
            }
        }

        List<LetterStatus> letterStatusList = levelDependency.getLetterStatuses();
        // Saved statuses are read by position i, so they must follow the order of
        // letterSparseArray and hold at least one entry per letter.
        boolean useStashedResources = letterStatusList != null && !letterStatusList.isEmpty();
        // A cleared level never has its layout saved, even when it was just randomized.
        boolean needUpdate = !levelDependency.isLevelCleared();
        if (lastWordInCenter) {
            for (int i = 0; i < letterSparseArray.size(); i++) {
                BasicPlayRule.Letter letter = letterSparseArray.valueAt(i);
                String letterName = letter.getLetter();
                float radian;
                float degree;
                if (useStashedResources) { // 直接使用之前计算好初始化方位
                    radian = letterStatusList.get(i).getSelfRotateAngle();
                } else {
                    radian = randomUtils.nextOffset();
                }

                // The last letter is centered at its plain size and keeps only its self-rotation;
                // no ring angle is computed for it.
                if (i == letterSparseArray.size() - 1) {
                    RectF displayRectF = calculateCenterPosition(letterSize);
                    buildSingleLetterBitmap(displayRectF, letter, bitmapCache, options, radian);
                    continue;
                } else {
                    if (useStashedResources) {
                        degree = letterStatusList.get(i).getRotateAngle();
                    } else {
                        // The remaining letters share the full circle; for example, 5 letters put
                        // the first four at 0, 90, 180 and 270 degrees.
                        degree = (360f * i) / (letterSparseArray.size() - 1);
                    }
                }

                // A one-character letter gets a single bitmap; a longer string is composed from
                // its first two characters by buildDoubleLetterBitmap.
                if (letterName.length() == 1) {
                    RectF displayRectF = calculatePosition(degree, letterSize);
                    buildSingleLetterBitmap(displayRectF, letter, bitmapCache, options, radian);
                } else { // 加入粘连字母
                    buildDoubleLetterBitmap(degree, letter, bitmapCache, options, radian);
                }
            }
        } else {
            for (int i = 0; i < letterSparseArray.size(); i++) {
                BasicPlayRule.Letter letter = letterSparseArray.valueAt(i);
                String letterName = letter.getLetter();
                float degree;
                float radian;
                if (useStashedResources) {
                    radian = letterStatusList.get(i).getSelfRotateAngle();
                } else {
                    radian = randomUtils.nextOffset();
                }


                if (useStashedResources) {
                    degree = letterStatusList.get(i).getRotateAngle();
                } else {
                    // Even spacing over all letters, e.g. 5 letters at 0, 72, 144, 216 and 288
                    // degrees.
                    degree = (360f * i) / letterSparseArray.size();
                }

                if (letterName.length() == 1) {
                    RectF displayRectF = calculatePosition(degree, letterSize);
                    buildSingleLetterBitmap(displayRectF, letter, bitmapCache, options, radian);
                } else { // 加入粘连字母
                    buildDoubleLetterBitmap(degree, letter, bitmapCache, options, radian);
                }
            }
        }

        Log.d("jdoe", "useStashedResources:" + useStashedResources);
        // Saves the fresh layout so later calls reuse it. Ring angles are recomputed with the same
        // formulas as above, with 0 for a centered last letter, and the self-rotations are read
        // back from the nodes.
        if (needUpdate && !useStashedResources) {
            float[] randomRotateAngle = new float[letterSparseArray.size()];
            if (lastWordInCenter) {
                for (int i = 0; i < letterSparseArray.size(); i++) {
                    if (i == letterSparseArray.size() - 1) {
                        randomRotateAngle[i] = 0;
                    } else {
                        randomRotateAngle[i] = (360f * i) / (letterSparseArray.size() - 1);
                    }
                }
            } else {
                for (int i = 0; i < letterSparseArray.size(); i++) {
                    randomRotateAngle[i] = (360f * i) / (letterSparseArray.size());
                }
            }

            List<LetterStatus> statusList = new ArrayList<>();
            for (int i = 0; i < letterSparseArray.size(); i++) {
                // Reads node i for letter i, so this relies on every letter having produced a
                // node; a bitmap that failed to load leaves the node list shorter than the letter
                // array.
                LetterStatus status = new LetterStatus(letterNodeList.get(i).getLetter());
                status.setRotateAngle(randomRotateAngle[i]);
                status.setSelfRotateAngle(letterNodeList.get(i).rotateAngle);
                statusList.add(status);
            }
            levelDependency.setLetterStatuses(statusList);
        }

        // Links are built only after every node exists, because buildDashPath reads their centers.
        if (data != null && data instanceof ConnectionResult) {
            ConnectionResult connectionResult = (ConnectionResult) data;
            if (connectionResult.isReady()) {
                buildDashPath(connectionResult);
            }
        }
        if (viewPresenter != null) {
            viewPresenter.refresh();
        }
    }

    /**
     * Adds one dashed segment per connected pair, reading only the lower triangle j < i so each
     * pair is drawn once. For example, if row 2 is true at column 0, a line runs from node 2's
     * center to node 0's center. Row i is matched to position i in letterNodeList. The path is
     * only appended to, so bindData and the shuffle and enter endings reset dashPath before a
     * rebuild.
     */
    private void buildDashPath(ConnectionResult connectionResult) {
        boolean[][] adjacencyMatrix = connectionResult.getConnected();
        Log.d("jdoe", "adjacencyMatrix.length:" + adjacencyMatrix.length);
        for (int i = 0, l = adjacencyMatrix.length; i < l; i++) {
            LetterNode letterNodeCurrent = letterNodeList.get(i);
            Log.d("jdoe", "letterNodeCurrent :" + letterNodeCurrent.getLetter().getLetter());
            for (int j = 0; j < i; j++) {
                if (adjacencyMatrix[i][j]) {
                    Log.d("jdoe", "moveTo :" + letterNodeCurrent.getDisplayRectF().centerX() + ", " + letterNodeCurrent.getDisplayRectF().centerY());
                    dashPath.moveTo(letterNodeCurrent.getDisplayRectF().centerX(), letterNodeCurrent.getDisplayRectF().centerY());
                    LetterNode letterNode = letterNodeList.get(j);
                    Log.d("jdoe", "letterNode :" + letterNode.getLetter().getLetter());
                    Log.d("jdoe", "path :" + letterNodeCurrent.getLetter().getLetter() + "----" + letterNode.getLetter().getLetter());
                    Log.d("jdoe", "lineTo :" + letterNode.getDisplayRectF().centerX() + ", " + letterNode.getDisplayRectF().centerY());
                    dashPath.lineTo(letterNode.getDisplayRectF().centerX(), letterNode.getDisplayRectF().centerY());
                }
            }
        }
        drawDashPath = true;
    }

    /**
     * Looks up the letter's drawable through LetterMapper and reuses the shared BitmapCache,
     * decoding again on a miss or a recycled entry. A decode error returns without adding a node.
     * The node is inserted at the letter's index, which List.add accepts only when that index is
     * no greater than the list's current size.
     */
    private void buildSingleLetterBitmap(RectF displayRectF, BasicPlayRule.Letter letter, BitmapCache bitmapCache, BitmapFactory.Options options, float radian) {
        int id = LetterMapper.getInstance().getResId(letter.getLetter());
        Bitmap bitmap = bitmapCache.get(id);
        if (bitmap == null || bitmap.isRecycled()) {
            try {
                // inScaled false keeps the bitmap at its raw pixel size; drawing later scales it
                // into the display rect.
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), id, options);
                bitmapCache.put(id, bitmap);
            } catch (Exception | OutOfMemoryError e) {
                // 忽略加载错误
                return;
            }
        }
        LetterNode node = new LetterNode(letter, radian);
        node.setBitmap(bitmap);
        node.setDisplayRectF(displayRectF);
        node.setPaint(letterPaint);
        letterNodeList.add(letter.getLetterIndex(), node);
    }

    /**
     * Composes two single-letter bitmaps side by side into one square of adjustSize, placed on the
     * ring at degree. Both halves use one scale factor, chosen so their widths together fill the
     * square, and each half is centered vertically. Example: letterSize 180 gives adjustSize 240;
     * two 100×120 sources give scale 1.2, so each becomes 120×144, at x 0..120 and 120..240 and y
     * 48..192. If either source is missing, no node is added.
     */
    public void buildDoubleLetterBitmap(float degree, BasicPlayRule.Letter letter, BitmapCache bitmapCache, BitmapFactory.Options options, float radian) {
        Bitmap mixBitmap;
        // Shift left by two, then divide by three: letterSize × 4 / 3 in integer arithmetic, e.g.
        // 180 gives 240.
        int adjustSize = (letterSize << 2) / 3;
        RectF displayRectF = calculatePosition(degree, adjustSize);
        LetterMapper mapper = LetterMapper.getInstance();
        Bitmap bitmap1 = null;
        int id1 = mapper.getResId(letter.getLetter().substring(0, 1));
        bitmap1 = bitmapCache.get(id1);
        if (bitmap1 == null || bitmap1.isRecycled()) {
            try {
                bitmap1 = BitmapFactory.decodeResource(getContext().getResources(), id1, options);
                bitmapCache.put(id1, bitmap1);
                if (bitmap1 == null) {
                    return;
                }
            } catch (Exception | OutOfMemoryError e) {
                // 忽略加载错误
                return;
            }
        }
        Bitmap bitmap2 = null;
        int id2 = mapper.getResId(letter.getLetter().substring(1, 2));
        bitmap2 = bitmapCache.get(id2);
        if (bitmap2 == null || bitmap2.isRecycled()) {
            try {
                bitmap2 = BitmapFactory.decodeResource(getContext().getResources(), id2, options);
                bitmapCache.put(id2, bitmap2);
                if (bitmap2 == null) {
                    return;
                }
            } catch (Exception | OutOfMemoryError e) {
                // 忽略加载错误
                return;
            }
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (bitmap1 != null && !bitmap1.isRecycled() && bitmap2 != null && !bitmap2.isRecycled()) {
            float scale = (float) adjustSize / (bitmap1.getWidth() + bitmap2.getWidth());
            mixBitmap = Bitmap.createBitmap(adjustSize, adjustSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mixBitmap);
            int centerY = adjustSize / 2;
            int dst1X = (int) (bitmap1.getWidth() * scale);
            int dst1Y = (int) (bitmap1.getHeight() * scale);
            int dst2X = (int) (bitmap2.getWidth() * scale);
            int dst2Y = (int) (scale * bitmap2.getHeight());

            Rect srcRect1 = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
            Rect srcRect2 = new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
            Rect dstRect1 = new Rect(0, centerY - dst1Y / 2, dst1X, centerY + dst1Y / 2);
            Rect dstRect2 = new Rect(dst1X, centerY - dst2Y / 2, dst1X + dst2X, centerY + dst2Y / 2);

            canvas.drawBitmap(bitmap1, srcRect1, dstRect1, paint);
            canvas.drawBitmap(bitmap2, srcRect2, dstRect2, paint);
        } else {
            mixBitmap = null;
        }

        if (mixBitmap != null) {
            LetterNode node = new LetterNode(letter, radian);
            node.setBitmap(mixBitmap);
            node.setDisplayRectF(displayRectF);
            node.setPaint(letterPaint);
            letterNodeList.add(letter.getLetterIndex(), node);
        }
    }

    /**
     * Returns the square rect of side letterSize centered on the ring at angle offset. It starts
     * from the ring's top point (center x, center y minus layoutRadius) and rotates it about the
     * view center. Positive angles turn clockwise on screen, so 90 lands at (center x + radius,
     * center y). The point is truncated to whole pixels, and half sizes use integer division, so
     * an odd letterSize gives a rect one pixel narrower.
     */
    private RectF calculatePosition(float offset, int letterSize) {
        // getWidth() / 2 is integer division before it becomes a float, so an odd width centers on
        // the lower pixel.
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        float left;
        float top;
        float right;
        float bottom;

        float radius = layoutRadius;
        float x = centerX;
        float y = centerY - radius;
        matrix.reset();
        matrix.setRotate(offset % 360, centerX, centerY);
        float[] coordinate = new float[]{x, y};
        matrix.mapPoints(coordinate);

        x = (int) coordinate[0];
        y = (int) coordinate[1];
        left = x - letterSize / 2;
        top = y - letterSize / 2;
        right = x + letterSize / 2;
        bottom = y + letterSize / 2;
        return new RectF(left, top, right, bottom);
    }

    /**
     * Same square as calculatePosition but centered on the view itself, for the letter that sits
     * in the middle.
     */
    private RectF calculateCenterPosition(int letterSize) {
        float[] coordinate = new float[]{getWidth() / 2, getHeight() / 2};
        float x = (int) coordinate[0];
        float y = (int) coordinate[1];
        float left = x - letterSize / 2;
        float top = y - letterSize / 2;
        float right = x + letterSize / 2;
        float bottom = y + letterSize / 2;
        return new RectF(left, top, right, bottom);
    }

    /**
     * Draws back to front: dashed links, letters, light overlay, temporary halves, finger trace.
     * The guide and its hand are drawn only when no trace exists, so the user's own stroke
     * replaces the hint.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        if (drawDashPath) {
            canvas.drawPath(dashPath, dashPathPaint);
        }
        for (LetterNode node : letterNodeList) {
            node.draw(canvas);
        }
        if (drawLightBitmap) {
            // The light shares letterPaint, so its alpha applies only to this draw and the
            // previous alpha is put back.
            int alpha = letterPaint.getAlpha();
            letterPaint.setAlpha(lightAlpha);
            canvas.drawBitmap(lightBitmap, lightBitmapRect, lightDisplayRectF, letterPaint);
            letterPaint.setAlpha(alpha);
        }
        if (drawExtraLetter) {
            for (LetterNode node : extraLetterNodeList) {
                node.draw(canvas);
            }
        }
        if (!path.isEmpty()) {
            canvas.drawPath(path, pathPaint);
        }
        if (drawGuidePath) {
            if (path.isEmpty()) {
                canvas.drawPath(guidePath, pathPaint);
                if (guideHandBitmap != null) {
                    canvas.drawBitmap(guideHandBitmap, guideHandRect, guideHandDisplayRectF, pathPaint);
                }
            }
        }
    }

    /**
     * Length in ms of the reveal flash; the update listeners multiply the fraction by 3, giving
     * three phases of 500 ms each.
     */
    private static final int LETTER_FADE_IN_DURATION = 1500;

    /**
     * Lays the nodes out for the new size and rebuilds the light square around the center. prepare
     * reads levelDependency, which bindData sets. Once isSizeChanged is set, later bindData calls
     * lay out immediately.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("jdoe", "onSizeChanged");
        isSizeChanged = true;
        prepare();
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        lightDisplayRectF = new RectF(centerX - lightDisplaySize / 2, centerY - lightDisplaySize / 2,
                centerX + lightDisplaySize / 2, centerY + lightDisplaySize / 2);
        Log.d("jdoe", "lightDisplayRectF:" + lightDisplayRectF);
    }

    /**
     * Ignored completely while touch is closed. Down and move both try to add the letter under the
     * finger and redraw the trace; up and cancel end the stroke through checkLetters. The event
     * counts as handled only while a trace exists, so a down that hits no letter is reported as
     * not handled.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!enableTouch) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                checkTouchRect(event);
                break;
            case MotionEvent.ACTION_MOVE:
                checkTouchRect(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                checkLetters();
                break;
        }
        return !path.isEmpty();
    }

    /**
     * Ends a stroke. It clears any earlier result still on screen, joins the letters into a word,
     * and lets the play rule judge the word when the letters validate. An empty word resets at
     * once. Whether the trace then lingers depends on lastCheckValid from the last letter attempt,
     * not on the word's result.
     */
    private void checkLetters() {
        if (resetPending) {
            reset();
            removeCallbacks(resetRunnable);
        }

        if (currentLetterList.size() >= 0) {
            StringBuilder wordBuilder = new StringBuilder();
            for (BasicPlayRule.Letter letter : currentLetterList) {
                wordBuilder.append(letter.getLetter());
            }
            String word = wordBuilder.toString();
            // A lift with no letter selected, such as a tap between letters, just clears state.
            if (TextUtils.isEmpty(word)) {
                reset();
                removeCallbacks(resetRunnable);
                return;
            }

            if (basicPlayRule != null) {
                // The whole sequence is validated again, so checkWord runs only for letters the
                // rule accepts.
                if (basicPlayRule.validateLetters(currentLetterList)) {
                    int type = basicPlayRule.checkWord(word);
                    checkResult(type);
                }
            }

        }
        // lastCheckValid is the verdict on the last letter the finger tried to add. If it passed,
        // the colored path stays for PATH_RESET_DELAY_TIME (500 ms) before resetRunnable clears
        // it. resetPending marks that a clear is pending, so the next touch or lift can clear it at
        // once.
        if (lastCheckValid) { // 完全有效的笔画
            postDelayed(resetRunnable, PATH_RESET_DELAY_TIME);
            resetPending = true;
        } else {
            reset();
            removeCallbacks(resetRunnable);
        }
    }

    /**
     * Tints the trace by the rule's result code, shows a short toast and shakes every selected
     * node. Codes 0, 1, 2 and 5 each set their own color; any other code keeps the current color
     * but still shakes. The previous shake animator is stripped first, but only if it has stopped.
     */
    private void checkResult(int type) {
        switch (type) {
            case 0:
                // 匹配成功
                pathPaint.setColor(Color.parseColor("#3a511b"));
                Toast.makeText(getContext(), "WORD_MATCHED", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                pathPaint.setColor(Color.parseColor("#5c0905"));
                Toast.makeText(getContext(), "WORD_MISMATCHED", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                pathPaint.setColor(Color.parseColor("#a0720e"));
                Toast.makeText(getContext(), "WORD_ALREADY_MATCHED", Toast.LENGTH_SHORT).show();
                break;
            case 5:
                pathPaint.setColor(Color.parseColor("#8ce1d5"));
                Toast.makeText(getContext(), "WORD_EXTRA", Toast.LENGTH_SHORT).show();
                break;
        }
        postInvalidate();
        resetShakeAnim();
        // The value runs from 0 to 4 over 100 ms, and each unit is a quarter of the shake: out to
        // the left, back, out to the right, back.
        shakeAnimator = ValueAnimator.ofFloat(0f, 4f);
        shakeAnimator.setDuration(SHAKE_DURATION);
        shakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percent = (float) animation.getAnimatedValue();
                for (LetterNode node : letterNodeList) {
                    if (node.isSelected()) {
                        float width = node.getDisplayRectF().width();
                        // Piecewise offset: at 1 the node sits at minus 5 percent of its width, at
                        // 2 back at 0, at 3 plus 5 percent, at 4 back at 0. With width 180, value
                        // 0.5 gives -4.5 px and value 2.5 gives +4.5 px.
                        if (percent <= 1) {
                            node.setOffsetX(-percent * width * SHAKE_AMPLITUDE);
                        } else if (percent <= 2) {
                            node.setOffsetX(-(2 - percent) * width * SHAKE_AMPLITUDE);
                        } else if (percent <= 3) {
                            node.setOffsetX((percent - 2) * width * SHAKE_AMPLITUDE);
                        } else {
                            node.setOffsetX((4 - percent) * width * SHAKE_AMPLITUDE);
                        }
                    }
                }
                postInvalidate();
            }
        });
        shakeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                enableTouch = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        shakeAnimator.start();
        Log.d("jdoe", "shakeAnimator");
    }

    /**
     * Posted by checkLetters after a valid stroke, and removed whenever a reset happens sooner.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    /**
     * Returns the board to idle: empties the trace lists and the path, forwards the empty letter
     * list to the presenter, restores the default trace color, and undoes scale, shake offset and
     * selection on every node. It reopens shuffling but leaves enableTouch as it is.
     */
    private void reset() {
        currentLetterList.clear();
        pathNode.clear();
        path.reset();
        // The same list object is forwarded after clear, so the presenter sees no letters.
        MainScenePresenter.getInstance().forwardWordStatus(currentLetterList);
        resetPending = false;
        pathPaint.setColor(Color.parseColor("#FFffefde"));
        for (LetterNode node : letterNodeList) {
            node.setScale(1f);
            node.setOffsetX(0f);
            node.setSelected(false);
        }
        postInvalidate();
        enableShuffle = true;
        Log.d("jdoe", "enableShuffle 8");
    }

    /**
     * Adds at most one letter per event: the first node in list order that is not yet in the trace
     * and whose rotated hit area holds the finger. The letter is added on trial and kept only if
     * the play rule accepts the new sequence; a kept letter is enlarged and selected, and its
     * center joins pathNode. The trace is rebuilt to the finger whether or not a letter was added.
     */
    private void checkTouchRect(MotionEvent event) {
        // A new stroke while the previous result is still shown clears it at once instead of
        // waiting for the delayed reset.
        if (resetPending) {
            reset();
            removeCallbacks(resetRunnable);
        }
        for (LetterNode node : letterNodeList) {
            // indexOf compares with equals; a letter found in the trace is skipped, so it cannot
            // be entered twice.
            int position = currentLetterList.indexOf(node.getLetter());
            if (position < 0) {
                if (node.containsTouch(event)) {
                    currentLetterList.add(node.getLetter());
                    // Needs a bound play rule. A rejected letter is removed again, and
                    // lastCheckValid keeps the rejection for checkLetters.
                    lastCheckValid = basicPlayRule.validateLetters(currentLetterList);
                    if (lastCheckValid) {
                        node.setScale(TOUCH_LETTER_SCALE);
                        node.setSelected(true);
                        Log.d("jdoe", "add letter:" + node.getLetter().getLetter());
                        pathNode.add(new PointF(node.getDisplayRectF().centerX(), node.getDisplayRectF().centerY()));
                        MainScenePresenter.getInstance().forwardWordStatus(currentLetterList);
                    } else {
                        Log.d("jdoe", "route Invalid");
                        currentLetterList.remove(node.getLetter());
                    }
                    // Stops after the first hit, so one event never adds two letters even where
                    // hit areas overlap.
                    break;
                }
            }
        }
        generatePath(event);
        postInvalidate();
    }

    /**
     * Rebuilds path as a polyline through the accepted centers, then extends it to the finger's
     * position truncated to whole pixels. With no accepted letters the path stays empty, which
     * hides the trace and lets the guide show.
     */
    private void generatePath(MotionEvent event) {
        float finalX = 0;
        float finalY = 0;
        path.reset();
        if (pathNode != null && pathNode.size() > 0) {
            for (PointF point : pathNode) {
                // The point at index 0 starts the path with moveTo; each later point draws a
                // segment to it.
                if (pathNode.indexOf(point) == 0) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            if (event != null) {
                finalX = (int) event.getX();
                finalY = (int) event.getY();
                path.lineTo(finalX, finalY);
            }
        }
    }

    @Override
    public void bindPlayRule(BasicPlayRule rule) {
        basicPlayRule = rule;
    }

    /**
     * Starts a shuffle unless one is running, closing both gates until it ends. HintPlayRule
     * boards shuffle normally. FlyPlayRule boards use specialShuffle for a ready ConnectionResult
     * and a normal shuffle for one that is not ready. Without a ConnectionResult they reopen the
     * gates without moving.
     */
    @Override
    public synchronized void shuffle() {
        Log.d("jdoe", "shuffle:" + enableShuffle);
        if (!enableShuffle) return;

        enableShuffle = false;
        enableTouch = false;
        Log.d("jdoe", "enableShuffle 6 disable");

        // Strips listeners from the previous shuffle animators if they have stopped, before new
        // ones replace them.
        resetShuffleAnim();

        if (basicPlayRule instanceof HintPlayRule) {
            // 正常转轮
            normalShuffle();
        } else if (basicPlayRule instanceof FlyPlayRule) {
            if (data != null && data instanceof ConnectionResult) {
                ConnectionResult connectionResult = (ConnectionResult) data;
                if (connectionResult.isReady()) {
                    specialShuffle(connectionResult);
                } else {
                    normalShuffle();
                }
            } else {
                enableShuffle = true;
                enableTouch = true;
                Log.d("jdoe", "enableShuffle 5");
            }
        }
    }

    /**
     * Returns the list field itself, so changes made by a caller affect what is drawn and
     * hit-tested.
     */
    @Override
    public List<LetterNode> getLetterNodeList() {
        return letterNodeList;
    }

    /**
     * Runs two chained animations. First every node slides to the view center while its
     * self-rotation unwinds to 0 (400 ms, decelerating). Then node i flies out to the old spot of
     * node indices[i] with a fresh random self-rotation (400 ms, fast-out-slow-in). Start rects
     * and center offsets are copied before any node moves, so both phases work from fixed values
     * while they edit the live rects. At the end the gates reopen and the saved statuses are
     * reordered.
     */
    private void normalShuffle() {
        RandomUtils randomUtils = new RandomUtils();

        final float centerX = getWidth() / 2;
        final float centerY = getHeight() / 2;
        final List<Float> rotateAngleList = new ArrayList<>();
        final List<RectF> rectFList = new ArrayList<>();
        final List<PointF> offsetPoints = new ArrayList<>();
        final List<Float> randomOffsetAngles = new ArrayList<>();
        for (LetterNode node : letterNodeList) {
            rotateAngleList.add(node.getRotateAngle());
            rectFList.add(new RectF(node.getDisplayRectF()));
            // Offset from each node's center to the view center: adding it in full moves the node
            // to the middle, and subtracting it from the center gives the node's old spot again.
            offsetPoints.add(new PointF(centerX - node.getDisplayRectF().centerX(), centerY - node.getDisplayRectF().centerY()));
            randomOffsetAngles.add(randomUtils.nextOffset());
        }
        // indices[i] names whose old spot node i takes; for example, [2, 0, 1] sends node 0 to
        // node 2's spot, node 1 to node 0's and node 2 to node 1's.
        Integer[] indices = RandomUtils.shuffledIndices(letterNodeList.size());

        shuffleInAnimator = ValueAnimator.ofFloat(0, 1);
        shuffleInAnimator.setDuration(SHUFFLE_DURATION);
        shuffleInAnimator.setInterpolator(new DecelerateInterpolator());
        shuffleInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                updateDisplayRectF(rectFList, progress, offsetPoints, rotateAngleList);
            }
        });
        shuffleInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateDisplayRectF(rectFList, 1, offsetPoints, rotateAngleList);
                if (shuffleOutAnimator != null) {
                    shuffleOutAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        shuffleOutAnimator = ValueAnimator.ofFloat(0, 1);
        shuffleOutAnimator.setDuration(SHUFFLE_DURATION);
        shuffleOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                updateNewDisplayRectF(rectFList, progress, offsetPoints, randomOffsetAngles, indices);
            }
        });
        shuffleOutAnimator.setInterpolator(Interpolators.fastOutSlowIn());
        shuffleOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateNewDisplayRectF(rectFList, 1, offsetPoints, randomOffsetAngles, indices);
                enableShuffle = true;
                enableTouch = true;
                synchronizeViewDataIfNeeded(indices);
                Log.d("jdoe", "enableShuffle 4");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        shuffleInAnimator.start();
    }

    /**
     * Moves each node from its copied rect by progress times its offset, as updateDisplayRectF
     * does, but turns the self-rotation toward the listed angle (progress × angle) instead of away
     * from it. At progress 1 a node sits at rect plus offset with exactly the listed angle.
     */
    private void updateSpecialAttachedDisplayRectF(List<RectF> rectFList, float progress, List<PointF> offsetPoints, List<Float> rotateAngleList) {
        for (int i = 0; i < letterNodeList.size(); i++) {
            float rotate = rotateAngleList.get(i);
            RectF destRect = rectFList.get(i);
            LetterNode node = letterNodeList.get(i);
            RectF rect = node.getDisplayRectF();
            rect.left = destRect.left + offsetPoints.get(i).x * progress;
            rect.right = destRect.right + offsetPoints.get(i).x * progress;
            rect.top = destRect.top + offsetPoints.get(i).y * progress;
            rect.bottom = destRect.bottom + offsetPoints.get(i).y * progress;
            // The rect is edited in place and then passed back, so setDisplayRectF recomputes the
            // hit area around the new center.
            node.setDisplayRectF(rect);
            node.setRotateAngle(progress * rotate);
        }
        postInvalidate();
    }

    /**
     * Slides node i from its copied rect by progress times offset i and shrinks its self-rotation
     * from the listed angle toward 0. Example: offset (100, -40), angle 12 and progress 0.5 give a
     * shift of (50, -20) and a rotation of 6. All lists are read by node position, so each needs
     * an entry per node.
     */
    private void updateDisplayRectF(List<RectF> rectFList, float progress, List<PointF> offsetPoints, List<Float> rotateAngleList) {
        for (int i = 0; i < letterNodeList.size(); i++) {
            float rotate = rotateAngleList.get(i);
            RectF destRect = rectFList.get(i);
            LetterNode node = letterNodeList.get(i);
            RectF rect = node.getDisplayRectF();
            rect.left = destRect.left + offsetPoints.get(i).x * progress;
            rect.right = destRect.right + offsetPoints.get(i).x * progress;
            rect.top = destRect.top + offsetPoints.get(i).y * progress;
            rect.bottom = destRect.bottom + offsetPoints.get(i).y * progress;
            node.setDisplayRectF(rect);
            node.setRotateAngle((1 - progress) * rotate);
        }
        postInvalidate();
    }

    /**
     * Places node i at the view center minus progress times the offset of node j = indices[i], so
     * at progress 1 it sits where node j's center was; its self-rotation grows from 0 to angle j.
     * The side comes from node i's own copied width and is used for both width and height, so a
     * node keeps its size while taking another node's spot.
     */
    private void updateNewDisplayRectF(List<RectF> rectFList, float progress, List<PointF> offsetPoints, List<Float> rotateAngleList, Integer[] indices) {
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        for (int i = 0; i < letterNodeList.size(); i++) {
            int j = indices[i];
            float rotate = rotateAngleList.get(j);
            RectF destRect = rectFList.get(i);
            float width = destRect.width();
            LetterNode node = letterNodeList.get(i);
            RectF rect = node.getDisplayRectF();
            // Example: center (540, 400), offset j (0, 225), progress 1 and width 180 give a rect
            // from (450, 85) to (630, 265).
            rect.left = centerX - offsetPoints.get(j).x * progress - width/2;
            rect.right = centerX - offsetPoints.get(j).x * progress + width/2;
            rect.top = centerY - offsetPoints.get(j).y * progress - width/2;
            rect.bottom = centerY - offsetPoints.get(j).y * progress + width/2;
            node.setDisplayRectF(rect);
            node.setRotateAngle(progress * rotate);
        }
        postInvalidate();
    }

    /**
     * Shuffle for the centered layout. It keeps the last node in the middle and moves the ring
     * letters as one rotation of the ring, in either direction, so their cyclic order is kept. The
     * same gather-and-spread pair as normalShuffle then runs; the dashed links are hidden while
     * nodes move and rebuilt from the new centers at the end.
     */
    private void specialShuffle(ConnectionResult result) {
        HashMap<BasicPlayRule.Letter, List<BasicPlayRule.Letter>> map = new HashMap<>();
        boolean[][] adjacencyMatrix = result.getConnected();
        for (int i = 0; i < adjacencyMatrix.length; i++) {
            for (int j = 0; j < i; j++) {
                if (adjacencyMatrix[i][j]) {
                    BasicPlayRule.Letter currentLetter = letterSparseArray.valueAt(i);
                    List<BasicPlayRule.Letter> letterList = map.get(currentLetter);
                    if (letterList == null) {
                        letterList = new ArrayList<>();
                    }
                    letterList.add(letterSparseArray.valueAt(j));
                    map.put(currentLetter, letterList);
                }
            }
        }

        RandomUtils randomUtils = new RandomUtils();
        final float centerX = getWidth() / 2;
        final float centerY = getHeight() / 2;
        final List<Float> rotateAngleList = new ArrayList<>();
        final List<RectF> rectFList = new ArrayList<>();
        final List<PointF> offsetPoints = new ArrayList<>();
        final List<Float> randomOffsetAngles = new ArrayList<>();
        for (LetterNode node : letterNodeList) {
            rotateAngleList.add(node.getRotateAngle());
            rectFList.add(new RectF(node.getDisplayRectF()));
            offsetPoints.add(new PointF(centerX - node.getDisplayRectF().centerX(), centerY - node.getDisplayRectF().centerY()));
            randomOffsetAngles.add(randomUtils.nextOffset());
        }
        Integer[] indices = RandomUtils.shuffledIndices(letterNodeList.size());

        // indexFirst ends as the last entry of indices that is not the last node's index;
        // indexSecond counts entries equal to the last node's index and then gets one more.
        int indexFirst = 0;
        int indexSecond = 0;
        for (Integer index : indices) {
            if (index != letterNodeList.size() - 1) {
                indexFirst = index;
            } else {
                indexSecond++;
            }
        }
        indexSecond++;

        // The direction comes from comparing another shuffled entry with indexFirst, so either
        // stepping direction can result.
        boolean isAscending = indices[indexSecond % letterNodeList.size()] > indexFirst;
        Integer[] secondIndices = new Integer[letterNodeList.size()];
        // The last node keeps its own spot, node 0 takes spot indexFirst, and each next node steps
        // by one around the n - 1 ring spots. Example with 5 nodes and indexFirst 2: ascending
        // gives [2, 3, 0, 1, 4], descending gives [2, 1, 0, 3, 4].
        for (int i = 0; i < letterNodeList.size(); i++) {
            if (i == letterNodeList.size() - 1) {
                secondIndices[i] = i;
            } else if (i == 0) {
                secondIndices[i] = indexFirst;
            } else {
                int lastNumber = secondIndices[i - 1];
                // 除去最后一个字母，其他字母的规则
                if (isAscending) {
                    secondIndices[i] = (lastNumber + 1) % (letterNodeList.size() - 1);
                } else {
                    secondIndices[i] = (lastNumber - 1 + letterNodeList.size() - 1) % (letterNodeList.size() - 1);
                }
            }
        }

        shuffleInAnimator = ValueAnimator.ofFloat(0, 1);
        shuffleInAnimator.setDuration(SHUFFLE_DURATION);
        shuffleInAnimator.setInterpolator(new DecelerateInterpolator());
        shuffleInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                updateDisplayRectF(rectFList, progress, offsetPoints, rotateAngleList);
            }
        });

        shuffleInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The dashed links are hidden as soon as nodes begin to move, since they are drawn
                // from the old centers.
                drawDashPath = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateDisplayRectF(rectFList, 1, offsetPoints, rotateAngleList);
                if (shuffleOutAnimator != null) {
                    shuffleOutAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        shuffleOutAnimator = ValueAnimator.ofFloat(0, 1);
        shuffleOutAnimator.setDuration(SHUFFLE_DURATION);
        shuffleOutAnimator.setInterpolator(Interpolators.fastOutSlowIn());
        shuffleOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                updateNewDisplayRectF(rectFList, progress, offsetPoints, randomOffsetAngles, secondIndices);
            }
        });

        shuffleOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateNewDisplayRectF(rectFList, 1, offsetPoints, randomOffsetAngles, secondIndices);
                enableShuffle = true;
                enableTouch = true;
                // Rebuilds the links from the nodes' new centers; buildDashPath only appends, so
                // the old segments are cleared first.
                dashPath.reset();
                buildDashPath(result);
                drawDashPath = true;
                synchronizeViewDataIfNeeded(secondIndices);
                Log.d("jdoe", "enableShuffle 3");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        shuffleInAnimator.start();
    }

    /**
     * Rewrites the saved LetterStatus list after a shuffle so a later layout restores the shuffled
     * board. Status j gets the ring angle that status indices[j] had and node j's current
     * self-rotation; for example, indices [2, 0, 1] with saved angles [0, 120, 240] give [240, 0,
     * 120]. Nothing is written when no statuses were saved. Both loops index by position, so the
     * list must line up with letterNodeList and be no longer than indices.
     */
    private void synchronizeViewDataIfNeeded(Integer[] indices) {
        if (levelDependency == null) return;
        Log.d("jdoe", "specialShuffle needUpdate:" + !levelDependency.isLevelCleared());
        List<LetterStatus> statusList = levelDependency.getLetterStatuses();
        if (statusList != null && statusList.size() > 0) {
            Log.d("jdoe", "specialShuffle 原始记录不为空");
            float[] rotateAngleRef = new float[indices.length];
            int j = 0;
            for (LetterStatus status : statusList) {
                rotateAngleRef[j] = status.getRotateAngle();
                j++;
            }
            j = 0;
            for (LetterStatus status : statusList) {
                // 通过新View的字母位置，找旧坐标
                status.setRotateAngle(rotateAngleRef[indices[j]]);
                status.setSelfRotateAngle(letterNodeList.get(j).rotateAngle);
                j++;
            }
            levelDependency.setLetterStatuses(statusList);
        } else {
            Log.d("jdoe", "specialShuffle 原始记录为空，error!! data Lost");
        }
    }

    /**
     * Stores the result that decides the centered layout, the dashed links and the shuffle style;
     * it takes effect at the next prepare, shuffle or enter animation.
     */
    public void bindExtraData(LevelData.LevelResult result) {
        data = result;
    }

    /**
     * Strips animators when the view leaves the window. The endless guide animator is cancelled
     * even while it runs; each helper only touches an animator that is not running.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetShuffleAnim();
        if (guidePathAnimator != null) {
            guidePathAnimator.cancel();
            guidePathAnimator.removeAllUpdateListeners();
            guidePathAnimator.removeAllListeners();
        }
        resetShakeAnim();
        resetAlphaAnim();
    }

    private void resetShakeAnim() {
        if (shakeAnimator != null && !shakeAnimator.isRunning()) {
            shakeAnimator.cancel();
            shakeAnimator.removeAllUpdateListeners();
            shakeAnimator.removeAllListeners();
        }
    }

    private void resetShuffleAnim() {
        if (shuffleInAnimator != null && !shuffleInAnimator.isRunning()) {
            shuffleInAnimator.cancel();
            shuffleInAnimator.removeAllUpdateListeners();
            shuffleInAnimator.removeAllListeners();
        }
        if (shuffleOutAnimator != null && !shuffleOutAnimator.isRunning()) {
            shuffleOutAnimator.cancel();
            shuffleOutAnimator.removeAllUpdateListeners();
            shuffleOutAnimator.removeAllListeners();
        }
    }

    private void resetAlphaAnim() {
        if (specialLetterAlphaAnimator != null && !specialLetterAlphaAnimator.isRunning()) {
            specialLetterAlphaAnimator.cancel();
            specialLetterAlphaAnimator.removeAllUpdateListeners();
            specialLetterAlphaAnimator.removeAllListeners();
        }
    }

    /**
     * Shows a looping hint: a path through the nodes that spell wordKey, and a hand bitmap that
     * travels along it. Each character is matched against every node, so a character found on
     * several nodes adds a point for each in list order, and a character with no node adds
     * nothing. One pass lasts 1000 ms per character, e.g. 4000 ms for a four-letter key. The
     * previous guide animator is stripped first so two never run together.
     */
    public void playGuidePath(String wordKey) {
        if (guidePathAnimator != null) {
            guidePathAnimator.cancel();
            guidePathAnimator.removeAllUpdateListeners();
            guidePathAnimator.removeAllListeners();
        }

        if (!TextUtils.isEmpty(wordKey)) {
            guidePath.reset();
            for (int i = 0; i < wordKey.length(); i++) {
                String key = wordKey.substring(i, i + 1);
                for (LetterNode node : letterNodeList) {
                    if (TextUtils.equals(node.getLetter().getLetter(), key)) {
                        if (guidePath.isEmpty()) {
                            guidePath.moveTo(node.getDisplayRectF().centerX(), node.getDisplayRectF().centerY());
                        } else {
                            guidePath.lineTo(node.getDisplayRectF().centerX(), node.getDisplayRectF().centerY());
                        }
                    }
                }
            }
            Log.d("jdoe", "guidePath isEmpty:" + guidePath.isEmpty());
            if (!guidePath.isEmpty()) {
                drawGuidePath = true;
                // A new measure is built because PathMeasure reads the path's contours when it is
                // created.
                mPathMeasure = new PathMeasure(guidePath, false);
            }
            final float pathLength = mPathMeasure.getLength();

            guidePathAnimator = ValueAnimator.ofFloat(0f, 1f);
            guidePathAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Turns the fraction into a distance along the path; 0.25 on a 600 px path
                    // gives the point 150 px from its start.
                    mPathMeasure.getPosTan(pathLength * value, mCurrentPosition, null);
                    // 移动tag
                    float locationX = mCurrentPosition[0] + handSizeX / 5;
                    float locationY = mCurrentPosition[1] + handSizeY / 5;

                    guideHandDisplayRectF.top = locationY - handSizeY / 2;
                    guideHandDisplayRectF.bottom = locationY + handSizeY / 2;
                    guideHandDisplayRectF.left = locationX - handSizeX / 2;
                    guideHandDisplayRectF.right = locationX + handSizeX / 2;
                    postInvalidate();
                }
            });
            guidePathAnimator.setDuration(wordKey.length() * 1000);
            // The guide repeats until clearGuidePath or detach strips it.
            guidePathAnimator.setRepeatCount(ValueAnimator.INFINITE);
            guidePathAnimator.setRepeatMode(ValueAnimator.RESTART);
            guidePathAnimator.start();
        }
    }

    /**
     * Stops drawing the guide, and cancels and strips its animator.
     */
    public void clearGuidePath() {
        guidePath.reset();
        drawGuidePath = false;
        if (guidePathAnimator != null) {
            guidePathAnimator.cancel();
            guidePathAnimator.removeAllUpdateListeners();
            guidePathAnimator.removeAllListeners();
        }
    }

    /**
     * One drawable letter: a bitmap drawn into a display rect, rotated about the rect's own
     * center, scaled while selected, shifted sideways by the shake offset and faded by its own
     * alpha. The display rect is kept by reference, and setting it also rebuilds a smaller hit
     * rect used for touch tests.
     */
    public static final class LetterNode {
        private Bitmap bitmap;
        private Rect srcRect;
        private RectF displayRectF;
        /**
         * Self-rotation in degrees about the rect's center; LetterView reads this field directly
         * when it saves statuses.
         */
        private float rotateAngle;
        private BasicPlayRule.Letter letter;
        private Paint paint;
        private Matrix matrix;
        /**
         * 80 percent of the display rect on each side, centered the same way, so touches near a
         * letter's edge miss; a 180 px rect gives a 144 px hit square.
         */
        private RectF hitRect;
        /**
         * Reused destination rect for drawing, recomputed on every draw call.
         */
        private RectF drawRect;
        private boolean selected;
        private float offsetX;
        private float scale;
        /**
         * Per-node alpha from 0 to 255, applied to the shared paint only while this node draws.
         */
        private int alpha;

        public final void setOffsetX(float offsetX) {
            this.offsetX = offsetX;
        }

        public LetterNode(BasicPlayRule.Letter letter, float rotateAngle) {
            this.letter = letter;
            this.rotateAngle = rotateAngle;
            matrix = new Matrix();
            hitRect = new RectF();
            drawRect = new RectF();
            scale = 1f;
            offsetX = 0f;
            selected = false;
            alpha = 255;
        }

        /**
         * Keeps the rect without copying it, so later edits by the caller move the node directly;
         * callers that edit it call this again so the hit rect follows.
         */
        public final void setDisplayRectF(RectF rectF) {
            displayRectF = rectF;
            float centerX = displayRectF.centerX();
            float centerY = displayRectF.centerY();
            float height = displayRectF.height() * 0.8f;
            float width = displayRectF.width() * 0.8f;
            hitRect.left = centerX - width / 2;
            hitRect.top = centerY - height / 2;
            hitRect.right = centerX + width / 2;
            hitRect.bottom = centerY + height / 2;
        }

        /**
         * Draws nothing until a bitmap, a rect and a paint have all been set. The canvas is
         * rotated about the rect's center and restored afterwards, so the rotation affects only
         * this node. The paint's alpha is swapped in and restored the same way, because the paint
         * is shared.
         */
        public final void draw(Canvas canvas) {
            if (srcRect != null && displayRectF != null && paint != null) {
                if (bitmap != null) {
                    int alpha = paint.getAlpha();
                    canvas.save();
                    canvas.rotate(rotateAngle, (displayRectF.left + displayRectF.right) / 2, (displayRectF.top + displayRectF.bottom) / 2);
                    float centerX = displayRectF.centerX();
                    float centerY = displayRectF.centerY();
                    // Drawn size is the rect size times scale, centered, with the shake offset
                    // added horizontally; a 180 px square at scale 1.1 draws 198 px wide.
                    drawRect.left = centerX - displayRectF.height() * scale / 2 + offsetX;
                    drawRect.right = centerX + displayRectF.height() * scale / 2 + offsetX;
                    drawRect.top = centerY - displayRectF.width() * scale / 2;
                    drawRect.bottom = centerY + displayRectF.height() * scale / 2;
                    paint.setAlpha(this.alpha);
                    canvas.drawBitmap(bitmap, srcRect, drawRect, paint);
                    canvas.restore();
                    paint.setAlpha(alpha);
                }
            }
        }

        public final BasicPlayRule.Letter getLetter() {
            return letter;
        }

        /**
         * The source rect covers the whole bitmap, whose size is read at once, so the bitmap
         * passed in must not be null.
         */
        public final void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        public final RectF getDisplayRectF() {
            return displayRectF;
        }

        public final float getRotateAngle() {
            return rotateAngle;
        }

        public final void setRotateAngle(float rotateAngle) {
            this.rotateAngle = rotateAngle;
        }

        public final void setPaint(Paint paint) {
            this.paint = paint;
        }

        /**
         * Undoes the node's rotation by turning the touch point by the negative angle about the
         * hit rect's center, then tests it against the unrotated hit rect, which matches the
         * rotated area on screen. Example: a node rotated 90 degrees around (300, 300) maps a
         * touch at (300, 360) to (360, 300), inside a 144 px hit square.
         */
        public final boolean containsTouch(MotionEvent event) {
            boolean result = false;
            if (hitRect != null && displayRectF != null) {
                matrix.reset();
                matrix.setRotate(-rotateAngle, hitRect.centerX(), hitRect.centerY());
                float[] coordinate = new float[]{event.getX(), event.getY()};
                matrix.mapPoints(coordinate);
                result = hitRect.contains(coordinate[0], coordinate[1]);
            }
            return result;
        }

        public final void setScale(float scale) {
            this.scale = scale;
        }

        public final boolean isSelected() {
            return selected;
        }

        public final void setSelected(boolean selected) {
            this.selected = selected;
        }

        public final void setAlpha(int alpha) {
            this.alpha = alpha;
        }
    }

    public CellHost getViewPresenter() {
        return viewPresenter;
    }

    @Override
    public void setViewPresenter(CellHost presenter) {
        this.viewPresenter = presenter;
    }

    /**
     * Enter animation for a plain ring. Every node is snapped to the view center with no rotation,
     * and the view fades in over 200 ms. Then each node spreads back to its own prepared spot and
     * angle over 500 ms. The gates reopen and the listener is told when the spread ends.
     */
    private void startNormalEnterAnimation(TopWindowView.AnimationListener listener) {
        List<Float> rotateAngleList = new ArrayList<>();
        List<RectF> rectFList = new ArrayList<>();
        List<PointF> offsetPoints = new ArrayList<>();

        List<Float> angleList = new ArrayList<>();

        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        for (LetterNode node : letterNodeList) {
            rotateAngleList.add(node.getRotateAngle());
            rectFList.add(new RectF(node.getDisplayRectF()));
            offsetPoints.add(new PointF(centerX - node.getDisplayRectF().centerX(), centerY - node.getDisplayRectF().centerY()));
            angleList.add(node.getRotateAngle());
        }

        // Progress 1 with center offsets puts every node in the middle, with rotation 0, before
        // the view becomes visible.
        updateDisplayRectF(rectFList, 1, offsetPoints, rotateAngleList);


        // 初始状态
        setAlpha(0f);
        setVisibility(VISIBLE);
        // Identity indices make updateNewDisplayRectF return node i to its own copied offset and
        // angle.
        Integer[] indices = new Integer[letterNodeList.size()];
        for (int i = 0; i < letterNodeList.size(); i++) {
            indices[i] = i;
        }
        shuffleOutAnimator = ValueAnimator.ofFloat(0, 1);
        shuffleOutAnimator.setDuration(500);
        shuffleOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                updateNewDisplayRectF(rectFList, progress, offsetPoints, angleList, indices);
            }
        });
        shuffleOutAnimator.setInterpolator(Interpolators.fastOutSlowIn());
        shuffleOutAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateNewDisplayRectF(rectFList, 1, offsetPoints, angleList, indices);
                enableShuffle = true;
                enableTouch = true;
                Log.d("jdoe", "enableShuffle 2");
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animate().alpha(1).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                shuffleOutAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Enter animation for a board with a center letter. Ring nodes first appear at start spots
     * taken from the Level the host returns for this chapter, challenge and level, or else evenly
     * spaced from that level's loaded letters; the center letter starts hidden in the middle.
     * After the view fades in over 1000 ms, the center letter and the light flash in, the nodes
     * gather at the center, and then they spread to their prepared spots, where the dashed links
     * are rebuilt and the gates reopen.
     */
    private void startSpecialEnterAnimation(TopWindowView.AnimationListener listener) {
        Log.d("jdoe", "startSpecialEnterAnimation");
        List<Float> rotateAngleList = new ArrayList<>();
        List<PointF> offsetPoints = new ArrayList<>();

        List<RectF> initRectFList = new ArrayList<>();
        List<RectF> destRectFList = new ArrayList<>();
        List<PointF> destCenterOffsets = new ArrayList<>();
        List<PointF> destOffsetPoints = new ArrayList<>();
        List<Float> destRotateAngleList = new ArrayList<>();
        List<PointF> initOffsetPoints = new ArrayList<>();
        List<Float> initRotateAngleList = new ArrayList<>();

        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;

        setVisibility(INVISIBLE);
        Level baseLevel = null;
        if (viewPresenter != null) {
            // Needs levelDependency from bindData; when there is no host or no Level comes back,
            // the evenly spaced fallback is used.
            baseLevel = viewPresenter.getDependency(
                    levelDependency.getChapter(), levelDependency.getChallenge(), levelDependency.getLevel());
        }
        RandomUtils randomUtils = new RandomUtils();
        Log.d("jdoe", "baseDependency:" + baseLevel);

        LevelManager.LevelPosition position = new LevelManager.LevelPosition(
                levelDependency.getChapter(), levelDependency.getChallenge(), levelDependency.getLevel());

        LevelData levelData = LevelManager.getInstance().loadLevel(
                position.getChapterName(), position.getChallengeName(), position.getLevel());
        if (baseLevel != null) {
            List<LetterStatus> statuses = baseLevel.getLetterStatuses();
            if (statuses != null && !statuses.isEmpty()) {
                Log.d("jdoe", "使用上一关缓存数据");
                // Each current letter looks for saved statuses with the same text, and every match
                // adds a start spot, so the lists line up with the nodes only when each letter
                // matches exactly once.
                for (int i = 0; i < letterSparseArray.size(); i++) {
                    BasicPlayRule.Letter letter = letterSparseArray.valueAt(i);
                    int size = statuses.size();
                    for (int j = 0; j < size; j++) {
                        LetterStatus letterStashStatus = statuses.get(j);
                        if (TextUtils.equals(letter.getLetter(), letterStashStatus.getLetter().getLetter())) {
                            RectF displayRectF = calculatePosition(letterStashStatus.getRotateAngle(), letterSize);
                            Log.d("jdoe", "letterStashStatus:" + letterStashStatus.getLetter());
                            Log.d("jdoe", "index:" + j + ", displayRectF:" + displayRectF);
                            float rotateAngle = letterStashStatus.getRotateAngle();
                            Log.d("jdoe", "rotateAngle:" + rotateAngle);
                            float selfRotateAngle = letterStashStatus.getSelfRotateAngle();
                            initOffsetPoints.add(new PointF(displayRectF.centerX(), displayRectF.centerY()));
                            initRotateAngleList.add(selfRotateAngle);
                            destRectFList.add(displayRectF);
                        }
                    }
                }
            } else {
                Log.d("jdoe", "上一关数据 stashStatusList丢失，使用上一关默认样式, 数据随机");
                SparseArray<BasicPlayRule.Letter> stashLetters = levelData.getLetters();
                for (int i = 0, l = stashLetters.size(); i < l; i++) {
                    // Fallback start spots are spread evenly over the loaded level's letters, each
                    // with a random self-rotation.
                    RectF displayRectF = calculatePosition((360f * i) / stashLetters.size(), letterSize);
                    float selfRandomAngle = randomUtils.nextOffset();
                    initOffsetPoints.add(new PointF(displayRectF.centerX(), displayRectF.centerY()));
                    initRotateAngleList.add(selfRandomAngle);
                    destRectFList.add(displayRectF);
                }
            }
        } else {
            Log.d("jdoe", "上一关数据 baseDependency 丢失，使用上一关默认样式, 数据随机");
            SparseArray<BasicPlayRule.Letter> stashLetters = levelData.getLetters();
            for (int i = 0, l = stashLetters.size(); i < l; i++) {
                RectF displayRectF = calculatePosition((360f * i) / stashLetters.size(), letterSize);
                float selfRandomAngle = randomUtils.nextOffset();
                initOffsetPoints.add(new PointF(displayRectF.centerX(), displayRectF.centerY()));
                initRotateAngleList.add(selfRandomAngle);
                destRectFList.add(displayRectF);
            }
        }


        // The center node's target is the middle of the view at its own size; it is appended last
        // so its index matches the last node.
        LetterNode lastNode = letterNodeList.get(letterNodeList.size() - 1);
        destRectFList.add(new RectF(
                centerX - lastNode.getDisplayRectF().width() / 2, centerY - lastNode.getDisplayRectF().height() / 2,
                centerX + lastNode.getDisplayRectF().width() / 2, centerY + lastNode.getDisplayRectF().height() / 2));


        // The center node gets an offset to the middle, no rotation and alpha 0; ring nodes get
        // the offset from their prepared center to their start spot, plus their start
        // self-rotation. The current rects and angles are copied here as the final spread targets.
        for (LetterNode node : letterNodeList) {
            int index = letterNodeList.indexOf(node);
            if (index == letterNodeList.size() - 1) {
                offsetPoints.add(new PointF(centerX - node.getDisplayRectF().centerX(), centerY - node.getDisplayRectF().centerY()));
                rotateAngleList.add(0f);
                node.setAlpha(0);
            } else {
                PointF pointF = initOffsetPoints.get(index);
                offsetPoints.add(new PointF(pointF.x - node.getDisplayRectF().centerX(), pointF.y - node.getDisplayRectF().centerY()));
                rotateAngleList.add(initRotateAngleList.get(index));
            }
            initRectFList.add(new RectF(node.getDisplayRectF()));
            destRotateAngleList.add(node.getRotateAngle());
            RectF destRect = destRectFList.get(index);
            destCenterOffsets.add(new PointF(centerX - destRect.centerX(), centerY - destRect.centerY()));
            destOffsetPoints.add(new PointF(centerX - node.getDisplayRectF().centerX(), centerY - node.getDisplayRectF().centerY()));
        }

        drawDashPath = false;
        // Puts the nodes on their start spots; progress 1 here also sets every self-rotation to 0.
        updateDisplayRectF(initRectFList, 1, offsetPoints, rotateAngleList);

        setAlpha(1f);
        setVisibility(VISIBLE);


        specialLetterAlphaAnimator = ValueAnimator.ofFloat(0, 1);
        specialLetterAlphaAnimator.setDuration(LETTER_FADE_IN_DURATION);
        specialLetterAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Three phases over 1500 ms: alpha rises from 0 to 255, falls back to 0, then
                // rises to 255 again. Fraction 0.5 gives phase value 1.5 and alpha 127.
                float progress = (float) animation.getAnimatedValue() * 3;
                LetterNode node = letterNodeList.get(letterNodeList.size() - 1);
                if (progress <= 1) {
                    node.setAlpha((int) (255 * progress));
                    lightAlpha = (int) (255 * progress);
                } else if (progress <= 2) {
                    node.setAlpha((int) (255 * (2 - progress)));
                    lightAlpha = (int) (255 * (2 - progress));
                } else if (progress <= 3) {
                    node.setAlpha((int) (255 * (progress - 2)));
                    lightAlpha = (int) (255 * (progress - 2));
                }
                postInvalidate();
            }
        });
        specialLetterAlphaAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                drawLightBitmap = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                drawLightBitmap = false;
                letterNodeList.get(letterNodeList.size() - 1).setAlpha(255);
                postInvalidate();
                // Gathering starts only after the flash, and spreading only after gathering, so
                // the phases never overlap.
                shuffleInAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        shuffleInAnimator = ValueAnimator.ofFloat(0, 1);
        shuffleInAnimator.setDuration(SHUFFLE_DURATION);
        shuffleInAnimator.setInterpolator(new DecelerateInterpolator());
        shuffleInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Moves the nodes from their start spots toward the center while the rotation runs
                // from the start angle times (1 - progress) down to 0.
                updateDisplayRectF(destRectFList, progress, destCenterOffsets, rotateAngleList);
            }
        });

        shuffleInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateDisplayRectF(destRectFList, 1, destCenterOffsets, rotateAngleList);
                if (shuffleOutAnimator != null) {
                    shuffleOutAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        Integer[] indices = new Integer[letterNodeList.size()];
        for (int i = 0; i < letterNodeList.size(); i++) {
            indices[i] = i;
        }
        shuffleOutAnimator = ValueAnimator.ofFloat(0, 1);
        shuffleOutAnimator.setDuration(500);
        shuffleOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Spreads from the center to each node's prepared spot and self-rotation; identity
                // indices keep every node on its own target.
                updateNewDisplayRectF(initRectFList, progress, destOffsetPoints, destRotateAngleList, indices);
            }
        });
        shuffleOutAnimator.setInterpolator(Interpolators.fastOutSlowIn());
        shuffleOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The cast holds because startSlideInShuffleAnimation calls this only when data is
                // a ConnectionResult.
                ConnectionResult connectionResult = (ConnectionResult) data;
                if (connectionResult.isReady()) {
                    dashPath.reset();
                    buildDashPath(connectionResult);
                    drawDashPath = true;
                }

                updateNewDisplayRectF(initRectFList, 1, destOffsetPoints, destRotateAngleList, indices);
                enableShuffle = true;
                enableTouch = true;
                Log.d("jdoe", "enableShuffle 1");
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Alpha 0 overrides the visible state set above, so the 1000 ms fade reveals nodes that
        // are already in position.
        setAlpha(0f);
        animate().alpha(1).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                specialLetterAlphaAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Picks the enter animation. HintPlayRule boards use the plain ring animation. FlyPlayRule
     * boards with a ConnectionResult use the joined-letter animation when some letter string is
     * longer than one character, and the center-letter animation otherwise. FlyPlayRule boards
     * without one are just shown with the gates open.
     */
    public void startSlideInShuffleAnimation(TopWindowView.AnimationListener listener) {
        if (basicPlayRule instanceof HintPlayRule) {
            startNormalEnterAnimation(listener);
        } else if (basicPlayRule instanceof FlyPlayRule) {
            if (data != null && data instanceof ConnectionResult) {
                boolean specialLetter = isAttachedLettersLevel();
                if (specialLetter) {
                    startSpecialAttachEnterAnimation(listener);
                } else {
                    startSpecialEnterAnimation(listener);
                }
            } else {
                setVisibility(VISIBLE);
                enableShuffle = true;
                enableTouch = true;
                Log.d("jdoe", "enableShuffle 10");
            }
        }
    }

    /**
     * True as soon as one letter string is longer than one character, which is the case
     * buildDoubleLetterBitmap draws as a joined pair.
     */
    private boolean isAttachedLettersLevel() {
        // 粘连字母
        boolean isAttachedGroup = false;
        for (int i = 0; i < letterSparseArray.size(); i++) {
            BasicPlayRule.Letter letter = letterSparseArray.valueAt(i);
            if (letter.getLetter().length() > 1) {
                isAttachedGroup = true;
                break;
            }
        }
        return isAttachedGroup;
    }

    /**
     * Splits a joined letter that has no saved status into two single-letter nodes for the merge
     * animation. If a saved status matches its first character, that half appears at the saved
     * ring spot and angle and the second half waits hidden at the center. Otherwise a status
     * matching the second character is used the same way with the roles swapped. The visible ring
     * half is always added first and the hidden center half last; when neither half matches, or a
     * bitmap fails to load, nothing is added.
     */
    private void buildExtraLetterNode(List<LetterStatus> statusList, BasicPlayRule.Letter letter) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        LetterMapper mapper = LetterMapper.getInstance();
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        LetterStatus firstLetterStatus = null;
        for (LetterStatus status : statusList) {
            // There is no break, so when several statuses match, the last one wins.
            if (TextUtils.equals(letter.getLetter().substring(0, 1), status.getLetter().getLetter())) {
                firstLetterStatus = status;
            }
        }
        if (firstLetterStatus != null) {
            Bitmap bitmap1 = null;
            {
                int id1 = mapper.getResId(letter.getLetter().substring(0, 1));
                Bitmap bitmap = BitmapCache.getInstance().get(id1);
                if (bitmap == null || bitmap.isRecycled()) {
                    try {
                        bitmap = BitmapFactory.decodeResource(getContext().getResources(), id1, options);
                        BitmapCache.getInstance().put(id1, bitmap);
                    } catch (Exception | OutOfMemoryError e) {
                        // 忽略加载错误
                        return;
                    }
                }
                bitmap1 = bitmap;
            }
            // Indices 0 and 1 give the two halves their own Letter objects; these nodes live only
            // in extraLetterNodeList, so they are drawn but never hit-tested.
            BasicPlayRule.Letter letter1 = new BasicPlayRule.Letter(letter.getLetter().substring(0, 1), 0);
            LetterNode node1 = new LetterNode(letter1, firstLetterStatus.getSelfRotateAngle());
            node1.setDisplayRectF(calculatePosition(firstLetterStatus.getRotateAngle(), letterSize));
            node1.setAlpha(255);
            node1.setBitmap(bitmap1);
            node1.setPaint(letterPaint);

            Bitmap bitmap2 = null;
            {
                int id = mapper.getResId(letter.getLetter().substring(1, 2));
                Bitmap bitmap = BitmapCache.getInstance().get(id);
                if (bitmap == null || bitmap.isRecycled()) {
                    try {
                        bitmap = BitmapFactory.decodeResource(getContext().getResources(), id, options);
                        BitmapCache.getInstance().put(id, bitmap);
                    } catch (Exception | OutOfMemoryError e) {
                        // 忽略加载错误
                        return;
                    }
                }
                bitmap2 = bitmap;
            }
            BasicPlayRule.Letter letter2 = new BasicPlayRule.Letter(letter.getLetter().substring(1, 2), 1);
            LetterNode node2 = new LetterNode(letter2, 0);
            node2.setDisplayRectF(new RectF(
                    centerX - letterSize / 2, centerY - letterSize / 2,
                    centerX + letterSize / 2, centerY + letterSize / 2
            ));
            node2.setAlpha(0);
            node2.setBitmap(bitmap2);
            node2.setPaint(letterPaint);

            extraLetterNodeList.add(node1);
            extraLetterNodeList.add(node2);
        } else {
            LetterStatus secondLetterStatus = null;
            for (LetterStatus status : statusList) {
                if (TextUtils.equals(letter.getLetter().substring(1, 2), status.getLetter().getLetter())) {
                    secondLetterStatus = status;
                }
            }
            if (secondLetterStatus != null) {
                Bitmap bitmap1 = null;
                {
                    int id1 = mapper.getResId(letter.getLetter().substring(0, 1));
                    Bitmap bitmap = BitmapCache.getInstance().get(id1);
                    if (bitmap == null || bitmap.isRecycled()) {
                        try {
                            bitmap = BitmapFactory.decodeResource(getContext().getResources(), id1, options);
                            BitmapCache.getInstance().put(id1, bitmap);
                        } catch (Exception | OutOfMemoryError e) {
                            // 忽略加载错误
                            return;
                        }
                    }
                    bitmap1 = bitmap;
                }
                BasicPlayRule.Letter letter1 = new BasicPlayRule.Letter(letter.getLetter().substring(0, 1), 0);
                LetterNode node1 = new LetterNode(letter1, 0);
                node1.setDisplayRectF(new RectF(
                        centerX - letterSize / 2, centerY - letterSize / 2,
                        centerX + letterSize / 2, centerY + letterSize / 2
                ));
                node1.setAlpha(0);
                node1.setBitmap(bitmap1);
                node1.setPaint(letterPaint);

                Bitmap bitmap2 = null;
                {
                    int id = mapper.getResId(letter.getLetter().substring(1, 2));
                    Bitmap bitmap = BitmapCache.getInstance().get(id);
                    if (bitmap == null || bitmap.isRecycled()) {
                        try {
                            bitmap = BitmapFactory.decodeResource(getContext().getResources(), id, options);
                            BitmapCache.getInstance().put(id, bitmap);
                        } catch (Exception | OutOfMemoryError e) {
                            // 忽略加载错误
                            return;
                        }
                    }
                    bitmap2 = bitmap;
                }
                BasicPlayRule.Letter letter2 = new BasicPlayRule.Letter(letter.getLetter().substring(1, 2), 1);
                LetterNode node2 = new LetterNode(letter2, secondLetterStatus.getSelfRotateAngle());
                node2.setDisplayRectF(calculatePosition(secondLetterStatus.getRotateAngle(), letterSize));
                node2.setAlpha(255);
                node2.setBitmap(bitmap2);
                node2.setPaint(letterPaint);

                extraLetterNodeList.add(node2);
                extraLetterNodeList.add(node1);
            }
        }
    }

    /**
     * Same split as buildExtraLetterNode, for boards without saved statuses: the joined letter is
     * the last entry of letterSparseArray, and start spots are the evenly spaced slots of the
     * loaded level. The first character is looked up first and the first match wins; if it is
     * absent, the second character is looked up. When neither is found, the visible half takes the
     * last slot's angle and no self-rotation, e.g. 288 degrees with 5 loaded letters. The visible
     * half is added first, the hidden half last.
     */
    private void buildRandomExtraWord(List<Float> randomRotateAngleList, SparseArray<BasicPlayRule.Letter> stashLetters) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        LetterMapper mapper = LetterMapper.getInstance();
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        BasicPlayRule.Letter absentLetter = letterSparseArray.valueAt(letterSparseArray.size() - 1);
        // 找单个的字母
        float firstStashRotate = (360f * (stashLetters.size() - 1)) / stashLetters.size();
        float firstStashSelfRotate = 0;
        boolean handled = false;
        for (int i = 0; i < stashLetters.size(); i++) {
            BasicPlayRule.Letter stashLetter = stashLetters.valueAt(i);
            if (TextUtils.equals(stashLetter.getLetter(), absentLetter.getLetter().substring(0, 1))) {
                firstStashRotate = (360f * i) / stashLetters.size();
                // The self-rotation for slot i comes from the list built in the same slot order.
                firstStashSelfRotate = randomRotateAngleList.get(i);
                handled = true;
                break;
            }
        }
        if (!handled) {
            for (int i = 0; i < stashLetters.size(); i++) {
                BasicPlayRule.Letter stashLetter = stashLetters.valueAt(i);
                if (TextUtils.equals(stashLetter.getLetter(), absentLetter.getLetter().substring(1, 2))) {
                    firstStashRotate = (360f * i) / stashLetters.size();
                    firstStashSelfRotate = randomRotateAngleList.get(i);
                    break;
                }
            }
            Bitmap bitmap1 = null;
            {
                int id1 = mapper.getResId(absentLetter.getLetter().substring(0, 1));
                Bitmap bitmap = BitmapCache.getInstance().get(id1);
                if (bitmap == null || bitmap.isRecycled()) {
                    try {
                        bitmap = BitmapFactory.decodeResource(getContext().getResources(), id1, options);
                        BitmapCache.getInstance().put(id1, bitmap);
                    } catch (Exception | OutOfMemoryError e) {
                        // 忽略加载错误
                        return;
                    }
                }
                bitmap1 = bitmap;
            }
            BasicPlayRule.Letter letter1 = new BasicPlayRule.Letter(absentLetter.getLetter().substring(0, 1), 0);
            LetterNode node1 = new LetterNode(letter1, 0);
            node1.setDisplayRectF(new RectF(
                    centerX - letterSize / 2, centerY - letterSize / 2,
                    centerX + letterSize / 2, centerY + letterSize / 2
            ));
            node1.setAlpha(0);
            node1.setBitmap(bitmap1);
            node1.setPaint(letterPaint);

            Bitmap bitmap2 = null;
            {
                int id = mapper.getResId(absentLetter.getLetter().substring(1, 2));
                Bitmap bitmap = BitmapCache.getInstance().get(id);
                if (bitmap == null || bitmap.isRecycled()) {
                    try {
                        bitmap = BitmapFactory.decodeResource(getContext().getResources(), id, options);
                        BitmapCache.getInstance().put(id, bitmap);
                    } catch (Exception | OutOfMemoryError e) {
                        // 忽略加载错误
                        return;
                    }
                }
                bitmap2 = bitmap;
            }
            BasicPlayRule.Letter letter2 = new BasicPlayRule.Letter(absentLetter.getLetter().substring(1, 2), 1);
            LetterNode node2 = new LetterNode(letter2, firstStashSelfRotate);
            node2.setDisplayRectF(calculatePosition(firstStashRotate, letterSize));
            node2.setAlpha(255);
            node2.setBitmap(bitmap2);
            node2.setPaint(letterPaint);

            extraLetterNodeList.add(node2);
            extraLetterNodeList.add(node1);
        } else {
            Bitmap bitmap1 = null;
            {
                int id1 = mapper.getResId(absentLetter.getLetter().substring(0, 1));
                Bitmap bitmap = BitmapCache.getInstance().get(id1);
                if (bitmap == null || bitmap.isRecycled()) {
                    try {
                        bitmap = BitmapFactory.decodeResource(getContext().getResources(), id1, options);
                        BitmapCache.getInstance().put(id1, bitmap);
                    } catch (Exception | OutOfMemoryError e) {
                        // 忽略加载错误
                        return;
                    }
                }
                bitmap1 = bitmap;
            }
            BasicPlayRule.Letter letter1 = new BasicPlayRule.Letter(absentLetter.getLetter().substring(0, 1), 0);
            LetterNode node1 = new LetterNode(letter1, firstStashSelfRotate);
            node1.setDisplayRectF(calculatePosition(firstStashRotate, letterSize));
            node1.setAlpha(255);
            node1.setBitmap(bitmap1);
            node1.setPaint(letterPaint);

            Bitmap bitmap2 = null;
            {
                int id = mapper.getResId(absentLetter.getLetter().substring(1, 2));
                Bitmap bitmap = BitmapCache.getInstance().get(id);
                if (bitmap == null || bitmap.isRecycled()) {
                    try {
                        bitmap = BitmapFactory.decodeResource(getContext().getResources(), id, options);
                        BitmapCache.getInstance().put(id, bitmap);
                    } catch (Exception | OutOfMemoryError e) {
                        // 忽略加载错误
                        return;
                    }
                }
                bitmap2 = bitmap;
            }

            BasicPlayRule.Letter letter2 = new BasicPlayRule.Letter(absentLetter.getLetter().substring(1, 2), 1);
            LetterNode node2 = new LetterNode(letter2, 0);
            node2.setDisplayRectF(new RectF(
                    centerX - letterSize / 2, centerY - letterSize / 2,
                    centerX + letterSize / 2, centerY + letterSize / 2
            ));
            node2.setAlpha(0);
            node2.setBitmap(bitmap2);
            node2.setPaint(letterPaint);

            extraLetterNodeList.add(node1);
            extraLetterNodeList.add(node2);
        }
    }

    /**
     * Enter animation that forms a joined letter from two single letters. Start spots come from
     * the host's Level statuses or from evenly spaced loaded letters, and the joined letter is
     * split into two temporary halves, while the joined node waits hidden on the visible half's
     * spot. After the view fades in, the hidden half and the light flash in at the center. Then
     * both halves shrink to two thirds and slide together onto the joined node; the halves are
     * discarded, the joined node is shown and the gates reopen.
     */
    private void startSpecialAttachEnterAnimation(TopWindowView.AnimationListener listener) {
        extraLetterNodeList.clear();
        Log.d("jdoe", "startSpecialAttachEnterAnimation");
        setVisibility(INVISIBLE);
        Level baseLevel = null;
        Log.d("jdoe", "viewPresenter:" + viewPresenter);
        if (viewPresenter != null) {
            baseLevel = viewPresenter.getDependency(
                    levelDependency.getChapter(), levelDependency.getChallenge(), levelDependency.getLevel());
        }

        List<Float> randomRotateAngleList = new ArrayList<>();
        List<RectF> initRectFList = new ArrayList<>();
        List<PointF> offsetPoints = new ArrayList<>();
        List<PointF> initOffsetPoints = new ArrayList<>();
        List<Float> initRotateAngleList = new ArrayList<>();

        RandomUtils randomUtils = new RandomUtils();
        LevelManager.LevelPosition position = new LevelManager.LevelPosition(
                levelDependency.getChapter(), levelDependency.getChallenge(), levelDependency.getLevel());
        LevelData data = LevelManager.getInstance().loadLevel(
                position.getChapterName(), position.getChallengeName(), position.getLevel());
        if (baseLevel != null) {
            List<LetterStatus> statuses = baseLevel.getLetterStatuses();
            if (statuses != null && !statuses.isEmpty()) {
                Log.d("jdoe", "使用上一关缓存数据");
                for (int i = 0; i < letterSparseArray.size(); i++) {
                    BasicPlayRule.Letter letter = letterSparseArray.valueAt(i);
                    int size = statuses.size();
                    boolean handled = false;
                    for (int j = 0; j < size; j++) {
                        LetterStatus letterStashStatus = statuses.get(j);
                        if (TextUtils.equals(letter.getLetter(), letterStashStatus.getLetter().getLetter())) {
                            handled = true;
                            RectF displayRectF = calculatePosition(letterStashStatus.getRotateAngle(), letterSize);
                            Log.d("jdoe", "letterStashStatus:" + letterStashStatus.getLetter());
                            Log.d("jdoe", "index:" + j + ", displayRectF:" + displayRectF);
                            float rotateAngle = letterStashStatus.getRotateAngle();
                            Log.d("jdoe", "rotateAngle:" + rotateAngle);
                            float selfRotateAngle = letterStashStatus.getSelfRotateAngle();
                            Log.d("jdoe", "selfRotateAngle:" + selfRotateAngle);

                            initOffsetPoints.add(new PointF(displayRectF.centerX(), displayRectF.centerY()));
                            initRotateAngleList.add(selfRotateAngle);
                        }
                    }
                    // A letter with no saved status is treated as the joined one and split into
                    // halves.
                    if (!handled) {
                        buildExtraLetterNode(statuses, letter);
                    }
                }
            } else {
                Log.d("jdoe", "上一关数据 stashStatusList丢失，使用上一关默认样式, 数据随机");
                SparseArray<BasicPlayRule.Letter> stashLetters = data.getLetters();
                for (int i = 0, l = stashLetters.size(); i < l; i++) {
                    RectF displayRectF = calculatePosition((360f * i) / stashLetters.size(), letterSize);
                    float selfRandomAngle = randomUtils.nextOffset();
                    initOffsetPoints.add(new PointF(displayRectF.centerX(), displayRectF.centerY()));
                    initRotateAngleList.add(selfRandomAngle);
                }
                // The random angles just computed are passed on, so the visible half matches its
                // slot's rotation.
                buildRandomExtraWord(initRotateAngleList, stashLetters);
            }
        } else {
            Log.d("jdoe", "上一关数据 baseDependency 丢失，使用上一关默认样式, 数据随机");
            SparseArray<BasicPlayRule.Letter> stashLetters = data.getLetters();
            for (int i = 0, l = stashLetters.size(); i < l; i++) {
                RectF displayRectF = calculatePosition((360f * i) / stashLetters.size(), letterSize);
                float selfRandomAngle = randomUtils.nextOffset();
                initOffsetPoints.add(new PointF(displayRectF.centerX(), displayRectF.centerY()));
                initRotateAngleList.add(selfRandomAngle);
            }
            buildRandomExtraWord(initRotateAngleList, stashLetters);
        }

        // 最后一个移动到字首处
        LetterNode joinedNode = letterNodeList.get(letterNodeList.size() - 1);
        // extraLetterNodeList must hold both halves here; index 0 is the visible ring half in
        // every branch that adds them.
        RectF extraLetter1 = extraLetterNodeList.get(0).displayRectF;
        Log.d("jdoe", "move target:" + extraLetterNodeList.get(0).getLetter().getLetter());
        joinedNode.setDisplayRectF(new RectF(
                extraLetter1.centerX() - joinedNode.getDisplayRectF().width() / 2, extraLetter1.centerY() - joinedNode.getDisplayRectF().height() / 2,
                extraLetter1.centerX() + joinedNode.getDisplayRectF().width() / 2, extraLetter1.centerY() + joinedNode.getDisplayRectF().height() / 2));
        // The joined node takes the visible half's spot and angle, so the two halves later
        // converge on that spot.
        joinedNode.setRotateAngle(extraLetterNodeList.get(0).getRotateAngle());

        for (LetterNode node : letterNodeList) {
            int index = letterNodeList.indexOf(node);
            if (index == letterNodeList.size() - 1) {
                // The joined node stays where it was just placed (zero offset) and hidden; ring
                // nodes move to their start spots.
                offsetPoints.add(new PointF(0, 0));
                randomRotateAngleList.add(letterNodeList.get(index).getRotateAngle());
                node.setAlpha(0);
            } else {
                PointF pointF = initOffsetPoints.get(index);
                offsetPoints.add(new PointF(pointF.x - node.getDisplayRectF().centerX(), pointF.y - node.getDisplayRectF().centerY()));
                randomRotateAngleList.add(initRotateAngleList.get(index));
            }
            initRectFList.add(new RectF(node.getDisplayRectF()));
        }

        // Unlike updateDisplayRectF, this keeps the full listed angle at progress 1, so the start
        // angles and the joined node's angle show at once.
        updateSpecialAttachedDisplayRectF(initRectFList, 1, offsetPoints, randomRotateAngleList);


        // 初始状态
        setAlpha(1f);
        setVisibility(VISIBLE);

        specialLetterAlphaAnimator = ValueAnimator.ofFloat(0, 1);
        specialLetterAlphaAnimator.setDuration(LETTER_FADE_IN_DURATION);
        specialLetterAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue() * 3;
                // Flashes the hidden half, which is the last temporary node, in the same three
                // phases as the center letter.
                LetterNode node = extraLetterNodeList.get(extraLetterNodeList.size() - 1);
                if (progress <= 1) {
                    node.setAlpha((int) (255 * progress));
                    lightAlpha = (int) (255 * progress);
                } else if (progress <= 2) {
                    node.setAlpha((int) (255 * (2 - progress)));
                    lightAlpha = (int) (255 * (2 - progress));
                } else if (progress <= 3) {
                    node.setAlpha((int) (255 * (progress - 2)));
                    lightAlpha = (int) (255 * (progress - 2));
                }
                postInvalidate();
            }
        });
        specialLetterAlphaAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                drawExtraLetter = true;
                drawLightBitmap = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (LetterNode node : extraLetterNodeList) {
                }
                if (shuffleOutAnimator != null) {
                    shuffleOutAnimator.start();
                }
                drawLightBitmap = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Target points for the halves lie a third of letterSize to each side of the joined node's
        // center, along its rotated horizontal axis. With letterSize 180 and no rotation they are
        // 60 px left and right; each half shrinks from 180 to 120 px, so they meet at the center
        // and together span 240 px, the width of the joined bitmap.
        LetterNode destNode = letterNodeList.get(letterNodeList.size() - 1);
        float endAngle = letterNodeList.get(letterNodeList.size() - 1).getRotateAngle();
        Matrix matrix = new Matrix();
        matrix.setRotate(destNode.getRotateAngle(), extraLetterNodeList.get(0).getDisplayRectF().centerX(), extraLetterNodeList.get(0).getDisplayRectF().centerY());
        float[] coordinate1 = new float[]{destNode.getDisplayRectF().centerX() - letterSize / 3, destNode.getDisplayRectF().centerY()};
        matrix.mapPoints(coordinate1);
        PointF left = new PointF(coordinate1[0], coordinate1[1]);
        float[] coordinate2 = new float[]{destNode.getDisplayRectF().centerX() + letterSize / 3, destNode.getDisplayRectF().centerY()};
        matrix.mapPoints(coordinate2);
        PointF right = new PointF(coordinate2[0], coordinate2[1]);
        float leftMoveX = left.x - extraLetterNodeList.get(0).getDisplayRectF().centerX();
        float leftMoveY = left.y - extraLetterNodeList.get(0).getDisplayRectF().centerY();
        float rightMoveX = right.x - extraLetterNodeList.get(1).getDisplayRectF().centerX();
        float rightMoveY = right.y - extraLetterNodeList.get(1).getDisplayRectF().centerY();


        List<RectF> startRectFList = new ArrayList<>();
        List<Float> startRotateAngleList = new ArrayList<>();
        List<PointF> endOffsetPoints = new ArrayList<>();
        for (LetterNode node : extraLetterNodeList) {
            RectF rectF = node.getDisplayRectF();
            startRectFList.add(new RectF(rectF));
            startRotateAngleList.add(node.getRotateAngle());
        }

        endOffsetPoints.add(new PointF(leftMoveX, leftMoveY));
        endOffsetPoints.add(new PointF(rightMoveX, rightMoveY));

        shuffleOutAnimator = ValueAnimator.ofFloat(0, 1);
        shuffleOutAnimator.setDuration(500);
        shuffleOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                int i = 0;
                for (LetterNode node : extraLetterNodeList) {
                    RectF rectF = node.getDisplayRectF();
                    RectF srcRectF = startRectFList.get(i);
                    PointF pointF = endOffsetPoints.get(i);
                    float offsetX = pointF.x * progress;
                    float offsetY = pointF.y * progress;
                    // Size shrinks linearly to two thirds (1 - progress/3) while the center moves
                    // by progress times the target offset.
                    rectF.left = srcRectF.centerX() - srcRectF.width() * (1 - progress * 1 / 3) / 2 + offsetX;
                    rectF.top = srcRectF.centerY() - srcRectF.height() * (1 - progress * 1 / 3) / 2 + offsetY;
                    rectF.right = offsetX + srcRectF.centerX() + srcRectF.width() * (1 - progress * 1 / 3) / 2;
                    rectF.bottom = srcRectF.centerY() + srcRectF.height() * (1 - progress * 1 / 3) / 2 + offsetY;
                    node.setDisplayRectF(rectF);
                    // Both halves turn from 0 to the joined node's angle, so at the end they line
                    // up with it.
                    node.setRotateAngle(progress * endAngle);
                    i++;
                }
                postInvalidate();
            }
        });

        shuffleOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The halves are dropped and the joined node made opaque in the same frame, so the
                // finished letter replaces the two halves.
                drawExtraLetter = false;
                extraLetterNodeList.clear();
                letterNodeList.get(letterNodeList.size() - 1).setAlpha(255);
                postInvalidate();

                enableShuffle = true;
                enableTouch = true;
                Log.d("jdoe", "enableShuffle 1");
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        setAlpha(0f);
        animate().alpha(1).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                specialLetterAlphaAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

}

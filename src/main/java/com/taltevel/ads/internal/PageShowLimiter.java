/*
 * Decides whether an ad may show on a page, and records shows, keeping all state in one
 * multi-process preferences file. saveShowTime, recordDailyShow and recordPageShow write the last
 * show times, a daily counter shared by the policy's interval pages, and a counter for each page.
 * canShow reads these back and runs its checks in a fixed order: the cross-page interval and daily
 * cap (interval pages only), then the page's own interval, the new-user delay and the count
 * interval. The first check that fails makes the result false. Limits are read from ConfigManager
 * on every call, so config changes apply at once.
 */
package com.taltevel.ads.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltevel.ads.internal.config.ConfigManager;
import com.taltevel.ads.internal.model.VPage;
import com.taltevel.ads.internal.model.VPolicy;
import com.taltevel.ads.internal.multiprocesspreferences.MultiProcessPreferences;
import com.taltevel.ads.internal.utils.AppUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 通过数据存储展示的时间间隔, 和间隔次数
 */
public class PageShowLimiter {

    /**
     * Volatile so that a thread skipping the synchronized block in getInstance never sees a partly
     * built instance.
     */
    private static volatile PageShowLimiter instance;

    /**
     * The context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static PageShowLimiter getInstance(Context context) {
        if (instance == null) {
            synchronized (PageShowLimiter.class) {
                if (instance == null) {
                    instance = new PageShowLimiter(context);
                }
            }
        }
        return instance;
    }

    private PageShowLimiter(Context context) {
        // The application context is held, not the caller's, because the singleton outlives any
        // one screen.
        this.context = context.getApplicationContext();
    }

    private Context context;

    /**
     * A null policy or a null id list gives false, so the page skips the cross-page and daily
     * checks in canShow.
     */
    private boolean isIntervalPage(int pageId) {
        VPolicy policy = ConfigManager.getInstance(context).getPolicy();
        if (policy != null) {
            List<Integer> pageIdList = policy.getAdsIntervalPageIds();
            return pageIdList != null && pageIdList.contains(pageId);
        }

        return false;
    }

    /**
     * 缓存最后的展示的PageID 和对应的时间
     *
     * @param pageId
     */
    public final void saveShowTime(int pageId, long showTime) {
        // The per-page time is keyed by the page id as text, e.g. page 3 uses key "3", apart from
        // the "3cnt" count key.
        SharedPreferences sp = MultiProcessPreferences.getInstance().getPreferences(context, SP_FILE_INTERVAL);
        SharedPreferences.Editor editor = sp.edit();
        // save lastPage
        if (isIntervalPage(pageId)) {
            editor.putInt(KEY_LAST_PAGE_ID, pageId);
            editor.putLong(KEY_LAST_SHOW_TIME, showTime);

        }
        // save pageId show time
        editor.putLong(String.valueOf(pageId), showTime);
        editor.apply();
    }

    /**
     * 更新今日展示次数
     *
     * @param pageId
     */
    public final void recordDailyShow(int pageId) {
        SharedPreferences sp = MultiProcessPreferences.getInstance().getPreferences(context, SP_FILE_INTERVAL);
        SharedPreferences.Editor editor = sp.edit();
        // One counter is shared by all interval pages; canShow resets it once its 24-hour window
        // has passed.
        if (isIntervalPage(pageId)) {
            int counts = sp.getInt(KEY_SHOW_COUNTS_DAILY, 0);
            counts++;
            editor.putInt(KEY_SHOW_COUNTS_DAILY, counts);
        }
        editor.apply();
    }

    public final void recordPageShow(int pageId) {
        SharedPreferences sp = MultiProcessPreferences.getInstance().getPreferences(context, SP_FILE_INTERVAL);
        // This counter is never reset, and canShow tests it against the page's count interval.
        String countKey = getCountKey(pageId);
        int count = sp.getInt(countKey, 0);
        count++;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(countKey, count);
        editor.apply();
    }

    /**
     * 判断当前广告位是否可以展示
     *
     * @return
     */
    public final boolean canShow(int pageId) {
        String msg = "";

        SharedPreferences sp = MultiProcessPreferences.getInstance().getPreferences(context, SP_FILE_INTERVAL);
        // pageId 之间的限制
        boolean isOK;
        if (isIntervalPage(pageId)) {
            int lastPageId = sp.getInt(KEY_LAST_PAGE_ID, -1);
            long lastShowTime = sp.getLong(KEY_LAST_SHOW_TIME, 0);
            // 当前的page 不是上个page 时才限制间隔
            isOK = !(lastPageId != pageId && Math.abs(System.currentTimeMillis() - lastShowTime) <= getAdsIntervalMillis());
            if (!isOK) {
                msg = "距离其他广告位展示时间过短. 距离上一次展示时间 ： " + (System.currentTimeMillis() - lastShowTime) + ". AdsInterval : " + this.getAdsIntervalMillis();
            }

            //  day max show
            if (isOK && getAdsMaxShowDaily() > 0) {
                // 当前时间和上次展示的时间差大于1天 reset 日展示次数
                SharedPreferences.Editor editor = sp.edit();
                long showTimeDaily = sp.getLong(KEY_SHOW_TIME_DAILY, 0);
                // The window is a rolling 24 hours, not a calendar day. It begins at the first
                // check after the old window expires, e.g. 10:30 the next day rather than 10:00.
                if (System.currentTimeMillis() - showTimeDaily > TimeUnit.HOURS.toMillis(24)) {
                    editor.putLong(KEY_SHOW_TIME_DAILY, System.currentTimeMillis());
                    editor.putInt(KEY_SHOW_COUNTS_DAILY, 0);
                    editor.apply();
                }

                int showCountDaily = sp.getInt(KEY_SHOW_COUNTS_DAILY, 0);
                isOK = showCountDaily < getAdsMaxShowDaily();
                if (!isOK) {
                    msg = "达到一天最大展示次数. showCountDaily : " + showCountDaily + ". AdsMaxShowDaily : " + getAdsMaxShowDaily();
                }
            }
        } else {
            isOK = true;
        }

        // 每页广告位的限制
        if (isOK) {
            long pageShowTime = sp.getLong(String.valueOf(pageId), 0);
            // The comparison is strict: with a 10 min interval, a show exactly 10 min ago still
            // blocks. A page that was never shown reads 0 and passes.
            isOK = Math.abs(System.currentTimeMillis() - pageShowTime) > this.getPageIntervalMillis(pageId);
            if (!isOK) {
                msg = "没有达到当前广告位的展示时间. 距离上一次展示时间 ： " + (System.currentTimeMillis() - pageShowTime) + ". interval : " + this.getPageIntervalMillis(pageId);
            }
        }

        // 新用户的限制
        if (isOK) {
            long installDate = AppUtils.getInstallTime(context);
            // The delay counts from install time, so a page with no config (delay 0) is never held
            // back in practice.
            isOK = Math.abs(System.currentTimeMillis() - installDate) > getNewUserNoAdDelayMillis(pageId);
            if (!isOK) {
                msg = "新用户保护 . 当前时间距离安装时间为 ： " + (System.currentTimeMillis() - installDate) + ". 新用户保护时间 ： " + getNewUserNoAdDelayMillis(pageId);
            }
        }

        // getCountInterval never returns less than 1. Example interval 3: counts 0, 3 and 6 pass,
        // while 1, 2, 4 and 5 block.
        if (isOK && getCountInterval(pageId) > 0) {
            String countKey = getCountKey(pageId);
            int count = sp.getInt(countKey, 0);
            isOK = count % getCountInterval(pageId) == 0;
            if (!isOK) {
                msg = "没有达到当前广告位展示次数CountInterval. 当前次数 ： " + count + " 展示次数为 : " + getCountInterval(pageId);
            }
        }

        new StringBuilder("pageId : ").append(pageId).append(". canShow : ").append(isOK);
        if (!isOK) {
            new StringBuilder("pageId : ").append(pageId).append(". canShow : ").append(isOK).append(". reason : ").append(msg);
        }
        return isOK;
    }

    // milliseconds
    private long getNewUserNoAdDelayMillis(int pageId) {
        // The delay is given in minutes; a missing page config leaves it at 0.
        int minute = 0;

        VPage page = ConfigManager.getInstance(context).getPage(pageId);
        if (page != null) {
            minute = page.getNewUserNoAdDelay();
        }
        return TimeUnit.MINUTES.toMillis(minute);
    }

    // milliseconds
    private long getPageIntervalMillis(int pageId) {
        VPage page = ConfigManager.getInstance(context).getPage(pageId);
        // No page config means no page interval.
        return page != null ? TimeUnit.MINUTES.toMillis(page.getInterval()) : 0;
    }

    // milliseconds
    private long getAdsIntervalMillis() {
        VPolicy policy = ConfigManager.getInstance(context).getPolicy();
        return policy != null ? TimeUnit.MINUTES.toMillis(policy.getAdsInterval()) : 0;
    }

    private int getCountInterval(int pageId) {
        VPage page = ConfigManager.getInstance(context).getPage(pageId);
        // Never below 1, and an interval of 1 lets every count through, as with no page config.
        return page != null && page.getCountInterval() > 0 ? page.getCountInterval() : 1;
    }

    /**
     * 单日最大展示次数
     *
     * @return
     */
    private int getAdsMaxShowDaily() {
        VPolicy policy = ConfigManager.getInstance(context).getPolicy();
        // With no policy, the cap falls back to 15.
        return policy != null ? policy.getAdsMaxShowDaily() : 15;
    }

    /**
     * Short keys share the preferences file with the numeric per-page time keys and the "cnt"
     * count keys.
     */
    private static final String KEY_LAST_PAGE_ID = "lp";
    private static final String KEY_LAST_SHOW_TIME = "st";
    private static final String KEY_SHOW_COUNTS_DAILY = "scd";
    private static final String KEY_SHOW_TIME_DAILY = "std";
    private static String getCountKey(int pageId) {
        return pageId + "cnt";
    }

    /**
     * 时间间隔文件
     */
    private static final String SP_FILE_INTERVAL = "interval";
}

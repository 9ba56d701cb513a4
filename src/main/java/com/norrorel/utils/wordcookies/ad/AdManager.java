/*
 * Loads and shows native ads for each integer page id through NativeAdPlacement, and builds a
 * fresh placement object on each call. Each page id owns one LoadListenerGroup and one
 * ActionListenerGroup. Both are created on first use and attached to every placement built for
 * that page, so registered listeners hear events from all of those placements. showAd and
 * showDefaultAd first pass canShowAndCount, then take the first loaded ad; when none is ready they
 * start a load and return false. Each impression starts the next load for its page, and
 * AdDestroyListener destroys a shown ad when it closes.
 */
package com.norrorel.utils.wordcookies.ad;

import android.content.Context;
import android.util.SparseArray;

import com.taltevel.ads.AdException;
import com.taltevel.ads.CloseCallback;
import com.taltevel.ads.IAdActionListener;
import com.taltevel.ads.IAdLoadListener;
import com.taltevel.ads.NativeAdPlacement;
import com.taltevel.ads.VirgoSDK;
import com.taltevel.ads.formats.VNativeAd;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AdManager {
	/**
	 * Groups are created on first use and never removed, so a page id keeps the same group for the
	 * life of the process.
	 */
	private static SparseArray<LoadListenerGroup> loadListeners = new SparseArray<>();
	private static SparseArray<ActionListenerGroup> actionListeners = new SparseArray<>();
	/**
	 * Holds the last context passed to loadAd for each page, weakly, so this map alone does not
	 * keep it reachable; it is read when an impression triggers a reload.
	 */
	private static SparseArray<WeakReference<Context>> contexts = new SparseArray<>();

	public static synchronized void loadAd(Context context, int pageId) {
		NativeAdPlacement placement = new NativeAdPlacement.Builder(context, pageId)
				.withAdActionListener(getActionGroup(pageId))
				.withAdLoadListener(getLoadGroup(pageId)).build();
		// Overwrites any earlier context for this page. The placement gets both shared groups, so
		// its callbacks reach every listener registered for the page.
		contexts.put(pageId, new WeakReference<Context>(context));
		placement.loadAd(context);
	}

	public static synchronized boolean showAd(Context context, int pageId) {
		if (canShowAndCount(context, pageId)) {
			VNativeAd ad = getLoadedAd(context, pageId);
			if (ad != null) {
                // When isFullScreenAd(ad) holds, the ad gets a destroy listener and goes to showFullScreenAd;
                // otherwise the page is opened in InsetAdActivity and the call reports true.
                if (CommonUtils.isFullScreenAd(ad)) {
                    CommonUtils.setCloseCallback(ad, new AdDestroyListener(ad));
                } else {
                    InsetAdActivity.start(context, pageId);
                    return true;
                }
                return CommonUtils.showFullScreenAd(context, ad);
			} else {
				// With nothing loaded yet, this starts a load so a later call can show, and
				// reports false now. When canShowAndCount fails, no load is started at all.
				loadAd(context, pageId);
			}
		}
		return false;
	}

	/**
	 * Uses the fixed page 5. Unlike showAd, a loaded ad here goes straight to showFullScreenAd,
	 * and only ads for which isShownByExtension holds get the destroy callback.
	 */
	public static synchronized boolean showDefaultAd(Context context) {
		if (canShowAndCount(context, 5)) {
			VNativeAd ad = getLoadedAd(context, 5);
			if (ad != null) {
				if (CommonUtils.isShownByExtension(ad)) {
					CommonUtils.setCloseCallback(ad, new AdDestroyListener(ad));
				}
				return CommonUtils.showFullScreenAd(context, ad);
			} else {
				loadAd(context, 5);
			}
		}
		return false;
	}
	
	/**
	 * Listeners go only into page 5's group, so they hear load results for that page alone.
	 */
	public static void addLoadListener(IAdLoadListener listener) {
		if (listener != null) {
			getLoadGroup(5).addListener(listener);
		}
	}
	
	public static void removeLoadListener(IAdLoadListener listener) {
		getLoadGroup(5).removeListener(listener);
	}

	/**
	 * Returns the first of the placement's loaded ads, or null when the list is null or empty.
	 */
	public static VNativeAd getLoadedAd(Context context, int pageId) {
		List<VNativeAd> ads = new NativeAdPlacement.Builder(context, pageId)
				.withAdActionListener(getActionGroup(pageId)).build().getLoadedAds();
		if (ads != null && ads.size() > 0) {
			return ads.get(0);
		} else {
			return null;
		}
	}

    private static boolean canShowAndCount(Context context, int pageId) {
        NativeAdPlacement adPlacement = new NativeAdPlacement.Builder(context, pageId).build();
        // Every chance to show counts towards the page's count interval.
        boolean canShow = adPlacement.canShow();
        adPlacement.incrementCountInterval();
        return canShow;
    }

	/**
	 * Static synchronized, so it shares the AdManager.class lock with loadAd and showAd, and the
	 * unsynchronized add and remove listener methods still get serialized SparseArray access.
	 */
	private static synchronized LoadListenerGroup getLoadGroup(int pageId) {
		LoadListenerGroup group = loadListeners.get(pageId);
		if (group == null) {
			group = new LoadListenerGroup();
			loadListeners.put(pageId, group);
		}
		return group;
	}
	
	private static synchronized ActionListenerGroup getActionGroup(int pageId) {
		ActionListenerGroup group = actionListeners.get(pageId);
		if (group == null) {
			group = new ActionListenerGroup();
			actionListeners.put(pageId, group);
		}
		return group;
	}
	
	static final class LoadListenerGroup implements IAdLoadListener {
		private Set<IAdLoadListener> listeners = new HashSet<>();

		private LoadListenerGroup() {}
		
		final synchronized void addListener(IAdLoadListener listener) {
			if (listener!= null) {
				listeners.add(listener);
			}
		}
		
		final synchronized void removeListener(IAdLoadListener listener) {
			listeners.remove(listener);
		}

		@Override
		public final void onError(AdException error) {
			synchronized (this) {
				// Iterates over a copy, so a listener may add or remove itself from inside this
				// callback.
				for (IAdLoadListener listener : new ArrayList<>(listeners)) {
					listener.onError(error);
				}
			}
		}

		@Override
		public final void onAdLoaded(List<VNativeAd> ads) {
			// Uses the same copy-then-dispatch as onError. Listeners run while this group's lock
			// is held, so adding or removing a listener from another thread waits until dispatch
			// ends.
			synchronized (this) {
				for (IAdLoadListener listener : new ArrayList<>(listeners)) {
					listener.onAdLoaded(ads);
				}
			}
		}
	}
	
	static final class ActionListenerGroup implements IAdActionListener {
		private Set<IAdActionListener> listeners = new HashSet<>();

		private ActionListenerGroup() {}
		
		@Override
		public final void onVNativeAdImpression(VNativeAd ad) {
			synchronized (this) {
				for (IAdActionListener listener : listeners) {
					listener.onVNativeAdImpression(ad);
				}
			}
			// Every impression starts loading the next ad for that page, using the remembered
			// context and falling back to VirgoSDK.getContext() once it has been collected.
			WeakReference<Context> context = contexts.get(ad.getPageId());
			if (context != null && context.get() != null) {
				// Runs after the group's lock is released, so a reload never holds the group lock
				// while taking the AdManager.class lock.
				loadAd(context.get(), ad.getPageId());
			} else {
				loadAd(VirgoSDK.getContext(), ad.getPageId());
			}
		}

		@Override
		public final void onVNativeAdClick(VNativeAd ad) {
			synchronized (this) {
				for (IAdActionListener listener : listeners) {
					listener.onVNativeAdClick(ad);
				}
			}
		}
	}

    final static class AdDestroyListener extends CloseCallback {
        private VNativeAd ad;

        AdDestroyListener(VNativeAd vNativeAd) {
            this.ad = vNativeAd;
        }

        @Override
        final public void onClose() {
            super.onClose();
            if (ad != null) {
                ad.destroy();
                // Clearing the field turns a repeated onClose into a no-op instead of a second
                // destroy.
                ad = null;
            }
        }
    }
}

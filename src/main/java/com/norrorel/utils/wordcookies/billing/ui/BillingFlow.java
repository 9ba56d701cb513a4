/*
 * Drives the shop's billing state: it connects to PurchaseManager, queries owned purchases and
 * prices, and turns them into a sorted SKU list for a BillingView. Every path (connect, load,
 * purchase, consume, SKU query) ends in refreshInventory, which either queries purchases or feeds
 * an empty inventory straight into inventoryListener. onLoaded marks which items can be selected,
 * computes an integer state, shows the list and broadcasts when the ads-removed flag disagrees
 * with that state. The initialized and ownsNoAds fields are set once billing connects and change
 * how onLoaded picks the state.
 */
package com.norrorel.utils.wordcookies.billing.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.android.volley.Response;
import com.norrorel.utils.wordcookies.App;
import com.norrorel.utils.wordcookies.billing.AdsPurchaseState;
import com.norrorel.utils.wordcookies.billing.PurchaseManager;
import com.norrorel.utils.wordcookies.billing.ProductsResponse;
import com.norrorel.utils.wordcookies.billing.SkuItem;
import com.norrorel.utils.wordcookies.billing.SkuRepository;
import com.norrorel.utils.wordcookies.billing.checkout.SignatureVerifier;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;

import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingFlow {
	static {
		// 商品ID与图片编号的对应表，创建后没有被保存
		new HashMap<String, Integer>() {
			{
				put("gold1", 1);
				put("gold2", 2);
				put("gold3", 3);
				put("gold4", 4);
				put("gold5", 5);
				put("no_ads",  6);
				put("free",    7);
			}
		};
	}

	private BillingView uiCallback; // 通知UI的回调接口
	private Activity activity;
	private boolean initialized = false; // 初始化是否完成
	/**
	 * Taken from PurchaseManager.isReady() when billing connects; while initialized is true and
	 * this is false, onLoaded reports state 8.
	 */
	private boolean ownsNoAds;
	private SkuItem pendingItem; // 当前等待支付的项目

	private RequestListener<Object> consumeListener = new RequestListener<Object>() {
		@Override
		public void onSuccess(Object result) {
			// Both outcomes refresh, so the list reflects the consumed purchase or the unchanged
			// one after a failure.
			refreshInventory();
		}

		@Override
		public void onError(int responseCode, Exception error) {
			refreshInventory();
		}
	}; // 消耗完成后回调执行

	private RequestListener<Purchase> purchaseListener = new RequestListener<Purchase>() {
		// 支付成功
		@Override
		public void onSuccess(Purchase result) {
			if (pendingItem != null) {
				// consume only acts if the pending item already carries a purchase from an earlier
				// inventory load; a successful consume refreshes again through consumeListener.
				consume(pendingItem);
			}
			refreshInventory();
		}

		@Override
		public void onError(int responseCode, Exception error) {
			refreshInventory();
		}
	}; // 支付完成后回调执行

	private Response.Listener<ProductsResponse> skuQueryListener = new Response.Listener() {
		@Override
		public void onResponse(Object response) {
			// The response itself is ignored; refreshInventory reads the freshly loaded SKU data
			// from SkuRepository.
			refreshInventory();
		}
	}; // 查询商品完成后回调执行

	private Inventory.Callback inventoryListener = new Inventory.Callback() {

		@Override
		public void onLoaded(Inventory.Products inventory) {
			// The state values are used only in notifyStateChange, where 0, 1 and 6 mean ads not
			// removed and every other value means removed.
			int state = 5;
			List<SkuItem> resultList = new ArrayList<SkuItem>();
			List<SkuItem> subItems = loadSkuItems(inventory, "subs");
			List<SkuItem> inappItems = loadSkuItems(inventory, "inapp");
			Pair<Integer, SkuItem> subPair = querySkuQuota(subItems);			// 订阅商品中已购买的最高优先级商品
			Pair<Integer, SkuItem> inapPair = querySkuQuota(inappItems);		// 一次性商品中已购买的最高优先级商品
			SkuItem bestSub = subPair.second;
			SkuItem bestInapp = inapPair.second;

			// Starts at 1 when any SKU is listed; the loops below may raise it to 2, 3, 4 or 5.
			int subExpired = subItems.size() + inappItems.size() > 0 ? 1 : 0;
			// Once billing is connected and ownsNoAds is false, the state is 8 whatever the lists
			// hold, but selectability is then left unset.
			if(initialized && !ownsNoAds) {
				state = 8;
			} else if (subItems.size() + inappItems.size() <= 0) {
				// With both lists empty neither best item can exist, so this branch sets state 6.
				if (bestInapp == null) {
					state = bestSub != null ? 7 : 6;
				}
			} else {
				// A one-time purchase locks every subscription. Otherwise, when the best owned
				// subscription is in the top priority tier, items in that tier stay selectable
				// unless auto-renewing. Items above the owned priority are offered as upgrades,
				// and the rest are locked.
				for (SkuItem subItem : subItems) {
					// 已购买一次性商品时，订阅商品不可被选。
					if(bestInapp != null) {
						subItem.setCanSelect(false);
					} else if (bestSub != null){
						if(bestSub.getPriority() == subPair.first && subItem.getPriority() == subPair.first) {
							if(subItem.getPurchase() != null && subItem.getPurchase().autoRenewing) {
								subItem.setCanSelect(false);
							} else {
								subItem.setCanSelect(true);
							}
						} else if(bestSub.getPriority() < subItem.getPriority()) {
							subItem.setCanSelect(true);
						} else {
							subItem.setCanSelect(false);
						}
					} else {
						// 未购买任何商品，订阅商品可被选。
						subItem.setCanSelect(true);
					}

					// The last matching item decides: owning the top tier gives 4 if
					// auto-renewing, or 3 with the item made selectable again; a higher tier than
					// the owned one gives 2. For example, owning priority 1 with a priority 2
					// subscription listed gives 2.
					if(bestSub != null) {
						if(subItem.getPriority() == bestSub.getPriority() && bestSub.getPriority() == subPair.first) {
							if(bestSub.getPurchase().autoRenewing) {
								subExpired = 4;
							} else {
								subItem.setCanSelect(true);
								subExpired = 3;
							}
						} else if(subItem.getPriority() > bestSub.getPriority()) {
							subExpired = 2;
						}
					}
				}
				// 处理一次性商品
				for(SkuItem item : inappItems) {
					// A one-time item is selectable only when no subscription is owned and it
					// ranks above any owned one-time item; owning priority 2 leaves only
					// priorities 3 and up selectable.
					item.setCanSelect(!(bestSub != null || (bestInapp != null && item.getPriority() <= bestInapp.getPriority())));
					if(bestInapp != null) {
						subExpired = 5;
					}
				}
				// If any one-time item is owned and the list is non-empty, the inapp loop has
				// already forced this to 5.
				state = subExpired;
			}

			resultList.addAll(subItems);
			resultList.addAll(inappItems);
			// The lists come from HashMap values in no fixed order, so sorting gives the grid
			// ascending priority.
			Collections.sort(resultList, new PriorityComparator());
			uiCallback.showSkus(resultList);

			// 如果存在被购买的商品，通知SkuRepository处理
			if(hasPurchases(inventory)) {
				SkuRepository.getInstance().handlePurchases();
			}

			notifyStateChange(state);
		}
	};

	/**
	 * 构造一个新的支付流程对象
	 */
	public BillingFlow(Activity activity, BillingView uiCallback) {
		this.activity = activity;
		this.uiCallback = uiCallback;
	}

	public static void prepare() {
	}

	/**
	 * 取出指定类型的商品并填入库存中的购买和价格信息，相同优先级只保留一个（已购买的优先）
	 */
	private static List<SkuItem> loadSkuItems(Inventory.Products inventory, String itemType) {
		List<SkuItem> resultList = new ArrayList<SkuItem>();
		List<SkuItem> skuItems = new ArrayList<SkuItem>();
		Map<Integer, SkuItem> map = new HashMap<Integer, SkuItem>();

		skuItems.addAll(SkuRepository.getInstance().getSkuItems(itemType));
		for(SkuItem skuItem : skuItems) {
			// The product group is looked up by the item's own type string; a missing group leaves
			// the item's purchase and price as they were.
			Inventory.Product skuDetails = inventory.get(skuItem.getType());
			if(skuDetails != null) {
				skuItem.setPurchase(skuDetails.getPurchaseInState(skuItem.getProductId(), Purchase.State.PURCHASED));
				Sku detail = skuDetails.getSku(skuItem.getProductId());
				if(detail != null) {
					skuItem.setCurrency(detail.detailedPrice.currency);
					skuItem.setPrice(PurchaseManager.formatPurchasePrice(detail));
					skuItem.setPriceMicros(detail.detailedPrice.amount);
					skuItem.setTotalPrice(PurchaseManager.getPriceBeforeDiscount(skuItem));

				}
			}
			if (skuItem.isActive() || skuItem.getPurchase() != null) {
				if (map.containsKey(skuItem.getPriority())) {
					if(skuItem.getPurchase() != null) {
						map.put(skuItem.getPriority(), skuItem);
					}
				} else {
					map.put(skuItem.getPriority(), skuItem);
				}
			}
		}
		resultList.addAll(map.values());
		return resultList;
	}

	/**
	 * 找出已购买商品中优先级最高的一个，同时返回所有商品中的最高优先级
	 */
	private static Pair<Integer, SkuItem> querySkuQuota(List<SkuItem> resultList) {
		int bestPriority = 0;
		SkuItem skuItemPurchased = null;
		if (resultList != null && resultList.size() > 0) {
			for (SkuItem skuItem : resultList) {
				boolean ok = (skuItem != null && skuItem.getPurchase() != null);
				if (ok && (skuItemPurchased == null ||
						skuItemPurchased.getPriority() < skuItem.getPriority())) {
					skuItemPurchased = skuItem;
				}
				bestPriority = Math.max(skuItem.getPriority(), bestPriority);
			}
		}
		return new Pair<Integer, SkuItem>(bestPriority, skuItemPurchased);
	}

	/**
	 * 广告移除状态与当前购买状态不一致时发送广播
	 */
	private void notifyStateChange(int state) {
		// Broadcasts only on disagreement: state 8 while ads are not marked removed sends it, and
		// state 6 while they are marked removed also sends it. This method does not update
		// AdsPurchaseState itself.
		if (AdsPurchaseState.getInstance().isAdsRemoved() != (state != 0 && state != 1 && state != 6)) {
			Intent intent = new Intent("com.sleepykitty.wordchoco:7f308f942De0ceC612eEf3cf69A15feF");
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		}
	}

	private static boolean hasPurchases(Inventory.Products inventory) {
		// Counts purchases of both product types together, so one owned item of either type is
		// enough.
		return inventory.get("inapp").getPurchases().size() + inventory.get("subs").getPurchases().size() > 0;
	}

	/**
	 * 连接{@link PurchaseManager}
	 */
	public final void connectBilling() {
		PurchaseManager.getInstance(activity).connect(
				new Checkout.Listener() {

					@Override
					public void onReady(BillingRequests result) {
						// Set before refreshing, so the onLoaded reached from here already takes
						// the state 8 check into account.
						initialized = true;
						ownsNoAds = PurchaseManager.getInstance(activity).isReady();
						refreshInventory();

					}

					@Override
					public void onReady(BillingRequests result, String product, boolean supported) {
						// 不做任何处理
					}
				});
	}

	/**
	 * 通过查询获取最新的数据
	 */
	private void refreshInventory() {

		PurchaseManager manager = PurchaseManager.getInstance(activity);
		String packageName = SkuRepository.getInstance().getPackageName();
		// Both the signature check and a loaded repository are required before querying; otherwise
		// the UI is refreshed with an empty inventory.
		if (!(SignatureVerifier.verify(App.getInstance().getBillingCheckout(), packageName)
				&& SkuRepository.getInstance().isLoaded())) {
			// 校验未通过或数据未就绪时，以空库存刷新界面
			inventoryListener.onLoaded(Inventory.Products.empty());
		} else {
			Map<String, List<String>> skuPrefs = new android.support.v4.util.ArrayMap<String, List<String>>();
			skuPrefs.put("inapp", SkuRepository.getInstance().getSkuIds("inapp"));
			skuPrefs.put("subs", SkuRepository.getInstance().getSkuIds("subs"));
			// Purchases are queried only for the SKU ids the repository currently lists for each
			// type, and results arrive in inventoryListener.
			PurchaseManager.getInstance(activity).queryPurchases(inventoryListener, skuPrefs);
		}
	}

	/**
	 * 加载商品的详细细节
	 */
	public final void loadProducts(boolean force) {
		List<String> skuPrefs = new ArrayList<String>(3);
		skuPrefs.add("2");
		skuPrefs.add("1");
		skuPrefs.add("3");
		// The list holds the three ids passed to every SkuRepository.load call below.
		if (!DeviceUtils.isNetworkConnected(activity)) {
			// 当前无网络，以空库存刷新界面
			inventoryListener.onLoaded(Inventory.Products.empty());
		} else {
			// While ads are not marked removed, an empty inventory is shown first, so the grid is
			// cleared before real data arrives.
			if (!AdsPurchaseState.getInstance().isAdsRemoved()) {
				inventoryListener.onLoaded(Inventory.Products.empty());
			}

			if (SkuRepository.getInstance().isLoaded()) {
				// When data is already cached, the UI is refreshed from it at once and the reload
				// runs without a listener, so its results show only on a later refresh.
				refreshInventory();
				SkuRepository.getInstance().load(force, skuPrefs, null);
			} else {
				// 加载完成后由skuQueryListener刷新
				SkuRepository.getInstance().load(force, skuPrefs, skuQueryListener);
			}
		}
	}

	/**
	 * 启动支付流程
	 */
	public final void purchase(SkuItem skuItem) {
		PurchaseManager.getInstance(activity).launchPurchase(skuItem,
				purchaseListener);
		// Recorded after launching so purchaseListener knows which item to consume when the
		// purchase succeeds.
		pendingItem = skuItem;
	}

	/**
	 * 开始消耗流程
	 */
	public final void consume(SkuItem skuItem) {
		if (skuItem != null && skuItem.getPurchase() != null) {
			PurchaseManager.getInstance(activity).consumePurchase(skuItem.getPurchase(), consumeListener);
		}
	}


	final class PriorityComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			SkuItem src = (SkuItem) o1;
			SkuItem dest = (SkuItem) o2;
			// Ascending by priority, so priority 1 sorts before 3.
			return src.getPriority() - dest.getPriority();
		}
	}
}

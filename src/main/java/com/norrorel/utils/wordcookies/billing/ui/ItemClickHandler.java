/*
 * Turns a tapped grid object into a SkuItem and starts a purchase only for the gold packs and
 * no_ads; "free" and unknown product ids do nothing. A null tap is ignored, while an object of
 * another type makes the cast throw.
 */
package com.norrorel.utils.wordcookies.billing.ui;

import com.norrorel.utils.wordcookies.billing.SkuItem;

public final class ItemClickHandler {

	private BillingActivity activity;

	ItemClickHandler(BillingActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(Object obj) {
		SkuItem item = SkuItem.class.cast(obj);
		if (item != null) {
			switch (item.getProductId()) {
				case "gold1":
				case "gold2":
				case "gold3":
				case "gold4":
				case "gold5":
				case "no_ads":
					if (item != null) {
						activity.billingFlow.purchase(item);
					}
					break;
				case "free":
				default:
					break;
			}
		}
	}
}

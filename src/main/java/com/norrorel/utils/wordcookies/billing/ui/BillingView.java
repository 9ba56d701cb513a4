package com.norrorel.utils.wordcookies.billing.ui;

import com.norrorel.utils.wordcookies.billing.SkuItem;

import java.util.List;

/**
 * Interface that should be implemented by classes showing the SKU list.
 */
public interface BillingView {

	/**
	 * 查询库存后回调此函数。
	 *
	 * @param skuItem 所有的SKU展示在界面的Grid中
	 */
	void showSkus(List<SkuItem> skuItem);

}

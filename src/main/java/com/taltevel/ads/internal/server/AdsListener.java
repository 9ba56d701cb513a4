package com.taltevel.ads.internal.server;

import java.util.List;

/**
 * 请求广告的回调
 * 
 *
 */
public interface AdsListener {
	
	/**
	 * 请求广告成功
	 * @param offers
	 */
	public void onSuccess(List<AdOffer> offers); 
	
	/**
	 * 请求广告失败
	 * @param error
	 */
	public void onFailure(String error);
}

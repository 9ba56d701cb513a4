package com.taltevel.ads.internal.server;

/**
 * 广告获取
 * 
 *
 */
public interface AdsFetcher {

	/**
	 * 获取广告
	 */
	public void fetch();  ;
	
	
	public void setListener(AdsListener listener);
}

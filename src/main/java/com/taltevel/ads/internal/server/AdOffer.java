package com.taltevel.ads.internal.server;

import android.content.Context;

import com.taltevel.ads.internal.server.model.OfferInfo;
import com.taltevel.ads.internal.server.model.UrlInfo;
import com.taltevel.ads.internal.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告
 * 
 *
 */
public final class AdOffer {

	/**
	 * 广告标题
	 */
	private String title;

	private String reasonTitle;
	
	/**
	 * 应用描述
	 */
	private String appShortDesc;
	
	/**
	 * 按钮文案
	 */
	private String ctaBtn;
	
	/**
	 * 图标地址
	 */
	private String iconUrl;
	
	/**
	 * 广告图地址
	 */
	private String banner;
	
	/**
	 * 应用包名
	 */
	private String pkgName;

	private OfferInfo offer;
  
	private AdsFetcher fetcher;
	
	private Context context;

	public AdOffer(Context context) {
		super();
		this.context = context;
		fetcher = new DefaultAdsFetcher(context); 
	}
	
	public final void fetch(){
		fetcher.fetch();
	}
	
	public final void setListener(AdsListener listener){
		fetcher.setListener(listener);
	}
	
	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}
 
	public final String getReasonTitle() {
		return reasonTitle;
	}

	public final void setReasonTitle(String reasonTitle) {
		this.reasonTitle = reasonTitle;
	}

	public final String getAppShortDesc() {
		return appShortDesc;
	}

	public final void setAppShortDesc(String appShortDesc) {
		this.appShortDesc = appShortDesc;
	}

	public final String getCtaBtn() {
		return ctaBtn;
	}

	public final void setCtaBtn(String ctaBtn) {
		this.ctaBtn = ctaBtn;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getBanner() {
		return banner;
	}

	public final void setBanner(String banner) {
		this.banner = banner;
	}

	public final String getPkgName() {
		return pkgName;
	}

	public final void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public final long getTwoUrlSpan() {
		return offer.getTwoUrlSpan();
	}

	public final String getAppId() {
		return offer.getAppId();
	}

	public final long getPsCid() { 
		return offer.getPsCid();
	}

	public final String getAppIdPs() {
		return offer.getAppIdPs();
	}

	public final long getOfferConnectTimeout() {
		return offer.getOfferConnectTimeout();
	}

	public final long getOfferReadTimeout() {
		return offer.getOfferReadTimeout();
	}

	public final void setOffer(OfferInfo offer) {
		this.offer = offer;
	}

	public final int getOfferResolveTimeout() { 
		return offer.getOfferResolveTimeout();
	} 

	public final List<String> getClickUrls(boolean isPreClickUrl) {
		// 判断点击链接集是否已经安装过，然后区分判断是否预点击
		List<UrlInfo> urls = AppUtils.isAppInstalled(context, offer.getPkgName()) ? offer.getClickUrlsPs() : offer.getClickUrls();
		List<String> result = new ArrayList<String>();
		if (null != urls && urls.size() > 0) {
			for (UrlInfo urlInfo : urls) {
				if (isPreClickUrl) {
					if (urlInfo.isPreClickable()) {
						result.add(urlInfo.getClickUrl());
					}
				} else {
					result.add(urlInfo.getClickUrl());
				}
			}
		}
		return result;
	}

	public final List<String> getImpressionUrls() {
		List<UrlInfo> urls = AppUtils.isAppInstalled(context, offer.getPkgName()) ? offer.getClickUrlsPs() : offer.getClickUrls();
		List<String> result = new ArrayList<String>();
		if (null != urls && urls.size() > 0) {
			for (UrlInfo urlInfo : urls) {
				result.add(urlInfo.getImpressionUrl());
			}
		}
		return result;
	}

}

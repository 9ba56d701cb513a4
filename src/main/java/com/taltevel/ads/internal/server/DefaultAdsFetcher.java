package com.taltevel.ads.internal.server;

import android.content.Context;
import android.text.TextUtils;

import com.taltevel.ads.VirgoSDK;
import com.taltevel.ads.internal.policy.ApiUrlManager;
import com.taltevel.ads.internal.server.model.OfferInfo;
import com.taltevel.ads.internal.server.model.PsDevInfo;
import com.taltevel.ads.internal.server.model.ServerAdRequest;
import com.taltevel.ads.internal.server.model.ServerAdsInfo;
import com.taltevel.ads.internal.utils.AidManager;
import com.taltevel.ads.internal.utils.AppUtils;
import com.taltevel.ads.internal.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

public final  class DefaultAdsFetcher implements AdsFetcher{
	
	AdsListener listener;
	
	Context context;
	
	public DefaultAdsFetcher(Context context) {
		super();
		this.context = context;
	}

	@Override
	public final void fetch() {
		 
		TaskExecutor.getInstance().execute(new Runnable() { 
			private int adCount = 1; 
			@Override
			public final void run() {
				try {
					final Context appContext = context.getApplicationContext();
					final ServerAdRequest request = new ServerAdRequest();
					request.setClientInfo(CommonUtils.getClientInfo(appContext)); 
					request.setDeviceInfo(CommonUtils.getDeviceInfo(appContext));
					//普通设备信息
					PsDevInfo psDevInfo = new PsDevInfo();
					psDevInfo.setAndroidAdId(AppUtils.getAdvertisingId(appContext));
					psDevInfo.setAndroidId(AppUtils.getAndroidId(appContext));
					psDevInfo.setFbAid(AidManager.getInstance(VirgoSDK.getContext()).getAid());
					psDevInfo.setBtMac("");
					psDevInfo.setMac(AppUtils.getMacAddress("wlan0"));
					psDevInfo.setImei(AppUtils.getImei(appContext));
					psDevInfo.setVersionName(AppUtils.getVersionName(appContext));
					
					request.setPsDevInfo(psDevInfo);
					request.setAdCount(adCount);
					final AdsJsonRequest jsonRequest = new AdsJsonRequest(ApiUrlManager.getInstance().getUrl("affGetAd"), 
							request.toJsonObject(), new Response.Listener<JSONObject>() {
								@Override
								public final void onResponse(JSONObject response) {
									 ServerAdsInfo info = CommonUtils.parseServerAdsInfo(response);
									 List<OfferInfo> offers = new ArrayList<OfferInfo>();
									 if (null != info && null != info.getOffers()) {
										 StringBuilder sb = new StringBuilder();
										 sb.append("ad Sever : ").append(info.getOffers().size()); 
										 if (info.getOffers().size()>0) {
											 for (int i = 0; i < info.getOffers().size(); i++) {
												OfferInfo offerInfo = info.getOffers().get(i);
												if (null != offerInfo && !TextUtils.isEmpty(offerInfo.getPkgName()) && !TextUtils.isEmpty(offerInfo.getTitle()) && !AppUtils.isAppInstalled(context, offerInfo.getPkgName())) {
													offers.add(offerInfo);
												} 
											 }
											 if (offers.size() > 0){
												 if(listener!=null){
													 // 将服务端广告转换为 AdOffer
													 List<AdOffer> adOffers = new ArrayList<AdOffer>();
													 for (OfferInfo offer : offers) {
														 AdOffer adOffer = new AdOffer(context);
														 adOffer.setTitle(offer.getTitle());
														 adOffer.setReasonTitle(offer.getReason_title());
														 adOffer.setAppShortDesc(offer.getAppShortDesc());
														 adOffer.setIconUrl(offer.getIconUrl());
														 adOffer.setBanner(offer.getBanner());
														 adOffer.setPkgName(offer.getPkgName());
														 adOffer.setCtaBtn(offer.getCtaBtn());
														 adOffer.setOffer(offer);
														 adOffers.add(adOffer);
													 }
													 listener.onSuccess(adOffers);
												 }
												 return;
											 }
										 }
									 }
									 if(listener!=null){
										 listener.onFailure("no fill");
									 }
								}
							}, new Response.ErrorListener() {
								@Override
								public final void onErrorResponse(VolleyError error) {
									if (null != error) {
										 if(listener!=null){
											 listener.onFailure(error.getMessage());
										 }
									} else {
										 if(listener!=null){
											 listener.onFailure("unknow");
										 }
									}
								}
							});
					jsonRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1f));
					jsonRequest.setShouldCache(true);
					jsonRequest.setTag(this);
					CommonUtils.initAdRequestQueue(appContext);
					CommonUtils.getAdRequestQueue().add(jsonRequest);
				
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(e.getMessage());
					}
				}
			}
		});
	}

	@Override
	public void setListener(AdsListener listener) {
		this.listener = listener;
		
	}
}

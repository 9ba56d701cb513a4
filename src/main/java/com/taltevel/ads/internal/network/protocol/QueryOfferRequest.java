package com.taltevel.ads.internal.network.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.taltevel.ads.VirgoSDK;
import com.taltevel.ads.internal.utils.ConfigInfo;
import com.taltevel.ads.internal.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

public final class QueryOfferRequest extends ProtobufRequest<QueryOfferMessage, QueryOfferResponse> {
	
	private int adCount;
    private List<String> adPkgNames = new ArrayList<String>();
    private List<String> adPkgLabels =new ArrayList<String>();
    private String referrer="";
	
	
    protected final QueryOfferMessage createMessage() {
    	Log.d("QueryOfferRequest", "QueryOfferReq buildRequestMessage start");
		QueryOfferMessage request = new QueryOfferMessage();
		
		ClientInfoMessage clientInfoMessage = new ClientInfoMessage();
		
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		clientInfoMessage.setVersionCode(String.valueOf(deviceInfo.getVersionCode()));
		clientInfoMessage.setDebug(false);
		clientInfoMessage.setVersionName(deviceInfo.getVersionName());
		clientInfoMessage.setPackageName(deviceInfo.getPackageName());
		clientInfoMessage.setSdkVersion(deviceInfo.getSdkVersion());  
		clientInfoMessage.setAppName(deviceInfo.getAppName());
		clientInfoMessage.setApiLevel(deviceInfo.getApiLevel());
		clientInfoMessage.setLanguage(deviceInfo.getLanguage());
		clientInfoMessage.setRooted(false);
		clientInfoMessage.setEmulator(false);
		clientInfoMessage.setVpnEnabled(false);
		clientInfoMessage.setProxyEnabled(false);
		clientInfoMessage.setDeviceId(deviceInfo.getDeviceId());
		clientInfoMessage.setUserId(deviceInfo.getDeviceId());
		String channel = VirgoSDK.getChannel();
        clientInfoMessage.setChannel(TextUtils.isEmpty(channel)?"":channel);
        clientInfoMessage.setSubChannel("");
        clientInfoMessage.setCampaign("");
        clientInfoMessage.setExtra("");
		request.setClientInfo(clientInfoMessage);
		
		DeviceMessage device = new DeviceMessage();
		ConfigInfo configInfo = ConfigInfo.getInstance();
		configInfo.refresh();
  
		device.setOfferActivateDays(configInfo.offerActivateDays()); 
		device.setOfferActivateInter(configInfo.offerActivateInter());
		device.setPublisherId(configInfo.getPublisherId());
		
		device.setModel(configInfo.getModel());
		device.setBrand(configInfo.getBrand());
		device.setManufacturer(configInfo.getManufacturer());
		device.setSdkVersion(configInfo.getSdkVersion());
		
		device.setIdBytes(WireFormatNano.EMPTY_BYTES);
		device.setOsVersion(configInfo.getOsVersion());
		device.setAppVersion(configInfo.getAppVersion());
		
		device.setPublisherId(configInfo.getPublisherId());
		device.setScreenDensity(configInfo.getScreenDensity());
		device.setNetworkType(configInfo.getNetworkType());
		device.setCarrier(configInfo.getCarrier());
		device.setCountry(configInfo.getCountry());
		device.setLanguage(configInfo.getLanguage());
		device.setTimeZone(configInfo.getTimeZone() ); 
		device.setMcc(configInfo.getMcc());
		device.setMnc(configInfo.getMnc());
		device.setUserAgent(configInfo.getUserAgent());
		device.setIpAddress( configInfo.getIpAddress());
		device.setOsName(configInfo.getOsName());
		device.setDeviceType(configInfo.getDeviceType());
		device.setResolution(configInfo.getResolution());
		device.setApiLevel((long) configInfo.getApiLevel());
		device.setLocale(configInfo.getLocale());
		device.setScreenWidth((int)configInfo.getScreenWidth());
		device.setScreenHeight((int)configInfo.getScreenHeight());
		device.setPackageName(configInfo.getPackageName());
		device.setInstallTime(configInfo.getInstallTime());
		device.setRawScreenHeight(configInfo.getScreenHeight());
		device.setRawScreenWidth(configInfo.getScreenWidth());
		device.setMaker(configInfo.getManufacturer());
		device.setLimitAdTracking(false);
		request.setDevice(device);
		  
		AppMessage appMessage = new AppMessage(); 
		ConfigInfo configInfo0 = ConfigInfo.getInstance();
		configInfo0.refresh();
		appMessage.setOfferActivateInter(configInfo0.offerActivateInter());
		appMessage.setOfferActivateDays(configInfo0.offerActivateDays());
		appMessage.setAppVersion(configInfo0.getAppVersion());
		appMessage.setPublisherId(configInfo0.getPublisherId());
		appMessage.setPackageName(configInfo0.getPackageName());
		appMessage.setSdkVersion(configInfo0.getSdkVersion());
		request.setApp(appMessage);
		request.setReferrer(referrer);
		for (String pkg : adPkgNames) {
			request.addAdPkgName(pkg);
			Log.d("QueryOfferRequest", "addAdPkgNames "+pkg);
		}
		for (String label : adPkgLabels) {
			request.addAdPkgLabel(label);
			Log.d("QueryOfferRequest", "addAdPkgLabels "+label);
		}
		request.setAdCount(adCount);
		
		Log.d("QueryOfferRequest", "QueryOfferReq buildRequestMessage end");
		return request;
	}

	@Override
	protected final QueryOfferResponse parseMessage(byte[] bytes) throws InvalidProtocolBufferNanoException {
		QueryOfferResponse response = MessageNano.mergeFrom(new QueryOfferResponse(), bytes);
		return response;
	}

	 /**
	    * 请求广告
	    * @param adPkgName
	    * @param adPkgLabel
	    * @param referrer
	    * @param adCount
	    * @param url
	    * @param reponseListener
	    * @param errorListener
	    */
	public QueryOfferRequest(String adPkgName, String adPkgLabel,
				String referrer,  int adCount,
				String url, final Listener<QueryOfferResponse> reponseListener,   ErrorListener errorListener) {
		super(url, reponseListener, errorListener);
		if (adPkgName!=null) {
			adPkgNames.add(adPkgName);
		}
		if (adPkgLabel!=null) { 
			adPkgLabels.add(adPkgLabel);
		}
		if (referrer!=null) {
			this.referrer=referrer ;
		}
		this.adCount=adCount; 
	}

}

package com.taltevel.ads.internal.network.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.taltevel.ads.VirgoSDK;
import com.taltevel.ads.internal.utils.ClientInfo;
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
		
		ClientInfo clientInfo = ClientInfo.getInstance();
		clientInfoMessage.setVersionCode(String.valueOf(clientInfo.getVersionCode()));
		clientInfoMessage.setDebug(false);
		clientInfoMessage.setVersionName(clientInfo.getVersionName());
		clientInfoMessage.setPackageName(clientInfo.getPackageName());
		clientInfoMessage.setSdkVersion(clientInfo.getSdkVersion());  
		clientInfoMessage.setAppName(clientInfo.getAppName());
		clientInfoMessage.setApiLevel(clientInfo.getApiLevel());
		clientInfoMessage.setLanguage(clientInfo.getLanguage());
		clientInfoMessage.setRooted(false);
		clientInfoMessage.setEmulator(false);
		clientInfoMessage.setVpnEnabled(false);
		clientInfoMessage.setProxyEnabled(false);
		clientInfoMessage.setDeviceId(clientInfo.getDeviceId());
		clientInfoMessage.setUserId(clientInfo.getDeviceId());
		String channel = VirgoSDK.getChannel();
        clientInfoMessage.setChannel(TextUtils.isEmpty(channel)?"":channel);
        clientInfoMessage.setSubChannel("");
        clientInfoMessage.setCampaign("");
        clientInfoMessage.setExtra("");
		request.setClientInfo(clientInfoMessage);
		
		DeviceMessage device = new DeviceMessage();
		DeviceInfo deviceInfo = DeviceInfo.getInstance();
		deviceInfo.refresh();
  
		device.setOfferActivateDays(deviceInfo.offerActivateDays()); 
		device.setOfferActivateInter(deviceInfo.offerActivateInter());
		device.setPublisherId(deviceInfo.getPublisherId());
		
		device.setModel(deviceInfo.getModel());
		device.setBrand(deviceInfo.getBrand());
		device.setManufacturer(deviceInfo.getManufacturer());
		device.setSdkVersion(deviceInfo.getSdkVersion());
		
		device.setIdBytes(WireFormatNano.EMPTY_BYTES);
		device.setOsVersion(deviceInfo.getOsVersion());
		device.setAppVersion(deviceInfo.getAppVersion());
		
		device.setPublisherId(deviceInfo.getPublisherId());
		device.setScreenDensity(deviceInfo.getScreenDensity());
		device.setNetworkType(deviceInfo.getNetworkType());
		device.setCarrier(deviceInfo.getCarrier());
		device.setCountry(deviceInfo.getCountry());
		device.setLanguage(deviceInfo.getLanguage());
		device.setTimeZone(deviceInfo.getTimeZone() ); 
		device.setMcc(deviceInfo.getMcc());
		device.setMnc(deviceInfo.getMnc());
		device.setUserAgent(deviceInfo.getUserAgent());
		device.setIpAddress( deviceInfo.getIpAddress());
		device.setOsName(deviceInfo.getOsName());
		device.setDeviceType(deviceInfo.getDeviceType());
		device.setResolution(deviceInfo.getResolution());
		device.setApiLevel((long) deviceInfo.getApiLevel());
		device.setLocale(deviceInfo.getLocale());
		device.setScreenWidth((int)deviceInfo.getScreenWidth());
		device.setScreenHeight((int)deviceInfo.getScreenHeight());
		device.setPackageName(deviceInfo.getPackageName());
		device.setInstallTime(deviceInfo.getInstallTime());
		device.setRawScreenHeight(deviceInfo.getScreenHeight());
		device.setRawScreenWidth(deviceInfo.getScreenWidth());
		device.setMaker(deviceInfo.getManufacturer());
		device.setLimitAdTracking(false);
		request.setDevice(device);
		  
		AppMessage appMessage = new AppMessage(); 
		deviceInfo.refresh();
		appMessage.setOfferActivateInter(deviceInfo.offerActivateInter());
		appMessage.setOfferActivateDays(deviceInfo.offerActivateDays());
		appMessage.setAppVersion(deviceInfo.getAppVersion());
		appMessage.setPublisherId(deviceInfo.getPublisherId());
		appMessage.setPackageName(deviceInfo.getPackageName());
		appMessage.setSdkVersion(deviceInfo.getSdkVersion());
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
	    * @param responseListener
	    * @param errorListener
	    */
	public QueryOfferRequest(String adPkgName, String adPkgLabel,
				String referrer,  int adCount,
				String url, final Listener<QueryOfferResponse> responseListener,   ErrorListener errorListener) {
		super(url, responseListener, errorListener);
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

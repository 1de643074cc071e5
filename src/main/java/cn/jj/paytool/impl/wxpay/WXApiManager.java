/*
 * Holds one WeChat SDK API object for the current app ID. register creates and registers it, and
 * getApi returns it, which is null until register has run.
 */
package cn.jj.paytool.impl.wxpay;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXApiManager { 
	
	
	private String appId = "";
	
	private IWXAPI api = null;//全名为com.tencent.mm.opensdk.openapi.IWXAPI  
	
	private static WXApiManager instance;
	
	private WXApiManager() {
		
	}
	
	public static WXApiManager getInstance() {
		if (instance == null) {
			instance = new WXApiManager();
		}
		
		return instance;
	}
	
	public boolean register(Context ctx, String appId) {
		
		// Reuses the existing API when the same app ID is registered again; register always
		// returns true.
		if (this.appId.equals(appId) && api != null) {
			return true;
		}
		
		this.appId = appId;
		
		api = WXAPIFactory.createWXAPI(ctx, this.appId); 
		
		api.registerApp(appId); 
		
		return true;
	
	}
	
	public IWXAPI getApi() {
		return api;
	}
	
}

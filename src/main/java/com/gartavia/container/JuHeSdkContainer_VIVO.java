/*
 * Connects the vivo union SDK to the IContainer interface, so the aggregate SDK can initialise,
 * log in, pay, report role data and exit through vivo. doChannelInit must run first. It reads the
 * app and package ids from juhe_config.xml and channel_config.xml, and it registers the account
 * and missed-order listeners that the other methods rely on. Login results arrive in the account
 * listener, which fills userid_VIVO, ChannelInfo and userInfo. Payment posts the order fields to a
 * signing endpoint, passes the returned signature through mHandler, and calls payV2 with the
 * stored payInfo and payCallback.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.gartavia.callback.JuHeWebResult;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeWebAction;
import com.gartavia.utils.JuHeXmlTools;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are written by one call and read later by an asynchronous callback, so their values
 * depend on the order in which init, login and pay run.
 */
public class JuHeSdkContainer_VIVO implements IContainer 
{
	private Activity activity;
	/**
	 * Set by doChannelPay and read by mHandler once the signature arrives; a second pay request
	 * before then replaces it.
	 */
	private JuHePayInfo payInfo;
	@SuppressWarnings("unused")
	private boolean isLandScape = false;

	private String appid_VIVO;
	private String cpid_VIVO;
	/**
	 * The vivo openId from the last login. Payment sends it as the ext uid, and a cancelled
	 * re-login uses it to query missed orders.
	 */
	private String userid_VIVO;
	private String vivo_notifyUrl;
	
	private String appid_jh; 
	private String package_id;
	private String role_id;
	private String role_name;
	private String server_id;
	private String server_name;
	private String role_level;
	/**
	 * Filled by the getChannelInfo callback after login. While it is null, the pay request carries
	 * the text null, because string concatenation turns null into "null".
	 */
	private String ChannelInfo = null;

	private OnChannelLoginCallback loginCallback;
	private OnPayCallBack payCallback;
	private OrderResultInfo vivoOrderResultInfo;

	/**
	 * Non-null only between a successful login and a logout. onVivoAccountLoginCancel uses it to
	 * choose between re-reporting the earlier login and failing.
	 */
	private ChannelUserInfo userInfo;

	// Receives the server-side signature and starts the vivo payment
 	private Handler mHandler = new Handler(){
		// A Handler built without a looper binds to the thread that creates this container, so
		// payV2 runs there and not on the network callback thread.
		public void handleMessage (Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
				case 1: 
				Log.d("kxd", "msg.obj.toString()======"+msg.obj.toString());
				String VivoSignature = msg.obj.toString();
				 // The amount is the price times 100: a price of "6" gives orderAmount "600". The
				 // price must be a whole-number string, because Integer.parseInt throws
				 // NumberFormatException otherwise.
				 VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
						.setAppId(appid_VIVO)
						.setCpOrderNo(payInfo.getJuHeOrderId())
						.setOrderAmount(Integer.parseInt(payInfo.getProductPrice())*100+"")
						.setProductDesc(payInfo.getProductName())
						.setProductName(payInfo.getProductName())
						.setVivoSignature(VivoSignature).setExtUid(userid_VIVO)
						.setNotifyUrl(vivo_notifyUrl)
						.build();

						Log.d("kxd", "msg.obj.toString()======"+msg.obj.toString()
						+"appid_VIVO=="+appid_VIVO
						+"payInfo.getJuHeOrderId()=="+payInfo.getJuHeOrderId()
						+"amount=="+Integer.parseInt(payInfo.getProductPrice())*100
						+"payInfo.getProductName()=="+payInfo.getProductName()
						+"vivoSignature=="+VivoSignature				
						+"userid_VIVO=="+userid_VIVO
						);	
						

				VivoUnionSDK.payV2(activity, vivoPayInfo, new VivoPayCallback() {
					@Override
					public void onVivoPayResult(int orderStatusCode, OrderResultInfo orderResultInfo) {
						// Status 0 reports success and then confirms the trans number to vivo with
						// false; the missed-order path passes true instead.
						if (orderStatusCode == 0) {
							payCallback.onPaySuccess(orderResultInfo.toString());
							List<String> list = new ArrayList<>();
							list.add(orderResultInfo.getTransNo());
							VivoUnionSDK.reportOrderComplete(list, false);
                        }else if(orderStatusCode == -1) {
					
							payCallback.onPayFailed("-1","channel VIVOsdk pay failed",orderResultInfo.toString());
						}
						 else if(orderStatusCode != -100) {
							payCallback.onPayFailed("-100","channel VIVOsdk pay failed",orderResultInfo.toString());
						}
					}
				});

		        break;
		        default: break;
			}
		}
	};

	@Override
	public String getChannelSdkVersion() 
	{
		// A fixed string; it is not read from the SDK.
		return "4.8.1.0";
	}

	@Override
	public void doChannelInit(Activity activity, OnInitCallBack cb) 
	{   
		
		this.activity = activity;

		Log.d("kxd", "do VIVO init");

		// Any flag value other than exactly "false" selects landscape.
		String flag=JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(), "juhe_config.xml","JuHe_Landscape");
		appid_jh=JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(), "juhe_config.xml","JuHe_AppId");
		
		if(flag.equals("false"))
		{
			isLandScape = false;
		}
		else
		{
			isLandScape = true;
		}

		package_id=JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml","JuHe_Package_Id");	
		appid_VIVO=JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(), "channel_config.xml","CHANNEL_VIVO_APPID");
		cpid_VIVO=JuHeXmlTools.readXmlMsg(activity, "channel_config.xml","CHANNEL_VIVO_CPID");
		VivoUnionSDK.initSdk(activity, appid_VIVO, false);
		// Success is reported as soon as initSdk returns, before the listeners below are
		// registered.
		cb.onInitSuccess(null);
		
		VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {

			@Override
			public void onVivoAccountLogin(String userName, String openId, String authToken) {
					userid_VIVO = openId;
					Log.d("kxd", "vivo onVivoAccountLogin ------ ");
					// getChannelInfo answers through a callback. The null check below sees
					// ChannelInfo as it stands when this call returns, and it stores the literal
					// "null" as the device id if nothing has arrived yet.
					VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
						@Override
						public void onReadResult(String s) {
							 ChannelInfo =s;
							Log.d("kxd", "vivo onVivoAccountLogin ------ 1");
							
						}
					});

					Log.d("kxd", "vivo onVivoAccountLogin ------ ChannelInfo = " + ChannelInfo);
					userInfo =new ChannelUserInfo();
					Log.d("kxd", "1====" +ChannelInfo);
					if(ChannelInfo !=null ) {
						userInfo.setChannel_deviceid(ChannelInfo);
					}else {
						userInfo.setChannel_deviceid("null");
					}
					userInfo.setChannel_token(authToken);
					userInfo.setChannel_userid(openId);
					userInfo.setChannel_username(userName);
					loginCallback.onLoginSuccess(userInfo);
					// After each successful login, vivo is asked for the unconfirmed orders of
					// this openId; they arrive in the handler registered below.
					VivoUnionSDK.queryMissOrderResult(openId);
			}

			@Override
			public void onVivoAccountLoginCancel() {
				Log.d("kxd", "vivo onVivoAccountLoginCancel ------ ");
				// If the login is cancelled while an earlier login is still held, that earlier
				// login is reported again as a success.
				if(userInfo != null){
					loginCallback.onLoginSuccess(userInfo);
					VivoUnionSDK.queryMissOrderResult(userid_VIVO);
				}else{  
					loginCallback.onLoginFailed("-1","channel VIVOsdk login failed","-1");
				}
			}

			@Override
			public void onVivoAccountLogout( int code) {
				Log.d("kxd", "vivo onVivoAccountLogout ------ ");
                // Clearing userInfo makes any later cancelled login report a failure.
                userInfo=null;
				loginCallback.onLogoutSuccess("" + code);
			}
		});

		// Missed orders are sent to the server; once it accepts them they are confirmed to vivo
		VivoUnionSDK.registerMissOrderEventHandler(activity, new MissOrderEventHandler() {
			@Override
			public void process(List orderResultInfos) {
				List<OrderResultInfo> infoList = orderResultInfos;
				for (int i = 0; i < infoList.size(); i++) {
					Log.i("kxd", "process: " + infoList.get(i).getCpOrderNumber());
					// Declared final so the post callback can confirm this order after the loop
					// has moved on.
					final String transNo = infoList.get(i).getTransNo();
					// Builds a form body such as cpOrderNumber=A1&orderAmount=600&orderNumber=T9
					// from the fields vivo returned.
					String param_vivo = "cpOrderNumber="+infoList.get(i).getCpOrderNumber()+"&"+
					"orderAmount="+infoList.get(i).getProductPrice()+"&"+
					"orderNumber="+infoList.get(i).getTransNo();
					String url = "";
					// Two specific app ids use the logon_pay route without a package id; every
					// other app id appends package_id.
					if(appid_jh.equals("142")){
                       url="https://pay-gateway.example/api/callback/logon_pay/platform/XinVivo/isbudan/1";
					}else if(appid_jh.equals("631")) {
						url="https://pay-gateway.example/api/callback/logon_pay/platform/XinVivo/isbudan/1";				
					}else {
						url="https://pay-gateway.example/api/callback/pay/platform/XinVivo/isbudan/1/package_id/"+package_id;
					}	
					
					JuHeWebAction.getInstance().doPostAction(url, param_vivo,new JuHeWebResult()
					{
						@Override
						public void result(String res)
						{	
							if(res!=null&&!res.equals(""))
							{
								try {
									JSONObject json_res=new JSONObject(res);
									// Only a JSON body with success true confirms the order to
									// vivo. Empty, unparsable or false answers leave it
									// unconfirmed.
									if(json_res.getBoolean("success"))
									{	
										List<String> orderList = new ArrayList<>();
										orderList.add(transNo);
										VivoUnionSDK.reportOrderComplete(orderList, true);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}			
			}
		});
	}

	@Override
	public void doChannelLogin(OnChannelLoginCallback cb) 
	{
		// Without an activity from doChannelInit or onCreate, the call does nothing and cb is
		// never invoked.
		if(activity != null)
		{
			loginCallback = cb;
			Log.d("kxd", "do VIVO login");
			VivoUnionSDK.login(activity);
		}
	}

	/**
	 * Account switching is not forwarded, and logoutcb is never invoked.
	 */
	@Override
	public void doChannelSwitchAccount(OnLogoutCallBack logoutcb) 
	{		
	}

	@Override
	public void doChannelLogout(OnLogoutCallBack logoutcb) 
	{
		Log.d("kxd", "do VIVO logout");
		// Reports success without calling the vivo SDK; only the vivo logout listener clears
		// userInfo.
		logoutcb.onLogoutSuccess("channel VIVOsdk logout");
	}
	
	@Override
	public void doChannelShowGameCenter()
	{
	}
	
	@Override
	public void doChannelShowFloat() 
	{
		Log.d("kxd", "do VIVO ShowFloat");
	}

	@Override
	public void doChannelHideFloat() 
	{
		Log.d("kxd", "do VIVO HideFloat");	
	}

	@Override
	public void doChannelPay(JuHePayInfo jhPayInfo, OnPayCallBack cb) 
	{
		Log.d("kxd", "do VIVO Pay");	
		payInfo = jhPayInfo;
		payCallback = cb; 
        Log.d("kxd", "do vivo Pay appid_jh=="+appid_jh);	
        // Uses the same app-id routing as the missed-order handler, but with the capitalised Api
        // path.
        if(appid_jh.equals("142")) {
		   vivo_notifyUrl="https://pay-gateway.example/Api/Callback/logon_pay/platform/XinVivo";
		}else if(appid_jh.equals("631")){
            vivo_notifyUrl="https://pay-gateway.example/Api/Callback/logon_pay/platform/XinVivo";
		}else{
           vivo_notifyUrl="https://pay-gateway.example/Api/Callback/pay/platform/XinVivo/package_id/"+package_id;
		}	

		// The body repeats the product name as productDesc and sends the amount in hundredths, as
		// the pay request does.
		String param_vivo = "cpOrderNumber="+payInfo.getJuHeOrderId()+"&"+
		"orderAmount="+Integer.parseInt(payInfo.getProductPrice())*100+"&"+
		"productName="+payInfo.getProductName()+"&"+
		"productDesc="+payInfo.getProductName()+"&"+
		"channelInfo="+ChannelInfo+"&"+
		"notifyUrl="+vivo_notifyUrl;
		Log.d("kxd", "param_vivo==="+param_vivo);	
		// Fetch the order signature from the server, then pay on the main thread
		JuHeWebAction.getInstance().doPostAction("https://pay-gateway.example/api/sign/sign/platform/XinVivo/package_id/"+package_id,
		param_vivo,new JuHeWebResult()
		{
			@Override
			public void result(String res)
			{
				if(res!=null&&!res.equals(""))
				{
					try {
						JSONObject json_res=new JSONObject(res);
						if(json_res.getBoolean("success"))
						{
							String VivoSignature=json_res.getString("data");                           
	                        Message msg=new Message();
	                        msg.what=1;
							msg.obj=VivoSignature;					
	                        // Hands the signature to mHandler as message 1. The return skips the
	                        // failure callback below.
	                        mHandler.sendMessage(msg);	                                                   
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}										
				}
				// Reached on an empty response, a success of false, a missing field or a JSON
				// error; a null response sends an empty detail string.
				payCallback.onPayFailed("-1","channel VIVOsdk sign failed",res==null?"":res);
			}
		});
	}
 

	@Override
	public void doChannelSubmitGameData(JuHeGameData gameData, String dataType) 
	{
		Log.d("kxd", "do VIVO SubmitGameData "+dataType);
		role_id = gameData.getRoleId();
		role_name = gameData.getRoleName();
		server_id = gameData.getServerId();
		server_name = gameData.getServerName();
		role_level = gameData.getRoleLevel();
		// Every data type reports the same role info; the type branches below do nothing more.
		VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(gameData.getRoleId(), gameData.getRoleLevel(), gameData.getRoleName(), gameData.getServerId(), gameData.getServerName()));
		if(dataType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE))
		{
		}	
		else if(dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)){
		    
		}
		else if(dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN))
		{	
         
		}
	}

	@Override
	public void doChannelAppExit(final OnAppExitCallBack exit) {
		Log.d("kxd", "do VIVO doChannelAppExit");
		VivoUnionSDK.exit(activity, new VivoExitCallback() {
			@Override
			public void onExitConfirm() {
				// Notifies the game before finishing the activity and ending the process.
				exit.ChannelSDKExit();
				activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}

			// Cancelling the exit keeps the game running and sends no callback.
			@Override
			public void onExitCancel() {
				
			}
		});
	}


	@Override
	public void doChannelShowFloat(Activity act) 
	{
		
	}	
	
	@Override
	public void onCreate(Activity activity) 
	{
		// Storing the activity here lets doChannelLogin proceed even before doChannelInit has set
		// it.
		this.activity = activity;
		
	
	}

	/**
	 * This lifecycle hook and those after it forward nothing to the vivo SDK.
	 */
	@Override
	public void onStart(Activity activity) 
	{
		
	}

	@Override
	public void onStop(Activity activity) 
	{
		
	}

	@Override
	public void onPause(Activity activity) 
	{
		
	}

	@Override
	public void onRestart(Activity activity) 
	{
		
	}

	@Override
	public void onResume(Activity activity) 
	{
		
	}

	@Override
	public void onDestroy(Activity activity) 
	{	
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		
	}

	@Override
	public void onNewIntent(Intent data) 
	{
		
	}

	@Override
	public void onBackPressed(Activity activity) 
	{
		
	}

	@Override
	public void doChannelShiMing(int flag, OnShiMingCallBack callback) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}

/*
 * Handles the reply for command 50203 by turning its parameters into a VivoPayInfo and handing it
 * to SdkSession.
 */
package com.vivo.sdkplugin.callback;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.lifecycle.SdkSession;
import com.vivo.unionsdk.utils.LOG;

public class PayOrderInfoCallback extends Callback {

	public PayOrderInfoCallback() {
		super(50203);
	}
	
	/**
	 * Returns null unless the resultCode parameter is exactly "0". Otherwise the order fields are
	 * copied from reply parameters, with subPkgName fixed to "com.vivo.game" rather than read from
	 * the reply.
	 */
	private VivoPayInfo buildPayInfo()
	{
		VivoPayInfo payInfo = null;
		String retCode  = getParam("resultCode");
		LOG.d("authentic.UnionRemotePayGameOrderInfoCallback", "createVivoPayInfo retCode = " + retCode);
		if(TextUtils.equals(retCode, "0"))
		{
			VivoPayInfo.Builder payInfoBuilder = new VivoPayInfo.Builder();
			payInfoBuilder.setAppId(getParam("appId"))
			.setCpOrderNo(getParam("cpOrderNumber"))
			.setProductName(getParam("productName"))
			.setProductDesc(getParam("productDesc"))
			.setOrderAmount(getParam("orderAmount"))
			.setVivoSignature(getParam("vivoSignature"))
			.setExtUid(getParam("extuid"))
			.setNotifyUrl(getParam("notifyUrl"))
			.setExpireTime(getParam("expireTime"))
			.appendExtParams("subPkgName", "com.vivo.game")
			.appendExtParams("payOperationType", getParam("payOperationType"))
			.setExtInfo(getParam("extInfo"));
			payInfo = payInfoBuilder.build();
		}
		
		return payInfo;
	}
	@Override
	protected void doExec(Context context, boolean success) {
		// The success flag is not checked, so a failed or non-"0" reply still calls setPayInfo,
		// with null.
		VivoPayInfo orderInfo = buildPayInfo();
		SdkSession.getInstance().setPayInfo(orderInfo);
	}

}

/*
 * Exposes the app ID, merchant number and merchant key as public compile-time string constants.
 */
package com.telsario.chatreader.wechatpay;

/**
 * 微信开放平台和商户约定的密钥
 * 
 * 注意：不能hardcode在客户端，建议genearte在服务器端
 */
public class Constants {
	// app_id 商户号 , 商户秘钥key
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String MCH_ID = "YOUR_MCH_ID";
	public static final String API_KEY = "YOUR_API_KEY";
	
}

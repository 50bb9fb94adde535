package com.telsario.chatreader.wechatpay;

/**
 * 微信支付
 */
public class WXPay {

}

/*
 * Serializable order record. Every String starts empty and fee starts at 0, so no field reads null
 * unless a caller sets it to null.
 */
package com.telsario.chatreader.bean;

import java.io.Serializable;

public class PayOrderInfo implements Serializable {
	
	private static final long serialVersionUID = -5161864593795177321L;
	
	public String username = "";
	public String clientid = "";
	public String orderid = "";
	public String addtime = "";
	public int fee = 0;
	
	public String status = "";

}

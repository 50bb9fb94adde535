/*
 * Static fields read anywhere; both hold 0 until an Activity fills them.
 */
package com.telsario.pzlibrary.data;

/**
 * 屏幕尺寸等公共数据，由 ToolUtil.initDisplayMetrics 填写
 */
public class BaseData {
	public static int ScreenWidth;
	public static int ScreenHeight;
}

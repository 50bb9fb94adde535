/*
 * Holds a reader's display settings as a mutable bean whose fields start at fixed defaults: font
 * size 18, default font on, background types 0, empty book id, brightness 10, system brightness
 * on, line spacing 10. The public string constants give a text name to most settings, but no
 * method here uses them. The getters and setters store and return values as given, with no range
 * checks and no link between related fields.
 */
package com.telsario.chatreader.widget.read;

/**
 * 小说阅读设置数据
 */
public class TNovelFontData {

	/**
	 * The strings do not all follow the field names: ISDEFAULTSIZE stands for isFontDefault and
	 * ISAUTOCHANGE is spelled "isautoChange". Code that matches on these strings must use the
	 * exact text.
	 */
	public static final String FONTSIZE = "fontSize";
	public static final String ISDEFAULTSIZE = "isDefaultSize";
	public static final String NOVELREADBGTYPE = "novelReadBgType";
	public static final String OLDNOVELREADBGTYPE = "oldNovelReadBgType";
	
	public static final String BOOKID = "bookid";
	public static final String STATUS = "status";
	// 是否推送
	public static final String PUSH = "push";
	// 是否自动翻页
	public static final String ISAUTOCHANGE = "isautoChange";
	// 是否系统亮度
	public static final String ISSYSTEM = "issystem";
	/**
	 * LIGHTNESS corresponds to the float brightness field, not to a field named lightness.
	 */
	public static final String LIGHTNESS = "lightness";
	// 行间距
	public static final String VSPACE = "vSpace";

	/** * 阅读字体大小 */
	private int fontSize = 18;
	/** * 是否为默认字体 */
	private boolean isFontDefault = true;
	/** * 阅读背景类型 */
	private int novelReadBgType = 0;
	/** * 原阅读背景类型 */
	private int oldNovelReadBgType = 0;
	/** * 书籍 Id */
	private String bookid = "";
	/** * 书籍 阅读状态 */
	private int status = 0;
	/** * 是否推送 */
	private int push = 0;
	/** * 是否自动翻页，默认表示不翻页 */
	private boolean isAutoChange = false;
	/** * 亮度 */
	private float brightness = 10;
	/** * 是否使用系统亮度，默认true */
	private boolean isSystem = true;
	/** * 行间距 */
	private int vSpace = 10;

	/** * 获取原阅读背景类型 */
	public int getOldNovelReadBgType() {
		// Nothing in this class copies novelReadBgType here when the background changes, so
		// callers must set both fields themselves.
		return oldNovelReadBgType;
	}

	/** * 设置原阅读背景类型 */
	public void setOldNovelReadBgType(int oldNovelReadBgType) {
		this.oldNovelReadBgType = oldNovelReadBgType;
	}

	/** * 获取行间距 */
	public int getvSpace() {
		return vSpace;
	}

	/** * 设置行间距 */
	public void setvSpace(int vSpace) {
		this.vSpace = vSpace;
	}

	/** * 是否使用系统亮度 */
	public boolean isSystem() {
		return isSystem;
	}

	/** * 设置是否使用系统亮度 */
	public void setSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}

	/** * 获取书籍 id */
	public String getBookid() {
		return bookid;
	}

	/** * 设置书籍 id */
	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	/** * 阅读状态 */
	public int getStatus() {
		return status;
	}

	/** * 阅读状态 */
	public void setStatus(int status) {
		this.status = status;
	}

	/** * 是否自动翻页，默认表示不翻页 */
	public boolean isAutoChange() {
		return isAutoChange;
	}

	/** * 是否自动翻页，默认表示不翻页 */
	public void setAutoChange(boolean isAutoChange) {
		this.isAutoChange = isAutoChange;
	}

	/** 阅读字体大小 */
	public int getFontSize() {
		return fontSize;
	}

	/** 阅读字体大小 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/** *阅读背景类型 */
	public int getNovelReadBgType() {
		return novelReadBgType;
	}

	/** *阅读背景类型 */
	public void setNovelReadBgType(int novelReadBgType) {
		this.novelReadBgType = novelReadBgType;
	}

	/** * 亮度 */
	public float getBrightness() {
		return brightness;
	}

	/** * 亮度 */
	public void setBrightness(float light) {
		this.brightness = light;
	}

	/** 是否推送 */
	public int getPush() {
		return push;
	}

	/** 是否推送 */
	public void setPush(int push) {
		// push is an int flag defaulting to 0, not a boolean.
		this.push = push;
	}

	/** * 是否为默认字体 */
	public boolean isFontDefault() {
		return isFontDefault;
	}

	/**
	 * Independent of fontSize: setFontSize leaves this flag unchanged, so callers must keep the
	 * two consistent.
	 */
	public void setFontDefault(boolean isFontDefault) {
		this.isFontDefault = isFontDefault;
	}

}

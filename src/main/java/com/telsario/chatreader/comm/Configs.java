/*
 * Fixed layout numbers for the reading page, shared as constants: text size, chapter lines,
 * spacing, padding and margin heights.
 */
package com.telsario.chatreader.comm;

public class Configs {
	public final static int TEXT_SIZE = 18;//字体大小
	public final static int CHAPTER_LINE = 2;
	public final static int MARGIN_BOTTOM_HEIGHT = 0;
	public final static int MARGIN_TOP_HEIGHT = 0;
	public final static int VSPACE = 10;
	public final static int PADDING_WIDTH = 17;
	public static final int BOTTOM_HEIGHT = 55;
}

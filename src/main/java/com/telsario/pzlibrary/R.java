package com.telsario.pzlibrary;

public final class R {

	public static final class drawable {
		public static final int ic_launcher = 0x7f0200a7;
	};
	
	public static final class dimen {
		
		public static final int activity_horizontal_margin = 0x7f070000;
		public static final int activity_vertical_margin = 0x7f070001;
	};

	public static final class color {
		public static final int red = 0x7f060000;
		public static final int white = 0x7f060001;
	};
	
	public static final class string {
		
		public static final int action_settings = 0x7f080002;
		public static final int app_name = 0x7f080000;
		public static final int hello_world = 0x7f080001;
		public static final int load_all = 0x7f080009;
		public static final int no_data = 0x7f08000a;
		public static final int xlistview_footer_hint_normal = 0x7f080007;
		public static final int xlistview_footer_hint_ready = 0x7f080008;
		public static final int xlistview_header_hint_loading = 0x7f080005;
		public static final int xlistview_header_hint_normal = 0x7f080003;
		public static final int xlistview_header_hint_ready = 0x7f080004;
		public static final int xlistview_header_last_time = 0x7f080006;
		
	};

	public static final class layout {
		
		public static final int toast_layout = 0x7f03007f;
		public static final int xlistview_footer = 0x7f030086;
		public static final int xlistview_header = 0x7f030087;
		
	};
		
	public static final class id {
		
		public static final int tvToastMsg = 0x7f0902ab;
		public static final int xlistview_footer_content = 0x7f0902cc;
		public static final int xlistview_footer_hint_textview = 0x7f0902ce;
		public static final int xlistview_footer_progressbar = 0x7f0902cd;
		public static final int xlistview_header_arrow = 0x7f0902d3;
		public static final int xlistview_header_content = 0x7f0902cf;
		public static final int xlistview_header_hint_textview = 0x7f0902d1;
		public static final int xlistview_header_progressbar = 0x7f0902d4;
		public static final int xlistview_header_text = 0x7f0902d0;
		public static final int xlistview_header_time = 0x7f0902d2;
		
	}
	
	
};

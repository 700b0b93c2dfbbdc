package com.bellara.cascade;

public final class R {
	public static final class drawable {
		public static int ic_launcher = 0x7f02015f;
		public static int wheel_bg = 0x7f0202ea;
		public static int wheel_val = 0x7f0202eb;
	}

	public static final class layout {
		public static int activity_main = 0x7f030024;
	}

	public static final class string {
		public static int action_settings = 0x7f080018;
		public static int app_name = 0x7f080000;
		public static int hello_world = 0x7f080001;
	}

	public static final class style {
		public static int AppBaseTheme = 0x7f090000;
		public static int AppTheme = 0x7f090001;
	}

	public static final class id {
		public static int action_settings = 0x7f0a0281;
		public static int btn_confirm = 0x7f0a00a7;
		public static int id_city = 0x7f0a00a5;
		public static int id_district = 0x7f0a00a6;
		public static int id_province = 0x7f0a00a4;
	}

	public static final class dimen {
		public static int activity_horizontal_margin = 0x7f070000;
		public static int activity_vertical_margin = 0x7f070001;
	}

	public static final class color {
		public static int province_line_border = 0x7f06002f;
	}

	public static final class menu {
		public static int main = 0x7f0e0001;
	}
}

package com.calvifen.android.world;

public final class R {
    public static final class drawable {
		public static final int icon=2130837725;
	}

	public static final class string {
		public final static int hello = 2131099842;
		public final static int no_internet_connection = 2131099863;
		public final static int internal_error = 2131099847;
		public final static int app_name = 2131099749;
	}
	
	public static final class layout {
		public static final int main = 2130903108;
		public static final int diapohorizontalscrollview_item = 2130903093;
	}

	public static final class id {
		public  static final int layoutPager = 2131558562;
		public  static final int imageFlipper = 2131558563;
		public  static final int textFlipper = 2131558564;
	}
}

package com.syvitia.sdk;

public final class R {
	public static final class drawable {
		public static final int ic_launcher = 2130837646;
		public static final int ic_stat_gcm = 2130837655;
	}

	public static final class layout {
		public static final int notification_layout_big = 2130903080;
	}

	public static final class string {
		public static final int action_settings = 2131099711;
		public static final int already_registered = 2131099861;
		public static final int app_name = 2131099716;
		public static final int billing_failed = 2131099864;
		public static final int billing_success = 2131099718;
		public static final int billing_version = 2131099865;
		public static final int error_config = 2131099872;
		public static final int gcm_deleted = 2131099873;
		public static final int gcm_error = 2131099874;
		public static final int gcm_message = 2131099875;
		public static final int gcm_recoverable_error = 2131099876;
		public static final int gcm_registered = 2131099877;
		public static final int gcm_unregistered = 2131099878;
		public static final int gcmdisplay1 = 2131099879;
		public static final int hello_world = 2131099750;
		public static final int options_clear = 2131099881;
		public static final int options_exit = 2131099882;
		public static final int options_register = 2131099883;
		public static final int options_unregister = 2131099884;
		public static final int server_register_error = 2131099885;
		public static final int server_registered = 2131099886;
		public static final int server_registering = 2131099887;
		public static final int server_unregister_error = 2131099888;
		public static final int server_unregistered = 2131099889;
		public static final int switchbutton = 2131099892;
		public static final int title_activity_demo_gcm = 2131099893;
		public static final int title_activity_index = 2131099894;
		public static final int title_activity_login_demo = 2131099895;
		public static final int title_activity_pay = 2131099896;
		public static final int title_activity_product_demo = 2131099897;
		public static final int title_activity_switch = 2131099898;
		public static final int title_activity_switch_account = 2131099899;
		public static final int title_activity_switchs = 2131099900;
		public static final int title_activity_switchs_demo = 2131099901;
		public static final int title_activity_swiths_count = 2131099902;
		public static final int title_activity_xxxx = 2131099903;
		public static final int welcome = 2131099904;
	}
	public static final class style {
		public static final int AppBaseTheme = 2131165184;
		public static final int AppTheme = 2131165193;
	}
}

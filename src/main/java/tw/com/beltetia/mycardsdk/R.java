package tw.com.beltetia.mycardsdk;

public final class R {
	public static final class anim {
		public static final int com_mycard_sdk_in_from_left = 2130968577;
		public static final int com_mycard_sdk_in_from_right = 2130968578;
		public static final int com_mycard_sdk_out_to_left = 2130968579;
		public static final int com_mycard_sdk_out_to_right = 2130968580;
	}
	public static final class drawable {
		public static final int com_mycard_sdk_a_btna = 2130837561;
		public static final int com_mycard_sdk_a_btnb = 2130837562;
		public static final int com_mycard_sdk_a_btnc = 2130837563;
		public static final int com_mycard_sdk_a_btnd = 2130837564;
		public static final int com_mycard_sdk_a_btnleft = 2130837565;
		public static final int com_mycard_sdk_a_ico01 = 2130837566;
		public static final int com_mycard_sdk_a_icon01_03 = 2130837567;
		public static final int com_mycard_sdk_bg2 = 2130837568;
		public static final int com_mycard_sdk_black = 2130837569;
		public static final int com_mycard_sdk_btn = 2130837570;
		public static final int com_mycard_sdk_btna = 2130837571;
		public static final int com_mycard_sdk_btna_selector = 2130837572;
		public static final int com_mycard_sdk_btnb = 2130837573;
		public static final int com_mycard_sdk_btnb_selector = 2130837574;
		public static final int com_mycard_sdk_btnc = 2130837575;
		public static final int com_mycard_sdk_btnc_selector = 2130837576;
		public static final int com_mycard_sdk_btnd = 2130837577;
		public static final int com_mycard_sdk_btnd_selector = 2130837578;
		public static final int com_mycard_sdk_btnleft = 2130837579;
		public static final int com_mycard_sdk_btnleft_selector = 2130837580;
		public static final int com_mycard_sdk_game_catalog_fragment_selector_01 = 2130837581;
		public static final int com_mycard_sdk_ico01 = 2130837582;
		public static final int com_mycard_sdk_ico01_selector = 2130837583;
		public static final int com_mycard_sdk_icon01_03 = 2130837584;
		public static final int com_mycard_sdk_icon01_03_selector = 2130837585;
		public static final int ic_launcher = 2130837646;
	}
	public static final class id {
		public static final int billingLayer = 2131427578;
		public static final int billingPlayer = 2131427583;
		public static final int billingWindow = 2131427577;
		public static final int exitButton = 2131427581;
		public static final int progress = 2131427585;
		public static final int progress2 = 2131427586;
		public static final int progressLoading = 2131427584;
		public static final int refreshButton = 2131427580;
		public static final int returnButtonBilling = 2131427579;
		public static final int returnMainMenu = 2131427582;
	}
	public static final class layout {
		public static final int mycard_billing_window = 2130903079;
	}
	public static final class string {
		public static final int app_name = 2131099716;
		public static final int description = 2131099737;
		public static final int message = 2131099880;
	}
	public static final class style {
		public static final int AppBaseTheme = 2131165184;
		public static final int AppTheme = 2131165193;
	}
}

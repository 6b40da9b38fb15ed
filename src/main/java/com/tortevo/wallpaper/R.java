package com.tortevo.wallpaper;

public final class R {
	public static final class anim {
		public static final int blink=0x7f040000;
		public static final int bounce=0x7f040001;
		public static final int dream=0x7f040002;
		public static final int fade_in=0x7f040003;
		public static final int fade_out=0x7f040004;
		public static final int fly_in_from_center=0x7f040005;
		public static final int fly_in_from_top_corner=0x7f040006;
		public static final int move=0x7f040007;
		public static final int none=0x7f040008;
		public static final int rotate=0x7f040009;
		public static final int sequential=0x7f04000a;
		public static final int slide_down=0x7f04000b;
		public static final int slide_in_left=0x7f04000c;
		public static final int slide_in_right=0x7f04000d;
		public static final int slide_out_left=0x7f04000e;
		public static final int slide_out_right=0x7f04000f;
		public static final int slide_up=0x7f040010;
		public static final int together=0x7f040011;
		public static final int zoom_in=0x7f040012;
		public static final int zoom_out=0x7f040013;
	}
	public static final class array {
		public static final int livewallpaper_duration_title=0x7f0b0000;
		public static final int livewallpaper_duration_values=0x7f0b0001;
		public static final int slideshow_duration_title=0x7f0b0004;
		public static final int slideshow_duration_values=0x7f0b0005;
		public static final int slideshow_transition_item_title=0x7f0b0002;
		public static final int slideshow_transition_item_values=0x7f0b0003;
	}
	public static final class attr {
	}
	public static final class bool {
		public static final int has_two_columns=0x7f090000;
	}
	public static final class color {
		public static final int black=0x7f060004;
		public static final int black_overlay=0x7f060002;
		public static final int dark_red=0x7f060007;
		public static final int overscroll=0x7f060001;
		public static final int silver=0x7f060006;
		public static final int transparent=0x7f060005;
		public static final int tortevo_default_background=0x7f060000;
		public static final int tortevo_pink=0x7f060008;
		public static final int white=0x7f060003;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f070003;
		public static final int activity_vertical_margin=0x7f070004;
		public static final int padding_large=0x7f070002;
		public static final int padding_medium=0x7f070001;
		public static final int padding_small=0x7f070000;
	}
	public static final class drawable {
		public static final int app_icon=0x7f020000;
		public static final int arrow_down=0x7f020001;
		public static final int arrow_down_on=0x7f020002;
		public static final int arrow_up=0x7f020003;
		public static final int arrow_up_on=0x7f020004;
		public static final int badge_todays_photo=0x7f020005;
		public static final int black_image_view_border=0x7f020006;
		public static final int btn_delete_off=0x7f020007;
		public static final int btn_delete_on=0x7f020008;
		public static final int btn_download_off=0x7f020009;
		public static final int btn_download_on=0x7f02000a;
		public static final int btn_getstarted=0x7f02000b;
		public static final int btn_help=0x7f02000c;
		public static final int btn_information_off=0x7f02000d;
		public static final int btn_information_on=0x7f02000e;
		public static final int btn_share_off=0x7f02000f;
		public static final int btn_share_on=0x7f020010;
		public static final int discard_image_button=0x7f020011;
		public static final int ic_back_white=0x7f020012;
		public static final int ic_launcher=0x7f020013;
		public static final int image_detail_delete_button=0x7f020014;
		public static final int image_detail_download_button=0x7f020015;
		public static final int image_detail_info_button=0x7f020016;
		public static final int image_detail_share_button=0x7f020017;
		public static final int keep_image_button=0x7f020018;
		public static final int loading=0x7f020019;
		public static final int loading_1=0x7f02001a;
		public static final int loading_1080x1920=0x7f02001b;
		public static final int loading_1080x640=0x7f02001c;
		public static final int loading_1920x1080=0x7f02001d;
		public static final int loading_2=0x7f02001e;
		public static final int loading_206x206=0x7f02001f;
		public static final int loading_3=0x7f020020;
		public static final int loading_4=0x7f020021;
		public static final int loading_5=0x7f020022;
		public static final int loading_6=0x7f020023;
		public static final int loading_7=0x7f020024;
		public static final int loading_8=0x7f020025;
		public static final int nav_bottom_bar=0x7f020026;
		public static final int nav_bottom_help=0x7f020027;
		public static final int nav_bottom_help_on=0x7f020028;
		public static final int nav_bottom_library=0x7f020029;
		public static final int nav_bottom_library_on=0x7f02002a;
		public static final int nav_bottom_more=0x7f02002b;
		public static final int nav_bottom_more_on=0x7f02002c;
		public static final int nav_bottom_play=0x7f02002d;
		public static final int nav_bottom_settings=0x7f02002e;
		public static final int nav_bottom_settings_on=0x7f02002f;
		public static final int onboarding_circle_off=0x7f020030;
		public static final int onboarding_circle_on=0x7f020031;
		public static final int overlay_bg=0x7f020032;
		public static final int packs_bg_coming_soon=0x7f020033;
		public static final int packs_coming_soon=0x7f020034;
		public static final int welcome_screen=0x7f020035;
		public static final int white_image_view_border=0x7f020036;
	}
	public static final class id {
		public static final int action_settings=0x7f080047;
		public static final int buy_another=0x7f080029;
		public static final int buy_more=0x7f08002a;
		public static final int catalogImageView=0x7f08003b;
		public static final int catalogPrice=0x7f08003d;
		public static final int catalogTitle=0x7f08003c;
		public static final int catalog_preview_image_gridlayout=0x7f080038;
		public static final int catalog_preview_root=0x7f080036;
		public static final int clearButton=0x7f080035;
		public static final int come_back_tomorrow=0x7f080028;
		public static final int comingSoon=0x7f08003e;
		public static final int container=0x7f080032;
		public static final int control_panel=0x7f08001a;
		public static final int copyright=0x7f08000b;
		public static final int country=0x7f08000a;
		public static final int daily_photo_thankyou=0x7f08002b;
		public static final int daily_photo_thankyou_content=0x7f08002c;
		public static final int delete=0x7f08000f;
		public static final int detail_view_pager=0x7f080006;
		public static final int discardClickImage=0x7f08001d;
		public static final int display_info=0x7f08000c;
		public static final int download_image=0x7f08000d;
		public static final int emptyStoreMessage=0x7f080002;
		public static final int empty_image_message=0x7f080013;
		public static final int enjoy=0x7f080023;
		public static final int free_daily_image=0x7f080010;
		public static final int free_daily_image_badge=0x7f080012;
		public static final int free_daily_image_photo=0x7f080011;
		public static final int get_started_button=0x7f080034;
		public static final int great=0x7f080021;
		public static final int help_button=0x7f080044;
		public static final int imageFlipper=0x7f08001f;
		public static final int info_panel=0x7f080007;
		public static final int kPositionTag=0x7f080001;
		public static final int keepClickImage=0x7f08001b;
		public static final int library_button=0x7f080040;
		public static final int listOfCatalogs=0x7f080003;
		public static final int listOfCatalogsBottom=0x7f080004;
		public static final int listOfImages=0x7f080019;
		public static final int loading=0x7f08001e;
		public static final int menu_bar=0x7f080005;
		public static final int more_menu_bar=0x7f080008;
		public static final int nav_bottom_bar=0x7f08003f;
		public static final int overlayLowerContent=0x7f080031;
		public static final int overlayMiddleContent=0x7f080030;
		public static final int overlayUpperContent=0x7f08002f;
		public static final int photoChooserOverlay=0x7f08002d;
		public static final int photoChooserOverlayTextContainer=0x7f08002e;
		public static final int photoChooserQuestion=0x7f080018;
		public static final int preview_loading_text=0x7f080039;
		public static final int preview_scrollview=0x7f080037;
		public static final int purchase_thankyou=0x7f080026;
		public static final int remember=0x7f080025;
		public static final int setting_button=0x7f080043;
		public static final int share_info=0x7f08000e;
		public static final int slideshow=0x7f080000;
		public static final int slideshow_button=0x7f080042;
		public static final int start_button=0x7f080024;
		public static final int start_collection=0x7f080022;
		public static final int statusIndicator=0x7f08001c;
		public static final int storeRow=0x7f08003a;
		public static final int store_button=0x7f080041;
		public static final int surveyCloseButton=0x7f080046;
		public static final int thatsit=0x7f080027;
		public static final int thumbLinearLayout=0x7f080017;
		public static final int thumbScrollView=0x7f080016;
		public static final int title=0x7f080009;
		public static final int vfs_grid_view=0x7f080014;
		public static final int vfs_grid_view_bottom=0x7f080015;
		public static final int webView=0x7f080033;
		public static final int webView1=0x7f080045;
		public static final int welcome_onboarding=0x7f080020;
	}
	public static final class layout {
		public static final int activity_catalog_store=0x7f030000;
		public static final int activity_image_detail=0x7f030001;
		public static final int activity_library=0x7f03000d;
		public static final int activity_library_onecolumn=0x7f030002;
		public static final int activity_library_twocolumns=0x7f030003;
		public static final int activity_photo_chooser=0x7f030004;
		public static final int activity_slideshow=0x7f030005;
		public static final int activity_survey=0x7f030006;
		public static final int activity_web_view=0x7f030007;
		public static final int activity_welcome=0x7f030008;
		public static final int catalog_store_preview=0x7f030009;
		public static final int catalog_store_row_view=0x7f03000a;
		public static final int common_menu=0x7f03000b;
		public static final int fragment_survey=0x7f03000c;
	}
	public static final class menu {
		public static final int survey=0x7f0d0000;
	}
	public static final class string {
		public static final int action_settings=0x7f0a0001;
		public static final int amazing=0x7f0a0027;
		public static final int app_name=0x7f0a0000;
		public static final int app_version=0x7f0a0041;
		public static final int best_quality=0x7f0a0006;
		public static final int buy_another=0x7f0a0023;
		public static final int catalog_price=0x7f0a000f;
		public static final int come_back=0x7f0a0020;
		public static final int come_back_tomorrow=0x7f0a0022;
		public static final int daily_photo_thankyou=0x7f0a001f;
		public static final int discard=0x7f0a0019;
		public static final int dismiss_button=0x7f0a0010;
		public static final int empty_image_message=0x7f0a0017;
		public static final int empty_store_message=0x7f0a0014;
		public static final int enjoy_today=0x7f0a0029;
		public static final int feedback_email=0x7f0a0013;
		public static final int get_more=0x7f0a002b;
		public static final int get_started=0x7f0a0042;
		public static final int great=0x7f0a001a;
		public static final int hello_world=0x7f0a000e;
		public static final int keep=0x7f0a0018;
		public static final int library=0x7f0a0015;
		public static final int more=0x7f0a0016;
		public static final int my_daydream_name=0x7f0a0045;
		public static final int now_enjoy=0x7f0a001c;
		public static final int pref_acra_disabled=0x7f0a000b;
		public static final int pref_acra_enabled=0x7f0a000a;
		public static final int pref_best_quality=0x7f0a0008;
		public static final int pref_clear_cache=0x7f0a000c;
		public static final int pref_daydream_group_title=0x7f0a003d;
		public static final int pref_daydream_settings_summary=0x7f0a0040;
		public static final int pref_daydream_settings_title=0x7f0a003f;
		public static final int pref_duration_dialog_title=0x7f0a0032;
		public static final int pref_duration_title=0x7f0a0033;
		public static final int pref_enable_acra=0x7f0a0009;
		public static final int pref_key_daydream_onoff=0x7f0a003e;
		public static final int pref_key_livewallpaper_duration=0x7f0a0037;
		public static final int pref_key_livewallpaper_onoff=0x7f0a0036;
		public static final int pref_key_slideshow_duration=0x7f0a0038;
		public static final int pref_key_slideshow_transition=0x7f0a0039;
		public static final int pref_key_slideshow_transition_type=0x7f0a003a;
		public static final int pref_live_wallpaper_duration_dialog_title=0x7f0a0035;
		public static final int pref_live_wallpaper_group_title=0x7f0a0034;
		public static final int pref_slideshow_group_title=0x7f0a003b;
		public static final int pref_slideshow_transition_type_title=0x7f0a003c;
		public static final int preview=0x7f0a0011;
		public static final int preview_loading=0x7f0a0012;
		public static final int rate_app_no_thanks=0x7f0a0030;
		public static final int rate_app_sure=0x7f0a002e;
		public static final int rate_our_app=0x7f0a002c;
		public static final int refresh_image_cache=0x7f0a0007;
		public static final int remember=0x7f0a001d;
		public static final int settings_version_x=0x7f0a0046;
		public static final int slideshow_add_image=0x7f0a0004;
		public static final int sorry_comeback=0x7f0a002a;
		public static final int started=0x7f0a001b;
		public static final int system=0x7f0a0005;
		public static final int thatsit=0x7f0a0021;
		public static final int title_activity_catalog_store=0x7f0a0044;
		public static final int title_activity_photo_chooser=0x7f0a0043;
		public static final int title_activity_settings=0x7f0a0003;
		public static final int title_activity_settings_fragment=0x7f0a0002;
		public static final int title_activity_survey=0x7f0a000d;
		public static final int unable_to_find_market_app=0x7f0a002f;
		public static final int use_the=0x7f0a0026;
		public static final int view_photos=0x7f0a001e;
		public static final int wallpaper_changed=0x7f0a0031;
		public static final int would_you_like_to_rate_our_app=0x7f0a002d;
		public static final int you_have=0x7f0a0025;
		public static final int your_collection=0x7f0a0024;
		public static final int your_next=0x7f0a0028;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f0c0000;
		public static final int AppTheme=0x7f0c0001;
	}
	public static final class xml {
		public static final int livewallpaper_service=0x7f050000;
		public static final int tortevo_settings=0x7f050001;
	}
}

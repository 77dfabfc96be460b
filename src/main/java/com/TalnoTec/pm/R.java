package com.TalnoTec.pm;

public final class R {
    public static final class anim {
        public static final int activity_main_connected_left_exit=0x7f040000;
        public static final int activity_main_connected_left_in=0x7f040001;
        public static final int activity_main_connected_right_exit=0x7f040002;
        public static final int activity_main_finding_exit=0x7f040003;
        public static final int refreshing=0x7f040004;
        public static final int splash_exit=0x7f040005;
        public static final int splash_in=0x7f040006;
        public static final int waitting=0x7f040007;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int activity_main_function_bar_bg=0x7f080007;
        public static final int activity_main_function_bar_text=0x7f080008;
        public static final int main_air_excellent=0x7f080000;
        public static final int main_air_good=0x7f080001;
        public static final int main_air_mild=0x7f080002;
        public static final int main_air_moderate=0x7f080003;
        public static final int main_air_severer=0x7f080004;
        public static final int main_air_severest=0x7f080005;
        public static final int splash_bg=0x7f080006;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int button_connect_bg=0x7f020000;
        public static final int ic_bar_back_green=0x7f020001;
        public static final int ic_bar_back_white=0x7f020002;
        public static final int ic_bar_refresh=0x7f020003;
        public static final int ic_cloud_gray=0x7f020004;
        public static final int ic_cloud_green=0x7f020005;
        public static final int ic_cloud_white=0x7f020006;
        public static final int ic_divider_white=0x7f020007;
        public static final int ic_function_history_off=0x7f020008;
        public static final int ic_function_history_on=0x7f020009;
        public static final int ic_function_light_off=0x7f02000a;
        public static final int ic_function_light_on=0x7f02000b;
        public static final int ic_function_setting_off=0x7f02000c;
        public static final int ic_function_setting_on=0x7f02000d;
        public static final int ic_function_sleep_off=0x7f02000e;
        public static final int ic_function_sleep_on=0x7f02000f;
        public static final int ic_launcher=0x7f020010;
        public static final int ic_listview_divider=0x7f020011;
        public static final int ic_main_point_right=0x7f020012;
        public static final int ic_smoking=0x7f020013;
        public static final int ic_waitting=0x7f020014;
    }
    public static final class id {
        public static final int activity_main_connected_left_RelativeLayout=0x7f090000;
        public static final int activity_main_connected_left_cloud=0x7f090001;
        public static final int activity_main_connected_left_real_tv_2=0x7f090003;
        public static final int activity_main_connected_left_warning_tv=0x7f09000f;
        public static final int activity_main_connected_mean_tv=0x7f090014;
        public static final int activity_main_connected_real_tv=0x7f090002;
        public static final int activity_main_connected_right_RelativeLayout=0x7f090010;
        public static final int activity_main_connected_status_tv=0x7f090004;
        public static final int activity_main_connected_trend_tv=0x7f090015;
        public static final int activity_main_disconnected_RelativeLayout=0x7f090016;
        public static final int activity_main_disconnected_cloud=0x7f090017;
        public static final int activity_main_disconnected_textView=0x7f090018;
        public static final int activity_main_finding_RelativeLayout=0x7f09001a;
        public static final int activity_main_function_bar=0x7f090006;
        public static final int activity_main_function_bar_history_img=0x7f090009;
        public static final int activity_main_function_bar_history_tv=0x7f09000a;
        public static final int activity_main_function_bar_light_img=0x7f09000d;
        public static final int activity_main_function_bar_light_tv=0x7f09000e;
        public static final int activity_main_function_bar_setting_img=0x7f090007;
        public static final int activity_main_function_bar_setting_tv=0x7f090008;
        public static final int activity_main_function_bar_sleep_img=0x7f09000b;
        public static final int activity_main_function_bar_sleep_tv=0x7f09000c;
        public static final int activity_main_poit_right_img=0x7f090005;
        public static final int activity_main_setting_RelativeLayout=0x7f09001d;
        public static final int activity_setting_item_textView=0x7f09001f;
        public static final int blue_addr=0x7f090021;
        public static final int blue_name=0x7f090020;
        public static final int button_immediately_connect=0x7f090019;
        public static final int devices_listView=0x7f09001c;
        public static final int listView=0x7f09001e;
        public static final int splash_RelationLayout=0x7f090022;
        public static final int splash_app_name_textView=0x7f090024;
        public static final int splash_cloud=0x7f090023;
        public static final int title_bar=0x7f090011;
        public static final int title_bar_left=0x7f090012;
        public static final int title_bar_right=0x7f09001b;
        public static final int title_textView=0x7f090013;
    }
    public static final class layout {
        public static final int activity_main_connected_left=0x7f030000;
        public static final int activity_main_connected_right=0x7f030001;
        public static final int activity_main_disconnected=0x7f030002;
        public static final int activity_main_finding=0x7f030003;
        public static final int activity_setting=0x7f030004;
        public static final int activity_setting_item=0x7f030005;
        public static final int bluetooth_device_name_addr=0x7f030006;
        public static final int splash=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int app_name_2=0x7f060002;
        public static final int back_icon=0x7f060026;
        public static final int ble_not_supported=0x7f06000a;
        public static final int bluetooth=0x7f060021;
        public static final int bluetooth_close_failure=0x7f060012;
        public static final int bluetooth_connect_cancel=0x7f06000e;
        public static final int bluetooth_connect_failure=0x7f06000d;
        public static final int bluetooth_connect_lost=0x7f060025;
        public static final int bluetooth_connecting=0x7f06000c;
        public static final int bluetooth_device_pair=0x7f06000f;
        public static final int bluetooth_device_unpair=0x7f060010;
        public static final int bluetooth_getService_getCharacteristic_failure=0x7f060024;
        public static final int bluetooth_open_failure=0x7f060011;
        public static final int bluetooth_searched=0x7f06000b;
        public static final int bluetooth_searching=0x7f060009;
        public static final int button_immediately_connect=0x7f060008;
        public static final int designer=0x7f060001;
        public static final int detail_data=0x7f060022;
        public static final int disconnected=0x7f060007;
        public static final int function_history=0x7f060004;
        public static final int function_light=0x7f060006;
        public static final int function_setting=0x7f060003;
        public static final int function_sleep=0x7f060005;
        public static final int i_know=0x7f060028;
        public static final int setting=0x7f060023;
        public static final int setting_about_us=0x7f060029;
        public static final int setting_suggest=0x7f060027;
        public static final int setting_warning_limit=0x7f06002b;
        public static final int setting_warning_unfinish=0x7f06002a;
        public static final int tag_air_excellent=0x7f060019;
        public static final int tag_air_good=0x7f06001a;
        public static final int tag_air_mild=0x7f06001b;
        public static final int tag_air_moderate=0x7f06001c;
        public static final int tag_air_severer=0x7f06001d;
        public static final int tag_air_severest=0x7f06001e;
        public static final int waitting_data=0x7f06001f;
        public static final int warning_air_excellent=0x7f060013;
        public static final int warning_air_good=0x7f060014;
        public static final int warning_air_mild=0x7f060015;
        public static final int warning_air_moderate=0x7f060016;
        public static final int warning_air_severer=0x7f060017;
        public static final int warning_air_severest=0x7f060018;
        public static final int warning_air_severest_smoking=0x7f06002c;
        public static final int warning_default=0x7f060020;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070001;
        public static final int AppTheme=0x7f070000;
    }
}

package com.cytalix.weather;

public final class R {
    public static final class anim {
        public static final int fade=0x7f040000;
        public static final int infinite_fade=0x7f040001;
        public static final int layout_grid_fade=0x7f040002;
        public static final int slide_in_bottom=0x7f040003;
        public static final int title=0x7f040004;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int action_add=0x7f020000;
        public static final int action_refresh=0x7f020001;
        public static final int action_remove=0x7f020002;
        public static final int action_search=0x7f020003;
        public static final int bg_clear=0x7f020004;
        public static final int bg_cloudy=0x7f020005;
        public static final int bg_gray=0x7f020006;
        public static final int bg_rainy=0x7f020007;
        public static final int bg_snow=0x7f020008;
        public static final int bottom_bar=0x7f020009;
        public static final int button_bg=0x7f02000a;
        public static final int button_normal_bg=0x7f02000b;
        public static final int button_pressed_bg=0x7f02000c;
        public static final int homewidget_bg_small=0x7f02000d;
        public static final int ic_launcher=0x7f02000e;
        public static final int weather_chancesnow=0x7f02000f;
        public static final int weather_chancestorm=0x7f020010;
        public static final int weather_cloudy=0x7f020011;
        public static final int weather_cloudyrain=0x7f020012;
        public static final int weather_flurries=0x7f020013;
        public static final int weather_fog=0x7f020014;
        public static final int weather_haze=0x7f020015;
        public static final int weather_icon=0x7f020016;
        public static final int weather_mostlycloudy=0x7f020017;
        public static final int weather_mostlysunny=0x7f020018;
        public static final int weather_rain=0x7f020019;
        public static final int weather_snow=0x7f02001a;
        public static final int weather_storm=0x7f02001b;
        public static final int weather_sunny=0x7f02001c;
    }
    public static final class id {
        public static final int adView=0x7f070018;
        public static final int add_city_value=0x7f070003;
        public static final int add_title=0x7f070001;
        public static final int button_search=0x7f070004;
        public static final int city_country=0x7f070009;
        public static final int city_name=0x7f070007;
        public static final int city_region=0x7f070008;
        public static final int cmd_add_city=0x7f070015;
        public static final int cmd_delete_city=0x7f070016;
        public static final int cmd_refresh_city=0x7f070017;
        public static final int counter=0x7f070012;
        public static final int current_condition=0x7f07001d;
        public static final int current_humidity=0x7f07001e;
        public static final int current_temp=0x7f07001c;
        public static final int details=0x7f070022;
        public static final int forecast_condition=0x7f070010;
        public static final int forecast_day=0x7f07000a;
        public static final int forecast_hi=0x7f07000d;
        public static final int forecast_hi_label=0x7f07000c;
        public static final int forecast_image=0x7f07000b;
        public static final int forecast_low=0x7f07000f;
        public static final int forecast_low_label=0x7f07000e;
        public static final int forecasts=0x7f07001f;
        public static final int last_fetched=0x7f070013;
        public static final int layout_add_city=0x7f070000;
        public static final int layout_card=0x7f070019;
        public static final int layout_cmd=0x7f070014;
        public static final int layout_panel=0x7f070011;
        public static final int layout_title=0x7f070023;
        public static final int layout_weather_info=0x7f07001a;
        public static final int line1=0x7f070005;
        public static final int region_name=0x7f07001b;
        public static final int select_city=0x7f070006;
        public static final int temp_unit_c=0x7f070020;
        public static final int temp_unit_f=0x7f070021;
        public static final int view1=0x7f070002;
    }
    public static final class layout {
        public static final int add_city=0x7f030000;
        public static final int citi_list_item=0x7f030001;
        public static final int forecast_info=0x7f030002;
        public static final int main=0x7f030003;
        public static final int weather_info=0x7f030004;
    }
    public static final class string {
        public static final int add=0x7f050002;
        public static final int add_city=0x7f050001;
        public static final int add_city_title=0x7f050004;
        public static final int app_name=0x7f050000;
        public static final int confirm_delete_city=0x7f050012;
        public static final int delete_city=0x7f050003;
        public static final int details=0x7f050010;
        public static final int error_unknown=0x7f05000a;
        public static final int fetching=0x7f050009;
        public static final int hi=0x7f05000e;
        public static final int humidity=0x7f05000c;
        public static final int last_updated=0x7f050011;
        public static final int low=0x7f05000f;
        public static final int refresh=0x7f05000b;
        public static final int search_city=0x7f050005;
        public static final int searching=0x7f050007;
        public static final int select_city=0x7f050006;
        public static final int unit=0x7f05000d;
        public static final int wait=0x7f050008;
    }
    public static final class style {
        public static final int AddCityTheme=0x7f060000;
        public static final int CmdButton=0x7f060001;
        public static final int ShadowText=0x7f060002;
        public static final int ShadowTextSmall=0x7f060003;
    }
}

package com.calvifen.common.appirater;

public final class R {
    public static final class anim {
        public static final int push_left_out = 2130968583;
        public static final int push_right_out = 2130968584;
    }
    public static final class dimen {
        public static final int appirater_spacing_big = 2131165206;
        public static final int appirater_spacing_medium = 2131165207;
        public static final int appirater_spacing_small = 2131165208;
        public static final int appirater_text_big = 2131165209;
        public static final int appirater_text_medium = 2131165210;
        public static final int appirater_text_small = 2131165211;
    }
    public static final class drawable {
        public static final int appirater_background = 2130837595;
        public static final int appirater_close = 2130837596;
        public static final int appirater_dislike = 2130837597;
        public static final int appirater_like = 2130837598;
        public static final int appirater_ratingbar = 2130837599;
        public static final int appirater_spacing_small = 2130837600;
        public static final int appirater_star_rate = 2130837601;
        public static final int appirater_star_rate_active = 2130837602;
    }
    public static final class id {
        public static final int appirater_description = 2131558523;
        public static final int appirater_layout = 2131558517;
        public static final int appirater_negative_button = 2131558519;
        public static final int appirater_neutral_button = 2131558520;
        public static final int appirater_never_button = 2131558521;
        public static final int appirater_positive_button = 2131558518;
        public static final int appirater_ratingbar = 2131558524;
        public static final int appirater_title = 2131558522;
    }
    public static final class layout {
        public static final int appirater_layout = 2130903071;
        public static final int appirater_layout_v3 = 2130903072;
    }
    public static final class string {
        public static final int appirater_description_v3 = 2131099755;
        public static final int appirater_dislike = 2131099690;
        public static final int appirater_email = 2131099691;
        public static final int appirater_email_contact_us = 2131099692;
        public static final int appirater_email_subject = 2131099693;
        public static final int appirater_email_text = 2131099694;
        public static final int appirater_like = 2131099695;
        public static final int appirater_neutral = 2131099696;
        public static final int appirater_never = 2131099697;
        public static final int appirater_never_v3 = 2131099757;
        public static final int appirater_title = 2131099698;
        public static final int appirater_title_v3 = 2131099761;
    }
}

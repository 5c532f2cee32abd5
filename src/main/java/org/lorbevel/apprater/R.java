package org.lorbevel.apprater;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f070037;

        public static final int cancel_message = 0x7f070038;

        public static final int later = 0x7f070043;

        public static final int rate = 0x7f07004d;

        public static final int no_thanks = 0x7f070049;

        public static final int rate_small = 0x7f07004f;

        public static final int rate_message = 0x7f07004e;

        public static final int yes = 0x7f070061;

        public static final int no = 0x7f070047;

        public static final int thanks_for_use = 0x7f07005b;

        public static final int dialog_title = 0x7f07003f;

        public static final int note_more_app = 0x7f07004a;

        public static final int empty = 0x7f070076;
    }

    public static final class dimen {
        public static final int text_size_title = 0x7f08002f;

        public static final int text_size_name = 0x7f08002d;

        public static final int text_size_note = 0x7f08002e;

        public static final int padding_icon_cham_than = 0x7f08001d;

        public static final int pading_title = 0x7f080023;

        public static final int width_text_view = 0x7f080035;

        public static final int width_icon = 0x7f080031;

        public static final int with_height_icon = 0x7f080037;

        public static final int size_icon = 0x7f08002b;

        public static final int padding_top_icon = 0x7f080020;

        public static final int margin_top_textview = 0x7f08001a;

        public static final int width_fragment = 0x7f080030;

        public static final int minWidth_fragment = 0x7f08001c;

        public static final int minHeight_fragment = 0x7f08001b;

        public static final int height_gv = 0x7f08000e;

        public static final int text_size_grid = 0x7f08002c;

        public static final int margin_buttom = 0x7f080016;

        public static final int icon_margin_top = 0x7f080012;

        public static final int padding_left_btn = 0x7f08001e;

        public static final int with_btn = 0x7f080036;

        public static final int margin_btn = 0x7f080038;

        public static final int padding_top_show_note = 0x7f08003a;

        public static final int activity_horizontal_margin = 0x7f08000c;

        public static final int activity_vertical_margin = 0x7f08000d;

        public static final int re_text_size = 0x7f080028;

        public static final int padding_gridview = 0x7f080039;
    }

    public static final class id {
        public static final int btn_yes = 0x7f0d00bd;

        public static final int btn_no = 0x7f0d00be;

        public static final int tv_note_more_app = 0x7f0d00b7;

        public static final int line2 = 0x7f0d00b8;

        public static final int fragmentdialog = 0x7f0d00b6;

        public static final int gridview = 0x7f0d00b9;

        public static final int line1 = 0x7f0d00ba;

        public static final int tv_show_note = 0x7f0d00bb;

        public static final int btn_container = 0x7f0d00bc;

        public static final int ratingBarContainer = 0x7f0d00d7;

        public static final int ratingBar = 0x7f0d00d8;

        public static final int btn_rate_no = 0x7f0d00d9;

        public static final int btn_later_yes = 0x7f0d00da;

        public static final int icon_more_app = 0x7f0d00ea;

        public static final int title_more_app = 0x7f0d00eb;
    }

    public static final class layout {
        public static final int fragment_dialog = 0x7f04002e;

        public static final int ratingbar = 0x7f040040;

        public static final int signle_more_app = 0x7f040047;
    }

    public static final class drawable {
        public static final int bg_buttom = 0x7f020055;

        public static final int default_app = 0x7f02006f;

        public static final int rate_star_big_half = 0x7f020093;

        public static final int rate_star_big_off = 0x7f020094;

        public static final int rate_star_big_on = 0x7f020095;

        public static final int ratingbar = 0x7f020096;
    }

    public static final class color {
        public static final int bg_color_buttom = 0x7f0c000b;

        public static final int bg_default = 0x7f0c000c;

        public static final int black = 0x7f0c000e;

        public static final int gray_light = 0x7f0c0032;

        public static final int suggestion_highlight_text = 0x7f0c0051;
    }

    public static final class style {
        public static final int myRatingBar = 0x7f09017f;

        public static final int style_for_textview = 0x7f090180;

        public static final int style_title_text = 0x7f090182;
    }
}

package android.support.transition;

public final class r
{
    public static final class a
    {

        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296272;
        public static final int action_image = 2131296273;
        public static final int action_text = 2131296280;
        public static final int actions = 2131296281;
        public static final int async = 2131296301;
        public static final int blocking = 2131296309;
        public static final int chronometer = 2131296351;
        public static final int forever = 2131296401;
        public static final int ghost_view = 2131296402;
        public static final int icon = 2131296418;
        public static final int icon_group = 2131296419;
        public static final int info = 2131296427;
        public static final int italic = 2131296435;
        public static final int line1 = 2131296441;
        public static final int line3 = 2131296442;
        public static final int normal = 2131296516;
        public static final int notification_background = 2131296517;
        public static final int notification_main_column = 2131296518;
        public static final int notification_main_column_container = 2131296519;
        public static final int parent_matrix = 2131296531;
        public static final int right_icon = 2131296559;
        public static final int right_side = 2131296560;
        public static final int save_image_matrix = 2131296563;
        public static final int save_non_transition_alpha = 2131296564;
        public static final int save_scale_type = 2131296565;
        public static final int tag_transition_group = 2131296616;
        public static final int text = 2131296619;
        public static final int text2 = 2131296621;
        public static final int time = 2131296630;
        public static final int title = 2131296631;
        public static final int transition_current_scene = 2131296639;
        public static final int transition_layout_save = 2131296640;
        public static final int transition_position = 2131296641;
        public static final int transition_scene_layoutid_cache = 2131296642;
        public static final int transition_transform = 2131296643;

        public a()
        {
        }
    }


    public r()
    {
    }
}

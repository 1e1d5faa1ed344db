/*
 * Holds one int per drawable name, grouped by name prefix in alphabetical order, with values that
 * rise along with the names. Most fields are compile-time constants set where they are declared.
 * Five are blank finals filled in by the static block at the end, which changes how other code may
 * use them. The class has no methods and no mutable state. Only reading one of those five
 * block-assigned fields runs class initialization.
 */
package app.support.res;

/** Resource IDs of drawables. */
public final class DrawableIds {
    /**
     * Values here are consecutive: this one is 2131230792 and the next line is 2131230793, one
     * higher per name. Each of these is a static final int with a constant initializer, so Java
     * inlines the number into any class that reads it at compile time. A change to a value here
     * therefore reaches callers only once they are recompiled.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230792;
    public static final int abc_action_bar_item_background_material = 2131230793;
    public static final int abc_btn_borderless_material = 2131230794;
    public static final int abc_btn_check_material = 2131230795;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230796;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230797;
    public static final int abc_btn_colored_material = 2131230798;
    public static final int abc_btn_default_mtrl_shape = 2131230799;
    public static final int abc_btn_radio_material = 2131230800;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230801;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230802;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230803;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230804;
    public static final int abc_cab_background_internal_bg = 2131230805;
    public static final int abc_cab_background_top_material = 2131230806;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230807;
    public static final int abc_control_background_material = 2131230808;
    public static final int abc_dialog_material_background = 2131230809;
    public static final int abc_edit_text_material = 2131230810;
    public static final int abc_ic_ab_back_material = 2131230811;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230812;
    public static final int abc_ic_clear_material = 2131230813;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230814;
    public static final int abc_ic_go_search_api_material = 2131230815;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230816;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230817;
    public static final int abc_ic_menu_overflow_material = 2131230818;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230819;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230820;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230821;
    public static final int abc_ic_search_api_material = 2131230822;
    public static final int abc_ic_star_black_16dp = 2131230823;
    public static final int abc_ic_star_black_36dp = 2131230824;
    public static final int abc_ic_star_black_48dp = 2131230825;
    public static final int abc_ic_star_half_black_16dp = 2131230826;
    public static final int abc_ic_star_half_black_36dp = 2131230827;
    public static final int abc_ic_star_half_black_48dp = 2131230828;
    public static final int abc_ic_voice_search_api_material = 2131230829;
    public static final int abc_item_background_holo_dark = 2131230830;
    public static final int abc_item_background_holo_light = 2131230831;
    /**
     * Numbering is not gapless: abc_item_background_holo_light is 2131230831 and this one is
     * 2131230833, so 2131230832 belongs to no field here. Deriving one ID by adding an offset to
     * another would land on such unnamed values, so these IDs are only meaningful as whole values.
     */
    public static final int abc_list_divider_mtrl_alpha = 2131230833;
    public static final int abc_list_focused_holo = 2131230834;
    public static final int abc_list_longpressed_holo = 2131230835;
    public static final int abc_list_pressed_holo_dark = 2131230836;
    public static final int abc_list_pressed_holo_light = 2131230837;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230838;
    public static final int abc_list_selector_background_transition_holo_light = 2131230839;
    public static final int abc_list_selector_disabled_holo_dark = 2131230840;
    public static final int abc_list_selector_disabled_holo_light = 2131230841;
    public static final int abc_list_selector_holo_dark = 2131230842;
    public static final int abc_list_selector_holo_light = 2131230843;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230844;
    public static final int abc_popup_background_mtrl_mult = 2131230845;
    public static final int abc_ratingbar_indicator_material = 2131230846;
    public static final int abc_ratingbar_material = 2131230847;
    public static final int abc_ratingbar_small_material = 2131230848;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230849;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230850;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230851;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230852;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230853;
    public static final int abc_seekbar_thumb_material = 2131230854;
    public static final int abc_seekbar_tick_mark_material = 2131230855;
    public static final int abc_seekbar_track_material = 2131230856;
    public static final int abc_spinner_mtrl_am_alpha = 2131230857;
    public static final int abc_spinner_textfield_background_material = 2131230858;
    public static final int abc_switch_thumb_material = 2131230859;
    public static final int abc_switch_track_mtrl_alpha = 2131230860;
    public static final int abc_tab_indicator_material = 2131230861;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230862;
    public static final int abc_text_cursor_material = 2131230863;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230864;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230865;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230866;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230867;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230868;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230869;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230870;
    public static final int abc_textfield_default_mtrl_alpha = 2131230871;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230872;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230873;
    public static final int abc_textfield_search_material = 2131230874;
    public static final int abc_vector_test = 2131230875;
    /**
     * Another jump: abc_vector_test ends at 2131230875 and avd_hide_password starts at 2131230883,
     * leaving seven values unnamed.
     */
    public static final int avd_hide_password = 2131230883;
    public static final int avd_show_password = 2131230884;
    public static final int belvedere_fam_icon_add = 2131230885;
    public static final int belvedere_ic_camera = 2131230886;
    public static final int belvedere_ic_camera_black = 2131230887;
    public static final int belvedere_ic_check_bg = 2131230888;
    public static final int belvedere_ic_check_circle = 2131230889;
    public static final int belvedere_ic_close = 2131230890;
    public static final int belvedere_ic_collections = 2131230891;
    public static final int belvedere_ic_file = 2131230892;
    public static final int belvedere_ic_image = 2131230893;
    public static final int belvedere_round_corner_background = 2131230894;
    public static final int belvedere_toolbar_shadow = 2131230895;
    /**
     * The belvedere group ends at 2131230895 and the design group starts at 2131231061, so 165
     * values in between have no field.
     */
    public static final int design_bottom_navigation_item_background = 2131231061;
    public static final int design_fab_background = 2131231062;
    public static final int design_ic_visibility = 2131231063;
    public static final int design_ic_visibility_off = 2131231064;
    public static final int design_password_eye = 2131231065;
    public static final int design_snackbar_background = 2131231066;
    /**
     * navigation_empty_icon at 2131231713 follows design_snackbar_background at 2131231066,
     * skipping 646 values.
     */
    public static final int navigation_empty_icon = 2131231713;
    public static final int notification_action_background = 2131231714;
    public static final int notification_bg = 2131231715;
    public static final int notification_bg_low = 2131231716;
    public static final int notification_bg_low_normal = 2131231717;
    public static final int notification_bg_low_pressed = 2131231718;
    public static final int notification_bg_normal = 2131231719;
    public static final int notification_bg_normal_pressed = 2131231720;
    public static final int notification_icon_background = 2131231721;
    public static final int notification_template_icon_bg = 2131231722;
    public static final int notification_template_icon_low_bg = 2131231723;
    public static final int notification_tile_bg = 2131231724;
    /**
     * notification_tile_bg is 2131231724 and this is 2131231726, so 2131231725 is skipped.
     */
    public static final int notify_panel_notification_icon_bg = 2131231726;
    /**
     * The tooltip pair jumps from 2131231726 to 2131231826, leaving 99 unnamed values before it.
     */
    public static final int tooltip_frame_dark = 2131231826;
    public static final int tooltip_frame_light = 2131231827;
    public static final int zs_create_ticket_fab = 2131231869;
    public static final int zs_help_conversations_icon_dark = 2131231870;
    public static final int zs_help_conversations_icon_light = 2131231871;
    /**
     * Declared without an initializer, so this is a blank final that the static block below must
     * assign exactly once. The block's value 2131231872 slots between the neighbours 2131231871
     * and 2131231873, keeping the ascending order.
     */
    public static final int zs_help_ic_expand_more;
    public static final int zs_help_ic_expand_more_black_24dp = 2131231873;
    public static final int zs_help_ic_list_dark = 2131231874;
    public static final int zs_help_ic_list_light = 2131231875;
    /**
     * Blank final like zs_help_ic_expand_more, with block value 2131231876 following 2131231875
     * above. The two fields after it take 2131231877 and 2131231878, so the run up to 2131231879
     * on zs_request_attachment_actionview_badge stays unbroken.
     */
    public static final int zs_help_separator;
    public static final int zs_ic_thumb_down;
    public static final int zs_ic_thumb_up;
    public static final int zs_request_attachment_actionview_badge = 2131231879;
    public static final int zs_request_attachment_carousel_button = 2131231880;
    public static final int zs_request_attachments_indicator_counter_background = 2131231881;
    public static final int zs_request_bubble_agent = 2131231882;
    public static final int zs_request_bubble_user = 2131231883;
    public static final int zs_request_carousel_remove_button = 2131231884;
    public static final int zs_request_conversations_disabled_menu_ic_add_attachments = 2131231885;
    public static final int zs_request_conversations_disabled_menu_ic_send = 2131231886;
    public static final int zs_request_dropshadow = 2131231887;
    public static final int zs_request_ic_attach_file = 2131231888;
    public static final int zs_request_ic_delete = 2131231889;
    public static final int zs_request_ic_retry = 2131231890;
    public static final int zs_request_ic_send = 2131231891;
    public static final int zs_request_icon_back = 2131231892;
    public static final int zs_request_input_shadow = 2131231893;
    /**
     * Also assigned in the static block, with 2131231894, between 2131231893 and 2131231895.
     * Because it is not a constant variable, it cannot appear as a case label in a switch
     * statement or as an annotation element value. The constant fields around it can be used in
     * both places.
     */
    public static final int zs_request_list_account_icon;
    public static final int zs_request_list_empty_icon = 2131231895;
    public static final int zs_request_list_gray_circle = 2131231896;
    public static final int zs_request_toolbar_progress_bar = 2131231897;
    public static final int zs_request_toolbar_shadow = 2131231898;
    public static final int zs_toolbar_search_icon = 2131231899;
    public static final int zs_vote_button_disabled_shadow = 2131231900;
    public static final int zs_vote_button_enabled_shadow = 2131231901;
    public static final int zs_vote_button_shadow_selector = 2131231902;
    /**
     * Last and highest value in the table, 2131231903; every value the static block assigns falls
     * below it.
     */
    public static final int zs_zendesk_product_logo = 2131231903;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // These assignments run once, in textual order, when the class is initialized. Other code
        // triggers that on its first read of any of these five fields. Reads of the constant
        // fields never trigger it, since their numbers are inlined where they are used.
        zs_help_ic_expand_more = 2131231872;
        zs_help_separator = 2131231876;
        zs_ic_thumb_down = 2131231877;
        zs_ic_thumb_up = 2131231878;
        // Each blank final must be definitely assigned by the end of this block. Dropping one of
        // these five lines is a compile error. So is also giving its declaration an initializer,
        // since a final field cannot be assigned twice.
        zs_request_list_account_icon = 2131231894;
    }
}

/*
 * Holds a flat table of named int constants, one per string, with no methods and no instance
 * state. Most fields get their value in their declaration. A subset is declared blank and filled
 * in by the static initializer when the class is first initialized. Every value is distinct, and
 * the values rise in the same order as the declarations.
 */
package zendesk.belvedere.strings;

/**
 * String resource ids.
 */
public final class StringIds {

    /**
     * A static final int with a constant initializer is a compile-time constant, so code that
     * references it has the number copied in when it is compiled; changing a value here means
     * recompiling every user.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_font_family_body_1_material = 2131820552;
    public static final int abc_font_family_body_2_material = 2131820553;
    public static final int abc_font_family_button_material = 2131820554;
    public static final int abc_font_family_caption_material = 2131820555;
    public static final int abc_font_family_display_1_material = 2131820556;
    public static final int abc_font_family_display_2_material = 2131820557;
    public static final int abc_font_family_display_3_material = 2131820558;
    public static final int abc_font_family_display_4_material = 2131820559;
    public static final int abc_font_family_headline_material = 2131820560;
    public static final int abc_font_family_menu_material = 2131820561;
    public static final int abc_font_family_subhead_material = 2131820562;
    public static final int abc_font_family_title_material = 2131820563;
    /**
     * The numbers are not contiguous and jump past several values here, so no id can be worked out
     * from another by adding an offset.
     */
    public static final int abc_search_hint = 2131820574;
    public static final int abc_searchview_description_clear = 2131820575;
    public static final int abc_searchview_description_query = 2131820576;
    public static final int abc_searchview_description_search = 2131820577;
    public static final int abc_searchview_description_submit = 2131820578;
    public static final int abc_searchview_description_voice = 2131820579;
    public static final int abc_shareactionprovider_share_with = 2131820580;
    public static final int abc_shareactionprovider_share_with_application = 2131820581;
    public static final int abc_toolbar_collapse_description = 2131820582;
    public static final int appbar_scrolling_view_behavior = 2131820635;
    public static final int belvedere_dialog_camera = 2131820654;
    public static final int belvedere_dialog_gallery = 2131820655;
    /**
     * Declared without a value, so this blank final is not a compile-time constant: it is read at
     * run time and cannot serve as a switch case label, unlike the initialized fields around it.
     */
    public static final int belvedere_fam_desc_collapse_fam;
    public static final int belvedere_fam_desc_expand_fam;
    public static final int belvedere_fam_desc_open_gallery;
    public static final int belvedere_fam_desc_open_google_photos;
    public static final int belvedere_image_stream_file_too_large;
    public static final int belvedere_image_stream_title;
    public static final int belvedere_image_stream_unknown_app;
    public static final int belvedere_permissions_denied;
    /**
     * Initialized in place, unlike its blank neighbours, so it keeps compile-time constant
     * behaviour.
     */
    public static final int belvedere_sdk_fpa_suffix_v2 = 2131820668;
    public static final int belvedere_stream_item_camera_tile_desc = 2131820669;
    public static final int belvedere_stream_item_select_file_desc;
    public static final int belvedere_stream_item_select_image_desc;
    public static final int belvedere_stream_item_unselect_file_desc;
    public static final int belvedere_stream_item_unselect_image_desc;
    public static final int belvedere_toolbar_desc_collapse;
    /**
     * From here to the end, every field is initialized in place again.
     */
    public static final int bottom_sheet_behavior = 2131820682;
    public static final int character_counter_pattern = 2131820792;
    public static final int password_toggle_content_description = 2131821252;
    public static final int path_password_eye = 2131821253;
    public static final int path_password_eye_mask_strike_through = 2131821254;
    public static final int path_password_eye_mask_visible = 2131821255;
    public static final int path_password_strike_through = 2131821256;
    public static final int search_menu_title = 2131821538;
    /**
     * This is the last and largest value, so a new field added after it needs a higher number to
     * keep the rising order.
     */
    public static final int status_bar_notification_info_overflow = 2131821582;

    static {
        // Runs once, during class initialization, before any of these fields can be read; Java
        // requires each blank final to be assigned exactly once here, so dropping or duplicating a
        // line fails to compile.
        belvedere_fam_desc_collapse_fam = 2131820657;
        belvedere_fam_desc_expand_fam = 2131820658;
        belvedere_fam_desc_open_gallery = 2131820659;
        belvedere_fam_desc_open_google_photos = 2131820660;
        belvedere_image_stream_file_too_large = 2131820661;
        belvedere_image_stream_title = 2131820662;
        belvedere_image_stream_unknown_app = 2131820663;
        belvedere_permissions_denied = 2131820664;
        // These values continue after the two in-place fields that fall between them in numbering,
        // which keeps the overall order rising.
        belvedere_stream_item_select_file_desc = 2131820670;
        belvedere_stream_item_select_image_desc = 2131820671;
        belvedere_stream_item_unselect_file_desc = 2131820672;
        belvedere_stream_item_unselect_image_desc = 2131820673;
        belvedere_toolbar_desc_collapse = 2131820674;
    }
}

/*
 * Gives int values fixed names so other code can refer to each resource by field name instead of
 * by raw number. The class has no methods and holds no state beyond these finals. The fields come
 * in two groups that share one number range: one long declaration with inline literals, and a set
 * of blank finals that the static block fills in when the class is initialized. The inline group
 * are compile-time constants that javac copies into every class that uses them; the static-block
 * group are read from this class at run time. Declaration order follows neither name nor value,
 * e.g. Linear 2131361827 comes before LOCALE_SIM 2131361825, so lookups always go by name.
 */
package unnamed;

/**
 * Resource id constants.
 */
public final class ResourceIds {

    /**
     * Each name here is a static final initialized with an int literal, which makes it a constant
     * variable. javac copies the number into every class that references it, so changing a value
     * here does not reach a caller until that caller is recompiled. These names can appear as
     * switch case labels and annotation values. The largest literal, 2131363351 for wrap_content,
     * is 16120296 below Integer.MAX_VALUE 2147483647, so no literal needs an L suffix. Names that
     * differ only in case are separate fields, for example LEFT 2131361821 and left 2131362767.
     */
    public final static int Accelerate = 2131361795, AccelerateDecelerate = 2131361796, Decelerate = 2131361805,
    FIXED_LINE = 2131361808, FIXED_LINE_OR_MOBILE = 2131361809, FUNCTION = 2131361811,
    Linear = 2131361827, LOCALE_SIM = 2131361825, LOCALE_SIM_NETWORK = 2131361826, LOCALE_ONLY = 2131361824, LOCALE_NETWORK = 2131361822,
    LOCALE_NETWORK_SIM = 2131361823, SIM_LOCALE = 2131361845, SIM_LOCALE_NETWORK = 2131361846,
    SIM_NETWORK = 2131361847, SIM_NETWORK_LOCALE = 2131361848, SIM_ONLY = 2131361849,
    NETWORK_LOCALE = 2131361830, NETWORK_LOCALE_SIM = 2131361831, NETWORK_ONLY = 2131361832, NETWORK_SIM = 2131361833,
    NETWORK_SIM_LOCALE = 2131361834, AFRIKAANS = 2131361792, ALT = 2131361793, ARABIC = 2131361794, BENGALI = 2131361797,
    CENTER = 2131361798, CHINESE_SIMPLIFIED = 2131361799, CHINESE_TRADITIONAL = 2131361800, CTRL = 2131361801, CZECH = 2131361802,
    DANISH = 2131361803, DUTCH = 2131361804, ENGLISH = 2131361806, FARSI = 2131361807, FRENCH = 2131361810, GERMAN = 2131361812,
    GREEK = 2131361813, GUJARATI = 2131361814, HEBREW = 2131361815, HINDI = 2131361816, INDONESIA = 2131361817, ITALIAN = 2131361818,
    JAPANESE = 2131361819, KOREAN = 2131361820, LEFT = 2131361821, META = 2131361828, MOBILE = 2131361829, PAGER = 2131361835,
    PERSONAL_NUMBER = 2131361836, POLISH = 2131361837, PORTUGUESE = 2131361838,
    PREMIUM_RATE = 2131361839, PUNJABI = 2131361840, RIGHT = 2131361841, RUSSIAN = 2131361842, SHARED_COST = 2131361843,
    SHIFT = 2131361844, SLOVAK = 2131361850, SPANISH = 2131361851, SWEDISH = 2131361852, SYM = 2131361853,
    TOLL_FREE = 2131361854, TURKISH = 2131361855, UAN = 2131361856, UKRAINIAN = 2131361857, UNKNOWN = 2131361858,
    UZBEK = 2131361859, VIETNAMESE = 2131361860, VOICEMAIL = 2131361861, VOIP = 2131361862, accessibility_action_clickable_span = 2131361863,
    accessibility_custom_action_0 = 2131361864, accessibility_custom_action_1 = 2131361865, accessibility_custom_action_10 = 2131361866,
    accessibility_custom_action_11 = 2131361867, accessibility_custom_action_12 = 2131361868, accessibility_custom_action_13 = 2131361869,
    accessibility_custom_action_14 = 2131361870, accessibility_custom_action_15 = 2131361871, accessibility_custom_action_16 = 2131361872,
    accessibility_custom_action_17 = 2131361873, accessibility_custom_action_18 = 2131361874, accessibility_custom_action_19 = 2131361875,
    accessibility_custom_action_2 = 2131361876, accessibility_custom_action_20 = 2131361877, accessibility_custom_action_21 = 2131361878,
    accessibility_custom_action_22 = 2131361879, accessibility_custom_action_23 = 2131361880, accessibility_custom_action_24 = 2131361881,
    accessibility_custom_action_25 = 2131361882, accessibility_custom_action_26 = 2131361883, accessibility_custom_action_27 = 2131361884,
    accessibility_custom_action_28 = 2131361885, accessibility_custom_action_29 = 2131361886, accessibility_custom_action_3 = 2131361887,
    accessibility_custom_action_30 = 2131361888, accessibility_custom_action_31 = 2131361889, accessibility_custom_action_4 = 2131361890,
    accessibility_custom_action_5 = 2131361891, accessibility_custom_action_6 = 2131361892, accessibility_custom_action_7 = 2131361893,
    accessibility_custom_action_8 = 2131361894, accessibility_custom_action_9 = 2131361895, action = 2131361896, action0 = 2131361897,
    action_archive = 2131361898, action_bar = 2131361899, action_bar_activity_content = 2131361900, action_bar_container = 2131361901,
    action_bar_root  = 2131361902, action_bar_spinner = 2131361903, action_bar_subtitle = 2131361904, action_bar_title = 2131361905,
    action_container = 2131361906, action_context_bar = 2131361907, action_divider = 2131361908, action_done = 2131361909,
    action_image = 2131361910, action_menu_divider = 2131361911, action_menu_presenter = 2131361912, action_mode_bar = 2131361913,
    action_mode_bar_stub = 2131361914, action_mode_close_button = 2131361915, action_project_info = 2131361916, action_readonly = 2131361917,
    action_save = 2131361918, action_status_cloud = 2131361919, action_status_done = 2131361920, action_status_readonly = 2131361921,
    action_text = 2131361922, action_timeline = 2131361923, actions = 2131361924, activityMain_slidingPaneLayout_audit = 2131361925,
    activityMain_slidingPaneLayout_audit_leftPane = 2131361926, activityMain_slidingPaneLayout_audit_rightPane = 2131361927,
    activityMain_slidingPaneLayout_library = 2131361928, activityMain_slidingPaneLayout_library_leftPane = 2131361929,
    activityMain_slidingPaneLayout_library_rightPane = 2131361930, activityMain_slidingPaneLayout_ticket = 2131361931,
    activityMain_slidingPaneLayout_ticket_leftPane = 2131361932, activityMain_slidingPaneLayout_ticket_rightPane = 2131361933,
    activityMain_toolbar = 2131361934, activity_attachmentSlideShow_count_textView = 2131361935, activity_attachmentSlideShow_linearLayout = 2131361936,
    activity_attachmentSlideShow_toolbar = 2131361937, activity_attachmentSlideShow_viewpager = 2131361938,
    activity_attachment_slideshow_container_frameLayout = 2131361939, activity_attachment_slideshow_count_textView = 2131361940,
    activity_attachment_slideshow_parent_linearLayout = 2131361941, activity_attachment_slideshow_toolbar = 2131361942,
    activity_attachment_viewer_container_frameLayout = 2131361943, activity_attachment_viewer_parent_linearLayout = 2131361944,
    activity_attachment_viewer_title_textView = 2131361945, activity_attachment_viewer_toolbar = 2131361946,
    activity_auditAddedTicketList_root_frameLayout = 2131361947, activity_auditAddedTicketList_toolbar = 2131361948,
    activity_audit_FrameLayout = 2131361949, activity_audit_addedTicketList_root_linearLayout = 2131361950,
    activity_audit_layout_appBarLayout = 2131361951, activity_audit_layout_container_FrameLayout = 2131361952,
    activity_audit_layout_toolbar = 2131361953, activity_audit_toolbar = 2131361954, activity_camera_cameraBasicOptions_container = 2131361955,
    activity_camera_capturedPhotoThumbnail_recyclerView = 2131361956, activity_camera_capturedPhoto_imageView = 2131361957,
    activity_camera_dismiss_imageView = 2131361958, activity_camera_done_imageView = 2131361959, activity_camera_flashAuto_imageView = 2131361960,
    activity_camera_flashOff_imageView = 2131361961, activity_camera_flashOn_imageView = 2131361962,
    activity_camera_flashOptions_container  = 2131361963, activity_camera_flash_imageView = 2131361964,
    activity_camera_root_view = 2131361965, activity_camera_textureview = 2131361966, activity_camera_torch_imageView = 2131361967,
    activity_chooser_view_content = 2131361968, activity_container_frameLayout = 2131361969, activity_custom_gallery_parent_view = 2131361970,
    activity_custom_gallery_photo_recyclerView = 2131361971, activity_custom_gallery_toolbar = 2131361972,
    activity_dashboard_layout_clearSearch_imageView = 2131361973, activity_dashboard_layout_dashboardMsg_textView = 2131361974,
    activity_dashboard_layout_parent_linearLayout = 2131361975, activity_dashboard_layout_progressBar = 2131361976,
    activity_dashboard_layout_projectAndTicket_recyclerView = 2131361977, activity_dashboard_layout_search_editText = 2131361978,
    activity_dashboard_layout_search_imageView = 2131361979, activity_dashboard_layout_search_relativeLayout = 2131361980,
    activity_dashboard_layout_ticketsWithCommentPeriodOfCalculation_textView = 2131361981, activity_dashboard_layout_toolbar = 2131361982,
    activity_dashboard_layout_toolbar_title = 2131361983, activity_detailed_score_layout_container_linearLayout = 2131361984,
    activity_detailed_score_layout_detailedScore_recyclerView = 2131361985, activity_detailed_score_layout_line_below_welcomeMsgAndEDScore_layout = 2131361986,
    activity_detailed_score_layout_ratings_linearLayout = 2131361987, activity_detailed_score_layout_scoreComponentDescription_textView = 2131361988,
    activity_detailed_score_layout_scoreRemark_textView = 2131361989, activity_detailed_score_layout_thumbsUp_ratingBar = 2131361990,
    activity_detailed_score_layout_toolbar = 2131361991, activity_detailed_score_layout_welcomeMsg_textView = 2131361992,
    activity_new_area_audit_root_LinearLayout = 2131361993, activity_new_ticket_camera_imageView = 2131361994,
    activity_new_ticket_container_view = 2131361995, activity_new_ticket_document_imageView = 2131361996,
    activity_new_ticket_gallery_imageView = 2131361997, activity_new_ticket_root_view = 2131361998,
    activity_new_ticket_saveTicketPulsator = 2131361999, activity_project_foreground_view = 2131362000,
    activity_project_item_delete_linearLayout = 2131362001, activity_project_item_delete_textView = 2131362002,
    activity_project_item_download_imageView = 2131362003, activity_project_item_drawing_download_textview = 2131362004,
    activity_project_item_progressBar = 2131362005, activity_project_item_progressBar_relativeLayout = 2131362006,
    activity_project_item_projectPhoto_imageView = 2131362007, activity_project_item_project_downloadData_textView = 2131362008,
    activity_project_item_project_info_linearLayout = 2131362009, activity_project_item_project_location_textView = 2131362010,
    activity_project_item_project_name_textView = 2131362011, activity_project_item_project_readOnly_textView = 2131362012,
    activity_project_item_pulsator = 2131362013, activity_project_item_swipe_container_view = 2131362014,
    activity_project_network_status_relativeLayout = 2131362015, activity_project_network_status_textView = 2131362016,
    activity_registration_EdControlsContactEmail_textView = 2131362017, activity_registration_EdControlsContactNumber_textView = 2131362018,
    activity_registration_PasswordStrength_textView = 2131362019, activity_registration_appLogo_imageView = 2131362020,
    activity_registration_confirmPassword_editText = 2131362021, activity_registration_confirmPassword_textInputLayout = 2131362022,
    activity_registration_confirmationPendingEmail_textView = 2131362023, activity_registration_confirmationPendingInstructionMsg_textView = 2131362024,
    activity_registration_confirmationPendingMsg_textView = 2131362025, activity_registration_dismiss_imageView = 2131362026,
    activity_registration_email_editText = 2131362027, activity_registration_email_textInputLayout = 2131362028,
    activity_registration_firstName_editText = 2131362029, activity_registration_firstName_textInputLayout = 2131362030,
    activity_registration_form_container = 2131362031, activity_registration_inner_container_view = 2131362032,
    activity_registration_lastName_editText = 2131362033, activity_registration_lastName_textInputLayout = 2131362034,
    activity_registration_parent_container_view = 2131362035, activity_registration_password_editText = 2131362036,
    activity_registration_password_textInputLayout = 2131362037, activity_registration_privacyStatement_textView = 2131362038,
    activity_registration_registerOrLogin_Button = 2131362039, activity_registration_trailUser_confirmationInstructionMsg_textView = 2131362040,
    activity_registration_trailUser_confirmationMailMsg_textView = 2131362041, activity_registration_trailUser_container = 2131362042,
    activity_registration_trailUser_email_textView = 2131362043, activity_registration_trailUser_teamEdControls_textView = 2131362044,
    activity_registration_trailUser_title_textView = 2131362045, activity_registration_trailUser_trialMsg_textView = 2131362046,
    activity_registration_trialExpiredMsg1_textView = 2131362047, activity_registration_trialExpiredMsg2_textView = 2131362048,
    activity_registration_trialExpiredUser_container = 2131362049, activity_registration_userConfirmationPending_container = 2131362050,
    activity_registration_warningPasswordHeading_textView = 2131362051, activity_registration_warningPassword_textView = 2131362052,
    activity_search_container_frameLayout = 2131362053, activity_ticket_detail_container_layout_frameLayout = 2131362054,
    activity_ticket_detail_container_layout_toolbar = 2131362055, activity_ticket_detail_container_layout_viewpager = 2131362056,
    activity_timeline_container_layout_frameLayout = 2131362057, activity_timeline_container_layout_toolbar = 2131362058,
    actor = 2131362059, add = 2131362060, add_required_maps_textView = 2131362061, adjust_height = 2131362062, adjust_width = 2131362063,
    alertTitle = 2131362064, all = 2131362065, always = 2131362066, app_dialog_setting_main = 2131362068,
    app_update_dialog_adjustmentHeader_textView = 2131362069, app_update_dialog_nextTime_textView = 2131362070,
    app_update_dialog_notificationOptions_layout = 2131362071, app_update_dialog_skipThisVersion_textView = 2131362072,
    app_update_dialog_title_textView = 2131362073, app_update_dialog_updateMessageHeader_textView = 2131362074,
    app_update_dialog_updateMessage_scrollView = 2131362075, app_update_dialog_updateMessage_textView = 2131362076,
    app_update_dialog_update_textView = 2131362077, appbarlayout_activity_project_new = 2131362078, area_icon = 2131362079,
    area_textview = 2131362080, async = 2131362081, attachment_list_item_attachment_thumbnail_image_container = 2131362082,
    attachment_list_item_thumbnail_imageView = 2131362083, attributionView = 2131362084, audit_added_map_item_groupName_textView = 2131362085,
    audit_added_map_item_mapName_textView = 2131362086, audit_added_maps_layout_addDrawings_FloatingActionButton = 2131362087,
    audit_added_maps_layout_selectedDrawing_textView = 2131362088, audit_added_maps_layout_selectedMaps_recyclerView = 2131362089,
    audit_all_maps_appBarLayout = 2131362090, audit_all_maps_tabLayout = 2131362091, audit_all_maps_viewpager = 2131362092,
    audit_alphabetic_map_item_groupName_textView = 2131362093, audit_alphabetic_map_item_mapName_textView = 2131362094,
    audit_alphabetic_map_item_mapSelection_imageView = 2131362095, audit_alphabetic_map_item_root_layout = 2131362096,
    audit_app_bar_status_imageView = 2131362097, audit_app_bar_title = 2131362098, audit_attachment_list_item_attachmentContainer_view = 2131362099,
    audit_attachment_list_item_dateAndTime_container_view = 2131362100, audit_attachment_list_item_day_textView = 2131362101,
    audit_attachment_list_item_month_textView = 2131362102, audit_attachment_list_item_root_view = 2131362103,
    audit_attachment_list_item_year_textView = 2131362104, audit_category_header_relativeLayout = 2131362108,
    audit_container_layout_docAttachmentName_textView = 2131362111, audit_container_layout_docAttachmentThumbnail_imageView = 2131362112,
    audit_container_layout_docTypeAttachmentContainer_view = 2131362113, audit_container_layout_photoAttachment_imageView = 2131362114,
    audit_container_layout_photoTypeAttachmentContainer_view = 2131362115, audit_info_fragment_titleAndMaps_layout = 2131362117,
    audit_info_layout_dueDate_layout = 2131362125,
    audit_info_layout_informed_layout = 2131362126, audit_info_layout_mapList_layout = 2131362129,
    audit_info_layout_mapsAndTicketIdHeader_relativeLayout = 2131362130, audit_info_layout_noMaps_imageView = 2131362135,
    audit_info_layout_responsible_layout = 2131362137, audit_info_layout_scrollView = 2131362140,
    audit_info_layout_titleAndMaps_layout = 2131362141, audit_map_alphabetic_section_header_textView = 2131362143,
    audit_map_alphabeticalView_layout_NoResultFound_textView = 2131362144, audit_map_alphabeticalView_layout_recyclerView = 2131362145,
    audit_map_alphabeticalview_layout_clearFilter_imageView = 2131362146, audit_map_alphabeticalview_layout_filter_imageView = 2131362147,
    audit_map_alphabeticalview_layout_searchMap_editText = 2131362148, audit_map_alphabeticalview_layout_search_imageView = 2131362149,
    audit_map_alphabeticalview_layout_selectedFilterOptionLabel_textView = 2131362150,
    audit_map_alphabeticalview_layout_selectedFilterOption_textView = 2131362151,
    audit_map_alphabeticalview_layout_selectedFilterToken_relativeLayout = 2131362152,
    audit_map_filter_options_dialog_cancel_textView = 2131362153, audit_map_filter_options_dialog_drawingName_radioButton = 2131362154,
    audit_map_filter_options_dialog_filterOptionsRadioGroup = 2131362155, audit_map_filter_options_dialog_groupName_radioButton = 2131362156,
    audit_map_filter_options_dialog_header_textView = 2131362157, audit_map_filter_options_dialog_label_radioButton = 2131362158,
    audit_map_filter_options_dialog_lineBelowDrawingName = 2131362159, audit_map_filter_options_dialog_lineBelowGroupName = 2131362160,
    audit_map_group_layout_dropDown_imageView = 2131362161, audit_map_group_layout_groupName_textView = 2131362162,
    audit_map_group_maps_layout_mapName_TextView = 2131362163, audit_map_group_maps_layout_mapSelection_imageView = 2131362164,
    audit_map_group_maps_layout_rootLinearLayout = 2131362165, audit_map_group_maps_list_item_mapName_textView = 2131362166,
    audit_map_group_maps_list_item_mapSelection_imageView = 2131362167, audit_map_group_maps_list_item_rootLayout = 2131362168,
    audit_map_group_rootLayout = 2131362169, audit_map_groupview_layout_NoResultFound_textView = 2131362170,
    audit_map_groupview_layout_clearFilter_imageView = 2131362171, audit_map_groupview_layout_filter_imageView = 2131362172,
    audit_map_groupview_layout_recyclerView = 2131362173, audit_map_groupview_layout_searchMap_editText = 2131362174,
    audit_map_groupview_layout_search_imageView = 2131362175, audit_map_groupview_layout_search_relativeLayout = 2131362176,
    audit_map_groupview_layout_selectedFilterOptionLabel_textView = 2131362177, audit_map_groupview_layout_selectedFilterOption_textView = 2131362178,
    audit_map_groupview_layout_selectedFilterToken_relativeLayout = 2131362179, audit_map_list_item_mapImage_root_relativeLayout = 2131362181,
    audit_maps_and_title_editText_auditTitle = 2131362183, audit_maps_and_title_imageView_addOrEditMaps = 2131362184,
    audit_maps_and_title_imageView_map = 2131362185, audit_maps_and_title_recyclerView = 2131362186,
    audit_maps_and_title_root_relativeLayout = 2131362187, audit_maps_and_title_textView_maps = 2131362188,
    audit_question_category_layout_previousAndFinish_relativeLayout = 2131362192, audit_question_category_layout_previousAndNext_relativeLayout = 2131362193,
    audit_question_layout_inner_linearLayout = 2131362203,
    audit_question_layout_root_linearLayout = 2131362206, audit_question_layout_root_relativeLayout = 2131362207,
    audit_selected_ticket_layout_ticketIdStatus_layout = 2131362217,
    audit_signatureLayout_item_auditorName_editText = 2131362222, audit_signatureLayout_item_auditorSignature_imageView = 2131362223,
    audit_signatureLayout_item_signHere_textView = 2131362224, audit_signature_item_addSignature_imageView = 2131362225,
    audit_signature_item_auditorNameAndSignature_linearLayout = 2131362226, audit_signature_item_header_relativeLayout = 2131362227,
    audit_signature_item_highlition_line = 2131362228, audit_signature_item_sign_relativeLayout = 2131362229,
    audit_signature_item_title_textView = 2131362230, audit_sorting_dialog_creator_static_textView = 2131362240,
    audit_sorting_dialog_filter_linearLayout1 = 2131362244, audit_sorting_dialog_filter_textView = 2131362245,
    audit_sorting_dialog_informed_static_textView = 2131362246, audit_sorting_dialog_lastmodefiedby_static_textView = 2131362249,
    audit_sorting_dialog_person_static_textView = 2131362250, audit_sorting_dialog_responsible_static_textView = 2131362252,
    audit_sorting_dialog_sort_inner_relativeLayout = 2131362258,
    audit_timeline_fragment_recyclerView = 2131362263, author_view = 2131362264, auto = 2131362265,
    barrier = 2131362266, beginning = 2131362267, bevel = 2131362268, blocking = 2131362269, botoom_sheet_view = 2131362270,
    bottom = 2131362271, bottomSheet = 2131362272, bottom_horizontal_line = 2131362273, browser_actions_header_text = 2131362274,
    browser_actions_menu_item_icon = 2131362275, browser_actions_menu_item_text = 2131362276,
    browser_actions_menu_items = 2131362277, browser_actions_menu_view = 2131362278, btn_cancel = 2131362281,
    btn_ok = 2131362282, bulk_ticket_print_alert_dialog_cancel_textView = 2131362283,
    bulk_ticket_print_alert_dialog_exportAllTickets_textView = 2131362284,
    bulk_ticket_print_alert_dialog_title1_textView = 2131362285,
    bulk_ticket_print_alert_dialog_title2_textView = 2131362286, butt = 2131362287, buttonPanel = 2131362288,
    camera_header = 2131362289, camera_recyclerview_list_item_img = 2131362290,
    camera_recyclerview_list_item_remove = 2131362291, camera_recyclerview_list_item_remove_img = 2131362292,
    cancel_action = 2131362293, center = 2131362294, center_horizontal = 2131362295, center_vertical = 2131362296,
    chains = 2131362297, checkbox = 2131362298, checked = 2131362299, chronometer = 2131362300,
    clip_horizontal = 2131362301, clip_vertical = 2131362302, collapseActionView = 2131362303,
    comment_layout_addComment_editText = 2131362304, comment_layout_addComment_textView = 2131362305,
    comment_layout_attachment_count_frameLayout = 2131362306, comment_layout_attachment_count_textView = 2131362307,
    comment_layout_attachment_document_imageView = 2131362308, comment_layout_attachment_gallery_imageView = 2131362309,
    comment_layout_camera_imageView = 2131362310, comment_layout_close_textView = 2131362311,
    comment_layout_emails_recyclerView = 2131362312, comment_layout_header_container_layout = 2131362313,
    comment_layout_private_textView = 2131362314, comment_layout_private_toggle_linearLayout = 2131362315,
    comment_layout_public_private_toggle_linearLayout = 2131362316, comment_layout_public_textView = 2131362317,
    comment_layout_public_toggle_linearLayout = 2131362318, comment_layout_pulsator = 2131362319,
    comment_layout_sendAndPulsator_frameLayout = 2131362320, comment_layout_send_textView = 2131362321,
    comment_root_linearLayout = 2131362322, comment_shared_email_checkBox = 2131362323, compassView = 2131362324,
    contact = 2131362325, contacts = 2131362326, contacts_icon = 2131362327, contacts_icon1 = 2131362328,
    container = 2131362329, container_framelayout = 2131362330, content = 2131362331, contentPanel = 2131362332,
    coordinator = 2131362333, countryCodeHolder = 2131362334, creation_date_begin_textView = 2131362336,
    creation_date_view = 2131362341, custom = 2131362342, customPanel = 2131362343,
    custom_camera_imageView_click = 2131362344, custom_camera_screen_imageView_cancel = 2131362345,
    custom_camera_screen_imageView_done = 2131362346, custom_camera_screen_imageView_flash = 2131362347,
    custom_camera_screen_root_view = 2131362348, custom_gallery_photo_imageView = 2131362349,
    custom_gallery_photo_selection_imageView = 2131362350, dark = 2131362352,
    dashboard_project_list_item_layout_dropDown_imageView = 2131362353, dashboard_project_list_item_parent_relativeLayout = 2131362354,
    dashboard_project_list_item_projectName_textView = 2131362355, dashboard_project_list_item_ticketCount_textView = 2131362356,
    dataBinding = 2131362357, date = 2131362358, date_dialog_filter_by_creation_date_textView = 2131362359,
    date_dialog_filter_by_due_date_textView = 2131362360, date_dialog_filter_by_end_date_textView = 2131362361,
    date_dialog_filter_by_modification_date_textView = 2131362362, decor_content_parent = 2131362365,
    default_activity_button = 2131362366, demo_user_project_creation_dialog_appLogo_imageView = 2131362367,
    demo_user_project_creation_dialog_container_view = 2131362368, demo_user_project_creation_dialog_eddy_imageView = 2131362372,
    demote_common_words = 2131362373, demote_rfc822_hostnames = 2131362374, design_bottom_sheet = 2131362375,
    design_menu_item_action_area = 2131362376, design_menu_item_action_area_stub = 2131362377,
    design_menu_item_text = 2131362378, design_navigation_view = 2131362379,
    dialog_button = 2131362380, dialog_cancel = 2131362381, dialog_ok = 2131362382,
    dimensions = 2131362383, direct = 2131362384, disableHome = 2131362385,
    divider = 2131362386, divider1 = 2131362387,
    document_category_heading = 2131362389, document_download_offline = 2131362391,
    document_list = 2131362392, document_save_icon = 2131362393, document_save_icon1 = 2131362394,
    documnet_total_file = 2131362396, doubleRipple = 2131362397,
    download_drawing_progress = 2131362398, download_layout = 2131362399,
    due_date_begin_textView = 2131362401,
    duedate_view = 2131362406, edcontrols_detailed_score_list_item_description_textView = 2131362407,
    edcontrols_detailed_score_list_item_scoreTitle_textView = 2131362408,
    edcontrols_detailed_score_list_item_score_ratingBar = 2131362409,
    edcontrols_detailed_score_list_item_score_textView = 2131362410,
    edcontrols_performance_ratings_layout_ratings_linearLayout = 2131362411,
    edcontrols_performance_ratings_layout_thumbsUp_ratingBar = 2131362412,
    edcontrols_performance_ratings_layout_thumbsUp_ratingBar_layout = 2131362413,
    edcontrols_performance_ratings_layout_welcomeMsg_linearLayout = 2131362414,
    edcontrols_performance_ratings_layout_welcomeMsg_textView = 2131362415,
    edcontrols_performance_ratings_layout_workItem_recyclerView = 2131362416,
    edcontrols_rating_layout_scoreDescription_textView = 2131362417,
    edcontrols_ratings_layout_container_LinearLayout = 2131362418,
    edcontrols_ratings_layout_edScore_textView = 2131362419,
    edcontrols_ratings_layout_ticketsAndAuditsOnUserName_textView = 2131362420,
    edcontrols_ratings_layout_welcomeMsgContainer_RelativeLayout = 2131362421,
    edcontrols_ratings_layout_workItemContainer_layout = 2131362422,
    edcontrols_ratings_work_item_count_textView = 2131362423,
    edcontrols_ratings_work_item_thumbImageAndCount_linearLayout = 2131362424,
    edcontrols_ratings_work_item_thumpIcon_imageView = 2131362425,
    edcontrols_ratings_work_item_title_textView = 2131362426,
    eddy = 2131362427, editText_search = 2131362428, edit_query = 2131362429,
    edittext_dialog_login_emailid = 2131362430, edtxt_category_name = 2131362431,
    edtxt_search_by_name = 2131362432, edtxt_search_by_name_tablayout = 2131362433,
    email = 2131362434, emailToken_textView_name = 2131362435, end = 2131362436, end_padder = 2131362437,
    enterAlways = 2131362438, enterAlwaysCollapsed = 2131362439, exitUntilCollapsed = 2131362440,
    exo_artwork = 2131362441, exo_content_frame = 2131362442, exo_controller_placeholder = 2131362443,
    exo_duration = 2131362444, exo_ffwd = 2131362445, exo_next = 2131362446,
    exo_overlay = 2131362447, exo_pause = 2131362448, exo_play = 2131362449,
    exo_position = 2131362450, exo_prev = 2131362451, exo_progress = 2131362452,
    exo_rew = 2131362453, exo_shutter = 2131362454, exo_subtitles = 2131362455,
    expand_activities_button = 2131362456, expanded_menu = 2131362457, fastscroll = 2131362458,
    fileSort_tag_search_imageView = 2131362463, fileSort_tag_search_lineView = 2131362464,
    fileSort_tag_search_relativeLayout = 2131362465, file_details_nevigationview = 2131362467,
    file_list_item_img = 2131362470, file_list_item_remove_img = 2131362471,
    fill = 2131362492, fill_horizontal = 2131362493, fill_vertical = 2131362494, filled = 2131362495,
    fingerPrint_icon = 2131362496, fingerPrint_icon1 = 2131362497, first_layout = 2131362498,
    first_layout_child = 2131362499, fit = 2131362500, fixed = 2131362501, fixed_height = 2131362502,
    fixed_width = 2131362503, floatType = 2131362504, forever = 2131362505,
    fragment_attachment_editing_UnsupportedFile_textView = 2131362506,
    fragment_attachment_photoEditOptions_container = 2131362507,
    fragment_attachment_photoEdit_addTextOption_radioButton = 2131362508,
    fragment_attachment_photoEdit_brushOption_radioButton = 2131362509,
    fragment_attachment_photoEdit_colorBlack_radioButton = 2131362510,
    fragment_attachment_photoEdit_colorBlue_radioButton = 2131362511,
    fragment_attachment_photoEdit_colorGreen_radioButton = 2131362512,
    fragment_attachment_photoEdit_colorGrey_radioButton = 2131362513,
    fragment_attachment_photoEdit_colorOprions_radioGroup = 2131362514,
    fragment_attachment_photoEdit_colorOptions_container = 2131362515,
    fragment_attachment_photoEdit_colorRed_radioButton = 2131362516,
    fragment_attachment_photoEdit_colorWhite_radioButton = 2131362517,
    fragment_attachment_photoEdit_colorYellow_radioButton = 2131362518,
    fragment_attachment_photoEdit_eraserOption_radioButton = 2131362519,
    fragment_attachment_photoEdit_penBrushAndText_radioGroup = 2131362520,
    fragment_attachment_photoEdit_penOption_radioButton = 2131362521,
    fragment_attachment_photoEdit_photo_container = 2131362522,
    fragment_attachment_photoEdit_selectedColor_radioButton = 2131362523,
    fragment_attachment_slideshow_attachmentPreview_viewpager = 2131362524,
    fragment_attachment_slideshow_thumbnailAttachments_recyclerView = 2131362525,
    fragment_attachment_viewer_attachmentPreview_relativeLayout = 2131362526,
    fragment_attachment_viewer_attachmentSlideShow_container = 2131362527,
    fragment_attachment_viewer_attachment_left_arrow = 2131362528,
    fragment_attachment_viewer_attachment_right_arrow = 2131362529,
    fragment_attachment_viewer_attachments_recyclerView = 2131362530,
    fragment_auditListItem_title_relativeLayout = 2131362531,
    fragment_audit_edTemplateAuditCount_textView = 2131362532,
    fragment_audit_edTemplateName_textView = 2131362533, fragment_audit_list_item_EmailAndCompletedTime_layout = 2131362535,
    fragment_audit_list_item_ResponsibleEmailAndDueDate_layout = 2131362536, fragment_audit_list_item_print_imageView = 2131362549,
    fragment_audit_list_item_progress_layout = 2131362550, fragment_audit_list_item_statusAndId_layout = 2131362552,
    fragment_audit_list_item_statusIdAndModifiedTime_layout = 2131362553,
    fragment_audit_list_item_textView_completed = 2131362555, fragment_audit_search_close_imageView = 2131362557,
    fragment_audit_search_editText = 2131362558, fragment_audit_search_imageView = 2131362559,
    fragment_audit_search_noAuditsFound_textView = 2131362560,
    fragment_audit_search_parent_layout = 2131362561, fragment_audit_search_recyclerView = 2131362562,
    fragment_audit_search_searchedAuditList_relativeLayout = 2131362563,
    fragment_audit_subgroup_cardView = 2131362564,
    fragment_audit_subgroup_relativeLayout = 2131362565, fragment_audit_subgroup_template_archive_imageView = 2131362566,
    fragment_audits_addedTickets_recyclerView = 2131362567, fragment_audits_addedTickets_root_relativeLayout = 2131362568,
    fragment_audits_addedTickets_textView_no_audits = 2131362569, fragment_audits_header_parent_relativeLayout = 2131362577,
    fragment_audits_header_root_linearLayout = 2131362578, fragment_audits_recyclerView = 2131362580,
    fragment_audits_rootView_relativeLayout_listAudits = 2131362581,
    fragment_device_and_cloud_container_view = 2131362583,
    fragment_device_and_cloud_noProject_textView = 2131362584,
    fragment_device_and_cloud_recyclerView = 2131362585, fragment_document_main_root_view = 2131362586,
    fragment_file_search_imageView = 2131362589,
    fragment_geomap_switchToTileMap_FloatingActionButton = 2131362592,
    fragment_gepmap_currentLocation_FloatingActionButton = 2131362593,
    fragment_left_panel_maps_root_linearLayout = 2131362595, fragment_left_panel_maps_text_header = 2131362596,
    fragment_left_panel_templates_root_linearLayout = 2131362598, fragment_left_panel_templates_text_header = 2131362599,
    fragment_svgMap_layout_webView = 2131362600, fragment_svgView_nextMap_floatingActionButton = 2131362601,
    fragment_svgView_previousMap_floatingActiionButton = 2131362602, fragment_ticket_edMapName_textView = 2131362605,
    fragment_ticket_edMapTicketCount_textView = 2131362606, fragment_ticket_group_count_textView = 2131362607,
    fragment_ticket_group_dropdown_imageView = 2131362608, fragment_ticket_group_name_textView = 2131362609,
    fragment_ticket_group_pulsator = 2131362610, fragment_ticket_group_root_relativeLayout = 2131362611,
    fragment_ticket_header_searchAndPrint_container_view = 2131362612,
    fragment_ticket_header_sorting_dialog_sort_text1 = 2131362613,
    fragment_ticket_header_sorting_dialog_textView_filter_text1 = 2131362614,
    fragment_ticket_search_imageView = 2131362618, fragment_ticket_search_searchedTicketList_relativeLayout = 2131362621,
    fragment_ticket_subgroup_cardView = 2131362622,
    fragment_ticket_subgroup_mapThumbnail_imageView = 2131362623,
    fragment_ticket_subgroup_pulsator = 2131362624, fragment_ticket_subgroup_relativeLayout = 2131362625,
    fragment_ticketsAndMap_filtration_layout = 2131362626,
    fragment_ticketsAndMap_imageView_slide = 2131362627,
    fragment_ticketsAndMap_parent_linearLayout = 2131362628,
    fragment_ticketsListItem_titleAndDesc_layout = 2131362629,
    fragment_tickets_container_mapNameAndSwitchToNextMap_container_layout = 2131362630,
    fragment_tickets_header_ImageView_sortBy = 2131362636,
    fragment_tickets_header_checkBox_archived = 2131362637,
    fragment_tickets_header_checkBox_completed = 2131362638,
    fragment_tickets_header_checkBox_created = 2131362639,
    fragment_tickets_header_checkBox_started = 2131362640,
    fragment_tickets_header_checkBox_switchTo = 2131362641,
    fragment_tickets_header_group_information = 2131362642,
    fragment_tickets_header_print_imageView = 2131362643,
    fragment_tickets_header_root_relativeLayout = 2131362644,
    fragment_tickets_header_search_imageView = 2131362645,
    fragment_tickets_header_togglebuttons_root_linearLayout = 2131362646,
    fragment_tickets_list_item_linearLayout = 2131362652,
    fragment_tickets_list_item_print_imageView = 2131362655, fragment_tickets_list_item_ticket_status_id_layout = 2131362662,
    fragment_tickets_main_root_view = 2131362664, fragment_ticketslist_recyclerView = 2131362665,
    fragment_ticketslist_textView_no_tickets = 2131362666,
    fragment_tileView_nextMap_floatingActionButton = 2131362667,
    fragment_tileView_previousMap_floatingActiionButton = 2131362668,
    fullImagePreview_recyclerview = 2131362671, ghost_view = 2131362686,
    gone = 2131362687, group_divider = 2131362688, groups = 2131362689, heading = 2131362690, home = 2131362691, homeAsUp = 2131362692,
    horizontal_line_rci = 2131362696,
    htab_collapse_toolbar = 2131362697, html = 2131362698, icon = 2131362699, icon_group = 2131362700,
    icon_only = 2131362701, icon_uri = 2131362702, ifRoom = 2131362703, imag_viewFile = 2131362704,
    image = 2131362705, imageView_arrow = 2131362706,
    image_download = 2131362708, image_flag = 2131362709, image_remove = 2131362710,
    imageview_newupdate = 2131362714,
    img_clear = 2131362716, img_clear_query = 2131362717, img_clear_text_tablayout = 2131362718,
    img_dismiss = 2131362721, img_search = 2131362725, img_search_project = 2131362726,
    index_entity_types = 2131362728, info = 2131362729, infowindow_description = 2131362730,
    infowindow_title = 2131362731, instant_message = 2131362732, intType = 2131362733,
    intent_action = 2131362734, intent_activity = 2131362735, intent_data = 2131362736,
    intent_data_id = 2131362737, intent_extra_data = 2131362738, invisible = 2131362739,
    italic = 2131362740, item_touch_helper_previous_elevation = 2131362741, iv_apple = 2131362742,
    iv_google = 2131362743, labeled = 2131362744, largeLabel = 2131362745, large_icon_uri = 2131362746,
    layout = 2131362747, layout_document_download_remove = 2131362751, layout_document_group = 2131362752,
    layout_download_document = 2131362753, layout_more = 2131362756, layout_remove_document = 2131362760,
    layout_search = 2131362761, layout_search_tab = 2131362762, layout_ticket_detail_popup_parent = 2131362764,
    layout_whatsnew = 2131362766, left = 2131362767,
    libary_grp = 2131362768, library_app_bar_title = 2131362769, light = 2131362770,
    line1 = 2131362771, line3 = 2131362772, line_above_remindMeLater = 2131362773,
    line_above_skipThisVersion = 2131362774, line_above_update = 2131362775,
    line_below_countryCodePicker = 2131362777, line_below_filter = 2131362778,
    line_below_filter_by_creation_date = 2131362779, line_below_filter_by_due_date = 2131362780,
    line_below_filter_by_end_date = 2131362781, line_below_filter_by_modification_date = 2131362782,
    line_below_linkedAudit_recyclerView = 2131362783, line_below_sort = 2131362785,
    line_below_spinner = 2131362786, linear_flag_border = 2131362787, linear_flag_holder = 2131362788,
    linearlayout_creator = 2131362789, linearlayout_informed = 2131362790,
    linearlayout_lastmodefiedby = 2131362791, linearlayout_parent = 2131362792,
    linearlayout_responsible = 2131362794, listMode = 2131362795,
    list_filtration_layout = 2131362796, list_item = 2131362797, ll_freeTrialLayout = 2131362798,
    login_activity_appLogo_imageView = 2131362799, login_activity_linearLayout = 2131362805,
    logoView = 2131362809, lyout_rci = 2131362810, main_linearLayout = 2131362811, map = 2131362812,
    map_tag_token_clearTag_imageView = 2131362813, map_tag_token_parent_relativeLayout = 2131362814,
    map_tag_token_tag_imageView = 2131362815, map_tag_token_textView = 2131362816,
    markerViewContainer = 2131362817, masked = 2131362818, match_global_nicknames = 2131362819,
    media_actions = 2131362820, menu_attachment_viewer_invisibleMenuOptions = 2131362821,
    message = 2131362822, mfa_back_to_login_textView = 2131362823,
    mfa_layout_message_textView = 2131362824, mfa_layout_message_textView1 = 2131362825,
    mfa_otp_layout_appLogo_imageView = 2131362826, mfa_otp_layout_errorMsg_textView = 2131362827,
    mfa_otp_layout_inner_container_view = 2131362828, mfa_otp_layout_message_textView = 2131362829,
    mfa_otp_layout_otpCountDown_textView = 2131362830, mfa_otp_layout_otp_editText = 2131362831,
    mfa_otp_layout_otp_wrapper = 2131362832, mfa_otp_layout_sendOrResendOtp_textView = 2131362833,
    mfa_phone_number_verification_dialog_countryPicker = 2131362834,
    mfa_phone_number_verification_dialog_countryPicker_layout = 2131362835,
    mfa_phone_number_verification_dialog_phoneNumber_editText = 2131362836,
    mfa_phone_number_verification_dialog_submit_button = 2131362837,
    mfa_phone_number_verification_dialog_title1_textView = 2131362838,
    mfa_phone_number_verification_dialog_title2_textView = 2131362839,
    mfa_phone_number_verification_dialog_title3_textView = 2131362840,
    mfa_phone_number_verification_dialog_title4_textView = 2131362841,
    middle = 2131362842, mini = 2131362843, miter = 2131362844,
    modification_date_begin_textView = 2131362846,
    mtrl_child_content_container = 2131362851, mtrl_internal_children_alpha_tag = 2131362852,
    multiply = 2131362853, my_recycler_view = 2131362854, name = 2131362855,
    navigation_header_container = 2131362856, never = 2131362857, newTicket_header_relativeLayout = 2131362858,
    new_ticket_action_save = 2131362859, new_ticket_autoCompleteTextView_responsible = 2131362860,
    new_ticket_calendar_imageView = 2131362861, new_ticket_consultedAndInformed_linearLayout = 2131362862,
    new_ticket_consulted_autoCompleteTextView = 2131362863, new_ticket_consulted_textInputLayout = 2131362864,
    new_ticket_description_editText = 2131362865, new_ticket_description_textInputLayout = 2131362866,
    new_ticket_dueDate_editText = 2131362867, new_ticket_duedate_textInputLayout = 2131362868,
    new_ticket_informed_autoCompleteTextView = 2131362869, new_ticket_informed_textInputLayout = 2131362870,
    new_ticket_layout_dropdowm_imageView = 2131362871, new_ticket_layout_recyclerView = 2131362872,
    new_ticket_responsible_relativeLayout = 2131362873, new_ticket_responsible_textInputLayout = 2131362874,
    new_ticket_root_linearLayout = 2131362875, new_ticket_title_editText = 2131362876,
    new_ticket_title_textInputLayout = 2131362877, new_ticket_toolbar = 2131362878,
    no_maps_yet_textView = 2131362879, none = 2131362880, normal = 2131362881,
    notification_background = 2131362883, notification_badge = 2131362884,
    notification_main_column = 2131362885, notification_main_column_container = 2131362886,
    object_icon = 2131362887, object_textview = 2131362888, off = 2131362889, omnibox_title_section = 2131362890,
    omnibox_url_section = 2131362891, on = 2131362892, onAttachStateChangeListener = 2131362893, onDateChanged = 2131362894,
    onboarding_layout_message1_textView = 2131362895, onboarding_layout_message2_textView = 2131362896,
    onboarding_layout_message3_textView = 2131362897, onboarding_layout_message4_textView = 2131362898,
    onboarding_layout_message5_textView = 2131362899, onboarding_layout_root_view = 2131362900,
    onboarding_layout_stop_tour_textView = 2131362901, onboarding_layout_tourDismiss_imageView = 2131362902,
    onboarding_popup_layout = 2131362903, onboarding_root_layout_messages_container = 2131362904,
    option_layout = 2131362905, outline = 2131362906, packed = 2131362907, parallax = 2131362908,
    parent = 2131362909, parentPanel = 2131362911, parent_matrix = 2131362912,
    pathType = 2131362913, pbheaderLoading = 2131362915, percent = 2131362916,
    photoEdit_action_delete = 2131362917, photoEdit_action_save = 2131362918,
    photoSlideShow_UnsupportedFile_textView = 2131362919, photoSlideShow_frameLayout = 2131362920,
    photo_Album_icon = 2131362921, photo_Album_icon1 = 2131362922,
    photoedit_addtext_done_textView = 2131362923, photoedit_addtext_photoText_textView = 2131362924,
    photoedit_addtext_relativeLayout = 2131362925, photoedit_addtext_sizedecrease_textView = 2131362926,
    photoedit_addtext_sizeincrease_textView = 2131362927, pin = 2131362928,
    plain = 2131362929, post_comment_relativeLayout = 2131362930, preferenceDivider = 2131362931,
    privacy_policy_action_status_logout = 2131362946,
    privacy_policy_layout_acceptParentLayout = 2131362947, privacy_policy_layout_agree_textView = 2131362948,
    privacy_policy_layout_policyMsg_textView = 2131362949,
    privacy_policy_layout_toolbar = 2131362950, privacy_policy_layout_webview = 2131362951,
    progressBar1 = 2131362953, progress_circular = 2131362954, progress_horizontal = 2131362955,
    projectInfoDialogSupport = 2131362956, projectInfoDialogwhatnew = 2131362957,
    project_action_refresh = 2131362958, project_action_settings = 2131362959,
    project_action_status_cloud = 2131362960, project_action_status_logout = 2131362961,
    project_info_dialog_accountable_textview = 2131362962, project_info_dialog_accountable_textview_static = 2131362963,
    project_info_dialog_activuser_textview = 2131362964, project_info_dialog_activuser_textview_static = 2131362965,
    project_info_dialog_consulted_textview = 2131362966, project_info_dialog_consulted_textview_static = 2131362967,
    project_info_dialog_done_textView = 2131362968, project_info_dialog_done_textView1 = 2131362969,
    project_info_dialog_informed_textview = 2131362970, project_info_dialog_informed_textview_static = 2131362971,
    project_info_dialog_scrollView = 2131362972, project_info_dialog_support_textview = 2131362973,
    project_info_dialog_support_textview_static = 2131362974, project_info_main_layout = 2131362975,
    project_information = 2131362976, project_settings_dialog_LoggedInAs_textview_static = 2131362977,
    public_linearLayout = 2131362978, pulsator_id = 2131362979, radio = 2131362980, rectangle = 2131362981,
    recycler_countryDialog = 2131362982, recyclerview_searchResult = 2131362984,
    relative_layout_activity_main = 2131362985, relative_layout_attachment = 2131362986,
    relative_layout_image = 2131362987, reset_password_layout_credentials_relativeLayout = 2131362988,
    reset_password_layout_done_button = 2131362989,
    reset_password_layout_enterEmailAddress_textView_static = 2131362990,
    reset_password_layout_header_email_TextInputLayout = 2131362991, reset_password_layout_header_email_edittext = 2131362992,
    reset_password_layout_textView_static = 2131362993, rfc822 = 2131362994, right = 2131362995,
    right_icon = 2131362996, right_layout = 2131362997, right_side = 2131362998, rlClickConsumer = 2131362999,
    rl_holder = 2131363000, rl_query_holder = 2131363001, rl_title = 2131363002,
    round = 2131363003, same_level = 2131363004, save_image_matrix = 2131363005,
    save_non_transition_alpha = 2131363006, save_scale_type = 2131363007, screen = 2131363008,
    scroll = 2131363009, scrollIndicatorDown = 2131363010, scrollIndicatorUp = 2131363011,
    scrollView = 2131363012, scrollable = 2131363013, scrollview_root = 2131363014,
    search_badge = 2131363015, search_bar = 2131363016, search_button = 2131363017,
    search_close_btn = 2131363018, search_edit_frame = 2131363019, search_go_btn = 2131363020,
    search_mag_icon = 2131363021, search_plate = 2131363022, search_src_text = 2131363023,
    search_voice_btn = 2131363024, second_layout = 2131363025, second_layout_child = 2131363026,
    sectioning_adapter_tag_key_view_viewholder = 2131363027, select_dialog_listview = 2131363028,
    selected = 2131363029, setting_dialog_view = 2131363032,
    setting_layoutout_whatsnew = 2131363033, setting_whatsnew_icon = 2131363034,
    settings_dialog_appVersion_textView = 2131363035, settings_dialog_appVersion_textView1 = 2131363036,
    settings_dialog_done_textView = 2131363037, settings_dialog_done_textView1 = 2131363038,
    settings_dialog_textview_static = 2131363039, settings_dialog_textview_user_setting = 2131363040,
    settings_dialog_textview_user_support = 2131363041, settings_dialog_textview_user_whatsnew = 2131363042,
    shortcut = 2131363043, showCustom = 2131363044, showHome = 2131363045, showTitle = 2131363046,
    signature_clear = 2131363047, signature_done = 2131363048,
    signature_draw_signature_layout_imageView = 2131363049,
    signature_draw_signature_layout_pad = 2131363050, signature_sign = 2131363051,
    simpleRipple = 2131363052, smContentView = 2131363053, smallLabel = 2131363054,
    snackbar_action = 2131363055, snackbar_text = 2131363056, snap = 2131363057,
    snapMargins = 2131363058, spacer = 2131363059, split_action_bar = 2131363060,
    spread = 2131363061, spread_inside = 2131363062, square = 2131363063, src_atop = 2131363064,
    src_in = 2131363065, src_over = 2131363066, standard = 2131363067, start = 2131363068,
    status_bar_latest_event_content = 2131363069, status_layout = 2131363070, status_linear_layout = 2131363071,
    status_linear_layout1 = 2131363072, stretch = 2131363073, submenuarrow = 2131363074,
    submit_area = 2131363075, surfaceView = 2131363076, surface_view = 2131363077, svg_map_root_layout = 2131363078,
    swipeRefreshLayout = 2131363092, tabMode = 2131363095, tablayout_activity_project = 2131363096,
    tag = 2131363097, tag_accessibility_actions = 2131363098,
    tag_accessibility_clickable_spans = 2131363099, tag_accessibility_heading = 2131363100,
    tag_accessibility_pane_title = 2131363101, tag_screen_reader_focusable = 2131363102,
    tag_transition_group = 2131363104, tag_unhandled_key_event_manager = 2131363105,
    tag_unhandled_key_listeners = 2131363106, tags_autoCompleteTextView = 2131363108,
    tags_textInputLayout = 2131363109, text = 2131363110, text1 = 2131363111, text2 = 2131363112,
    textSpacerNoButtons = 2131363113, textSpacerNoTitle = 2131363114, textStart = 2131363115,
    textView = 2131363116, textView2 = 2131363117, textView_Document_description = 2131363118,
    textView_code = 2131363121, textView_countryName = 2131363122, textView_noresult = 2131363123,
    textView_search_element = 2131363124, textView_selectedCountry = 2131363125,
    textView_title = 2131363126, textWatcher = 2131363127, text_input_password_toggle = 2131363128,
    textinput_counter = 2131363129, textinput_error = 2131363130, textinput_helper_text = 2131363131,
    texture_view = 2131363132, textviewVersionDetails = 2131363133,
    textview_app_version = 2131363134, textview_app_version1 = 2131363135, textview_cancel = 2131363136,
    textview_download = 2131363137, textview_modefied_date = 2131363138, textview_name = 2131363139, textview_nofile = 2131363140,
    textview_ok = 2131363142, textview_project = 2131363143, textview_projectName = 2131363144,
    textview_remove = 2131363145, textview_userEmail = 2131363146, textview_user_setting = 2131363147,
    thing_proto = 2131363148,
    ticketSort_tag_search_imageView = 2131363153, ticketSort_tag_search_lineView = 2131363154,
    ticketSort_tag_search_relativeLayout = 2131363155, ticket_detail_attachments_container_layout = 2131363157,
    ticket_detail_audit_layout_item_auditId_textView = 2131363158,
    ticket_detail_audit_layout_item_auditStatus_imageView = 2131363159,
    ticket_detail_audit_layout_item_auditTitle_textView = 2131363160,
    ticket_detail_layout_archive_imageView = 2131363161, ticket_detail_layout_audit_label_textView = 2131363162,
    ticket_detail_layout_calendar_imageView = 2131363163, ticket_detail_layout_consultedAndInformed_container = 2131363164,
    ticket_detail_layout_consulted_autoCompleteTokenTextView = 2131363165,
    ticket_detail_layout_consulted_wrapper = 2131363166,
    ticket_detail_layout_container_layout = 2131363167, ticket_detail_layout_description_editText = 2131363168,
    ticket_detail_layout_description_wrapper = 2131363169,
    ticket_detail_layout_dropdown_imageView = 2131363170, ticket_detail_layout_dueDate_editText = 2131363171,
    ticket_detail_layout_duedate_wrapper = 2131363172,
    ticket_detail_layout_info_container_layout = 2131363173,
    ticket_detail_layout_informed_autoCompleteTokenTextView = 2131363174,
    ticket_detail_layout_informed_wrapper = 2131363175,
    ticket_detail_layout_linkedAudit_recyclerView = 2131363176,
    ticket_detail_layout_linkedAudits_container_layout = 2131363177,
    ticket_detail_layout_photo_attachment_recyclerView = 2131363178,
    ticket_detail_layout_printAndArchive_container_view = 2131363179,
    ticket_detail_layout_printAndArchive_root_view = 2131363180,
    ticket_detail_layout_print_imageView = 2131363181, ticket_detail_layout_pulsator = 2131363182,
    ticket_detail_layout_responsible_autoCompleteTokenTextView = 2131363183,
    ticket_detail_layout_responsible_container = 2131363184,
    ticket_detail_layout_responsible_wrapper = 2131363185,
    ticket_detail_layout_root_layout = 2131363186, ticket_detail_layout_root_view = 2131363187,
    ticket_detail_layout_status_wrapper = 2131363188, ticket_detail_layout_tags_editText = 2131363189,
    ticket_detail_layout_tags_wrapper = 2131363190,
    ticket_detail_layout_ticketStatus_label_textView = 2131363191,
    ticket_detail_layout_ticketStatus_spinner = 2131363192,
    ticket_detail_layout_title_editText = 2131363193, ticket_detail_layout_title_wrapper = 2131363194,
    ticket_detail_pulsator = 2131363195, ticket_detail_shimmer_skeleton_layout = 2131363196,
    ticket_detail_shimmer_skeleton_layout_archiveView = 2131363197,
    ticket_detail_shimmer_skeleton_layout_attachmentInnerContainer = 2131363198,
    ticket_detail_shimmer_skeleton_layout_printArchiveBottomInnerView = 2131363199,
    ticket_detail_shimmer_skeleton_layout_printArchiveTopInnerView = 2131363200,
    ticket_detail_shimmer_skeleton_layout_printView = 2131363201,
    ticket_detail_shimmer_skeleton_layout_ticketContentInnerView = 2131363202,
    ticket_detail_timeline_container_layout = 2131363203, ticket_details_action_map = 2131363204,
    ticket_details_action_save = 2131363205, ticket_details_action_status_readonly = 2131363206,
    ticket_details_comment_layout_writeComment_textView = 2131363207,
    ticket_details_spinner_item_ticketStatus_imageView = 2131363208,
    ticket_details_spinner_item_ticketStatus_textView = 2131363209,
    ticket_details_timeline_layout_email_textView = 2131363210,
    ticket_details_timeline_layout_text_info_textView = 2131363211,
    ticket_details_timeline_layout_time_textView = 2131363212,
    ticket_details_timeline_more_textView = 2131363213,
    ticket_details_timeline_recyclerView = 2131363214,
    ticket_details_toolbar = 2131363215,
    ticket_recyclerView_list_item_attachmentTypeDocName_imageView = 2131363219,
    ticket_recyclerView_list_item_attachmentTypeDoc_container = 2131363220,
    ticket_recyclerView_list_item_attachmentTypeThumb_imageView = 2131363221,
    ticket_recyclerView_list_item_img = 2131363222, ticket_sorting_dialog_author_linearLayout = 2131363227,
    ticket_sorting_dialog_author_static_textView = 2131363229,
    ticket_sorting_dialog_creator_linearLayout = 2131363236,
    ticket_sorting_dialog_creator_static_textView = 2131363237,
    ticket_sorting_dialog_dates_static_textView = 2131363239,
    ticket_sorting_dialog_filter_textView = 2131363244,
    ticket_sorting_dialog_informed_linearLayout = 2131363247,
    ticket_sorting_dialog_informed_static_textView = 2131363248,
    ticket_sorting_dialog_lastModifier_static_textView = 2131363252,
    ticket_sorting_dialog_person_static_textView = 2131363255,
    ticket_sorting_dialog_responsible_static_textView = 2131363258,
    ticket_sorting_dialog_tag_static_textView = 2131363267,
    ticket_timeline_textView = 2131363270, tickets_container_framelayout = 2131363272,
    tilemap_ticket_detail_popup_layout_description_label_textView = 2131363273,
    tilemap_ticket_detail_popup_layout_description_value_textView = 2131363274,
    tilemap_ticket_detail_popup_layout_dueDate_label_textView = 2131363275,
    tilemap_ticket_detail_popup_layout_dueDate_value_textView = 2131363276,
    tilemap_ticket_detail_popup_layout_header_container_view = 2131363277,
    tilemap_ticket_detail_popup_layout_pulsator = 2131363278,
    tilemap_ticket_detail_popup_layout_startedDate_label_textView = 2131363279,
    tilemap_ticket_detail_popup_layout_startedDate_value_textView = 2131363280,
    tilemap_ticket_detail_popup_layout_thumbnail_imageView = 2131363281,
    tilemap_ticket_detail_popup_layout_ticketSelectionForAudit_imageView = 2131363282,
    tilemap_ticket_detail_popup_layout_ticket_id_textView = 2131363283,
    tilemap_ticket_detail_popup_layout_timeline_entries_textView = 2131363284,
    tilemap_ticket_detail_popup_layout_title_label_textView = 2131363285,
    tilemap_ticket_detail_popup_layout_title_value_textView = 2131363286,
    time = 2131363287, timeline_action_status_cloud = 2131363288,
    timeline_attachment_list_item_attachmentName_imageView = 2131363289,
    timeline_attachment_list_item_attachmentThumb_imageView = 2131363290,
    timeline_attachment_list_item_attachmentTypeDocument_container = 2131363291,
    timeline_attachment_list_item_attachmentTypePhoto_container = 2131363292,
    timeline_attachment_list_item_imageView = 2131363293,
    timeline_listItem_date_circular_Layout = 2131363294,
    timeline_listItem_date_textView = 2131363295,
    timeline_listItem_day_textView = 2131363296, timeline_listItem_month_textView = 2131363297,
    timeline_listItem_year_textView = 2131363298,
    timeline_list_item_doc_attachment_recyclerView = 2131363299,
    timeline_list_item_photo_attachment_recyclerView = 2131363300,
    timeline_list_item_root_layout = 2131363301, timeline_main_layout_recyclerView = 2131363302,
    title = 2131363303, titleDividerNoCustom = 2131363304, title_template = 2131363305,
    toolbar_activity_project = 2131363306, toolbar_title = 2131363307,
    tooltip_edit = 2131363308, tooltip_remove = 2131363309, top = 2131363310, topPanel = 2131363311,
    top_horizontal_line = 2131363312, touch_outside = 2131363313, transition_current_scene = 2131363314,
    transition_layout_save = 2131363315, transition_position = 2131363316,
    transition_scene_layoutid_cache = 2131363317,
    transition_transform = 2131363318, tv_appinfo_logout = 2131363319, tv_apple = 2131363320,
    tv_appsetting_logout = 2131363321, tv_freeTrialCountdownText = 2131363322,
    tv_goToRegistration = 2131363323, tv_google = 2131363324, tv_incompleteRegText = 2131363325,
    tv_no_file_found = 2131363326, txtviewExternalFile = 2131363329, unchecked = 2131363330,
    uniform = 2131363331, unlabeled = 2131363332, up = 2131363333, upper_view = 2131363334,
    url = 2131363335, useLogo = 2131363336, userEmailId = 2131363337,
    userInfoHeader = 2131363338, userLocationView = 2131363339, vertical_line = 2131363340,
    video_view = 2131363341, view_offset_helper = 2131363342, view_pager_id = 2131363343,
    view_tree_lifecycle_owner = 2131363344, viewpager_activity_project = 2131363345,
    visible = 2131363346, webview = 2131363347, wide = 2131363348, withText = 2131363349,
    wrap = 2131363350, wrap_content = 2131363351;

    // Assigned in the static initializer below rather than as compile-time constants.
    public static final int appBarLayout_activity_main, audit_category_header_deleteCategory_imageView,
    audit_category_header_duplicateCategory_imageView, audit_category_header_imageView_dropDown,
    audit_category_header_textView_NA, audit_category_header_textView_categoryName,
    audit_filter_dialog_sort_root_relativeLayout, audit_info_layout_addOrRemoveMaps_imageView,
    audit_info_layout_addRequiredMaps_root_linearLayout, audit_info_layout_addRequiredMaps_static_textView,
    audit_info_layout_addedMapsOrTicketAttachment_recyclerView, audit_info_layout_attachments_recyclerview,
    audit_info_layout_dueDateLabel_textView, audit_info_layout_dueDate_TextView,
    audit_info_layout_informed_static_textView, audit_info_layout_informed_tokenTextView,
    audit_info_layout_maps_static_textView, audit_info_layout_name_static_textView,
    audit_info_layout_next_textView, audit_info_layout_noMapsYet_static_textView,
    audit_info_layout_print_imageView, audit_info_layout_responsible_static_textView,
    audit_info_layout_responsible_tokenTextView, audit_info_layout_title_editText,
    audit_map_list_item_imageView_map, audit_map_list_item_textView_mapName,
    audit_questionAndCategory_recyclerView, audit_questionAnwser_choice_listItem_textView,
    audit_question_category_layout_finish_textView, audit_question_category_layout_previous_textView,
    audit_question_category_layout_print_imageView, audit_question_choice_listItem_answerSelection_imageView,
    audit_question_choice_listItem_layout, audit_question_layout_answerOptionNa_textView,
    audit_question_layout_answerOptionNo_textView, audit_question_layout_answerOptionYes_textView,
    audit_question_layout_dateTypeAnswerOption_textView, audit_question_layout_freeTextTypeAnswerOptionOrDescription_editText,
    audit_question_layout_multipleChoiceTypeAnswerOption_recyclerView, audit_question_layout_numericTypeAnswerOption_editText,
    audit_question_layout_selectedMultipleChoiceAnswers_textView, audit_question_layout_switchToMapAndTicketCount_frameLayout,
    audit_question_layout_switchToMap_imageView, audit_question_layout_textView_question,
    audit_question_layout_ticketCount_relativeLayout, audit_question_layout_ticketCount_textView,
    audit_question_layout_unanswered_question_highlight, audit_question_layout_yesNoNaTypeAnswerOption_container_layout,
    audit_recyclerview_attachment, audit_selected_ticket_layout_ticketId_textView,
    audit_selected_ticket_layout_ticketStatus_imageView, audit_selected_ticket_remove_imageView,
    audit_selected_ticket_thumbnail_imageView, audit_signature_layout_recyclerView,
    audit_sorting_dialog_archive_checkBox, audit_sorting_dialog_ascending_ImageView,
    audit_sorting_dialog_ascending_LinearLayout, audit_sorting_dialog_author_radioButton,
    audit_sorting_dialog_closeOrApply_textView, audit_sorting_dialog_completed_checkBox,
    audit_sorting_dialog_completed_on_radioButton, audit_sorting_dialog_creation_date_radioButton,
    audit_sorting_dialog_descending_ImageView, audit_sorting_dialog_descending_LinearLayout,
    audit_sorting_dialog_dueDate_radioButton, audit_sorting_dialog_inprogress_checkBox,
    audit_sorting_dialog_lastModified_radioButton, audit_sorting_dialog_reset_textView,
    audit_sorting_dialog_roles_email_id_creator_spinner, audit_sorting_dialog_roles_email_id_informed_spinner,
    audit_sorting_dialog_roles_email_id_lastmodefiedby_spinner, audit_sorting_dialog_roles_email_id_spinner,
    audit_sorting_dialog_showAll_switch, audit_sorting_dialog_sort_radioGroup,
    audit_sorting_dialog_sort_root_relativeLayout, audit_sorting_dialog_started_checkBox,
    audit_sorting_dialog_title_radioButton, bt_appleSso, bt_googleSso,
    creation_date_begin_layout, creation_date_begin_textView_field, creation_date_end_layout,
    creation_date_end_textView, creation_date_end_textView_field, custom_spinner_item_name,
    date_dialog_layout, date_dialog_scrollView,
    demo_user_project_creation_dialog_container_view_textView1, demo_user_project_creation_dialog_container_view_textView2,
    demo_user_project_creation_dialog_container_view_textView3, docfile_uploaded, document_details, document_title,
    due_date_begin_layout, due_date_begin_textView_field, due_date_end_layout, due_date_end_textView,
    due_date_end_textView_field, fileSort_close_imageView, fileSort_tag_dialog_layout,
    fileSort_tag_dialog_scrollView, fileSort_tag_search_editText, fileSort_tags_recyclerView,
    file_filter_sort_layout, file_filter_sort_scrollView, file_sorting_dialog_archive_checkBox,
    file_sorting_dialog_ascending_ImageView, file_sorting_dialog_ascending_LinearLayout,
    file_sorting_dialog_clear_textView, file_sorting_dialog_closeOrApply_textView,
    file_sorting_dialog_completed_on_radioButton, file_sorting_dialog_descending_ImageView,
    file_sorting_dialog_descending_LinearLayout, file_sorting_dialog_lastModified_radioButton,
    file_sorting_dialog_lastModifier_linearLayout, file_sorting_dialog_lastModifier_spinner,
    file_sorting_dialog_reset_textView, file_sorting_dialog_select_date_textView,
    file_sorting_dialog_selectedTag_recyclerView, file_sorting_dialog_showAll_switch,
    file_sorting_dialog_sort_radioGroup, file_sorting_dialog_tag_textView,
    file_sorting_dialog_title_radioButton, file_sorting_size_dialog_radioButton, file_view_toolbar,
    fragment_audit_list_item_AuditorEmailTextView, fragment_audit_list_item_archiveOnSwipe_container_view,
    fragment_audit_list_item_archive_imageView, fragment_audit_list_item_auditCompletionPercentageTextView,
    fragment_audit_list_item_auditCompletionProgressBar, fragment_audit_list_item_auditTitleTextView,
    fragment_audit_list_item_completionDateTextView, fragment_audit_list_item_createdTimeTextView,
    fragment_audit_list_item_dueDateTextView, fragment_audit_list_item_foreground_container_view,
    fragment_audit_list_item_imageView_statusIcon, fragment_audit_list_item_mapsNamesTextView,
    fragment_audit_list_item_printOnSwipe_container_view, fragment_audit_list_item_responsibleEmailTextView,
    fragment_audit_list_item_swipeLayout, fragment_audit_list_item_textView_id,
    fragment_audits_chooseAuditTypeOption_floatingActionButton, fragment_audits_header_ImageView_sortBy,
    fragment_audits_header_checkBox_archived, fragment_audits_header_checkBox_completed,
    fragment_audits_header_checkBox_created, fragment_audits_header_checkBox_started,
    fragment_audits_header_group_information, fragment_audits_header_search_imageView,
    fragment_audits_textView_no_audits, fragment_file_search_close_imageView, fragment_file_search_editText,
    fragment_files_container_selectedTag_recyclerView, fragment_geomap_mapview,
    fragment_left_panel_maps_recyclerView, fragment_left_panel_template_recyclerView,
    fragment_ticket_container_mapName_textView, fragment_ticket_container_selectedTicketForAudit_layout,
    fragment_ticket_list_item_swipeLayout, fragment_ticket_search_close_imageView,
    fragment_ticket_search_editText, fragment_ticket_search_noTicketsFound_textView,
    fragment_ticket_search_recyclerView, fragment_tickets_container_selectedTag_Tab,
    fragment_tickets_container_selectedTag_recyclerView, fragment_tickets_container_selectedTag_view,
    fragment_tickets_container_selectedTicketToAudit_recyclerView,
    fragment_tickets_container_switchToNextAddedMapForAreaAudit_imageView,
    fragment_tickets_list_item_archiveOnSwipe_container_view, fragment_tickets_list_item_archive_imageView,
    fragment_tickets_list_item_due_date_textview, fragment_tickets_list_item_first_imageview,
    fragment_tickets_list_item_foreground_container_view, fragment_tickets_list_item_linkTicketToAudit_imageView,
    fragment_tickets_list_item_printOnSwipe_container_view, fragment_tickets_list_item_responsible_email_id_textview,
    fragment_tickets_list_item_second_imageview, fragment_tickets_list_item_ticket_created_time_textView,
    fragment_tickets_list_item_ticket_description_textview, fragment_tickets_list_item_ticket_id_textview,
    fragment_tickets_list_item_ticket_status_icon_imageview, fragment_tickets_list_item_ticket_title_textview,
    fragment_tileview_container_frameLayout, fragment_tileview_switchToGeoMap_floatingActionButton,
    geomap_framelayout, geomap_ticket_detail_popup_layout_description_label_textView,
    geomap_ticket_detail_popup_layout_description_value_textView, geomap_ticket_detail_popup_layout_dueDate_label_textView,
    geomap_ticket_detail_popup_layout_dueDate_value_textView, geomap_ticket_detail_popup_layout_header_container_view,
    geomap_ticket_detail_popup_layout_startedDate_label_textView, geomap_ticket_detail_popup_layout_startedDate_value_textView,
    geomap_ticket_detail_popup_layout_thumbnail_imageView, geomap_ticket_detail_popup_layout_ticketSelectionForAudit_imageView,
    geomap_ticket_detail_popup_layout_ticket_id_textView, geomap_ticket_detail_popup_layout_timeline_entries_textView,
    geomap_ticket_detail_popup_layout_title_label_textView, geomap_ticket_detail_popup_layout_title_value_textView,
    horizontal_line_below_dates, horizontal_line_below_lastModifiedBy, horizontal_line_below_tag,
    imageView_slide, image_view_non_supportedfile, imageview_error, imageview_file, imageview_thumbnail,
    img_consulted, img_creator, img_informed, img_lastModefied, img_responsable,
    imgview_add_attachment_to_audit, layout_area, layout_camera, layout_document, layout_gallery,
    layout_image_video, layout_non_supported, layout_object, layout_person_filter, layout_sidebar,
    layout_waiting_screen, line_below_archive, line_below_show_all, linearlayout_person,
    login_activity_appVersion_textView, login_activity_create_account_textView,
    login_activity_emailId_textInputLayout, login_activity_emailid_editText,
    login_activity_forgot_password_textView, login_activity_login_Button,
    login_activity_password_editText, login_activity_password_textInputLayout,
    modification_date_begin_layout, modification_date_begin_textView_field, modification_date_end_layout,
    modification_date_end_textView, modification_date_end_textView_field, not_downloaded_file,
    parentLayout, pbFooterLoading, print_dialog_layout_CcEmail_autoCompleteTextView,
    print_dialog_layout_CcLabel_textView, print_dialog_layout_SendExportToLabel_textView,
    print_dialog_layout_ToEmail_autoCompleteTextView, print_dialog_layout_ToLabel_textView,
    print_dialog_layout_cancel_textView, print_dialog_layout_dropDown_imageView,
    print_dialog_layout_export_title_textView, print_dialog_layout_header_container_view,
    print_dialog_layout_layoutNameSuggestions_recyclerView, print_dialog_layout_selectLayoutLabel_textView,
    print_dialog_layout_selectedLayoutContainerView, print_dialog_layout_selectedLayoutName_textView,
    print_dialog_layout_send_textView, progressBar, recyclerview_filedetails,
    selected_tag_token_layout_clearTag_imageView, selected_tag_token_layout_textView,
    svgmap_ticket_detail_popup_layout_description_label_textView, svgmap_ticket_detail_popup_layout_description_value_textView,
    svgmap_ticket_detail_popup_layout_dueDate_label_textView, svgmap_ticket_detail_popup_layout_dueDate_value_textView,
    svgmap_ticket_detail_popup_layout_header_container_view, svgmap_ticket_detail_popup_layout_startedDate_label_textView,
    svgmap_ticket_detail_popup_layout_startedDate_value_textView, svgmap_ticket_detail_popup_layout_thumbnail_imageView,
    svgmap_ticket_detail_popup_layout_ticketSelectionForAudit_imageView, svgmap_ticket_detail_popup_layout_ticket_id_textView,
    svgmap_ticket_detail_popup_layout_timeline_entries_textView, svgmap_ticket_detail_popup_layout_title_label_textView,
    svgmap_ticket_detail_popup_layout_title_value_textView, swipelayout, tabLayout_activity_main, tag_textView,
    tagfiltered_list_layout_selection_checkbox, textView_ToatlAuditCount, textView_Toatlcount,
    textview_non_supported_file, ticketSort_close_imageView, ticketSort_tag_dialog_layout,
    ticketSort_tag_dialog_scrollView, ticketSort_tag_search_editText, ticketSort_tags_recyclerView,
    ticket_filter_sort_layout, ticket_filter_sort_scrollView, ticket_filter_sort_toolbar_layout,
    ticket_sorting_dialog_active_checkBox, ticket_sorting_dialog_ascending_ImageView,
    ticket_sorting_dialog_ascending_LinearLayout, ticket_sorting_dialog_author_email_id_spinner,
    ticket_sorting_dialog_author_radioButton, ticket_sorting_dialog_clear_textView,
    ticket_sorting_dialog_closeOrApply_textView, ticket_sorting_dialog_completed_checkBox,
    ticket_sorting_dialog_created_checkBox, ticket_sorting_dialog_creation_date_radioButton,
    ticket_sorting_dialog_creator_email_id_spinner, ticket_sorting_dialog_dates_linearLayout,
    ticket_sorting_dialog_dates_textView, ticket_sorting_dialog_descending_ImageView,
    ticket_sorting_dialog_descending_LinearLayout, ticket_sorting_dialog_dueDate_radioButton,
    ticket_sorting_dialog_horizontalLine_below_responsible, ticket_sorting_dialog_informed_email_id_spinner,
    ticket_sorting_dialog_lastModified_radioButton, ticket_sorting_dialog_lastModifier_linearLayout,
    ticket_sorting_dialog_lastModifier_spinner, ticket_sorting_dialog_layout_scrollview,
    ticket_sorting_dialog_person_linearLayout, ticket_sorting_dialog_reset_textView,
    ticket_sorting_dialog_responsible_linearLayout, ticket_sorting_dialog_roles_email_id_spinner,
    ticket_sorting_dialog_selectedTag_recyclerView, ticket_sorting_dialog_showAll_switch,
    ticket_sorting_dialog_sort_inner_relativeLayout, ticket_sorting_dialog_sort_radioGroup,
    ticket_sorting_dialog_sort_root_relativeLayout, ticket_sorting_dialog_started_checkBox,
    ticket_sorting_dialog_tag_linearLayout, ticket_sorting_dialog_tag_textView,
    ticket_sorting_dialog_title_radioButton, ticketsAndAudits_viewpager, tv_privacyAgreement, txtDelete;

    static {
        // Runs once, when the JVM first initializes this class, for instance on the first read of
        // any field in the blank-final group. Reading only inline-group fields does not trigger
        // it, because those values are already compiled into the caller. Java's
        // definite-assignment rules require each blank final to be assigned exactly once here, so
        // deleting a line or assigning a name twice fails compilation. This first value,
        // 2131362067, lies between always 2131362066 and app_dialog_setting_main 2131362068 in the
        // inline list.
        appBarLayout_activity_main = 2131362067;
        // These five values straddle the inline audit_category_header_relativeLayout 2131362108.
        // Three of them (2131362105 to 2131362107) follow audit_attachment_list_item_year_textView
        // 2131362104. The other two (2131362109, 2131362110) lie before
        // audit_container_layout_docAttachmentName_textView 2131362111. Because none is a constant
        // expression, a switch on a view id cannot use them as case labels; a comparison such as
        // id == audit_category_header_textView_NA compiles where a case label would not.
        audit_category_header_deleteCategory_imageView = 2131362105;
        audit_category_header_duplicateCategory_imageView = 2131362106;
        audit_category_header_imageView_dropDown = 2131362107;
        audit_category_header_textView_NA = 2131362109;
        audit_category_header_textView_categoryName = 2131362110;
        // 2131362116 lies between the inline
        // audit_container_layout_photoTypeAttachmentContainer_view 2131362115 and
        // audit_info_fragment_titleAndMaps_layout 2131362117. Since the value is assigned here
        // rather than inlined, a caller compiled earlier reads whatever this class holds at run
        // time, so changing it needs only this class rebuilt.
        audit_filter_dialog_sort_root_relativeLayout = 2131362116;
        // Seven consecutive values, 2131362118 through 2131362124, end just below the inline
        // audit_info_layout_dueDate_layout 2131362125. Nothing in this class detects two names
        // holding the same number. When editing a value, check it against both groups, because the
        // inline list and this block draw on the same range.
        audit_info_layout_addOrRemoveMaps_imageView = 2131362118;
        audit_info_layout_addRequiredMaps_root_linearLayout = 2131362119;
        audit_info_layout_addRequiredMaps_static_textView = 2131362120;
        audit_info_layout_addedMapsOrTicketAttachment_recyclerView = 2131362121;
        audit_info_layout_attachments_recyclerview = 2131362122;
        audit_info_layout_dueDateLabel_textView = 2131362123;
        audit_info_layout_dueDate_TextView = 2131362124;
        // 2131362127 and 2131362128 lie between the inline audit_info_layout_informed_layout
        // 2131362126 and audit_info_layout_mapList_layout 2131362129.
        audit_info_layout_informed_static_textView = 2131362127;
        audit_info_layout_informed_tokenTextView = 2131362128;
        // Four values, 2131362131 to 2131362134, lie between the inline
        // audit_info_layout_mapsAndTicketIdHeader_relativeLayout 2131362130 and
        // audit_info_layout_noMaps_imageView 2131362135. None of these assignments reads another
        // field, so reordering the lines in this block changes no value.
        audit_info_layout_maps_static_textView = 2131362131;
        audit_info_layout_name_static_textView = 2131362132;
        audit_info_layout_next_textView = 2131362133;
        audit_info_layout_noMapsYet_static_textView = 2131362134;
        // 2131362136 is the single number between the inline audit_info_layout_noMaps_imageView
        // 2131362135 and audit_info_layout_responsible_layout 2131362137.
        audit_info_layout_print_imageView = 2131362136;
        // 2131362138 and 2131362139 lie between the inline audit_info_layout_responsible_layout
        // 2131362137 and audit_info_layout_scrollView 2131362140.
        audit_info_layout_responsible_static_textView = 2131362138;
        audit_info_layout_responsible_tokenTextView = 2131362139;
        // 2131362142 lies between the inline audit_info_layout_titleAndMaps_layout 2131362141 and
        // audit_map_alphabetic_section_header_textView 2131362143. After this line the block jumps
        // to 2131362180, because the numbers in between are all held by inline audit_map_* names.
        audit_info_layout_title_editText = 2131362142;
        // 2131362180 and the next line's 2131362182 lie on either side of the inline
        // audit_map_list_item_mapImage_root_relativeLayout 2131362181. The upper one sits just
        // below audit_maps_and_title_editText_auditTitle 2131362183, and the lower one just above
        // audit_map_groupview_layout_selectedFilterToken_relativeLayout 2131362179.
        audit_map_list_item_imageView_map = 2131362180;
        audit_map_list_item_textView_mapName = 2131362182;
        // 2131362189 to 2131362191 follow the inline audit_maps_and_title_textView_maps
        // 2131362188. They stop below
        // audit_question_category_layout_previousAndFinish_relativeLayout 2131362192 and
        // previousAndNext_relativeLayout 2131362193, which is why the next assignment resumes at
        // 2131362194.
        audit_questionAndCategory_recyclerView = 2131362189;
        audit_questionAnwser_choice_listItem_textView = 2131362190;
        audit_question_category_layout_finish_textView = 2131362191;
        // Nine consecutive values, 2131362194 to 2131362202, run up to the inline
        // audit_question_layout_inner_linearLayout 2131362203. This block assigns its values in
        // ascending order throughout, from 2131362067 to 2131363328, which makes a free or taken
        // number easy to locate when editing.
        audit_question_category_layout_previous_textView = 2131362194;
        audit_question_category_layout_print_imageView = 2131362195;
        audit_question_choice_listItem_answerSelection_imageView = 2131362196;
        audit_question_choice_listItem_layout = 2131362197;
        audit_question_layout_answerOptionNa_textView = 2131362198;
        audit_question_layout_answerOptionNo_textView = 2131362199;
        audit_question_layout_answerOptionYes_textView = 2131362200;
        audit_question_layout_dateTypeAnswerOption_textView = 2131362201;
        audit_question_layout_freeTextTypeAnswerOptionOrDescription_editText = 2131362202;
        // 2131362204 and 2131362205 lie between the inline
        // audit_question_layout_inner_linearLayout 2131362203 and
        // audit_question_layout_root_linearLayout 2131362206. The inline
        // audit_question_layout_root_relativeLayout 2131362207 follows, so the next assignment
        // starts at 2131362208.
        audit_question_layout_multipleChoiceTypeAnswerOption_recyclerView = 2131362204;
        audit_question_layout_numericTypeAnswerOption_editText = 2131362205;
        // Nine consecutive values, 2131362208 to 2131362216, follow the inline
        // audit_question_layout_root_relativeLayout 2131362207. They end just below the inline
        // audit_selected_ticket_layout_ticketIdStatus_layout 2131362217.
        audit_question_layout_selectedMultipleChoiceAnswers_textView = 2131362208;
        audit_question_layout_switchToMapAndTicketCount_frameLayout = 2131362209;
        audit_question_layout_switchToMap_imageView = 2131362210;
        audit_question_layout_textView_question = 2131362211;
        audit_question_layout_ticketCount_relativeLayout = 2131362212;
        audit_question_layout_ticketCount_textView = 2131362213;
        audit_question_layout_unanswered_question_highlight = 2131362214;
        audit_question_layout_yesNoNaTypeAnswerOption_container_layout = 2131362215;
        audit_recyclerview_attachment = 2131362216;
        // 2131362218 to 2131362221 lie between the inline
        // audit_selected_ticket_layout_ticketIdStatus_layout 2131362217 and
        // audit_signatureLayout_item_auditorName_editText 2131362222. The inline list then holds
        // 2131362222 through 2131362230, so the block picks up again at 2131362231.
        audit_selected_ticket_layout_ticketId_textView = 2131362218;
        audit_selected_ticket_layout_ticketStatus_imageView = 2131362219;
        audit_selected_ticket_remove_imageView = 2131362220;
        audit_selected_ticket_thumbnail_imageView = 2131362221;
        // 2131362231 follows the inline audit_signature_item_title_textView 2131362230 and
        // precedes the run of sorting-dialog names that starts on the next line.
        audit_signature_layout_recyclerView = 2131362231;
        // From here to 2131362262 this block and the inline list interleave. The inline list holds
        // 2131362240, 2131362244, 2131362245, 2131362246, 2131362249, 2131362250, 2131362252 and
        // 2131362258 (audit_sorting_dialog_creator_static_textView through
        // sort_inner_relativeLayout). Every other number from 2131362232 to 2131362262 is assigned
        // in this block, and the inline audit_timeline_fragment_recyclerView 2131362263 comes
        // right after.
        audit_sorting_dialog_archive_checkBox = 2131362232;
        audit_sorting_dialog_ascending_ImageView = 2131362233;
        audit_sorting_dialog_ascending_LinearLayout = 2131362234;
        audit_sorting_dialog_author_radioButton = 2131362235;
        audit_sorting_dialog_closeOrApply_textView = 2131362236;
        audit_sorting_dialog_completed_checkBox = 2131362237;
        audit_sorting_dialog_completed_on_radioButton = 2131362238;
        audit_sorting_dialog_creation_date_radioButton = 2131362239;
        audit_sorting_dialog_descending_ImageView = 2131362241;
        audit_sorting_dialog_descending_LinearLayout = 2131362242;
        audit_sorting_dialog_dueDate_radioButton = 2131362243;
        audit_sorting_dialog_inprogress_checkBox = 2131362247;
        audit_sorting_dialog_lastModified_radioButton = 2131362248;
        audit_sorting_dialog_reset_textView = 2131362251;
        audit_sorting_dialog_roles_email_id_creator_spinner = 2131362253;
        audit_sorting_dialog_roles_email_id_informed_spinner = 2131362254;
        audit_sorting_dialog_roles_email_id_lastmodefiedby_spinner = 2131362255;
        audit_sorting_dialog_roles_email_id_spinner = 2131362256;
        audit_sorting_dialog_showAll_switch = 2131362257;
        audit_sorting_dialog_sort_radioGroup = 2131362259;
        audit_sorting_dialog_sort_root_relativeLayout = 2131362260;
        audit_sorting_dialog_started_checkBox = 2131362261;
        audit_sorting_dialog_title_radioButton = 2131362262;
        // 2131362279 and the next line's 2131362280 lie between the inline
        // browser_actions_menu_view 2131362278 and btn_cancel 2131362281. Both are static-block
        // fields, so reading either one from another class forces this class to initialize, which
        // runs the whole block.
        bt_appleSso = 2131362279;
        bt_googleSso = 2131362280;
        // 2131362335 lies between the inline countryCodeHolder 2131362334 and
        // creation_date_begin_textView 2131362336. The block skips 2131362336 and resumes on the
        // next line at 2131362337.
        creation_date_begin_layout = 2131362335;
        // 2131362337 to 2131362340 lie between the inline creation_date_begin_textView 2131362336
        // and creation_date_view 2131362341.
        creation_date_begin_textView_field = 2131362337;
        creation_date_end_layout = 2131362338;
        creation_date_end_textView = 2131362339;
        creation_date_end_textView_field = 2131362340;
        // 2131362351 lies between the inline custom_gallery_photo_selection_imageView 2131362350
        // and dark 2131362352.
        custom_spinner_item_name = 2131362351;
        // 2131362363 and 2131362364 lie between the inline
        // date_dialog_filter_by_modification_date_textView 2131362362 and decor_content_parent
        // 2131362365.
        date_dialog_layout = 2131362363;
        date_dialog_scrollView = 2131362364;
        // 2131362369 to 2131362371 lie between the inline
        // demo_user_project_creation_dialog_container_view 2131362368 and
        // demo_user_project_creation_dialog_eddy_imageView 2131362372. Because these are not
        // compile-time constants, they cannot be used as annotation element values, which Java
        // requires to be constant expressions.
        demo_user_project_creation_dialog_container_view_textView1 = 2131362369;
        demo_user_project_creation_dialog_container_view_textView2 = 2131362370;
        demo_user_project_creation_dialog_container_view_textView3 = 2131362371;
        // This line and the next two take single gaps in the inline document_* run. 2131362388
        // lies between divider1 2131362387 and document_category_heading 2131362389. 2131362390
        // lies between that and document_download_offline 2131362391. 2131362395 lies between
        // document_save_icon1 2131362394 and documnet_total_file 2131362396.
        docfile_uploaded = 2131362388;
        document_details = 2131362390;
        document_title = 2131362395;
        // 2131362400 lies between the inline download_layout 2131362399 and
        // due_date_begin_textView 2131362401. The four lines after it, 2131362402 to 2131362405,
        // run up to the inline duedate_view 2131362406, matching the pattern of the creation_date
        // fields above.
        due_date_begin_layout = 2131362400;
        due_date_begin_textView_field = 2131362402;
        due_date_end_layout = 2131362403;
        due_date_end_textView = 2131362404;
        due_date_end_textView_field = 2131362405;
        // 2131362459 to 2131362462 lie between the inline fastscroll 2131362458 and
        // fileSort_tag_search_imageView 2131362463. The inline list holds 2131362463 to
        // 2131362465, so fileSort_tags_recyclerView on the next line after this run takes
        // 2131362466.
        fileSort_close_imageView = 2131362459;
        fileSort_tag_dialog_layout = 2131362460;
        fileSort_tag_dialog_scrollView = 2131362461;
        fileSort_tag_search_editText = 2131362462;
        // 2131362466 lies between the inline fileSort_tag_search_relativeLayout 2131362465 and
        // file_details_nevigationview 2131362467.
        fileSort_tags_recyclerView = 2131362466;
        // 2131362468 and 2131362469 lie between the inline file_details_nevigationview 2131362467
        // and file_list_item_img 2131362470.
        file_filter_sort_layout = 2131362468;
        file_filter_sort_scrollView = 2131362469;
        // Twenty consecutive values, 2131362472 through 2131362491, fill the whole span between
        // the inline file_list_item_remove_img 2131362471 and fill 2131362492. That is one value
        // for each of the twenty lines from here down to file_view_toolbar, so inserting a new
        // name here needs a number outside this run.
        file_sorting_dialog_archive_checkBox = 2131362472;
        file_sorting_dialog_ascending_ImageView = 2131362473;
        file_sorting_dialog_ascending_LinearLayout = 2131362474;
        file_sorting_dialog_clear_textView = 2131362475;
        file_sorting_dialog_closeOrApply_textView = 2131362476;
        file_sorting_dialog_completed_on_radioButton = 2131362477;
        file_sorting_dialog_descending_ImageView = 2131362478;
        file_sorting_dialog_descending_LinearLayout = 2131362479;
        file_sorting_dialog_lastModified_radioButton = 2131362480;
        file_sorting_dialog_lastModifier_linearLayout = 2131362481;
        file_sorting_dialog_lastModifier_spinner = 2131362482;
        file_sorting_dialog_reset_textView = 2131362483;
        file_sorting_dialog_select_date_textView = 2131362484;
        file_sorting_dialog_selectedTag_recyclerView = 2131362485;
        file_sorting_dialog_showAll_switch = 2131362486;
        file_sorting_dialog_sort_radioGroup = 2131362487;
        file_sorting_dialog_tag_textView = 2131362488;
        file_sorting_dialog_title_radioButton = 2131362489;
        file_sorting_size_dialog_radioButton = 2131362490;
        file_view_toolbar = 2131362491;
        // 2131362534 lies between the inline fragment_audit_edTemplateName_textView 2131362533 and
        // fragment_audit_list_item_EmailAndCompletedTime_layout 2131362535.
        fragment_audit_list_item_AuditorEmailTextView = 2131362534;
        // Twelve consecutive values, 2131362537 to 2131362548, lie between the inline
        // fragment_audit_list_item_ResponsibleEmailAndDueDate_layout 2131362536 and
        // fragment_audit_list_item_print_imageView 2131362549.
        fragment_audit_list_item_archiveOnSwipe_container_view = 2131362537;
        fragment_audit_list_item_archive_imageView = 2131362538;
        fragment_audit_list_item_auditCompletionPercentageTextView = 2131362539;
        fragment_audit_list_item_auditCompletionProgressBar = 2131362540;
        fragment_audit_list_item_auditTitleTextView = 2131362541;
        fragment_audit_list_item_completionDateTextView = 2131362542;
        fragment_audit_list_item_createdTimeTextView = 2131362543;
        fragment_audit_list_item_dueDateTextView = 2131362544;
        fragment_audit_list_item_foreground_container_view = 2131362545;
        fragment_audit_list_item_imageView_statusIcon = 2131362546;
        fragment_audit_list_item_mapsNamesTextView = 2131362547;
        fragment_audit_list_item_printOnSwipe_container_view = 2131362548;
        // 2131362551 lies between the inline fragment_audit_list_item_progress_layout 2131362550
        // and fragment_audit_list_item_statusAndId_layout 2131362552.
        fragment_audit_list_item_responsibleEmailTextView = 2131362551;
        // 2131362554 lies between the inline
        // fragment_audit_list_item_statusIdAndModifiedTime_layout 2131362553 and
        // fragment_audit_list_item_textView_completed 2131362555.
        fragment_audit_list_item_swipeLayout = 2131362554;
        // 2131362556 lies between the inline fragment_audit_list_item_textView_completed
        // 2131362555 and fragment_audit_search_close_imageView 2131362557.
        fragment_audit_list_item_textView_id = 2131362556;
        // Seven consecutive values, 2131362570 to 2131362576, lie between the inline
        // fragment_audits_addedTickets_textView_no_audits 2131362569 and
        // fragment_audits_header_parent_relativeLayout 2131362577.
        fragment_audits_chooseAuditTypeOption_floatingActionButton = 2131362570;
        fragment_audits_header_ImageView_sortBy = 2131362571;
        fragment_audits_header_checkBox_archived = 2131362572;
        fragment_audits_header_checkBox_completed = 2131362573;
        fragment_audits_header_checkBox_created = 2131362574;
        fragment_audits_header_checkBox_started = 2131362575;
        fragment_audits_header_group_information = 2131362576;
        // 2131362579 lies between the inline fragment_audits_header_root_linearLayout 2131362578
        // and fragment_audits_recyclerView 2131362580.
        fragment_audits_header_search_imageView = 2131362579;
        // 2131362582 lies between the inline fragment_audits_rootView_relativeLayout_listAudits
        // 2131362581 and fragment_device_and_cloud_container_view 2131362583.
        fragment_audits_textView_no_audits = 2131362582;
        // 2131362587 and 2131362588 lie between the inline fragment_document_main_root_view
        // 2131362586 and fragment_file_search_imageView 2131362589.
        fragment_file_search_close_imageView = 2131362587;
        fragment_file_search_editText = 2131362588;
        // 2131362590 and 2131362591 lie between the inline fragment_file_search_imageView
        // 2131362589 and fragment_geomap_switchToTileMap_FloatingActionButton 2131362592.
        fragment_files_container_selectedTag_recyclerView = 2131362590;
        fragment_geomap_mapview = 2131362591;
        // 2131362594 lies between the inline fragment_gepmap_currentLocation_FloatingActionButton
        // 2131362593 and fragment_left_panel_maps_root_linearLayout 2131362595. The next line's
        // 2131362597 similarly lies between fragment_left_panel_maps_text_header 2131362596 and
        // fragment_left_panel_templates_root_linearLayout 2131362598.
        fragment_left_panel_maps_recyclerView = 2131362594;
        fragment_left_panel_template_recyclerView = 2131362597;
        // 2131362603 and 2131362604 lie between the inline
        // fragment_svgView_previousMap_floatingActiionButton 2131362602 and
        // fragment_ticket_edMapName_textView 2131362605.
        fragment_ticket_container_mapName_textView = 2131362603;
        fragment_ticket_container_selectedTicketForAudit_layout = 2131362604;
        // 2131362615 to 2131362617 lie between the inline
        // fragment_ticket_header_sorting_dialog_textView_filter_text1 2131362614 and
        // fragment_ticket_search_imageView 2131362618.
        fragment_ticket_list_item_swipeLayout = 2131362615;
        fragment_ticket_search_close_imageView = 2131362616;
        fragment_ticket_search_editText = 2131362617;
        // 2131362619 and 2131362620 lie between the inline fragment_ticket_search_imageView
        // 2131362618 and fragment_ticket_search_searchedTicketList_relativeLayout 2131362621.
        fragment_ticket_search_noTicketsFound_textView = 2131362619;
        fragment_ticket_search_recyclerView = 2131362620;
        // Five consecutive values, 2131362631 to 2131362635, lie between the inline
        // fragment_tickets_container_mapNameAndSwitchToNextMap_container_layout 2131362630 and
        // fragment_tickets_header_ImageView_sortBy 2131362636.
        fragment_tickets_container_selectedTag_Tab = 2131362631;
        fragment_tickets_container_selectedTag_recyclerView = 2131362632;
        fragment_tickets_container_selectedTag_view = 2131362633;
        fragment_tickets_container_selectedTicketToAudit_recyclerView = 2131362634;
        fragment_tickets_container_switchToNextAddedMapForAreaAudit_imageView = 2131362635;
        // 2131362647 to 2131362651 lie between the inline
        // fragment_tickets_header_togglebuttons_root_linearLayout 2131362646 and
        // fragment_tickets_list_item_linearLayout 2131362652. From here to 2131362663 the inline
        // list holds only 2131362652, 2131362655 and 2131362662, and this block takes the rest.
        fragment_tickets_list_item_archiveOnSwipe_container_view = 2131362647;
        fragment_tickets_list_item_archive_imageView = 2131362648;
        fragment_tickets_list_item_due_date_textview = 2131362649;
        fragment_tickets_list_item_first_imageview = 2131362650;
        fragment_tickets_list_item_foreground_container_view = 2131362651;
        // 2131362653 and 2131362654 lie between the inline fragment_tickets_list_item_linearLayout
        // 2131362652 and fragment_tickets_list_item_print_imageView 2131362655.
        fragment_tickets_list_item_linkTicketToAudit_imageView = 2131362653;
        fragment_tickets_list_item_printOnSwipe_container_view = 2131362654;
        // Six consecutive values, 2131362656 to 2131362661, lie between the inline
        // fragment_tickets_list_item_print_imageView 2131362655 and
        // fragment_tickets_list_item_ticket_status_id_layout 2131362662.
        fragment_tickets_list_item_responsible_email_id_textview = 2131362656;
        fragment_tickets_list_item_second_imageview = 2131362657;
        fragment_tickets_list_item_ticket_created_time_textView = 2131362658;
        fragment_tickets_list_item_ticket_description_textview = 2131362659;
        fragment_tickets_list_item_ticket_id_textview = 2131362660;
        fragment_tickets_list_item_ticket_status_icon_imageview = 2131362661;
        // 2131362663 lies between the inline fragment_tickets_list_item_ticket_status_id_layout
        // 2131362662 and fragment_tickets_main_root_view 2131362664.
        fragment_tickets_list_item_ticket_title_textview = 2131362663;
        // 2131362669 and 2131362670 lie between the inline
        // fragment_tileView_previousMap_floatingActiionButton 2131362668 and
        // fullImagePreview_recyclerview 2131362671.
        fragment_tileview_container_frameLayout = 2131362669;
        fragment_tileview_switchToGeoMap_floatingActionButton = 2131362670;
        // Fourteen consecutive values, 2131362672 to 2131362685, lie between the inline
        // fullImagePreview_recyclerview 2131362671 and ghost_view 2131362686. Reading any of them
        // outside this class goes through a field access on ResourceIds rather than a copied
        // literal, so a stale caller binary still sees the current numbers.
        geomap_framelayout = 2131362672;
        geomap_ticket_detail_popup_layout_description_label_textView = 2131362673;
        geomap_ticket_detail_popup_layout_description_value_textView = 2131362674;
        geomap_ticket_detail_popup_layout_dueDate_label_textView = 2131362675;
        geomap_ticket_detail_popup_layout_dueDate_value_textView = 2131362676;
        geomap_ticket_detail_popup_layout_header_container_view = 2131362677;
        geomap_ticket_detail_popup_layout_startedDate_label_textView = 2131362678;
        geomap_ticket_detail_popup_layout_startedDate_value_textView = 2131362679;
        geomap_ticket_detail_popup_layout_thumbnail_imageView = 2131362680;
        geomap_ticket_detail_popup_layout_ticketSelectionForAudit_imageView = 2131362681;
        geomap_ticket_detail_popup_layout_ticket_id_textView = 2131362682;
        geomap_ticket_detail_popup_layout_timeline_entries_textView = 2131362683;
        geomap_ticket_detail_popup_layout_title_label_textView = 2131362684;
        geomap_ticket_detail_popup_layout_title_value_textView = 2131362685;
        // 2131362693 to 2131362695 lie between the inline homeAsUp 2131362692 and
        // horizontal_line_rci 2131362696.
        horizontal_line_below_dates = 2131362693;
        horizontal_line_below_lastModifiedBy = 2131362694;
        horizontal_line_below_tag = 2131362695;
        // 2131362707 lies between the inline imageView_arrow 2131362706 and image_download
        // 2131362708.
        imageView_slide = 2131362707;
        // 2131362711 to 2131362713 lie between the inline image_remove 2131362710 and
        // imageview_newupdate 2131362714. The next line's 2131362715 then sits between
        // imageview_newupdate and img_clear 2131362716.
        image_view_non_supportedfile = 2131362711;
        imageview_error = 2131362712;
        imageview_file = 2131362713;
        imageview_thumbnail = 2131362715;
        // 2131362719 and 2131362720 lie between the inline img_clear_text_tablayout 2131362718 and
        // img_dismiss 2131362721.
        img_consulted = 2131362719;
        img_creator = 2131362720;
        // 2131362722 to 2131362724 lie between the inline img_dismiss 2131362721 and img_search
        // 2131362725.
        img_informed = 2131362722;
        img_lastModefied = 2131362723;
        img_responsable = 2131362724;
        // 2131362727 lies between the inline img_search_project 2131362726 and index_entity_types
        // 2131362728.
        imgview_add_attachment_to_audit = 2131362727;
        // 2131362748 to 2131362750 lie between the inline layout 2131362747 and
        // layout_document_download_remove 2131362751. The layout_* names in this block keep
        // filling single or short gaps until 2131362765.
        layout_area = 2131362748;
        layout_camera = 2131362749;
        layout_document = 2131362750;
        // 2131362754 and 2131362755 lie between the inline layout_download_document 2131362753 and
        // layout_more 2131362756.
        layout_gallery = 2131362754;
        layout_image_video = 2131362755;
        // 2131362757 to 2131362759 lie between the inline layout_more 2131362756 and
        // layout_remove_document 2131362760.
        layout_non_supported = 2131362757;
        layout_object = 2131362758;
        layout_person_filter = 2131362759;
        // 2131362763 lies between the inline layout_search_tab 2131362762 and
        // layout_ticket_detail_popup_parent 2131362764. The next line's 2131362765 lies between
        // that and layout_whatsnew 2131362766.
        layout_sidebar = 2131362763;
        layout_waiting_screen = 2131362765;
        // 2131362776 lies between the inline line_above_update 2131362775 and
        // line_below_countryCodePicker 2131362777.
        line_below_archive = 2131362776;
        // 2131362784 lies between the inline line_below_linkedAudit_recyclerView 2131362783 and
        // line_below_sort 2131362785.
        line_below_show_all = 2131362784;
        // 2131362793 lies between the inline linearlayout_parent 2131362792 and
        // linearlayout_responsible 2131362794.
        linearlayout_person = 2131362793;
        // 2131362800 to 2131362804 lie between the inline login_activity_appLogo_imageView
        // 2131362799 and login_activity_linearLayout 2131362805. The three lines after the gap,
        // 2131362806 to 2131362808, run up to the inline logoView 2131362809.
        login_activity_appVersion_textView = 2131362800;
        login_activity_create_account_textView = 2131362801;
        login_activity_emailId_textInputLayout = 2131362802;
        login_activity_emailid_editText = 2131362803;
        login_activity_forgot_password_textView = 2131362804;
        login_activity_login_Button = 2131362806;
        login_activity_password_editText = 2131362807;
        login_activity_password_textInputLayout = 2131362808;
        // 2131362845 lies between the inline miter 2131362844 and modification_date_begin_textView
        // 2131362846. The four following lines, 2131362847 to 2131362850, run up to the inline
        // mtrl_child_content_container 2131362851, the same shape as the creation_date and
        // due_date groups.
        modification_date_begin_layout = 2131362845;
        modification_date_begin_textView_field = 2131362847;
        modification_date_end_layout = 2131362848;
        modification_date_end_textView = 2131362849;
        modification_date_end_textView_field = 2131362850;
        // 2131362882 lies between the inline normal 2131362881 and notification_background
        // 2131362883.
        not_downloaded_file = 2131362882;
        // 2131362910 lies between the inline parent 2131362909 and parentPanel 2131362911. Java
        // identifiers are case-sensitive, so parentLayout here and parent in the inline list are
        // unrelated fields with their own numbers.
        parentLayout = 2131362910;
        // 2131362914 lies between the inline pathType 2131362913 and pbheaderLoading 2131362915.
        pbFooterLoading = 2131362914;
        // Fourteen consecutive values, 2131362932 to 2131362945, lie between the inline
        // preferenceDivider 2131362931 and privacy_policy_action_status_logout 2131362946.
        print_dialog_layout_CcEmail_autoCompleteTextView = 2131362932;
        print_dialog_layout_CcLabel_textView = 2131362933;
        print_dialog_layout_SendExportToLabel_textView = 2131362934;
        print_dialog_layout_ToEmail_autoCompleteTextView = 2131362935;
        print_dialog_layout_ToLabel_textView = 2131362936;
        print_dialog_layout_cancel_textView = 2131362937;
        print_dialog_layout_dropDown_imageView = 2131362938;
        print_dialog_layout_export_title_textView = 2131362939;
        print_dialog_layout_header_container_view = 2131362940;
        print_dialog_layout_layoutNameSuggestions_recyclerView = 2131362941;
        print_dialog_layout_selectLayoutLabel_textView = 2131362942;
        print_dialog_layout_selectedLayoutContainerView = 2131362943;
        print_dialog_layout_selectedLayoutName_textView = 2131362944;
        print_dialog_layout_send_textView = 2131362945;
        // 2131362952 lies between the inline privacy_policy_layout_webview 2131362951 and
        // progressBar1 2131362953, which is a separate inline field despite the similar name.
        progressBar = 2131362952;
        // 2131362983 lies between the inline recycler_countryDialog 2131362982 and
        // recyclerview_searchResult 2131362984.
        recyclerview_filedetails = 2131362983;
        // 2131363030 and 2131363031 lie between the inline selected 2131363029 and
        // setting_dialog_view 2131363032.
        selected_tag_token_layout_clearTag_imageView = 2131363030;
        selected_tag_token_layout_textView = 2131363031;
        // Thirteen consecutive values, 2131363079 to 2131363091, lie between the inline
        // svg_map_root_layout 2131363078 and swipeRefreshLayout 2131363092. They parallel the
        // geomap_ticket_detail_popup_layout group above name for name, but each holds its own
        // number.
        svgmap_ticket_detail_popup_layout_description_label_textView = 2131363079;
        svgmap_ticket_detail_popup_layout_description_value_textView = 2131363080;
        svgmap_ticket_detail_popup_layout_dueDate_label_textView = 2131363081;
        svgmap_ticket_detail_popup_layout_dueDate_value_textView = 2131363082;
        svgmap_ticket_detail_popup_layout_header_container_view = 2131363083;
        svgmap_ticket_detail_popup_layout_startedDate_label_textView = 2131363084;
        svgmap_ticket_detail_popup_layout_startedDate_value_textView = 2131363085;
        svgmap_ticket_detail_popup_layout_thumbnail_imageView = 2131363086;
        svgmap_ticket_detail_popup_layout_ticketSelectionForAudit_imageView = 2131363087;
        svgmap_ticket_detail_popup_layout_ticket_id_textView = 2131363088;
        svgmap_ticket_detail_popup_layout_timeline_entries_textView = 2131363089;
        svgmap_ticket_detail_popup_layout_title_label_textView = 2131363090;
        svgmap_ticket_detail_popup_layout_title_value_textView = 2131363091;
        // 2131363093 and 2131363094 lie between the inline swipeRefreshLayout 2131363092 and
        // tabMode 2131363095. swipelayout and swipeRefreshLayout are distinct fields with distinct
        // values.
        swipelayout = 2131363093;
        tabLayout_activity_main = 2131363094;
        // 2131363103 lies between the inline tag_screen_reader_focusable 2131363102 and
        // tag_transition_group 2131363104. The next line's 2131363107 lies between
        // tag_unhandled_key_listeners 2131363106 and tags_autoCompleteTextView 2131363108.
        tag_textView = 2131363103;
        tagfiltered_list_layout_selection_checkbox = 2131363107;
        // 2131363119 and 2131363120 lie between the inline textView_Document_description
        // 2131363118 and textView_code 2131363121.
        textView_ToatlAuditCount = 2131363119;
        textView_Toatlcount = 2131363120;
        // 2131363141 lies between the inline textview_nofile 2131363140 and textview_ok
        // 2131363142.
        textview_non_supported_file = 2131363141;
        // 2131363149 to 2131363152 lie between the inline thing_proto 2131363148 and
        // ticketSort_tag_search_imageView 2131363153. The next gap, 2131363156 on the following
        // assigned name, lies between ticketSort_tag_search_relativeLayout 2131363155 and
        // ticket_detail_attachments_container_layout 2131363157.
        ticketSort_close_imageView = 2131363149;
        ticketSort_tag_dialog_layout = 2131363150;
        ticketSort_tag_dialog_scrollView = 2131363151;
        ticketSort_tag_search_editText = 2131363152;
        ticketSort_tags_recyclerView = 2131363156;
        // 2131363216 to 2131363218 lie between the inline ticket_details_toolbar 2131363215 and
        // ticket_recyclerView_list_item_attachmentTypeDocName_imageView 2131363219.
        ticket_filter_sort_layout = 2131363216;
        ticket_filter_sort_scrollView = 2131363217;
        ticket_filter_sort_toolbar_layout = 2131363218;
        // From here to 2131363269 this block and the inline ticket_sorting_dialog_* names
        // interleave. The inline list holds 2131363227, 2131363229, 2131363236, 2131363237,
        // 2131363239, 2131363244, 2131363247, 2131363248, 2131363252, 2131363255, 2131363258 and
        // 2131363267. This block takes every other number from 2131363223, just after the inline
        // ticket_recyclerView_list_item_img 2131363222, up to 2131363269.
        ticket_sorting_dialog_active_checkBox = 2131363223;
        ticket_sorting_dialog_ascending_ImageView = 2131363224;
        ticket_sorting_dialog_ascending_LinearLayout = 2131363225;
        ticket_sorting_dialog_author_email_id_spinner = 2131363226;
        ticket_sorting_dialog_author_radioButton = 2131363228;
        ticket_sorting_dialog_clear_textView = 2131363230;
        ticket_sorting_dialog_closeOrApply_textView = 2131363231;
        ticket_sorting_dialog_completed_checkBox = 2131363232;
        ticket_sorting_dialog_created_checkBox = 2131363233;
        ticket_sorting_dialog_creation_date_radioButton = 2131363234;
        ticket_sorting_dialog_creator_email_id_spinner = 2131363235;
        ticket_sorting_dialog_dates_linearLayout = 2131363238;
        ticket_sorting_dialog_dates_textView = 2131363240;
        ticket_sorting_dialog_descending_ImageView = 2131363241;
        ticket_sorting_dialog_descending_LinearLayout = 2131363242;
        ticket_sorting_dialog_dueDate_radioButton = 2131363243;
        ticket_sorting_dialog_horizontalLine_below_responsible = 2131363245;
        ticket_sorting_dialog_informed_email_id_spinner = 2131363246;
        ticket_sorting_dialog_lastModified_radioButton = 2131363249;
        ticket_sorting_dialog_lastModifier_linearLayout = 2131363250;
        ticket_sorting_dialog_lastModifier_spinner = 2131363251;
        ticket_sorting_dialog_layout_scrollview = 2131363253;
        ticket_sorting_dialog_person_linearLayout = 2131363254;
        ticket_sorting_dialog_reset_textView = 2131363256;
        ticket_sorting_dialog_responsible_linearLayout = 2131363257;
        ticket_sorting_dialog_roles_email_id_spinner = 2131363259;
        ticket_sorting_dialog_selectedTag_recyclerView = 2131363260;
        ticket_sorting_dialog_showAll_switch = 2131363261;
        ticket_sorting_dialog_sort_inner_relativeLayout = 2131363262;
        ticket_sorting_dialog_sort_radioGroup = 2131363263;
        ticket_sorting_dialog_sort_root_relativeLayout = 2131363264;
        ticket_sorting_dialog_started_checkBox = 2131363265;
        ticket_sorting_dialog_tag_linearLayout = 2131363266;
        ticket_sorting_dialog_tag_textView = 2131363268;
        ticket_sorting_dialog_title_radioButton = 2131363269;
        // 2131363271 lies between the inline ticket_timeline_textView 2131363270 and
        // tickets_container_framelayout 2131363272.
        ticketsAndAudits_viewpager = 2131363271;
        // 2131363327 and the next line's 2131363328 lie between the inline tv_no_file_found
        // 2131363326 and txtviewExternalFile 2131363329.
        tv_privacyAgreement = 2131363327;
        // Last assignment in the block. Once it completes, class initialization is finished and
        // every blank final declared above holds its value for the rest of the run.
        txtDelete = 2131363328;
    }
}

package com.google.android.gms;

public final class R {
    public static final class styleable {
        public static int Theme_dropdownListPreferredItemHeight = 46;
        public static int Theme_editTextBackground = 62;
        public static int Theme_editTextColor = 61;
        public static int Theme_editTextStyle = 101;
        public static int Theme_homeAsUpIndicator = 48;
        public static int Theme_listChoiceBackgroundIndicator = 79;
        public static int Theme_listDividerAlertDialog = 44;
        public static int Theme_listPopupWindowStyle = 73;
        public static int Theme_listPreferredItemHeight = 67;
        public static int Theme_listPreferredItemHeightLarge = 69;
        public static int Theme_listPreferredItemHeightSmall = 68;
        public static int Theme_listPreferredItemPaddingLeft = 70;
        public static int Theme_listPreferredItemPaddingRight = 71;
        public static int Theme_panelBackground = 76;
        public static int Theme_panelMenuListTheme = 78;
        public static int Theme_panelMenuListWidth = 77;
        public static int Theme_popupMenuStyle = 59;
        public static int Theme_popupWindowStyle = 60;
        public static int Theme_radioButtonStyle = 102;
        public static int Theme_ratingBarStyle = 103;
        public static int Theme_searchViewStyle = 66;
        public static int Theme_selectableItemBackground = 52;
        public static int Theme_selectableItemBackgroundBorderless = 53;
        public static int Theme_spinnerDropDownItemStyle = 47;
        public static int Theme_spinnerStyle = 104;
        public static int Theme_switchStyle = 105;
        public static int Theme_textAppearanceLargePopupMenu = 40;
        public static int Theme_textAppearanceListItem = 74;
        public static int Theme_textAppearanceListItemSmall = 75;
        public static int Theme_textAppearanceSearchResultSubtitle = 64;
        public static int Theme_textAppearanceSearchResultTitle = 63;
        public static int Theme_textAppearanceSmallPopupMenu = 41;
        public static int Theme_textColorAlertDialogListItem = 92;
        public static int Theme_textColorSearchUrl = 65;
        public static int Theme_toolbarNavigationButtonStyle = 58;
        public static int Theme_toolbarStyle = 57;
        public static int Theme_windowActionBar = 2;
        public static int Theme_windowActionBarOverlay = 4;
        public static int Theme_windowActionModeOverlay = 5;
        public static int Theme_windowFixedHeightMajor = 9;
        public static int Theme_windowFixedHeightMinor = 7;
        public static int Theme_windowFixedWidthMajor = 6;
        public static int Theme_windowFixedWidthMinor = 8;
        public static int Theme_windowMinWidthMajor = 10;
        public static int Theme_windowMinWidthMinor = 11;
        public static int Theme_windowNoTitle = 3;
        public static final int[] TitlePageIndicator = new int[]{
                16842901, 16842904, 16842964, 2130772046, 2130772057,
                2130772058, 2130772059, 2130772060, 2130772061, 2130772062, 2130772063, 2130772064, 2130772065,
                2130772066, 2130772067
        };
        public static int TitlePageIndicator_android_background = 2;
        public static int TitlePageIndicator_android_textColor = 1;
        public static int TitlePageIndicator_android_textSize = 0;
        public static int TitlePageIndicator_clipPadding = 4;
        public static int TitlePageIndicator_footerColor = 5;
        public static int TitlePageIndicator_footerIndicatorHeight = 8;
        public static int TitlePageIndicator_footerIndicatorStyle = 7;
        public static int TitlePageIndicator_footerIndicatorUnderlinePadding = 9;
        public static int TitlePageIndicator_footerLineHeight = 6;
        public static int TitlePageIndicator_footerPadding = 10;
        public static int TitlePageIndicator_linePosition = 11;
        public static int TitlePageIndicator_selectedBold = 12;
        public static int TitlePageIndicator_selectedColor = 3;
        public static int TitlePageIndicator_titlePadding = 13;
        public static int TitlePageIndicator_topPadding = 14;
        public static final int[] Toolbar = new int[]{
                16842927, 16843072, 2130772083, 2130772192, 2130772208, 2130772209,
                2130772210, 2130772211, 2130772213, 2130772247, 2130772248, 2130772249, 2130772250, 2130772251,
                2130772252, 2130772253, 2130772254, 2130772255, 2130772256, 2130772257, 2130772258
        };
        public static int Toolbar_android_gravity = 0;
        public static int Toolbar_android_minHeight = 1;
        public static int Toolbar_collapseContentDescription = 18;
        public static int Toolbar_collapseIcon = 17;
        public static int Toolbar_contentInsetEnd = 5;
        public static int Toolbar_contentInsetLeft = 6;
        public static int Toolbar_contentInsetRight = 7;
        public static int Toolbar_contentInsetStart = 4;
        public static int Toolbar_maxButtonHeight = 16;
        public static int Toolbar_navigationContentDescription = 20;
        public static int Toolbar_navigationIcon = 19;
        public static int Toolbar_popupTheme = 8;
        public static int Toolbar_subtitle = 3;
        public static int Toolbar_subtitleTextAppearance = 10;
        public static int Toolbar_title = 2;
        public static int Toolbar_titleMarginBottom = 15;
        public static int Toolbar_titleMarginEnd = 13;
        public static int Toolbar_titleMarginStart = 12;
        public static int Toolbar_titleMarginTop = 14;
        public static int Toolbar_titleMargins = 11;
        public static int Toolbar_titleTextAppearance = 9;
        public static final int[] UnderlinePageIndicator = new int[]{
                16842964, 2130772046, 2130772068, 2130772069, 2130772070
        };
        public static int UnderlinePageIndicator_android_background = 0;
        public static int UnderlinePageIndicator_fadeDelay = 3;
        public static int UnderlinePageIndicator_fadeLength = 4;
        public static int UnderlinePageIndicator_fades = 2;
        public static int UnderlinePageIndicator_selectedColor = 1;
        public static final int[] View = new int[]{
                16842752, 16842970, 2130772215, 2130772216, 2130772217, 2130772218,
                2130772219
        };
        public static int View_android_focusable = 1;
        public static int View_android_theme = 0;
        public static int View_backgroundTint = 5;
        public static int View_backgroundTintMode = 6;
        public static int View_paddingEnd = 3;
        public static int View_paddingStart = 2;
        public static int View_theme = 4;
        public static final int[] ViewPagerIndicator = new int[]{
                2130772039, 2130772040, 2130772041, 2130772042, 2130772043,
                2130772044
        };
        public static int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static int ViewPagerIndicator_vpiTabPageIndicatorStyle = 4;
        public static int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 3;
        public static int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
        public static final int[] ViewStubCompat = new int[]{16842960, 16842994, 16842995};
        public static int ViewStubCompat_android_id = 0;
        public static int ViewStubCompat_android_inflatedId = 2;
        public static int ViewStubCompat_android_layout = 1;
        public static final int[] WalletFragmentOptions = new int[]{
                2130772022, 2130772023, 2130772024, 2130772025
        };
        public static int WalletFragmentOptions_appTheme = 0;
        public static int WalletFragmentOptions_environment = 1;
        public static int WalletFragmentOptions_fragmentMode = 3;
        public static int WalletFragmentOptions_fragmentStyle = 2;
        public static final int[] WalletFragmentStyle = new int[]{
                2130772026, 2130772027, 2130772028, 2130772029, 2130772030,
                2130772031, 2130772032, 2130772033, 2130772034, 2130772035, 2130772036
        };
        public static int WalletFragmentStyle_buyButtonAppearance = 3;
        public static int WalletFragmentStyle_buyButtonHeight = 0;
        public static int WalletFragmentStyle_buyButtonText = 2;
        public static int WalletFragmentStyle_buyButtonWidth = 1;
        public static int WalletFragmentStyle_maskedWalletDetailsBackground = 6;
        public static int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 8;
        public static int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 7;
        public static int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 5;
        public static int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 10;
        public static int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 4;
        public static final int[] com_facebook_like_view = new int[]{
                2130772071, 2130772072, 2130772073, 2130772074, 2130772075,
                2130772076
        };
        public static int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static int com_facebook_like_view_com_facebook_object_id = 1;
        public static int com_facebook_like_view_com_facebook_object_type = 2;
        public static int com_facebook_like_view_com_facebook_style = 3;
        public static final int[] com_facebook_login_view = new int[]{2130772077, 2130772078, 2130772079, 2130772080};
        public static int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static int com_facebook_login_view_com_facebook_login_text = 1;
        public static int com_facebook_login_view_com_facebook_logout_text = 2;
        public static int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int[] com_facebook_profile_picture_view = new int[]{2130772081, 2130772082};
        public static int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
        public static final int[] stl_SmartTabLayout = new int[]{
                2130771979, 2130771980, 2130771981, 2130771982, 2130771983,
                2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991,
                2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999,
                2130772000, 2130772001, 2130772002, 2130772003, 2130772004
        };
        public static int stl_SmartTabLayout_stl_clickable = 25;
        public static int stl_SmartTabLayout_stl_customTabTextLayoutId = 22;
        public static int stl_SmartTabLayout_stl_customTabTextViewId = 23;
        public static int stl_SmartTabLayout_stl_defaultTabBackground = 16;
        public static int stl_SmartTabLayout_stl_defaultTabTextAllCaps = 17;
        public static int stl_SmartTabLayout_stl_defaultTabTextColor = 18;
        public static int stl_SmartTabLayout_stl_defaultTabTextHorizontalPadding = 20;
        public static int stl_SmartTabLayout_stl_defaultTabTextMinWidth = 21;
        public static int stl_SmartTabLayout_stl_defaultTabTextSize = 19;
        public static int stl_SmartTabLayout_stl_distributeEvenly = 24;
        public static int stl_SmartTabLayout_stl_dividerColor = 13;
        public static int stl_SmartTabLayout_stl_dividerColors = 14;
        public static int stl_SmartTabLayout_stl_dividerThickness = 15;
        public static int stl_SmartTabLayout_stl_indicatorAlwaysInCenter = 0;
        public static int stl_SmartTabLayout_stl_indicatorColor = 5;
        public static int stl_SmartTabLayout_stl_indicatorColors = 6;
        public static int stl_SmartTabLayout_stl_indicatorCornerRadius = 8;
        public static int stl_SmartTabLayout_stl_indicatorGravity = 4;
        public static int stl_SmartTabLayout_stl_indicatorInFront = 2;
        public static int stl_SmartTabLayout_stl_indicatorInterpolation = 3;
        public static int stl_SmartTabLayout_stl_indicatorThickness = 7;
        public static int stl_SmartTabLayout_stl_indicatorWithoutPadding = 1;
        public static int stl_SmartTabLayout_stl_overlineColor = 9;
        public static int stl_SmartTabLayout_stl_overlineThickness = 10;
        public static int stl_SmartTabLayout_stl_underlineColor = 11;
        public static int stl_SmartTabLayout_stl_underlineThickness = 12;
    }

    public static final class xml {
        public static int searchable = 2131034112;
    }

    public static final class style {
        public static int AlertDialog_AppCompat = 2131165281;
        public static int AlertDialog_AppCompat_Light = 2131165282;
        public static int Animation_AppCompat_Dialog = 2131165287;
        public static int Animation_AppCompat_DropDownUp = 2131165288;
        public static int App_ActionBar = 2131165503;
        public static int App_ActionBar_Event = 2131165505;
        public static int App_ActionBarButtonStyle = 2131165510;
        public static int App_ActionBarMenuTextAppearance = 2131165511;
        public static int App_ActionBarSubtitleTextStyle = 2131165507;
        public static int App_ActionBarSubtitleTextStyle_Event = 2131165509;
        public static int App_ActionBarTitleTextStyle = 2131165506;
        public static int App_ActionBarTitleTextStyle_Event = 2131165508;
        public static int App_Button = 2131165515;
        public static int App_Button_EditText = 2131165528;
        public static int App_Button_Flat = 2131165517;
        public static int App_Button_Flat_Attention = 2131165518;
        public static int App_Button_Flat_Transparent = 2131165519;
        public static int App_Button_Link = 2131165516;
        public static int App_Button_Spinner = 2131165520;
        public static int App_Button_Toolbar = 2131165523;
        public static int App_Cart_Header = 2131165529;
        public static int App_EditText = 2131165514;
        public static int App_ImageButton_Flat = 2131165522;
        public static int App_RadioButton_Flat = 2131165521;
        public static int App_Spinner = 2131165524;
        public static int App_Spinner_Flat = 2131165525;
        public static int App_Tab = 2131165527;
        public static int App_Tabs_TextAppearance = 2131165504;
        public static int App_Text = 2131165512;
        public static int App_Text_Link = 2131165513;
        public static int App_Theme = 2131165500;
        public static int App_Theme_Event = 2131165501;
        public static int App_Theme_NoActionBar = 2131165502;
        public static int App_Toolbar = 2131165526;
        public static int AppBaseTheme = 2131165184;
        public static int AppTheme = 2131165185;
        public static int Base_AlertDialog_AppCompat = 2131165406;
        public static int Base_AlertDialog_AppCompat_Light = 2131165407;
        public static int Base_Animation_AppCompat_Dialog = 2131165402;
        public static int Base_Animation_AppCompat_DropDownUp = 2131165405;
        public static int Base_DialogWindowTitle_AppCompat = 2131165401;
        public static int Base_DialogWindowTitleBackground_AppCompat = 2131165400;
        public static int Base_TextAppearance_AppCompat = 2131165408;
        public static int Base_TextAppearance_AppCompat_Body1 = 2131165419;
        public static int Base_TextAppearance_AppCompat_Body2 = 2131165418;
        public static int Base_TextAppearance_AppCompat_Button = 2131165422;
        public static int Base_TextAppearance_AppCompat_Caption = 2131165420;
        public static int Base_TextAppearance_AppCompat_Display1 = 2131165412;
        public static int Base_TextAppearance_AppCompat_Display2 = 2131165411;
        public static int Base_TextAppearance_AppCompat_Display3 = 2131165410;
        public static int Base_TextAppearance_AppCompat_Display4 = 2131165409;
        public static int Base_TextAppearance_AppCompat_Headline = 2131165413;
        public static int Base_TextAppearance_AppCompat_Inverse = 2131165423;
        public static int Base_TextAppearance_AppCompat_Large = 2131165424;
        public static int Base_TextAppearance_AppCompat_Large_Inverse = 2131165425;
        public static int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131165371;
        public static int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131165372;
        public static int Base_TextAppearance_AppCompat_Medium = 2131165426;
        public static int Base_TextAppearance_AppCompat_Medium_Inverse = 2131165427;
        public static int Base_TextAppearance_AppCompat_Menu = 2131165421;
        public static int Base_TextAppearance_AppCompat_SearchResult = 2131165373;
        public static int Base_TextAppearance_AppCompat_SearchResult_Subtitle = 2131165375;
        public static int Base_TextAppearance_AppCompat_SearchResult_Title = 2131165374;
        public static int Base_TextAppearance_AppCompat_Small = 2131165428;
        public static int Base_TextAppearance_AppCompat_Small_Inverse = 2131165429;
        public static int Base_TextAppearance_AppCompat_Subhead = 2131165416;
        public static int Base_TextAppearance_AppCompat_Subhead_Inverse = 2131165417;
        public static int Base_TextAppearance_AppCompat_Title = 2131165414;
        public static int Base_TextAppearance_AppCompat_Title_Inverse = 2131165415;
        public static int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131165348;
        public static int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131165350;
        public static int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131165352;
        public static int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = 2131165349;
        public static int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131165351;
        public static int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131165347;
        public static int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = 2131165346;
        public static int Base_TextAppearance_AppCompat_Widget_DropDownItem = 2131165361;
        public static int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131165369;
        public static int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131165370;
        public static int Base_TextAppearance_AppCompat_Widget_Switch = 2131165391;
        public static int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = 2131165399;
        public static int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131165362;
        public static int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = 2131165382;
        public static int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = 2131165381;
        public static int Base_Theme_AppCompat = 2131165465;
        public static int Base_Theme_AppCompat_CompactMenu = 2131165468;
        public static int Base_Theme_AppCompat_Dialog = 2131165471;
        public static int Base_Theme_AppCompat_Dialog_Alert = 2131165473;
        public static int Base_Theme_AppCompat_Dialog_FixedSize = 2131165477;
        public static int Base_Theme_AppCompat_Dialog_MinWidth = 2131165475;
        public static int Base_Theme_AppCompat_DialogWhenLarge = 2131165479;
        public static int Base_Theme_AppCompat_Light = 2131165466;
        public static int Base_Theme_AppCompat_Light_DarkActionBar = 2131165467;
        public static int Base_Theme_AppCompat_Light_Dialog = 2131165472;
        public static int Base_Theme_AppCompat_Light_Dialog_Alert = 2131165474;
        public static int Base_Theme_AppCompat_Light_Dialog_FixedSize = 2131165478;
        public static int Base_Theme_AppCompat_Light_Dialog_MinWidth = 2131165476;
    }
}

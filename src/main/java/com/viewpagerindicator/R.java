package com.viewpagerindicator;

public final class R {

    public static final class xml {
        public static int searchable=0x7f050000;
    }

    public static final class style {
        public static int AlertDialog_AppCompat=0x7f070061;
        public static int AlertDialog_AppCompat_Light=0x7f070062;
        public static int Animation_AppCompat_Dialog=0x7f070067;
        public static int Animation_AppCompat_DropDownUp=0x7f070068;
        public static int App_ActionBar=0x7f07013f;
        public static int App_ActionBar_Event=0x7f070141;
        public static int App_ActionBarButtonStyle=0x7f070146;
        public static int App_ActionBarMenuTextAppearance=0x7f070147;
        public static int App_ActionBarSubtitleTextStyle=0x7f070143;
        public static int App_ActionBarSubtitleTextStyle_Event=0x7f070145;
        public static int App_ActionBarTitleTextStyle=0x7f070142;
        public static int App_ActionBarTitleTextStyle_Event=0x7f070144;
        public static int App_Button=0x7f07014b;
        public static int App_Button_EditText=0x7f070158;
        public static int App_Button_Flat=0x7f07014d;
        public static int App_Button_Flat_Attention=0x7f07014e;
        public static int App_Button_Flat_Transparent=0x7f07014f;
        public static int App_Button_Link=0x7f07014c;
        public static int App_Button_Spinner=0x7f070150;
        public static int App_Button_Toolbar=0x7f070153;
        public static int App_Cart_Header=0x7f070159;
        public static int App_EditText=0x7f07014a;
        public static int App_ImageButton_Flat=0x7f070152;
        public static int App_RadioButton_Flat=0x7f070151;
        public static int App_Spinner=0x7f070154;
        public static int App_Spinner_Flat=0x7f070155;
        public static int App_Tab=0x7f070157;
        public static int App_Tabs_TextAppearance=0x7f070140;
        public static int App_Text=0x7f070148;
        public static int App_Text_Link=0x7f070149;
        public static int App_Theme=0x7f07013c;
        public static int App_Theme_Event=0x7f07013d;
        public static int App_Theme_NoActionBar=0x7f07013e;
        public static int App_Toolbar=0x7f070156;
        public static int AppBaseTheme=0x7f070000;
        public static int AppTheme=0x7f070001;
        public static int Base_AlertDialog_AppCompat=0x7f0700de;
        public static int Base_AlertDialog_AppCompat_Light=0x7f0700df;
        public static int Base_Animation_AppCompat_Dialog=0x7f0700da;
        public static int Base_Animation_AppCompat_DropDownUp=0x7f0700dd;
        public static int Base_DialogWindowTitle_AppCompat=0x7f0700d9;
        public static int Base_DialogWindowTitleBackground_AppCompat=0x7f0700d8;
        public static int Base_TextAppearance_AppCompat=0x7f0700e0;
        public static int Base_TextAppearance_AppCompat_Body1=0x7f0700eb;
        public static int Base_TextAppearance_AppCompat_Body2=0x7f0700ea;
        public static int Base_TextAppearance_AppCompat_Button=0x7f0700ee;
        public static int Base_TextAppearance_AppCompat_Caption=0x7f0700ec;
        public static int Base_TextAppearance_AppCompat_Display1=0x7f0700e4;
        public static int Base_TextAppearance_AppCompat_Display2=0x7f0700e3;
        public static int Base_TextAppearance_AppCompat_Display3=0x7f0700e2;
        public static int Base_TextAppearance_AppCompat_Display4=0x7f0700e1;
        public static int Base_TextAppearance_AppCompat_Headline=0x7f0700e5;
        public static int Base_TextAppearance_AppCompat_Inverse=0x7f0700ef;
        public static int Base_TextAppearance_AppCompat_Large=0x7f0700f0;
        public static int Base_TextAppearance_AppCompat_Large_Inverse=0x7f0700f1;
        public static int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large=0x7f0700bb;
        public static int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small=0x7f0700bc;
        public static int Base_TextAppearance_AppCompat_Medium=0x7f0700f2;
        public static int Base_TextAppearance_AppCompat_Medium_Inverse=0x7f0700f3;
        public static int Base_TextAppearance_AppCompat_Menu=0x7f0700ed;
        public static int Base_TextAppearance_AppCompat_SearchResult=0x7f0700bd;
        public static int Base_TextAppearance_AppCompat_SearchResult_Subtitle=0x7f0700bf;
        public static int Base_TextAppearance_AppCompat_SearchResult_Title=0x7f0700be;
        public static int Base_TextAppearance_AppCompat_Small=0x7f0700f4;
        public static int Base_TextAppearance_AppCompat_Small_Inverse=0x7f0700f5;
        public static int Base_TextAppearance_AppCompat_Subhead=0x7f0700e8;
        public static int Base_TextAppearance_AppCompat_Subhead_Inverse=0x7f0700e9;
        public static int Base_TextAppearance_AppCompat_Title=0x7f0700e6;
        public static int Base_TextAppearance_AppCompat_Title_Inverse=0x7f0700e7;
        public static int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu=0x7f0700a4;
        public static int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle=0x7f0700a6;
        public static int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse=0x7f0700a8;
        public static int Base_TextAppearance_AppCompat_Widget_ActionBar_Title=0x7f0700a5;
        public static int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse=0x7f0700a7;
        public static int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle=0x7f0700a3;
        public static int Base_TextAppearance_AppCompat_Widget_ActionMode_Title=0x7f0700a2;
        public static int Base_TextAppearance_AppCompat_Widget_DropDownItem=0x7f0700b1;
        public static int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large=0x7f0700b9;
        public static int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small=0x7f0700ba;
        public static int Base_TextAppearance_AppCompat_Widget_Switch=0x7f0700cf;
        public static int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem=0x7f0700d7;
        public static int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item=0x7f0700b2;
        public static int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle=0x7f0700c6;
        public static int Base_TextAppearance_Widget_AppCompat_Toolbar_Title=0x7f0700c5;
        public static int Base_Theme_AppCompat=0x7f070119;
        public static int Base_Theme_AppCompat_CompactMenu=0x7f07011c;
        public static int Base_Theme_AppCompat_Dialog=0x7f07011f;
        public static int Base_Theme_AppCompat_Dialog_Alert=0x7f070121;
        public static int Base_Theme_AppCompat_Dialog_FixedSize=0x7f070125;
        public static int Base_Theme_AppCompat_Dialog_MinWidth=0x7f070123;
        public static int Base_Theme_AppCompat_DialogWhenLarge=0x7f070127;
        public static int Base_Theme_AppCompat_Light=0x7f07011a;
        public static int Base_Theme_AppCompat_Light_DarkActionBar=0x7f07011b;
        public static int Base_Theme_AppCompat_Light_Dialog=0x7f070120;
        public static int Base_Theme_AppCompat_Light_Dialog_Alert=0x7f070122;
        public static int Base_Theme_AppCompat_Light_Dialog_FixedSize=0x7f070126;
        public static int Base_Theme_AppCompat_Light_Dialog_MinWidth=0x7f070124;
    }

    public static final class styleable {
        public static int Theme_dropdownListPreferredItemHeight=0x0000002e;
        public static int Theme_editTextBackground=0x0000003e;
        public static int Theme_editTextColor=0x0000003d;
        public static int Theme_editTextStyle=0x00000065;
        public static int Theme_homeAsUpIndicator=0x00000030;
        public static int Theme_listChoiceBackgroundIndicator=0x0000004f;
        public static int Theme_listDividerAlertDialog=0x0000002c;
        public static int Theme_listPopupWindowStyle=0x00000049;
        public static int Theme_listPreferredItemHeight=0x00000043;
        public static int Theme_listPreferredItemHeightLarge=0x00000045;
        public static int Theme_listPreferredItemHeightSmall=0x00000044;
        public static int Theme_listPreferredItemPaddingLeft=0x00000046;
        public static int Theme_listPreferredItemPaddingRight=0x00000047;
        public static int Theme_panelBackground=0x0000004c;
        public static int Theme_panelMenuListTheme=0x0000004e;
        public static int Theme_panelMenuListWidth=0x0000004d;
        public static int Theme_popupMenuStyle=0x0000003b;
        public static int Theme_popupWindowStyle=0x0000003c;
        public static int Theme_radioButtonStyle=0x00000066;
        public static int Theme_ratingBarStyle=0x00000067;
        public static int Theme_searchViewStyle=0x00000042;
        public static int Theme_selectableItemBackground=0x00000034;
        public static int Theme_selectableItemBackgroundBorderless=0x00000035;
        public static int Theme_spinnerDropDownItemStyle=0x0000002f;
        public static int Theme_spinnerStyle=0x00000068;
        public static int Theme_switchStyle=0x00000069;
        public static int Theme_textAppearanceLargePopupMenu=0x00000028;
        public static int Theme_textAppearanceListItem=0x0000004a;
        public static int Theme_textAppearanceListItemSmall=0x0000004b;
        public static int Theme_textAppearanceSearchResultSubtitle=0x00000040;
        public static int Theme_textAppearanceSearchResultTitle=0x0000003f;
        public static int Theme_textAppearanceSmallPopupMenu=0x00000029;
        public static int Theme_textColorAlertDialogListItem=0x0000005c;
        public static int Theme_textColorSearchUrl=0x00000041;
        public static int Theme_toolbarNavigationButtonStyle=0x0000003a;
        public static int Theme_toolbarStyle=0x00000039;
        public static int Theme_windowActionBar=0x00000002;
        public static int Theme_windowActionBarOverlay=0x00000004;
        public static int Theme_windowActionModeOverlay=0x00000005;
        public static int Theme_windowFixedHeightMajor=0x00000009;
        public static int Theme_windowFixedHeightMinor=0x00000007;
        public static int Theme_windowFixedWidthMajor=0x00000006;
        public static int Theme_windowFixedWidthMinor=0x00000008;
        public static int Theme_windowMinWidthMajor=0x0000000a;
        public static int Theme_windowMinWidthMinor=0x0000000b;
        public static int Theme_windowNoTitle=0x00000003;
        public static final int[] TitlePageIndicator={
                0x01010095, 0x01010098, 0x010100d4, 0x7f01004e,
                0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c,
                0x7f01005d, 0x7f01005e, 0x7f01005f, 0x7f010060,
                0x7f010061, 0x7f010062, 0x7f010063
        };
        /** <p>This symbol is the offset where the {@link android.R.attr#background}
         attribute's value can be found in the {@link #TitlePageIndicator} array.
         @attr name android:background
         */
        public static int TitlePageIndicator_android_background=2;
        /** <p>This symbol is the offset where the {@link android.R.attr#textColor}
         attribute's value can be found in the {@link #TitlePageIndicator} array.
         @attr name android:textColor
         */
        public static int TitlePageIndicator_android_textColor=1;
        /** <p>This symbol is the offset where the {@link android.R.attr#textSize}
         attribute's value can be found in the {@link #TitlePageIndicator} array.
         @attr name android:textSize
         */
        public static int TitlePageIndicator_android_textSize=0;
        public static int TitlePageIndicator_clipPadding=4;
        public static int TitlePageIndicator_footerColor=5;
        public static int TitlePageIndicator_footerIndicatorHeight=8;
        public static int TitlePageIndicator_footerIndicatorStyle=7;
        public static int TitlePageIndicator_footerIndicatorUnderlinePadding=9;
        public static int TitlePageIndicator_footerLineHeight=6;
        public static int TitlePageIndicator_footerPadding=10;
        public static int TitlePageIndicator_linePosition=11;
        public static int TitlePageIndicator_selectedBold=12;
        public static int TitlePageIndicator_selectedColor=3;
        public static int TitlePageIndicator_titlePadding=13;
        public static int TitlePageIndicator_topPadding=14;
        public static final int[] Toolbar={
                0x010100af, 0x01010140, 0x7f010073, 0x7f0100e0,
                0x7f0100f0, 0x7f0100f1, 0x7f0100f2, 0x7f0100f3,
                0x7f0100f5, 0x7f010117, 0x7f010118, 0x7f010119,
                0x7f01011a, 0x7f01011b, 0x7f01011c, 0x7f01011d,
                0x7f01011e, 0x7f01011f, 0x7f010120, 0x7f010121,
                0x7f010122
        };
        /** <p>This symbol is the offset where the {@link android.R.attr#gravity}
         attribute's value can be found in the {@link #Toolbar} array.
         @attr name android:gravity
         */
        public static int Toolbar_android_gravity=0;
        /** <p>This symbol is the offset where the {@link android.R.attr#minHeight}
         attribute's value can be found in the {@link #Toolbar} array.
         @attr name android:minHeight
         */
        public static int Toolbar_android_minHeight=1;
        public static int Toolbar_collapseContentDescription=18;
        public static int Toolbar_collapseIcon=17;
        public static int Toolbar_maxButtonHeight=16;
        public static int Toolbar_navigationContentDescription=20;
        public static int Toolbar_navigationIcon=19;
        public static int Toolbar_popupTheme=8;
        public static int Toolbar_subtitleTextAppearance=10;
        public static int Toolbar_contentInsetEnd=5;
        public static int Toolbar_contentInsetLeft=6;
        public static int Toolbar_contentInsetRight=7;
        public static int Toolbar_contentInsetStart=4;
        public static int Toolbar_subtitle=3;
        public static int Toolbar_titleTextAppearance=9;
        public static int Toolbar_titleMargins=11;
        public static int Toolbar_title=2;
        public static int Toolbar_titleMarginBottom=15;
        public static int Toolbar_titleMarginEnd=13;
        public static int Toolbar_titleMarginStart=12;
        public static int Toolbar_titleMarginTop=14;
        public static final int[] UnderlinePageIndicator={
                0x010100d4, 0x7f01004e, 0x7f010064,
                0x7f010065, 0x7f010066
        };
        /** <p>This symbol is the offset where the {@link android.R.attr#background}
         attribute's value can be found in the {@link #UnderlinePageIndicator} array.
         @attr name android:background
         */
        public static int UnderlinePageIndicator_android_background=0;
        public static int UnderlinePageIndicator_fadeDelay=3;
        public static int UnderlinePageIndicator_fadeLength=4;
        public static int UnderlinePageIndicator_fades=2;
        public static int UnderlinePageIndicator_selectedColor=1;
        public static final int[] View={
                0x01010000, 0x010100da, 0x7f0100f7, 0x7f0100f8, 0x7f0100f9,
                0x7f0100fa, 0x7f0100fb
        };
        /** <p>This symbol is the offset where the {@link android.R.attr#theme}
         attribute's value can be found in the {@link #View} array.
         @attr name android:theme
         */
        public static int View_android_theme=0;
        /** <p>This symbol is the offset where the {@link android.R.attr#focusable}
         attribute's value can be found in the {@link #View} array.
         @attr name android:focusable
         */
        public static int View_android_focusable=1;
        public static int View_backgroundTint=5;
        public static int View_backgroundTintMode=6;
        public static int View_paddingEnd=3;
        public static int View_paddingStart=2;
        public static int View_theme=4;
        public static final int[] ViewPagerIndicator={
                0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a,
                0x7f01004b, 0x7f01004c
        };
        public static int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
        public static int ViewPagerIndicator_vpiIconPageIndicatorStyle=1;
        public static int ViewPagerIndicator_vpiLinePageIndicatorStyle=2;
        public static int ViewPagerIndicator_vpiTabPageIndicatorStyle=4;
        public static int ViewPagerIndicator_vpiTitlePageIndicatorStyle=3;
        public static int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle=5;
        public static final int[] ViewStubCompat={
                0x010100d0, 0x010100f2, 0x010100f3
        };
        /** <p>This symbol is the offset where the {@link android.R.attr#id}
         attribute's value can be found in the {@link #ViewStubCompat} array.
         @attr name android:id
         */
        public static int ViewStubCompat_android_id=0;
        /** <p>This symbol is the offset where the {@link android.R.attr#layout}
         attribute's value can be found in the {@link #ViewStubCompat} array.
         @attr name android:layout
         */
        public static int ViewStubCompat_android_layout=1;
        /** <p>This symbol is the offset where the {@link android.R.attr#inflatedId}
         attribute's value can be found in the {@link #ViewStubCompat} array.
         @attr name android:inflatedId
         */
        public static int ViewStubCompat_android_inflatedId=2;
        public static final int[] WalletFragmentOptions={
                0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039
        };
        public static int WalletFragmentOptions_appTheme=0;
        public static int WalletFragmentOptions_environment=1;
        public static int WalletFragmentOptions_fragmentMode=3;
        public static int WalletFragmentOptions_fragmentStyle=2;
        public static final int[] WalletFragmentStyle={
                0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d,
                0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041,
                0x7f010042, 0x7f010043, 0x7f010044
        };
        public static int WalletFragmentStyle_buyButtonAppearance=3;
        public static int WalletFragmentStyle_buyButtonHeight=0;
        public static int WalletFragmentStyle_buyButtonText=2;
        public static int WalletFragmentStyle_buyButtonWidth=1;
        public static int WalletFragmentStyle_maskedWalletDetailsBackground=6;
        public static int WalletFragmentStyle_maskedWalletDetailsButtonBackground=8;
        public static int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance=7;
        public static int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance=5;
        public static int WalletFragmentStyle_maskedWalletDetailsLogoImageType=10;
        public static int WalletFragmentStyle_maskedWalletDetailsLogoTextColor=9;
        public static int WalletFragmentStyle_maskedWalletDetailsTextAppearance=4;
        public static final int[] com_facebook_like_view={
                0x7f010067, 0x7f010068, 0x7f010069, 0x7f01006a,
                0x7f01006b, 0x7f01006c
        };
        public static int com_facebook_like_view_com_facebook_auxiliary_view_position=4;
        public static int com_facebook_like_view_com_facebook_foreground_color=0;
        public static int com_facebook_like_view_com_facebook_horizontal_alignment=5;
        public static int com_facebook_like_view_com_facebook_object_id=1;
        public static int com_facebook_like_view_com_facebook_object_type=2;
        public static int com_facebook_like_view_com_facebook_style=3;
        public static final int[] com_facebook_login_view={
                0x7f01006d, 0x7f01006e, 0x7f01006f, 0x7f010070
        };
        public static int com_facebook_login_view_com_facebook_confirm_logout=0;
        public static int com_facebook_login_view_com_facebook_login_text=1;
        public static int com_facebook_login_view_com_facebook_logout_text=2;
        public static int com_facebook_login_view_com_facebook_tooltip_mode=3;
        public static final int[] com_facebook_profile_picture_view={
                0x7f010071, 0x7f010072
        };
        public static int com_facebook_profile_picture_view_com_facebook_is_cropped=1;
        public static int com_facebook_profile_picture_view_com_facebook_preset_size=0;
        public static final int[] stl_SmartTabLayout={
                0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
                0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012,
                0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016,
                0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
                0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e,
                0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
                0x7f010023, 0x7f010024
        };
        public static int stl_SmartTabLayout_stl_indicatorAlwaysInCenter=0;
        public static int stl_SmartTabLayout_stl_indicatorWithoutPadding=1;
        public static int stl_SmartTabLayout_stl_indicatorInFront=2;
        public static int stl_SmartTabLayout_stl_indicatorInterpolation=3;
        public static int stl_SmartTabLayout_stl_indicatorGravity=4;
        public static int stl_SmartTabLayout_stl_indicatorColor=5;
        public static int stl_SmartTabLayout_stl_indicatorColors=6;
        public static int stl_SmartTabLayout_stl_indicatorThickness=7;
        public static int stl_SmartTabLayout_stl_indicatorCornerRadius=8;
        public static int stl_SmartTabLayout_stl_overlineColor=9;
        public static int stl_SmartTabLayout_stl_overlineThickness=10;
        public static int stl_SmartTabLayout_stl_underlineColor=11;
        public static int stl_SmartTabLayout_stl_underlineThickness=12;
        public static int stl_SmartTabLayout_stl_dividerColor=13;
        public static int stl_SmartTabLayout_stl_dividerColors=14;
        public static int stl_SmartTabLayout_stl_dividerThickness=15;
        public static int stl_SmartTabLayout_stl_defaultTabBackground=16;
        public static int stl_SmartTabLayout_stl_defaultTabTextAllCaps=17;
        public static int stl_SmartTabLayout_stl_defaultTabTextColor=18;
        public static int stl_SmartTabLayout_stl_defaultTabTextSize=19;
        public static int stl_SmartTabLayout_stl_defaultTabTextHorizontalPadding=20;
        public static int stl_SmartTabLayout_stl_defaultTabTextMinWidth=21;
        public static int stl_SmartTabLayout_stl_customTabTextLayoutId=22;
        public static int stl_SmartTabLayout_stl_customTabTextViewId=23;
        public static int stl_SmartTabLayout_stl_distributeEvenly=24;
        public static int stl_SmartTabLayout_stl_clickable=25;
    }
}

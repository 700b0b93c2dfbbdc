package com.weldazo.sdk.qplus.api;

public final class R {
    
    public static final class string {
        public static int gotye_cs_btn_back = 2131230735;
        public static int gotye_cs_btn_text_send = 2131230736;
    }
	
    public static final class drawable {
   	    
		public static int gotye_cs_mmiqplus_btn = 2130837742;

		
	    public static int gotye_cs_concrol_popuwindow = 2130837736;
	    
	    public static int gotye_cs_btn_control_press_style = 2130837718;
	    
		public static int gotye_cs_smiley_1 = 2130837746;

		public static int gotye_cs_smiley_2 = 2130837757;

		public static int gotye_cs_smiley_3 = 2130837768;

		public static int gotye_cs_smiley_4 = 2130837779;

		public static int gotye_cs_smiley_5 = 2130837790;

		public static int gotye_cs_smiley_6 = 2130837801;

		public static int gotye_cs_smiley_7 = 2130837812;

		public static int gotye_cs_smiley_8 = 2130837823;

		public static int gotye_cs_smiley_9 = 2130837834;

		public static int gotye_cs_smiley_10 = 2130837747;

		public static int gotye_cs_smiley_11 = 2130837748;

		public static int gotye_cs_smiley_12 = 2130837749;

		public static int gotye_cs_smiley_13 = 2130837750;

		public static int gotye_cs_smiley_14 = 2130837751;

		public static int gotye_cs_smiley_15 = 2130837752;

		public static int gotye_cs_smiley_16 = 2130837753;

		public static int gotye_cs_smiley_17 = 2130837754;

		public static int gotye_cs_smiley_18 = 2130837755;

		public static int gotye_cs_smiley_19 = 2130837756;

		public static int gotye_cs_smiley_20 = 2130837758;

		public static int gotye_cs_smiley_21 = 2130837759;

		public static int gotye_cs_smiley_22 = 2130837760;

		public static int gotye_cs_smiley_23 = 2130837761;

		public static int gotye_cs_smiley_24 = 2130837762;

		public static int gotye_cs_smiley_25 = 2130837763;

		public static int gotye_cs_smiley_26 = 2130837764;

		public static int gotye_cs_smiley_27 = 2130837765;

		public static int gotye_cs_smiley_28 = 2130837766;

		public static int gotye_cs_smiley_29 = 2130837767;

		public static int gotye_cs_smiley_30 = 2130837769;

		public static int gotye_cs_smiley_31 = 2130837770;

		public static int gotye_cs_smiley_32 = 2130837771;

		public static int gotye_cs_smiley_33 = 2130837772;

		public static int gotye_cs_smiley_34 = 2130837773;

		public static int gotye_cs_smiley_35 = 2130837774;

		public static int gotye_cs_smiley_36 = 2130837775;

		public static int gotye_cs_smiley_37 = 2130837776;

		public static int gotye_cs_smiley_38 = 2130837777;

		public static int gotye_cs_smiley_39 = 2130837778;

		public static int gotye_cs_smiley_40 = 2130837780;

		public static int gotye_cs_smiley_41 = 2130837781;

		public static int gotye_cs_smiley_42 = 2130837782;

		public static int gotye_cs_smiley_43 = 2130837783;

		public static int gotye_cs_smiley_44 = 2130837784;

		public static int gotye_cs_smiley_45 = 2130837785;

		public static int gotye_cs_smiley_46 = 2130837786;

		public static int gotye_cs_smiley_47 = 2130837787;

		public static int gotye_cs_smiley_48 = 2130837788;

		public static int gotye_cs_smiley_49 = 2130837789;

		public static int gotye_cs_smiley_50 = 2130837791;

		public static int gotye_cs_smiley_51 = 2130837792;

		public static int gotye_cs_smiley_52 = 2130837793;

		public static int gotye_cs_smiley_53 = 2130837794;

		public static int gotye_cs_smiley_54 = 2130837795;

		public static int gotye_cs_smiley_55 = 2130837796;

		public static int gotye_cs_smiley_56 = 2130837797;

		public static int gotye_cs_smiley_57 = 2130837798;

		public static int gotye_cs_smiley_58 = 2130837799;

		public static int gotye_cs_smiley_59 = 2130837800;

		public static int gotye_cs_smiley_60 = 2130837802;

		public static int gotye_cs_smiley_61 = 2130837803;

		public static int gotye_cs_smiley_62 = 2130837804;

		public static int gotye_cs_smiley_63 = 2130837805;

		public static int gotye_cs_smiley_64 = 2130837806;

		public static int gotye_cs_smiley_65 = 2130837807;

		public static int gotye_cs_smiley_66 = 2130837808;

		public static int gotye_cs_smiley_67 = 2130837809;

		public static int gotye_cs_smiley_68 = 2130837810;

		public static int gotye_cs_smiley_69 = 2130837811;

		public static int gotye_cs_smiley_70 = 2130837813;

		public static int gotye_cs_smiley_71 = 2130837814;

		public static int gotye_cs_smiley_72 = 2130837815;

		public static int gotye_cs_smiley_73 = 2130837816;

		public static int gotye_cs_smiley_74 = 2130837817;

		public static int gotye_cs_smiley_75 = 2130837818;

		public static int gotye_cs_smiley_76 = 2130837819;

		public static int gotye_cs_smiley_77 = 2130837820;

		public static int gotye_cs_smiley_78 = 2130837821;

		public static int gotye_cs_smiley_79 = 2130837822;

		public static int gotye_cs_smiley_80 = 2130837824;

		public static int gotye_cs_smiley_81 = 2130837825;

		public static int gotye_cs_smiley_82 = 2130837826;

		public static int gotye_cs_smiley_83 = 2130837827;

		public static int gotye_cs_smiley_84 = 2130837828;

		public static int gotye_cs_smiley_85 = 2130837829;

		public static int gotye_cs_smiley_86 = 2130837830;

		public static int gotye_cs_smiley_87 = 2130837831;

		public static int gotye_cs_smiley_88 = 2130837832;

		public static int gotye_cs_smiley_89 = 2130837833;

		public static int gotye_cs_smiley_90 = 2130837835;

		public static int gotye_cs_smiley_91 = 2130837836;

		public static int gotye_cs_smiley_92 = 2130837837;

		public static int gotye_cs_smiley_93 = 2130837838;

		public static int gotye_cs_smiley_94 = 2130837839;

		public static int gotye_cs_smiley_95 = 2130837840;

		public static int gotye_cs_smiley_96 = 2130837841;

		public static int gotye_cs_smiley_97 = 2130837842;

		public static int gotye_cs_smiley_98 = 2130837843;

		public static int gotye_cs_smiley_99 = 2130837844;
		public static int gotye_cs_jiazai = 2130837741;
		public static int gotye_cs_receive_pic_error = 2130837745;
		
		public static int msg_state_fail_resend_pressed = 2130837991;
		public static int gotye_cs_bg_tab_bottom = 2130837694;

		
		
		public static int gotye_cs_bg_unread_num = 2130837701;
		public static int gotye_cs_bg_title_nn_2 = 2130837698;
		public static int gotye_cs_botye_title_spilt_land = 2130837702;
		public static int tab_unread_bg = 2130838078;
		public static int gotye_cs_arrow = 2130837687;
		public static int gotye_cs_icon_voice_short = 2130837740;
		
		public static int gotye_cs_btn_chat_edit_normal = 2130837711;
		public static int gotye_cs_btn_chat_edit_pressed = 2130837712;
		public static int gotye_cs_btn_send_text_normal = 2130837726;
		public static int gotye_cs_btn_send_text_pressed = 2130837727;
		public static int gotye_cs_btn_to_voice_normal = 2130837734;
		public static int gotye_cs_btn_to_voice_pressed = 2130837735;
		public static int gotye_cs_btn_to_text_normal = 2130837732;
		public static int gotye_cs_btn_to_text_pressed = 2130837733;
		public static int gotye_cs_t_btn_chat_voice_selector = 2130837846;
		public static int gotye_cs_t_btn_chat_text_selector = 2130837845;
		public static int gotye_cs_btn_chat_pannel_camera_selector = 2130837713;
		public static int gotye_cs_btn_chat_pannel_image_selector = 2130837715;
		public static int gotye_cs_btn_chat_pannel_face_selector = 2130837714;
		public static int gotye_cs_btn_chat_pannel_normal = 2130837716;
		public static int gotye_cs_btn_chat_pannel_pressed = 2130837717;
		public static int gotye_cs_btn_back_selector_n = 2130837705;
		public static int gotye_cs_title_spilt_land = 2130837850;
		public static int gotye_cs_btn_back_tip_selector_n = 2130837708;
		public static int gotye_cs_bg_msg_image_normal = 2130837688;
		public static int gotye_cs_bg_msg_image_pressed = 2130837690;
		public static int gotye_cs_bg_msg_image_normal_right= 2130837689;
		public static int gotye_cs_bg_msg_image_pressed_right = 2130837691;
		public static int gotye_cs_bg_msg_text_right_selector = 2130837692;
		public static int gotye_cs_bg_msg_text_selector = 2130837693;
		public static int gotye_cs_talk_ring = 2130837847;
		public static int gotye_cs_talk_ring2 = 2130837849;
		public static int gotye_cs_talk_ring1 = 2130837848;
		public static int gotye_cs_total_background = 2130837851;
		public static int gotye_cs_total_background_ = 2130837852;
		public static int gotye_cs_head_port = 2130837739;
		public static int gotye_cs_bg_total = 2130837700;
		public static int gotye_cs_btn_speak_selector = 2130837731;
		public static int gotye_cs_anim_voice = 2130837679;
		public static int gotye_cs_anim_voice_1 = 2130837680;
		public static int gotye_cs_anim_voice_2 = 2130837681;
		public static int gotye_cs_anim_voice_3 = 2130837682;
		public static int gotye_cs_anim_voice_right = 2130837683;
		public static int gotye_cs_anim_voice_right_1 = 2130837684;
		public static int gotye_cs_anim_voice_right_2 = 2130837685;
		public static int gotye_cs_anim_voice_right_3 = 2130837686;
		public static int gotye_cs_pls_talk = 2130837743;
		public static int gotye_cs_pop_voice = 2130837744;
		public static int gotye_cs_voice_error = 2130837853;
		public static int gotye_cs_default_head = 2130837737;
		public static int gotye_cs_bg_title_n = 2130837695;
		public static int gotye_cs_btn_enter_normal = 2130837719;
		public static int gotye_cs_btn_enter_pressed = 2130837720;
		public static int gotye_cs_btn_enter_selector = 2130837721;
		public static int gotye_cs_head_land = 2130837738;
		
		public static int gotye_cs_btn_send_voice_normal = 2130837729;
		public static int gotye_cs_btn_send_voice_pressed = 2130837730;
		public static int gotye_cs_btn_send_text_selector = 2130837728;
		
		public static int gotye_cs_btn_image_pressed = 2130837725;
		public static int gotye_cs_btn_image_normal = 2130837724;
		public static int gotye_cs_btn_face_pressed = 2130837723;
		public static int gotye_cs_btn_face_normal = 2130837722;
		public static int gotye_cs_btn_camera_pressed = 2130837710;
		public static int gotye_cs_btn_camera_normal = 2130837709;
		public static int gotye_cs_btn_back_tip_pressed_nn = 2130837707;
		public static int gotye_cs_btn_back_tip_normal_nn= 2130837706;
		public static int gotye_cs_btn_back_normal_nn = 2130837703;
		public static int gotye_cs_btn_back_pressed_nn = 2130837704;
	
		public static int gotye_cs_bg_title_n_land = 2130837696;
		public static int gotye_cs_bg_title_nn_1 = 2130837697;
		public static int gotye_cs_bg_title_nn_2_land = 2130837699;
	
	}
	
    public static final class color {
    	
		public static int gotye_cs_transparent = 2131099680;

		public static int gotye_cs_white = 2131099681;
		public static int gotye_cs_transparent2 = 2131099683;


		public static int gotye_cs_black = 2131099682;
		public static int gotye_cs_gold = 2131099684;

		public static int gotye_cs_bg_gray = 2131099685;
		public static int gotye_cs_room_pressed = 2131099686;

		public static int gotye_cs_text_white = 2131099687;
		public static int gotye_cs_text_dark_gray = 2131099688;
		public static int gotye_cs_text_send_pressed = 2131099689;
		public static int gotye_cs_voice_send_pressed = 2131099690;
		public static int gotye_cs_chat_name = 2131099691;

		public static int gotye_cs_item_room_top_text = 2131099692;
		public static int gotye_cs_item_room_normal_text = 2131099693;
		public static int gotye_cs_pullrefresh_text = 2131099694;
		public static int gotye_cs_color_send_selector = 2131099901;


	}
    
    public static final class layout {

        public static int activity_show_big_image = 2130903091;
		public static int gotye_cs_activity_image_editor = 2130903115;
		public static int gotye_cs_activity_show_pic = 2130903116;
		public static int gotye_cs_main_activity = 2130903119;
		public static int gotye_cs_pop_chat_pannel = 2130903120;
		public static int gotye_cs_pullrefresh_head = 2130903121;
		public static int gotye_cs_audio_recorder_ring = 2130903117;
		public static int gotye_cs_layout_session_voice_item = 2130903118;

    }
    
    public static final class id {
    	public static int content = 2131362143;
		public static int content_linear = 2131362141;
		public static int item_session_my_image = 2131362144;
		public static int progress = 2131362146;
		public static int text_view_sendingImage = 2131362147;
		public static int send_failed = 2131362142;
    	public static int item_session_my_text = 2131362148;
		public static int left_layout = 2131362152;
		public static int left_msg_body_layout = 2131362154;
		public static int item_session_my_voice_bg = 2131362149;
		public static int item_my_voice_time = 2131362150;
		public static int customer_name = 2131362153;
		public static int right_layout = 2131362138;
		public static int right_msg_body_layout = 2131362139;
		public static int item_time_head = 2131362137;
		public static int bottom = 2131361818;
		public static int recorder_ring = 2131362134;
		public static int background_image = 2131362135;
		public static int speak_tip = 2131362136;
		public static int edit_image = 2131362129;
		public static int pic = 2131362131;
		public static int save = 2131362133;
		public static int bottom_bg = 2131362132;
		public static int submit = 2131362130;
        public static int image = 2131361860;
		
        
        public static int contentl = 2131362155;
        public static int item_session_other_pic = 2131362156;
		public static int item_session_my_pic = 2131362145;
        public static int item_session_other_text = 2131362157;
        public static int item_session_other_voice_bg = 2131362158;
        public static int item_other_voice_time = 2131362159;
        public static int customer_name2 = 2131362140;
        public static int item_receive_state = 2131362160;
        public static int downloadProgress = 2131362162;
        public static int item_my_voice_state = 2131362161;
        public static int send_type = 2131362177;
        public static int item_send_state = 2131362151;
        public static int chat_page = 2131362163;
        public static int chat_title = 2131362164;
        public static int chatwith_name = 2131362166;
        public static int img_customer_head = 2131362167;
        public static int pb_load_local = 2131362019;

		public static int concrol_writing_png = 2131362179;
		public static int concrol_voice_png = 2131362178;
        public static int layout_chat_control = 2131362180;
        public static int layout_chat_msg_ui = 2131362181;
        public static int layout_chat_msg = 2131362182;
        public static int layout_chat_sentMsg = 2131362183;
		public static int btn_chat_sentVoice = 2131362184;
        public static int chat_title_land = 2131362169;
        public static int img_customer_head_land = 2131362170;
        public static int chatwith_name_land = 2131362171;
        public static int btn_chat_back_land = 2131362172;
        public static int bottom2 = 2131362174;
        public static int botton_layout = 2131362175;
        public static int chat_face_list = 2131362176;
        public static int new_msg_tip = 2131362168;
        public static int btn_chat_back = 2131362165;
        public static int btn_chat_back_land2 = 2131362173;


        
		public static int gotye_top_tip = 2131362185;
		public static int gotye_top_tip_land = 2131362186;


		public static int gotye_pannel_face = 2131362187;
		public static int gotye_pannel_pic = 2131362188;
		public static int gotye_pannel_camera = 2131362189;
		
		public static int head_arrowImageView = 2131362190;
		public static int head_progressBar = 2131362191;
		public static int head_tipsTextView = 2131362192;
    	
    }
	
    public static final class style {
    	public static int gotye_cs_qplus_theme = 2131296258;
    }
    
	public static final class array {
		public static int smiley_resid_array = 2131427328;
		public static int smiley_res_text_array = 2131427329;
	}

	public static final class anim {
		public static int voice_from_icon = 2130968610;
		public static int voice_to_icon = 2130968611;
		public static int gotye_cs_pop_anim_show = 2130968585;
		public static int gotye_cs_pop_anim_hide = 2130968584;
		public static int gotye_cs_translate_anim_up = 2130968588;
		public static int gotye_cs_translate_anim_down = 2130968586;
		public static int gotye_cs_translate_anim_up2 = 2130968589;
		public static int gotye_cs_translate_anim_down2 = 2130968587;
	}

}

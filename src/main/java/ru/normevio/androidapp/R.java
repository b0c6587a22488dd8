package ru.normevio.androidapp;

public final class R {
    private R() {}
    public static final class attr {
        private attr() {}
        public static final int angleTextSize=0x7f03002b;
        public static final int axisColor=0x7f030034;
        public static final int axisThickness=0x7f030035;
        public static final int dataColor=0x7f030068;
        public static final int dataThickness=0x7f030069;
        public static final int dimTextSize=0x7f03006e;
        public static final int gridColor=0x7f030096;
        public static final int gridThickness=0x7f030097;
        public static final int labelSeparation=0x7f0300a6;
        public static final int labelTextColor=0x7f0300a7;
        public static final int labelTextSize=0x7f0300a8;
    }
    public static final class color {
        private color() {}
        public static final int colordraw=0x7f05003b;
        public static final int colordata=0x7f05003a;
        public static final int colorlist=0x7f050041;
        public static final int colorerror=0x7f05003c;
        public static final int colorborder=0x7f050036;
        public static final int colorfont=0x7f05003d;
        public static final int colorfont_muted=0x7f05003e;
        public static final int colorcomp=0x7f050039;
        public static final int colorcalc=0x7f050037;
        public static final int colorcalcdata=0x7f050038;
        public static final int colorfontcomp=0x7f05003f;
        public static final int colorline=0x7f050040;
        public static final int coloractivelist=0x7f050035;
        public static final int accent_amber=0x7f050019;
        public static final int accent_cyan=0x7f05001a;
        public static final int accent_green=0x7f05001b;
        public static final int accent_red=0x7f05001e;
        public static final int accent_sky=0x7f05001f;
        public static final int bg_canvas=0x7f050026;
        public static final int bg_card=0x7f050027;
        public static final int bg_dark=0x7f050028;
        public static final int bg_input=0x7f050029;
        public static final int border_slate=0x7f05002a;
        public static final int text_muted=0x7f05006e;
        public static final int text_primary=0x7f05006f;
    }
    public static final class dimen {
        private dimen() {}
        public static final int h_row_size=0x7f06005c;
        public static final int dw_row=0x7f06005b;
        public static final int w_row_side=0x7f060086;
        public static final int text_size_calc_price=0x7f060077;
        public static final int text_size_calc_ed=0x7f060075;
        public static final int text_size_calc_name=0x7f060076;
        public static final int text_size_row_order_adres=0x7f06007b;
        public static final int text_size_order_date=0x7f06007a;
        public static final int text_size_row_order_num=0x7f06007c;
        public static final int text_size_dim=0x7f060078;
        public static final int text_size_label=0x7f060079;
        public static final int text_size_sides=0x7f06007d;
        public static final int text_size_angle=0x7f060074;
        public static final int min_chart_size=0x7f060064;
        public static final int chart_padding=0x7f060051;
    }
    public static final class drawable {
        private drawable() {}
        public static final int ic_nmr_launcher=0x7f07009f;
        public static final int logo=0x7f0700a8;
        public static final int forms=0x7f07008c;    //формы
        public static final int calculation=0x7f070069;
        public static final int move_dot_off=0x7f0700a9;
        public static final int zoom_on=0x7f0700e0;
        public static final int shape_item_background=0x7f0700d1;
        public static final int diag_background=0x7f070075;
        public static final int seams=0x7f0700cb;
        public static final int shapesedit=0x7f0700d2;
        public static final int ruler=0x7f0700c7;
        public static final int head_calc_background=0x7f070098;
        public static final int calc_background=0x7f070068;
        public static final int globe=0x7f070096;
        public static final int globe_dis=0x7f070097;
        public static final int copy_doc=0x7f07006e;
        public static final int ruler_off=0x7f0700c8;
        public static final int ruler_on=0x7f0700c9;
        public static final int angle_edit=0x7f070051;
        public static final int arrow_down=0x7f070054;
        public static final int insert_rect=0x7f0700a5;
        public static final int apply=0x7f070053;
        public static final int rectangle=0x7f0700c5;
        public static final int forms_cut=0x7f07008e;
        public static final int search_find=0x7f0700cd;
        public static final int form5=0x7f070081;
        public static final int form2_3=0x7f070080;
        public static final int round=0x7f0700c6;
        public static final int length_background=0x7f0700a7;
        public static final int clear_tempdraft_on=0x7f07006b;
        public static final int sides_edit=0x7f0700d5;
        public static final int form2_2=0x7f07007f;
        public static final int file_upload=0x7f07007b;
        public static final int angle_edit_disable=0x7f070052;
        public static final int search_cancel=0x7f0700cc;
        public static final int cancel_tempdraft_on=0x7f07006a;
        public static final int arrow_right=0x7f070058;
        public static final int side_background=0x7f0700d4;
        public static final int dim_disable=0x7f070076;
        public static final int update_on=0x7f0700de;
        public static final int set_angle=0x7f0700cf;
        public static final int delete_order=0x7f070073;
        public static final int delete_dot_on=0x7f070071;
        public static final int pointer=0x7f0700c4;
        public static final int transform_scale=0x7f0700dc;
        public static final int exit_on=0x7f07007a;
        public static final int arrow_undo_disable=0x7f07005a;
        public static final int comp_activebackground=0x7f07006c;
        public static final int vert_down=0x7f0700df;
        public static final int arrow_down1=0x7f070055;
        public static final int new_contour_off=0x7f0700ad;
        public static final int new_contour_on=0x7f0700ae;
        public static final int order=0x7f0700c2;
        public static final int border=0x7f07005b;
        public static final int forms1=0x7f07008d;
        public static final int download_database=0x7f070078;
        public static final int toolbar_background=0x7f0700d9;
        public static final int database_upload=0x7f07006f;
        public static final int dim_enable=0x7f070077;
        public static final int arrow_undo=0x7f070059;
        public static final int form7_3=0x7f070086;
        public static final int form7_4=0x7f070087;
        public static final int save_tempdraft_on=0x7f0700ca;
        public static final int forms_newdot=0x7f070091;
        public static final int indicator=0x7f0700a1;
        public static final int side_activebackground=0x7f0700d3;
        public static final int delete_form=0x7f070072;
        public static final int comp_background=0x7f07006d;
        public static final int send_mail=0x7f0700ce;
        public static final int delete_dot_off=0x7f070070;
        public static final int netenable=0x7f0700ac;
        public static final int forms_rect=0x7f070093;
        public static final int forms_ellipse=0x7f070090;
        public static final int forms_del=0x7f07008f;
        public static final int border_constr=0x7f07005e;
        public static final int shape_active_background=0x7f0700d0;
        public static final int update=0x7f0700dd;
        public static final int insert_dot_off=0x7f0700a2;
        public static final int insert_dot_on=0x7f0700a3;
        public static final int border_calccomp=0x7f07005c;
        public static final int form9_3=0x7f07008a;
        public static final int startup_logo_rus=0x7f0700d7;
        public static final int startup_logo_eng=0x7f0700d6;
        public static final int image_order=0x7f0700a0;
        public static final int form6=0x7f070083;
        public static final int form50=0x7f070082;
        public static final int border_orders=0x7f07005f;
        public static final int arrow_redo_disable=0x7f070057;
        public static final int form_cirl=0x7f07008b;
        public static final int add_form=0x7f07004f;
        public static final int forms_round=0x7f070094;
        public static final int form2_1=0x7f07007e;
        public static final int move_dot_on=0x7f0700aa;
        public static final int forms_pereh=0x7f070092;
        public static final int ellipse=0x7f070079;
        public static final int item_selector=0x7f0700a6;
        public static final int add_order=0x7f070050;
        public static final int arrow_redo=0x7f070056;
        public static final int netdisable=0x7f0700ab;
        public static final int form7_2=0x7f070085;
        public static final int design=0x7f070074;
        public static final int form7_1=0x7f070084;
        public static final int form17=0x7f07007d;
        public static final int insert_image=0x7f0700a4;
        public static final int form11_3=0x7f07007c;
        public static final int form9_1=0x7f070088;
        public static final int plus=0x7f0700c3;
        public static final int border_calcdata=0x7f07005d;
        public static final int form9_2=0x7f070089;
        public static final int forms_segm=0x7f070095;

        public static final int nmr_dialog_bg=0x7f0700b2;
        public static final int nmr_input_box=0x7f0700b3;
        public static final int nmr_tool_btn_bg=0x7f0700b4;
        public static final int nmr_btn_amber=0x7f0700af;
        public static final int nmr_btn_cyan=0x7f0700b0;
        public static final int nmr_btn_green=0x7f0700b1;
    }
    public static final class id {
        private id() {}
        public static final int masterView=0x7f0800c0;
        public static final int detailsView=0x7f080065;
        public static final int imageView=0x7f0800ad;
        public static final int seams_master_elements=0x7f0800ed;
        public static final int imagerow=0x7f0800b0;
        public static final int textzakdate=0x7f080140;
        public static final int textzakNum=0x7f08013f;

        public static final int chart=0x7f080057;

        public static final int radioMont=0x7f0800db;
        public static final int radioTech=0x7f0800dc;
        public static final int radioComp=0x7f0800d8;
        public static final int spinnergarp=0x7f08010c;
        public static final int spinnerItem=0x7f080103;
        public static final int spinnersetangdlg=0x7f08010d;
        public static final int textedizm=0x7f08013c;
        public static final int editsidea=0x7f08007c;
        public static final int editsideb=0x7f08007d;
        public static final int buttonsetang=0x7f080055;
        public static final int editAngleValue=0x7f080069;
        public static final int buttonsave=0x7f080052;
        public static final int textCuts=0x7f08012a;
        public static final int textSform=0x7f08012e;
        public static final int textPform=0x7f08012d;
        public static final int textAngles=0x7f080128;
        public static final int textCurve=0x7f080129;
        public static final int angcount=0x7f08003d;
        public static final int listSetAngles=0x7f0800ba;
        public static final int editAdress=0x7f080068;
        public static final int listBform=0x7f0800b6;
        public static final int editshift1=0x7f080079;
        public static final int editshift2=0x7f08007a;
        public static final int editshift3=0x7f08007b;
        public static final int textsprice=0x7f08013e;
        public static final int textView1=0x7f080134;
        public static final int textView2=0x7f080135;
        public static final int textView3=0x7f080136;
        public static final int textView4=0x7f080137;
        public static final int textView5=0x7f080138;
        public static final int textView6=0x7f080139;
        public static final int listCalculation=0x7f0800b8;
        public static final int listCalcComp=0x7f0800b7;

        public static final int buttonApply=0x7f080047;
        public static final int editbaseang=0x7f080078;
        public static final int imageAngedit=0x7f08008c;
        public static final int sideab=0x7f0800fe;
        public static final int layoutsetAng=0x7f0800b3;
        public static final int sidea=0x7f0800fd;
        public static final int sideb=0x7f0800ff;
        public static final int button_set90ang=0x7f08004c;
        public static final int button_set270ang=0x7f08004b;
        public static final int radioGroup=0x7f0800da;
        public static final int radioin=0x7f0800e1;
        public static final int radioout=0x7f0800e2;
        public static final int radioCut=0x7f0800d9;
        public static final int editBang=0x7f08006a;
        public static final int masterView1=0x7f0800c1;
        public static final int imageNet=0x7f0800a3;
        public static final int imagePic=0x7f0800a6;
        public static final int imageDim=0x7f08009c;
        public static final int imageCanUpdate=0x7f08009a;
        public static final int spinnerang=0x7f080108;
        public static final int spinnercolor=0x7f08010a;
        public static final int listViewZak=0x7f0800bc;
        public static final int imageNewdot=0x7f0800a4;
        public static final int imageDeletedot=0x7f08009b;
        public static final int textZakadres=0x7f08013a;
        public static final int textcomname=0x7f08013b;
        public static final int imageInsertcalc=0x7f0800a2;
        public static final int imagedeletecalc=0x7f0800ae;
        public static final int editGorod=0x7f08006d;
        public static final int editClient=0x7f08006c;
        public static final int editTel=0x7f080075;
        public static final int clientlog=0x7f08005c;
        public static final int clientpass=0x7f08005d;
        public static final int textTotal=0x7f080131;
        public static final int spinnerfakt=0x7f08010b;
        public static final int editPrim=0x7f080073;
        public static final int buttonsendmail=0x7f080053;
        public static final int buttonnewzak=0x7f080051;
        public static final int buttoncopy=0x7f08004d;
        public static final int buttondelzak=0x7f08004e;
        public static final int buttonfind=0x7f080050;
        public static final int buttondownloadfaktura=0x7f08004f;
        public static final int buttonsendserver=0x7f080054;

        public static final int textshape=0x7f08013d;
        public static final int spinnerAng=0x7f080102;
        public static final int buttonOkbang=0x7f080048;
        public static final int toggleGroup=0x7f080147;
        public static final int typeform=0x7f08014a;
        public static final int textAnglename=0x7f080127;
        public static final int relative_form1=0x7f0800e5;
        public static final int editBangIndex=0x7f08006b;
        public static final int relative1=0x7f0800e3;
        public static final int spinner_seamdir=0x7f080106;
        public static final int spinner_seamsides=0x7f080107;
        public static final int checkOrto=0x7f080058;
        public static final int button_collapse=0x7f08004a;
        public static final int spinnerSetang=0x7f080105;
        public static final int textV=0x7f080132;
        public static final int passuser=0x7f0800d4;

        public static final int sv_order_details_elements = 0x7f080114;
        public static final int editNdot = 0x7f080070;
        public static final int editMesureValue = 0x7f08006f;
        public static final int listShapes = 0x7f0800bb;
        public static final int spinnerItem1 = 0x7f080104;
        public static final int imageSegment = 0x7f0800ab;
        public static final int imageFormCut = 0x7f08009e;
        public static final int listViewlayout = 0x7f0800bd;
        public static final int imageRuler = 0x7f0800aa;

        public static final int textMesureError = 0x7f08012b;
        public static final int textMesurename = 0x7f08012c;

        public static final int imageRound = 0x7f0800a9;
        public static final int editPrice = 0x7f080072;
        public static final int editNumzak = 0x7f080071;
        public static final int editKol = 0x7f08006e;
        public static final int editSearch = 0x7f080074;
        public static final int relative_dlg = 0x7f0800e4;
        public static final int toggleButtonAngles = 0x7f080145;
        public static final int toggleButtonSides = 0x7f080146;
        public static final int viewSides = 0x7f080150;
        public static final int viewAngles = 0x7f08014f;
        public static final int imagePicCircle = 0x7f0800a7;
        public static final int textView = 0x7f080133;

        public static final int btnTopPush = 0x7f080044;
        public static final int btnTopSync = 0x7f080046;
        public static final int btnTopServerSettings = 0x7f080045;
        public static final int btnTopPhoto = 0x7f080043;
        public static final int btnTopFixtures = 0x7f080042;
        public static final int nmrTopStatus = 0x7f0800cb;

        public static final int editsides=0x7f08007e;
        public static final int imageButtonCancelDraft=0x7f08008d;
        public static final int imageButtonClear=0x7f08008e;
        public static final int imageButtonDeleteDot=0x7f08008f;
        public static final int imageButtonEditDot=0x7f080090;
        public static final int imageButtonEllipse=0x7f080091;
        public static final int imageButtonExit=0x7f080092;
        public static final int imageButtonInsertDot=0x7f080093;
        public static final int imageButtonNewContour=0x7f080094;
        public static final int imageButtonRect=0x7f080095;
        public static final int imageButtonRuler=0x7f080096;
        public static final int imageButtonSideEdit=0x7f080097;
        public static final int imageButtonUpdateDraft=0x7f080098;
        public static final int imageButtonZoom=0x7f080099;
        public static final int imageEditshape=0x7f08009d;
        public static final int imageFormcircle=0x7f08009f;
        public static final int imageFormellipse=0x7f0800a0;
        public static final int imageFormrect=0x7f0800a1;
        public static final int imagePereh=0x7f0800a5;
        public static final int imageRedo=0x7f0800a8;
        public static final int imageUndo=0x7f0800ac;
        public static final int imagedeleteform=0x7f0800af;
        public static final int loguser=0x7f0800bf;
        public static final int menu_deleteorder=0x7f0800c2;
        public static final int menu_downloadtextures=0x7f0800c3;
        public static final int menu_exit=0x7f0800c4;
        public static final int menu_neworder=0x7f0800c5;
        public static final int menu_saveorder=0x7f0800c6;
        public static final int radioType1=0x7f0800dd;
        public static final int radioType2=0x7f0800de;
        public static final int radioType3=0x7f0800df;
        public static final int radioType4=0x7f0800e0;
        public static final int spinnerangdlg=0x7f080109;
    }
    public static final class integer {
        private integer() {}
        public static final int col_count_order=0x7f090003;
        public static final int row_count_order=0x7f090005;
    }
    public static final class layout {
        private layout() {}
        public static final int comp_layout=0x7f0b001f;
        public static final int construct_layout=0x7f0b0021;

        public static final int calculation_layout=0x7f0b001d;
        public static final int calculation_row=0x7f0b001e;
        public static final int components_row=0x7f0b0020;
        public static final int diag_row=0x7f0b0023;
        public static final int forms_1=0x7f0b002c;

        public static final int forms_cut=0x7f0b002e;
        public static final int forms_delang=0x7f0b002f;

        public static final int forms_roundang=0x7f0b0034;
        public static final int forms_segment=0x7f0b0035;

        public static final int logo_act=0x7f0b003d;
        public static final int logo_act_ru=0x7f0b003e;
        public static final int main=0x7f0b003f;

        public static final int orders_layout=0x7f0b0047;
        public static final int seams_layout=0x7f0b0048;

        public static final int spiner_row=0x7f0b004e;

        public static final int measures_layout=0x7f0b0040;
        public static final int forms_layout=0x7f0b0031;
        public static final int dialog_rect=0x7f0b0028;
        public static final int dialog_loadtext=0x7f0b0026;

        public static final int list_vew_sides=0x7f0b003a;
        public static final int list_view_angles=0x7f0b003b;
        public static final int forms_ellipse=0x7f0b0030;
        public static final int shape_row=0x7f0b004c;
        public static final int side_row=0x7f0b004d;
        public static final int listzakaz_row=0x7f0b003c;
        public static final int angle_row=0x7f0b001c;
        public static final int forms_circle=0x7f0b002d;

        public static final int spinner_item=0x7f0b0050;
        public static final int spinner1_row=0x7f0b004f;
        public static final int dialog_angle=0x7f0b0024;
        public static final int dialog_ellipse=0x7f0b0025;
        public static final int dialog_new_level=0x7f0b0027;
        public static final int dialog_saveserv=0x7f0b0029;
        public static final int dialog_scale=0x7f0b002a;

        public static final int dlg_side_edit=0x7f0b002b;
        public static final int forms_newdot=0x7f0b0032;
        public static final int forms_newlevel=0x7f0b0033;
        public static final int garp_spiner_row=0x7f0b0036;

        public static final int icon_order=0x7f0b0037;
        public static final int test=0x7f0b0052;
    }
    public static final class menu {
        private menu() {}
        public static final int construct_menu=0x7f0c0000;
        public static final int forms_menu=0x7f0c0001;

        public static final int seams_menu=0x7f0c0003;
        public static final int orders_menu=0x7f0c0002;
    }
    public static final class string {
        private string() {}
        public static final int app_label=0x7f0d001d;
        public static final int app_name=0x7f0d001e;
        public static final int bang=0x7f0d001f;

        public static final int col_cnt=0x7f0d0089;
        public static final int form4_L=0x7f0d008c;
        public static final int form4_H=0x7f0d008b;
        public static final int form4_c1=0x7f0d008e;
        public static final int form4_h1=0x7f0d008f;
        public static final int garp1=0x7f0d0090;
        public static final int garp2=0x7f0d0091;
        public static final int garp3=0x7f0d0092;
        public static final int form4_N=0x7f0d008d;
        public static final int radioin=0x7f0d00a1;
        public static final int radioout=0x7f0d00a2;
        public static final int radiocut=0x7f0d00a0;
        public static final int radiusr1=0x7f0d00a3;
        public static final int radiusr2=0x7f0d00a4;
        public static final int row_cnt=0x7f0d00a5;

        public static final int war_insertsusecc=0x7f0d00cd;
        public static final int war_deletesusecc=0x7f0d00c9;
        public static final int war_editsusecc=0x7f0d00cc;
        public static final int war_editcalc=0x7f0d00cb;
        public static final int war_kolcalc=0x7f0d00cf;
        public static final int war_editauto=0x7f0d00ca;
        public static final int war_delcalc=0x7f0d00c8;
        public static final int war_undodisable=0x7f0d00d1;
        public static final int war_redodisable=0x7f0d00d0;
        public static final int login_server=0x7f0d00d2;
        public static final int login_check=0x7f0d00d3;
        public static final int login_discover=0x7f0d00d4;
        public static final int login_username=0x7f0d00d5;
        public static final int login_password=0x7f0d00d6;
        public static final int login_sign_in=0x7f0d00d7;
        public static final int login_sign_out=0x7f0d00d8;
        public static final int login_not_found=0x7f0d00d9;
        public static final int login_empty=0x7f0d00da;
        public static final int war_itemcomp=0x7f0d00ce;

        public static final int tab_compl=0x7f0d00bc;
        public static final int tab_mount=0x7f0d00bf;
        public static final int tab_tech=0x7f0d00c2;
        public static final int tab_orders=0x7f0d00c0;
        public static final int tab_seams=0x7f0d00c1;

        public static final int tab_calculation = 0x7f0d00bb;
        public static final int tab_forms = 0x7f0d00be;
        public static final int tab_construct = 0x7f0d00bd;
        public static final int mode_newcontour = 0x7f0d009d;
        public static final int mode_insertpoint = 0x7f0d009c;
        public static final int mode_deletepoint = 0x7f0d009b;
        public static final int mode_Edit = 0x7f0d009a;
        public static final int mode_ruler = 0x7f0d009e;

        public static final int seams_side = 0x7f0d00ae;
        public static final int seams_sform = 0x7f0d00ad;
        public static final int seams_pform = 0x7f0d00ac;
        public static final int seams_angle = 0x7f0d00a6;
        public static final int seams_curve = 0x7f0d00a7;
        public static final int seams_cuts = 0x7f0d00a8;
        public static final int seamsside = 0x7f0d00af;
        public static final int sidea = 0x7f0d00b4;
        public static final int sideb = 0x7f0d00b5;
        public static final int seams_dir1 = 0x7f0d00a9;
        public static final int seams_dir2 = 0x7f0d00aa;
        public static final int seams_dir3 = 0x7f0d00ab;
        public static final int ortshift = 0x7f0d009f;
        public static final int shift1 = 0x7f0d00b1;
        public static final int shift2 = 0x7f0d00b2;
        public static final int shift3 = 0x7f0d00b3;
        public static final int grinon = 0x7f0d0094;
        public static final int grinoff = 0x7f0d0093;
        public static final int sideon = 0x7f0d00b9;
        public static final int sideoff = 0x7f0d00b8;
        public static final int sideforma = 0x7f0d00b6;
        public static final int sideformb = 0x7f0d00b7;

        public static final int menu_new_order = 0x7f0d0098;
        public static final int menu_save_order = 0x7f0d0099;
        public static final int menu_delete_order = 0x7f0d0095;
        public static final int menu_dwn_textures = 0x7f0d0096;
        public static final int menu_exit = 0x7f0d0097;

        public static final int toast_new_level = 0x7f0d00c3;
        public static final int toast_new_level_start = 0x7f0d00c7;
        public static final int toast_new_level_end = 0x7f0d00c4;
        public static final int toast_new_level_error1 = 0x7f0d00c5;
        public static final int toast_new_level_error2 = 0x7f0d00c6;

        public static final int cap_error=0x7f0d004f;
        public static final int cap_info=0x7f0d005a;
        public static final int cap_curr=0x7f0d003d;
        public static final int cap_m2=0x7f0d005d;
        public static final int cap_pc=0x7f0d0071;
        public static final int cap_cancel=0x7f0d0030;
        public static final int cap_Ok=0x7f0d0027;
        public static final int cap_reset=0x7f0d0075;
        public static final int cap_dwn_textures=0x7f0d0043;
        public static final int cap_dwn_textures_ok=0x7f0d0045;
        public static final int cap_dwn_textures_error=0x7f0d0044;

       public static final int  cap_username =0x7f0d0086;
        public static final int  cap_error_message_logdata =0x7f0d0054;
        public static final int  cap_start_order =0x7f0d0081;
        public static final int  cap_last_order =0x7f0d005c;
        public static final int  cap_delorder =0x7f0d0042;
        public static final int  cap_neworder =0x7f0d006c;
        public static final int  cap_error_orders =0x7f0d0055;
        public static final int  cap_pass =0x7f0d0070;
        public static final int  cap_undefined =0x7f0d0084;
        public static final int  cap_new_level =0x7f0d0068;
        public static final int  cap_new_level_size =0x7f0d0069;
        public static final int  cap_dwnlddata =0x7f0d0046;
        public static final int  capside_undefined =0x7f0d0088;
        public static final int  cap_search_error =0x7f0d007c;
        public static final int  cap_search =0x7f0d007b;
        public static final int  capside_edit =0x7f0d0087;
        public static final int  cap_measure_cancel =0x7f0d005f;
        public static final int  cap_measure_save =0x7f0d0066;
        public static final int  cap_measure_save_error =0x7f0d0067;
        public static final int  cap_measure_clear =0x7f0d0060;
        public static final int  cap_measure_newcontour =0x7f0d0064;
        public static final int  cap_measure_insertdot =0x7f0d0062;
        public static final int  cap_measure_deletedot =0x7f0d0061;
        public static final int  cap_measure_movedot =0x7f0d0063;
        public static final int  cap_measure_ruler =0x7f0d0065;

        public static final int cap_ab_value=0x7f0d0028;
        public static final int cap_addpos=0x7f0d0029;
        public static final int cap_adress=0x7f0d002a;
        public static final int cap_allcalc=0x7f0d002b;
        public static final int cap_angle_value=0x7f0d002c;
        public static final int cap_angles=0x7f0d002d;
        public static final int cap_baseang=0x7f0d002e;
        public static final int cap_calculation=0x7f0d002f;
        public static final int cap_circle=0x7f0d0031;
        public static final int cap_circle1=0x7f0d0032;
        public static final int cap_circle2=0x7f0d0033;
        public static final int cap_circle3=0x7f0d0034;
        public static final int cap_circle4=0x7f0d0035;
        public static final int cap_circle_radius=0x7f0d0036;
        public static final int cap_client=0x7f0d0037;
        public static final int cap_clientname=0x7f0d0038;
        public static final int cap_clientpass=0x7f0d0039;
        public static final int cap_close=0x7f0d003a;
        public static final int cap_color=0x7f0d003b;
        public static final int cap_copyorder=0x7f0d003c;
        public static final int cap_cut=0x7f0d003e;
        public static final int cap_delang=0x7f0d003f;
        public static final int cap_delang1=0x7f0d0040;
        public static final int cap_delete=0x7f0d0041;
        public static final int cap_ellipse=0x7f0d0047;
        public static final int cap_ellipse1=0x7f0d0048;
        public static final int cap_ellipse2=0x7f0d0049;
        public static final int cap_ellipse3=0x7f0d004a;
        public static final int cap_ellipse4=0x7f0d004b;
        public static final int cap_ellipse_angle=0x7f0d004c;
        public static final int cap_ellipse_radius1=0x7f0d004d;
        public static final int cap_ellipse_radius2=0x7f0d004e;
        public static final int cap_error_message1=0x7f0d0050;
        public static final int cap_error_message2=0x7f0d0051;
        public static final int cap_error_message3=0x7f0d0052;
        public static final int cap_error_message4=0x7f0d0053;
        public static final int cap_faktura=0x7f0d0056;
        public static final int cap_from_angle=0x7f0d0057;
        public static final int cap_garp=0x7f0d0058;
        public static final int cap_gorod=0x7f0d0059;
        public static final int cap_kolvo=0x7f0d005b;
        public static final int cap_mail_zero_orders=0x7f0d005e;
        public static final int cap_new_order=0x7f0d006a;
        public static final int cap_newlevel=0x7f0d006b;
        public static final int cap_newpoint=0x7f0d006d;
        public static final int cap_numzak=0x7f0d006e;
        public static final int cap_order=0x7f0d006f;
        public static final int cap_price=0x7f0d0072;
        public static final int cap_prim=0x7f0d0073;
        public static final int cap_rect=0x7f0d0074;
        public static final int cap_roundang=0x7f0d0076;
        public static final int cap_save_orders_error=0x7f0d0077;
        public static final int cap_save_orders_ok=0x7f0d0078;
        public static final int cap_saveorder=0x7f0d0079;
        public static final int cap_scalling=0x7f0d007a;
        public static final int cap_segm=0x7f0d007d;
        public static final int cap_segment=0x7f0d007e;
        public static final int cap_sendmail=0x7f0d007f;
        public static final int cap_sides=0x7f0d0080;
        public static final int cap_tel=0x7f0d0082;
        public static final int cap_to_angle=0x7f0d0083;
        public static final int cap_update=0x7f0d0085;

        public static final int adgcount=0x7f0d001b;
        public static final int dont_allow=0x7f0d008a;
    }
    public static final class style {
        private style() {}
        public static final int CustomDialog=0x7f0e00a1;
        public static final int DarkServerAlertDialog = 0x7f0e00a2;
        public static final int DarkServerWorkspace = 0x7f0e00a3;
        public static final int Theme_NormeVioMeasurer=0x7f0e010d;
        public static final int appTheme=0x7f0e0162;
    }
    public static final class styleable {
        private styleable() {}
        public static final int[] LineScallingAxes={
          0x7f03002b, 0x7f030034, 0x7f030035,
          0x7f030068, 0x7f030069, 0x7f03006e,
          0x7f030096, 0x7f030097, 0x7f0300a6,
          0x7f0300a7, 0x7f0300a8
        };
        public static final int LineScallingAxes_angleTextSize=0;
        public static final int LineScallingAxes_axisColor=1;
        public static final int LineScallingAxes_axisThickness=2;
        public static final int LineScallingAxes_dataColor=3;
        public static final int LineScallingAxes_dataThickness=4;
        public static final int LineScallingAxes_dimTextSize=5;
        public static final int LineScallingAxes_gridColor=6;
        public static final int LineScallingAxes_gridThickness=7;
        public static final int LineScallingAxes_labelSeparation=8;
        public static final int LineScallingAxes_labelTextColor=9;
        public static final int LineScallingAxes_labelTextSize=10;
    }
    public static final class xml {
        private xml() {}
        public static final int network_security_config=0x7f100000;
        public static final int provider_paths=0x7f100001;
    }
}

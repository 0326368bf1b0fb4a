/*
 * Holds the server base URLs and the relative path names of each API call. Request classes append
 * one of these names to the base, as url() in BaseRequest does with baseUrl. The names carry no
 * leading slash because the base ends with one and the two are joined by plain concatenation.
 * Every field is public, static and not final, so any code can reassign it at run time; a request
 * that has already read baseUrl keeps its own copy.
 */
package jp.co.velbemex.android.mimamopli.request;

public class PathUrlRequest {
     /**
      * Read by BaseRequest.baseServerURL() the first time each request needs a base.
      */
     public static String baseUrl = "https://api.example:34567/";
     public static String baseUrlImage = "https://api.example:34567/images/";
     public static String API_1_USER_CHECK_EMAIL = "confirm_email_address";
     public static String API_2_USER_REGISTATION = "user_registration";
     public static String API_3_USER_CHANGE_PASSWORD = "change_password";
     public static String API_4_USER_LOGIN = "confirm_password";
     public static String API_5_COMFIRM_STATUS = "confirm_status";
     public static String API_6_USER_CHANGE_DEVICE_ID = "change_device_id";
     public static String API_7_FAMILY_MEMBER_REGISTRATION = "user_registration_to_family";
     public static String API_8_USER_INFO_GET_LIST = "get_list_user_from_family";
     public static String API_9_SEND_TEXT = "send_text_to_member_in_family";
     
     public static String API_12_REQUIRE_REGISTRATION_AREA_SETTING = "require_registration_area_setting";
     public static String API_13_GET_LIST_AREA_OF_USER_IN_SETTING = "get_list_area_of_user_in_setting";
     public static String API_14_GET_LIST_AREA_OF_USER_IN_HISTORY = "get_list_area_of_user_in_history";
     public static String API_15_SEND_AREA_POSITION_TO_USER = "send_area_position_to_user";
     public static String API_16_SEND_AREA_POSITION_TO_GROUP = "send_area_position_to_group";
     public static String API_17_REQUIRE_SETUP_PIN_CODE = "require_setup_pin_code";
     public static String API_18_ALERT_AREA_POSITION_HAS_CHECK_IN = "alert_area_position_has_check_in_or_check_out";     
     /**
      * The same string as API_18, so both names reach one endpoint.
      */
     public static String API_19_ALERT_AREA_POSITION_HAS_CHECK_IN = API_18_ALERT_AREA_POSITION_HAS_CHECK_IN;
     
     /**
      * Holds the same value as API_GET_INFO_AREA_OF_FAMILY below.
      */
     public static String API_20_GET_INFO_AREA_OF_FAMILY = "get_info_area_of_family";
     public static String API_21_EDIT_USER_PROFILE = "edit_user_profile";
     public static String API_22_FORGOT_PASSWORD = "forgot_password";
     public static String API_23_FORGOT_PINCODE = "forgot_pin_code";
     public static String API_24_REGISTRATION_OR_EDIT_AREA_CIRCLE = "registration_or_edit_area_circle";
     public static String API_25_GET_ALL_CIRCLE_CREATE_BY_ME = "get_all_circle_create_by_me";
     public static String API_28_DELETE_CIRCLE = "delete_circle";
     public static String API_GET_INFO_AREA_OF_FAMILY = "get_info_area_of_family";
     public static String API_LOGOUT = "log_out";
     public static String API_DELETE_ACCOUNT = "delete_user";
    
     /**
      * The names from here on carry no API number; they are joined to the base in the same way.
      */
     public static String USER_INFO_REGISTER_USER_AND_GROUP = "user_info_register_user_and_group";    
     public static String USER_INFO_CHECK_STATUS = "user_info_check_status";    
     public static String USER_INFO_CHECKIN_AREA = "user_info_checkin_area";    
     public static String USER_INFO_LOGIN_STEP2 = "user_info_login_step2";    
     public static String USER_GET_LIST_AREA = "user_get_list_area";    
     public static String SEND_MAIL_NOTICE_AREA = "send_mail_notice_area";    
    
     public static String TRYING_SETUP_PIN_CODE = "trying_setup_pin_code";    
     public static String ADD_PAYMENT = "add_payment";    
     public static String GET_PAYMENT_INFO = "get_payment_info";    
     public static String UPDATE_PAYMENT = "update_payment";    
     
     public static String SEND_MAIL_TO_USER_HAS_BUY_LICENSE = "send_mail_to_user_has_buy_license";    
}

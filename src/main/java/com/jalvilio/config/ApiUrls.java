/*
 * Holds the server base address and every endpoint as constants built when the class is
 * initialized. BASE_URL and PUSH_URL come from system properties, with fallbacks. Each endpoint is
 * BASE_URL followed by a fixed path, so changing the base moves every endpoint together. The
 * properties are read only once, so setting them after the class has loaded changes nothing.
 */
package com.jalvilio.config;

/**
 * Server addresses. The base address is a setting (system property "api.base.url"),
 * loopback by default; every endpoint is built from it.
 */
public final class ApiUrls {

    /**
     * Static fields initialize in textual order, and the fields below use BASE_URL by its simple
     * name, so moving it below them would be an illegal forward reference and would not compile.
     * Every path starts with a slash, so a base value that ends in a slash produces a double
     * slash.
     */
    public static final String BASE_URL = System.getProperty("api.base.url", "http://127.0.0.1:18080");

    /** socket.io push channel (system property "push.url"). */
    public static final String PUSH_URL = System.getProperty("push.url", BASE_URL);

    /**
     * LoginActivity sends the phone number and code here.
     */
    public static final String LOGIN = BASE_URL + "/api/user/login";

    // app / discovery
    public static final String APP_UPDATE = BASE_URL + "/api/app/update";
    public static final String HOME_LECTURE_LIST = BASE_URL + "/api/home/lectures";
    public static final String HOME_BANNER_LIST = BASE_URL + "/api/home/banners";
    public static final String SEARCH = BASE_URL + "/api/search";

    // lecture detail / access
    public static final String LECTURE_DETAIL = BASE_URL + "/api/lecture/detail";
    /**
     * These lecture paths are plain strings; the parameters each request needs go in separately,
     * not in the URL constant.
     */
    public static final String SET_SUBSCRIBE = BASE_URL + "/api/lecture/subscribe";
    public static final String VERIFY_PASSWORD = BASE_URL + "/api/lecture/verify_password";
    public static final String CREATE_PAYMENT = BASE_URL + "/api/pay/create_payment";
    public static final String CREATE_ORDER = BASE_URL + "/api/pay/create_order";
    public static final String LECTURE_ACTION = BASE_URL + "/api/lecture/action";
    public static final String CLASS_INFO = BASE_URL + "/api/lecturer/info";
    public static final String LECTURE_EDIT_URL = BASE_URL + "/api/lecture/edit";
    public static final String DELETE_GUEST = BASE_URL + "/api/lecture/guest/delete";
    public static final String EDIT_GUEST_TITLE = BASE_URL + "/api/lecture/guest/title";
    public static final String WELCOME_SHARE_URL = BASE_URL + "/api/lecture/share/welcome";
    public static final String INVITATION_CARD_URL = BASE_URL + "/api/lecture/share/card";
    public static final String SHARE_RANK_URL = BASE_URL + "/api/lecture/share/rank";
    public static final String SHARE_MEMBERS_LIST = BASE_URL + "/api/lecture/share/members";

    // live room / channels
    public static final String LIVEROOM_INFO = BASE_URL + "/api/liveroom/info";
    public static final String LIVEROOM_LECTURES = BASE_URL + "/api/liveroom/lectures";
    public static final String LIVEROOM_CHANNELS = BASE_URL + "/api/liveroom/channels";
    public static final String DELETE_CHANNEL = BASE_URL + "/api/channel/delete";
    public static final String FOLLOW_LIVEROOM = BASE_URL + "/api/liveroom/follow";
    public static final String UNFOLLOW_LIVEROOM = BASE_URL + "/api/liveroom/unfollow";
    public static final String MY_SUBSCRIBED_LIVEROOMS = BASE_URL + "/api/liveroom/subscribed";
    public static final String CHANNEL_DETAIL = BASE_URL + "/api/channel/detail";
    public static final String CREATE_CHANNEL_URL = BASE_URL + "/api/channel/create";

    // talk room
    public static final String LECTURE_MESSAGES = BASE_URL + "/api/lecture/messages";
    public static final String SEND_MESSAGE = BASE_URL + "/api/lecture/message/send";
    public static final String UPLOAD_AUDIO = BASE_URL + "/api/lecture/message/audio";
    public static final String UPLOAD_PICTURE = BASE_URL + "/api/lecture/message/picture";
    public static final String LECTURE_OPTION = BASE_URL + "/api/lecture/option";
    public static final String REVOKE_MESSAGE = BASE_URL + "/api/lecture/message/revoke";
    public static final String NOTIFY_SENDING = BASE_URL + "/api/lecture/message/inputing";
    public static final String MERGED_AUDIO = BASE_URL + "/api/lecture/merged_audio";
    public static final String PPT_LIST = BASE_URL + "/api/lecture/ppt/list";
    public static final String PPT_URL = BASE_URL + "/api/lecture/ppt/show";
    public static final String SET_CURRENT_PPT = BASE_URL + "/api/lecture/ppt/current";
    public static final String TURN_PPT = BASE_URL + "/api/lecture/ppt/turn";
    public static final String DELETE_PPT = BASE_URL + "/api/lecture/ppt/delete";
    public static final String UPLOAD_IMAGE = BASE_URL + "/api/lecture/ppt/upload";

    // discussion wall
    public static final String DISCUSS_LIST = BASE_URL + "/api/discuss/list";
    public static final String SEND_DISCUSS = BASE_URL + "/api/discuss/send";
    public static final String DISCUSS_TO_WALL = BASE_URL + "/api/discuss/to_wall";
    public static final String DELETE_DISCUSS = BASE_URL + "/api/discuss/delete";
    public static final String BLOCK_USER = BASE_URL + "/api/discuss/block_user";
    public static final String BLACKLIST = BASE_URL + "/api/blacklist";
    public static final String UNBLOCK_USER = BASE_URL + "/api/blacklist/remove";

    // red packets
    public static final String URL_RED_PACKET_RECORDS = BASE_URL + "/api/redpack/records";
    /**
     * Two red-packet record paths, records and my_records; the grab path is listed further down
     * with the account paths.
     */
    public static final String RED_PACKET_RECORDS = BASE_URL + "/api/redpack/my_records";

    // profile / account / money
    public static final String URL_UPDATE_PROFILE = BASE_URL + "/api/user/profile";
    public static final String URL_UPLOAD_AVATAR = BASE_URL + "/api/user/avatar";
    public static final String APPLY_FOR_V_AUTH = BASE_URL + "/api/user/v_auth";
    public static final String ACCOUNT_BALANCE_URL = BASE_URL + "/api/account/balance";
    public static final String WITHDRAW_APPLY_URL = BASE_URL + "/api/account/withdraw";
    public static final String WITHDRAW_RECORDS_URL = BASE_URL + "/api/account/withdraw_records";
    public static final String TRANSACTION_RECORDS_URL = BASE_URL + "/api/account/transactions";
    /**
     * Amounts from this area of the app are handled in fen by the shown screens, as in
     * LectureProfitsDetailDialogActivity.
     */
    public static final String LECTURE_PROFITS_URL = BASE_URL + "/api/account/lecture_profits";
    /**
     * GrabRedPacketDialogActivity calls this with the red-packet message's id.
     */
    public static final String GRAB_RED_PACKET = BASE_URL + "/api/redpack/grab";
    /**
     * MyListenRecordsActivity calls this with a page number that starts at 1.
     */
    public static final String LISTEN_RECORDS = BASE_URL + "/api/user/listen_records";

    /**
     * The private constructor keeps this constants-only class from being instantiated.
     */
    private ApiUrls() {
    }
}

/*
 * Holds the server endpoints the app calls. These are two base hosts for release and debug, many
 * relative API paths under /callshow-account, and complete partner-service and web-page addresses
 * in test and release pairs. One static helper builds an address around a caller value. Every
 * field is an interface constant, so each is implicitly public static final whatever modifiers are
 * written on it.
 */
package com.obraren.callshow.consts;

public interface UrlConsts {
    /**
     * Release base host over https. The relative paths below start with "/" and carry no host of
     * their own.
     */
    String RELEASE_HOST = "https://www.app-host.example";

    /**
     * Debug base host, reached over plain http rather than https.
     */
    String DEBUG_HOST = "http://dev.app-host.example";

    /**
     * 是否屏蔽关键字
     */
    static final String AD_SHIELD = "/callshow-account/api/sys/isAdvertShield";

    /**
     * 素材封面图接口
     */
    static final String BANNER_LIST = "/callshow-account/api/banner/list";

    /**
     * 接口功能：素材分类列表
     */
    static final String MATERIAL_CLASSIFY_LIST = "/callshow-account/api/app/material/materialclassifylist";

    /**
     * 素材列表接口
     */
    static final String MATERIAL_LIST = "/callshow-account/api/app/material/materialclassifyInfo";

    /**
     * 素材详情
     */
    static final String THEME_DETAIL = "/callshow-account/api/app/material/detail";

    /**
     * 签到接口
     */
    static final String URL_SIGN = "/callshow-account/api/checkin";
    /**
     * Siblings of URL_SIGN under the same /api/checkin prefix: one adds a video step, the other
     * asks for sign-in info.
     */
    static final String URL_SIGN_EXTRA_COIN = "/callshow-account/api/checkin/video";
    static final String URL_SIGN_INFO = "/callshow-account/api/checkin/info";
    /**
     * Partner-service URLs come in test and release pairs that differ in host; the release
     * sign-in, which carries the device id and signature, goes over https.
     */
    String URL_API_SIGNIN_TEST = "http://test.partner-host.example/scenead_core_service/thirdParty/signIn";
    String URL_API_SIGNIN = "https://partner-host.example/scenead_core_service/thirdParty/signIn";
    /**
     * This pair differs only in the test. subdomain; the path is shared.
     */
    String URL_EXITDIALOG_JUMP_TYPE_TEST = "http://test.partner-host.example/scenead_core_service/api/welfareCenter/indexGuide";
    String URL_EXITDIALOG_JUMP_TYPE_RELEASE = "http://partner-host.example/scenead_core_service/api/welfareCenter/indexGuide";


    /**
     * Complete page addresses with their query parameters (funid, appid, isTab, hideTitle) already
     * built in. Test and release differ only in host.
     */
    String URL_GET_PHONE_TEST = "http://test.partner-host.example/scenead_frontend_service/common?funid=16&appid=1&isTab=1&hideTitle=1";
    String URL_GET_PHONE = "http://partner-host.example/scenead_frontend_service/common?funid=16&appid=1&isTab=1&hideTitle=1";

    /**
     * Help page pair. Unlike the partner addresses, these sit on the app's own hosts, the same
     * ones as DEBUG_HOST and RELEASE_HOST.
     */
    String URL_QUESSION_TEST = "http://dev.app-host.example/frontend_callshow_service/common?appid=1&funid=1&service=help_service";
    String URL_QUESSION = "https://www.app-host.example/frontend_callshow_service/common?appid=1&funid=1&service=help_service";


    /**
     * 开始任务/获取金币
     */
    public static final String URL_TAST_COIN_MENU_INFO = "/callshow-account/api/step/index";
    /**
     * These step paths share the /api/step prefix with URL_TAST_COIN_MENU_INFO above.
     */
    public static final String URL_TAST_COIN_MENU_CLICK = "/callshow-account/api/step/click_coin";
    static final String URL_UPDATE_STEP = "/callshow-account/api/step/update_step";

    /**
     * 新用户三天登陆奖励
     */
    static final String NEW_THREE_AWARD = "/callshow-account/api/point/new_three_award";

    /**
     * 任务中心奖励列表 和领取奖励
     */
    static final String URL_TASK_LIST = "/callshow-account/api/taskCenter/index";

    /**
     * 任务中心上报任务接口
     */
    static final String URL_UPLOAD_TASK = "/callshow-account/api/taskCenter/complete";

    /**
     * 任务中心翻倍
     */
    static final String URL_TASK_DOUBLE_COIN = "/callshow-account/api/taskCenter/double";

    /**
     * 金币记录翻倍
     */
    static final String URL_KSVIDEO_DOUBLE_COIN = "/callshow-account/api/video/point/double";

    /**
     * 金币记录列表
     */
    static final String URL_VIDEO_COIN_INFO = "/callshow-account/api/video/point/info";

    /**
     * 金币记录获取金币
     */
    static final String URL_KSVIDEO_ADD_COIN = "/callshow-account/api/video/point/v2/add";

    /**
     * 铃声翻倍金币
     */
    static final String URL_RING_DOUBLE_COIN = "/callshow-account/api/ringtone/point/double";

    /**
     * 直接领取
     */
    static final String URL_RING_ADD_COIN = "/callshow-account/api/ringtone/point/add";

    /**
     * 领取有奖时长奖励的点
     */
    static final String URL_RING_LIMITTIME_COIN_GET = "/callshow-account/api/ringtone/point/add/timeLimit";

    /**
     * 铃声界面剩余赚币时长
     */
    static final String URL_RING_LIMITTIME_COIN_INFO = "/callshow-account/api/ringtone/point/info";

    static final String USER_INFO = "/callshow-account/api/user/userInfo";

    /**
     * 浮窗填充广告
     */
    static final String FLOAT_AD = "/callshow-account/api/banner/fprbFloatWindow";

    static final String ICON_LIST = "/callshow-account/api/app/tab/list";
    static final String BIND_WECHAT = "/callshow-account/api/user/wxBinding";
    static final String URL_SEARCH_RING = "/callshow-account/api/ring/search";
    static final String URL_RING_CLASSIFY_LIST = "/callshow-account/api/ring/classify_list";
    static final String URL_RING_LIST = "/callshow-account/api/ring/ring_list";
    /**
     * Declared with no modifiers, yet it is still public static final like every other field here.
     */
    String URL_LOGOUT_ACCOUT = "/callshow-account/api/user/logout";
    /**
     * Relative path that returns an upload token from the account service.
     */
    static final String QINIU_UPLOAD_TOKEN = "/callshow-account/api/sys/qiniuToken";
    static final String REWARD_LIST = "/callshow-account/api/redEnvelope/rewardList";
    static final String REWARD_EXCHANGE = "/callshow-account/api/redEnvelope/exchange";
    static final String FEED_BACK = "/callshow-account/api/user/feedback";
    static final String AUDIO_LIST = "/callshow-account/api/app/material/audios";
    static final String CHECK_UPDATE = "/callshow-account/api/sys/app/update";

    static final String SYSTEM_CONFIG = "/callshow-account/api/sys/conf";
    static final String ACTIVE_REPORT = "/callshow-account/api/user/active";
    /**
     * Unlike the /api paths, these two sit under /openapi/business.
     */
    public static final String URL_USER_RETURN = "/callshow-account/openapi/business/back_award";
    public static final String URL_NEW_USER_REWARD = "/callshow-account/openapi/business/new_award";

    /**
     * Declared without modifiers and, like the other relative paths, carries no host.
     */
    String URL_COMMON_FILTER = "/callshow-account/api/common_filter";

    /**
     * A complete external page address, not a path meant for the app hosts.
     */
    String URL_RING = "https://iring.diyring.cc/friend/YOUR_RING_FRIEND_ID";
    /**
     * Static interface method that builds the address by plain string concatenation. wno becomes
     * the wno query value and #login follows as the fragment, so a wno of "123" ends the result
     * with "?wno=123#login".
     */
    static String getCrbtUrl(String wno) {
        return "https://iring.diyring.cc/friend/YOUR_CRBT_FRIEND_ID?wno="+wno+"#login";
    }

    public static final String UPDATE_GT = "/callshow-account/api/user/uploadGt";

    /**
     * Relative path; like URL_LOGOUT_ACCOUT it is written without modifiers.
     */
    String SAVE_DEVICE_INFO = "/callshow-account/api/user/setDeviceInfo";
    //检测是否展示用户指南弹窗
    public static final String CHECK_SHOW_NEW_USER_GUIDE_DIALOG = "/callshow-account/api/feature/config";
    //外部弹窗
    public static final String URL_OUTSIDE_CONFIG = "/callshow-account/api/feature/outSideWindowConf";

    //开屏下载权限
    String PERMISSION_DOWNLOAD = "/callshow-account/api/app/permission/script";

    String URL_UPDATE_PUSH = "/callshow-account/api/user/updatePushStatus";
}

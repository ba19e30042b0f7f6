/*
 * Holds the four base hosts and every endpoint URL the SDK uses, each endpoint made by joining a
 * path onto one base. The bases are chosen once, when the class initializes. If the server system
 * property is set, it replaces all four bases so every endpoint points at that one server.
 * Otherwise fixed defaults are used. The derived fields are built from the bases at that same
 * moment.
 */
package com.fenrero.sdk.common;

/**
 * 配置接口的url
 */
public class URLConstants {
	
	/**
	 * Setting: the system property fenrero.server (such as http://127.0.0.1:8080/) points every host
	 * below at that one server; the tests and the start point it at the stand-in of stubs/.
	 */
	private static final String SERVER = System.getProperty("fenrero.server");
	/**
	 * The property is read once, so it must be set before this class is first touched, and it
	 * should end with "/" because paths are joined directly: with value S, LOGIN_URL_HOST is S +
	 * "api/" and URL_LOGIN is S + "api/sdkuser/login".
	 */
	public static String URL_HOST = SERVER == null ? "https://sdk.gamemarket.example/" : SERVER;
	public static String LOGIN_URL_HOST = SERVER == null ? "https://passport.gamemarket.example/api/" : SERVER + "api/";
	public static String URL_H5_GAME_CENTER_HOST = SERVER == null ? "https://9.gamemarket.example/" : SERVER + "h5/";
	/**
	 * Unlike the other bases it has no trailing slash; HtmlActivity.isServiceHost uses only the
	 * host of each of these four bases.
	 */
	public static String URL_IMG_HOST = SERVER == null ? "https://img.gamemarket.example" : SERVER + "img";
	
	/**
	 * Built once from the base at class initialization; assigning a new value to the non-final
	 * base later does not change these strings.
	 */
	public static String URL_H5_EXTRACTION_LIST = URL_H5_GAME_CENTER_HOST + "usercenter/extraction/list";
	public static String URL_H5_EXTRACTION = URL_H5_GAME_CENTER_HOST + "usercenter/extraction";
	public static String URL_H5_BANK = URL_H5_GAME_CENTER_HOST + "usercenter/bank";
	public static String URL_H5_MY_GIFT = URL_H5_GAME_CENTER_HOST + "user/my-gift";
	public static String URL_H5_MY_CRET = URL_H5_GAME_CENTER_HOST + "sdk/cert";
	public static String URL_H5_MY_GAME = URL_H5_GAME_CENTER_HOST + "usercenter/mygame";
	
	public static String URL_LOGIN = LOGIN_URL_HOST + "sdkuser/login";//登录
	public static String URL_LOGIN_PIC_CODE = LOGIN_URL_HOST + "sdkuser/captcha";//获取登录图片验证码
	/**
	 * Same string as URL_SEND_VERIFY_CODE_NEW below.
	 */
	public static String URL_LOGIN_SMS_CODE = LOGIN_URL_HOST + "sms/send-code";//获取登录短信验证码
	public static String sdkmuser_token = LOGIN_URL_HOST + "sdkmuser/token";//token
	public static String URL_PROFILE = URL_HOST + "user/profile/get";
	public static String URL_REGIEST = LOGIN_URL_HOST + "sdkuser/register";//注册
	public static String URL_REGIEST_VERIFY_CODE = LOGIN_URL_HOST + "sms/reg-code";//注册验证码
	public static String URL_GET_SMS_CODE = URL_HOST + "siteauth/verifycode/sms";
	public static String URL_SEND_VERIFY_CODE_NEW = LOGIN_URL_HOST + "sms/send-code";
	public static String URL_GET_VOICE_CODE = URL_HOST + "siteauth/verifycode/voice";
	public static String URL_RETAKE_PASSWORD = LOGIN_URL_HOST + "sdkuser/updatepwd";//找回密码
	public static String URL_RETAKE_PASSWORD_VERIFY_CODE = LOGIN_URL_HOST + "sms/pwd-code";//找回密码验证码
	public static String URL_PROFILE_EDIT = URL_HOST +"user/profile/edit";
	public static String URL_CHANGE_PWD = URL_HOST + "siteauth/change-password";
	public static String URL_VERIFY_OLD_PHONE = URL_HOST + "siteauth/old-verify-mobile";
	public static String URL_CHANGE_MOBILE = URL_HOST + "siteauth/change-mobile";
	/**
	 * Ends in "appid=" so callers append the app id directly; URL_AD_DIALOG likewise ends in
	 * "position=".
	 */
	public static String URL_FEEDBACK = URL_HOST + "help/default?appid=";
	
	//pay
	public static String URL_TRADE_CREATE = URL_HOST + "tradelogs/create";	
	public static String URL_TRADE_PAY = URL_HOST + "tradelogs/paying";
	public static String URL_TRADE_CANCEL = URL_HOST + "tradelogs/cancel";
	public static String URL_RECHARGE = URL_HOST + "recharge/create";
	/**
	 * These three pay URLs end in "?" so a query string can be appended without another separator.
	 */
	public static String URL_TENCENT_PAY = URL_HOST + "pay/tenpaycall?";
	public static String URL_WECHAT_PAY = URL_HOST + "pay/wxpaycall?";
	public static String URL_UNION_PAY = URL_HOST +"pay/unionpaycall?";
	
	public static String URL_RECHARGE_LIST = URL_HOST + "recharge/list";
	public static String URL_TRADE_LIST = URL_HOST + "tradelogs/list";
	
	//more
	public static String URL_MORE = URL_HOST + "user/columns";
	
	/**
	 * Every field on the main host is derived from URL_HOST, so with the property set they all
	 * move to S as well.
	 */
	public static String URL_MORE_CHECK = URL_HOST + "user/columns/check-update";
	
	public static String URL_ENTER_GAME = URL_HOST + "user/gameinfo/edit";
	
	public static String URL_CHECK_AUTHENTICATE_STATE = URL_HOST +"user/check-authenticate-state";
	
	//统计游戏启动
	public static String URL_LAUNCH_COUNT = URL_HOST + "counter/launch";
	//获取启动动画
	public static String URL_LAUNCH_ANIM = URL_HOST + "siteauth/startpage";
	
	
	//quick regiest
	public static String URL_QUICK_REGIEST = LOGIN_URL_HOST + "sdkuser/fast";//快速注册
	
	//bind mobile
	public static String URL_BIND_MOBILE = URL_HOST + "siteauth/change-mobile/bindmobile";
	
	public static String URL_MY_GAME = URL_HOST +"user/mygames/index";
	
	public static String URL_QUIT_GAME = URL_HOST +"user/mygames/quit";
	
	//是否已经退出了游戏，作轮询用
	public static String URL_IS_QUIT_GAME = URL_HOST +"siteauth/pollexit/is-quit-game";
	//修改用户名
	public static String URL_MODIFY_USER_NAME = LOGIN_URL_HOST + "sdkuser/updateusername-sdk";
	//优惠券
	public static String URL_COUPON_LIST = URL_HOST + "user/profile/get-coupon-list";
	//优惠券价格
	public static String URL_COUPON_PRICE_INDEX = URL_HOST + "tradelogs/create/check-coupon";
	//广告
	public static String URL_AD_DIALOG = URL_HOST + "pagead/index/index?position=";
	//获取实名认证信息（是否实名、是否禁止充值和交易）
	public static String USER_PROFILE_GET_GAME_INFO = URL_HOST + "user/profile/get-game-info";
	//获取用户信息（是否实名、是否禁止充值和交易）
	public static String USER_PROFILE_GET_CERT = URL_HOST + "user/profile/get-cert";
	//SDK 获取
	public static String USER_COLUNNS_GET = URL_HOST + "user/columns/get";
	
	//SDK广告
	public static String USER_AD_GET = URL_HOST + "pagead/user/index";
	
	//便宜玩app下载地址
	public static String PYW_APP_URL = URL_H5_GAME_CENTER_HOST + "download/android";
}

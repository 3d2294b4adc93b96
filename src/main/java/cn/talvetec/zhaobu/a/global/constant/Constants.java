/*
 * App-wide constants: the app name, a client-type code, a cache-clear version marker, a WeChat
 * identifier, numeric shop-type codes for user roles, and preference store names with the keys
 * stored under them. Each key repeats its store name as a prefix, so PREF_USER_TOKEN is
 * pref.user.token under the pref.user store, and a key's store can be read from its text.
 */
package cn.talvetec.zhaobu.a.global.constant;

/**
 * @描述：通用常量
 */
public class Constants {
    public static final String APP_NAME = "盛泽纺织网";
    public static final int CLIENT_ANDROID = 3;
    public static final int CLEAR_VERSION = 7;//会被清除缓存的版本
    public static final String WEIXIN = "example_wx";

    //用户角色
    public static final int SHOP_TYPE_PBFACTORY = 1;//批发工厂
    public static final int SHOP_TYPE_FACTORY = 2;//加工工厂
    public static final int SHOP_TYPE_BUYER = 3;//买家

    //配置
    public static final String PREF_GLOBAL = "pref.global";
    /**
     * Flag key for first launch, kept in the pref.global store.
     */
    public static final String PREF_GLOBAL_FIRSTLAUNCH = "pref.global.firstlaunch";
    public static final String PREF_GLOBAL_CLEAR = "pref.global.clear";

    //用户
    public static final String PREF_USER = "pref.user";
    /**
     * The user keys below all belong to the pref.user store. The company fields describe the
     * enterprise of the logged-in user.
     */
    public static final String PREF_USER_USERNAME = "pref.user.username";//用户名
    public static final String PREF_USER_PASSWORD = "pref.user.password";//密码
    public static final String PREF_USER_TOKEN = "pref.user.token";//已登录用户token
    public static final String PREF_USER_USERID = "pref.user.userid";//已登录用户ID
    public static final String PREF_USER_COMID = "pref.user.comid";//登录用户的企业ID
    public static final String PREF_USER_COMNAME = "pref.user.comname";//登录用户的企业名称
    public static final String PREF_USER_CONTACT = "pref.user.contact";//登录用户企业的联系人
    public static final String PREF_USER_MOBILE = "pref.user.mobile";//登录用户企业的手机号
    public static final String PREF_USER_PHONE = "pref.user.phone";//登录用户企业的电话
    public static final String PREF_USER_EMAIL = "pref.user.email";//登录用户企业的邮箱

    //pub
    public static final String PREF_PUB = "pref.pub";

    //im
    public static final String PREF_IM = "pref.im";
}

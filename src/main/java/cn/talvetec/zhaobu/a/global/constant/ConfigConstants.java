/*
 * Holds the uni-app application ID used to configure that runtime.
 */
package cn.talvetec.zhaobu.a.global.constant;

/**
 * @描述：一些参数配置
 */
public class ConfigConstants {
    public static final String UNI_APP_ID = "YOUR_UNI_APP_ID";//uni-app appID
}

/*
 * Holds fixed messages shown to the user, such as the network-failure prompt.
 */
package cn.talvetec.zhaobu.a.global.constant;

/**
 * @描述：一些固定的提示语句
 */
public class MsgConstants {
    public static final String NET_FAIL = "网络连接失败";
}

/*
 * Keys under which the company and product search histories are cached.
 */
package cn.talvetec.zhaobu.a.global.constant;

/**
 * @描述：缓存使用的标志符等常量
 */
public class CacheConstants {
    public static final String SEARCH_COM_HISTORY = "SEARCH_COM_HISTORY";//搜索公司历史记录
    public static final String SEARCH_OFFER_HISTORY = "pref.pub.searchhistory";//搜索产品历史记录
}

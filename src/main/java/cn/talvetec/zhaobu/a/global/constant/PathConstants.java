package cn.talvetec.zhaobu.a.global.constant;

/**
 * @描述：服务器头像、图片等路径
 */
public class PathConstants {
    /**
     * 根域名
     */
    public static final String URL_ROOT = "http://app.fabricmall.example";

    /**
     * 企业头像
     */
    public static final String URL_HEADER = "http://www.fabricmall.example/img/wap/head/";

    /**
     * 企业LOGO
     */
    public static final String URL_LOGO = "http://www.fabricmall.example/img/wap/logo/";

    /**
     * 企业招牌照片
     */
    public static final String URL_SHOW = "http://www.fabricmall.example/company/photo/";

    /**
     * 企业凭证图片
     */
    public static final String URL_COMPHOTO = "http://www.fabricmall.example/company/";

    /**
     * 产品头像
     */
    public static final String URL_OFFER = "http://www.fabricmall.example/sell/ProductPhoto/";
}

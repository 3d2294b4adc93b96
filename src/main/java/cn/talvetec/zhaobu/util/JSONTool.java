package cn.talvetec.zhaobu.util;

import cn.jalvozo.javakit.utils.NetUtils;

import java.util.Map;

/**
 * Blocking HTTP calls that return the reply body (null on any error or a non-200 reply).
 * Call them off the main thread.
 */
public class JSONTool {

    /**
     * GET
     */
    public static String readJSONFeed(String url) {
        // In these two calls, false selects GET and true selects POST.
        return NetUtils.builder().url(url).send(false);
    }

    /**
     * POST of the params, form-encoded in UTF-8.
     */
    public static String postJsonFeed(Map<String, Object> params, String url) {
        NetUtils.Builder builder = NetUtils.builder().url(url);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            // Values are handed over as objects; each one is converted by the builder.
            builder.add(param.getKey(), param.getValue());
        }
        return builder.send(true);
    }
}

/*
 * Builds a JavaScript call string from a function name and one argument, for running in a web
 * page.
 */
package com.obraren.callshow.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebUtil {

    /**
     * 拼出 JS 调用：name(参数)，字符串加引号，其它对象转 JSON；name 为空时返回 ""
     */
    public static String addParamsToJsCallback(String name, Object param) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String arg;
        if (param == null) {
            // A null argument gives an empty call, for example name "cb" gives cb().
            arg = "";
        } else if (param instanceof String) {
            // JSONObject.quote wraps in double quotes and escapes inner quotes, so the string a"b
            // becomes cb("a\"b").
            arg = JSONObject.quote((String) param);
        } else if (param instanceof JSONObject || param instanceof JSONArray) {
            arg = param.toString();
        } else {
            arg = new Gson().toJson(param);
        }
        return name + "(" + arg + ")";
    }
}

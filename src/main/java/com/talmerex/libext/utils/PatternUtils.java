/*
 * Returns the text from the first "{" after "data=" through the last "}", or "" if none.
 */
package com.talmerex.libext.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternUtils {
    public static String getInvokeData(String message) {
    // 定义正则表达式
    String regex = "data=(\\{.*\\})";

    // 编译模式
    Pattern pattern = Pattern.compile(regex);

    // 创建匹配器
    Matcher matcher = pattern.matcher(message);

    // 查找匹配项
    if (matcher.find()) {
        // The match is greedy: "data={a} x={b}" yields "{a} x={b}".
        String jsonData = matcher.group(1);  // 提取 data 这个block数据
        System.out.println("提取的 data 数据: " + jsonData);
        return jsonData;
    }
    return "";
}
}

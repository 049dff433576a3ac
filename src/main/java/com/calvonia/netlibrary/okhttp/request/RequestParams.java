/*
 * Collects string form parameters for a POST in insertion order; a repeated key overwrites its
 * value but keeps its first position.
 */
package com.calvonia.netlibrary.okhttp.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description:请求参数，按放入顺序保存
 */
public class RequestParams {
    public Map<String, String> urlParams = new LinkedHashMap<String, String>();

    /**
     * null 值存为 ""
     */
    public void put(String key, String value) {
        urlParams.put(key, value == null ? "" : value);
    }
}

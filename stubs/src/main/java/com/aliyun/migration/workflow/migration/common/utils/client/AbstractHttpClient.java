/*
 * Stand-in of the host's HTTP client base: hands each call a fresh header map with the JSON
 * content type and returns what the call returns.
 */
package com.aliyun.migration.workflow.migration.common.utils.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class AbstractHttpClient {

    protected <T> T execHttp(Function<Map<String, String>, T> call) {
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        return call.apply(header);
    }
}

/*
 * Stand-in of the host's base64 helper: decodes base64 to UTF-8 text.
 */
package com.aliyun.migration.workflow.migration.common.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Tool {

    public static String decode(String content) {
        return new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8);
    }
}

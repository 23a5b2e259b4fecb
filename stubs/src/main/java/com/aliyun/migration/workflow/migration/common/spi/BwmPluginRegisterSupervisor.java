/*
 * Stand-in of the host's plug-in SPI: register(keyword, className) records the pair in PLUGINS,
 * where the host then looks a plug-in up by its keyword.
 */
package com.aliyun.migration.workflow.migration.common.spi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface BwmPluginRegisterSupervisor {
    Map<String, String> PLUGINS = new ConcurrentHashMap<>();

    String keyword();

    void register();

    static void register(String keyword, String className) {
        PLUGINS.put(keyword, className);
    }
}

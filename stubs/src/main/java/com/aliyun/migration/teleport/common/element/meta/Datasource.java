/*
 * Stand-in of the host's datasource: its properties by name.
 */
package com.aliyun.migration.teleport.common.element.meta;

import java.util.Map;

import lombok.Data;

@Data
public class Datasource {
    private Map<String, Object> properties;
}

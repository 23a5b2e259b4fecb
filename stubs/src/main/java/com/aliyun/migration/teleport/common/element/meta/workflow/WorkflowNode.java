/*
 * Stand-in of the host's workflow node: the fields this plug-in sets and reads.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.Map;

import lombok.Data;

@Data
public class WorkflowNode {
    private String nodeId;
    private String nodeName;
    private String nodeType;
    private String script;
    private Map<String, Object> paramMap;
    private Map<String, Object> customProperties;
}

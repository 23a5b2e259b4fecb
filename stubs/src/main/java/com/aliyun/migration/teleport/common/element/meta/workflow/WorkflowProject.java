/*
 * Stand-in of the host's workflow project.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import lombok.Data;

@Data
public class WorkflowProject {
    private String projectId;
    private String name;
}

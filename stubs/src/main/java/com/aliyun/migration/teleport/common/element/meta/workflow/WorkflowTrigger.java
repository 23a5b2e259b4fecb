/*
 * Stand-in of the host's workflow trigger.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import lombok.Data;

@Data
public class WorkflowTrigger {
    private String name;
    private String cron;
    private String type;
}

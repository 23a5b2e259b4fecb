/*
 * Stand-in of the host's package of one project and its workflows.
 */
package com.aliyun.migration.api;

import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;

import java.util.List;

import lombok.Data;

@Data
public class WorkflowProjectPackage {
    private WorkflowProject workflowProject;
    private List<Workflow> workflowList;
}

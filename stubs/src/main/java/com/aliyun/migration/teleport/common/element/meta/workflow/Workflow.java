/*
 * Stand-in of the host's workflow: the fields this plug-in sets and reads.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import java.util.List;

import lombok.Data;

@Data
public class Workflow {
    private String workflowId;
    private String workflowName;
    private String projectId;
    private String projectName;
    private List<WorkflowNode> workflowNodes;
    private List<RelationPackage> nodeRelations;
    private List<WorkflowTrigger> triggers;
}

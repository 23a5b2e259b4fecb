/*
 * Stand-in of the host's task context that it hands to a reader.
 */
package com.aliyun.migration.api.context;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.teleport.common.element.meta.Datasource;

import lombok.Data;

@Data
public class TaskContext {
    private Datasource readerDatasource;
    private WorkflowProjectPackage workflowProjectPackage;
}

/*
 * Stand-in of the host's reader base class: it keeps the task context; the host's own reader
 * tuning and datasource typing are plain no-ops here.
 */
package com.aliyun.migration.workflow.migration.common;

import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;

public abstract class AbstractReader implements Reader {
    protected TaskContext taskContext;

    public void setTaskContext(TaskContext taskContext) {
        this.taskContext = taskContext;
    }

    protected void optimalizeReader() {
    }

    protected void supplyDataSourceOperatorType(Datasource datasource) {
    }
}

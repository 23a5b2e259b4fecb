/*
 * Reads Databricks jobs through the SDK workspace client and turns them into a workflow project
 * package. init must run first, because it builds the client that preCheck and read use from the
 * reader datasource's endpoint and token. read lists jobs with tasks expanded and hands each job
 * it takes to DbrConverter. Each for-each task in that job is also rebuilt as a one-task job,
 * converted, and framed by traverse start and end nodes as a workflow of its own. Every workflow
 * gets the same project id and name.
 */
package com.aliyun.migration.workflow.dbr.reader.module;

import com.alibaba.cola.dto.Response;
import com.alibaba.cola.dto.SingleResponse;
import com.aliyun.dataworks.common.spec.domain.dw.types.CodeProgramType;
import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowProject;
import com.aliyun.migration.workflow.dbr.reader.convert.DbrConverter;
import com.aliyun.migration.workflow.migration.common.AbstractReader;
import com.cronutils.utils.StringUtils;
import com.databricks.sdk.WorkspaceClient;
import com.databricks.sdk.core.DatabricksConfig;
import com.databricks.sdk.service.jobs.BaseJob;
import com.databricks.sdk.service.jobs.ForEachTask;
import com.databricks.sdk.service.jobs.JobSettings;
import com.databricks.sdk.service.jobs.JobsAPI;
import com.databricks.sdk.service.jobs.ListJobsRequest;
import com.databricks.sdk.service.jobs.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

public class DbrReader extends AbstractReader {
    /**
     * Set only by init; preCheck and read dereference it, so calling either before init throws
     * NullPointerException.
     */
    private WorkspaceClient w;

    public Reader init(TaskContext taskContext) {
        setTaskContext(taskContext);
        optimalizeReader();
        Datasource readerDatasource = taskContext.getReaderDatasource();
        supplyDataSourceOperatorType(readerDatasource);
        // The endpoint and token properties are cast to String, so a non-String value throws
        // ClassCastException here; a missing key passes null to the setter.
        DatabricksConfig cfg = new DatabricksConfig()
                .setHost((String) readerDatasource.getProperties().get("endpoint"))
                .setToken((String) readerDatasource.getProperties().get("token"));
        w = new WorkspaceClient(cfg);
        return this;
    }

    @Override
    public Response preCheck(Datasource scheduleDataSource) {
        // Succeeds only when the configured account ID is non-empty; a null or empty ID yields a
        // failure with the DBR_SERVER_CALL_FAILED code and the dbr.get.account.error message key.
        String accountId = w.apiClient().configuredAccountID();
        if (!StringUtils.isEmpty(accountId)) {
            return SingleResponse.buildSuccess();
        }
        return SingleResponse.buildFailure(BwmServiceErrorCode.DBR_SERVER_CALL_FAILED.getCode(), "dbr.get.account.error");
    }

    @Override
    public WorkflowProjectPackage read() throws Exception {
        WorkflowProjectPackage workflowProjectPackage = new WorkflowProjectPackage();
        WorkflowProject workflowProject = new WorkflowProject();
        workflowProject.setName("dbr");
        // Example: account ID abc gives project ID dbr_abc; a null ID would give dbr_null through
        // string concatenation.
        workflowProject.setProjectId("dbr_" + w.apiClient().configuredAccountID());
        workflowProjectPackage.setWorkflowProject(workflowProject);
        List<Workflow> workflowList = new ArrayList<>();
        JobsAPI jobsAPI = w.jobs();
        ListJobsRequest listJobsRequest = new ListJobsRequest();
        // Expanded tasks make each listed job carry its task list, which the for-each filter below
        // reads; the limit asks for pages of 20 jobs.
        listJobsRequest.setExpandTasks(true);
        listJobsRequest.setLimit(20L);
        Iterable<BaseJob> list = jobsAPI.list(listJobsRequest);
        while (list.iterator().hasNext()) {
            BaseJob baseJob = list.iterator().next();
            // Keeps only tasks that wrap a for-each task; a job with none yields an empty list and
            // goes straight to the whole-job conversion.
            List<Task> forEachTasks = baseJob.getSettings().getTasks().stream().filter(x -> Objects.nonNull(x.getForEachTask())).toList();
            // each for-each task becomes its own workflow, wrapped by traverse start/end nodes
            for (Task forEachTask : forEachTasks) {
                ForEachTask forEachSingleTask = forEachTask.getForEachTask();
                Task task = forEachSingleTask.getTask();
                // A new job holding only the inner task, with the outer job's id and the for-each
                // task key as its name, lets DbrConverter convert that task as a job of its own.
                BaseJob foreachJob = new BaseJob();
                foreachJob.setJobId(baseJob.getJobId());
                JobSettings jobSettings = new JobSettings();
                jobSettings.setTasks(List.of(task));
                jobSettings.setName(forEachTask.getTaskKey());
                foreachJob.setSettings(jobSettings);
                DbrConverter dbrConverter = new DbrConverter(w);
                Workflow convertWorkflow = dbrConverter.convert(foreachJob);
                // Example: converted id 42, job name etl and task key loop give id 42_etl_loop;
                // workflow name etl becomes etl_loop.
                convertWorkflow.setWorkflowId(convertWorkflow.getWorkflowId() + "_" + baseJob.getSettings().getName() + "_" + forEachTask.getTaskKey());
                convertWorkflow.setWorkflowName(convertWorkflow.getWorkflowName() + "_" + forEachTask.getTaskKey());
                List<WorkflowNode> res = convertWorkflow.getWorkflowNodes();
                // Expects at least one converted node, and an empty list throws
                // IndexOutOfBoundsException here; the first node is the one placed between the
                // traverse pair.
                WorkflowNode workflowNode = res.get(0);
                WorkflowNode startNode = new WorkflowNode();
                // Names and ids come from the first node's, e.g. node id n1 gives n1_start and
                // n1_end.
                startNode.setNodeId(workflowNode.getNodeId() + "_start");
                startNode.setNodeName(workflowNode.getNodeName() + "_start");
                startNode.setNodeType(CodeProgramType.CONTROLLER_TRAVERSE_START.getName());

                WorkflowNode endNode = new WorkflowNode();
                endNode.setNodeId(workflowNode.getNodeId() + "_end");
                endNode.setNodeName(workflowNode.getNodeName() + "_end");
                endNode.setNodeType(CodeProgramType.CONTROLLER_TRAVERSE_END.getName());
                List<RelationPackage> nodeRelations = convertWorkflow.getNodeRelations();

                // A null or empty list is replaced by a new one, which reaches the workflow only
                // through setNodeRelations below.
                if (CollectionUtils.isEmpty(nodeRelations)) {
                    nodeRelations = new ArrayList<>();
                }
                // Edges start to node and node to end put the converted node between the traverse
                // controllers.
                nodeRelations.add(RelationPackage.builder()
                        .from(startNode.getNodeId())
                        .to(workflowNode.getNodeId())
                        .reType(RelationPackage.ReType.NODE)
                        .build());
                nodeRelations.add(RelationPackage.builder()
                        .from(workflowNode.getNodeId())
                        .to(endNode.getNodeId())
                        .reType(RelationPackage.ReType.NODE)
                        .build());
                // Appended after the converted nodes, so the first node keeps index 0.
                res.add(startNode);
                res.add(endNode);
                convertWorkflow.setWorkflowNodes(res);
                convertWorkflow.setNodeRelations(nodeRelations);
                convertWorkflow.setProjectId(workflowProject.getProjectId());
                convertWorkflow.setProjectName(workflowProject.getName());
                workflowList.add(convertWorkflow);
            }
            // The original job, with all its tasks, is converted too, so its workflow follows its
            // for-each workflows in the list.
            DbrConverter dbrConverter = new DbrConverter(w);
            Workflow convertWorkflow = dbrConverter.convert(baseJob);
            convertWorkflow.setProjectId(workflowProject.getProjectId());
            convertWorkflow.setProjectName(workflowProject.getName());
            workflowList.add(convertWorkflow);
        }
        workflowProjectPackage.setWorkflowList(workflowList);
        // The package is stored in the task context as well as returned.
        taskContext.setWorkflowProjectPackage(workflowProjectPackage);
        return workflowProjectPackage;
    }


}

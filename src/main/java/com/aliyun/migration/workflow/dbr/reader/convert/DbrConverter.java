/*
 * Turns one job definition from the Databricks SDK into a Workflow. Each task becomes a
 * WorkflowNode, each task dependency becomes a node-to-node relation, and a cron schedule becomes
 * a trigger. Node ids are the job name and task key joined by an underscore, so relations can be
 * built from task keys alone without looking nodes up. For most task kinds the node script is the
 * task spec serialized to JSON. Notebook, Spark Python and SQL tasks instead fetch real content
 * through the WorkspaceClient, by workspace export or saved-query lookup, so conversion makes
 * remote calls and any exception they raise propagates out of convert.
 */
package com.aliyun.migration.workflow.dbr.reader.convert;

import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowTrigger;
import com.aliyun.migration.workflow.migration.common.utils.Base64Tool;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.databricks.sdk.WorkspaceClient;
import com.databricks.sdk.service.jobs.BaseJob;
import com.databricks.sdk.service.jobs.CleanRoomsNotebookTask;
import com.databricks.sdk.service.jobs.ConditionTask;
import com.databricks.sdk.service.jobs.CronSchedule;
import com.databricks.sdk.service.jobs.DashboardTask;
import com.databricks.sdk.service.jobs.DbtTask;
import com.databricks.sdk.service.jobs.ForEachTask;
import com.databricks.sdk.service.jobs.GenAiComputeTask;
import com.databricks.sdk.service.jobs.JobSettings;
import com.databricks.sdk.service.jobs.NotebookTask;
import com.databricks.sdk.service.jobs.PauseStatus;
import com.databricks.sdk.service.jobs.PipelineTask;
import com.databricks.sdk.service.jobs.PowerBiTask;
import com.databricks.sdk.service.jobs.PythonWheelTask;
import com.databricks.sdk.service.jobs.RunJobTask;
import com.databricks.sdk.service.jobs.Source;
import com.databricks.sdk.service.jobs.SparkJarTask;
import com.databricks.sdk.service.jobs.SparkPythonTask;
import com.databricks.sdk.service.jobs.SparkSubmitTask;
import com.databricks.sdk.service.jobs.SqlTask;
import com.databricks.sdk.service.jobs.SqlTaskFile;
import com.databricks.sdk.service.jobs.SqlTaskQuery;
import com.databricks.sdk.service.jobs.Task;
import com.databricks.sdk.service.jobs.TaskDependency;
import com.databricks.sdk.service.sql.Query;
import com.databricks.sdk.service.workspace.ExportFormat;
import com.databricks.sdk.service.workspace.ExportRequest;
import com.databricks.sdk.service.workspace.ExportResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbrConverter {

    private final static Logger log = LoggerFactory.getLogger(DbrConverter.class);

    private WorkspaceClient w;

    public DbrConverter(WorkspaceClient w) {
        this.w = w;
    }

    /**
     * Expects settings and its task collection to be present, because both are dereferenced and
     * iterated without a null check. The workflow id is the numeric job id as text, falling back
     * to the job name.
     */
    public Workflow convert(BaseJob baseJob) {
        Workflow workflow = new Workflow();
        Long jobId = baseJob.getJobId();
        //如果jobId未null，则取job名称作为该流的id
        if (Objects.isNull(jobId)) {
            workflow.setWorkflowId(baseJob.getSettings().getName());
        } else {
            workflow.setWorkflowId(jobId.toString());
        }

        JobSettings settings = baseJob.getSettings();
        String name = settings.getName();
        workflow.setWorkflowName(name);
        Collection<Task> tasks = settings.getTasks();
        List<RelationPackage> taskNodeRelations = new ArrayList<>();
        List<WorkflowNode> nodes = new ArrayList<>();
        // The kind checks below run in a fixed order, and each one overwrites nodeType and script.
        // If a task carried several kinds, the last match would win. A task matching none keeps
        // type and script unset but is still added as a node.
        for (Task task : tasks) {
            String taskKey = task.getTaskKey();
            WorkflowNode workflowNode = new WorkflowNode();
            // The id is built from the job name even when the workflow id is the numeric job id.
            // For example, job "daily_etl" with task "load" gives "daily_etl_load".
            workflowNode.setNodeId(generateNodeId(name, taskKey));
            workflowNode.setNodeName(taskKey);
            // The node is added before it is filled in; the later setters act on the same object,
            // so the list sees their changes.
            nodes.add(workflowNode);

            ConditionTask conditionTask = task.getConditionTask();
            if (Objects.nonNull(conditionTask)) {
                workflowNode.setNodeType("condition_task");
                workflowNode.setScript(BwmJsonUtil.toJsonString(conditionTask));
            }

            DashboardTask dashboardTask = task.getDashboardTask();
            if (Objects.nonNull(dashboardTask)) {
                workflowNode.setNodeType("dashboard_task");
                workflowNode.setScript(BwmJsonUtil.toJsonString(dashboardTask));
            }

            DbtTask dbtTask = task.getDbtTask();
            if (Objects.nonNull(dbtTask)) {
                workflowNode.setNodeType("dbt_task");
                workflowNode.setScript(BwmJsonUtil.toJsonString(dbtTask));
            }

            CleanRoomsNotebookTask cleanRoomsNotebookTask = task.getCleanRoomsNotebookTask();
            if (Objects.nonNull(cleanRoomsNotebookTask)) {
                workflowNode.setNodeType("clean_rooms_notebook_task");
                workflowNode.setScript(BwmJsonUtil.toJsonString(cleanRoomsNotebookTask));
            }

            ForEachTask forEachTask = task.getForEachTask();
            if (Objects.nonNull(forEachTask)) {
                workflowNode.setNodeType("for_each_task");
                workflowNode.setScript(BwmJsonUtil.toJsonString(forEachTask));
            }

            GenAiComputeTask genAiComputeTask = task.getGenAiComputeTask();
            if (Objects.nonNull(genAiComputeTask)) {
                workflowNode.setNodeType("gen_ai_compute_task");
                workflowNode.setScript(BwmJsonUtil.toJsonString(genAiComputeTask));
            }

            NotebookTask notebookTask = task.getNotebookTask();
            if (Objects.nonNull(notebookTask)) {
                workflowNode.setNodeType("notebook_task");
                String notebookPath = notebookTask.getNotebookPath();
                Source source = notebookTask.getSource();
                // Workspace-stored notebooks are exported as JUPYTER and the base64 content
                // decoded into the script. A notebook from any other source keeps its JSON spec as
                // the script.
                if (Source.WORKSPACE == source) {
                    ExportRequest exportRequest = new ExportRequest();
                    exportRequest.setFormat(ExportFormat.JUPYTER);
                    exportRequest.setPath(notebookPath);
                    ExportResponse export = w.workspace().export(exportRequest);
                    workflowNode.setScript(Base64Tool.decode(export.getContent()));
                } else {
                    workflowNode.setScript(BwmJsonUtil.toJsonString(notebookTask));
                }
                // Base parameters are copied into an Object-valued map. The map is empty rather
                // than null when the task has none, so notebook nodes always get a paramMap.
                Map<String, String> baseParameters = notebookTask.getBaseParameters();
                Map<String, Object> paramMap = new HashMap<>();
                if (baseParameters != null) {
                    paramMap.putAll(baseParameters);
                }
                workflowNode.setParamMap(paramMap);

            }

            PipelineTask pipelineTask = task.getPipelineTask();
            if (Objects.nonNull(pipelineTask)) {
                workflowNode.setNodeType("pipeline_task");
                workflowNode.setScript(BwmJsonUtil.toJsonString(pipelineTask));
            }

            PowerBiTask powerBiTask = task.getPowerBiTask();
            if (Objects.nonNull(powerBiTask)) {
                workflowNode.setNodeType("power_bi_task");
                workflowNode.setScript(BwmJsonUtil.toJsonString(powerBiTask));
            }

            PythonWheelTask pythonWheelTask = task.getPythonWheelTask();
            if (Objects.nonNull(pythonWheelTask)) {
                workflowNode.setNodeType("python_wheel_task");
                workflowNode.setScript(BwmJsonUtil.toJsonString(pythonWheelTask));
            }

            RunJobTask runJobTask = task.getRunJobTask();
            if (Objects.nonNull(runJobTask)) {
                workflowNode.setNodeType("run_job_task");
                workflowNode.setScript(BwmJsonUtil.toJsonString(runJobTask));
            }

            SparkJarTask sparkJarTask = task.getSparkJarTask();
            if (Objects.nonNull(sparkJarTask)) {
                workflowNode.setNodeType("spark_jar_task");
                workflowNode.setScript(BwmJsonUtil.toJsonString(sparkJarTask));
            }

            SparkPythonTask sparkPythonTask = task.getSparkPythonTask();
            if (Objects.nonNull(sparkPythonTask)) {
                workflowNode.setNodeType("spark_python_task");
                // The JSON spec is set first and replaced by the exported file content only when
                // the file lives in the workspace.
                workflowNode.setScript(BwmJsonUtil.toJsonString(sparkPythonTask));

                Source source = sparkPythonTask.getSource();
                if (Source.WORKSPACE == source) {
                    ExportResponse export = w.workspace().export(sparkPythonTask.getPythonFile());
                    workflowNode.setScript(Base64Tool.decode(export.getContent()));
                }
                // Parameters and file path go into custom properties, not paramMap. spark_param
                // may hold null when the task has no parameters. The dependency loop below reuses
                // this same map.
                Collection<String> parameters = sparkPythonTask.getParameters();
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("spark_param", parameters);
                paramMap.put("file_path", sparkPythonTask.getPythonFile());
                workflowNode.setCustomProperties(paramMap);
            }

            SparkSubmitTask sparkSubmitTask = task.getSparkSubmitTask();
            if (Objects.nonNull(sparkSubmitTask)) {
                workflowNode.setNodeType("spark_submit_task");
                workflowNode.setScript(BwmJsonUtil.toJsonString(sparkSubmitTask));
            }

            SqlTask sqlTask = task.getSqlTask();
            if (Objects.nonNull(sqlTask)) {
                workflowNode.setNodeType("sql_task");
                // A saved query takes precedence, and its SQL text is fetched by id. Otherwise a
                // referenced file is exported and decoded. Failing both, the task spec JSON is
                // used.
                SqlTaskQuery query = sqlTask.getQuery();
                if (Objects.nonNull(query)) {
                    Query querySingle = w.queries().get(query.getQueryId());
                    workflowNode.setScript(querySingle.getQueryText());
                } else {
                    log.warn("not found query ,use file {}", BwmJsonUtil.toJsonString(sqlTask));
                    SqlTaskFile file = sqlTask.getFile();
                    if (Objects.nonNull(file)) {
                        ExportResponse export = w.workspace().export(file.getPath());
                        workflowNode.setScript(Base64Tool.decode(export.getContent()));
                    } else {
                        workflowNode.setScript(BwmJsonUtil.toJsonString(sqlTask));
                    }
                }
                // As with notebooks, paramMap is always set, empty when the SQL task has no
                // parameters.
                Map<String, String> parameters = sqlTask.getParameters();
                Map<String, Object> paramMap = new HashMap<>();
                if (parameters != null) {
                    paramMap.putAll(parameters);
                }
                workflowNode.setParamMap(paramMap);
            }

            // Tasks without dependencies contribute no relations; their node has already been
            // added above.
            Collection<TaskDependency> dependsOn = task.getDependsOn();
            if (CollectionUtils.isEmpty(dependsOn)) {
                continue;
            }
            for (TaskDependency taskDependency : dependsOn) {
                // The custom-properties map is created only if absent, so a Spark Python node
                // keeps its entries and gains dbr_task_outcome alongside them.
                Map<String, Object> customProperties = workflowNode.getCustomProperties();
                if (customProperties == null) {
                    customProperties = new HashMap<>();
                    workflowNode.setCustomProperties(customProperties);
                }
                String outcome = taskDependency.getOutcome();
                // All dependencies write the same key, so the last non-blank outcome wins. If a
                // task depends on A with outcome "true" and on B with outcome "false", "false" is
                // stored.
                if (StringUtils.isNoneBlank(outcome)) {
                    customProperties.put("dbr_task_outcome", outcome);
                }
                // The edge points from the upstream task to this task. The upstream id is derived
                // with the same rule, so it matches that node even if the task appears later in
                // the list.
                RelationPackage taskNodeRelation = new RelationPackage();
                taskNodeRelation.setFrom(generateNodeId(name, taskDependency.getTaskKey()));
                taskNodeRelation.setTo(generateNodeId(name, taskKey));
                taskNodeRelation.setReType(RelationPackage.ReType.NODE);
                taskNodeRelations.add(taskNodeRelation);
            }
        }

        workflow.setWorkflowNodes(nodes);
        workflow.setNodeRelations(taskNodeRelations);


        CronSchedule schedule = settings.getSchedule();
        // A schedule becomes a single trigger whose name and cron are both the Quartz expression
        // and whose type is the pause status name, left unset when the schedule has none. Jobs
        // without a schedule leave the triggers unset.
        if (schedule != null) {
            PauseStatus pauseStatus = schedule.getPauseStatus();
            WorkflowTrigger workflowTrigger = new WorkflowTrigger();
            workflowTrigger.setName(schedule.getQuartzCronExpression());
            workflowTrigger.setCron(schedule.getQuartzCronExpression());
            workflowTrigger.setType(pauseStatus == null ? null : pauseStatus.name());
            // List.of yields an immutable one-element list, so callers cannot add triggers to it
            // in place.
            workflow.setTriggers(List.of(workflowTrigger));
        }

        return workflow;
    }

    /**
     * Joins the two parts with no escaping. Underscores already present in the name or key are
     * kept as they are.
     */
    private String generateNodeId(String workFlowName, String nodeName) {
        return workFlowName + "_" + nodeName;
    }


}

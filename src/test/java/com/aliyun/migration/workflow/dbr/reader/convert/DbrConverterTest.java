/*
 * Checks how DbrConverter maps a Databricks job to a Workflow: node ids, node types, scripts,
 * parameters, custom properties, edges and the cron trigger. The first test takes job 101 from
 * stubs/workspace.json through the SDK against a local server, so any script the converter looks
 * up is served from that file. The other two tests build jobs in memory to check the fallbacks for
 * a missing job id, a missing schedule and a missing pause status.
 */
package com.aliyun.migration.workflow.dbr.reader.convert;

import com.aliyun.migration.stub.DbrWorkspaceServer;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowTrigger;
import com.databricks.sdk.WorkspaceClient;
import com.databricks.sdk.core.DatabricksConfig;
import com.databricks.sdk.service.jobs.BaseJob;
import com.databricks.sdk.service.jobs.CronSchedule;
import com.databricks.sdk.service.jobs.JobSettings;
import com.databricks.sdk.service.jobs.ListJobsRequest;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DbrConverterTest {
    private static HttpServer server;
    private static WorkspaceClient w;

    @BeforeAll
    static void startWorkspace() throws Exception {
        // The data path is relative to the working directory, so the tests need
        // stubs/workspace.json to resolve from where they run.
        server = DbrWorkspaceServer.start(0, Path.of("stubs/workspace.json"));
        w = new WorkspaceClient(new DatabricksConfig().setHost("http://127.0.0.1:" + server.getAddress().getPort()).setToken("t"));
    }

    @AfterAll
    static void stopWorkspace() {
        server.stop(0);
    }

    @Test
    void convertsEachTaskKindWithItsScriptParametersEdgesAndSchedule() {
        // Only the first listed job is converted; the local server returns jobs with their tasks
        // whether or not expand_tasks is set.
        BaseJob job = w.jobs().list(new ListJobsRequest().setExpandTasks(true)).iterator().next();

        Workflow workflow = new DbrConverter(w).convert(job);

        assertEquals("101", workflow.getWorkflowId());
        assertEquals("daily_etl", workflow.getWorkflowName());
        List<WorkflowNode> nodes = workflow.getWorkflowNodes();
        assertEquals(List.of("daily_etl_ingest", "daily_etl_report", "daily_etl_check", "daily_etl_score", "daily_etl_cleanup"),
                nodes.stream().map(WorkflowNode::getNodeId).toList());
        assertEquals(List.of("notebook_task", "sql_task", "condition_task", "spark_python_task", "sql_task"),
                nodes.stream().map(WorkflowNode::getNodeType).toList());
        assertEquals("# Databricks notebook source\ndf = spark.read.table('raw.sales')\n", nodes.get(0).getScript());
        assertEquals("SELECT region, count(*) AS rows FROM sales GROUP BY region", nodes.get(1).getScript());
        // A condition task's script is its left, op and right fields as compact JSON, in that key
        // order.
        assertEquals("{\"left\":\"{{tasks.report.values.rows}}\",\"op\":\"GREATER_THAN\",\"right\":\"0\"}", nodes.get(2).getScript());
        assertEquals("import sys\nprint('etl', sys.argv[1:])\n", nodes.get(3).getScript());
        assertEquals("DELETE FROM staging.sales WHERE day < current_date()", nodes.get(4).getScript());
        assertEquals(Map.of("day", "today"), nodes.get(0).getParamMap());
        // A task with no parameters gives an empty map rather than null.
        assertEquals(Map.of(), nodes.get(1).getParamMap());
        // spark_param keeps its list value, while dbr_task_outcome is the string true or false,
        // matching the two edges that leave the condition node check.
        assertEquals(Map.of("file_path", "/Shared/etl.py", "spark_param", List.of("--day", "1"), "dbr_task_outcome", "true"),
                nodes.get(3).getCustomProperties());
        assertEquals(Map.of("dbr_task_outcome", "false"), nodes.get(4).getCustomProperties());
        assertEquals(List.of("daily_etl_ingest>daily_etl_report", "daily_etl_report>daily_etl_check",
                        "daily_etl_check>daily_etl_score", "daily_etl_check>daily_etl_cleanup"),
                workflow.getNodeRelations().stream().map(r -> r.getFrom() + ">" + r.getTo()).toList());
        WorkflowTrigger trigger = workflow.getTriggers().get(0);
        // Name and cron both carry the Quartz expression; type carries the pause status as text.
        assertEquals(List.of("0 0 2 * * ?", "0 0 2 * * ?", "UNPAUSED"), List.of(trigger.getName(), trigger.getCron(), trigger.getType()));
    }

    @Test
    void takesTheJobNameAsWorkflowIdWhenTheJobHasNone() {
        // With no job id the workflow id falls back to the job name, and with no schedule the
        // triggers list stays null, not empty.
        BaseJob job = new BaseJob().setSettings(new JobSettings().setName("adhoc").setTasks(List.of()));

        Workflow workflow = new DbrConverter(w).convert(job);

        assertEquals("adhoc", workflow.getWorkflowId());
        assertNull(workflow.getTriggers());
    }

    @Test
    void keepsAScheduleThatHasNoPauseStatus() {
        // A schedule without a pause status still yields one trigger, whose type is then null.
        BaseJob job = new BaseJob().setJobId(7L).setSettings(new JobSettings().setName("nightly").setTasks(List.of())
                .setSchedule(new CronSchedule().setQuartzCronExpression("0 0 1 * * ?")));

        WorkflowTrigger trigger = new DbrConverter(w).convert(job).getTriggers().get(0);

        assertEquals("0 0 1 * * ?", trigger.getCron());
        assertNull(trigger.getType());
    }
}

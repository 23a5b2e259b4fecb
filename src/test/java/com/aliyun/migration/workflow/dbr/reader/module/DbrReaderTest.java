/*
 * Drives DbrReader as the host does: a datasource with endpoint and token goes into a task
 * context, then init, preCheck and read run against a local server fed from stubs/workspace.json.
 * The test checks the project id and that read also stores the package in the context. It also
 * checks that a for_each_task yields an extra workflow of its inner task, wrapped by traverse
 * start and end nodes. That workflow comes before the job's own workflow, which keeps the for-each
 * task as a single node.
 */
package com.aliyun.migration.workflow.dbr.reader.module;

import com.aliyun.migration.api.WorkflowProjectPackage;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.stub.DbrWorkspaceServer;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.teleport.common.element.meta.workflow.RelationPackage;
import com.aliyun.migration.teleport.common.element.meta.workflow.Workflow;
import com.aliyun.migration.teleport.common.element.meta.workflow.WorkflowNode;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DbrReaderTest {
    private static HttpServer server;

    @BeforeAll
    static void startWorkspace() throws Exception {
        server = DbrWorkspaceServer.start(0, Path.of("stubs/workspace.json"));
    }

    @AfterAll
    static void stopWorkspace() {
        server.stop(0);
    }

    @Test
    void readsEveryJobWithEachForEachTaskAsItsOwnWorkflow() throws Exception {
        Datasource datasource = new Datasource();
        // endpoint and token are the property keys the reader reads; the port is the running
        // server's.
        datasource.setProperties(Map.of("endpoint", "http://127.0.0.1:" + server.getAddress().getPort(), "token", "t"));
        TaskContext taskContext = new TaskContext();
        taskContext.setReaderDatasource(datasource);
        DbrReader reader = new DbrReader();
        reader.init(taskContext);
        // The host only calls read after a successful preCheck, so the test keeps that order.
        assertTrue(reader.preCheck(datasource).isSuccess());

        WorkflowProjectPackage projectPackage = reader.read();

        // The same project id is copied onto workflows, as the check on forEach shows.
        assertEquals("dbr_4242", projectPackage.getWorkflowProject().getProjectId());
        assertSame(projectPackage, taskContext.getWorkflowProjectPackage());
        List<Workflow> workflows = projectPackage.getWorkflowList();
        assertEquals(List.of("101", "102_per_region_regions", "102"), workflows.stream().map(Workflow::getWorkflowId).toList());
        Workflow forEach = workflows.get(1);
        assertEquals("dbr_4242", forEach.getProjectId());
        // The inner task node comes first, then start and end nodes named from it with _start and
        // _end.
        assertEquals(List.of("regions_load_region", "regions_load_region_start", "regions_load_region_end"),
                forEach.getWorkflowNodes().stream().map(WorkflowNode::getNodeId).toList());
        assertEquals(List.of("notebook_task", "CONTROLLER_TRAVERSE_START", "CONTROLLER_TRAVERSE_END"),
                forEach.getWorkflowNodes().stream().map(WorkflowNode::getNodeType).toList());
        // Start points to the inner node and the inner node points to end; the first edge is
        // checked for type NODE.
        assertEquals(List.of("regions_load_region_start>regions_load_region", "regions_load_region>regions_load_region_end"),
                forEach.getNodeRelations().stream().map(r -> r.getFrom() + ">" + r.getTo()).toList());
        assertEquals(RelationPackage.ReType.NODE, forEach.getNodeRelations().get(0).getReType());
        assertEquals("for_each_task", workflows.get(2).getWorkflowNodes().get(0).getNodeType());
    }
}

/*
 * Runs DbrClient against a local workspace server built from a temp data file. The server and
 * client are shared, started once before all tests and stopped after them. One test checks that
 * paging collects every job in order. The other checks that an export comes back decoded and that
 * a missing path raises an error.
 */
package com.aliyun.migration.workflow.dbr.reader.client;

import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.dbr.spec.DbrJob;
import com.aliyun.migration.stub.DbrWorkspaceServer;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DbrClientTest {
    private static HttpServer server;
    private static DbrClient client;

    @BeforeAll
    static void startWorkspace(@TempDir Path dir) throws Exception {
        // With the server's default limit of 20, the 45 jobs span pages 1-20, 21-40 and 41-45, so
        // all of them appear only if next_page_token is followed.
        String jobs = IntStream.rangeClosed(1, 45).mapToObj(i -> "{\"job_id\": " + i + "}").collect(Collectors.joining(","));
        // The é makes the check depend on UTF-8 bytes inside the base64 content.
        Path data = Files.writeString(dir.resolve("workspace.json"),
                "{\"jobs\": [" + jobs + "], \"files\": {\"/Shared/a.sql\": \"SELECT 'é'\"}}");
        server = DbrWorkspaceServer.start(0, data);
        client = new DbrClient("http://127.0.0.1:" + server.getAddress().getPort(), "Bearer t");
    }

    @AfterAll
    static void stopWorkspace() {
        server.stop(0);
    }

    @Test
    void listsAllJobsPageByPage() {
        List<DbrJob> jobs = new ArrayList<>();
        client.listAllJobs(jobs, null);
        assertEquals(IntStream.rangeClosed(1, 45).mapToObj(Long::valueOf).toList(), jobs.stream().map(DbrJob::getJobId).toList());
    }

    @Test
    void exportsAWorkspaceFileDecodedAndFailsOnAMissingOne() {
        assertEquals("SELECT 'é'", client.exportWorkspace("/Shared/a.sql"));
        BwmException e = assertThrows(BwmException.class, () -> client.exportWorkspace("/Shared/missing.sql"));
        assertEquals(BwmServiceErrorCode.DBR_SERVER_CALL_FAILED, e.getErrorCode());
    }
}

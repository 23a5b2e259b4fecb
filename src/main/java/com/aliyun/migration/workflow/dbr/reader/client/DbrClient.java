/*
 * Calls a workspace REST API over HTTP, sending the stored token as the Authorization header, to
 * page through job definitions and to export a workspace file. listJobsSingle builds a request for
 * one page of at most 20 jobs with tasks expanded, sends it as the body of a GET, and maps the
 * reply to ListJobsResp. listAllJobs calls it again with each returned page token and appends jobs
 * to a list the caller owns. exportWorkspace requests a path in SOURCE format and decodes the
 * returned content. Both calls pass the raw response through parseRep, which returns the body on
 * success, null when there is no response, and throws otherwise.
 */
package com.aliyun.migration.workflow.dbr.reader.client;

import com.aliyun.migration.api.exception.BwmException;
import com.aliyun.migration.api.exception.BwmServiceErrorCode;
import com.aliyun.migration.dbr.spec.DbrJob;
import com.aliyun.migration.dbr.spec.ExportWorkspaceRequest;
import com.aliyun.migration.dbr.spec.ExportWorkspaceResp;
import com.aliyun.migration.dbr.spec.ListJobRequest;
import com.aliyun.migration.dbr.spec.ListJobsResp;
import com.aliyun.migration.workflow.migration.common.bean.HttpClientRes;
import com.aliyun.migration.workflow.migration.common.bean.HttpMethodEnum;
import com.aliyun.migration.workflow.migration.common.bean.LogLevel;
import com.aliyun.migration.workflow.migration.common.utils.Base64Tool;
import com.aliyun.migration.workflow.migration.common.utils.BwmHttpClientUtil;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;
import com.aliyun.migration.workflow.migration.common.utils.client.AbstractHttpClient;
import com.cronutils.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class DbrClient extends AbstractHttpClient {

    private final static Logger log = LoggerFactory.getLogger(DbrClient.class);

    /**
     * Paths are appended to endpoint by plain concatenation, so endpoint must carry scheme and
     * host; a trailing slash on it would produce a double slash.
     */
    private final String LIST_JOBS_URL = "/api/2.2/jobs/list";
    private final String EXPORT_WORKSPACE_URL = "/api/2.0/workspace/export";
    private final String PIPELINE_URL = "/api/2.0/pipelines/%s";

    private String endpoint;
    /**
     * Placed into the Authorization header verbatim, so it must already hold whatever scheme
     * prefix the server expects.
     */
    private String token;

    public DbrClient(String endpoint, String token) {
        this.endpoint = endpoint;
        this.token = token;
    }

    /**
     * Recurses once per page, appending each page's jobs to res in server order. It stops when a
     * page parses to null or carries no next token. With 20 jobs per page, 45 jobs take three
     * requests and three nested calls. res must be non-null and mutable.
     */
    public void listAllJobs(List<DbrJob> res, String nextPageToken) {
        ListJobsResp listJobsResp = listJobsSingle(nextPageToken);
        if (Objects.isNull(listJobsResp)) {
            return;
        }
        List<DbrJob> jobs = listJobsResp.getJobs();
        if (CollectionUtils.isNotEmpty(jobs)) {
            res.addAll(jobs);
        }
        // Reuses the parameter to carry the token for the next page.
        nextPageToken = listJobsResp.getNextPageToken();
        if (StringUtils.isEmpty(nextPageToken)) {
            return;
        }
        listAllJobs(res, nextPageToken);
    }


    public ListJobsResp listJobsSingle(String nextPageToken) {
        String url = endpoint + LIST_JOBS_URL;

        ListJobRequest request = ListJobRequest.builder().build();
        // Tasks are expanded so each returned job includes its task definitions, not only
        // job-level fields.
        request.setExpandTasks(true);
        request.setLimit(20);

        // The first page is requested without a page token; later pages pass the token from the
        // previous reply.
        if (!StringUtils.isEmpty(nextPageToken)) {
            request.setPageToken(nextPageToken);
        }

        // The request is mapped through its field annotations to JSON and sent as the body of the
        // GET.
        Map<String, Object> reqMap = BwmJsonUtil.parseMapWithAnnotation(request);
        String reqContent = BwmJsonUtil.toJsonString(reqMap);
        log.info("****** list job get request: {}, url : {}", reqContent, url);
        // execHttp supplies the header map; the lambda adds auth and returns the body via
        // parseRep, so a non-OK reply throws out of this method.
        String result = this.execHttp(header -> {
            header.put("Authorization", token);
            HttpClientRes httpClientRes = BwmHttpClientUtil.httpRequest(HttpMethodEnum.GET, url, reqContent, header,
                    LogLevel.info);
            return parseRep(httpClientRes);
        });

        return BwmJsonUtil.parseObjectWithAnnotation(result, ListJobsResp.class);
    }


    public String exportWorkspace(String path) {
        String url = endpoint + EXPORT_WORKSPACE_URL;

        ExportWorkspaceRequest sourceReq = ExportWorkspaceRequest.builder().path(path).format("SOURCE").build();

        Map<String, Object> reqMap = BwmJsonUtil.parseMapWithAnnotation(sourceReq);
        String reqContent = BwmJsonUtil.toJsonString(reqMap);
        log.info("****** export workflow file get request: {}, url : {}", reqContent, url);
        String result = this.execHttp(header -> {
            header.put("Authorization", token);
            HttpClientRes httpClientRes = BwmHttpClientUtil.httpRequest(HttpMethodEnum.GET, url, reqContent, header,
                    LogLevel.info);
            return parseRep(httpClientRes);
        });

        // 出参进行base64 解码内容
        ExportWorkspaceResp exportWorkspaceResp = BwmJsonUtil.parseObjectWithAnnotation(result,
                ExportWorkspaceResp.class);
        // The export returns content base64-encoded inside a JSON body; when content is empty, the
        // raw response text is returned instead.
        String content = exportWorkspaceResp.getContent();
        if (!StringUtils.isEmpty(content)) {
            return Base64Tool.decode(content);
        }
        return result;
    }

    /**
     * A null response yields null, an OK response yields its body, and any other response raises
     * DBR_SERVER_CALL_FAILED carrying the response body.
     */
    private String parseRep(HttpClientRes httpClientRes) {
        if (Objects.isNull(httpClientRes)) {
            log.error("http call failed,err message: {}", httpClientRes);
            return null;
        }
        if (Boolean.TRUE.equals(httpClientRes.isOk())) {
            return httpClientRes.getResponseBody();
        }
        log.error("http call failed,err message: {}", httpClientRes);
        throw BwmException.asBwmException(BwmServiceErrorCode.DBR_SERVER_CALL_FAILED, httpClientRes.getResponseBody());
    }
}

/*
 * Stand-in of the host's HTTP helper, on java.net.http: a GET sends the JSON body's fields as the
 * query string; a 2xx status is ok. A call that fails to connect gives null.
 */
package com.aliyun.migration.workflow.migration.common.utils;

import com.aliyun.migration.workflow.migration.common.bean.HttpClientRes;
import com.aliyun.migration.workflow.migration.common.bean.HttpMethodEnum;
import com.aliyun.migration.workflow.migration.common.bean.LogLevel;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BwmHttpClientUtil {
    private static final Logger log = LoggerFactory.getLogger(BwmHttpClientUtil.class);

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public static HttpClientRes httpRequest(HttpMethodEnum method, String url, String content,
            Map<String, String> header, LogLevel logLevel) {
        Map<?, ?> fields = BwmJsonUtil.parseObjectWithAnnotation(content, Map.class);
        String query = fields == null ? "" : fields.entrySet().stream()
                .map(e -> encode(e.getKey()) + "=" + encode(e.getValue()))
                .collect(Collectors.joining("&", "?", ""));
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + query))
                .method(method.name(), HttpRequest.BodyPublishers.noBody());
        header.forEach(request::header);
        try {
            HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
            log.info("{} {} answered {}", method, url, response.statusCode());
            return new HttpClientRes(response.statusCode() / 100 == 2, response.body());
        } catch (IOException e) {
            log.error("{} {} failed", method, url, e);
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static String encode(Object value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }
}

/*
 * Stand-in of the host's HTTP result: whether the call succeeded, and the response body.
 */
package com.aliyun.migration.workflow.migration.common.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class HttpClientRes {
    private Boolean ok;
    private String responseBody;

    public Boolean isOk() {
        return ok;
    }
}

package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Answer of a workspace export call; content is base64.
 */
@Data
public class ExportWorkspaceResp {
    @JsonProperty("content")
    private String content;
}

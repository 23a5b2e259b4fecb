/*
 * Lombok adds accessors, equality and a builder; Jackson writes the two fields under their
 * @JsonProperty names.
 */
package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Data;

/**
 * Query of one workspace export call.
 */
@Data
@Builder
public class ExportWorkspaceRequest {
    @JsonProperty("path")
    private String path;

    @JsonProperty("format")
    private String format;
}

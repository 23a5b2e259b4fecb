/*
 * Lombok gives the three query fields accessors and a builder; Jackson maps them to the snake-case
 * keys expand_tasks, limit and page_token.
 */
package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Data;

/**
 * Query of one jobs list call.
 */
@Data
@Builder
public class ListJobRequest {
    @JsonProperty("expand_tasks")
    private Boolean expandTasks;

    @JsonProperty("limit")
    private Integer limit;

    @JsonProperty("page_token")
    private String pageToken;
}

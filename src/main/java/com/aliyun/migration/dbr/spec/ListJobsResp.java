package com.aliyun.migration.dbr.spec;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * One page of the jobs list answer.
 */
@Data
public class ListJobsResp {
    @JsonProperty("jobs")
    private List<DbrJob> jobs;

    @JsonProperty("next_page_token")
    private String nextPageToken;
}

package com.aliyun.migration.dbr.spec;

import com.databricks.sdk.service.jobs.BaseJob;

/**
 * One job as the jobs list answer carries it: job_id, and settings with name and tasks.
 */
public class DbrJob extends BaseJob {
}

/*
 * Stand-in of the host's HTTP methods: only the one this plug-in calls.
 */
package com.aliyun.migration.workflow.migration.common.bean;

public enum HttpMethodEnum {
    GET
}

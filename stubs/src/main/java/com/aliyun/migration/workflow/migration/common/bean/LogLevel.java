/*
 * Stand-in of the host's log levels for HTTP calls: only the one this plug-in passes.
 */
package com.aliyun.migration.workflow.migration.common.bean;

public enum LogLevel {
    info
}

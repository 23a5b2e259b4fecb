/*
 * Holds nothing but a class-level SLF4J logger.
 */
package com.aliyun.migration.workflow.dbr.reader.handle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenapiHandle {
    private static final Logger log = LoggerFactory.getLogger(OpenapiHandle.class);
}

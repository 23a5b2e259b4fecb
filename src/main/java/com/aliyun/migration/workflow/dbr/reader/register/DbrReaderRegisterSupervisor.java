/*
 * Registers DbrReader's class name under the keyword dbr-reader through the static
 * BwmPluginRegisterSupervisor.register, logging any exception instead of propagating it.
 */
package com.aliyun.migration.workflow.dbr.reader.register;

import com.aliyun.migration.workflow.dbr.reader.module.DbrReader;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DbrReaderRegisterSupervisor implements BwmPluginRegisterSupervisor {
    private static final Logger log = LoggerFactory.getLogger(DbrReaderRegisterSupervisor.class);

    @Override
    public String keyword() {
        return "dbr-reader";
    }

    @Override
    public void register() {
        try {
            // keyword() supplies both the registered key and the logged one, so they always match.
            BwmPluginRegisterSupervisor.register(keyword(), DbrReader.class.getName());
        } catch (Exception e) {
            log.error("failed to register:{} reader error:", keyword(), e);
        }
    }
}

/*
 * Checks the service registration: ServiceLoader must find DbrReaderRegisterSupervisor through the
 * provider configuration, and its register call must put DbrReader's class name into the shared
 * PLUGINS map under dbr-reader.
 */
package com.aliyun.migration.workflow.dbr.reader.register;

import com.aliyun.migration.workflow.dbr.reader.module.DbrReader;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;

import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DbrReaderRegisterSupervisorTest {

    @Test
    void serviceLoaderFindsTheSupervisorWhichRegistersDbrReader() {
        // Other supervisors on the class path are skipped; orElseThrow fails the test when none is
        // found.
        BwmPluginRegisterSupervisor supervisor = ServiceLoader.load(BwmPluginRegisterSupervisor.class).stream()
                .map(ServiceLoader.Provider::get)
                .filter(DbrReaderRegisterSupervisor.class::isInstance)
                .findFirst().orElseThrow();
        supervisor.register();
        assertEquals(DbrReader.class.getName(), BwmPluginRegisterSupervisor.PLUGINS.get("dbr-reader"));
    }
}

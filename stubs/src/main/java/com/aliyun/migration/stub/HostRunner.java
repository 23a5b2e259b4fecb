/*
 * Plays the host's part and no more: loads the plug-ins through ServiceLoader, creates the reader
 * registered as "dbr-reader", runs init and preCheck, and only when that succeeds reads and prints
 * the package as JSON. The account ID is what the SDK reads from DATABRICKS_ACCOUNT_ID.
 * Usage: HostRunner ENDPOINT TOKEN
 */
package com.aliyun.migration.stub;

import com.alibaba.cola.dto.Response;
import com.aliyun.migration.api.context.TaskContext;
import com.aliyun.migration.api.plugin.Reader;
import com.aliyun.migration.teleport.common.element.meta.Datasource;
import com.aliyun.migration.workflow.migration.common.spi.BwmPluginRegisterSupervisor;
import com.aliyun.migration.workflow.migration.common.utils.BwmJsonUtil;

import java.util.Map;
import java.util.ServiceLoader;

public class HostRunner {

    public static void main(String[] args) throws Exception {
        for (BwmPluginRegisterSupervisor supervisor : ServiceLoader.load(BwmPluginRegisterSupervisor.class)) {
            supervisor.register();
        }
        String className = BwmPluginRegisterSupervisor.PLUGINS.get("dbr-reader");
        Reader reader = (Reader) Class.forName(className).getDeclaredConstructor().newInstance();
        Datasource datasource = new Datasource();
        datasource.setProperties(Map.of("endpoint", args[0], "token", args[1]));
        TaskContext taskContext = new TaskContext();
        taskContext.setReaderDatasource(datasource);
        reader.init(taskContext);
        Response response = reader.preCheck(datasource);
        System.out.println("preCheck: " + BwmJsonUtil.toJsonString(response));
        if (response.isSuccess()) {
            System.out.println(BwmJsonUtil.toJsonString(reader.read()));
        }
    }
}

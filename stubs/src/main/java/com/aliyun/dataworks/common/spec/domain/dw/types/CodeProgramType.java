/*
 * Stand-in of the host's node type list: only the types this plug-in sets.
 */
package com.aliyun.dataworks.common.spec.domain.dw.types;

public enum CodeProgramType {
    CONTROLLER_TRAVERSE_START,
    CONTROLLER_TRAVERSE_END;

    public String getName() {
        return name();
    }
}

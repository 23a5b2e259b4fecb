/*
 * Stand-in of the host's edge between two workflow nodes.
 */
package com.aliyun.migration.teleport.common.element.meta.workflow;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RelationPackage {
    private String from;
    private String to;
    private ReType reType;

    public enum ReType {
        NODE
    }
}

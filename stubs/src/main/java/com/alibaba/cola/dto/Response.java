/*
 * Stand-in of the host's response type: only what this plug-in and the runner use.
 */
package com.alibaba.cola.dto;

import lombok.Data;

@Data
public class Response {
    private boolean success;
    private String errCode;
    private String errMessage;
}

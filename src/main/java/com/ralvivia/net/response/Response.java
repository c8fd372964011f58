/*
 * Shared fields that the typed replies extend; the service base routes callbacks by code.
 */
package com.ralvivia.net.response;

/* 接口返回的公共部分：code为0表示成功，否则msg是错误信息 */
public class Response {
    public int code;
    public String msg;
}

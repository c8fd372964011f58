/*
 * Receives either a parsed response or an error code, message and cause, always on the main
 * thread.
 */
package com.ralvivia.net;

public interface IOpenApiDataServiceCallback<T> {
    void onGetData(T data);

    void onGetError(int errorCode, String errorMsg, Throwable error);
}

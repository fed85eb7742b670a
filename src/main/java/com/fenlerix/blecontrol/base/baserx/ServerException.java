/*
 * Checked exception that signals a server-side error and carries only a detail message.
 */
package com.fenlerix.blecontrol.base.baserx;

/**
 * Describe:服务器异常
 *
 */

public class ServerException extends Exception {

    public ServerException(String detailMessage) {
        super(detailMessage);
    }

}

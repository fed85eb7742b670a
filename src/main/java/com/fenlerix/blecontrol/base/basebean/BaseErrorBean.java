/*
 * Holds a serializable server result: a return code, an error message, a success flag and an
 * untyped payload, each read and written through plain accessors.
 */
package com.fenlerix.blecontrol.base.basebean;

import java.io.Serializable;

/**
 * des:数据错误Bean
 */

public class BaseErrorBean implements Serializable {

    private int code;                       //返回码
    private String msg;                       //错误信息
    private boolean IsSuccess;
    private Object  Data;

    /**
     * Accessor names differ from the fields: the return code is stored in code and the error
     * message in msg.
     */
    public int getReturnCode() {
        return code;
    }

    public void setReturnCode(int returnCode) {
        this.code = returnCode;
    }

    public String getErrorMessage() {
        return msg;
    }

    public void setErrorMessage(String errorMessage) {
        this.msg = errorMessage;
    }

    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setSuccess(boolean success) {
        IsSuccess = success;
    }

    public Object getData() {
        return Data;
    }

    public void setData(Object data) {
        Data = data;
    }
}

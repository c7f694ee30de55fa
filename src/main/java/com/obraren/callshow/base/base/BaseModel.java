/*
 * Common response envelope; isFailure treats any non-zero code as a failure, for example code 500.
 */
package com.obraren.callshow.base.base;

/**
 * 接口返回的公共部分：{"code":0,"msg":"","data":...}
 */
public class BaseModel {

    /**
     * 0 表示成功；没有 code 的返回也按成功处理
     */
    private int code;
    private String msg;

    public boolean isFailure() {
        return code != 0;
    }
}

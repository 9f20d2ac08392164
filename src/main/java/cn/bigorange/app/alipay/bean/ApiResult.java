/*
 * Generic serializable wrapper for responses; of its three fields, only data has a getter here.
 */
package cn.bigorange.app.alipay.bean;

import java.io.Serializable;

/**
 * 服务器统一返回结果：code、message、data
 */
public class ApiResult<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer code;
    private String message;
    private T data;

    public T getData() {
        return data;
    }
}

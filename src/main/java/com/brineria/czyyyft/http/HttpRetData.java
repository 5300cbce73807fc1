package com.brineria.czyyyft.http;

/**
 * HTTP响应结果封装类，用于承载服务器返回的数据。
 * 包含文本内容、错误信息和原始二进制数据。
 */
public class HttpRetData {

    /**
     * 文本形式的响应内容。
     */
    public String content;

    /**
     * 错误信息描述。
     */
    public String err_msg;

    /**
     * 原始二进制数据。
     */
    public byte[] databuffer;

    /**
     * 构造函数，初始化所有字段为空值。
     */
    public HttpRetData() {
        content = "";          // 默认为空字符串
        err_msg = "";          // 默认为空字符串
        databuffer = null;     // 默认为 null
    }
}

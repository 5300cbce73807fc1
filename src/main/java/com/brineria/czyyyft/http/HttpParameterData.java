package com.brineria.czyyyft.http;

/**
 * HTTP请求参数包装类，可附带文件相关信息。
 */
public class HttpParameterData {

    /**
     * 参数字符串。
     */
    public String parameterString;

    /**
     * 文件类型。
     */
    public String typeofFile;

    /**
     * 文件名。
     */
    public String filename;

    /**
     * 文件文本。
     */
    public String filetext;

    /**
     * 全名。
     */
    public String fullname;

    /**
     * 构造函数，只设置参数字符串，其余字段为空字符串。
     * 
     * @param parameterString 参数字符串
     */
    public HttpParameterData(String parameterString) {
        this(parameterString, "", "", "", "");
    }

    /**
     * 构造函数，设置全部字段。
     * 
     * @param parameterString 参数字符串
     * @param typeofFile      文件类型
     * @param filename        文件名
     * @param filetext        文件文本
     * @param fullname        全名
     */
    public HttpParameterData(String parameterString, String typeofFile, String filename, String filetext, String fullname) {
        this.parameterString = parameterString;
        this.typeofFile = typeofFile;
        this.filename = filename;
        this.filetext = filetext;
        this.fullname = fullname;
    }
}

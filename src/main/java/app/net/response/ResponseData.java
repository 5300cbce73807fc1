/*
 * Holds a response's status, message, headers, payload and signing fields as public values.
 */
package app.net.response;

import java.util.Map;

public class ResponseData {

    public String status;

    public String message;

    public Map<String, String> headers;

    public String payload;

    public String timestamp;

    public String requestId;

    public String signature;

}

/*
 * Holds a server response: a return message, an order code and message, a payload and extra data,
 * all as public strings with accessors.
 */
package app.pay.dialog;

public class ResponseData {
    /**
     * Has no setter, so it is filled only through the public field.
     */
    public String returnMessage;
    public String orderCode ;
    public String orderMessage;
    public String payload;
    public String extraData;
    public void setOrderCode(String code) {
        this.orderCode = code;
    }

    public void setPayload(String info) {
        this.payload = info;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getPayload() {
        return payload;
    }

    public void setOrderMessage(String msg) {
        this.orderMessage = msg;
    }

    public String getReturnMessage() {
        return returnMessage;
    }

    public void setExtraData(String data) {
        this.extraData = data;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getOrderMessage() {
        return orderMessage;
    }
}

package app.wxpay;

/**
 * An order the server created: the order string for the pay SDK and its trade number.
 */
public class WxOrder {
    public String orderInfo;
    public String outTradeNo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }
}

/*
 * A plain holder of seven public fields, read through two sets of getters: one named for page
 * navigation and one that reads the very same fields under payment-request names, so writing a
 * field changes what both of its getters return.
 */
package app.core.feature.entity;

public class PageInfo {

    public String name;
    public String title;
    public int pageIndex;
    public String targetPage;
    public String itemId;
    public String entry;
    public String content;


    public String getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getEntry() {
        return entry;
    }

    public String getTargetPage() {
        return targetPage;
    }

    /*
     * The WeChat pay request over the same fields.
     */
    public String getOutTradeNo() {
        // Returns the same field as getName(), so the two values can never differ.
        return name;
    }

    public String getSign() {
        return title;
    }

    /**
     * Shares the int pageIndex field, so the timestamp is limited to the int range.
     */
    public int getTimeStamp() {
        return pageIndex;
    }

    public String getPrepayId() {
        return targetPage;
    }

    public String getAppId() {
        return itemId;
    }

    public String getPartnerId() {
        return entry;
    }

    public String getNonceStr() {
        return content;
    }
}

/*
 * Describes one payment option, and getTypeLabel turns its numeric type into a display label.
 */
package app.pay.dialog;

public class PayType {

    public String payCode;
    public String payName;
    public int payType;
    public String iconUrl;
    public String label;

    public void setPayCode(String payCode) { this.payCode = payCode; }

    public String getPayCode() {
        return payCode;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayType(int payType) { this.payType = payType; }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public void setIconUrl(String url) { this.iconUrl = url; }

    /**
     * Returns a Chinese label: 0 WeChat Pay, 1 Alipay, 2 WeChat scan, 3 Alipay scan, 99 created
     * manually by support, 101 verification code, and anything else unknown; an unset payType is
     * 0, so it reads as WeChat Pay.
     */
    public String getTypeLabel() {
        if (payType == 0) {
            return "微信支付";
        } if (payType == 1) {
            return "支付宝支付";
        } else  if (payType == 2) {
            return "微信扫码";
        } else  if (payType == 3) {
            return "支付宝扫码";
        } else  if (payType == 99) {
            return "客服手动生成";
        } else  if (payType == 101) {
            return "验证码";
        }
        return "未知";
    }

    public String getIconUrl() { return iconUrl; }
}

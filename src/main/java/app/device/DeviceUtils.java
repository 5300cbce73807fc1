/*
 * Gathers device facts and builds values derived from them: a cached device UUID, a brand tag, a
 * system-info string, the digest of the app's signing certificate, and HMAC-SHA1 signed query
 * strings, plus bitmap, random-value and app-store helpers. getDeviceUuid combines
 * getDeviceFingerprint with a serial and MAC pair or the secure Android ID, and caches the result
 * in the static initialized and deviceId fields. buildSignedQuery sorts the request parameters,
 * appends the certificate MD5 from getAppSignatureMd5, and signs through hmacSha1Sign with
 * MyApplication.signKey. openAppMarket picks a store route from getRomBrandTag, and for one group
 * of tags it also uses getPackageVersionCode and startViewIntent.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import app.core.feature.ui.ToastUtil;

import com.brineria.czyyyft.application.MyApplication;

import androidx.core.content.ContextCompat;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * DeviceUtils <br>
 * <p>本类提供了一些常用的功能
 * <ul>
 * <p>1、获取UUID</p>
 * <p>2、获取手机Rom信息</p>
 * <p>3、获取apk证书文件</p>
 * <p>4、打开指定链接</p>
 * <p>5、跳到应用市场</p>
 * <p>6、获取手机的wlan0的mac地址</p>
 * <p>7、sha1加密</p>
 * <p>8、HmacSHA1加密 并Base64</p>
 * <p/>
 */
public class DeviceUtils {

    /**
     * Returns the build display label; getSystemInfo appends it directly after the HarmonyOS
     * marker.
     */
    public static String getBuildDisplay() {
        return Build.DISPLAY;
    }

    /**
     * SHA1 加密
     *
     * @param strSrc 要加密的字符串
     **/
    public static String sha1(String strSrc) {
        MessageDigest md = null;
        byte bt[] = null;
        try {
            // strSrc.getBytes() encodes with the platform default charset, and a null strSrc
            // throws a NullPointerException that is not caught here.
            md = MessageDigest.getInstance("SHA-1");
            md.update(strSrc.getBytes());
            bt = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // bt stays null only when SHA-1 is unavailable, and callers then get an empty string
        // instead of the 40 uppercase hex characters of a 20-byte digest.
        if (bt != null) {
            return bytesToHexUpper(bt);
        } else {
            return "";
        }
    }

    /**
     * 判定手机是否运行在鸿蒙
     */
    public static boolean isHarmonyOs() {
        // The vendor build class is looked up by reflection so this code still loads on devices
        // without it. Any failure, such as a missing class or method or an invocation error, is
        // swallowed and reported as false.
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // If getOsBrand is static, the receiver argument is ignored; otherwise the call throws
            // and the method returns false.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            // The comparison ignores case, so "Harmony" and "HARMONY" also count.
            return osBrand != null && "harmony".equalsIgnoreCase(osBrand.toString());
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * encode selects the output. With 1, the result is a "?"-prefixed query string that ends in a
     * URL-encoded signal parameter. With any other value, only the raw Base64 signature is
     * returned.
     */
    public static String buildSignedQuery(Map<String, String> params, int encode) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        String query = "";
        // Copying into a TreeMap orders the keys by natural String order, so the signature does
        // not depend on the caller's iteration order. A null key makes this copy throw.
        TreeMap<String, String> treeMap = new TreeMap<String, String>(params);
        Iterator<Map.Entry<String, String>> it = treeMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // The signal parameter itself and empty values are left out, and a null value throws
            // here. Each kept pair is followed by "&"; for example {b=2, a=1, c=""} gives
            // "a=1&b=2&".
            if (!key.equals("signal") && !value.equals("")) {
                query += key + "=" + value + "&";
            }
        }
        // 签名内容带上应用签名，但返回的查询串中不带
        String signData = query + "appsignature=" + getAppSignatureMd5();
        // Values are concatenated as given, without URL-encoding, in both the signed data and the
        // returned query.
        if (encode == 1) {
            return "?" + query + "&signal=" + hmacSha1Sign(signData, MyApplication.signKey, encode);
        } else {
            return hmacSha1Sign(signData, MyApplication.signKey, encode);
        }

    }

    /**
     * Signs signData with HMAC-SHA1 keyed by the UTF-8 bytes of key. The 20-byte MAC comes back as
     * Base64, which is 28 characters including one '=' pad.
     */
    public static String hmacSha1Sign(String signData, String key, int encode) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException {

        byte[] data = key.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec secretKey = new SecretKeySpec(data, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(secretKey);
        byte[] text = signData.getBytes(StandardCharsets.UTF_8);
        // Compute digest
        byte[] digest = mac.doFinal(text);
        // Base64.DEFAULT wraps lines and ends with a newline, so CR and LF are stripped to leave a
        // single token.
        String signature = Base64.encodeToString(digest, Base64.DEFAULT).replaceAll("[\r\n]", "");
        // With encode 1, the '+', '/' and '=' characters become percent escapes so the signature
        // can sit in a URL query.
        if (encode == 1) {
            signature = URLEncoder.encode(signature, "UTF-8");
        }
        return signature;


    }

    /**
     * Returns two lowercase hex digits per byte, or null for a null array; for example {0x0A,
     * (byte)0xFF} gives "0aff".
     */
    public static String bytesToHexLower(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder buffer = new StringBuilder(bytes.length * 2);
        for (int b : bytes) {
            // Masking with 0xff maps negative bytes into 0..255, so -1 prints as "ff" rather than
            // "-1".
            b = b & 0xff;
            String hex = Integer.toString(b, 16);
            // A single-digit value gets a leading zero so that every byte takes exactly two
            // characters.
            if (hex.length() == 1)
                buffer.append('0');
            buffer.append(hex);
        }

        return buffer.toString();
    }

    /**
     * Computes the id once per process and returns the cached deviceId on later calls. ctx is only
     * read on Android O and above.
     */
    public static String getDeviceUuid(Context ctx) {
        if (initialized) {
            return deviceId;
        }
        initialized = true;

        String psuedoID = getDeviceFingerprint();
        String deviceUuid = "kaouyu";
        // Below Android O, the hardware serial is read by reflection and prefixed with the wlan0
        // MAC address when one is found. From O on, the secure ANDROID_ID setting is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            deviceUuid = "serial";
            try {
                // SERIAL is read as a static field through reflection. Any failure leaves the
                // "serial" placeholder in place.
                Object obj = Build.class.getField("SERIAL").get(null);
                if (obj != null) {
                    deviceUuid = obj.toString();
                } else {
                    deviceUuid = "kaouyu";
                }
            } catch (Exception exception) {
            }
            String macAddress = getWlanMacAddress();
            if (!TextUtils.isEmpty(macAddress)) {
                deviceUuid = macAddress + deviceUuid;
            }
        } else {
            deviceUuid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Empty inputs are replaced by fixed placeholders so that hashCode always has a string to
        // work on.
        if (TextUtils.isEmpty(psuedoID)) {
            psuedoID = "PsuedoID";
        }
        if (TextUtils.isEmpty(deviceUuid)) {
            deviceUuid = "kaouyu";
        }
        // The two 32-bit String hash codes are widened to the UUID's 64-bit halves. Each half
        // therefore carries at most 32 bits of variation, and a negative hash sign-extends,
        // filling the upper 32 bits with ones.
        deviceId = new UUID(psuedoID.hashCode(), deviceUuid.hashCode()).toString();

        return deviceId;
    }

    /**
     * 用指定应用打开Uri（用于Oppo应用市场）
     *
     * @param uri       要打开的Uri
     * @param pkgName   处理该Uri的应用包名
     * @return 是否成功打开
     */
    public static boolean startViewIntent(Activity context, Uri uri, String pkgName) {
        // Any exception, including the case where no activity in pkgName can handle the Uri, shows
        // a toast and yields false.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Restricting the intent to pkgName means only that app may resolve the Uri.
            intent.setPackage(pkgName);
            intent.setData(uri);
            // FLAG_ACTIVITY_NEW_TASK starts the target activity in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            ToastUtil.showToast("\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5Oppo\u5e94\u7528\u5e02\u573a");
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Each of the n characters is a lowercase letter or a digit with even odds. nextInt(26)+97
     * spans 'a' to 'z', and the digit branch appends the int 0..9 as text. A single digit
     * therefore has a 1/20 chance per position and a single letter a 1/52 chance. An n of zero or
     * less yields an empty string.
     */
    public static String randomAlphanumeric(int n) {
        StringBuilder sb = new StringBuilder();
        Random r = new Random();
        for (int i = 0; i < n; i++) {
            // nextInt(2) already returns 0 or 1, so the % 2 leaves the value unchanged.
            if (r.nextInt(2) % 2 == 0)
            {
                sb.append((char) (r.nextInt(26) + 97));
            } else {
                sb.append(r.nextInt(10));
            }
        }
        return sb.toString();
    }

    /**
     * 获取指定包名的签名信息
     *
     * @param context
     * @param packageName 包名
     * @return Signature[]
     */
    public static Signature[] getPackageSignatures(Context context, String packageName) {
        // Returns null for a null or empty packageName, for a package that is not installed, or
        // when PackageInfo carries no signatures.
        Signature[] signatures = null;
        if (packageName != null && packageName.length() != 0) {
            try {
                PackageManager packageManager = context.getPackageManager();
                // GET_SIGNATURES is the flag that fills packageInfo.signatures; without it the
                // field is left null.
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatures = null != packageInfo ? packageInfo.signatures : null;
            } catch (PackageManager.NameNotFoundException namenotfoundexception) {
            }
        }
        return signatures;
    }

    /**
     * 跳转到应用市场某一应用页
     *
     * @param context
     */
    public static void openAppMarket(Activity context) {
        String marketCondition = getRomBrandTag();
        // Each branch sets toastMsg before its startActivity call so that the catch block can name
        // the store that failed. The generic branch leaves it empty, which selects the default
        // message.
        String toastMsg = "";
        try {
            // The HarmonyOS tag shares this route, which sends the app package name as an extra to
            // that store's detail action.
            if (marketCondition.equals("isHuawei") || marketCondition.equals("isHarmony")) {
                // 华为
                toastMsg = "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u534e\u4e3a\u5e94\u7528\u5e02\u573a";
                Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                intent.setPackage("com.huawei.appmarket");
                intent.putExtra("APP_PACKAGENAME", "com.brineria.czyyyft");
                context.startActivity(intent);
            } else if (marketCondition.equals("isHonor")) {
                // 荣耀
                toastMsg = "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u8363\u8000\u5e94\u7528\u5e02\u573a";
                Uri uriValue = Uri.parse("honormarket://details?id=com.brineria.czyyyft");
                Intent intent = new Intent("android.intent.action.VIEW", uriValue);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (marketCondition.equals("isOppo")
                    || marketCondition.equals("isOnePlus")
                    || marketCondition.equals("isRealme")) {
                // OPPO
                if (getPackageVersionCode(context, "com.heytap.market") >= 84000) {
                    Uri imgUri = Uri.parse("oaps://mk/developer/comment?pkg=com.brineria.czyyyft");
                    startViewIntent(context, imgUri, "com.heytap.market");
                    return;
                }
                if (getPackageVersionCode(context, "com.oppo.market") >= 84000) {
                    Uri imgUri = Uri.parse("oaps://mk/developer/comment?pkg=com.brineria.czyyyft");
                    startViewIntent(context, imgUri, "com.oppo.market");
                    return;
                }
                toastMsg = "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5Android\u5e94\u7528\u5e02\u573a";
                Uri uriValue = Uri.parse("market://details?id=com.brineria.czyyyft");
                Intent intent = new Intent("android.intent.action.VIEW", uriValue);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (marketCondition.equals("isVivo")) {
                // vivo
                toastMsg = "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5Vivo\u5e94\u7528\u5e02\u573a";
                Uri uriValue = Uri.parse("market://details?id=com.brineria.czyyyft&th_name=need_comment");
                Intent intent = new Intent("android.intent.action.VIEW", uriValue);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.bbk.appstore");
                context.startActivity(intent);
            } else if (marketCondition.equals("isXiaomi")) {
                // 小米
                toastMsg = "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5\u5c0f\u7c73\u5e94\u7528\u5e02\u573a";
                Uri uriValue = Uri.parse("mimarket://comments?id=com.brineria.czyyyft");
                Intent intent = new Intent("android.intent.action.VIEW", uriValue);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // CATEGORY_BROWSABLE together with setPackage limits resolution of the
                // custom-scheme link to that single store.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setPackage("com.xiaomi.market");
                context.startActivity(intent);
            } else {
                // 其他
                Uri uriValue = Uri.parse("market://details?id=com.brineria.czyyyft");
                Intent intent = new Intent("android.intent.action.VIEW", uriValue);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception from the launch, such as ActivityNotFoundException when the target
            // store is absent, shows the branch's message or the default one.
            ToastUtil.showToast(toastMsg.equals("") ? "\u60a8\u7684\u624b\u673a\u6ca1\u6709\u5b89\u88c5Android\u5e94\u7528\u5e02\u573a" : toastMsg);
            e.printStackTrace();
        }
    }

    /**
     * 获取手机wlan0的mac地址
     */
    public static String getWlanMacAddress() {
        // Returns null when no interface is named wlan0, or when enumerating the interfaces throws
        // a SocketException.
        String mac = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf.getName().equals("wlan0")) {
                    StringBuilder builer = new StringBuilder();
                    byte[] bs = intf.getHardwareAddress();
                    // Each byte is printed as two lowercase hex digits, and the bytes are joined
                    // by colons; for example {0x02, 0x00, (byte)0xAB} gives "02:00:ab".
                    String tmp = Integer.toHexString((bs[0]) & 0xff);
                    if (tmp.length() == 1) {
                        builer.append('0');
                    }
                    builer.append(tmp);
                    for (int idx = 1; idx < bs.length; ++idx) {
                        String tmp2 = Integer.toHexString((bs[idx]) & 0xff);
                        builer.append(':');
                        if (tmp2.length() == 1) {
                            builer.append('0');
                        }
                        builer.append(tmp2);
                    }
                    mac = builer.toString();
                    // Stops at the first interface named wlan0.
                    break;
                }
            }
        } catch (SocketException ex) {
        }
        return mac;
    }

    /**
     * 获取手机品牌标识
     */
    public static String getRomBrandTag() // 获取手机品牌信息
    {
        // A null Build.BRAND yields an empty string.
        String brand = Build.BRAND;
        if (brand == null) {
            return "";
        }
        String marketCondition = "";
        // The brand is lower-cased with the default locale and then matched exactly. A brand not
        // listed below leaves the tag empty.
        brand = brand.toLowerCase();
        // Some tags are shared by several brand strings, here and below. openAppMarket compares
        // these exact tag strings, so renaming a tag breaks that dispatch.
        if (brand.equals("huawei") || brand.equals("nova")) {// 华为手机信息
            marketCondition = "isHuawei";
        } else if (brand.equals("harmony")) {// 鸿蒙手机信息
            marketCondition = "isHarmony";
        } else if (brand.equals("honor")) { // 荣耀手机信息
            marketCondition = "isHonor";
        } else if (brand.equals("xiaomi") || brand.equals("redmi")) {// 小米
            marketCondition = "isXiaomi";
        } else if (brand.equals("oppo")) { // oppo
            marketCondition = "isOppo";
        } else if (brand.equals("vivo")) { // vivo
            marketCondition = "isVivo";
        } else if (brand.equals("meizu")) { // meizu
            marketCondition = "isMeizu";
        } else if (brand.equals("samsung")) { // samsung 三星
            marketCondition = "isSamsung";
        } else if (brand.equals("letv") || brand.equals("lemobile")) { // letv 乐视
            marketCondition = "isLetv";
        } else if (brand.equals("smartisan")) { // smartisan 锤子坚果
            marketCondition = "isChuizi";
        } else if (brand.equals("sony")) { // sony 索尼
            marketCondition = "isSony";
        } else if (brand.equals("oneplus")) {
            marketCondition = "isOnePlus";
        } else if (brand.equals("realme")) {
            marketCondition = "isRealme";
        } else if (brand.equals("lenovo")) {
            marketCondition = "isLenovo";
        } else if (brand.equals("lg")) {
            marketCondition = "isLg";
        } else if (brand.equals("htc")) {
            marketCondition = "isHtc";
        } else if (brand.equals("zte")) {
            marketCondition = "isZte";
        } else if (brand.equals("coolpad")) {
            marketCondition = "isCoolpad";

        }
        return marketCondition;
    }

    /**
     * 获取手机系统信息
     *
     * @return 语言#系统版本#机型#品牌，鸿蒙系统再追加鸿蒙版本
     */
    public static String getSystemInfo() {
        // Joins language, release, model and brand with '#', for example "en#12#ABC#xyz". On
        // HarmonyOS it appends "#HarmonyOS" followed directly by the display label, with no
        // separator between them.
        Locale locale = Locale.getDefault();
        // 语言
        String systemInfo = locale.getLanguage() + "#";
        // 系统版本
        systemInfo += Build.VERSION.RELEASE + "#";
        // 机型
        systemInfo += Build.MODEL + "#";
        systemInfo += Build.BRAND;
        if (isHarmonyOs()) {
            // 鸿蒙版本名
            systemInfo += "#HarmonyOS" + getBuildDisplay();
        }
        return systemInfo;
    }

    /**
     * 获取当前APK文件的签名信息
     */
    public static String getAppSignatureMd5() {
        // Hashes the first signing certificate of the fixed package name with MD5 and returns 32
        // lowercase hex characters. If the signatures array is null or empty, or any other step
        // fails, the catch leaves an empty string. buildSignedQuery mixes this value into the
        // signed data, so the signature depends on the installed certificate.
        Signature[] signatures = getPackageSignatures(MyApplication.getInstance().getApplicationContext(), "com.brineria.czyyyft");
        String value = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(signatures[0].toByteArray());
            value = bytesToHexLower(md.digest());
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * 根据图片的 资源id创建一个bitmap
     *
     * @param context
     * @param resID
     * @param width
     * @param height
     * @param isRound 是否圆角
     * @return 成功则返回Bitmap对象
     */
    public static Bitmap createDrawableBitmap(Context context, int resID, int width, int height, boolean isRound) {
        // Renders the drawable resource into a new ARGB_8888 bitmap of width by height. If
        // drawable is null, the bitmap stays fully transparent.
        Drawable drawable = ContextCompat.getDrawable(context, resID);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Width and height are used as given when they are non-negative; otherwise the canvas size
        // is used.
        int canvasWidth = width < 0 ? canvas.getWidth() : width;
        int canvasHeight = height < 0 ? canvas.getHeight() : height;
        if (drawable != null) {
            // With isRound, a white rounded rectangle is drawn first as a backdrop, with corner
            // radii of 30% of each side; for example 100x60 gives radii 30 and 18. Before Lollipop
            // the float overload of drawRoundRect is unavailable, so a plain white rectangle is
            // drawn instead.
            if (isRound) {
                // 通过Paint来绘制一个圆角的矩形
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setColor(0xFFFFFFFF);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(0, 0, canvasWidth, canvasHeight, 0.3f * canvasWidth, 0.3f * canvasHeight, paint);
                } else {
                    canvas.drawRect(0, 0, canvasWidth, canvasHeight, paint);
                }
            }
            // 对Drawable进行设置一个尺寸，否则不显示
            drawable.setBounds(0, 0, canvasWidth, canvasHeight);
            // The drawable is painted over the backdrop, so any transparent areas of it show the
            // white underneath.
            drawable.draw(canvas);
        }

        return bitmap;
    }

    /**
     * 获取设备硬件信息字符串
     *
     * @return 设备硬件信息字符串
     */
    public static String getDeviceFingerprint() {
        // Builds a short hex string with one digit per non-null field: that field's length modulo
        // 16, in a fixed order from board to fingerprint. For example, a brand of length 7 adds
        // "7" and a model of length 18 adds "2". The result has at most ten digits, and a missing
        // field shortens it and shifts every later digit.
        String[] abis = Build.SUPPORTED_ABIS;
        StringBuilder abi_list = new StringBuilder();
        try {
            // The ABIs are concatenated without separators, and only their total length is used
            // below. If iteration fails, abi_list becomes null and its digit is skipped.
            for (String abi : abis) {
                abi_list.append(abi);
            }
        } catch (Exception e) {
            abi_list = null;
        }

        String fprint = "";

        if (Build.BOARD != null) {
            fprint = fprint + Integer.toHexString(Build.BOARD.length() % 16);
        }

        String brand = Build.BRAND;
        if (brand != null) {
            fprint = fprint + Integer.toHexString(brand.length() % 16);
        }

        if (abi_list != null) {
            fprint = fprint + Integer.toHexString(abi_list.length() % 16);
        }

        String device_id = Build.DEVICE;
        if (device_id != null) {
            fprint = fprint + Integer.toHexString(device_id.length() % 16);
        }

        String manufaturer_id = Build.MANUFACTURER;
        if (manufaturer_id != null) {
            fprint = fprint + Integer.toHexString(manufaturer_id.length() % 16);
        }

        String model_id = Build.MODEL;
        if (model_id != null) {
            fprint = fprint + Integer.toHexString(model_id.length() % 16);
        }

        String product_id = Build.PRODUCT;
        if (product_id != null) {
            fprint = fprint + Integer.toHexString(product_id.length() % 16);
        }

        String diplay_id = Build.DISPLAY;
        if (diplay_id != null) {
            fprint = fprint + Integer.toHexString(diplay_id.length() % 16);
        }

        if (Build.ID != null) {
            fprint = fprint + Integer.toHexString(Build.ID.length() % 16);
        }

        String fingerprint = Build.FINGERPRINT;
        if (fingerprint != null) {
            fprint = fprint + Integer.toHexString(fingerprint.length() % 16);
        }
        return fprint;
    }

    /**
     * 将byte数组转换成16进制字符串（大写）
     *
     * @param bytes byte数组
     * @return 16进制字符串（大写）
     */
    public static String bytesToHexUpper(byte[] bytes) {
        // Uses the same two-digits-per-byte encoding as bytesToHexLower but upper-cases the
        // result; for example {0x0A, (byte)0xFF} gives "0AFF". Unlike that method, it does not
        // return null for a null array.
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : bytes) {
            int val = b & 255;
            String perStr = Integer.toHexString(val);
            if (perStr.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(perStr);
        }
        return stringBuilder.toString().toUpperCase();
    }

    /**
     * 给图片添加水印图片
     *
     * @param source        源图片
     * @param watermark     已有透明通道的图片遮罩
     * @param watermarkLess 水印占源图的比例
     * @return 返回加好水印的图片
     */
    public static Bitmap addWatermark(Bitmap source, Bitmap watermark, float watermarkLess) {
        // Returns null for a null source and the unchanged source for a null watermark; otherwise
        // it returns a new bitmap the size of the source.
        if (source == null) {
            return null;
        }
        if (watermark == null) {
            return source;
        }
        // A ratio outside 0..1 falls back to 0.2.
        if (watermarkLess < 0f || watermarkLess > 1f) {
            watermarkLess = 0.2f;
        }

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        int watermarkWidth = watermark.getWidth();
        int watermarkHeight = watermark.getHeight();

        // 创建一个bitmap
        Bitmap newb = Bitmap.createBitmap(sourceWidth, sourceHeight,
                Bitmap.Config.ARGB_8888); // 创建一个新的和SRC长度宽度一样的位图

        Canvas canvas = new Canvas(newb);
        // 画源图
        canvas.drawBitmap(source, 0, 0, null);
        // The scales make the watermark span watermarkLess of each source side, centred on the
        // source. Each axis scales independently, so the mark's aspect ratio changes. For example,
        // a 1000x800 source with a 200x100 mark and 0.2 gives scaleh 1.0 and scalev 1.6, so the
        // mark is drawn at 200x160.
        float scaleh = (sourceWidth * watermarkLess) / watermarkWidth,
                scalev = (sourceHeight * watermarkLess) / watermarkHeight,

                tranh = sourceWidth / 2f,
                tranv = sourceHeight / 2f;
        // 缩放水印
        canvas.scale(scaleh, scalev, tranh, tranv);

        // 画水印
        canvas.drawBitmap(watermark, sourceWidth / 2 - watermarkWidth / 2,
                sourceHeight / 2 - watermarkHeight / 2, null);
        return newb;
    }

    /**
     * 获取 packagename 的版本号
     *
     * @param packagename
     * @return -1 if encounter exception
     */
    public static long getPackageVersionCode(Context context, String packagename) {
        // Stays -1 when the package is not installed. From Android P the 64-bit long version code
        // is read; on earlier versions the int versionCode is used.
        long versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                    versionCode = packageInfo.getLongVersionCode();
                } else {
                    versionCode = packageInfo.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Set by the first getDeviceUuid call; from then on, deviceId holds the value returned on
     * every call.
     */
    public static Boolean initialized = false;
    /**
     * Empty until getDeviceUuid computes and stores the id.
     */
    private static String deviceId = "";

    /**
     * Returns a value from min inclusive to max exclusive; for example (3, 6) gives 3, 4 or 5.
     * When max is not greater than min, it returns 0 instead of calling nextInt.
     */
    public static int randomInRange(int min, int max) {
        if (max > min) {
            Random random = new Random();
            return random.nextInt(max - min) + min;
        } else {
            return 0;
        }
    }
}

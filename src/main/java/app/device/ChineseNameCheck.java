/*
 * Tests whether every character of a string lies in one fixed Unicode range; an empty string also
 * passes.
 */
package app.device;

import java.util.regex.Pattern;

public class ChineseNameCheck {

    public static boolean isChineseName(String name) {  //检测汉字
        return Pattern.matches("^[\u4e00-\u9fa5]{0,}$", name);
    }
}

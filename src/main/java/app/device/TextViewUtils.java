/*
 * Measures text width with a fresh Paint at a given size, scaled by a TextView's horizontal text
 * scale. Also tests character sequences for blankness, where null, empty, the literal "null" and
 * all-whitespace count as blank.
 */
package app.device;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

public class TextViewUtils {

    public static float measureTextWidth(String text, float textSize) {
        Paint mPaint = new Paint();
        mPaint.setTextSize(textSize);
        return mPaint.measureText(text);
    }

    public static float getTextViewWidth(String text, TextView mTextView) {
        if ((mTextView != null && !TextUtils.isEmpty(text))) {
            // Only the text size is applied, not the typeface. The result is 0 for a null view or
            // empty text.
            return measureTextWidth(text, mTextView.getTextSize()) * mTextView.getTextScaleX();
        }
        return 0f;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    public static boolean isBlank(CharSequence cs) {
        if (cs == null) return true;
        int nStrLen = cs.length();
        if (nStrLen == 0 || cs.equals("null"))
            return true;
        for (int i = 0; i < nStrLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) return false;
        }
        return true;
    }
}

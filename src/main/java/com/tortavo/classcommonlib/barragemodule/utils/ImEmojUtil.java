package com.tortavo.classcommonlib.barragemodule.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImEmojUtil {
    /**
     * Group 1 is the drawable name without the brackets, so it can be looked up directly as a
     * resource name.
     */
    private static final Pattern ESCAPE = Pattern.compile("\\[(emoj_\\w+)\\]");

    /** Draws each "[emoj_…]" escape (see BarrageUtils.replaceToEmoj) as its drawable, size px square. */
    public static SpannableString getEmojString(Context context, String text, int size) {
        // A null text becomes an empty string, so the matcher never sees null and returns an empty
        // span.
        SpannableString ss = new SpannableString(text == null ? "" : text);
        Matcher m = ESCAPE.matcher(ss);
        while (m.find()) {
            // getIdentifier returns 0 when no drawable has that name; such an escape is left as
            // plain text.
            int id = context.getResources().getIdentifier(m.group(1), "drawable", context.getPackageName());
            if (id != 0) {
                Drawable d = context.getResources().getDrawable(id);
                d.setBounds(0, 0, size, size);
                ss.setSpan(new ImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }
}

package com.melrabex.chatroulette.helper;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;

import common.utils.AppUtils;

/**
 * Puts the smiley pictures on the smiley codes of a text being typed (the spans AppUtils.formatText
 * gives the same text).
 */
public final class EmoticonHelper {

    private static EmoticonHelper instance;
    private final Context context;

    private EmoticonHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized EmoticonHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EmoticonHelper(context);
        }
        return instance;
    }

    public void addEmoticons(Spannable text) {
        final CharSequence f = AppUtils.formatText(context, text.toString());
        if (f instanceof Spanned && f.length() == text.length()) {
            final Spanned s = (Spanned) f;
            for (Object span : s.getSpans(0, s.length(), android.text.style.ImageSpan.class)) {
                text.setSpan(span, s.getSpanStart(span), s.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}

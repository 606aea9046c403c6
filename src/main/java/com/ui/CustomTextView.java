/*
 * A text view that always renders in the game.ttf font from the app assets and prints, rather than
 * propagates, exceptions thrown while drawing. Before measuring it can rewrite its text with
 * explicit line breaks so each line fits the inner width, copying spans from the old text. It does
 * this only when its wrap flag is set and the view already has a size.
 */
package com.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text View to use custom Font
 */
public class CustomTextView extends AppCompatTextView {

    private Boolean wrapEnabled = false;

    public CustomTextView(final Context c, final AttributeSet s) {
        super(c, s);
        // Both constructors load the font from assets; if the file is absent, Typeface creation
        // throws and the view cannot be built.
        final String fontPath = "game.ttf";
        final Typeface font = Typeface.createFromAsset(c.getAssets(), fontPath);
        setTypeface(font);

    }

    @Override
    public final void onDraw(final Canvas c) {
        try {
            super.onDraw(c);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The rewrite needs a laid-out size, so a first measure pass, with width and height still
        // 0, skips it.
        if (getWidth() > 0 && getHeight() > 0 && wrapEnabled.equals(true)) {
            CharSequence text = getText();
            String str = text.toString();
            Paint drawPaint = getPaint();
            float wrapWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            String[] paragraphs = str.replaceAll("\r", "").split("\n");

            StringBuilder result = new StringBuilder();
            for (String paragraph : paragraphs) {
                // A paragraph that fits is copied whole. Otherwise characters are added one at a
                // time while their summed widths still fit.
                float lineLenght = drawPaint.measureText(paragraph);

                if (lineLenght <= wrapWidth) {
                    result.append(paragraph);
                } else {
                    float length = 0f;
                    for (int i = 0; i != paragraph.length(); i++) {

                        char currentCharacter = paragraph.charAt(i);

                        length += drawPaint.measureText(String.valueOf(currentCharacter));

                        if (length <= wrapWidth) {
                            result.append(currentCharacter);
                        } else {
                            // break inside a word with a hyphen
                            if (i - 2 >= 0 && paragraph.charAt(i - 1) >= 'A' && paragraph.charAt(i - 1) <= 'z'
                                    && paragraph.charAt(i - 2) >= 'A' && paragraph.charAt(i - 2) <= 'z') {
                                result.deleteCharAt(result.length() - 1);
                                result.append("-\n");
                                i -= 2;
                            }
                            result.append("\n");

                            length = 0f;
                            // On overflow a break is emitted, the running width is reset, and i
                            // steps back so the same character is measured again at the start of
                            // the new line. E.g. with 100 px available and 30 px per character,
                            // the fourth character brings the sum to 120, so it moves down.
                            i--;
                        }
                    }
                }
                result.append("\n");
            }

            // Every paragraph was followed by a newline, so the last one is removed unless the
            // original text ended with one.
            if (!str.endsWith("\n")) {
                result.deleteCharAt(result.length() - 1);
            }

            SpannableString spannedResult = new SpannableString(result.toString());
            if (text instanceof Spanned) {
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), null, spannedResult, 0);
            }
            if (!TextUtils.isEmpty(spannedResult)) {
                setText(spannedResult);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public CustomTextView(final Context c, final AttributeSet s, final int def) {
        super(c, s, def);
        final String fontPath = "game.ttf";
        final Typeface font = Typeface.createFromAsset(c.getAssets(), fontPath);
        setTypeface(font);

    }

}

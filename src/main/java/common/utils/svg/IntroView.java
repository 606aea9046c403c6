package common.utils.svg;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows an intro kept as an SVG picture: the picture's text lines, one to a line.
 */
public class IntroView extends AppCompatTextView {

    public IntroView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reads the raw SVG resource and shows the text of its text elements. */
    public void setSvgResource(int rawId) {
        try (InputStream in = getResources().openRawResource(rawId); Scanner scanner = new Scanner(in, "UTF-8")) {
            final String svg = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
            final StringBuilder text = new StringBuilder();
            final java.util.regex.Matcher m = java.util.regex.Pattern.compile("<text[^>]*>([^<]*)</text>").matcher(svg);
            while (m.find()) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(m.group(1).trim());
            }
            setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

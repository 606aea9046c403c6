package common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes a text line at the start of a file (replacing the file): what write gives, then a line
 * end once finish is called, so data appended later can be told from the text.
 */
public final class TextFileWriter {

    private final File file;
    private final StringBuilder text = new StringBuilder();

    public TextFileWriter(File file) {
        this.file = file;
    }

    public void write(String s) {
        text.append(s);
    }

    public void finish() throws IOException {
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            out.write(text.append('\n').toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}

package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Every string the code fills with values (getString(id, values...)) has a place for them. */
public class FormatStringsTest extends ServerTestCase {

    @Test
    public void everyStringGivenValuesShowsThem() throws Exception {
        final Pattern call = Pattern.compile("getString\\(\\s*(?:[\\w.]*\\.)?R\\.string\\.(\\w+)\\s*,");
        final Context c = RuntimeEnvironment.getApplication();
        final List<String> bare = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().matches(".*\\.(java|kt)"))::iterator) {
                final Matcher m = call.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                while (m.find()) {
                    final int id = c.getResources().getIdentifier(m.group(1), "string", c.getPackageName());
                    if (id == 0 || !c.getString(id).contains("%1$")) {
                        bare.add(m.group(1) + " in " + f.getFileName());
                    }
                }
            }
        }
        assertEquals(Collections.emptyList(), bare);
    }
}

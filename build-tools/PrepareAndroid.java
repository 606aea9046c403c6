import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Build step run in generate-sources: unpacks the AARs that Maven resolved (classes to the class
 * path, resources to target/aars), rewrites the AAR resources so that Debian's aapt 1 reads them,
 * runs aapt over the app's res and theirs, and writes the R classes of the other packages that
 * the sources and libraries name, plus the config that Robolectric reads.
 * Also copies the Kotlin sources that are not left out to target/kotlin-sources, Kotlin's source root.
 * Usage: java PrepareAndroid.java BASEDIR [KOTLIN_EXCLUDES, comma-separated paths under src/main/java]
 */
public class PrepareAndroid {
    static final String APP = "com.velbetro.sayhi";
    // Packages that the sources name an R of, beside the app's own.
    static final String[] OWN = {"com.velbetro.sayhi.moxi_app", "com.velbetro.sayhi.messageboard",
            "com.velbetro.sayhi.horoscope", "com.velbetro.sayhi.bottle", "com.velbetro.sayhi.shake",
            "com.velbetro.sayhi.voicemate", "com.velbetro.sayhi.mbti", "io.agora.chatroom"};
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        List<Path> main = readList(target.resolve("aar-main.txt"));
        List<Path> test = readList(target.resolve("aar-test.txt"));
        test.removeAll(main);
        // support and android.arch last, so each class is written once and AndroidX's copy stays
        Comparator<Path> legacyLast = Comparator.comparing(p -> isLegacy(p) ? 1 : 0);
        main.sort(legacyLast);
        Path stamp = target.resolve("aars/.unpacked");
        List<String> resDirs = new ArrayList<>();
        Set<String> libPackages = new TreeSet<>();
        // unpacked again whenever the resolved AARs change
        String aarList = Files.readString(target.resolve("aar-main.txt"))
                + (Files.exists(target.resolve("aar-test.txt")) ? "\n" + Files.readString(target.resolve("aar-test.txt")) : "");
        boolean fresh = !Files.exists(stamp) || !Files.readString(stamp).equals(aarList);
        if (fresh && Files.exists(stamp)) {
            // other AARs than last time: unpack from scratch, so no old class stays
            for (String dir : new String[] {"classes", "test-classes", "aars", "aars-test"}) deleteTree(target.resolve(dir));
        }
        for (Path aar : main) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = target.resolve("aars").resolve(name);
            if (fresh) unpack(aar, target.resolve("classes"), out);
            if (Files.isDirectory(out.resolve("res")) && hasFiles(out.resolve("res"))) resDirs.add(out.resolve("res").toString());
            String pkg = manifestPackage(out.resolve("AndroidManifest.xml"));
            if (pkg != null) libPackages.add(pkg);
        }
        for (Path aar : test) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            if (fresh) unpack(aar, target.resolve("test-classes"), target.resolve("aars-test").resolve(name));
        }
        if (fresh) {
            rewriteResources(resDirs);
            Files.createDirectories(stamp.getParent());
            Files.writeString(stamp, aarList);
        }
        runAapt(resDirs);
        writeOtherRs(libPackages);
        writeRobolectricConfig();
        copyKotlin(args.length > 1 ? Set.of(args[1].trim().split("\\s*,\\s*")) : Set.of());
    }

    static void copyKotlin(Set<String> excluded) throws IOException {
        Path src = base.resolve("src/main/java"), out = target.resolve("kotlin-sources");
        if (!Files.isDirectory(src)) return;
        List<Path> kts;
        try (var s = Files.walk(src)) { kts = s.filter(p -> p.toString().endsWith(".kt")).toList(); }
        for (Path kt : kts) {
            String rel = src.relativize(kt).toString();
            Path dst = out.resolve(rel);
            if (excluded.contains(rel.trim())) { Files.deleteIfExists(dst); continue; }
            Files.createDirectories(dst.getParent());
            Files.copy(kt, dst, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }

    static boolean isLegacy(Path p) {
        String s = p.toString();
        return s.contains("/com/android/support/") || s.contains("/android/arch/");
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (var s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static List<Path> readList(Path f) throws IOException {
        List<Path> l = new ArrayList<>();
        if (!Files.exists(f)) return l;
        for (String s : Files.readString(f).trim().split(File.pathSeparator)) {
            if (s.endsWith(".aar")) l.add(Paths.get(s));
        }
        return l;
    }

    static void unpack(Path aar, Path classesOut, Path resOut) throws IOException {
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements();) {
                ZipEntry en = e.nextElement();
                String n = en.getName();
                if (en.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = z.getInputStream(en)) { unpackJar(in, classesOut); }
                } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml")) {
                    Path dst = resOut.resolve(n);
                    Files.createDirectories(dst.getParent());
                    try (InputStream in = z.getInputStream(en)) { Files.copy(in, dst, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
        }
    }

    static void unpackJar(InputStream jar, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(jar);
        for (ZipEntry en; (en = zin.getNextEntry()) != null;) {
            String n = en.getName();
            if (en.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")) continue;
            Path dst = out.resolve(n);
            if (Files.exists(dst)) continue;
            Files.createDirectories(dst.getParent());
            Files.copy(zin, dst);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** The rewrites that aapt 1 needs; the app's own res is never touched. */
    static void rewriteResources(List<String> resDirs) throws Exception {
        Set<String> attrs = new HashSet<>();
        // the app's own attrs come first
        Path own = base.resolve("src/main/res/values");
        if (Files.isDirectory(own)) {
            try (var s = Files.list(own)) {
                for (Path f : (Iterable<Path>) s::iterator) collectAttrs(f, attrs);
            }
        }
        // names that some library defines with a format: a bare top-level declaration of one goes
        Set<String> formatted = new HashSet<>(attrs);
        for (String dir : resDirs) {
            try (var s = Files.walk(Paths.get(dir))) {
                for (Path f : (Iterable<Path>) s.filter(p -> p.getParent().getFileName().toString().startsWith("values"))::iterator) {
                    collectAttrs(f, formatted);
                }
            }
        }
        Set<String> declared = new HashSet<>();
        for (String dir : resDirs) {
            List<Path> files;
            try (var s = Files.walk(Paths.get(dir))) { files = s.filter(Files::isRegularFile).sorted().toList(); }
            for (Path f : files) {
                if (!f.toString().endsWith(".xml")) continue;
                String folder = f.getParent().getFileName().toString();
                if (folder.startsWith("values")) rewriteValues(f, attrs, formatted, declared);
                else {
                    String t = Files.readString(f);
                    String r = t.replace("\"@id/", "\"@+id/").replaceAll("android:lStar=\"[^\"]*\"", "");
                    if (!r.equals(t)) Files.writeString(f, r);
                }
            }
        }
    }

    static void collectAttrs(Path f, Set<String> attrs) throws Exception {
        if (!f.toString().endsWith(".xml")) return;
        Document d = parse(f);
        NodeList l = d.getElementsByTagName("attr");
        for (int i = 0; i < l.getLength(); i++) {
            Element e = (Element) l.item(i);
            if (definesFormat(e)) attrs.add(e.getAttribute("name"));
        }
    }

    static boolean definesFormat(Element e) {
        return e.hasAttribute("format") || e.getElementsByTagName("enum").getLength() > 0
                || e.getElementsByTagName("flag").getLength() > 0;
    }

    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    static void rewriteValues(Path f, Set<String> attrs, Set<String> formatted, Set<String> declared) throws Exception {
        Document d = parse(f);
        Element root = d.getDocumentElement();
        boolean changed = false;
        for (Node n = root.getFirstChild(); n != null;) {
            Node next = n.getNextSibling();
            if (n instanceof Element e) {
                String tag = e.getTagName();
                if (tag.equals("id")) {
                    Element item = d.createElement("item");
                    item.setAttribute("type", "id");
                    item.setAttribute("name", e.getAttribute("name"));
                    root.replaceChild(item, e);
                    changed = true;
                } else if (tag.equals("attr") && !definesFormat(e) && !e.getAttribute("name").startsWith("android:")) {
                    String name = e.getAttribute("name");
                    if (formatted.contains(name) || !declared.add(name)) {
                        root.removeChild(e);
                        changed = true;
                    }
                } else if (tag.equals("attr")) {
                    changed |= fixAttr(d, e, attrs, true);
                } else if (tag.equals("declare-styleable")) {
                    for (Node c = e.getFirstChild(); c != null;) {
                        Node cn = c.getNextSibling();
                        if (c instanceof Element ce && ce.getTagName().equals("attr")) changed |= fixAttr(d, ce, attrs, false);
                        c = cn;
                    }
                }
            }
            n = next;
        }
        if (changed) {
            var tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            tf.transform(new DOMSource(d), new StreamResult(f.toFile()));
        }
    }

    /** Returns whether the element was changed. */
    static boolean fixAttr(Document d, Element e, Set<String> attrs, boolean topLevel) {
        String name = e.getAttribute("name");
        if (name.equals("android:lStar")) {
            Element local = d.createElement("attr");
            local.setAttribute("name", "android_lStar");
            if (!attrs.contains("android_lStar")) local.setAttribute("format", "float");
            attrs.add("android_lStar");
            e.getParentNode().replaceChild(local, e);
            return true;
        }
        if (name.startsWith("android:")) {
            if (e.hasAttribute("format")) { e.removeAttribute("format"); return true; }
            return false;
        }
        if (!definesFormat(e)) return false;
        if (attrs.add(name)) return false;
        if (topLevel) e.getParentNode().removeChild(e);
        else {
            Element ref = d.createElement("attr");
            ref.setAttribute("name", name);
            e.getParentNode().replaceChild(ref, e);
        }
        return true;
    }

    static void runAapt(List<String> resDirs) throws Exception {
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path assets = base.resolve("src/main/assets");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK, "-S", base.resolve("src/main/res").toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(List.of("--custom-package", APP, "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            throw new IllegalStateException("aapt failed");
        }
        // nested classes not final, so the other packages' R classes can extend them
        Path r = rDir.resolve(APP.replace('.', '/')).resolve("R.java");
        Files.writeString(r, Files.readString(r).replace("public static final class ", "public static class "));
    }

    static void writeOtherRs(Set<String> libPackages) throws IOException {
        Path r = target.resolve("generated-sources/r").resolve(APP.replace('.', '/')).resolve("R.java");
        List<String> types = new ArrayList<>();
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(Files.readString(r));
        while (m.find()) types.add(m.group(1));
        Set<String> pkgs = new TreeSet<>(libPackages);
        pkgs.addAll(Arrays.asList(OWN));
        pkgs.remove(APP);
        for (String pkg : pkgs) {
            StringBuilder sb = new StringBuilder("package ").append(pkg).append(";\n\npublic final class R {\n");
            for (String t : types) {
                sb.append("    public static final class ").append(t).append(" extends ").append(APP)
                        .append(".R.").append(t).append(" {}\n");
            }
            sb.append("}\n");
            Path f = target.resolve("generated-sources/r").resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString());
        }
    }

    static void writeRobolectricConfig() throws IOException {
        Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        Files.writeString(f, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=" + APP + "\n");
    }
}

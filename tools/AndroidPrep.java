// Build step Maven lacks (run by exec-maven-plugin in generate-sources): unpacks the AARs' classes, merges their
// resources for Debian's aapt 1 (API 29 framework-res), makes R for the app and the libraries and the resource apk
// Robolectric loads.
// Usage: java -Dbasedir=<project> tools/AndroidPrep.java <aars.txt> <package>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

/**
 * Everything runs from main; the helpers read the static base and target that main sets first.
 * macros holds one AAR's macro definitions at a time, and rewriteRes reads it, so it must be
 * filled for an AAR before any of that AAR's files are rewritten.
 */
public class AndroidPrep {
    /**
     * Passed to aapt as -I so android: references resolve; tooNew's cutoff of 29 drops AAR folders
     * aimed at newer APIs.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static Path base, target;
    static final Map<String, String> macros = new HashMap<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(System.getProperty("basedir", ".")).toAbsolutePath();
        target = base.resolve("target");
        String pkg = args[1];
        List<Path> aars = new ArrayList<>();
        // The list file holds AAR paths joined by File.pathSeparator; trim drops a trailing
        // newline, and empty pieces, as from a doubled separator, are skipped.
        for (String p : Files.readString(Paths.get(args[0])).trim().split(File.pathSeparator))
            if (!p.isBlank()) aars.add(Paths.get(p));
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path assets = target.resolve("merged-assets");
        // Assets are rebuilt every run: app assets first, then each AAR's written over them, so on
        // a shared path the AAR's copy wins, and a later AAR beats an earlier one.
        deleteTree(assets);
        Files.createDirectories(assets);
        copyTree(base.resolve("src/main/assets"), assets);
        List<String> resDirs = new ArrayList<>(List.of(base.resolve("src/main/res").toString()));
        Set<String> extraPackages = new TreeSet<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = target.resolve("aar-res").resolve(name);
            // The stamp is written only after a full extraction, so an interrupted one is wiped
            // and redone next run; once it exists, neither res nor classes of that AAR are
            // unpacked again.
            Path stamp = out.resolve(".done");
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                if (!Files.exists(stamp)) {
                    deleteTree(out);
                    // Only definitions from this AAR's own values files replace its @macro
                    // references.
                    macros.clear();
                    // Collects every macro before any file is rewritten, since a referencing file
                    // may come before the defining values file in the zip.
                    for (ZipEntry e : Collections.list(zip.entries()))
                        if (e.getName().startsWith("res/values") && e.getName().endsWith(".xml")) {
                            Matcher m = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>")
                                    .matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                            while (m.find()) macros.put(m.group(1), m.group(2));
                        }
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unzipJar(zip.getInputStream(e), classes);
                        } else if (n.startsWith("res/")) {
                            String[] parts = n.split("/");
                            // parts[1] is the resource folder: res/values-v31/values-v31.xml gives
                            // "values-v31", which tooNew rejects, so the file is skipped.
                            if (tooNew(parts[1])) continue;
                            Path dest = out.resolve(n);
                            Files.createDirectories(dest.getParent());
                            byte[] data = zip.getInputStream(e).readAllBytes();
                            // Only XML is rewritten; images and other binaries are copied byte for
                            // byte.
                            if (n.endsWith(".xml")) data = rewriteRes(parts[1], new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                            Files.write(dest, data);
                        } else if (n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                            Path dest = out.resolve(n);
                            Files.createDirectories(dest.getParent());
                            Files.write(dest, zip.getInputStream(e).readAllBytes());
                        }
                    }
                    Files.createDirectories(out);
                    Files.writeString(stamp, "");
                }
                // Runs whether or not the stamp exists, because merged-assets was emptied above;
                // substring(7) drops the "assets/" prefix.
                for (ZipEntry e : Collections.list(zip.entries()))
                    if (!e.isDirectory() && e.getName().startsWith("assets/")) {
                        Path dest = assets.resolve(e.getName().substring(7));
                        Files.createDirectories(dest.getParent());
                        Files.write(dest, zip.getInputStream(e).readAllBytes());
                    }
            }
            if (Files.isDirectory(out.resolve("res"))) resDirs.add(out.resolve("res").toString());
            Path rtxt = out.resolve("R.txt");
            // A non-empty R.txt means the library has resources, so its manifest package gets its
            // own R class through --extra-packages; an empty one adds no package.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(out.resolve("AndroidManifest.xml")));
                if (m.find()) extraPackages.add(m.group(1));
            }
        }
        Path manifest = mergeManifest(pkg);
        Path rDir = target.resolve("generated-sources/r");
        // Cleared so R.java files of packages no longer listed don't reach compileR.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -m writes each R.java under its package's directories in rDir; -F writes the resource
        // apk that test_config points to.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-m",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString(), "-A", assets.toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (!extraPackages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extraPackages)); }
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        // Errors join the output stream, which is read to the end before waitFor so a full pipe
        // can't stall aapt; the log is shown only on failure.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) { System.err.println(log); throw new RuntimeException("aapt failed"); }
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(rDir)) { rFiles = s.filter(f -> f.toString().endsWith("R.java")).collect(Collectors.toList()); }
        for (Path r : rFiles) fixLStar(r);
        compileR(rFiles, classes);
        // Robolectric reads com/android/tools/test_config.properties from the test classpath;
        // these keys point it at the merged manifest, assets, resource apk and the package of R.
        Path cfg = Files.createDirectories(target.resolve("test-classes/com/android/tools")).resolve("test_config.properties");
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\nandroid_merged_assets=" + assets
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_") + "\nandroid_custom_package=" + pkg + "\n");
    }

    static boolean tooNew(String folder) {
        // Uses the first -vN qualifier: "values-v31" gives 31, above 29, so true; "drawable-v21"
        // and "values-night" give false.
        Matcher m = Pattern.compile("-v(\\d+)").matcher(folder);
        return m.find() && Integer.parseInt(m.group(1)) > 29;
    }

    /** Rewrites an AAR resource file into what aapt 1 with the API 29 framework accepts. */
    static String rewriteRes(String folder, String xml) {
        // In values folders, macro definitions are dropped since their bodies are inlined below;
        // <id name="x"/> becomes an item of type id; a dimen ending in %, such as 50%, becomes an
        // item of type dimen; format is stripped from android: attrs; and the android:lStar
        // declaration is removed, fixLStar later supplying its index.
        if (folder.startsWith("values")) {
            xml = xml.replaceAll("\\s*<macro name=\"[^\"]+\">[^<]*</macro>", "");
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
            xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
            xml = xml.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
        } else {
            // Outside values, @id/ references become @+id/, so aapt creates an id even when no
            // values file declares it.
            xml = xml.replace("\"@id/", "\"@+id/");
        }
        // quoteReplacement keeps $ and \ in a macro body literal; a name missing from macros
        // leaves the reference unchanged.
        return Pattern.compile("@macro/(\\w+)").matcher(xml).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
    }

    /** aapt dropped android:lStar from ColorStateListItem; the library code still reads that index. */
    static void fixLStar(Path r) throws IOException {
        // For ColorStateListItem_lStar=3; (final or not) it inserts
        // ColorStateListItem_android_lStar=3; right after, unless that name already exists; only
        // the first match in each R.java counts.
        String s = Files.readString(r);
        Matcher m = Pattern.compile("public static (final )?int ColorStateListItem_lStar\\s*=\\s*(\\d+);").matcher(s);
        if (m.find() && !s.contains("ColorStateListItem_android_lStar"))
            Files.writeString(r, s.substring(0, m.end()) + "\n        public static final int ColorStateListItem_android_lStar=" + m.group(2) + ";" + s.substring(m.end()));
    }

    static Path mergeManifest(String pkg) throws IOException {
        // Only the app's manifest is used: a package attribute is added when absent, and uses-sdk
        // with min 21 and target 29 after the opening tag when absent; aapt and test_config both
        // read the result.
        String xml = Files.readString(base.resolve("src/main/AndroidManifest.xml"));
        if (!xml.contains("package=")) xml = xml.replaceFirst("<manifest", "<manifest package=\"" + pkg + "\"");
        if (!xml.contains("<uses-sdk"))
            xml = xml.replaceFirst("(<manifest[^>]*>)", "$1\n    <uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/>");
        Path out = Files.createDirectories(target.resolve("merged")).resolve("AndroidManifest.xml");
        Files.writeString(out, xml);
        return out;
    }

    static void compileR(List<Path> rFiles, Path classes) throws IOException {
        // The fingerprint lists each R.java path with its content's hashCode; javac is skipped
        // when it matches the saved one and the check class (androidx/appcompat/R.class unless
        // -Drcheck names another) exists, so deleting that class forces a rebuild.
        Path prev = target.resolve("r-hash.txt");
        StringBuilder all = new StringBuilder();
        for (Path r : rFiles) all.append(r).append(Files.readString(r).hashCode()).append('\n');
        if (Files.exists(prev) && Files.readString(prev).contentEquals(all)
                && Files.exists(classes.resolve(System.getProperty("rcheck", "androidx/appcompat/R.class")))) return;
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        List<String> opts = List.of("-d", classes.toString(), "-nowarn", "-implicit:none", "--release", "17", "-proc:none");
        try (StandardJavaFileManager fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            if (!javac.getTask(null, fm, null, opts, null, fm.getJavaFileObjectsFromPaths(rFiles)).call())
                throw new RuntimeException("javac of R failed");
        }
        // Saved only after javac succeeds, so a failed compile is retried next run.
        Files.writeString(prev, all);
    }

    static void unzipJar(InputStream in, Path dest) throws IOException {
        // Only .class files outside META-INF are written; one already present, from another AAR or
        // earlier, is overwritten.
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class") || e.getName().startsWith("META-INF/")) continue;
            Path f = dest.resolve(e.getName());
            Files.createDirectories(f.getParent());
            Files.write(f, z.readAllBytes());
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        // A missing source, such as no src/main/assets, copies nothing.
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path d = to.resolve(from.relativize(f).toString());
                Files.createDirectories(d.getParent());
                Files.copy(f, d, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts every child before its parent, so each directory is empty when
            // deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}

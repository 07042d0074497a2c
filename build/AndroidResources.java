/*
 * Makes the Android resources and class paths ready before compiling. main unpacks each AAR's
 * classes.jar into the main and test class dirs, then runs aapt twice through aapt() and run().
 * The first pass only lists the resources res/ defines, through dumpResources(). Those names are
 * matched against readIds() of the checked-in R.java to write public.xml and ids.xml, and the
 * second pass uses them to build the package and a fresh R.java. The build stops with exit code 1
 * on a failing aapt, a resource the checked-in R.java lacks, or a generated id that differs from
 * it.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by the pom before compiling: puts the AARs' classes on the class paths, runs Debian's aapt on the
 * manifest, res/ and assets/ with every resource pinned to the id that the checked-in R.java gives it, and writes
 * Robolectric's test_config.properties.
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class AndroidResources {

    /**
     * Slash form of the app package; it locates both the checked-in and the generated R.java, and
     * its dotted form becomes android_custom_package.
     */
    private static final String PACKAGE_PATH = "com/obdaro/android/mln/MLN_eca26b106d9185635a3fbc1e956e1c4e";

    /**
     * Arguments are read by position without checks, so fewer than three throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String framework = args[2];

        // A missing aars/main or aars/test directory is skipped, not an error.
        unzipClassesJars(target.resolve("aars/main"), target.resolve("classes"));
        unzipClassesJars(target.resolve("aars/test"), target.resolve("test-classes"));

        Path manifest = project.resolve("src/main/AndroidManifest.xml");
        Path res = project.resolve("src/main/res");
        Path assets = project.resolve("src/main/assets");
        Path work = target.resolve("aapt");
        Path publicRes = work.resolve("public-res");
        // The first-pass package is only read back by dumpResources, never shipped.
        Path firstApk = work.resolve("unpinned.ap_");
        Path apk = target.resolve("resources.ap_");
        Path rDir = target.resolve("generated-sources/r");
        // Creating public-res/values also creates aapt/ and public-res/, so both XML files below
        // can be written.
        Files.createDirectories(publicRes.resolve("values"));
        Files.createDirectories(rDir);

        // first pass: which resources res/ defines, by their real names
        aapt(framework, manifest, List.of(res), null, firstApk, null);
        // Keys are "type/field", as R.java spells them.
        Map<String, String> idTable = readIds(project.resolve("src/main/java/" + PACKAGE_PATH + "/R.java"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // ids made by "@+id/" in layouts count as defined only when declared as items too
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> unknown = new ArrayList<>();
        // Each entry is {type, name} as aapt reports it, with any dots left in the name.
        for (String[] resource : dumpResources(firstApk)) {
            // R fields turn dots into underscores, so the lookup does too: a style "Theme.Dark" is
            // looked up as "style/Theme_Dark".
            String id = idTable.get(resource[0] + "/" + resource[1].replace('.', '_'));
            // Unknown resources are gathered, not fatal at once, so one run reports all of them.
            if (id == null) {
                unknown.add(resource[0] + "/" + resource[1]);
                continue;
            }
            // Ids made by "@+id/" also get an item so the second pass has them defined for their
            // public entry.
            if (resource[0].equals("id")) {
                ids.append("    <item type=\"id\" name=\"").append(resource[1]).append("\" />\n");
            }
            // The public entry keeps the real, dotted name and pins it to the id from the
            // checked-in R.java.
            xml.append("    <public type=\"").append(resource[0]).append("\" name=\"").append(resource[1])
                    .append("\" id=\"").append(id).append("\" />\n");
        }
        xml.append("</resources>\n");
        // Both files are written before the unknown check, so they exist even when the build
        // stops.
        Files.writeString(publicRes.resolve("values/public.xml"), xml.toString());
        Files.writeString(publicRes.resolve("values/ids.xml"), ids.append("</resources>\n").toString());
        if (!unknown.isEmpty()) {
            System.err.println("Resources that the checked-in R.java does not name: " + unknown);
            System.exit(1);
        }

        // second pass: the resource package and R, with the pinned ids
        aapt(framework, manifest, List.of(publicRes, res), Files.isDirectory(assets) ? assets : null, apk, rDir);
        // Only R.java is kept from aapt's Java output; a Manifest.java is removed if aapt wrote
        // one.
        Files.deleteIfExists(rDir.resolve(PACKAGE_PATH + "/Manifest.java"));
        Map<String, String> generated = readIds(rDir.resolve(PACKAGE_PATH + "/R.java"));
        // Each generated field must equal the checked-in one; a field missing from idTable
        // compares against null and stops the build, while checked-in fields absent from the
        // output are not checked.
        for (Map.Entry<String, String> e : generated.entrySet()) {
            if (!e.getValue().equals(idTable.get(e.getKey()))) {
                System.err.println("Resource " + e.getKey() + " got id " + e.getValue() + ", R.java says "
                        + idTable.get(e.getKey()));
                System.exit(1);
            }
        }

        // Robolectric reads this file from com/android/tools on the test class path.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Paths are written as given; the assets line is written even when that directory does not
        // exist.
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_merged_resources=" + res + "\n"
                + "android_merged_assets=" + assets + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=" + PACKAGE_PATH.replace('/', '.') + "\n");
    }

    /**
     * A null assets or rDir leaves out -A or -m -J; -f overwrites an existing output package.
     */
    private static void aapt(String framework, Path manifest, List<Path> resDirs, Path assets, Path apk, Path rDir)
            throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework, "-F", apk.toString()));
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        if (assets != null) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        if (rDir != null) {
            cmd.add("-m");
            cmd.add("-J");
            cmd.add(rDir.toString());
        }
        run(cmd);
    }

    /** The type and name of each resource in a package, from aapt's dump. */
    private static List<String[]> dumpResources(Path apk) throws IOException, InterruptedException {
        // From a dump line "spec resource 0x7f020000 pkg:drawable/icon: flags=0" group 1 is
        // "drawable" and group 2 is "icon"; the lazy name stops at the first colon.
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ [^:]+:([\\w-]+)/(\\S+?):");
        List<String[]> found = new ArrayList<>();
        for (String line : run(Arrays.asList("aapt", "dump", "resources", apk.toString())).split("\n")) {
            Matcher m = spec.matcher(line);
            if (m.find()) {
                found.add(new String[] {m.group(1), m.group(2)});
            }
        }
        return found;
    }

    /** "type/name" to "0x7f......" for every plain int field of an R.java. */
    private static Map<String, String> readIds(Path rJava) throws IOException {
        // TreeMap sorts by key, so the check in main reports the first mismatch in key order.
        Map<String, String> ids = new TreeMap<>();
        // Holds the inner class being read; lines before the first class declaration are skipped.
        String type = null;
        Pattern clazz = Pattern.compile("class (\\w+) \\{");
        // Takes only named 8-digit hex literals, lower-cased so both R.java files compare alike:
        // "int icon=0x7F020000;" in class drawable gives "drawable/icon" to "0x7f020000"; the
        // while loop catches several fields on one line.
        Pattern field = Pattern.compile("(\\w+)\\s*=\\s*(0x[0-9a-fA-F]{8})");
        for (String line : Files.readAllLines(rJava, StandardCharsets.UTF_8)) {
            Matcher c = clazz.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            // styleable holds attribute arrays and their indexes, not pinned ids, so it is
            // skipped.
            if (type == null || type.equals("styleable")) {
                continue;
            }
            Matcher f = field.matcher(line);
            while (f.find()) {
                ids.put(type + "/" + f.group(1), f.group(2).toLowerCase());
            }
        }
        return ids;
    }

    /** Unpacks the classes.jar of each AAR in dir into out. */
    private static void unzipClassesJars(Path dir, Path out) throws IOException {
        if (!Files.isDirectory(dir)) {
            return;
        }
        List<Path> aars;
        try (Stream<Path> files = Files.list(dir)) {
            // Only ".aar" names count; the try closes the directory listing.
            aars = files.filter(p -> p.toString().endsWith(".aar")).toList();
        }
        byte[] buffer = new byte[65536];
        for (Path aar : aars) {
            // The AAR is read as a zip and its classes.jar as a nested stream, with no temporary
            // file.
            try (ZipInputStream outer = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry jar; (jar = outer.getNextEntry()) != null; ) {
                    if (!jar.getName().equals("classes.jar")) {
                        continue;
                    }
                    // Left unclosed on purpose: closing it would close the AAR stream it reads
                    // from.
                    ZipInputStream zip = new ZipInputStream(outer);
                    for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                        // Directories are skipped because files create their own parents; META-INF
                        // entries are not copied.
                        if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                            continue;
                        }
                        // A class in several AARs is overwritten by whichever is unpacked last.
                        File file = out.resolve(entry.getName()).toFile();
                        file.getParentFile().mkdirs();
                        try (OutputStream os = new FileOutputStream(file)) {
                            for (int n; (n = zip.read(buffer)) > 0; ) {
                                os.write(buffer, 0, n);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Standard error is merged into the output, which is read to its end before waitFor, so a full
     * pipe cannot stall the child; a nonzero exit prints the command and output and ends with code
     * 1.
     */
    private static String run(List<String> cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output;
        try (InputStream in = p.getInputStream()) {
            output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (p.waitFor() != 0) {
            System.err.println(String.join(" ", cmd) + "\n" + output);
            System.exit(1);
        }
        return output;
    }
}

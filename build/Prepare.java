/*
 * Prepares target/ so the app can be compiled and tested on a plain JVM. main unpacks each library
 * archive, in sorted order, only once, guarded by a .done marker: it copies the archive's class
 * files into target/classes and patches its values XML. Every run still gathers the resource
 * directories and manifest packages that aapt needs. A jar is then rewritten with ASM once,
 * guarded by glide.done, before aapt writes the R sources and app-res.apk, the properties file
 * points at that apk, and gcc builds the native library. An external tool that exits non-zero
 * throws and stops the steps after it.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Build step run by the pom at generate-sources (a single JVM, so it stays fast):
 * unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes into target/classes,
 * remaps Glide 3.7.0 from the old support library onto androidx.fragment (as jetifier does), links the app's
 * resources with Debian's aapt (R for the app, com.brirodor and each library package), writes Robolectric's
 * test_config.properties and builds the JNI stand-in for libDetectZawgyi-jni with gcc.
 * Arguments: framework-res.apk, the Glide jar.
 */
public class Prepare {
    /**
     * Absolute, so the apk path written into the properties file resolves from whatever directory
     * later reads it.
     */
    static final Path TARGET = Paths.get("target").toAbsolutePath();
    static final Path CLASSES = TARGET.resolve("classes");

    public static void main(String[] args) throws Exception {
        Files.createDirectories(CLASSES);
        List<String> resDirs = new ArrayList<>();
        // TreeSet keeps the package list sorted and free of duplicates, so --extra-packages is the
        // same on every run.
        Set<String> packages = new TreeSet<>(List.of("com.brirodor"));
        File[] aars = TARGET.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting fixes the order of unpacking; a class name found in two archives ends up as the
        // later archive's copy, because copyClasses overwrites existing files.
        Arrays.sort(aars);
        for (File aar : aars) {
            // Strips only a trailing .aar, e.g. foo-1.0.aar unpacks into target/aar/foo-1.0.
            Path dir = TARGET.resolve("aar").resolve(aar.getName().replaceAll("\\.aar$", ""));
            if (!Files.exists(dir.resolve(".done"))) {
                unzip(aar, dir);
                for (File jar : jars(dir)) copyClasses(jar, null);
                fixValues(dir.resolve("res"));
                // The marker is created last, so an interrupted unpack is redone in full on the
                // next run.
                Files.createFile(dir.resolve(".done"));
            }
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
            Path rtxt = dir.resolve("R.txt");
            // Only a library with a non-empty R.txt gets an R class; its package comes from the
            // first package="..." in its manifest, and it is skipped if there is none.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Path glideDone = TARGET.resolve("glide.done");
        if (!Files.exists(glideDone)) {
            Map<String, String> map = new HashMap<>();
            // Only these four names are mapped; any other support-library reference in the jar is
            // left as it is.
            for (String c : List.of("Fragment", "FragmentActivity", "FragmentManager", "FragmentTransaction"))
                map.put("android/support/v4/app/" + c, "androidx/fragment/app/" + c);
            copyClasses(new File(args[1]), new SimpleRemapper(map));
            Files.createFile(glideDone);
        }
        // Runs after the loop because it needs every gathered resource directory and package.
        aapt(args[0], resDirs, packages);
        Path cfg = TARGET.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_resource_apk=" + TARGET.resolve("app-res.apk") + "\n");
        jni();
    }

    /**
     * classes.jar comes before the libs jars, so a class that also appears in a libs jar is
     * overwritten by that jar's copy; a missing libs directory gives null and adds nothing.
     */
    static List<File> jars(Path dir) {
        List<File> out = new ArrayList<>();
        File cj = dir.resolve("classes.jar").toFile();
        if (cj.exists()) out.add(cj);
        File[] libs = dir.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
        if (libs != null) out.addAll(Arrays.asList(libs));
        return out;
    }

    static void unzip(File zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside dest, such as ../x, are skipped.
                if (!p.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                // Archives need not list directory entries, so each file's parent is created here.
                Files.createDirectories(p.getParent());
                // Reads only the current entry, because the zip stream reports end of input at
                // each entry's end.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyClasses(File jar, Remapper remapper) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.startsWith("META-INF/") || !n.endsWith(".class")) continue;
                byte[] bytes = in.readAllBytes();
                if (remapper != null) {
                    ClassReader reader = new ClassReader(bytes);
                    // Flag 0 asks for no frame or max-stack recomputation; renaming leaves the
                    // existing values valid, and no class has to be loaded to compute common
                    // superclasses.
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // The entry name becomes the relative path, e.g. com/x/A.class is written to
                // target/classes/com/x/A.class, replacing any earlier copy.
                Path p = CLASSES.resolve(n);
                Files.createDirectories(p.getParent());
                Files.write(p, bytes);
            }
        }
    }

    /** aapt v1 reads neither the <id name=".."/> tag nor format= on android: attrs in styleables. */
    static void fixValues(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (DirectoryStream<Path> dirs = Files.newDirectoryStream(res, "values*")) {
            for (Path d : dirs)
                try (DirectoryStream<Path> files = Files.newDirectoryStream(d, "*.xml")) {
                    for (Path f : files) {
                        String s = Files.readString(f);
                        // Example: <id name="x"/> becomes <item type="id" name="x"/>, and <attr
                        // format="color|reference" name="android:textColor"/> loses its format;
                        // the second pattern needs format right before name with one space
                        // between.
                        String t = s.replaceAll("<id name=", "<item type=\"id\" name=")
                                .replaceAll("(<attr) format=\"[a-z|]+\" (name=\"android:)", "$1 $2");
                        // Unchanged files are not rewritten.
                        if (!t.equals(s)) Files.writeString(f, t);
                    }
                }
        }
    }

    static void aapt(String frameworkRes, List<String> resDirs, Set<String> packages) throws Exception {
        Path r = TARGET.resolve("r");
        Files.createDirectories(r);
        // The app's own res is the first -S, and aapt gives the first match from left to right
        // precedence; --auto-add-overlay lets later directories add new resources, not only
        // override.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-I", frameworkRes, "-M", "src/main/AndroidManifest.xml", "-A", "src/main/assets", "-S", "src/main/res"));
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        // Each package in the colon-joined list gets its own R class with the same ids, written
        // under -J.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", r.toString(),
                "-F", TARGET.resolve("app-res.apk").toString()));
        run(cmd);
    }

    static void jni() throws Exception {
        Path out = TARGET.resolve("native/libDetectZawgyi-jni.so");
        Path src = Paths.get("stubs/jni/DetectZawgyi.c");
        if (!Files.exists(src)) return;
        // Rebuilds unless the library is strictly newer than the source; equal timestamps rebuild.
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(src)) > 0) return;
        Files.createDirectories(out.getParent());
        // jni.h and the Linux jni_md.h are read from the running JDK's include directories.
        String home = System.getProperty("java.home");
        run(List.of("gcc", "-shared", "-fPIC", "-O2", "-I", home + "/include", "-I", home + "/include/linux",
                "-o", out.toString(), src.toString()));
    }

    static void run(List<String> cmd) throws Exception {
        // inheritIO sends the tool's output to the build log; waitFor blocks until the tool exits.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }
}

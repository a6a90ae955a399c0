// Build helper, run by Maven as `java AarHelper.java BASEDIR FRAMEWORK_RES` (no Gradle, no Android SDK
// here): unpacks the support library's AARs, puts their classes into target/classes (and the test
// AARs' into target/test-aar-classes), then compiles the app's resources with theirs through
// Debian's aapt into R.java and the resource package that Robolectric reads.
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Only the first `package="..."` match anywhere in the raw manifest text is taken, found by a
 * regular expression rather than an XML parser; for `package="x.y"` group 1 is "x.y".
 */
public class AarHelper {

    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    /**
     * args[0] is the project base directory and args[1] the framework resource package passed to
     * aapt with -I. args[1] is first read only after every AAR has been unpacked, so a missing
     * second argument fails late.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        List<String> resDirs = new ArrayList<>();
        // The LinkedHashSet drops a package named by two AARs and keeps first-seen order. AARs
        // come in sorted path order, so the --extra-packages value is the same on every run.
        Set<String> packages = new LinkedHashSet<>();

        // Main AARs supply classes, packages and resources. Test AARs, in the loop below, supply
        // only classes, which go to a separate directory.
        for (Path aar : aars(target.resolve("aars/main"))) {
            Path dir = unpack(aar, target.resolve("aars/unpacked"));
            unzipJars(dir, target.resolve("classes"));
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Matcher m = PACKAGE.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
                if (m.find()) {
                    packages.add(m.group(1));
                }
            }
            Path res = dir.resolve("res");
            // A res directory is passed to aapt only if it holds at least one regular file at any
            // depth.
            if (Files.isDirectory(res) && hasFiles(res)) {
                resDirs.add(res.toString());
            }
        }
        for (Path aar : aars(target.resolve("aars/test"))) {
            unzipJars(unpack(aar, target.resolve("aars/unpacked")), target.resolve("test-aar-classes"));
        }

        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        Files.createDirectories(target.resolve("aapt"));
        // -f overwrites earlier output and -m creates package folders under the -J directory for
        // R.java. --auto-add-overlay accepts resources that exist only in a later -S directory.
        // The app's own res is listed first, so it wins over a same-named library resource.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        cmd.addAll(List.of("-I", args[1], "-J", gen.toString(),
                "-F", target.resolve("aapt/resources.ap_").toString()));
        // With no package found, the flag is left out entirely. Otherwise aapt also writes an R
        // class for each package, for example "a.b:c.d".
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        // inheritIO sends aapt's output to the calling console, and waitFor blocks until it exits.
        // A non-zero code throws, which fails the build.
        int exit = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (exit != 0) {
            throw new IllegalStateException("aapt failed with exit code " + exit);
        }
    }

    /**
     * Returns every .aar at any depth under dir, sorted by full path. A missing directory gives an
     * empty list, so a project with no test AARs still builds. The walk stream is closed by
     * try-with-resources.
     */
    private static List<Path> aars(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /**
     * Stops walking at the first regular file found.
     */
    private static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            return files.anyMatch(Files::isRegularFile);
        }
    }

    /** Two AARs share the file name "runtime", so each is unpacked under its parent folders' names. */
    private static Path unpack(Path aar, Path into) throws IOException {
        Path parent = aar.getParent();
        // For aars/main/a/b/x.aar the folder is "a_b_x.aar". An AAR placed directly in aars/main
        // gets "aars_main_x.aar".
        String name = parent.getParent().getFileName() + "_" + parent.getFileName() + "_" + aar.getFileName();
        Path dir = into.resolve(name);
        // Unpacking over an earlier run overwrites files of the same name but leaves files that
        // are no longer in the archive.
        unzip(Files.newInputStream(aar), dir);
        return dir;
    }

    private static void unzipJars(Path dir, Path into) throws IOException {
        List<Path> jars = new ArrayList<>();
        // A missing classes.jar is skipped at the exists check below. Every jar goes into the same
        // folder, so a later jar overwrites a same-named class from an earlier one.
        jars.add(dir.resolve("classes.jar"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) {
            try (Stream<Path> files = Files.list(libs)) {
                files.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
        }
        for (Path jar : jars) {
            if (Files.exists(jar)) {
                unzip(Files.newInputStream(jar), into);
            }
        }
    }

    private static void unzip(InputStream in, Path into) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // After normalizing, an entry whose path falls outside `into` is skipped. META-INF
                // entries are skipped too, so jar manifests and signatures are not merged into the
                // classes folder. Directory entries are skipped because each file creates its own
                // parents.
                Path out = into.resolve(entry.getName()).normalize();
                if (entry.isDirectory() || !out.startsWith(into) || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry. REPLACE_EXISTING
                // lets reruns and later jars overwrite.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}

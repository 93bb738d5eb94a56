import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Android step of the Maven build, run by exec-maven-plugin in generate-sources as a
 * single-file Java program ({@code java tools/PrepareAndroid.java name=value ...}).
 *
 * <ol>
 *   <li>reads the AARs Maven resolved (the dependency:list output: {@code
 *       group:artifact:aar:version:scope:/path/to/x.aar}) and unpacks each into {@code work/};
 *   <li>extracts every AAR's classes.jar (and libs/*.jar) into target/classes, or into
 *       target/test-classes for test-scope AARs such as androidx.test:monitor: the two directories
 *       Maven always puts on the compile / test class path;
 *   <li>runs aapt over the app's res/ plus every AAR's res/ (as overlays), writing R.java for the
 *       manifest package and for every AAR package that has resource symbols (--extra-packages),
 *       and the resource APK;
 *   <li>writes com/android/tools/test_config.properties into target/test-classes, so Robolectric
 *       loads that APK (binary resources mode).
 * </ol>
 *
 * Skips all of it when its outputs are newer than the inputs and the AAR list is unchanged.
 */
public class PrepareAndroid {
  /**
   * The [^>]*? keeps the match inside the <manifest> start tag, so a package attribute on another
   * element is never read.
   */
  private static final Pattern PACKAGE =
      Pattern.compile("<manifest\\b[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);
  /** group:artifact:aar[:classifier]:version:scope:path[ -- module ...] */
  private static final Pattern LISTED_AAR =
      Pattern.compile("^\\s*[^:\\s]+:[^:]+:aar:(?:[^:]+:)?[^:]+:(\\w+):(.+?)(?:\\s+--.*)?$");

  public static void main(String[] args) throws Exception {
    Map<String, String> a = new HashMap<>();
    // Each argument must contain '=', or substring throws. Only the first '=' splits, so values
    // may contain '='. A missing required key makes Path.of fail on null.
    for (String arg : args) a.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
    Path aarList = Path.of(a.get("aarList"));
    Path work = Path.of(a.get("work"));
    Path classes = Path.of(a.get("classes"));
    Path testClasses = Path.of(a.get("testClasses"));
    Path manifest = Path.of(a.get("manifest"));
    Path res = Path.of(a.get("res"));
    Path gen = Path.of(a.get("gen"));
    Path apk = Path.of(a.get("apk"));
    Path assets = Path.of(a.getOrDefault("assets", "src/main/assets"));
    String aapt = a.getOrDefault("aapt", "aapt");
    String framework = a.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");

    // scope -> AAR files, in Maven's dependency order
    List<String[]> aars = new ArrayList<>();
    for (String line : Files.readAllLines(aarList)) {
      Matcher m = LISTED_AAR.matcher(line);
      if (m.matches()) aars.add(new String[] {m.group(1), m.group(2)});
    }
    // One "scope path" line per AAR, in order, so reordering the list also counts as a change.
    String aarKey = aars.stream().map(x -> x[0] + " " + x[1]).collect(Collectors.joining("\n")) + "\n";

    Path config = testClasses.resolve("com/android/tools/test_config.properties");
    Path marker = classes.resolve("META-INF/aars.txt"); // also tells which AARs target/classes holds
    if (Files.exists(config) && Files.exists(marker) && Files.isDirectory(gen)
        && Files.readString(marker).equals(aarKey)) {
      List<Path> inputs = new ArrayList<>(List.of(manifest, res, assets));
      // Extra inputs are colon-separated, and empty parts are skipped.
      for (String extra : a.getOrDefault("inputs", "").split(":")) if (!extra.isEmpty()) inputs.add(Path.of(extra));
      for (String[] aar : aars) inputs.add(Path.of(aar[1]));
      // This is up to date only if every input is strictly older than both outputs. Inputs that
      // don't exist are ignored.
      if (newest(inputs) < Math.min(mtime(config), mtime(marker))) {
        System.out.println("PrepareAndroid: up to date");
        return;
      }
    }

    // --auto-add-overlay lets AAR res/ add resources that the app's res/ lacks instead of failing.
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "-M", manifest.toString(), "-I", framework, "-S", res.toString()));
    if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
    Set<String> packages = new LinkedHashSet<>();
    // Cleared so that unpacked trees of AARs no longer listed do not remain.
    deleteTree(work);
    for (String[] aar : aars) {
      Path file = Path.of(aar[1]);
      String name = file.getFileName().toString().replaceFirst("\\.aar$", "");
      Path out = work.resolve(name);
      unzip(file, out);
      // Only "test" scope goes to test-classes. Jars are unpacked with REPLACE_EXISTING, so a
      // later AAR in the list wins on a clashing entry.
      for (Path jar : jarsOf(out)) unzip(jar, aar[0].equals("test") ? testClasses : classes);
      Path aarRes = out.resolve("res");
      // aapt takes the first -S that defines a resource, so the app's res/ outranks every AAR. An
      // empty res/ is not passed.
      if (Files.isDirectory(aarRes) && !list(aarRes).isEmpty()) cmd.addAll(List.of("-S", aarRes.toString()));
      // the AAR's classes reference <its package>.R only if its R.txt lists symbols
      Path rTxt = out.resolve("R.txt");
      // The set drops packages shared by several AARs and keeps first-seen order.
      if (Files.isRegularFile(rTxt) && Files.size(rTxt) > 0) packages.add(readPackage(out.resolve("AndroidManifest.xml")));
    }
    Files.createDirectories(gen);
    Files.createDirectories(apk.getParent());
    if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
    cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString()));
    // inheritIO puts aapt's output in the build log. On failure the process exits before config
    // and marker are written, so the next run retries.
    if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
      System.err.println("aapt failed: " + String.join(" ", cmd));
      System.exit(1);
    }

    // Robolectric's "build system API": binary resources from the aapt-built APK.
    Files.createDirectories(config.getParent());
    Files.writeString(config,
        "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
            + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
            + "android_custom_package=" + readPackage(manifest) + "\n");
    Files.createDirectories(marker.getParent());
    // Written last: an interrupted run leaves no matching marker, which forces a rebuild.
    Files.writeString(marker, aarKey);
    System.out.println("PrepareAndroid: " + aars.size() + " AARs, R for " + readPackage(manifest)
        + " + " + packages.size() + " AAR packages, " + apk);
  }

  private static String readPackage(Path manifest) throws IOException {
    Matcher m = PACKAGE.matcher(Files.readString(manifest, StandardCharsets.UTF_8));
    if (!m.find()) throw new IllegalStateException("no package= in " + manifest);
    return m.group(1);
  }

  private static List<Path> jarsOf(Path unpackedAar) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.isRegularFile(unpackedAar.resolve("classes.jar"))) jars.add(unpackedAar.resolve("classes.jar"));
    for (Path j : list(unpackedAar.resolve("libs"))) if (j.toString().endsWith(".jar")) jars.add(j);
    return jars;
  }

  private static List<Path> list(Path dir) throws IOException {
    if (!Files.isDirectory(dir)) return List.of();
    try (Stream<Path> s = Files.list(dir)) {
      // Sorted so that -S order and jar unpack order do not depend on the file system.
      return s.sorted().collect(Collectors.toList());
    }
  }

  private static long mtime(Path p) throws IOException {
    return Files.getLastModifiedTime(p).toMillis();
  }

  /** Newest modification time of the given files and of everything below the given dirs. */
  private static long newest(List<Path> paths) throws IOException {
    // If every path is missing, the result is 0, which always counts as older.
    long newest = 0;
    for (Path p : paths) {
      if (!Files.exists(p)) continue;
      try (Stream<Path> s = Files.walk(p)) {
        for (Path f : (Iterable<Path>) s::iterator) newest = Math.max(newest, mtime(f));
      }
    }
    return newest;
  }

  private static void unzip(Path zip, Path dest) throws IOException {
    try (InputStream in = Files.newInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        // Every jar carries one, and none of them belongs in the class directories.
        if (e.getName().equals("META-INF/MANIFEST.MF")) continue;
        Path target = dest.resolve(e.getName()).normalize();
        // An entry that would land outside dest, such as "../x", stops the build.
        if (!target.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
        if (e.isDirectory()) {
          Files.createDirectories(target);
        } else {
          Files.createDirectories(target.getParent());
          Files.copy(z, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  private static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      // Reverse order deletes children before their directories.
      for (Path p : s.sorted((x, y) -> y.compareTo(x)).collect(Collectors.toList())) Files.delete(p);
    }
  }
}

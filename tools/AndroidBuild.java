/*
 * Prepares an Android app's library archives and resources for a JVM build and runs aapt on them.
 * main reads four arguments into static fields that every later helper reads, so those fields must
 * be set before any helper runs. It then works in order: explode unpacks each AAR and puts its
 * jars' classes on the class path; rewriteLibraryRes copies each main library's res into a form
 * aapt v1 accepts; frameworkAttrs and androidAttrIds find framework attrs the libraries name but
 * the framework apk lacks, which frameworkExt declares in a second include apk. Last, aapt
 * produces R.java and resources.ap_, and a test_config.properties is written for Robolectric. Any
 * failure ends the process through fail.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * The Android build steps Maven cannot do by itself. Run with the JDK's single-file launcher
 * (java tools/AndroidBuild.java ...) by exec-maven-plugin in generate-sources, after
 * maven-dependency-plugin:copy-dependencies has put every AAR in target/aar/{main,test}/*.aar.
 *
 *   java AndroidBuild.java <basedir> <build-dir> <app-package> <framework-res.apk>
 *   (aapt from PATH, or the AAPT environment variable)
 *
 * 1. explodes each AAR; its classes.jar (+ libs/*.jar) go to target/classes (main scope) or
 *    target/test-classes (test scope), so kotlinc, javac and surefire all see them.
 * 2. copies each main AAR's res/ to target/android/lib-res/NAME, rewriting what Debian's aapt (v1)
 *    cannot read: aapt2-only tags (<id>, <macro>), duplicate attrs in a declare-styleable,
 *    inline <aapt:attr> resources, and resource dirs for API levels above the framework's (29).
 *    Framework attrs newer than API 29 that library styleables name (android:lStar) are declared,
 *    with the ids the libraries' R.txt give, in a small stub package (target/android/framework-ext.apk)
 *    that is passed to aapt as a second -I.
 * 3. runs aapt: R.java for the app package and every library package with resources
 *    (--extra-packages), and the linked resource apk target/android/resources.ap_.
 * 4. writes com/android/tools/test_config.properties for Robolectric, as AGP does.
 */
public class AndroidBuild {
    /**
     * Namespace of android: attributes, used for the stub manifest and for the attribute set on a
     * parent when an inline resource is pulled out.
     */
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Namespace of aapt:attr elements; a non-values file holding it goes through
     * extractInlineResources, and its declaration is not copied into extracted files.
     */
    static final String AAPT_NS = "http://schemas.android.com/aapt";
    /**
     * Matches a trailing -vNN qualifier: "drawable-v31" gives 31 and "values-night-v23" gives 23,
     * while a name with text after the qualifier does not match and is kept.
     */
    static final Pattern API_QUALIFIER = Pattern.compile("-v(\\d+)$");

    /**
     * Set once in main; explode reads aarDir, and frameworkExt and main read out.
     */
    static Path base, target, aarDir, out;
    static String appPkg;
    static Path framework;
    /**
     * Highest API level whose -vNN resource directories are kept; rewriteLibraryRes skips any
     * above it.
     */
    static int frameworkApi = 29;

    public static void main(String[] args) throws Exception {
        // fail exits the process, so the code below only runs with exactly four arguments.
        if (args.length != 4) {
            fail("usage: AndroidBuild.java <basedir> <build-dir> <app-package> <framework-res.apk>");
        }
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        appPkg = args[2];
        framework = Paths.get(args[3]);
        String aapt = System.getenv().getOrDefault("AAPT", "aapt");
        if (!Files.isRegularFile(framework)) {
            fail(framework + " missing: apt-get install aapt android-framework-res");
        }
        aarDir = target.resolve("aar");
        out = target.resolve("android");
        Path gen = target.resolve("generated-sources/aapt");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        Files.createDirectories(out);
        // aapt's -A and the test config both need an assets directory, so an empty one under the
        // build dir takes the place of a missing src/main/assets.
        if (!Files.isDirectory(assets)) {            // never write into the source tree
            assets = out.resolve("no-assets");
            Files.createDirectories(assets);
        }

        // ---- 1. explode AARs, classes onto the class path
        List<Path> mainAars = explode("main", target.resolve("classes"));
        explode("test", target.resolve("test-classes"));

        // ---- 2. library res, rewritten for aapt v1
        Set<String> fwAttrs = frameworkAttrs(aapt);
        Path libRes = out.resolve("lib-res");
        // Cleared so res from a library no longer among the dependencies does not stay behind.
        deleteTree(libRes);
        List<String> resArgs = new ArrayList<>();
        if (Files.isDirectory(res)) { resArgs.add("-S"); resArgs.add(res.toString()); }
        TreeSet<String> extraPackages = new TreeSet<>();
        // Sorted by name, so the stub attrs file and the printed summary keep a stable order; an
        // attr found in two libraries keeps the id from the later one.
        Map<String, String> missingFwAttrs = new TreeMap<>();   // name -> id
        for (Path aar : mainAars) {
            Path src = aar.resolve("res");
            Path rtxt = aar.resolve("R.txt");
            // A missing or empty R.txt means no package and no attr ids are taken from this AAR,
            // though its res directory is still copied when present.
            if (Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) {
                String pkg = manifestPackage(aar.resolve("AndroidManifest.xml"));
                // The app's own package is left out so R for it is requested once; the TreeSet
                // drops duplicates and sorts the rest.
                if (pkg != null && !pkg.equals(appPkg)) extraPackages.add(pkg);
                missingFwAttrs.putAll(androidAttrIds(rtxt, fwAttrs));
            }
            if (!Files.isDirectory(src)) continue;
            // Each library's res lands under lib-res in a directory named after its exploded AAR
            // directory.
            Path dst = libRes.resolve(aar.getFileName());
            rewriteLibraryRes(src, dst);
            resArgs.add("-S"); resArgs.add(dst.toString());
        }

        // The real framework apk is always the first include; the stub apk is added only when some
        // attr is missing.
        List<String> includes = new ArrayList<>(List.of("-I", framework.toString()));
        if (!missingFwAttrs.isEmpty()) {
            includes.add("-I");
            includes.add(frameworkExt(aapt, missingFwAttrs).toString());
        }

        // ---- 3. aapt
        deleteTree(gen);
        Files.createDirectories(gen);
        // -f overwrites existing output, -m creates package directories under -J, and
        // --auto-add-overlay lets later -S directories add resources the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString()));
        cmd.addAll(resArgs);
        cmd.addAll(List.of("-A", assets.toString()));
        cmd.addAll(includes);
        cmd.addAll(List.of("-J", gen.toString()));
        if (!extraPackages.isEmpty()) {
            cmd.add("--extra-packages");
            // aapt takes the extra packages as one colon-separated value.
            cmd.add(String.join(":", extraPackages));
        }
        cmd.addAll(List.of("-F", out.resolve("resources.ap_").toString()));
        // Written before aapt runs, so the command is on disk even when aapt fails.
        Files.writeString(out.resolve("aapt-command.txt"), commandLine(cmd));
        // A non-zero exit from aapt ends the build here, before the test config is written.
        runFiltered(cmd);

        // ---- 4. Robolectric's test_config.properties (the keys AGP writes)
        Path cfg = target.resolve("generated-test-resources/android/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // All paths written here are absolute, since base and target were made absolute in main.
        Files.write(cfg, List.of(
                "android_merged_manifest=" + manifest,
                "android_merged_assets=" + assets,
                "android_resource_apk=" + out.resolve("resources.ap_"),
                "android_custom_package=" + appPkg));
        System.out.println("AndroidBuild: R for " + appPkg + " + " + extraPackages.size()
                + " library packages, " + mainAars.size() + " main AARs; framework attrs added: "
                + missingFwAttrs.keySet() + "; apk " + out.resolve("resources.ap_"));
    }

    // ------------------------------------------------------------------ AARs

    static List<Path> explode(String scope, Path classesDir) throws IOException {
        Path from = aarDir.resolve(scope);
        Path to = aarDir.resolve("exploded").resolve(scope);
        // Old exploded output is removed first, even when there is nothing to explode.
        deleteTree(to);
        List<Path> result = new ArrayList<>();
        // With no input directory the result is empty and no class directory is created.
        if (!Files.isDirectory(from)) return result;
        List<Path> aars;
        try (Stream<Path> s = Files.list(from)) {
            // Sorted for a stable order; when two jars hold the same entry, the later one wins
            // because unzip replaces existing files.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Files.createDirectories(classesDir);
        for (Path aar : aars) {
            // "core-1.9.0.aar" gives the directory name "core-1.9.0".
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = to.resolve(name);
            unzip(aar, dir);
            List<Path> jars = new ArrayList<>();
            if (Files.isRegularFile(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            // All jars of all AARs of this scope share one class directory.
            for (Path jar : jars) unzip(jar, classesDir);
            result.add(dir);
        }
        // Each unpacked jar's manifest overwrote the previous one; the last one left is removed
        // from the class output.
        Files.deleteIfExists(classesDir.resolve("META-INF/MANIFEST.MF"));
        // copy-dependencies fills target/aar/<scope> again on every build: removing it here keeps an
        // AAR whose version changed (without mvn clean) from being used twice
        deleteTree(from);
        return result;
    }

    /**
     * Entries are normalised and checked to stay under dest, so a name such as "../x" raises an
     * IOException instead of writing outside it.
     */
    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path p = dest.resolve(e.getName()).normalize();
                if (!p.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                // Replaces existing files, so a repeated build or a later jar overwrites earlier
                // content.
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws Exception {
        if (!Files.isRegularFile(manifest)) return null;
        // getAttribute returns an empty string for an absent attribute, which is mapped to null
        // below.
        String pkg = parse(manifest).getDocumentElement().getAttribute("package");
        return pkg.isEmpty() ? null : pkg;
    }

    // ------------------------------------------------------------------ framework attrs

    /** Names of the attrs the framework-res.apk given to aapt defines. */
    static Set<String> frameworkAttrs(String aapt) throws Exception {
        // Only stdout is read; stderr is discarded so it cannot block the process.
        Process p = new ProcessBuilder(aapt, "dump", "resources", framework.toString())
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Set<String> names = new HashSet<>();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/(\\w+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                // Only lines naming android:attr/NAME count; each NAME goes into the set once.
                if (m.find()) names.add(m.group(1));
            }
        }
        // An empty set counts as failure just like a non-zero exit.
        if (p.waitFor() != 0 || names.isEmpty()) fail("aapt dump resources " + framework + " failed");
        return names;
    }

    /** android:* attrs of a library's styleables (ids from its R.txt) that the framework lacks. */
    static Map<String, String> androidAttrIds(Path rtxt, Set<String> fwAttrs) throws IOException {
        // Two passes: the arrays are gathered first, so an index line can be resolved wherever its
        // array appears in R.txt.
        Map<String, String[]> arrays = new HashMap<>();
        Map<String, String> result = new TreeMap<>();
        List<String> lines = Files.readAllLines(rtxt);
        // Matches lines such as "int[] styleable S { A, B }"; the braces' content is split on
        // commas into ids.
        Pattern arr = Pattern.compile("^int\\[\\] styleable (\\w+) \\{(.*)\\}");
        Pattern idx = Pattern.compile("^int styleable (\\w+) (\\d+)");
        for (String l : lines) {
            Matcher m = arr.matcher(l);
            if (m.find()) arrays.put(m.group(1), m.group(2).trim().split("\\s*,\\s*"));
        }
        for (String l : lines) {
            Matcher m = idx.matcher(l);
            if (!m.find()) continue;
            String field = m.group(1);
            // For "ColorStateListItem_android_lStar" the split at the first "_android_" gives
            // styleable "ColorStateListItem" and attr "lStar".
            int i = field.indexOf("_android_");
            if (i < 0) continue;
            String styleable = field.substring(0, i);
            String attr = field.substring(i + "_android_".length());
            String[] ids = arrays.get(styleable);
            // Skipped when the styleable has no array line or the framework already defines the
            // attr.
            if (ids == null || fwAttrs.contains(attr)) continue;
            int index = Integer.parseInt(m.group(2));
            // With "S { A, B }" and "int styleable S_android_x 1", attr x maps to B; an index past
            // the array's end is ignored.
            if (index < ids.length) result.put(attr, ids[index]);
        }
        return result;
    }

    /** A stub "android" package (id 0x01) declaring the missing framework attrs at their real ids. */
    static Path frameworkExt(String aapt, Map<String, String> attrs) throws Exception {
        // Rebuilt from scratch on each run, with a manifest whose package is "android".
        Path dir = out.resolve("framework-ext");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.write(dir.resolve("AndroidManifest.xml"), List.of(
                "<manifest xmlns:android=\"" + ANDROID_NS + "\" package=\"android\"/>"));
        List<String> xml = new ArrayList<>();
        xml.add("<resources>");
        for (Map.Entry<String, String> e : attrs.entrySet()) {
            xml.add("  <attr name=\"" + e.getKey() + "\"/>");
            // Long.decode reads the R.txt id with its 0x prefix, and %08x writes it back as eight
            // hex digits.
            xml.add(String.format("  <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>",
                    e.getKey(), Long.decode(e.getValue())));
        }
        xml.add("</resources>");
        Files.write(dir.resolve("res/values/attrs.xml"), xml);
        Path apk = out.resolve("framework-ext.apk");
        // -x asks aapt for non-application resource ids, which the stub needs to hold framework
        // ids.
        run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    // ------------------------------------------------------------------ res rewriting

    static void rewriteLibraryRes(Path src, Path dst) throws Exception {
        Files.createDirectories(dst);
        List<Path> dirs;
        try (Stream<Path> s = Files.list(src)) {
            // Only subdirectories of res are handled; loose files at its top level are not copied.
            dirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
        // macros first: <macro name="m">value</macro> is substituted for @macro/m everywhere
        Map<String, String> macros = new HashMap<>();
        // Macros are gathered from every values directory before any file is written, because
        // @macro/ references can appear in any directory; a name defined twice keeps the later one
        // in sorted order.
        for (Path d : dirs) {
            if (!d.getFileName().toString().startsWith("values")) continue;
            for (Path f : xmlFiles(d)) {
                String text = Files.readString(f);
                // A plain text check avoids parsing files with no macro.
                if (!text.contains("<macro")) continue;
                NodeList nl = parse(f).getElementsByTagName("macro");
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    macros.put(e.getAttribute("name"), e.getTextContent().trim());
                }
            }
        }
        for (Path d : dirs) {
            String dirName = d.getFileName().toString();
            Matcher api = API_QUALIFIER.matcher(dirName);
            // With frameworkApi 29, "drawable-v31" is skipped and "drawable-v24" or "drawable" are
            // kept.
            if (api.find() && Integer.parseInt(api.group(1)) > frameworkApi) continue; // cannot link
            Path outDir = dst.resolve(dirName);
            Files.createDirectories(outDir);
            try (Stream<Path> s = Files.list(d)) {
                for (Path f : s.sorted().collect(Collectors.toList())) {
                    Path o = outDir.resolve(f.getFileName());
                    // Non-XML files, such as images, are copied byte for byte.
                    if (!f.toString().endsWith(".xml")) { Files.copy(f, o, StandardCopyOption.REPLACE_EXISTING); continue; }
                    String text = Files.readString(f);
                    boolean values = dirName.startsWith("values");
                    // Only values files holding one of these constructs are parsed and
                    // re-serialised; the rest keep their text as it was.
                    if (values && (text.contains("<id ") || text.contains("<macro") || text.contains("declare-styleable")
                            || text.contains("%</dimen>") || text.contains("%p</dimen>"))) {
                        text = rewriteValues(f);
                    } else if (!values && text.contains(AAPT_NS)) {
                        text = extractInlineResources(f, outDir);
                    }
                    // aapt v1 wants an id created (@+id) before a reference to it (aapt2 does not)
                    if (!values) text = text.replace("\"@id/", "\"@+id/");
                    // Runs last, so macros referenced from layouts and from rewritten values files
                    // are both replaced.
                    if (text.contains("@macro/")) text = substituteMacros(text, macros);
                    Files.writeString(o, text);
                }
            }
        }
    }

    static String substituteMacros(String text, Map<String, String> macros) {
        // Each round replaces every reference present; a macro whose value holds another @macro/
        // is resolved in the next round, up to ten rounds.
        for (int round = 0; round < 10 && text.contains("@macro/"); round++) {
            Matcher m = Pattern.compile("@macro/(\\w+)").matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String v = macros.get(m.group(1));
                // An unknown name stops the build instead of leaving the reference for aapt.
                if (v == null) throw new IllegalStateException("unknown macro " + m.group(1));
                // The value is XML-escaped because it lands inside markup, and quoteReplacement
                // keeps any $ or backslash literal.
                m.appendReplacement(sb, Matcher.quoteReplacement(escapeXml(v)));
            }
            m.appendTail(sb);
            text = sb.toString();
        }
        return text;
    }

    static String escapeXml(String s) {
        // The ampersand is replaced first so the entities added after it are not escaped again:
        // "a<b" becomes "a&lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** <id> -> <item type="id">, drop <macro>, de-duplicate attrs inside each declare-styleable. */
    static String rewriteValues(Path f) throws Exception {
        Document doc = parse(f);
        Element root = doc.getDocumentElement();
        List<Element> children = new ArrayList<>();
        // Only direct children of the root are visited; they are copied to a list first because
        // replaceChild and removeChild would break a walk over live siblings.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) children.add((Element) n);
        }
        for (Element e : children) {
            switch (e.getTagName()) {
                case "id": {
                    Element item = doc.createElement("item");
                    item.setAttribute("type", "id");
                    item.setAttribute("name", e.getAttribute("name"));
                    while (e.getFirstChild() != null) item.appendChild(e.getFirstChild());
                    root.replaceChild(item, e);
                    break;
                }
                case "macro":
                    root.removeChild(e);
                    break;
                case "dimen": {
                    // aapt v1 allows no fraction ("30%") in <dimen>; <item type="dimen" format="fraction"> it takes
                    String v = e.getTextContent().trim();
                    // "30%" and "10%p" become fraction items; every other dimen is left as it is.
                    if (v.endsWith("%") || v.endsWith("%p")) {
                        Element item = doc.createElement("item");
                        item.setAttribute("type", "dimen");
                        item.setAttribute("format", "fraction");
                        item.setAttribute("name", e.getAttribute("name"));
                        item.setTextContent(v);
                        root.replaceChild(item, e);
                    }
                    break;
                }
                case "declare-styleable": {
                    Set<String> seen = new HashSet<>();
                    List<Element> attrs = new ArrayList<>();
                    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                        if (n instanceof Element && ((Element) n).getTagName().equals("attr")) attrs.add((Element) n);
                    }
                    for (Element a : attrs) {
                        String name = a.getAttribute("name");
                        // The first attr with a name is kept and later ones with the same name are
                        // removed.
                        if (!seen.add(name)) { e.removeChild(a); continue; }
                        // aapt v1: a framework attr in a styleable must not be redefined (format, enum/flag values)
                        if (name.startsWith("android:")) {
                            // An android: attr keeps only its name, losing format and any enum or
                            // flag children.
                            a.removeAttribute("format");
                            while (a.getFirstChild() != null) a.removeChild(a.getFirstChild());
                        }
                    }
                    break;
                }
                default:
            }
        }
        return serialize(doc);
    }

    /**
     * aapt2's inline resources: <aapt:attr name="android:drawable"><vector .../></aapt:attr> becomes
     * android:drawable="@drawable/FILE__N" on the parent and a file FILE__N.xml beside it.
     */
    static String extractInlineResources(Path f, Path outDir) throws Exception {
        Document doc = parse(f);
        // For "button.xml" in "drawable-v24", stem is "button" and type is "drawable".
        String stem = f.getFileName().toString().replaceFirst("\\.xml$", "");
        String type = outDir.getFileName().toString().split("-")[0];
        // A one-element array so the recursive calls share one counter: files are named stem__0,
        // stem__1 and so on.
        int[] counter = {0};
        extractInline(doc, doc.getDocumentElement(), stem, type, outDir, counter);
        return serialize(doc);
    }

    static void extractInline(Document doc, Element el, String stem, String type, Path outDir, int[] counter) throws Exception {
        // Children are copied to a list first because aapt:attr elements are removed during the
        // loop.
        List<Element> kids = new ArrayList<>();
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) kids.add((Element) n);
        }
        for (Element k : kids) {
            // Matching on namespace URI and local name means any prefix bound to the aapt
            // namespace is recognised.
            if (AAPT_NS.equals(k.getNamespaceURI()) && "attr".equals(k.getLocalName())) {
                String attrName = k.getAttribute("name");      // e.g. android:drawable
                Element content = null;
                for (Node n = k.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) { content = (Element) n; break; }
                }
                // An aapt:attr without an element child is dropped and no attribute is set.
                if (content == null) { el.removeChild(k); continue; }
                // Numbered before recursing, so an outer resource gets a lower number than the
                // ones nested in it.
                String childName = stem + "__" + (counter[0]++);
                // the nested resource may itself contain inline resources
                extractInline(doc, content, stem, type, outDir, counter);
                Document child = newDocument();
                Node imported = child.importNode(content, true);
                child.appendChild(imported);
                // Namespace declarations of the source root, except aapt's, are repeated on the
                // new root so prefixes such as android: stay declared in the child file.
                copyNamespaceDecls(doc.getDocumentElement(), (Element) imported);
                // A drawable attribute takes the type of the directory the file came from; others
                // get the type their tag implies.
                String resType = attrName.endsWith(":drawable") ? type : resTypeFor(content);
                String dirName = outDir.getFileName().toString();
                // Keeps the source directory's qualifiers: outDir "drawable-v24" and type
                // "animator" give "animator-v24", and "drawable" gives "animator".
                Path childDir = outDir.resolveSibling(resType + dirName.substring(dirName.indexOf('-') < 0 ? dirName.length() : dirName.indexOf('-')));
                Files.createDirectories(childDir);
                Files.writeString(childDir.resolve(childName + ".xml"), serialize(child));
                // An android: name is set in the android namespace; any other name is set as a
                // plain attribute.
                if (attrName.startsWith("android:")) {
                    el.setAttributeNS(ANDROID_NS, attrName, "@" + resType + "/" + childName);
                } else {
                    el.setAttribute(attrName, "@" + resType + "/" + childName);
                }
                el.removeChild(k);
            } else {
                extractInline(doc, k, stem, type, outDir, counter);
            }
        }
    }

    static String resTypeFor(Element content) {
        switch (content.getTagName()) {
            // Animator tags go to animator and interpolator tags to interpolator; every other tag,
            // including vector, is a drawable.
            case "objectAnimator": case "animator": case "set": case "propertyValuesHolder": return "animator";
            case "pathInterpolator": case "linearInterpolator": return "interpolator";
            default: return "drawable";
        }
    }

    static void copyNamespaceDecls(Element from, Element to) {
        NamedNodeMap attrs = from.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            // Declarations the target already has are not overwritten.
            if (a.getName().startsWith("xmlns:") && !a.getValue().equals(AAPT_NS) && !to.hasAttribute(a.getName())) {
                to.setAttributeNS("http://www.w3.org/2000/xmlns/", a.getName(), a.getValue());
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
    }

    static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getNamespaceURI and getLocalName in extractInline.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder();
    }

    static Document parse(Path f) throws Exception {
        // A new builder is made for each file.
        return builder().parse(f.toFile());
    }

    static Document newDocument() throws Exception {
        return builder().newDocument();
    }

    static String serialize(Document doc) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        // Output is declared as UTF-8; no indentation is requested, so whitespace stays as parsed.
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(w));
        return w.toString();
    }

    /** aapt prints one "ResourceType W ... entry index(1607) is beyond type entryCount" line per
     *  reference to a framework-ext attr (harmless): drop those lines, keep everything else. */
    static void runFiltered(List<String> cmd) throws Exception {
        // stderr is merged into stdout so both pass the filter and keep their order; the stream is
        // read to the end before waitFor, so aapt cannot block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                // Only ResourceType W lines with either of these two texts are dropped.
                if (line.startsWith("ResourceType W") && (line.contains("beyond type entryCount")
                        || line.contains("entry count inconsistent"))) continue;
                System.out.println(line);
            }
        }
        int rc = p.waitFor();
        // Only the program and subcommand appear in the message, such as "aapt package exited 1".
        if (rc != 0) fail(cmd.get(0) + " " + cmd.get(1) + " exited " + rc);
    }

    /** The aapt call as a readable shell command, one option and its value per line. */
    static String commandLine(List<String> cmd) {
        // These options print on the same line as their value; any other argument gets a line to
        // itself.
        Set<String> withValue = Set.of("-M", "-S", "-A", "-I", "-J", "-F", "--extra-packages");
        StringBuilder sb = new StringBuilder(cmd.get(0) + " " + cmd.get(1));
        for (int i = 2; i < cmd.size(); i++) {
            sb.append(" \\\n  ").append(cmd.get(i));
            // ++i consumes the value, so "-S" and its path give one continued line "-S path".
            if (withValue.contains(cmd.get(i)) && i + 1 < cmd.size()) sb.append(' ').append(cmd.get(++i));
        }
        return sb.append('\n').toString();
    }

    static void run(List<String> cmd) throws Exception {
        // aapt's output goes straight to this process's streams.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) fail(cmd.get(0) + " " + cmd.get(1) + " exited " + rc);
    }

    static void deleteTree(Path p) throws IOException {
        // A missing path is not an error.
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes entries before the directories that hold them.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }

    static void fail(String msg) {
        System.err.println("AndroidBuild: " + msg);
        // Exits with status 1, so no caller continues after fail.
        System.exit(1);
    }
}

/*
 * Walks a project tree once and collects two things. One is every resource the res folders define:
 * whole files in folders such as drawable-hdpi, or named entries in values files. The other is
 * every reference that Java and XML files make to a resource. Both are reduced to one key form,
 * R.type.name, so run can list each defined resource whose key no file mentions. When
 * Loader.delete is set, run deletes that file or cuts that entry out of its values file. The whole
 * walk must finish before any comparison, because a reference can be met after the definition it
 * names.
 */
package ca.zentevia.androidunusedresources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the resources under the res folders of an Android project that neither its Java nor its XML files use,
 * prints them and removes them when {@link Loader#delete} is set.
 */
public class ResourceScanner {

    /** Build output folders, never scanned. */
    private static final Set<String> SKIPPED = new HashSet<>(Arrays.asList("bin", "build", "gen", "target"));
    /** res folders whose files are resources, named by file name without extension. */
    private static final Pattern FILE_DIR = Pattern.compile(
            "(anim|animator|color|drawable|interpolator|layout|menu|mipmap|raw|transition|xml)(-.*)?");
    /** A named entry of a values file. */
    private static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|bool|integer|plurals|array|string-array|integer-array)\\s[^>]*?\\bname=\"([^\"]+)\"");
    /**
     * Group 1 is the type and group 2 the name, already in underscore form. The word boundary
     * before R also lets android.R.color.white count as R.color.white.
     */
    private static final Pattern JAVA_REF = Pattern.compile("\\bR\\.(\\w+)\\.(\\w+)");
    /** @type/name, or a style's parent given by name alone (no type). */
    private static final Pattern XML_REF = Pattern.compile("(?:@(\\w+)/|\\bparent=\")([\\w.]+)");

    /**
     * Root of the walk; nothing outside it is read.
     */
    private final File project;
    /**
     * Keys referenced anywhere in the tree. A set, so repeated references collapse into one.
     */
    private final Set<String> used = new HashSet<>();
    /**
     * Every definition found, in walk order. A key appears once per file that defines it, for
     * example once per density folder.
     */
    private final List<Resource> resources = new ArrayList<>();

    /**
     * Only stores the path; nothing is read until run.
     */
    public ResourceScanner(String projectPath) {
        project = new File(projectPath);
    }

    public void run() {
        scan(project);
        int count = 0;
        for (Resource r : resources) {
            // Each definition is checked on its own, so a resource defined in three qualifier
            // folders is printed and counted three times.
            if (used.contains(r.key)) {
                continue;
            }
            count++;
            System.out.println(r.key + "  " + r.file.getPath());
            // Deletion happens during the same pass that prints, right after each line.
            if (Loader.delete) {
                r.delete();
            }
        }
        System.out.println(count + " unused resources" + (Loader.delete ? " deleted" : " found"));
    }

    /**
     * Depth-first walk. listFiles returns null for a non-directory or an unreadable folder, which
     * quietly ends that branch. Sorting keeps the output order the same on every run.
     */
    private void scan(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File f : children) {
            if (!f.isDirectory()) {
                visit(f);
            } else if (!SKIPPED.contains(f.getName()) && !f.getName().startsWith(".")) {
                // Build output and hidden folders such as .git or .gradle are never entered, so
                // their files neither define nor reference anything.
                scan(f);
            }
        }
    }

    /** Notes the references a file makes and, under res/, the resources it is or declares. */
    private void visit(File f) {
        String name = f.getName();
        // References are gathered from every .java and .xml file, including res files that may be
        // unused themselves. Anything referenced only from an unused layout therefore still counts
        // as used.
        if (name.endsWith(".java")) {
            addRefs(JAVA_REF, read(f));
        } else if (name.endsWith(".xml")) {
            addRefs(XML_REF, read(f));
        }
        // A resource is a file exactly two levels below a folder named res. For
        // app/src/main/res/drawable-hdpi/icon.png, folder is drawable-hdpi and res is its parent.
        String folder = f.getParentFile().getName();
        File res = f.getParentFile().getParentFile();
        if (res == null || !res.getName().equals("res")) {
            return;
        }
        // Both values and values-v21 match. The file is read again here, apart from the reference
        // read above.
        if (folder.matches("values(-.*)?") && name.endsWith(".xml")) {
            Matcher m = VALUE.matcher(read(f));
            while (m.find()) {
                // string-array and integer-array both become array, matching R.array in Java.
                // plurals and the other tags keep their name. The raw tag is kept so delete can
                // find the element.
                String type = m.group(1).endsWith("array") ? "array" : m.group(1);
                resources.add(new Resource(type, m.group(2), f, m.group(1)));
                // A dotted style name (Parent.Child) inherits from its prefix.
                int dot = m.group(2).lastIndexOf('.');
                // Example: the style Theme.Dark marks R.style.Theme as used. dot > 0 leaves out a
                // name that starts with a dot.
                if (type.equals("style") && dot > 0) {
                    used.add(key("style", m.group(2).substring(0, dot)));
                }
            }
        } else if (FILE_DIR.matcher(folder).matches()) {
            // Type is the folder name before any qualifier, and name is the file name before its
            // first dot. drawable-hdpi/bg.9.png gives R.drawable.bg. A null tag marks a whole-file
            // resource.
            resources.add(new Resource(folder.split("-")[0], name.split("\\.")[0], f, null));
        }
    }

    /** Adds the references found; a match without a type (group 1) is a style's parent. */
    private void addRefs(Pattern pattern, String text) {
        // find resumes after the previous match, so every occurrence in the text is recorded.
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            used.add(key(m.group(1) == null ? "style" : m.group(1), m.group(2)));
        }
    }

    /**
     * Dots become underscores to match the Java field name: key("style", "Theme.Dark") gives
     * R.style.Theme_Dark, the same as a Java reference.
     */
    private static String key(String type, String name) {
        return "R." + type + "." + name.replace('.', '_');
    }

    /**
     * Reads the whole file as UTF-8. An unreadable file aborts the run with UncheckedIOException
     * instead of being skipped.
     */
    private static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A resource file, or an entry (tag != null) of a values file. */
    private static class Resource {
        final String key;
        final String name;
        final File file;
        /**
         * Element name as written in the file, such as string-array. delete builds its removal
         * pattern from it.
         */
        final String tag;

        Resource(String type, String name, File file, String tag) {
            this.key = key(type, name);
            this.name = name;
            this.file = file;
            this.tag = tag;
        }

        void delete() {
            if (tag == null) {
                file.delete();
                return;
            }
            // Matches the element with this tag and name, either self-closing or up to its first
            // closing tag. It also takes the spaces or tabs around it and one line break. For
            // example, an indented string element named a is removed together with its line.
            // Pattern.quote keeps the dots in style names literal.
            String entry = "[ \\t]*<" + tag + "\\s[^>]*?\\bname=\"" + Pattern.quote(name) + "\"[^>]*?(/>|>.*?</" + tag
                    + "\\s*>)[ \\t]*\\R?";
            // DOTALL lets .*? cross line breaks inside an element. replaceFirst removes one
            // element only. The file is reread on each call, so several entries deleted from one
            // file each see the earlier removals.
            String text = Pattern.compile(entry, Pattern.DOTALL).matcher(read(file)).replaceFirst("");
            try {
                // Overwrites the whole file as UTF-8.
                Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}

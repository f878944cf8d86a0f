/*
 * Tests Loader.main, an unused-resource finder, on a small Android project written into a
 * temporary folder before each test. The project uses used_icon and used_layout from Java and
 * used_text from that layout; unused_icon, unused_layout and unused_text are referenced nowhere.
 * With one argument or "false" the run must only report. With "TRUE" it must delete the unused
 * files and cut the unused string, while every used resource stays.
 */
package ca.zentevia.androidunusedresources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoaderTest {

    /**
     * Paired drawable and layout paths; the tests loop over these to check which files survive.
     */
    private static final String[] USED = {"res/drawable/used_icon.png", "res/layout/used_layout.xml"};
    private static final String[] UNUSED = {"res/drawable/unused_icon.png", "res/layout/unused_layout.xml"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File project;

    @Before
    public void writeProject() throws IOException {
        project = tmp.getRoot();
        write("AndroidManifest.xml", "<manifest package=\"a.b\"><application/></manifest>");
        // This Java source is what makes used_icon and used_layout count as used.
        write("src/a/b/A.java", "class A { int[] ids = {R.drawable.used_icon, R.layout.used_layout}; }");
        write(USED[0], "png");
        write(UNUSED[0], "png");
        // used_text is referenced only from this layout, so it counts as used only through a
        // layout that is itself used.
        write(USED[1], "<TextView android:text=\"@string/used_text\"/>");
        write(UNUSED[1], "<TextView/>");
        write("res/values/strings.xml", "<resources>\n    <string name=\"used_text\">Used</string>\n"
                + "    <string name=\"unused_text\">Unused</string>\n</resources>\n");
    }

    @Test
    public void wrongArgumentsOrFalseRemoveNothing() throws IOException {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // With just the project path, standard output stays empty and the error stream must
        // complain.
        assertEquals("", run(err, project.getPath()));
        assertTrue(err.toString().contains("need two paras"));

        String out = run(new ByteArrayOutputStream(), project.getPath(), "false");
        assertTrue(out, out.contains("R.drawable.unused_icon") && out.contains("R.layout.unused_layout")
                && out.contains("R.string.unused_text") && out.contains("3 unused resources"));
        assertFalse(out, out.contains("R.drawable.used_icon") || out.contains("R.string.used_text"));
        for (String path : UNUSED) {
            assertTrue(path, new File(project, path).exists());
        }
        assertTrue(read("res/values/strings.xml").contains("unused_text"));
    }

    @Test
    public void trueRemovesOnlyUnused() throws IOException {
        // Upper-case "TRUE" must trigger removal too, so the flag is expected to match regardless
        // of case.
        run(new ByteArrayOutputStream(), project.getPath(), "TRUE");
        for (String path : UNUSED) {
            assertFalse(path, new File(project, path).exists());
        }
        for (String path : USED) {
            assertTrue(path, new File(project, path).exists());
        }
        // Only the unused string element is cut; the rest of the file, indentation included, must
        // stay the same.
        assertEquals("<resources>\n    <string name=\"used_text\">Used</string>\n</resources>\n",
                read("res/values/strings.xml"));
    }

    /** Runs Loader.main with System.out captured (returned) and System.err sent to err. */
    private static String run(ByteArrayOutputStream err, String... args) {
        PrintStream oldOut = System.out;
        PrintStream oldErr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        System.setErr(new PrintStream(err));
        // finally restores both streams even when main throws, so later output goes to the console
        // again.
        try {
            Loader.main(args);
        } finally {
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        return out.toString();
    }

    private void write(String path, String text) throws IOException {
        File f = new File(project, path);
        // Creates parent folders such as res/drawable first; the text is written as UTF-8.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(project, path).toPath()), StandardCharsets.UTF_8);
    }
}

/*
 * Command-line entry point that requires exactly two arguments, a project path and a delete flag.
 * It stores the flag in a static field, then builds a ResourceScanner on the path and runs it.
 */
package ca.zentevia.androidunusedresources;

/**
 * Program entry point
 *
 */
public class Loader {
    
    /**
     * Set by main before the scanner is created; parseBoolean makes it true only for the text
     * "true" in any letter case, so "yes" or "1" gives false.
     */
    public static boolean delete;

    private Loader() {

    }

    

    /**
     * Program entry point
     *
     * @param args Program arguments
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("need two paras : androidProjectPath and isDelete");
        } else {
            delete = Boolean.parseBoolean(args[1]);
            System.out.println("androidProjectPath = " + args[0] + " & isDelete = " + delete);
            ResourceScanner resourceScanner = new ResourceScanner(args[0]);
            resourceScanner.run();
        }
    }
}

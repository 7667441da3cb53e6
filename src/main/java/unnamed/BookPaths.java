package unnamed;

/**
 * Where the book's disc content lives, and whether the log is on. rootDir is the disc root (system
 * property bluray.vfs.root) with a trailing separator; the asset folder is
 * rootDir + baseDir + bookDir + language + separator.
 */
public final class BookPaths {
    /**
     * Declared first: rootDir below is built from it when the class initialises.
     */
    public static String separator = "/";
    public static String rootDir = System.getProperty("bluray.vfs.root") + separator;
    public static String baseDir = "fox/";
    public static String bookDir = "storybook/";
    /**
     * Log level 1 (messages to System.out) when true, 0 (silent) when false.
     */
    public static boolean logEnabled = true;

    private BookPaths() {
    }
}

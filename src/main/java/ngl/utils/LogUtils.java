package ngl.utils;

/**
 * Convenience methods for logging.
 *
 */
public final class LogUtils {

    public static boolean canLog = false;

    private static final int LOG_PREFIX_LENGTH = 0;

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeLogTag(Class cls) {
        String tag = cls.getSimpleName();
        // Android log tags are limited to 23 characters. With a prefix length of 0, a 30-character
        // name keeps its first 22.
        if (tag.length() > (23 - LOG_PREFIX_LENGTH)) {
            tag = tag.substring(0, 23 - LOG_PREFIX_LENGTH - 1);
        }
        return tag;
    }

}

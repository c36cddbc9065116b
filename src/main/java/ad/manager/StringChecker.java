package ad.manager;

/**
 * String checks shared by the SDK.
 */
public class StringChecker {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}

/*
 * Stand-in for StringUtils of the Alibaba network SDK bundled in Umeng push
 * (anet.channel.util.StringUtils); the push SDK is not used here (see com.umeng.message.PushAgent).
 */
package anet.channel.util;

public class StringUtils {

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}

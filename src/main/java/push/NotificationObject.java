/*
 * Process-wide ids from the latest notification built by FBMnotification; each new notification
 * overwrites them.
 */
package push;

public class NotificationObject {
    public static String planId;
    public static String chatId;
    public static String actId;
}

/*
 * Holds integer style identifiers as public static final fields. The class has no methods.
 */
package unnamed;

public final class StyleResources {
    public static final int TextAppearance_Compat_Notification = 2131820841;
    public static final int TextAppearance_Compat_Notification_Info = 2131820842;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131820844;
    public static final int TextAppearance_Compat_Notification_Time = 2131820847;
    public static final int TextAppearance_Compat_Notification_Title = 2131820849;
    public static final int Widget_Compat_NotificationActionContainer = 2131821021;
    public static final int Widget_Compat_NotificationActionText = 2131821022;
    /**
     * This field is assigned in the static block rather than inline. That makes it not a
     * compile-time constant, so code using it reads it at runtime instead of having the number
     * copied in.
     */
    public static final int Widget_Support_CoordinatorLayout;

    static {
        Widget_Support_CoordinatorLayout = 2131821070;
    }
}

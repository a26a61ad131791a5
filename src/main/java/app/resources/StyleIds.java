/*
 * Holds int identifiers for styles as public static final fields, with no behavior.
 */
package app.resources;

public final class StyleIds {

    public static final int
            TextAppearance_Compat_Notification = 2131886522,
            TextAppearance_Compat_Notification_Info = 2131886523,
            TextAppearance_Compat_Notification_Line2 = 2131886525,
            TextAppearance_Compat_Notification_Time = 2131886528,
            TextAppearance_Compat_Notification_Title = 2131886530,
            Widget_Compat_NotificationActionContainer = 2131886886,
            Widget_Compat_NotificationActionText = 2131886887,
            Widget_Support_CoordinatorLayout;

    static {
        // Assigned in the static initializer, so this field is not a compile-time constant and is
        // read at run time.
        Widget_Support_CoordinatorLayout = 2131887184;
    }
}

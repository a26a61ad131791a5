/*
 * Intent action strings and a notification id, gathered in one place so the senders and receivers
 * of these actions use identical values.
 */
package com.pridarix.pridarix;

public class RecordingAction {
    public static String ACTION_START_FOREGROUND = "com.pridarix.pridarix.action.startforeground";
    public static String ACTION_STOP_FOREGROUND = "com.pridarix.pridarix.action.stopforeground";
    public static String ACTION_MAIN = "com.pridarix.pridarix.action.main";
    public static String ACTION_CLOSE = "com.pridarix.pridarix.action.close";
    public static String ACTION_ALARM_LOG = "com.pridarix.pridarix.action.alarmlog";
    public static int NOTIFICATION_ID = 342234;
}

package com.torvobex.constants;

public class AnalyticsConstants {
    public static final String CAT_APP_LAUNCH = "Launch"; /// application is first launched.
    public static final String CAT_APP_BROWSE = "Browse";

    public static final String ACT_APP_STARTED = "Started"; /// application is first launched.
    public static final String ACT_APP_BACKGROUND = "Background"; /// application has gone into background
    public static final String ACT_APP_FOREGROUND = "Foreground"; /// application has gone into foreground
}

package com.elbetia.bash.pro;

public class AppConfig {

    /**
     * The app's package name, as the store knows it.
     */
    public static final String packageName = "com.elbetia.bash.pro";
}

package com.elbetia.bash.pro.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class RootChecker {

    /**
     * Where a rooted Android device usually keeps its su binary.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"};

    /**
     * A device counts as rooted when it runs a build signed with test keys or has a su binary.
     */
    public static boolean isRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}

// Stand-in for the GDT app action SDK (com.qq.gdt.action): login and register actions are accepted and dropped.
package com.qq.gdt.action;

public class ActionUtils {
    public static void onLogin(String method, boolean success) {}

    public static void onRegister(String method, boolean success) {}
}

/*
 * Debug log methods whose bodies are empty, so they produce no output.
 */
package com.dalrator.views.timesquare;

final class Logr {
    public static void d(String message) {
    }

    public static void d(String message, Object... args) {
    }
}

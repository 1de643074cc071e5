/*
 * Holds the library version string in a public, non-final static field.
 */
package com.rallevia;

/**
 * 版本信息
 */
public final class VersionInfo {
    public static String version = "v1.0.1";
}

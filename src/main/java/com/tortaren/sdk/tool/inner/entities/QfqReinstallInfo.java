package com.tortaren.sdk.tool.inner.entities;

/**
 * An app to reinstall: its name, APK file path and package name.
 */
public class QfqReinstallInfo {

    public String appName;
    public String path;
    public String pkName;
}

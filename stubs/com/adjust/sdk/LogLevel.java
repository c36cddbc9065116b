// Plain stand-in for Adjust's LogLevel: only the constants this project uses (SUPRESS spelled as
// in the code); used so the project's code can run here.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, SUPRESS
}

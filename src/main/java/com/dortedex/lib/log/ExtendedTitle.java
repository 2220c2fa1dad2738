/*
 * Holds the two titles AxisLog builds for one message: one for logcat and one for the file, which
 * also carries package and thread except for tagged Verbose messages.
 */
package com.dortedex.lib.log;

class ExtendedTitle {
    private final String consoleTitle;
    private final String fileLoggingTitle;

    ExtendedTitle(String consoleTitle, String fileLoggingTitle) {
        this.consoleTitle = consoleTitle;
        this.fileLoggingTitle = fileLoggingTitle;
    }

    String getConsoleTitle() {
        return consoleTitle;
    }

    String getFileLoggingTitle() {
        return fileLoggingTitle;
    }
}

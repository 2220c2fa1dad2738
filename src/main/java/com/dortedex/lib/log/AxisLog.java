/*
 * Static logging facade that writes messages to Android logcat under one tag and, once set up with
 * a Context, to a FileLogger. Every public helper funnels into log(). log() drops the message when
 * neither sink will take it, builds titles from the calling stack frame (class, line, method,
 * thread, package), and passes title plus message to each enabled sink. Console and file output
 * are switched independently. Sharing the log file is delegated to FileLogger and does nothing
 * while file logging is off.
 */
package com.dortedex.lib.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public final class AxisLog {
    private static final String AXIS_TAG = "Axis";

    /**
     * Defaults to false, so nothing reaches logcat until enable() is called.
     */
    private static boolean isConsoleLoggingEnabled;
    /**
     * A non-null value is itself the "file logging on" flag; isFileLoggingEnabled just tests it.
     */
    private static FileLogger fileLogger = null;

    public static void enable() {
        isConsoleLoggingEnabled = true;
    }

    public static void enableFileLogging(Context context) {
       // An existing FileLogger is kept, so a later call with another Context does not replace it.
       if(fileLogger == null){
           fileLogger = new FileLogger(context);
       }
    }

    public static void disable() {
        isConsoleLoggingEnabled = false;
    }

    public static void disableFileLogging(){
        if(fileLogger != null){
            // The reference is only released; no method is called on the FileLogger.
            fileLogger = null;
        }
    }

    public static boolean isEnabled() {
        return isConsoleLoggingEnabled;
    }
    public static boolean isFileLoggingEnabled() {return (fileLogger != null);}
    public static void i(String message) {
        log(Level.Info, null, message, null);
    }

    public static void i(String message, Throwable t) {
        log(Level.Info, null, message, t);
    }

    public static void d(String message) {
        log(Level.Debug, null, message, null);
    }

    public static void d(String message, Throwable t) {
        log(Level.Debug, null, message, t);
    }

    public static void e(String message) {
        log(Level.Error, null, message, null);
    }

    public static void e(String message, Throwable t) {
        log(Level.Error, null, message, t);
    }

    public static void exception(Exception e) {
        log(Level.Error, null, getExceptionText(e), null);
    }

    public static void exceptionWithStackTrace(Exception e) {
        log(Level.Error, null, getExceptionText(e), e);
    }

    public static void w(String message) {
        log(Level.Warning, null, message, null);
    }

    public static void w(String message, Throwable t) {
        log(Level.Warning, null, message, t);
    }

    public static void e(String tag, String message) {
        log(Level.Error, tag, message, null);
    }

    public static void e(String tag, String message, Throwable t) {
        log(Level.Error, tag, message, t);
    }

    public static void w(String tag, String message) {
        log(Level.Warning, tag, message, null);
    }

    public static void w(String tag, String message, Throwable t) {
        log(Level.Warning, tag, message, t);
    }

    public static void i(String tag, String message) {
        log(Level.Info, tag, message, null);
    }

    public static void i(String tag, String message, Throwable t) {
        log(Level.Info, tag, message, t);
    }

    public static void d(String tag, String message) {
        log(Level.Debug, tag, message, null);
    }

    public static void d(String tag, String message, Throwable t) {
        log(Level.Debug, tag, message, t);
    }

    public static void v(String tag, String message) {
        log(Level.Verbose, tag, message, null);
    }

    public static void v(String tag, String message, Throwable t) {
        log(Level.Verbose, tag, message, t);
    }

    public static void v(String message) {
        log(Level.Verbose, null, message, null);
    }

    public static void v(String message, Throwable t) {
        log(Level.Verbose, null, message, t);
    }

    public static void logStackTrace() {
        // Arrays.toString joins frames with ", ", so replacing commas puts each frame on its own
        // line with the leftover space in front.
        String stackTraceString = "Stack trace: " + Arrays.toString(Thread.currentThread().getStackTrace());
        stackTraceString = stackTraceString.replace(",", "\n");
        log(AxisLog.Level.Debug, null, stackTraceString, null);
    }

    public static void shareLog(Context context, OnShareLogCallback callback) {
        shareLog(context, callback, null);
    }

    public static void shareLog(Context context, OnShareLogCallback callback, String metaData) {
        // Silently does nothing while file logging is off, and the callback is not invoked in that
        // case.
        if (isFileLoggingEnabled()) {
            fileLogger.createShareLogIntentChooser(context, callback, metaData);
        }
    }

    static ExtendedTitle getExtendedTitle(String customTag) {
        // Finds the first frame outside AxisLog, i.e. the code that called a public logging
        // method.
        StackTraceElement currentStackTraceElement = getStackTraceElementCalling(AxisLog.class);
        String completeClassName = "";
        String methodName = "";
        int lineNumber = -1;
        if (currentStackTraceElement != null) {
            completeClassName = currentStackTraceElement.getClassName();
            lineNumber = currentStackTraceElement.getLineNumber();
            methodName = currentStackTraceElement.getMethodName();
        }

        String threadName = Thread.currentThread().getName();
        String packageName = (completeClassName.substring(0, completeClassName.lastIndexOf(".")));
        // Strips the shared "com.dortedex." prefix, so "com.dortedex.lib.net" shows as "lib.net".
        packageName = packageName.replace("com.dortedex.", ""); // Remove common part
        String consoleTitle;
        if (customTag == null) {
            String simpleClassName = completeClassName.substring(completeClassName.lastIndexOf(".") + 1);
            consoleTitle = simpleClassName + "(" + lineNumber + "), " + methodName;
        } else {
            consoleTitle = customTag + "(" + lineNumber + "), " + methodName;
        }
        // Continuing the example on the main thread: "[lib.net] [main] Foo(42), run".
        String fileLoggerTitle = "[" + packageName + "] [" + threadName + "] " + consoleTitle;

        ExtendedTitle extendedTitle = new ExtendedTitle(consoleTitle, fileLoggerTitle);

        return extendedTitle;
    }

    static String getExceptionText(Exception e) {
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }

    private static void log(Level logLevel, String customTag, String message, Throwable throwable) {
        // Returns early only when the console is off and the file cannot take the message; a
        // Verbose message with only file logging on is dropped, but with the console on it reaches
        // the file as well.
        if (!isConsoleLoggingEnabled && !(isFileLoggingEnabled() && logLevel != Level.Verbose)) {
            return;
        }




        ExtendedTitle extendedTitle;
        // Tagged Verbose messages skip the stack walk, so both titles are just the tag, without
        // line, method, package or thread.
        if (logLevel == Level.Verbose && customTag != null) {
            extendedTitle = new ExtendedTitle(customTag, customTag);
        } else {
            extendedTitle = getExtendedTitle(customTag);
        }

        if (isConsoleLoggingEnabled) {
            // Logcat gets the short title and the file gets the longer one built for the same
            // call.
            logToConsole(logLevel, makeTitleMessage(extendedTitle.getConsoleTitle(), message), throwable);
        }
        if (isFileLoggingEnabled()) {
            fileLogger.log(logLevel, makeTitleMessage(extendedTitle.getFileLoggingTitle(), message), throwable);
        }

    }

    private static void logToConsole(Level logLevel, String message, Throwable throwable) {
        // Each level maps to the logcat method of the same severity; AXIS_TAG is always the logcat
        // tag, and a custom tag appears only inside the message title.
        switch (logLevel) {
            case Error: {
                if (throwable != null) {
                    android.util.Log.e(AXIS_TAG, message, throwable);
                } else {
                    android.util.Log.e(AXIS_TAG, message);
                }
                break;
            }
            case Warning: {
                if (throwable != null) {
                    android.util.Log.w(AXIS_TAG, message, throwable);
                } else {
                    android.util.Log.w(AXIS_TAG, message);
                }
                break;
            }
            case Info: {
                if (throwable != null) {
                    android.util.Log.i(AXIS_TAG, message, throwable);
                } else {
                    android.util.Log.i(AXIS_TAG, message);
                }
                break;
            }
            case Debug: {
                if (throwable != null) {
                    android.util.Log.d(AXIS_TAG, message, throwable);
                } else {
                    android.util.Log.d(AXIS_TAG, message);
                }
                break;
            }
            case Verbose: {
                if (throwable != null) {
                    android.util.Log.v(AXIS_TAG, message, throwable);
                } else {
                    android.util.Log.v(AXIS_TAG, message);
                }
                break;
            }
        }
    }

    private static String makeTitleMessage(String title, String message) {
        return title + " " + message;
    }

    private static StackTraceElement getStackTraceElementCalling(Class classToFindStackTraceFrom) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String classesCanonicalName = classToFindStackTraceFrom.getName();
        // A class whose name is exactly AxisLog's marks the start of the run of AxisLog frames;
        // nested classes such as AxisLog$1 have other names and count as outside.
        boolean classesMethodFound = stackTraceElements[0].getClassName().equals(classesCanonicalName);

        // Returns the first non-AxisLog frame that directly follows an AxisLog frame, e.g.
        // [getStackTrace, AxisLog.getStackTraceElementCalling, AxisLog.log, AxisLog.i, Foo.bar]
        // yields Foo.bar.
        for (StackTraceElement currentStackTraceElement : stackTraceElements) {
            boolean currentIsClassesMethod = currentStackTraceElement.getClassName().equals(classesCanonicalName);

            if (classesMethodFound && !currentIsClassesMethod) {
                return currentStackTraceElement;
            }

            classesMethodFound = currentIsClassesMethod;
        }


        e("AxisLog", "StackTraceElement not found!");
        return null;
    }

    /**
     * Listed from most to least severe; log() treats only Verbose specially.
     */
    enum Level {
        Error,
        Warning,
        Info,
        Debug,
        Verbose
    }

    /**
     * Handed on to FileLogger.createShareLogIntentChooser along with the Context and optional
     * metadata.
     */
    public interface OnShareLogCallback {
        void onSuccess(Intent shareIntent);
        void onFailure();
    }
}

package com.dortedex.lib.log;

import androidx.core.content.FileProvider;

/**
 * Shares the zipped logs from filesDir/logs. Declared in the manifest with the authority
 * {@code <package>.log} and the paths in res/xml/lib_log_file_paths.xml; its own class keeps it
 * apart from other FileProviders of the app.
 */
public class LogFileProvider extends FileProvider {
}

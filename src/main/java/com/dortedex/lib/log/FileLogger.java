/*
 * Routes the app's log calls through SLF4J into Logback, which writes them to a size-rolled pair
 * of files in a logs folder under the app's private files directory, and packages those files for
 * sharing. The constructor fixes the folder path before configuring Logback, so every later log
 * call lands in files set up there. Sharing runs an AsyncTask. On a background thread it merges
 * the rolled and current logs oldest first, zips them with device and caller info appended, and
 * exposes the archive as a content URI. Back on the main thread it hands the callback either a
 * chooser intent or a failure.
 */
package com.dortedex.lib.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import ch.qos.logback.classic.AsyncAppender;
import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FileLogger {

	/**
	 * Ends with a slash, so file names are appended directly, e.g. files dir + "/logs/" +
	 * "log.log".
	 */
	private String pathToLogsDirectory;
	private Logger logger = LoggerFactory.getLogger(FileLogger.class);
	private static final String LOG_FILES_DIRECTORY = "/logs/";
	private static final String AUTHORITY_SUFFIX = ".log";
	/**
	 * Used twice: with %d turned into %i as Logback's rolling index token, and with String.format
	 * to rebuild the same names when reading, so index 1 gives log1.log in both.
	 */
	private static final String FILENAME_ROLLED_LOG_FILE_PATTERN = "log%d.log";
	private static final String FILENAME_LOG_FILE = "log.log";
	private static final String FILENAME_COMBINED_LOG_FILE = "logs.log";
	/**
	 * Arguments are package name, device name and formatted time; this .log form names the entry
	 * inside the archive, the .zip form below names the archive itself.
	 */
	private static final String FILENAME_ZIP_LOG_PATTERN = "log_%1$s_%2$s_%3$s.log";
	private static final String FILENAME_ZIP_PATTERN = "log_%1$s_%2$s_%3$s.zip";
	private static final String ZIP_ARCHIVE_DATE_PATTERN = "yyyy-MM-dd_HH-mm";
	private static final String LOG_MESSAGE_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level %msg%n";
	// 5 MB
	private static final int MAX_SIZE_PER_FILE = 5 * 1024 * 1024;
	// 2 x log file(s)
	private static final int MAX_INDEX = 1;
	// MIME type of the shared archive
	private static final String MIME_TYPE = "application/zip";

	FileLogger(Context context) {
		final StringBuilder path = new StringBuilder();
		path.append(context.getFilesDir().getPath());
		path.append(LOG_FILES_DIRECTORY);
		pathToLogsDirectory = path.toString();
		// configureLogger builds its file names from pathToLogsDirectory, so the path must be set
		// first.
		configureLogger();
	}

	/**
	 * Verbose maps to trace, which is below the DEBUG level configureLogger puts on the root
	 * logger. A non-null t is passed along so its stack trace is logged; a level with no case here
	 * writes nothing.
	 */
	void log(AxisLog.Level level, String msg, Throwable t) {
		switch (level) {
			case Verbose:
				if (t != null) {
					logger.trace(msg, t);
				} else {
					logger.trace(msg);
				}
				break;
			case Debug:
				if (t != null) {
					logger.debug(msg, t);
				} else {
					logger.debug(msg);
				}
				break;
			case Info:
				if (t != null) {
					logger.info(msg, t);
				} else {
					logger.info(msg);
				}
				break;
			case Warning:
				if (t != null) {
					logger.warn(msg, t);
				} else {
					logger.warn(msg);
				}
				break;
			case Error:
				if (t != null) {
					logger.error(msg, t);
				} else {
					logger.error(msg);
				}
				break;
		}
	}

	private void configureLogger() {
		final LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		// reset drops any earlier Logback configuration and appenders, so building another
		// FileLogger replaces the setup rather than adding a second set of outputs.
		loggerContext.reset();

		final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
		encoder.setContext(loggerContext);
		encoder.setPattern(LOG_MESSAGE_PATTERN);
		// Logback components must be started before use; the encoder and both policies are started
		// before the appender that uses them.
		encoder.start();

		final SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
		triggeringPolicy.setMaxFileSize(new FileSize(MAX_SIZE_PER_FILE));
		triggeringPolicy.start();

		final RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
		rollingFileAppender.setContext(loggerContext);
		rollingFileAppender.setFile(pathToLogsDirectory + FILENAME_LOG_FILE);

		final FixedWindowRollingPolicy fixedWindowRollingPolicy = new FixedWindowRollingPolicy();
		fixedWindowRollingPolicy.setContext(loggerContext);
		fixedWindowRollingPolicy.setMaxIndex(MAX_INDEX);
		// Replacing %d with %i gives log%i.log, where %i is the window index
		// FixedWindowRollingPolicy fills in; %d would be read as a date token.
		fixedWindowRollingPolicy.setFileNamePattern(pathToLogsDirectory + FILENAME_ROLLED_LOG_FILE_PATTERN.replace
				("%d", "%i"));
		// The policy needs its parent appender to know which active file to rename on rollover.
		fixedWindowRollingPolicy.setParent(rollingFileAppender);
		fixedWindowRollingPolicy.start();

		rollingFileAppender.setEncoder(encoder);
		rollingFileAppender.setTriggeringPolicy(triggeringPolicy);
		rollingFileAppender.setRollingPolicy(fixedWindowRollingPolicy);
		rollingFileAppender.start();

		final AsyncAppender asyncAppender = new AsyncAppender();
		asyncAppender.setContext(loggerContext);
		asyncAppender.setName("ASYNC");
		// A threshold of 0 turns off AsyncAppender's default dropping of TRACE, DEBUG and INFO
		// events when its queue is nearly full, so callers wait instead of losing events.
		asyncAppender.setDiscardingThreshold(0);
		asyncAppender.addAppender(rollingFileAppender);
		asyncAppender.start();

		final ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger
				.ROOT_LOGGER_NAME);
		root.setLevel(Level.DEBUG);
		root.addAppender(asyncAppender);

		// Disable jmdns logging
		final ch.qos.logback.classic.Logger jmdns = (ch.qos.logback.classic.Logger) LoggerFactory
				.getLogger("javax.jmdns");
		// OFF silences this logger and its descendants unless they set their own level.
		jmdns.setLevel(Level.OFF);

	}

	void createShareLogIntentChooser(Context context, AxisLog.OnShareLogCallback callback, String info) {
		// Returns at once; the callback runs later on the main thread from onPostExecute.
		new ShareZipArchiveTask(context, callback).execute(info);
	}

	private class ShareZipArchiveTask extends AsyncTask<String, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs strictly after
		 * it.
		 */
		private Uri archivedLogUri;
		private Context context;
		private AxisLog.OnShareLogCallback callback;

		ShareZipArchiveTask(Context context, AxisLog.OnShareLogCallback callback) {
			this.context = context;
			this.callback = callback;
		}

		@Override
		protected Void doInBackground(String... params) {
			archivedLogUri = createZipArchive(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Reference comparison works because createZipArchive returns the Uri.EMPTY constant
			// itself on every failure path.
			if (archivedLogUri == Uri.EMPTY) {
				callback.onFailure();
			} else {
				final Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType(MIME_TYPE);
				shareIntent.putExtra(Intent.EXTRA_STREAM, archivedLogUri);
				// A null title leaves the chooser with the system's default title.
				callback.onSuccess(Intent.createChooser(shareIntent, null));
			}
		}

		private Uri createZipArchive(String customInfo) {
			FileInputStream inputStream = null;
			ZipOutputStream zipOut = null;
			FileChannel source = null;
			WritableByteChannel target = null;
			try {
				final String deviceName = getDeviceName();
				final SimpleDateFormat format = new SimpleDateFormat(ZIP_ARCHIVE_DATE_PATTERN, Locale.ROOT);
				final Date now = new Date();
				final String archiveName = String.format(Locale.ROOT, FILENAME_ZIP_PATTERN, context.getPackageName(),
						deviceName, format.format(now));
				// When merging fails or finds nothing, the try block ends without a return and the
				// method falls through to Uri.EMPTY after cleanup.
				if (combineLogFiles()) {
					final File logFile = new File(pathToLogsDirectory, FILENAME_COMBINED_LOG_FILE);
					inputStream = new FileInputStream(logFile);
					source = inputStream.getChannel();
					final File zippedFile = new File(pathToLogsDirectory, archiveName);
					zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zippedFile)));
					// The archive holds one entry; log text, device info and custom info are
					// written into it in that order.
					zipOut.putNextEntry(new ZipEntry(String.format(Locale.ROOT, FILENAME_ZIP_LOG_PATTERN, context
							.getPackageName(), deviceName, format.format(now))));
					target = Channels.newChannel(zipOut);
					// Copies the whole combined file from position 0 into the zip entry through a
					// channel wrapping the zip stream.
					source.transferTo(0, source.size(), target);

					appendDeviceInfo(context, target);
					appendCustomInfo(customInfo, target);
					// The merged text is already in the archive, so the temporary file is removed
					// before the URI is built.
					deleteCombinedLog();

					// The authority is the package name plus ".log", e.g. com.example.app.log, and
					// has to match the provider's declared authority.
					return LogFileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX,
							zippedFile);
				}
			} catch (IOException e) {
				AxisLog.exception(e);
				return Uri.EMPTY;
			} finally {
				// The entry is closed before the streams so the zip stream finishes it before
				// shutting down.
				if (zipOut != null) {
					try {
						zipOut.closeEntry();
					} catch (IOException e) {
						AxisLog.exception(e);
					}
				}
				close(inputStream, zipOut, source, target);
			}
			return Uri.EMPTY;
		}

		// Combine the contents of all log files into one, to be added to the final .zip file.
		private boolean combineLogFiles() {
			BufferedWriter writer = null;
			BufferedReader reader = null;
			File combinedFile;
			try {
				// Passing false truncates any combined file left over from an earlier run.
				writer = new BufferedWriter(new FileWriter(pathToLogsDirectory + FILENAME_COMBINED_LOG_FILE, false));
				String text;
				// Begin with oldest log file i.e. the file with highest index.
				for (int index = MAX_INDEX; index >= 1; index--) {
					final File logFile = new File(pathToLogsDirectory, String.format(Locale.ROOT,
							FILENAME_ROLLED_LOG_FILE_PATTERN, index));
					if (logFile.exists()) {
						reader = new BufferedReader(new FileReader(logFile));
						while ((text = reader.readLine()) != null) {
							// readLine strips line terminators, so each line is rewritten with
							// "\n". This evens out line endings and leaves a trailing newline, so
							// the device info header starts on a fresh line.
							writer.write(text + "\n");
						}
						// Closed per rolled file; the reader for log.log is closed in finally
						// instead.
						reader.close();
					}
				}
				// Add the current log.log file last
				final File logFile = new File(pathToLogsDirectory, FILENAME_LOG_FILE);
				if (logFile.exists()) {
					reader = new BufferedReader(new FileReader(logFile));
					while ((text = reader.readLine()) != null) {
						writer.write(text + "\n");
					}
				}
			} catch (IOException e) {
				AxisLog.exception(e);
				return false;
			} finally {
				close(writer, reader);
			}
			// Check if there is anything to attach
			combinedFile = new File(pathToLogsDirectory, FILENAME_COMBINED_LOG_FILE);
			// An empty merge, such as when no log file exists yet, counts as failure: the empty
			// file is deleted and no archive is made.
			if (combinedFile.length() == 0) {
				deleteCombinedLog();
				return false;
			}
			return true;
		}

		private void deleteCombinedLog() {
			File combinedFile = new File(pathToLogsDirectory, FILENAME_COMBINED_LOG_FILE);
			if (combinedFile.exists()) {
				combinedFile.delete();
			}
		}

		private void appendDeviceInfo(Context context, WritableByteChannel target) throws IOException {
			String appVersion = "unknown";
			try {
				final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				// If the package lookup throws, appVersion stays "unknown".
				appVersion = info.versionName;
			} catch (PackageManager.NameNotFoundException ignore) {
			}
			final StringBuilder message = new StringBuilder();
			message.append("---Device info---")
					.append("\nManufacturer: ")
					.append(Build.MANUFACTURER)
					.append("\nModel: ")
					.append(Build.MODEL)
					.append("\nAndroid version: ")
					.append(Build.VERSION.RELEASE)
					.append("\nApplication version: ")
					.append(appVersion);
			// getBytes uses the platform default charset.
			target.write(ByteBuffer.wrap(message.toString().getBytes()));
		}

		private void appendCustomInfo(String customInfo, WritableByteChannel target) throws IOException {
			// Null or empty info writes nothing, so the Application info section only appears when
			// there is text.
			if (!TextUtils.isEmpty(customInfo)) {
				final StringBuilder message = new StringBuilder();
				message.append("\n---Application info---")
						.append("\n")
						.append(customInfo);
				target.write(ByteBuffer.wrap(message.toString().getBytes()));
			}
		}

		private String getDeviceName() {
			final String manufacturer = Build.MANUFACTURER;
			final String model = Build.MODEL;
			// Only the model is lowercased and stripped of characters outside letters, digits,
			// underscore and hyphen; the manufacturer is used as is. E.g. "Acme" and "Phone X-1"
			// give "Acme_phonex-1".
			return manufacturer + "_" + model.toLowerCase(Locale.ROOT).replaceAll("[^a-zA-Z0-9_-]", "");
		}

		/**
		 * Each closeable is tried in turn: nulls are skipped, and a failed close is logged without
		 * stopping the rest.
		 */
		private void close(Closeable... closeables) {
			for (Closeable closeable : closeables) {
				if (closeable == null) {
					continue;
				}
				try {
					closeable.close();
				} catch (IOException e) {
					AxisLog.exception(e);
				}
			}
		}
	}
}

/*
 * Routes every log call through one shared instance. Each public severity method builds a LogEntry
 * stamped with the wall-clock time and the calling thread. The entry is written to logcat and
 * then, under a single lock, appended to a buffer of recent entries. Warnings and errors also go
 * to a smaller second buffer. dumpRecentLogs snapshots both buffers under the lock and prints them
 * outside it, warnings and errors first and then all entries.
 */
package com.google.android.projection.logging;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Logging wrapper that forwards to logcat and keeps the most recent entries in memory.
 */
public class Log {
  /**
   * The only instance, created eagerly at class load; the static methods reach its buffers through
   * getInstance.
   */
  private static final Log INSTANCE = new Log();

  @VisibleForTesting static final int MAX_LOGS_ENTRIES = 100;
  /**
   * Kept separate so that warnings and errors are not pushed out of view by a burst of
   * lower-severity entries in the 100-entry buffer.
   */
  private static final int MAX_ERROR_LOGS_ENTRIES = 10;

  /**
   * Guards both deques, because ArrayDeque is not thread-safe and entries may arrive from any
   * thread.
   */
  private final Object lock = new Object();

  @GuardedBy("lock")
  private final ArrayDeque<LogEntry> stdLogBuffer = new ArrayDeque<>();

  @GuardedBy("lock")
  private final ArrayDeque<LogEntry> errLogBuffer = new ArrayDeque<>();

  private static void addLog(int severity, String tag, String message) {
    addLog(severity, tag, message, null);
  }

  private void addLogEntry(LogEntry logEntry) {
    // Logcat is written before and outside the lock, so only the buffer updates are serialized. An
    // unknown severity throws here, before either buffer is touched, so every buffered entry has
    // one of the five accepted levels.
    toLogcat(logEntry);
    synchronized (lock) {
      addLogEntryToRingBuffer(logEntry, stdLogBuffer, MAX_LOGS_ENTRIES);

      // Android's WARN and ERROR constants are the two highest of the five levels, so exactly
      // those entries land in both buffers and appear in both dump sections.
      if (logEntry.severity >= android.util.Log.WARN) {
        addLogEntryToRingBuffer(logEntry, errLogBuffer, MAX_ERROR_LOGS_ENTRIES);
      }
    }
  }

  private static void addLogEntryToRingBuffer(
      LogEntry logEntry, ArrayDeque<LogEntry> addIntoLogBuffer, int maxLogEntries) {
    // Evicts the oldest entries until there is room for one more. With 100 entries held and a
    // limit of 100, one is removed, then the new one is appended, so the size stays at the limit.
    while (addIntoLogBuffer.size() >= maxLogEntries) {
      addIntoLogBuffer.removeFirst();
    }

    addIntoLogBuffer.addLast(logEntry);
  }

  /** Sends a Log.ERROR message. */
  public static void e(String tag, String msg) {
    addLog(android.util.Log.ERROR, tag, msg);
  }

  private void internalDumpRecentLogs(PrintWriter writer) {
    List<LogEntry> stdLogCopy;
    List<LogEntry> errorLogCopy;

    synchronized (lock) {
      // Copies taken under the lock give a consistent snapshot, and the slower formatting and
      // printing then run without blocking loggers.
      stdLogCopy = new ArrayList<>(stdLogBuffer);
      errorLogCopy = new ArrayList<>(errLogBuffer);
    }

    writer.println();
    writer.println("*** Recent Logs: warnings and errors ***");
    internalDumpRecentLogs(writer, errorLogCopy);

    writer.println();
    writer.println("*** Recent Logs: all ***");
    internalDumpRecentLogs(writer, stdLogCopy);
  }

  private static String severityToString(int severity) {
    switch (severity) {
      case android.util.Log.VERBOSE:
        return "V";
      case android.util.Log.DEBUG:
        return "D";
      case android.util.Log.INFO:
        return "I";
      case android.util.Log.WARN:
        return "W";
      case android.util.Log.ERROR:
        return "E";
      default:
        // Unreachable for buffered entries, since toLogcat rejects the same values before
        // buffering.
        throw new IllegalArgumentException("Unexpected severity: " + severity);
    }
  }

  private static void toLogcat(LogEntry logEntry) {
    switch (logEntry.severity) {
      case android.util.Log.VERBOSE:
        android.util.Log.v(logEntry.tag, logEntry.message);
        break;
      case android.util.Log.DEBUG:
        android.util.Log.d(logEntry.tag, logEntry.message);
        break;
      case android.util.Log.INFO:
        android.util.Log.i(logEntry.tag, logEntry.message);
        break;
      case android.util.Log.WARN:
        if (logEntry.exception == null) {
          android.util.Log.w(logEntry.tag, logEntry.message);
        } else {
          android.util.Log.w(logEntry.tag, logEntry.message, logEntry.exception);
        }
        break;
      case android.util.Log.ERROR:
        if (logEntry.exception == null) {
          android.util.Log.e(logEntry.tag, logEntry.message);
        } else {
          android.util.Log.e(logEntry.tag, logEntry.message, logEntry.exception);
        }
        break;
      default:
        throw new IllegalArgumentException("Unexpected severity: " + logEntry.severity);
    }
  }

  /** Sends a Log.WARN message. */
  public static void w(String tag, String msg) {
    addLog(android.util.Log.WARN, tag, msg);
  }

  private static void addLog(int severity, String tag, String message, @Nullable Throwable tr) {
    getInstance().addLogEntry(LogEntry.create(severity, tag, message, tr));
  }

  /** Sends a Log.ERROR message, and logs the exception. */
  public static void e(String tag, String msg, Throwable tr) {
    addLog(android.util.Log.ERROR, tag, msg, tr);
  }

  /** Sends a Log.WARN message, and logs the exception. */
  public static void w(String tag, String msg, Throwable tr) {
    addLog(android.util.Log.WARN, tag, msg, tr);
  }

  private static void internalDumpRecentLogs(PrintWriter writer, List<LogEntry> logBuffer) {
    for (LogEntry logEntry : logBuffer) {
      // A new formatter is built per entry and pinned to Locale.US so that digits are formatted
      // the same on every device. The output is month:day hour:minute:second.millis, with no year.
      String date = new SimpleDateFormat("MM:dd HH:mm:ss.SSS", Locale.US).format(new Date(logEntry.timestamp));
      // Main-thread entries print "main"; other entries print their numeric thread id. Either way
      // the value is preceded by a space.
      String threadId = logEntry.mainThread ? " main" : " " + logEntry.threadId;
      String severity = severityToString(logEntry.severity);
      // With an exception, the full stack trace follows the message on new lines. This makes one
      // entry span several printed lines.
      String message = logEntry.exception == null ?
          logEntry.message : logEntry.message + "\n" + android.util.Log.getStackTraceString(logEntry.exception);

      writer.println(date + threadId + " " + severity + " " + logEntry.tag + ": " + message);
    }
  }

  /** Sends a Log.DEBUG message. */
  public static void d(String tag, String msg) {
    addLog(android.util.Log.DEBUG, tag, msg);
  }

  /** Dumps all the recent logs data to the given printwriter. */
  public static void dumpRecentLogs(PrintWriter writer) {
    getInstance().internalDumpRecentLogs(writer);
  }

  private static Log getInstance() {
    return INSTANCE;
  }

  /** Sends a Log.INFO message. */
  public static void i(String tag, String msg) {
    addLog(android.util.Log.INFO, tag, msg);
  }

  /** Sends a Log.VERBOSE message. */
  public static void v(String tag, String msg) {
    addLog(android.util.Log.VERBOSE, tag, msg);
  }

  private Log() {}

  /** Log entry to be put in the log buffer. */
  public static class LogEntry {
    /**
     * Milliseconds since the epoch, taken when the entry is created.
     */
    final long timestamp;
    final int severity;
    final String tag;
    final String message;
    final long threadId;
    final boolean mainThread;
    @Nullable
    final Throwable exception;

    public LogEntry(long timestamp,
                    int severity,
                    String tag,
                    String message,
                    long threadId,
                    boolean mainThread,
                    @Nullable Throwable exception) {
      this.timestamp = timestamp;
      this.severity = severity;
      this.tag = tag;
      this.message = message;
      this.threadId = threadId;
      this.mainThread = mainThread;
      this.exception = exception;
    }

    public static LogEntry create(int severity, String tag, String message, @Nullable Throwable exception) {
      int thisTid = android.os.Process.myTid();
      // The main thread's id equals the process id.
      int mainTid = android.os.Process.myPid();

      // The thread id is stored widened to long, and the main-thread flag is computed once here
      // rather than at dump time.
      return new LogEntry(new Date().getTime(), severity, tag, message, thisTid, thisTid == mainTid, exception);
    }
  }
}

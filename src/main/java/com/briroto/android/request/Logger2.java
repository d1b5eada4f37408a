package com.briroto.android.request;

import com.briroto.android.core.Location;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Lifecycle;
import com.briroto.android.hal.PlatformIo;
import com.briroto.android.hal.PreferenceStore;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.net.HttpURLConnection;

/**
 * Logging utility.
 *
 * Writes log lines to the console and to log files, and uploads finished
 * log and error files to the configured upload server.
 */
public class Logger2 {
    /**
     * Logging is compiled in
     */
    public static final boolean LOGGING_ENABLED = true;

    /**
     * Verbose logs
     */
    public static final int LEVEL_VERBOSE = 1;

    /**
     * Logs for debugging
     */
    public static final int LEVEL_DEBUG = 2;

    /**
     * Informative logs
     */
    public static final int LEVEL_INFO = 3;

    /**
     * Log for warnings
     */
    public static final int LEVEL_WARN = 4;

    /**
     * Log for errors
     */
    public static final int LEVEL_ERROR = 5;

    /**
     * Log for catastrophic errors
     */
    public static final int LEVEL_FATAL = 6;

    /**
     * Assertion level
     */
    public static final int LEVEL_ASSERT = 7;

    /**
     * Masks level of message
     */
    public static final int LEVEL_MASK = 0xFFFF;

    /**
     * Flag bit that can be combined with a level
     */
    public static final int FLAG_FORCED = 0x10000;

    /**
     * Context used for file access
     */
    private static ContextHolder m_context;

    /**
     * Set while an upload is in progress
     */
    private static boolean m_uploading;

    /**
     * Set when an upload has been scheduled
     */
    private static boolean m_uploadPending;

    /**
     * Locking object
     */
    private static Lifecycle m_lock = HalFactory.createLock();

    /**
     * Whether logging is enabled
     */
    private static boolean m_enabled = true;

    /**
     * Characters describing each log level, indexed by level
     */
    public static final char[] LEVEL_CHARS =
    {
        'A',
        'I',
        'D',
        'N',
        'W',
        'E',
        'C',
    };

    /**
     * Store list of currently active sessions
     */
    private static VectorList<BrirotoSession> m_sessions;

    /**
     * Cached description of the platform and sessions
     */
    private static String m_diagnosticsHeader;

    /**
     * Set when client code sets the latest log range
     */
    private static boolean m_levelsLocked = false;

    /**
     * Minimum level to write to the console
     */
    private static int m_minLevel = Logger2.LEVEL_ASSERT;

    /**
     * Minimum level to write to the log file
     */
    private static int m_maxLevel = Logger2.LEVEL_ASSERT;

    /**
     * How long to wait between uploads
     */
    private static long m_uploadInterval = 0;

    /**
     * Last time we uploaded
     */
    private static long m_lastUploadTime = 0;

    /**
     * Upload server
     */
    private static String m_uploadUrl;

    /**
     * Name of the current log file
     */
    private static String m_logFileName;

    /**
     * Path of the current log file
     */
    private static String m_logFilePath;

    /**
     * If we're writing make sure we don't double up
     */
    private static boolean m_writing;

    /**
     * Initialize Logger
     *
     * @param context
     */
    public static void init(
        ContextHolder context) {
        // Only the first call takes effect; later calls while a context is held leave all state
        // untouched. Any exception is swallowed so the lock below is always released.
        m_lock.lock();
        try {
            // The null context doubles as the "not initialized" marker that setEnabled checks, so
            // it must be set inside this block.
            if (null == m_context) {
                // Store context
                Diagnostics.settings = context;
                m_context = context;
                m_writing = false;
                m_uploading = false;
                m_uploadPending = false;
                m_diagnosticsHeader = null;
                // Both thresholds start at LEVEL_ASSERT, so nothing below assert is written until
                // a session or client call lowers them.
                m_minLevel = Logger2.LEVEL_ASSERT;
                m_maxLevel = Logger2.LEVEL_ASSERT;

                // Load upload URL from config class
                m_uploadUrl = Config2.getUploadUrl();

                // Ensure the log store exists
                PreferenceStore pstore = HalFactory.openStore(m_context.getContext(), null, true);
                // The log store is created if opening it returned null; uploadLogs returns early
                // when it cannot open the store.
                if (null == pstore) {
                    HalFactory.createStore(m_context.getContext(), null, true);
                }
            }
        } catch (Exception ex) {
            // Do nothing
        }
        // The unlock sits after the try/catch rather than in a finally block, so the catch must
        // not rethrow.
        m_lock.unlock();
    }

    /**
     * Add a session to the logger.
     *
     * @param session Session to add
     */
    public static void addSession(
        BrirotoSession session) {
        m_lock.lock();
        try {
            // Allocate list of sessions?
            boolean first = false;
            // Only the first session ever added configures the logger. Removing every session
            // leaves an empty list behind, so a later add does not count as first again.
            if (null == m_sessions) {
                first = true;
                m_sessions = new VectorList<BrirotoSession>();
            }

            // Add to our sessions list
            m_sessions.addElement(session);

            // The first session provides the logging configuration
            if (first) {
                Member member = session.getConfig();
                // Levels set through setLevelRange, setMinLevel or setMaxLevel win over the
                // session config.
                if (!m_levelsLocked) {
                    m_minLevel = (int) member.getDebugLogLevel();
                    m_maxLevel = (int) member.getFileLogLevel();
                }
                m_uploadUrl = member.getLogUrl();
                m_uploadInterval = member.getLogUploadFrequencyValue();
                Diagnostics.deviceId = member.getLabel();

                // Describe platforms
                m_diagnosticsHeader = Diagnostics.describePlatforms(m_sessions, false);

                // Schedule immediate upload
                scheduleUpload(false, false);
            }
        } catch (Exception ex) {
            // Do nothing
        }
        m_lock.unlock();
    }

    /**
     * Remove a session from the logger.
     *
     * @param session
     */
    public static void removeSession(
        BrirotoSession session) {
        // This throws and is swallowed if no session was ever added, because the list is still
        // null.
        m_lock.lock();
        try {
            m_sessions.removeElement(session);
        } catch (Exception ex) {
            // Do nothing
        }
        m_lock.unlock();
    }

    /**
     * Applies config to logger
     *
     * @param config Config to apply
     */
    public static void applyConfig(
        Member config) {
        // Nothing here catches exceptions, so a throw from config or describePlatforms would leave
        // the lock held.
        m_lock.lock();

        // See if we have a max level
        if (!m_levelsLocked) {
            // See if we need to cycle the output
            long maxLevel = config.getFileLogLevel();
            // A max level of 0 means "unset" and is ignored. Only a real change of the file
            // threshold starts a new log file.
            if ((0 != maxLevel) && (m_maxLevel != maxLevel)) {
                m_maxLevel = (int) maxLevel;

                // Clear diagnostics header, update
                m_diagnosticsHeader = Diagnostics.describePlatforms(m_sessions, true);

                // Start a new log file
                try {
                    // Clearing the path makes the next file write call ensureLogFile, which opens
                    // a fresh file headed by the new diagnostics.
                    m_logFilePath = null;
                } catch (Exception ex) {
                    // Do nothing
                }
            }

            // See if we need to use a new min level
            long minLevel = config.getDebugLogLevel();
            // A min level of 0 is ignored, like the max level above.
            if (0 != minLevel) {
                m_minLevel = (int) minLevel;
            }
        }

        // See if our upload server needs to change
        String uploadUrl = config.getLogUrl();
        // An empty or null URL keeps the current upload server.
        if (!StringUtil.isEmpty(uploadUrl)) {
            m_uploadUrl = uploadUrl;
        }

        // See if we need to change our upload interval
        long uploadInterval = config.getLogUploadFrequencyValue();
        if (uploadInterval != m_uploadInterval) {
            m_uploadInterval = uploadInterval;

            // Upload right away if the interval was cleared
            if (0 == m_uploadInterval) {
                scheduleUpload(true, false);
            }
        }
        m_lock.unlock();
    }

    /**
     * Set max and min levels
     *
     * @param maxLevel Level threshold for the log file
     * @param minLevel Level threshold for the console
     */
    public static void setLevelRange(
        int maxLevel,
        int minLevel) {
        // These setters take no lock and are not undone by later configs. Once called, levels stay
        // client-controlled for the life of the process.
        m_maxLevel = maxLevel;
        m_minLevel = minLevel;
        m_levelsLocked = true;
    }

    /**
     * Sets the minimum level to output.
     *
     * @param level   Combined set level
     */
    public static void setMinLevel(
        int level) {
        m_minLevel = level;
        m_levelsLocked = true;
    }

    /**
     * Gets the minimum level to output
     *
     * @return Minimum level
     */
    public static int getMinLevel() {
        return m_minLevel;
    }

    /**
     * Sets the maximum level to output.
     *
     * @param level   Log level
     */
    public static void setMaxLevel(
        int level) {
        m_maxLevel = level;
        m_levelsLocked = true;
    }

    /**
     * Get maximum log level
     *
     * @return Maximum level
     */
    public static int getMaxLevel() {
        return m_maxLevel;
    }

    /**
     * Get effective level. This is the minimum of max and min!
     *
     * @return The smaller of both levels
     */
    public static int getEffectiveLevel() {
        // Lower numbers are more verbose. Example: with max 4 and min 2 this returns 2, the most
        // verbose level that reaches either output.
        return (m_maxLevel < m_minLevel) ? m_maxLevel : m_minLevel;
    }

    /**
     * Ensure the current log file name is set
     *
     * @param timestamp Current time
     */
    public static String ensureLogFile(
        long timestamp) {
        m_lock.lock();
        try {
            // Ensure our log name exists
            if (null == m_logFilePath) {
                // A new file gets a diagnostics report first, then a separator line. Later lines
                // are appended after both.
                prepareFile(timestamp);

                // Add diagnostics
                String diagnostics = Diagnostics.buildReport(m_logFileName, timestamp, m_diagnosticsHeader, null);
                PlatformIo.writeText(m_context.getContext(), m_logFilePath, diagnostics, false);

                // Barrier
                PlatformIo.writeText(m_context.getContext(), m_logFilePath, StringUtil.literal("\n\n-----------------------------------------------------------------------\n"), true);
            }

            // Flush pending file writes
            PlatformIo.flushFiles();
        } catch (Exception e) {
            // Do nothing
        }
        // The path is read after unlocking, so it can already have been cleared by another thread
        // by the time the caller uses it.
        m_lock.unlock();

        // Return the path back
        return m_logFilePath;
    }

    /**
     * Enables or disables logging. Ignored once the logger has been initialized.
     *
     * @param enabled Enable or disable the logger globally.
     */
    public static void setEnabled(
        boolean enabled) {
        // Store
        if (m_enabled != enabled) {
            // Only possible before initialization
            if (null == m_context) {
                // Changes made after init are silently dropped. Nothing in this class reads
                // m_enabled to gate output.
                m_enabled = enabled;
            }
        }
    }

    /**
     * Check if logging is enabled
     *
     * @return True if we're enabled
     */
    public static boolean isEnabled() {
        return m_enabled;
    }

    /**
     * Log a data packet
     *
     * @param packet Data that came in or went out to server
     */
    public static void logPacket(
        String packet) {
        if (null == packet) {
            return;
        }

        // See if we need to attach output
        boolean console = (Logger2.LEVEL_DEBUG >= m_minLevel);
        boolean buffer = (Logger2.LEVEL_DEBUG >= m_maxLevel);
        if (console || buffer) {
            // Write some state info
            writeLines(
                Logger2.LEVEL_DEBUG,
                console,
                buffer,
                StringUtil.literal("vvvvvvvv Packet (Size: ") + StringUtil.fromInt(packet.length()) + StringUtil.literal(") vvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvvv"),
                false);

            // Write the packet
            writeLines(
                Logger2.LEVEL_DEBUG,
                console,
                buffer,
                packet,
                false);

            // Write some state info
            writeLines(
                Logger2.LEVEL_DEBUG,
                console,
                buffer,
                StringUtil.literal("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^"),
                false);
        }
    }

    /**
     * Log a location
     *
     * @param loc Location object to log
     */
    public static void logLocation(
        Location loc) {
        boolean console = (Logger2.LEVEL_DEBUG >= m_minLevel);
        boolean buffer = (Logger2.LEVEL_DEBUG >= m_maxLevel);
        if (console || buffer) {
            // Write some state info
            writeLines(
                Logger2.LEVEL_DEBUG,
                console,
                buffer,
                describeLocation(loc),
                false);
        }
    }

    /**
     * Get a printable string for positions
     *
     * @param loc Location object
     *
     * @return Loc description
     */
    public static String describeLocation(
        Location loc) {
        // Throws on a null location; logLocation passes its argument through unchecked.
        StringBuilder sb = new StringBuilder(80);
        sb.append("\n[Location] ts:");
        sb.append(loc.getTime());
        sb.append(" lat:");
        sb.append(loc.getLatitude());
        sb.append(" lng:");
        sb.append(loc.getLongitude());
        sb.append(" sp:");
        sb.append(loc.getSpeed());
        sb.append(" hd:");
        sb.append(loc.getHeading());
        sb.append(" alt:");
        sb.append(loc.getAltitude());
        sb.append(" hac:");
        sb.append(loc.getHorizontalAccuracy());
        return sb.toString();
    }

    /**
     * Log a thrown assertion
     *
     * @param message Description of the assertion, if any
     * @param condition Condition that failed
     */
    public static void logAssertion(
        String message,
        String condition) {
        // Build text
        String unknown = StringUtil.literal("???");
        // A null message or condition prints as "???".
        StringBuilder sb = new StringBuilder(4096);
        sb.append("\nException type:    AssertCondition");
        sb.append("\nException name:    ");
        sb.append((null != message) ? message : unknown);
        sb.append("\nReason:            ");
        sb.append((null != condition) ? condition : unknown);

        // Get memory info
        PlatformIo.appendMemoryInfo(sb);

        // Get platform info
        PlatformIo.appendPlatformInfo(sb);

        // Write to plain text file
        writeFile(sb.toString(), StringUtil.literal("err"), false);
    }

    /**
     * Logs a block without a throwable.
     *
     * @param upload Not used
     */
    public static void logCurrentStack(
        boolean upload) {
        // With a null throwable, the platform describes the current stack instead.
        logThrowable((Throwable) null, false);
    }

    /**
     * Logs a exception to the Logger object
     *
     * @param tx Exception or Error we're going to log
     * @param upload True if we should upload
     */
    public static void logThrowable(
        Throwable tx,
        boolean upload) {
        // Format describing the exception
        StringBuilder sb = new StringBuilder(4096);
        PlatformIo.describeThrowable(tx, sb);
        String desc = sb.toString();

        // Generate record
        logBlock(desc, upload);

        // If this is an error condition, write to plain text file
        if (upload && (null != desc)) {
            writeFile(desc, StringUtil.literal("err"), false);
        }
    }

    /**
     * The names callers use for logThrowable.
     */
    public static void logException(Throwable tx, boolean upload) {
        logThrowable(tx, upload);
    }

    public static void log(Throwable tx, boolean upload) {
        logThrowable(tx, upload);
    }

    /**
     * Writes a bounding box around a chunk of data.  This is used for exceptions.
     *
     * @param desc   Chunk of text to write
     * @param upload Not used
     */
    public static void logBlock(
        String desc,
        boolean upload) {
        if (null == desc) {
            return;
        }

        // See if we're using the log
        boolean console = (Logger2.LEVEL_WARN >= m_minLevel);
        boolean buffer = (Logger2.LEVEL_WARN >= m_maxLevel);
        if (console || buffer) {
            // Write some state info
            writeLines(
                Logger2.LEVEL_WARN,
                console,
                buffer,
                StringUtil.literal("#######################################################################"),
                true);
            writeLines(
                Logger2.LEVEL_WARN,
                console,
                buffer,
                desc,
                true);
            writeLines(
                Logger2.LEVEL_WARN,
                console,
                buffer,
                StringUtil.literal("#######################################################################"),
                true);
        }
    }

    /**
     * Simple logging method
     *
     * @param level        Any bitwise flag LEVEL_* or FLAG_*
     * @param desc         Text to write on these lines
     */
    public static void log(
        int level,
        String desc) {
        {
            // Split the flag from the level
            boolean forced = (0 != (level & Logger2.FLAG_FORCED));
            // The low 16 bits hold the level. Example: FLAG_FORCED | LEVEL_WARN = 0x10004 gives
            // level 4 with forced set.
            int basic_level = (level & Logger2.LEVEL_MASK);
            // Assert-level and higher messages are dropped here. Any level above 6 would also
            // overflow LEVEL_CHARS in writeLines.
            if (basic_level < Logger2.LEVEL_ASSERT) {
                // Console output is skipped for forced messages
                boolean console = !forced & (basic_level >= m_minLevel);
                boolean buffer = (basic_level >= m_maxLevel);
                if (console || buffer) {
                    writeLines(
                        basic_level,
                        console,
                        buffer,
                        desc,
                        false);
                }
            }
        }
    }

    /**
     * Safely log multiple lines
     *
     * @param level Index into LEVEL_CHARS
     * @param console Output to device log out?
     * @param buffer Output to log file?
     * @param desc Lines to print
     * @param error True to print as an error line
     */
    private static void writeLines(
        int level,
        boolean console,
        boolean buffer,
        String desc,
        boolean error) {
        // Make sure we don't start ping-pong logging
        if (m_writing) {
            return;
        }
        m_writing = true;

        // Secure writing
        m_lock.lock();
        try {
            // Get our time right away
            long timestamp = Clock.now();
            // Lines are split on newlines and empty pieces are skipped, so blank lines never reach
            // either output.
            VectorList<String> lines = StringUtil.split(desc, "\n");
            int count = lines.count();
            for (int i = 0; i < count; ++i) {
                // Get the string piece
                String one = lines.elementAt(i);
                if (!StringUtil.isEmpty(one)) {
                    // Prefix with tag and level
                    StringBuilder prefixed = new StringBuilder(256);
                    prefixed.append('[');
                    prefixed.append(DeviceInfo.getLogTag());
                    prefixed.append("][");
                    // level must be in 0..6, because LEVEL_CHARS has seven entries.
                    prefixed.append(LEVEL_CHARS[level]);
                    prefixed.append("] ");
                    prefixed.append(one);

                    // Write to a file
                    if (buffer && (null != m_context)) {
                        writeToFile(timestamp, prefixed.toString());
                    }

                    // Write
                    if (console) {
                        PlatformIo.printLine(error, prefixed.toString());
                    }
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        // Every write can trigger a fair upload. It fires only once the interval has passed since
        // the last upload.
        scheduleUpload(true, true);
        m_lock.unlock();
        // Cleared after unlocking. An exception thrown by scheduleUpload would leave both the lock
        // and this flag stuck.
        m_writing = false;
    }

    /**
     * Append a message to the log file
     *
     * @param message Message to write
     */
    private static void writeToFile(
        long timestamp,
        String message) {
        try {
            // Ensure the log file is open
            if (null == m_logFilePath) {
                // ensureLogFile takes the same lock the caller already holds, so the lock must be
                // reentrant.
                ensureLogFile(timestamp);
            }

            // Prefix with formatted time
            StringBuilder sb = new StringBuilder(256);
            sb.append('[');
            sb.append(DeviceInfo.formatTime(timestamp));
            sb.append("] ");
            sb.append(message);
            sb.append('\n');

            PlatformIo.writeText(m_context.getContext(), m_logFilePath, sb.toString(), true);
        } catch (Exception e) {
            // Squelch
        }
    }

    /**
     * Update internal state to point to new file
     */
    private static void prepareFile(
        long timestamp) {
        // Log file name
        m_logFileName = Diagnostics.buildRequestId(m_context, timestamp, true);

        // Log path
        m_logFilePath = buildLogPath(m_logFileName, StringUtil.literal("log"));
    }

    /**
     * Build a log file path from name and extension.
     *
     * @param base   Base name of file
     * @param ext    Extension to use - null or "" for no extension
     *
     * @return File path
     */
    public static String buildLogPath(
        String base,
        String ext) {
        StringBuilder sb = new StringBuilder(1024);
        PlatformIo.appendLogDirectory(m_context.getContext(), sb);
        sb.append('/');
        // The name is capped at 247 characters and the extension at 3. Example: 247 + '.' + 3 =
        // 251 characters after the directory.
        sb.append(StringUtil.substring(base, 0, 247));
        if (!StringUtil.isEmpty(ext)) {
            sb.append('.');
            sb.append(StringUtil.substring(ext, 0, 3));
        }
        return sb.toString();
    }

    /**
     * Utility for immediate file writes
     *
     * @param message   Text to write
     * @param ext       Extension with no dot - xml, err, et al
     * @param upload    True if we should upload
     */
    public static void writeFile(
        String message,
        String ext,
        boolean upload) {
        // Make sure we have an open context
        if (null == m_context) {
            return;
        }

        // Determine best filename and intended path
        long now = Clock.now();
        String name = Diagnostics.buildRequestId(m_context, now, true);

        // Update the diagnostics header around this time
        if (upload) {
            m_diagnosticsHeader = Diagnostics.describePlatforms(m_sessions, true);
        }

        // Log the interesting file
        if (PlatformIo.shouldWrite(message)) {
            // Generate version, describe whole message
            message = Diagnostics.buildReport(name, now, m_diagnosticsHeader, message);
            PlatformIo.writeText(m_context.getContext(), buildLogPath(name, ext), message, false);

            // Include the log with the dump
            if (upload) {
                // Sessions are saved and disconnected before the upload.
                flushSessions();
                // uploadLogs(true) runs synchronously on the caller's thread and closes the active
                // log so it is sent too.
                uploadLogs(true);
            }
        }
    }

    /**
     * Schedule upload of logs
     *
     * @param required True if we MUST upload, false otherwise
     * @param fair  Schedule upload if it's been longer than our fair share of time
     */
    private static void scheduleUpload(
        boolean required,
        boolean fair) {
        // Determine best time to upload
        if (!fair || (!m_uploadPending && (m_uploadInterval > 0) && ((Clock.now() - m_lastUploadTime) > m_uploadInterval))) {
            m_uploadPending = true;
            // The flag is set before the task is queued and cleared only at the end of uploadLogs,
            // so fair requests cannot stack up.
            PlatformIo.runAsync(new UploadTask(required));
        }
    }

    /**
     * Do the actual upload
     */
    private static void uploadLogs(
        boolean forceRange) {
        boolean locked = false;
        try {
            // Ensure we're not already uploading
            m_lock.lock();
            locked = true;
            // A second caller returns at once. Only the one that sets m_uploading goes on to
            // upload.
            if (m_uploading) {
                m_lock.unlock();
                return;
            }

            // Without a store there are no logs to push
            PreferenceStore pstore = HalFactory.openStore(m_context.getContext(), null, true);
            if (null == pstore) {
                m_lock.unlock();
                return;
            }
            m_uploading = true;

            // Close the current log so it can be uploaded too
            if (forceRange) {
                m_logFilePath = null;
            }
            // The active path is captured under the lock. The key loop then runs unlocked so that
            // the log calls inside it can write.
            String activeLog = m_logFilePath;
            m_lock.unlock();
            locked = false;

            // Iterate keys - upload error logs first, then logs other than the active one
            VectorList<String> keys = pstore.getKeys();
            // Two passes: i=0 sends every .err file, and i=1 sends .log files other than the
            // active one.
            for (int i = 0, j = 2 ; i < j; ++i) {
                int k = keys.count();
                for (int l = 0; l < k; ++l) {
                    String one = keys.elementAt(l);

                    // See if it's an interesting file that we should upload
                    // 0 - Errors (all)
                    // 1 - Logs (not active log)
                    if ((0 == i && one.endsWith(".err")) ||
                        (1 == i && one.endsWith(".log") && (StringUtil.isEmpty(activeLog) || !activeLog.endsWith(one)))) {
                        // Check size
                        if (!isLogTooLarge(m_context, one)) {
                            // Upload
                            log(Logger2.LEVEL_INFO, "LogUpload - Starting " + one);
                            StringBuilder sb = new StringBuilder(1024);
                            sb.append(m_uploadUrl);
                            sb.append("?type=");
                            sb.append(DeviceInfo.getPlatformName());
                            sb.append('_');
                            sb.append(Config2.apiPathSegment);
                            sb.append('_');
                            sb.append((0 == i) ? "error" : "log");
                            sb.append("&name=");
                            sb.append(StringUtil.urlEncode(one));
                            // Only an HTTP 200 deletes the file. Any other code keeps it, so it is
                            // retried on the next upload.
                            int reportCode = PlatformIo.uploadFile(m_context.getContext(), sb.toString(), one);

                            // Did we succeed?
                            if (HttpURLConnection.HTTP_OK == reportCode) {
                                // Clear from storage
                                if (pstore.remove(one)) {
                                    log(Logger2.LEVEL_INFO, "LogUpload - Finished " + one);
                                } else {
                                    log(Logger2.LEVEL_INFO, "LogUpload - Failed to delete " + one);
                                }
                            } else {
                                log(Logger2.LEVEL_ERROR, new StringBuilder(1024)
                                    .append("LogUpload - Failed [")
                                    .append(reportCode)
                                    .append("] to upload ")
                                    .append(one).toString());
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // An error in the loop is logged with upload=false, which writes no .err file and
            // triggers no nested upload.
            if (locked) {
                m_lock.unlock();
            }
            logThrowable(ex, true);
        }

        // Mark as not uploading
        m_lock.lock();
        // Runs on every exit after the store was opened, including after exceptions, so the flags
        // never stay set.
        m_lastUploadTime = Clock.now();
        m_uploading = false;
        m_uploadPending = false;
        m_lock.unlock();
    }

    /**
     * Get the start time of the latest session
     *
     * @return Current time if there are no sessions, start time of the last session otherwise
     */
    private static long latestTimestamp() {
        // With sessions, this is the start time of the newest session, not the current time, so
        // upload timing uses the current time instead.
        return ((null == m_sessions) ? 0 : m_sessions.size()) > 0 ? m_sessions.elementAt(m_sessions.size() - 1).getSessionStateImpl().getStartTime() : Clock.now();
    }

    /**
     * See if a log is too large to upload without wifi.
     *
     * @param context   Context holder
     * @param name      Log to validate
     *
     * @return True if the log is large, false otherwise
     */
    private static boolean isLogTooLarge(
        ContextHolder context,
        String name) {
        // Check filesize (1 MB)
        long fileSize = PlatformIo.getFileSize(context.getContext(), name);
        // Files over 1 MiB (1048576 bytes) are skipped unless the device is on Wi-Fi. Skipped
        // files stay in the store.
        if ((fileSize > 1048576L) && !PlatformIo.isOnWifi(context.getContext())) {
            return true;
        }

        // Acceptable sized log
        return false;
    }

    /**
     * Send latest logs to server
     */
    private static class UploadTask implements Runnable {
        /**
         * Force log upload / or not
         */
        private boolean m_force;

        /**
         * Create new upload task
         *
         * @param forceUpload True to close the current log before uploading
         */
        public UploadTask(
            boolean forceUpload) {
            m_force = forceUpload;
        }

        /**
         * Uploads the logs
         */
        @Override
        public void run() {
            // m_force here is the forceRange flag, which closes the current log before the upload.
            uploadLogs(m_force);
        }
    }

    /**
     * Saves and disconnects active sessions before an upload
     */
    private static void flushSessions() {
        try {
            if (null != m_sessions) {
                for (int i = 0, count = m_sessions.size(); i < count; ++i) {
                    BrirotoSession session = m_sessions.elementAt(i);
                    // Only sessions that are both started and active are saved and disconnected.
                    // Errors are swallowed so the upload still proceeds.
                    if (session.isStarted() && session.isActive()) {
                        Member config = session.getConfig();
                        config.saveAll();
                        UserController poi = session.getTicketListManager();
                        poi.disconnect();
                    }
                }
            }
        } catch (Exception e) {
            // Squelch
        }
    }

    /**
     * Builds the log tag for a process: the platform tag alone for the main process, followed by
     * the process suffix (the part from ':' on) for a secondary process.
     *
     * @param process Process name, may be null
     *
     * @return Log tag
     */
    public static String describe(
        String process) {
        int colon = (null == process) ? -1 : process.indexOf(':');
        if (colon < 0) {
            return DeviceInfo.getLogTag();
        }
        return DeviceInfo.getLogTag() + process.substring(colon);
    }
}

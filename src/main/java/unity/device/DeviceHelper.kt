/*
 * Collects device and environment details and runs the SDK start-up. It detects the vendor ROM and
 * its version from system properties, reads the SIM country code and the OAID advertising
 * identifier, and hashes, reads and writes raw data. getDeviceInfo builds on getSystemProperty,
 * which falls back from the getprop command to build.prop and then, before API 28, to the hidden
 * SystemProperties class; hasSystemProperty is the presence test behind the property-based ROM
 * branches. Results are kept in shared static state: deviceInfo holds the ROM detection and
 * OaidProvider.result holds the identifier. initialize runs once per process, checks the
 * environment and starts a single background initialization thread.
 */
package unity.device

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Environment
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import bridge.WebBridge
import environment.ContextHolder
import identifier.OaidInfo
import initialization.InitializeThread
import initialization.ModuleConfig
import initialization.ModuleLoader
import log.LogLevel
import log.Logger
import logging.LogConfig
import checks.OaidProvider
import rom.DeviceInfo
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Date
import java.util.Properties
import java.util.regex.Pattern
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Holds no instance state; everything is reached through the companion.
 */
abstract class DeviceHelper {

    companion object {
        @JvmField
        var enabled: Boolean = false

        /**
         * Application context handed to the OAID reader in getOaid; it may still be null when
         * getOaid runs, and that null is passed on as is.
         */
        @JvmField
        var appContext: Context? = null

        // Cached result of getDeviceInfo()
        @JvmField
        var deviceInfo: DeviceInfo? = null

        /**
         * Returns the SHA-256 of the whole array as 64 lowercase hex characters, or null for a
         * null array or when the digest algorithm is unavailable.
         */
        @JvmStatic
        fun sha256Hex(bytes: ByteArray?): String? {
            if (bytes == null) {
                return null
            }
            val digest: MessageDigest
            try {
                digest = MessageDigest.getInstance("SHA-256")
            } catch (e: NoSuchAlgorithmException) {
                Logger.exception("SHA-256 algorithm not found", e)
                return null
            }
            digest.update(bytes, 0, bytes.size)
            val hash = digest.digest()
            var hex = ""
            for (b in hash) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 becomes 255 ("ff")
                // rather than a negative value.
                val value = b.toInt() and 0xff
                // toHexString drops leading zeros, so a byte of 10 would give "a"; padding makes
                // it "0a" and keeps every byte at two characters.
                if (value <= 15) {
                    hex += "0"
                }
                hex += Integer.toHexString(value)
            }
            return hex
        }

        /**
         * Accepts fromIndex == toIndex as an empty range. Bounds are checked before order: from 2,
         * to 5, size 4 throws IndexOutOfBoundsException, while from 3, to 2, size 5 throws
         * IllegalArgumentException.
         */
        @JvmStatic
        fun checkRangeIndexes(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }
        }

        // Maps a primitive class to its boxed counterpart
        @JvmStatic
        fun toObjectType(type: KClass<*>): Class<*> {
            // The Java class is taken from jClass. A non-primitive class such as String is
            // returned unchanged, so only the primitive names below are remapped, e.g. int to
            // Integer.
            val javaClass = (type as ClassBasedDeclarationContainer).jClass
            if (!javaClass.isPrimitive) {
                return javaClass
            }
            return when (javaClass.name) {
                "double" -> java.lang.Double::class.java
                "int" -> java.lang.Integer::class.java
                "byte" -> java.lang.Byte::class.java
                "char" -> java.lang.Character::class.java
                "long" -> java.lang.Long::class.java
                "void" -> java.lang.Void::class.java
                "boolean" -> java.lang.Boolean::class.java
                "float" -> java.lang.Float::class.java
                "short" -> java.lang.Short::class.java
                else -> javaClass
            }
        }

        // Detects the vendor ROM and its version from system properties
        @JvmStatic
        fun getDeviceInfo(): DeviceInfo {
            // The first completed call stores its result in deviceInfo, so later calls skip the
            // property lookups and return that same object.
            val cached = deviceInfo
            if (cached != null) {
                return cached
            }
            // Starts with empty strings so fields that a branch never sets, such as
            // romVersionNumber in most branches, are empty rather than unset; the manufacturer and
            // brand reads are guarded so a failure keeps these defaults.
            val info = DeviceInfo()
            info.manufacturer = ""
            info.brand = ""
            info.romType = 1
            info.romVersionNumber = ""
            info.romVersion = ""
            try {
                info.manufacturer = Build.MANUFACTURER
            } catch (exception: Throwable) {
            }
            try {
                info.brand = Build.BRAND
            } catch (exception: Throwable) {
            }

            // Branches are tested in order and the first match wins, so a device exposing several
            // of these properties is classified by the earliest one; reordering branches changes
            // results.
            if (hasSystemProperty("ro.build.version.emui")) {
                info.romType = 2
                info.romVersion = getSystemProperty("ro.build.version.emui")
            } else if (hasSystemProperty("ro.miui.ui.version.name")) {
                info.romType = 3
                val incremental = getSystemProperty("ro.build.version.incremental")
                info.romVersion = incremental
                if (incremental != null) {
                    val parts = incremental.split("\\.".toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    // The last part is not a version number
                    for (i in 0 until parts.size - 1) {
                        val version = parts[i].replace(Regex("[^0-9]"), "")
                        if (!TextUtils.isEmpty(version)) {
                            if (!info.romVersionNumber.isEmpty()) {
                                info.romVersionNumber = info.romVersionNumber + "."
                            }
                            info.romVersionNumber = info.romVersionNumber + version
                        }
                    }
                }
            } else if (info.isBrand("ONEPLUS") && hasSystemProperty("ro.rom.version")) {
                info.romType = 6
                info.romVersion = getSystemProperty("ro.rom.version")
            } else if (hasSystemProperty("ro.build.version.opporom") || hasSystemProperty("ro.build.version.oplusrom")) {
                info.romType = 4
                // The opporom value is preferred; oplusrom is read only when the first is empty or
                // missing.
                info.romVersion = getSystemProperty("ro.build.version.opporom")
                if (TextUtils.isEmpty(info.romVersion)) {
                    info.romVersion = getSystemProperty("ro.build.version.oplusrom")
                }
            } else if (hasSystemProperty("ro.vivo.os.version") || hasSystemProperty("ro.vivo.os.build.display.id")) {
                // Both fields come straight from properties here, so the derivation step after the
                // chain runs only if ro.vivo.os.version is empty.
                info.romType = 7
                info.romVersion = getSystemProperty("ro.vivo.os.build.display.id")
                info.romVersionNumber = getSystemProperty("ro.vivo.os.version")
            } else if (hasSystemProperty("ro.flyme.published") || hasSystemProperty("ro.product.flyme.model")) {
                info.romType = 9
                // Build.DISPLAY is the build display string; for these branches the numeric
                // version is left to the derivation step after the chain.
                info.romVersion = Build.DISPLAY
            } else if (hasSystemProperty("ro.build.MiFavor_version")) {
                info.romType = 10
                info.romVersion = getSystemProperty("ro.build.MiFavor_version")
            } else if (info.isBrand("NUBIA")) {
                // Shares romType 10 with the preceding branch but takes its version from
                // ro.build.rom.id.
                info.romType = 10
                info.romVersion = getSystemProperty("ro.build.rom.id")
            } else if (hasSystemProperty("ro.smartisan.version")) {
                info.romType = 13
                info.romVersion = getSystemProperty("ro.smartisan.version")
            } else if (hasSystemProperty("ro.letv.release.version")) {
                info.romType = 14
                info.romVersion = getSystemProperty("ro.letv.release.version")
            } else if (info.isBrand("360", "qiku")
                && hasSystemProperty("ro.build.uiversion")
            ) {
                info.romType = 15
                info.romVersion = getSystemProperty("ro.build.uiversion")
            } else if (info.isBrand("coolpad", "yulong")) {
                info.romType = 16
                info.romVersion = Build.DISPLAY
            } else if (info.isBrand("PRIZE")) {
                info.romType = 17
                info.romVersion = Build.DISPLAY
            } else if (hasSystemProperty("ro.build.freeme.label")) {
                info.romType = 18
                info.romVersion = Build.DISPLAY
            } else if (info.isBrand("gionee", "amigo")) {
                info.romType = 19
                info.romVersion = Build.DISPLAY
            } else if (info.isBrand("lenovo", "zuk")) {
                info.romType = 11
                info.romVersion = Build.DISPLAY
            } else if (info.isBrand("ASUS")) {
                info.romType = 20
                info.romVersion = Build.DISPLAY
            } else if (info.isBrand("lg", "lge")) {
                info.romType = 21
                info.romVersion = Build.DISPLAY
            } else if (info.isBrand("samsung")) {
                info.romType = 22
                info.romVersion = Build.DISPLAY
            } else if (info.isBrand("htc")) {
                info.romType = 23
                info.romVersion = Build.DISPLAY
            } else if (info.isBrand("sony")) {
                info.romType = 24
                info.romVersion = Build.DISPLAY
            } else if (info.isBrand("realme")) {
                info.romType = 5
                val display = Build.DISPLAY
                info.romVersion = display
                info.romVersionNumber = display
                // Example: "RMX2001_11_C.12" splits into three parts, so romVersionNumber becomes
                // the last two joined, "11_C.12"; "A_B" would give "B".
                val parts = display.split("_".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                // A display string with no underscore gives one part, so romVersionNumber keeps
                // the whole string set just above.
                if (parts.size >= 3) {
                    info.romVersionNumber = parts[parts.size - 2] + "_" + parts[parts.size - 1]
                } else if (parts.size == 2) {
                    info.romVersionNumber = parts[parts.size - 1]
                }
            } else if (hasSystemProperty("ro.tranos.type") || info.isBrand("tecno")) {
                info.romType = 25
                TextUtils.isEmpty(getSystemProperty("ro.product.name"))
                // When ro.tranos.version is empty, the build display string is used instead.
                info.romVersion = getSystemProperty("ro.tranos.version")
                if (TextUtils.isEmpty(info.romVersion)) {
                    info.romVersion = Build.DISPLAY
                }
            } else if (info.isBrand("google")) {
                info.romType = 26
                info.romVersion = Build.DISPLAY
                // This branch and the fallback set romVersionNumber to the Android release, so the
                // derivation step below runs for them only if the release is empty.
                info.romVersionNumber = Build.VERSION.RELEASE
            } else {
                info.romType = 1
                info.romVersion = Build.DISPLAY
                info.romVersionNumber = Build.VERSION.RELEASE
            }

            // Derive the numeric version from the ROM version when none was found
            if (!TextUtils.isEmpty(info.romVersion) && TextUtils.isEmpty(info.romVersionNumber)) {
                val parts = info.romVersion.split("\\.".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                for (part in parts) {
                    val digits = part.replace(Regex("[^0-9]"), "")
                    if (!TextUtils.isEmpty(digits)) {
                        if (!info.romVersionNumber.isEmpty()) {
                            info.romVersionNumber = info.romVersionNumber + "."
                        }
                        info.romVersionNumber = info.romVersionNumber + digits
                    }
                }
            }

            // Stored before returning so the early return at the top serves later calls.
            deviceInfo = info
            return info
        }

        @JvmStatic
        fun getSimMcc(context: Context): String {
            // getSimOperator holds the SIM's MCC followed by its MNC, so the first three
            // characters are the country code: "310260" gives "310", and a null or shorter value
            // gives an empty string.
            val simOperator = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simOperator
            if (simOperator != null && simOperator.length >= 3) {
                return simOperator.substring(0, 3)
            }
            return ""
        }

        // Tries getprop, then build.prop, then SystemProperties before API 28
        @JvmStatic
        fun getSystemProperty(propertyName: String): String? {
            // A non-empty getprop result wins; an empty or null one means the property is unset or
            // the command failed, so the next source is tried.
            val getpropValue = readGetprop(propertyName)
            if (!TextUtils.isEmpty(getpropValue)) {
                return getpropValue
            }
            var value: String? = null
            try {
                val properties = Properties()
                // build.prop under the system root directory is parsed as Java properties; any
                // read failure leaves value null and is ignored.
                FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { properties.load(it) }
                value = properties.getProperty(propertyName, "")
            } catch (exception: Exception) {
            }
            if (!TextUtils.isEmpty(value)) {
                return value
            }
            // On API 28 and later this step is skipped and value is returned as is: null if
            // build.prop could not be read, empty if it lacked the key.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                var systemValue: String? = null
                try {
                    // The hidden class is called by reflection with an empty default, so a missing
                    // property yields an empty string and a reflection failure yields null.
                    val propertyClass = Class.forName("android.os.SystemProperties")
                    val get = propertyClass.getMethod("get", String::class.java, String::class.java)
                    systemValue = get.invoke(propertyClass, propertyName, "") as String?
                } catch (exception: Exception) {
                }
                return systemValue
            }
            return value
        }

        /**
         * Runs the getprop shell command and returns its output with lines joined by newlines, or
         * null when the command cannot be started or prints nothing.
         */
        private fun readGetprop(propertyName: String): String? {
            var property: String? = null
            var process: Process? = null
            try {
                process = Runtime.getRuntime().exec("getprop $propertyName")
                val inputStream = process.inputStream
                if (inputStream != null) {
                    val reader = BufferedReader(InputStreamReader(inputStream))
                    try {
                        val sb = StringBuilder()
                        while (true) {
                            val line = reader.readLine() ?: break
                            // Each line is preceded by a newline and substring(1) drops the first
                            // one, so output "abc" becomes "\nabc" and then "abc". With no output
                            // the builder is empty, substring(1) throws, the Throwable catch below
                            // closes the reader and property stays null.
                            sb.append('\n')
                            sb.append(line)
                        }
                        property = sb.substring(1)
                        try {
                            reader.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } catch (exception: IOException) {
                        exception.printStackTrace()
                    } catch (exception: Throwable) {
                        try {
                            reader.close()
                        } catch (e: Exception) {
                        }
                    }
                }
            } catch (exception: Throwable) {
            } finally {
                // Destroying the process also closes its output and error streams.
                process?.destroy()
            }
            return property
        }

        @JvmStatic
        fun hasSystemProperty(propertyName: String): Boolean {
            // Null and empty are both treated as absent, so a property explicitly set to an empty
            // value counts as missing.
            return !TextUtils.isEmpty(getSystemProperty(propertyName))
        }

        /**
         * Validates the arguments, sets log levels, stores the game id and application context,
         * runs two environment checks and starts the initialization thread. Each failure is logged
         * and reported by throwing NullPointerException.
         */
        @JvmStatic
        fun initialize(activity: Activity?, gameId: String?) {
            Logger.debug("ENTERED METHOD")
            Logger.debug("ENTERED METHOD")
            if (!SdkProperties.initialized) {
                // The flag is set before any validation, so a call that throws still leaves it
                // set, and later calls take the re-initialize branch at the end instead of
                // retrying.
                SdkProperties.initialized = true
                Logger.info("Application start initializing at " + Date().time)
                if (gameId == null || gameId.length == 0) {
                    Logger.error("Error while initializing Unity Services: empty game ID, halting Unity Ads init")
                    throw NullPointerException()
                }
                if (activity == null) {
                    Logger.error("Error while initializing Unity Services: null activity, halting Unity Ads init")
                    throw NullPointerException()
                }
                Logger.info("Initializing Unity Services 3.3.0 (3300) with game id " + gameId + " in production mode")
                // With debugMode the level is 8 and all four log kinds are enabled; otherwise it
                // is 4 and only debug output is turned off.
                val logLevel: Int = if (SdkProperties.debugMode) 8 else 4
                if (logLevel >= 8) {
                    Logger.errorEnabled = true
                    Logger.warningEnabled = true
                    Logger.infoEnabled = true
                    Logger.debugEnabled = true
                } else if (logLevel >= 4) {
                    Logger.errorEnabled = true
                    Logger.warningEnabled = true
                    Logger.infoEnabled = true
                    Logger.debugEnabled = false
                } else if (logLevel >= 2) {
                    Logger.errorEnabled = true
                    Logger.warningEnabled = true
                    Logger.infoEnabled = false
                    Logger.debugEnabled = false
                } else {
                    Logger.errorEnabled = logLevel > 0
                    Logger.warningEnabled = false
                    Logger.infoEnabled = false
                    Logger.debugEnabled = false
                }

                // Stored before the environment checks, so both are in place when
                // SdkProperties.getCacheDirectory() and the thread started below run.
                ContextHolder.gameId = gameId
                ContextHolder.context = activity.applicationContext

                if (!checkProGuard()) {
                    Logger.error("Error during Unity Services environment check, halting Unity Services init")
                    throw NullPointerException()
                }
                if (SdkProperties.getCacheDirectory() == null) {
                    Logger.error("Unity Ads cache directory check fail: no working cache directory available")
                    Logger.error("Error during Unity Services environment check, halting Unity Services init")
                    throw NullPointerException()
                }
                Logger.debug("Unity Ads cache directory check OK")
                Logger.info("Unity Services environment check OK")
                val moduleConfig = ModuleConfig()
                moduleConfig.moduleClasses = arrayOf(
                    "com.unity3d.splash.services.core.configuration.CoreModuleConfiguration",
                    "com.unity3d.splash.services.ads.configuration.AdsModuleConfiguration"
                )
                // Locking on the InitializeThread class and checking instance means concurrent
                // callers create and start at most one thread; the thread gets its module loader
                // before it is published and started.
                synchronized(InitializeThread::class.java) {
                    if (InitializeThread.instance == null) {
                        val moduleLoader = ModuleLoader(2)
                        moduleLoader.moduleConfig = moduleConfig
                        val thread = InitializeThread()
                        thread.moduleLoader = moduleLoader
                        InitializeThread.instance = thread
                        thread.name = "UnityAdsInitializeThread"
                        InitializeThread.instance.start()
                    }
                }
                return
            }
            // Later calls only compare game ids; a repeated call with the same id, or with no
            // stored id, is silent.
            val currentGameId = ContextHolder.gameId
            if (currentGameId != null && currentGameId != gameId) {
                Logger.log(LogLevel.WARNING, "You are trying to re-initialize with a different gameId")
            }
        }

        // Verifies that the web bridge methods kept their @JavascriptInterface annotations
        private fun checkProGuard(): Boolean {
            return try {
                val invocationMethod = WebBridge::class.java.getMethod("handleInvocation", String::class.java)
                val callbackMethod = WebBridge::class.java.getMethod("handleCallback", String::class.java, String::class.java, String::class.java)
                if (invocationMethod.annotations.any { it is JavascriptInterface } &&
                    callbackMethod.annotations.any { it is JavascriptInterface }
                ) {
                    Logger.debug("Unity Ads ProGuard check OK")
                    true
                } else {
                    Logger.error("Unity Ads ProGuard check fail: missing @JavascriptInterface annotations in Unity Ads web bridge")
                    false
                }
            } catch (e: ClassNotFoundException) {
                Logger.exception("Unity Ads ProGuard check fail: Unity Ads web bridge class not found", e)
                false
            } catch (e: NoSuchMethodException) {
                Logger.exception("Unity Ads ProGuard check fail: Unity Ads web bridge methods not found", e)
                false
            } catch (e: Exception) {
                Logger.exception("Unknown exception during Unity Ads ProGuard check: " + e.message, e)
                true
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readContent(file: File): ByteArray {
            val stream = FileInputStream(file)
            try {
                val content = ByteArray(file.length().toInt())
                var offset = 0
                var chunkSize: Int = if (file.length() < 4096L) file.length().toInt() else 4096
                while (true) {
                    val read = stream.read(content, offset, chunkSize)
                    if (read <= 0) {
                        break
                    }
                    offset += read
                    if (file.length() - offset < 4096L) {
                        chunkSize = file.length().toInt() - offset
                    }
                }
                return content
            } finally {
                stream.close()
            }
        }

        @JvmStatic
        fun getOaid(): OaidInfo {
            val context = appContext
            var result: OaidInfo
            synchronized(OaidProvider::class.java) {
                val cached = OaidProvider.result
                if (cached != null && cached.code == 0) {
                    result = cached
                } else {
                    if (LogConfig.debug) {
                        Log.i("DiveceIdentifier", "read OAID start")
                    }
                    if (OaidProvider.isSupported(context)) {
                        val reader = OaidProvider.reader
                        // The reader's fields are reset before each read so values from an earlier
                        // attempt cannot carry into this result; -1 remains the code if read
                        // returns without setting one.
                        reader.code = -1
                        reader.message = null
                        reader.error = null
                        reader.oaid = null
                        try {
                            reader.read(context)
                        } catch (e: Throwable) {
                            // A throwing reader is recorded as code 3, and the cause is kept for
                            // the debug log.
                            reader.code = 3
                            reader.error = e
                        }
                        val finishedReader = OaidProvider.reader
                        var code = finishedReader.code
                        val message = finishedReader.message
                        val error = finishedReader.error
                        val oaid = finishedReader.oaid
                        if (code == 0) {
                            // An empty or all-zero id counts as invalid
                            if (TextUtils.isEmpty(oaid)
                                || Pattern.matches("^[0]+-[0]+-[0]+-[0]+-[0]+$", oaid) || Pattern.matches("^[0]+$", oaid)
                            ) {
                                // For example, "00000000-0000-0000-0000-000000000000" matches the
                                // first pattern and "0000" the second, so either is reported as
                                // code 4 while the id itself is still kept in the result.
                                code = 4
                            }
                        } else {
                            if (LogConfig.debug) {
                                Log.e(
                                    "DiveceIdentifier",
                                    String.format("read OAID fail: resultCode = %d, errorMsg = %s", code, message),
                                    error
                                )
                            }
                        }
                        // The outcome is cached even when it is a failure; because of the code-0
                        // check above, only a successful id is served from cache.
                        OaidProvider.result = OaidInfo(code, oaid)
                        OaidProvider.reader = null
                        result = OaidProvider.result
                    } else {
                        // Unsupported devices get code -1 with no id; since that is not code 0,
                        // support is checked again on the next call.
                        OaidProvider.result = OaidInfo(-1, null)
                        result = OaidProvider.result
                    }
                }
            }
            return result
        }

        @JvmStatic
        fun writeFile(file: File, content: String): Boolean {
            var stream: FileOutputStream? = null
            val success = try {
                stream = FileOutputStream(file)
                stream.write(content.toByteArray(Charset.defaultCharset()))
                stream.flush()
                true
            } catch (e: Exception) {
                Logger.exception("Could not write file", e)
                false
            } finally {
                if (stream != null) {
                    try {
                        stream.close()
                    } catch (e: Exception) {
                        Logger.exception("Error closing FileOutputStream", e)
                    }
                }
            }
            if (success) {
                Logger.debug("Wrote file: " + file.absolutePath)
            }
            return success
        }
    }
}

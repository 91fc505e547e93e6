package app.device

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.util.Base64
import logging.Logger
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kr.co.cytavo.daily.english.es.`object`.Version

/**
 * Reads identity and connectivity facts about the running app from the platform; each hashing
 * method swallows its caught failures and returns null, and getVersionInfo passes those results on
 * into Version.
 */
object AppInfoHelper {

    @JvmField
    val TAG = AppInfoHelper::class.java.name

    /**
     * Returns the Base64 text of a SHA-256 digest over the first signature's bytes, trimmed of
     * surrounding whitespace, or null when the package lookup or the digest algorithm fails.
     */
    fun getSigningCertHash(context: Context): String? {
        val manager = context.packageManager
        val packageName = context.packageName
        try {
            val packageInfo = manager
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val signatures = packageInfo.signatures
            val sig = signatures?.get(0)
            val md = MessageDigest.getInstance("SHA-256")
            // With no signature present, the digest is taken over no input at all, so a string is
            // still returned.
            sig?.let { md.update(sig.toByteArray()) }

            val cert = Base64.encodeToString(md.digest(), Base64.DEFAULT)
            Logger.debug(TAG, "cert =>$cert")
            // Strip leading and trailing whitespace and control characters
            var i = 0
            var len = cert.length - 1
            // Once set, prevPushBack stops the forward scan at i and switches to scanning backward
            // from len.
            var prevPushBack = false

            while (i <= len) {
                // Base64.DEFAULT ends its output with a newline, so for "abc=\n" i stays 0, len
                // drops from 4 to 3 on the newline, the scan breaks at "=", and the result is
                // "abc=".
                val match = cert[if (prevPushBack) len else i] <= ' '
                if (!prevPushBack) {
                    if (match) {
                        i++
                    } else {
                        prevPushBack = true
                    }
                } else {
                    if (match) {
                        len--
                    } else {
                        break
                    }
                }
            }
            // len is an inclusive index, hence the + 1 for the exclusive end of subSequence.
            return cert.subSequence(i, len + 1).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Streams the installed APK at sourceDir through SHA-256 in 2048-byte chunks and returns the
     * digest as lowercase hex, or null when the lookup, file open, read or algorithm fails.
     */
    fun getApkHash(context: Context): String? {
        val manager = context.packageManager
        try {
            val info = manager.getPackageInfo(context.packageName, PackageManager.GET_META_DATA)

            val appFile = info.applicationInfo?.sourceDir
            val inputStream = FileInputStream(appFile)
            var digest: MessageDigest? = null
            val readBuffer = ByteArray(2048)
            var len = 0
            try {
                digest = MessageDigest.getInstance("SHA-256")
                digest.reset()

                len = inputStream.read(readBuffer)
                // read returns -1 at end of file, and only the len bytes actually read in each
                // pass are fed to the digest.
                while (len != -1) {
                    digest.update(readBuffer, 0, len)
                    len = inputStream.read(readBuffer)
                }

                val digestBytes = digest.digest()
                val hexString = StringBuffer()
                // Two lowercase hex digits per byte
                for (b in digestBytes) {
                    // Adding 0x100 forces a three-digit result, so dropping the first digit keeps
                    // any leading zero: byte 0x0a gives 266, then "10a", then "0a"; byte -1 gives
                    // 255 + 256 = 511, then "1ff", then "ff".
                    hexString.append(Integer.toString((b.toInt() and 0xff) + 0x100, 16).substring(1))
                }

                return hexString.toString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Closes the stream on the return path as well as after the caught failures.
                inputStream.close()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Computes both hashes before the version lookup, so a hashing failure only reaches Version as
     * a null argument; returns null when the package's own info cannot be found.
     */
    fun getVersionInfo(context: Context): Version? {
        val hash = getApkHash(context)
        val key = getSigningCertHash(context)
        Logger.log("context.getPackageName() =>" + context.packageName + ", hash : " + hash + ", key : " + key)
        try {
            val manager = context.packageManager
            val info = manager.getPackageInfo(context.packageName, 0)
            Logger.log("info =>$info")
            if (info != null) {

                return Version(info.versionCode, info.versionName, hash, key)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            Logger.error(TAG, "Can't find " + context.packageName + " ===>" + e)
        }

        Logger.error(TAG, "versionInfo is null")
        return null
    }

    /**
     * True when any one of mobile, Wi-Fi or Bluetooth is both available and connected or
     * connecting; a type for which no NetworkInfo is returned counts as false on both flags.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        var isMobileAvailable = false
        var isWifiAvailable = false
        var isBluetoothAvailable = false

        var isMobileConnect = false
        var isWifiConnect = false
        var isBlueConnect = false

        val conn = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mobileInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        val wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val bluetoothInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH)

        if (mobileInfo != null) {
            isMobileAvailable = mobileInfo.isAvailable
            isMobileConnect = mobileInfo.isConnectedOrConnecting
        }

        if (wifiInfo != null) {
            isWifiAvailable = wifiInfo.isAvailable
            isWifiConnect = wifiInfo.isConnectedOrConnecting
        }
        if (bluetoothInfo != null) {
            isBluetoothAvailable = bluetoothInfo.isAvailable
            isBlueConnect = bluetoothInfo.isConnectedOrConnecting
        }

        Logger.debug(TAG, "mobileAvailable =>$isMobileAvailable / isMobileConnect =>$isMobileConnect")
        Logger.debug(TAG, "isWifiAvailable =>$isWifiAvailable /  isWifiConnect =>$isWifiConnect")
        Logger.debug(TAG, "isBluetoothAvailable =>$isBluetoothAvailable /  isBlueConnect =>$isBlueConnect")

        return (isWifiAvailable && isWifiConnect)
                || (isMobileAvailable && isMobileConnect)
                || (isBluetoothAvailable && isBlueConnect)
    }
}

/*
 * Reads identifiers of the device (Android ID, IMEI, IMSI, Wi-Fi and Bluetooth MAC addresses) and
 * Build properties, mostly returning an empty string or null instead of throwing when a lookup
 * fails. getIMEI, getImsi and the WifiManager path first ask checkPermission, which checks the
 * runtime grant on API 23 and above and the package manager below it. getMac chooses a lookup
 * order by SDK level, trying network interfaces before WifiManager on newer releases. The object
 * keeps no state, so its members can be called in any order.
 */
package com.bratero.otkal.utils

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log

import java.net.NetworkInterface
import java.util.Locale

object DeviceUtils {

    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT

    /**
     * Gives null both for a null context and when the settings read throws, so callers cannot tell
     * those cases apart.
     */
    fun getAndroidId(context: Context?): String? {
        var id: String? = null
        if (context != null) {
            try {
                id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                Log.w("DeviceUtils", "can't read android id")
            }

        }
        return id
    }

    val manufacturer: String
        get() = Build.MANUFACTURER

    /**
     * Trims the ends, then deletes every whitespace run inside, so " Pixel 7 " becomes "Pixel7"; a
     * null MODEL yields "".
     */
    val model: String
        get() = Build.MODEL?.trim { it <= ' ' }?.replace("\\s*".toRegex(), "") ?: ""

    val phoneBrand: String
        get() = Build.BRAND

    @SuppressWarnings("MissingPermission")
    fun getIMEI(context: Context?): String {

        // A null context yields "" at once, before any system service is touched.
        context ?: return ""
        var imei = ""

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (telephonyManager != null) {
            try {
                // Without READ_PHONE_STATE the method returns "" and never calls getDeviceId.
                if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    return imei
                }
                imei = telephonyManager.getDeviceId()
            } catch (e: Throwable) {
                // Any Throwable, including a SecurityException from getDeviceId, is reduced to an
                // empty result.
                imei = ""
                Log.i("DeviceUtils", "No IMEI.", e)
                return imei
            }

            try {
                Log.i("DeviceUtils", "getDeviceId, IMEI: $imei")
            } catch (e: Throwable) {
                Log.i("DeviceUtils", "No IMEI.", e)
            }

        }
        return imei
    }


    fun checkPermission(context: Context?, permission: String): Boolean {
        if (null == context) {
            return false
        }

        // On API 23+ Context.checkSelfPermission is called by reflection; a failed lookup, invoke
        // or Int cast counts as denied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val clazz = Class.forName("android.content.Context")
                val method = clazz.getMethod("checkSelfPermission", String::class.java)
                val result = method.invoke(context, permission)

                if ((result as Int) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            } catch (e: Throwable) {
                return false
            }

        } else {
            // Below API 23 the package manager answers for this app's own package name.
            val pm = context
                    .packageManager
            if (pm
                            .checkPermission(permission, context
                                    .packageName) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    @SuppressWarnings("MissingPermission")
    fun getImsi(context: Context?): String {
        var imsi = ""
        val tm: TelephonyManager

        if (context == null) {
            return ""
        }

        tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Same READ_PHONE_STATE gate as getIMEI; a denied check returns "" before the subscriber
        // ID is read.
        if (!checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return imsi
        }
        if (null != tm) {
            // A null subscriber ID or a SecurityException both become "".
            imsi = try { tm.getSubscriberId() ?: "" } catch (e: SecurityException) { "" }
        }
        return imsi
    }


    // Pseudo ID built from the lengths of several Build fields
    val pseudoUniqueID: String
        get() = ("35" + Build.BOARD.length % 10 + Build.BRAND.length % 10
                + Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10
                + Build.DISPLAY.length % 10 + Build.HOST.length % 10
                + Build.ID.length % 10 + Build.MANUFACTURER.length % 10
                + Build.MODEL.length % 10 + Build.PRODUCT.length % 10
                + Build.TAGS.length % 10 + Build.TYPE.length % 10
                + Build.USER.length % 10)

    /**
     * A null context returns "", while the lookups below can return null, so callers must handle
     * both.
     */
    fun getMac(context: Context?): String? {
        context ?: return ""

        var mac: String?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 only WifiManager is asked.
            mac = getMacBySystemInterface(context)
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // On API 23 and later the interface list is tried first; WifiManager is the fallback
            // when that result is null or empty.
            mac = getMacByJavaAPI()
            if (TextUtils.isEmpty(mac)) {
                mac = getMacBySystemInterface(context)
            }
        } else {
            mac = getMacByJavaAPI()
            if (TextUtils.isEmpty(mac)) {
                mac = getMacBySystemInterface(context)
            }
        }

        return mac
    }

    /**
     * Starts as "", which stays the result when the permission is missing or the lookup throws.
     */
    private fun getMacBySystemInterface(context: Context): String? {
        var mac: String? = ""

        try {

            val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
                if (null != wifiManager) {
                    val wifiInfo = wifiManager.connectionInfo
                    mac = wifiInfo.macAddress
                }
            } else {
                Log.w("DeviceUtils", "Could not get mac address." + "[no permission android.permission.ACCESS_WIFI_STATE")
            }
        } catch (e: Throwable) {
            Log.w("DeviceUtils", "Could not get mac address." + e.toString())
        }

        return mac
    }

    private fun getMacByJavaAPI(): String? {

        try {
            val all = NetworkInterface.getNetworkInterfaces()

            while (all.hasMoreElements()) {

                val nif = all.nextElement()
                // Only interfaces named wlan0 or eth0 are considered, and the first match ends the
                // loop, even when it has no hardware address and null is returned.
                if (nif.name != "wlan0" && nif.name != "eth0") {
                    continue
                }

                val macBytes = nif.hardwareAddress
                return if (macBytes != null && macBytes.isNotEmpty()) {
                    val mac = StringBuilder()
                    // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A and
                    // 0x1B give "0A:1B:".
                    macBytes.forEach { b ->
                        mac.append(String.format("%02X:", b))
                    }

                    if (mac.isNotEmpty()) {
                        // Drops the trailing colon, turning "0A:1B:" into "0A:1B" before it is
                        // lowercased to "0a:1b".
                        mac.deleteCharAt(mac.length - 1)
                    }
                    mac.toString().toLowerCase(Locale.getDefault())
                } else {
                    null
                }
            }
        } catch (e: Throwable) {
            return null
        }

        return null
    }


    // Bluetooth MAC address, or empty if there is no adapter
    val btmacAddress: String
        get() {
            var btmac = ""
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                val adapter = BluetoothAdapter.getDefaultAdapter()
                // A SecurityException while reading the adapter address leaves the result "".
                btmac = try { adapter.address } catch (e: SecurityException) { "" }
            }
            return btmac
        }

    /**
     * Unlike getIMEI, no permission check runs first; any Exception from the service lookup or
     * cast yields "".
     */
    fun getDeviceId(context: Context): String = try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId
        } catch (e: Exception) {
            ""
        }
}

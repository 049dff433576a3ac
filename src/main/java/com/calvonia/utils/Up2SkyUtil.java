/*
 * Collects device details and keeps the remembered-account JSON in a private file. The device
 * getters return "" rather than null when a value is unavailable. doSaveUserDataToFile reads the
 * current file through doLoadUserDataFromFile, merges one account in, and rewrites the whole file.
 * getCPOrderNo is synchronized around a shared counter, so concurrent calls each advance it once.
 */
package com.calvonia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息与本地账号记录。设备不给出的值一律为 ""。
 */
public class Up2SkyUtil {

    /**
     * 记住的账号，存于应用私有目录（files）
     */
    private static final String USER_DATA_FILE = "up2sky_accounts.json";

    /**
     * Shared by all getCPOrderNo calls and guarded by that method's lock; it cycles 1, 2, … 999,
     * 0, 1, …
     */
    private static int orderSeq = 0;

    /**
     * IMEI（需要 READ_PHONE_STATE），取不到时用 ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        // Without READ_PHONE_STATE, getDeviceId throws SecurityException; that case falls through
        // to ANDROID_ID, the same as a missing or empty IMEI.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            deviceId = null;
        }
        if (deviceId == null || deviceId.isEmpty()) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId == null ? "" : deviceId;
    }

    /**
     * 第一个非回环的 IPv4 地址
     */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 当前网络类型名，如 "WIFI"、"MOBILE"；无网络时为 ""
     */
    public static String getNetworkType(Context context) {
        // getActiveNetworkInfo needs ACCESS_NETWORK_STATE; without it, the SecurityException is
        // logged and "" is returned.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No service, no active network, or a network not yet connected all give "".
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return info.getTypeName();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceType() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * wlan0 的 MAC，如 "aa:bb:cc:dd:ee:ff"；系统不给出时为 ""
     */
    public static String getAddressMAC(Context context) {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // With %02x, a Byte is formatted as unsigned, e.g. -86 becomes "aa", so negative
                // bytes need no masking.
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 保存登录成功的账号，格式即 P13LoginSelect 读取的 JSON：
     * {"account_id":"101#202", "101":"账号#密码#登录方式#手机#token", "202":"...", "oldUserId":"202"}
     * record 原样存为 uid 的值；已有的 uid 保持在列表中的位置，新的 uid 加在末尾；oldUserId 为最后保存的 uid。
     */
    public static void doSaveUserDataToFile(Context context, String uid, String token, String record) {
        try {
            String data = doLoadUserDataFromFile(context);
            // An empty or missing file starts a fresh object. Text that is not valid JSON throws
            // JSONException, which is logged, and nothing is written.
            JSONObject accountJson = data.isEmpty() ? new JSONObject() : new JSONObject(data);
            String account_ids = accountJson.optString("account_id");
            // E.g. account_id "101#202" with uid "303" becomes "101#202#303", while uid "101"
            // leaves it unchanged. Matching is by whole id after splitting on #, so "10" does not
            // match "101".
            if (account_ids.isEmpty()) {
                account_ids = uid;
            } else if (!Arrays.asList(account_ids.split("#")).contains(uid)) {
                account_ids = account_ids + "#" + uid;
            }
            accountJson.put("account_id", account_ids);
            accountJson.put(uid, record);
            accountJson.put("oldUserId", uid);

            // MODE_PRIVATE replaces the file's content instead of appending, so the whole merged
            // object is written fresh.
            FileOutputStream out = context.openFileOutput(USER_DATA_FILE, Context.MODE_PRIVATE);
            out.write(accountJson.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读出 doSaveUserDataToFile 保存的 JSON 文本；没有保存过时为 ""
     */
    public static String doLoadUserDataFromFile(Context context) {
        try {
            FileInputStream in = context.openFileInput(USER_DATA_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 游戏订单号：前缀 + 毫秒时间 + 3 位序号，每次调用都不同
     */
    public static synchronized String getCPOrderNo(String prefix) {
        // E.g. with the counter at 7 and a time ending 12:30:05.123, the tail is "123005123007":
        // 17 timestamp digits plus 3 sequence digits. Calls within one millisecond differ while
        // fewer than 1000 of them share it.
        orderSeq = (orderSeq + 1) % 1000;
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return prefix + time + String.format(Locale.US, "%03d", orderSeq);
    }

    /**
     * 11 位手机号中间四位打码，如 "13812345678" -> "138****5678"；其它长度原样返回
     */
    public static String getPhoneString(String phone) {
        // phone must not be null.
        if (phone.length() != 11) {
            return phone;
        }
        // Indices 0 to 2 stay, 3 to 6 become four asterisks, and substring(7) keeps the last four
        // digits.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}

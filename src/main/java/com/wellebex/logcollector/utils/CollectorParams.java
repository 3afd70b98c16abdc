/*
 * Works out a device identifier and caches it in system settings or in a hidden file, which is on
 * external storage when that is mounted and in the download cache directory otherwise. getHSUDID
 * prefers the settings value, then the file's udid, and calls getDeviceID only when both are
 * empty. getDeviceID builds a new id from the IMEI, MAC address, ANDROID_ID or a derived UUID. It
 * hashes that id with sha, appends random hex and stores the result. readFileContentStr and
 * saveFile read and write the cache file.
 */
package com.wellebex.logcollector.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONObject;

public class CollectorParams {
	/**
	 * Serializes getDeviceID so that concurrent callers in the process do not each generate an id.
	 */
	private static Object lock = new Object();

	public static class HSUDIDManagerInstanceHolder {
		/**
		 * Built when the holder class first loads, i.e. on the first getInstance call.
		 */
		public static CollectorParams instance = new CollectorParams();
	}

	public CollectorParams() {
	}

	public static CollectorParams getInstance() {
		return HSUDIDManagerInstanceHolder.instance;
	}

	/**
	 * Returns {"UDID": id}; if anything throws, the object comes back without the key, and a null
	 * id from getDeviceID also leaves the key out because JSONObject.put with null removes it.
	 */
	public static JSONObject getHSUDID(Context context) {
		JSONObject resultObject = new JSONObject();
		try {
			boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			String filePath;
			if (hasSDCard) {
				filePath = Environment.getExternalStorageDirectory().toString() + File.separator
						+ ".com.wellebex.status.txt";
			} else {
				filePath = Environment.getDownloadCacheDirectory().toString() + File.separator
						+ ".com.wellebex.status.txt";
			}

			// readFileContentStr returns null when the read fails, and isEmpty treats null as
			// empty. Example: the setting is empty and the file holds {udid:"x"}, so the second
			// branch yields "x".
			if (TextUtils.isEmpty(Settings.System.getString(context.getContentResolver(), "com.wellebex.status.GUID"))
					&& TextUtils.isEmpty(readFileContentStr(filePath))) {

				resultObject.put("UDID", getDeviceID(context));
			} else if (TextUtils.isEmpty(Settings.System.getString(context.getContentResolver(), "com.wellebex.status.GUID"))) {

				// A file without a udid key makes getString throw, which the catch below absorbs.
				resultObject.put("UDID", new JSONObject(readFileContentStr(filePath)).getString("udid"));
			} else {

				resultObject.put("UDID", Settings.System.getString(context.getContentResolver(), "com.wellebex.status.GUID"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObject;
	}

	/**
	 * Joins the lines without their line terminators; returns "" for an empty file and null if the
	 * file cannot be opened or read.
	 */
	public static String readFileContentStr(String fullFilename) {
		String readOutStr = "";
		String line;
		BufferedReader bufReader;
		try {
			bufReader = new BufferedReader(new FileReader(fullFilename));
			line = "";
			while ((line = bufReader.readLine()) != null) {
				readOutStr = readOutStr + line;
			}
			bufReader.close();
			return readOutStr;
		} catch (IOException e) {
			readOutStr = null;
		}

		return readOutStr;

	}

	public static String getDeviceID(Context context) {
		synchronized (lock) {
			// A stored setting is returned unchanged, so a new id is generated only while neither
			// cache holds one.
			String uniqueId = Settings.System.getString(context.getContentResolver(), "com.wellebex.status.GUID");
			if (TextUtils.isEmpty(uniqueId)) {
				// 从文本中获取缓存的设备唯一标识
				boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				String filePath;
				if (hasSDCard) {
					filePath = Environment.getExternalStorageDirectory().toString() + File.separator
							+ ".com.wellebex.status.txt";
				} else {
					filePath = Environment.getDownloadCacheDirectory().toString() + File.separator
							+ ".com.wellebex.status.txt";
				}
				try {
					String temp = CollectorParams.readFileContentStr(filePath);
					if (!TextUtils.isEmpty(temp)) {
						JSONObject jsonObject = new JSONObject(temp);
						uniqueId = jsonObject.optString("udid", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(uniqueId)) {
					try {
						TelephonyManager telephonemanage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
						String Imei = telephonemanage.getDeviceId();
						// The IMEI is used only when it has exactly 15 characters; otherwise, or
						// if the call throws, getRandomID supplies the id.
						if (!TextUtils.isEmpty(Imei) && (Imei.length() == 15)) {
							uniqueId = Imei;
						} else {
							uniqueId = getRandomID(context);
						}
					} catch (Exception e) {
						uniqueId = getRandomID(context);
					}
					if (TextUtils.isEmpty(uniqueId)) {
						return null;
					}
					// SHA-256 as hex gives 64 characters.
					String deviceId = CollectorParams.sha(uniqueId);
					String strRand = "";
					// 32 random decimal digits become a hex suffix; e.g. "000…0123" parses to 123
					// and gives "7b", so leading zeros vanish and the suffix length varies.
					for (int i = 0; i < 32; i++)
						strRand += String.valueOf((int) (Math.random() * 10));

					String strIV = new BigInteger(strRand, 10).toString(16);
					uniqueId = deviceId + strIV;
					// The key is unquoted; JSONObject's parser accepts that, so the readers above
					// can parse this text.
					String id = "{\n" + "			udid:\"" + uniqueId + "\"\n" + "		}";
					try {
						// The file is written only when writing the setting throws, so normally
						// only the setting holds the id.
						Settings.System.putString(context.getContentResolver(), "com.wellebex.status.GUID", uniqueId);
					} catch (Exception e) {
						saveFile(id);
					}
				}
			}
			return uniqueId;
		}
	}

	private static String getRandomID(Context context) {
		String uniqueId;
		String macid = getMacAddress();
		// getMacAddress returns this fixed address when no interface is found, so it counts as no
		// MAC.
		if (!TextUtils.isEmpty(macid) && !macid.equals("02:00:00:00:00:02")) {
			uniqueId = macid;
		} else {
			String ANDROID_ID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			if (!TextUtils.isEmpty(ANDROID_ID)) {
				uniqueId = ANDROID_ID;
			} else {
				final TelephonyManager tmuuid = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				final String tmDevice, tmSerial, androidId;
				tmDevice = "" + tmuuid.getDeviceId();
				tmSerial = "" + tmuuid.getSimSerialNumber();
				androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
				// This last resort builds a UUID from three hash codes; a null value becomes the
				// text "null" through concatenation.
				UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
				uniqueId = deviceUuid.toString();
			}
		}
		return uniqueId;
	}

	public static String getMacAddress() {
		StringBuffer buf = new StringBuffer();
		String macAddress = "";
		try {
			// eth1 is tried before wlan0.
			NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
			if (networkInterface == null)
				networkInterface = NetworkInterface.getByName("wlan0");
			if (networkInterface == null) {
				return "02:00:00:00:00:02";
			} else {
				byte[] addr = networkInterface.getHardwareAddress();
				if (addr != null) {
					for (byte b : addr) {
						// Each byte becomes two uppercase hex digits and a colon, e.g. {0x0A,0x1B}
						// gives "0A:1B" once the trailing colon is removed; with no hardware
						// address the result is "".
						buf.append(String.format("%02X:", b));
					}
				}
				if (buf.length() > 0) {
					buf.deleteCharAt(buf.length() - 1);
				}
				macAddress = buf.toString();
			}
		} catch (SocketException e) {
			e.printStackTrace();
			macAddress = "02:00:00:00:00:02";
		}
		return macAddress;
	}

	public static String sha(String string) {
		// Empty or null input returns "" without hashing; a missing algorithm also leaves "".
		if (TextUtils.isEmpty(string)) {
			return "";
		}
		String result = "";
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("sha-256");
			byte[] bytes = messageDigest.digest(string.getBytes());
			for (byte b : bytes) {
				// Masking gives the unsigned byte value, and a single digit is padded, e.g. 0x05
				// becomes "05".
				String temp = Integer.toHexString(b & 0xff);
				if (temp.length() == 1) {
					temp = "0" + temp;
				}
				result += temp;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void saveFile(String content) {
		boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		String filePath;
		if (hasSDCard) {
			filePath = Environment.getExternalStorageDirectory().toString() + File.separator + ".com.wellebex.status.txt";
		} else {
			filePath = Environment.getDownloadCacheDirectory().toString() + File.separator + ".com.wellebex.status.txt";
		}
		try {

			File file = new File(filePath);
			// Creates the parent directories and the file when absent; an existing file is
			// overwritten because the stream does not open in append mode.
			if (!file.exists()) {
				File dir = new File(file.getParent());
				dir.mkdirs();
				file.createNewFile();
			}
			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(content.getBytes());
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

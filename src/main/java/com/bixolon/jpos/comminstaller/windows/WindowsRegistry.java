package com.bixolon.jpos.comminstaller.windows;

import com.bixolon.jpos.util.RuntimeStreamer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Windows registry through "reg query" (runs only on Windows).
 * Holds only what WindowsJavaFinder calls.
 */
public class WindowsRegistry {

	public static final int HKEY_LOCAL_MACHINE = 0x80000002;
	public static final int KEY_WOW64_64KEY = 0x100;
	public static final int KEY_WOW64_32KEY = 0x200;

	/**
	 * Every hive other than HKEY_LOCAL_MACHINE is queried as HKCU. Every view other than
	 * KEY_WOW64_32KEY uses the 64-bit view. Null output becomes an empty array, so callers see no
	 * lines.
	 */
	private static String[] query(int hkey, String key, String valueName, int wow64) {
		String path = (hkey == HKEY_LOCAL_MACHINE ? "HKLM\\" : "HKCU\\") + key;
		String view = (wow64 == KEY_WOW64_32KEY) ? "/reg:32" : "/reg:64";
		String[] command = (valueName == null) ? new String[]{"reg", "query", path, view}
				: new String[]{"reg", "query", path, "/v", valueName, view};
		String output = RuntimeStreamer.execute(command);
		return (output == null) ? new String[0] : output.split("\r?\n");
	}

	/**
	 * @return the names of the sub keys of key, or null if there are none
	 */
	public static List<String> readStringSubKeys(int hkey, String key, int wow64) {
		List<String> result = new ArrayList<String>();
		// Both sides are upper-cased, so the key may be given in any case. Only "HKEY_" lines
		// below the key count as sub keys.
		String prefix = (key + "\\").toUpperCase();
		for (String line : query(hkey, key, null, wow64)) {
			int idx = line.toUpperCase().indexOf(prefix);
			if (line.startsWith("HKEY_") && idx >= 0)
				result.add(line.substring(idx + prefix.length()).trim());
		}
		return result.isEmpty() ? null : result;
	}

	/**
	 * @return the data of the value valueName under key, or null if it is not there
	 */
	public static String readString(int hkey, String key, String valueName, int wow64) {
		for (String line : query(hkey, key, valueName, wow64)) {
			// "    JavaHome    REG_SZ    C:\Program Files\Java\jre"
			String[] parts = line.trim().split(" {4}", 3);
			if (parts.length == 3 && parts[0].equalsIgnoreCase(valueName))
				return parts[2];
		}
		return null;
	}
}

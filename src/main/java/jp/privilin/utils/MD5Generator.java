/*
 * Hashes a string with MD5 and hex-encodes the 16 digest bytes, two digits each.
 */
package jp.privilin.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Generator {

	// Lower-case hex MD5 of the string's UTF-8 bytes, 32 characters.
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask gives a value from 0 to 255, and %02x pads it, so byte 0x0a becomes
				// "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present
			throw new RuntimeException(e);
		}
	}
}

/*
 * Static helpers that convert between strings, UTF-8 bytes and uppercase hex, and that join arrays
 * or zero-pad them to a chunk size. The two hex decoders differ: hexStringToByteArray logs and
 * returns an empty array for null, empty or odd-length input, while toByte does no checks.
 */
package com.dortedex.lib.security;

import com.dortedex.lib.log.AxisLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ByteUtils {
	private static final String HEX = "0123456789ABCDEF";

	public static byte[] stringToUtf8Bytes(String originalString) {
		if (originalString != null) {
			try {
				// UTF-8 is always supported on the platform, so in practice null is returned only
				// for null input.
				return originalString.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				// fallthrough
			}
		}
		return null;
	}

	public static String bytesToUtf8String(byte[] bytes) {
		if (bytes != null) {
			try {
				return new String(bytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// fallthrough
			}
		}
		return null;
	}

	public static byte[] hexStringToByteArray(String s) {
		if (s == null || s.length() == 0 || s.length() % 2 != 0) {
			AxisLog.e("Unexpected input: " + s);
			return new byte[0];
		}
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// Each pair of digits forms one byte; "7F" gives 7 shifted left by 4, which is 112,
			// plus 15, which is 127.
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	public static String byteArrayToHexString(byte[] arrayBytes) {
		StringBuilder stringBuilder = new StringBuilder();
		for (byte arrayByte : arrayBytes) {
			// A negative byte is formatted as its unsigned value, so -1 becomes "FF" and each byte
			// always gives two digits.
			stringBuilder.append(String.format("%02X", arrayByte));
		}
		return stringBuilder.toString();
	}

	public static byte[] addToArray(byte[] array, byte[] toAdd) {
		final int resultLen = array.length + toAdd.length;
		byte[] result = new byte[resultLen];
		System.arraycopy(array, 0, result, 0, array.length);
		System.arraycopy(toAdd, 0, result, array.length, toAdd.length);
		return result;
	}

	public static byte[] toByte(String hexString) {
		// With odd length the last character is ignored, so "0A1" gives one byte, 0x0A; "FF"
		// parses to 255 and byteValue turns it into -1.
		int len = hexString.length()/2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++) {
			result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
		}
		return result;
	}

	/**
	 * Returns an empty string for null; output uses uppercase digits from HEX.
	 */
	public static String toHex(byte[] raw) {
		if (raw == null) {
			return "";
		}
		final StringBuffer sb = new StringBuffer(2 * raw.length);
		for (int i = 0; i < raw.length; i++) {
			appendHex(sb, raw[i]);
		}
		return sb.toString();
	}

	public static int unsigned(Byte val) {
		// Masking removes sign extension, so (byte) 0xF0, which is -16, gives 240.
		return (val & 0x000000FF);
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// The shift sign-extends, so the high nibble is masked too; -1 gives index 15 for both
		// halves, "FF".
		sb.append(HEX.charAt((b >> 4) & 0x0F)).append(HEX.charAt(b & 0x0F));
	}

	public static byte[] appendByteArrays(byte[]... arrays) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] array : arrays) {
			out.write(array);
		}
		return out.toByteArray();
	}

	/**
	 * Appends zero bytes up to the next multiple of chunkSize: length 10 with chunk 8 gives left
	 * 2, pad 6 and a 16-byte result, while length 16 gives pad 8, which equals chunkSize, so the
	 * input array itself is returned.
	 */
	public static byte[] padArray(byte[] input, int chunkSize) throws IOException {
		int left = input.length % chunkSize;
		int pad = chunkSize - left;
		//only add padding if required
		if (pad == chunkSize) {
			return input;
		}
		//Create array of padding characters
		byte[] padding = ByteBuffer.allocate(pad).array();
		//append input with padding and return
		return appendByteArrays(input, padding);
	}
}

/*
 * Converts between text resolutions and Resolution objects. parseResolution first tries the
 * digital "width x height" form, with a lowercase x only. Failing that, and only when a video
 * standard is given, it looks up the lowercased text in a fixed table of analog format names and
 * reparses the PAL or NTSC digital string stored there. resolution derives width and height from
 * an aspect ratio and a pixel count. resolutionString writes the same digital form that
 * parseResolution reads back.
 */
package com.dortedex.lib.media.data;

import com.dortedex.lib.log.AxisLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResolutionUtils {

	/**
	 * Both digit groups may be empty, so text such as "x480" matches here and is then rejected by
	 * Integer.parseInt; an uppercase X does not match at all.
	 */
	private static final Pattern DIGITAL_RESOLUTION_PATTERN = Pattern.compile("^(\\d*)x(\\d*)$");
	/**
	 * Built once when the class loads and only read afterwards; keys are lowercase because lookups
	 * lowercase the input first.
	 */
	private static Map<String, AnalogResolutionMapping> analogResolutionMap = createAnalogResolutionMap();

	public static Resolution parseResolution(String resolution) {
		return parseResolution(resolution, null);
	}

	public static Resolution parseResolution(final String resolution, String videoStandard) {
		if (resolution == null) {
			return null;
		}

		final Matcher matcher = DIGITAL_RESOLUTION_PATTERN.matcher(resolution);
		if (matcher.find()) {
			try {
				// Digit runs too long for an int also throw NumberFormatException, so
				// "99999999999x1" yields null rather than a wrapped value.
				return new Resolution(Integer.parseInt(matcher.group(1)),
						Integer.parseInt(matcher.group(2)));
			} catch (NumberFormatException e) {
				AxisLog.d("Unable to parse resolution: " + e.getMessage());
				return null;
			}
		}

		if (videoStandard == null) {
			return null;
		}

		// Example: "4CIF" with "NTSC" becomes key "4cif", picks "704x480" and returns 704 by 480;
		// a standard other than PAL or NTSC leaves resolutionString null and falls through to
		// null.
		String resolutionKey = resolution.toLowerCase(Locale.US);
		if (analogResolutionMap.containsKey(resolutionKey)) {
			String resolutionString = null;
			AnalogResolutionMapping resMapping = analogResolutionMap.get(resolutionKey);
			if (videoStandard.equalsIgnoreCase("pal")) {
				resolutionString = resMapping.getPalValue();
			} else if (videoStandard.equalsIgnoreCase("ntsc")) {
				resolutionString = resMapping.getNtscValue();
			}
			if (resolutionString != null) {
				// Every table value is a digital string, so this one-argument call always ends in
				// the digital branch.
				return ResolutionUtils.parseResolution(resolutionString);
			}
		}

		return null;
	}

	/**
	 * Instantiate resolution from resolution ratio and pixels.
	 *
	 * @param ratio A string describing resolution ratio.
	 * @param pixels Area of resolution (width * height).
	 * @return A new resolution instance.
	 */
	public static Resolution resolution(String ratio, int pixels) {
		Resolution resolution = null;
		if (ratio == null) {
			return null;
		}
		// split drops trailing empty parts, so "16:" gives one part and the method returns null,
		// as does any text without exactly one colon.
		String[] ratioStrings = ratio.split(":");
		if (ratioStrings != null && ratioStrings.length == 2) {
			try {
				float ratioW = Float.parseFloat(ratioStrings[0]);
				float ratioH = Float.parseFloat(ratioStrings[1]);
				if (ratioW == 0 || ratioH == 0) {
					return null;
				}
				float area = ratioW * ratioH;
				// Scaling both ratio terms by sqrt(pixels / (ratioW * ratioH)) keeps their ratio
				// while making their product equal pixels: "16:9" with 921600 gives area 144,
				// scale 80, and 1280 by 720; a negative pixel count makes the root NaN, which
				// Math.round turns into 0.
				float scale = (float) Math.sqrt(((float)pixels) / area);

				float width = scale * ratioW;
				float height = scale * ratioH;
				resolution = new Resolution(Math.round(width), Math.round(height));
			} catch (NumberFormatException e) {
				// Do nothing, null resolution is returned.
			}
		}
		return resolution;
	}

	public static String resolutionString(Resolution resolution) {
		if (resolution != null) {
			// Locale.US keeps ASCII digits whatever the device locale is, so the output stays
			// parseable by parseResolution.
			return String.format(Locale.US, "%dx%d", resolution.getWidth(), resolution.getHeight());
		}
		return null;
	}

	private static Map<String, AnalogResolutionMapping> createAnalogResolutionMap() {
		Map<String, AnalogResolutionMapping> result = new HashMap<>();

		result.put("2cif", new AnalogResolutionMapping("704x288", "704x240"));
		result.put("2cifexp", new AnalogResolutionMapping("704x576", "704x480"));
		result.put("2cif expanded", new AnalogResolutionMapping("704x576", "704x480"));
		result.put("4cif", new AnalogResolutionMapping("704x576", "704x480"));
		result.put("16cif", new AnalogResolutionMapping("1408x1152", "1408x960"));
		result.put("cif", new AnalogResolutionMapping("352x288", "352x240"));
		result.put("d1", new AnalogResolutionMapping("720x576", "720x480"));
		result.put("qcif", new AnalogResolutionMapping("176x144", "176x120"));

		return result;
	}
}

/*
 * Immutable pair of strings with package-private access, used within this package.
 */
package com.dortedex.lib.media.data;

/**
 * The "WxH" values an analog resolution name stands for in PAL and in NTSC.
 */
class AnalogResolutionMapping {
	private final String palValue;
	private final String ntscValue;

	AnalogResolutionMapping(String palValue, String ntscValue) {
		this.palValue = palValue;
		this.ntscValue = ntscValue;
	}

	String getPalValue() {
		return palValue;
	}

	String getNtscValue() {
		return ntscValue;
	}
}

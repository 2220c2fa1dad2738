/*
 * Carries one FrameStepInfoType value, fixed at construction.
 */
package com.dortedex.lib.streaming.data

class FrameStepInfo(val type: FrameStepInfoType)

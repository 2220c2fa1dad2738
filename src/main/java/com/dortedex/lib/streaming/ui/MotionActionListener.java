package com.dortedex.lib.streaming.ui;

/**
 * MotionActionListener
 * Used to notify a listener when a finger was released.
 */
public interface MotionActionListener {
  /**
   * Called when a finger was released.
   */
  void motionUp();

  /**
   * Called when the finger stopped interacting.
   */
  void motionCancel();
}

/*
 * Declares a single no-argument callback, onComplete, for signalling finished work.
 */
package com.briratro.lzn.support;

public interface OnCompleteListener {

  public void onComplete();
}

/*
 * Callback for a finished load; MusicPlayer implements it to prepare from its buffer.
 */
package com.bradetor.singasong.util;

public interface OnLoadCompleteListener {
	public void onLoadComplete();
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.bradetor.singasong.util;

public class ScreenObserver  {
}

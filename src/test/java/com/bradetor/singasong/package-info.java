/** The application is created on first use, after TestDevice has given the audio stand-in. */
@LazyApplication(LazyLoad.ON)
package com.bradetor.singasong;

import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

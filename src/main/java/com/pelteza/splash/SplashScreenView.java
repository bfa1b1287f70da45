/*
 * Receives the outcome of an init request: either an error or the loaded response.
 */
package com.pelteza.splash;

import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.InitResponse;

public interface SplashScreenView {
   void onInitError(ApiError error);

   void onInitLoaded(InitResponse response);
}

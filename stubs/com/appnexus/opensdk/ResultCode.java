/*
 * Stand-in for the AppNexus SDK, which no registry serves: the members this project calls. An
 * ad whose placement id is set loads, one without fails, each on the main thread.
 */
package com.appnexus.opensdk;

public enum ResultCode {
    INVALID_REQUEST
}

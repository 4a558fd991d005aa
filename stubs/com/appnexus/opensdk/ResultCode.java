/* Stand-in for the AppNexus SDK (see AdView). */
package com.appnexus.opensdk;

public enum ResultCode {
	INVALID_REQUEST
}

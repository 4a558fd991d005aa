/*
 * A holder class whose nested checked exception keeps a message and a cause; VastAdElement catches
 * it from Tracking's constructor and skips that tracking.
 */
package com.elbelor.sdk.ad;

/**
 * Holds the error that parsing an impression or tracking element raises.
 */
public class Impression {
	public static class ImpressionParseException extends Exception {
		public ImpressionParseException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}

/*
 * Error codes the SDK reports to the app's listener, each carrying the message text that AdManager
 * passes on.
 */
package com.elbelor.sdk;

public class Error {
	public enum ErrorCode {
		VPErrorTypeRequestedTooSoon("requested too soon"),
		VPErrorTypeCachedInterstitialExists("a cached interstitial exists"),
		VPErrorTypeCanceledByHandler("canceled by the handler");

		private final String errorMessage;

		ErrorCode(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}
}

/*
 * A HashMap of string facts about the user; copy builds a new map, so later changes to the source
 * map do not reach the copy.
 */
package com.elbelor.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value facts about the app's user, sent with each event under "userInfo_" keys.
 */
public class UserInfo extends HashMap<String, String> {
	/**
	 * A copy of the map; null gives an empty UserInfo.
	 */
	public static UserInfo copy(Map<String, String> values) {
		UserInfo userInfo = new UserInfo();
		if (values != null) {
			userInfo.putAll(values);
		}
		return userInfo;
	}
}

/*
 * Checks, under Robolectric, the parameter maps that EventRequest and PlacementRequest build after
 * ElbeLor.initialize. Each test calls initialize first, because the asserted clientId and test
 * marker follow the arguments passed to it.
 */
package com.elbelor.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void eventRequestCarriesEventSessionDeviceAndUserInfo() throws Exception {
		// The third argument, false, is expected to leave the "test" key out of the map, as the
		// last assertion on params checks. The placement test passes true and expects "Y".
		ElbeLor.initialize(app, "client-1", false);
		EventRequest request = new EventRequest();
		request.setEventName("purchase");
		Map<String, String> values = new HashMap<String, String>();
		values.put("item", "sword");
		request.setEventValues(values);
		// UserInfo entries are expected back under a "userInfo_" prefix. That is why a user key
		// named eventName does not overwrite the request's own eventName.
		UserInfo userInfo = UserInfo.copy(null);
		userInfo.put("level", "7");
		userInfo.put("eventName", "mine");

		HashMap<String, Object> params = request.buildParams(userInfo);
		assertEquals("purchase", params.get("eventName"));
		assertEquals("client-1", params.get("clientId"));
		assertEquals("7", params.get("userInfo_level"));
		assertEquals("mine", params.get("userInfo_eventName"));
		assertEquals("N", params.get("tracking"));
		assertNotNull(params.get("deviceId"));
		// A second, fresh request yields the same deviceId, so the id is expected to stay stable
		// across requests.
		assertEquals(params.get("deviceId"), new EventRequest().buildParams(null).get("deviceId"));
		assertFalse(params.containsKey("test"));

		// toJson keeps eventValues as a nested object. buildStringParams, in the placement test,
		// flattens it to a JSON string instead.
		JSONObject json = request.toJson(null);
		assertEquals("sword", json.getJSONObject("eventValues").getString("item"));
		assertEquals(app.getPackageName(), json.getString("appId"));
	}

	/**
	 * The qualifiers give a 360 by 640 dp portrait screen. Even in portrait, the longer side, 640,
	 * is expected as resolutionWidth and 360 as resolutionHeight.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-port")
	public void placementRequestSendsTheLongerSideAsWidthAndStrings() {
		ElbeLor.initialize(app, "client-1", true);
		// The AdDimension width 320 and the count 2 are expected back as the strings "320" and
		// "2".
		PlacementRequest request = new PlacementRequest(app, "main", new AdDimension(320, 50), 2);
		TreeMap<String, String> values = new TreeMap<String, String>();
		values.put("item", "sword");
		request.setEventValues(values);

		HashMap<String, String> params = request.buildStringParams(null);
		assertEquals("main", params.get("placement"));
		assertEquals("portrait", params.get("orientation"));
		assertEquals("640", params.get("resolutionWidth"));
		assertEquals("360", params.get("resolutionHeight"));
		assertEquals("320", params.get("placementWidth"));
		assertEquals("2", params.get("count"));
		assertEquals("xml", params.get("output"));
		assertEquals("Y", params.get("test"));
		// An event name that was never set comes out as the string "null" rather than as a missing
		// key.
		assertEquals("null", params.get("eventName"));
		assertEquals("{\"item\":\"sword\"}", params.get("eventValues"));
	}
}

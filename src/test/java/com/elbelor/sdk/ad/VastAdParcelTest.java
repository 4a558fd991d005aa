/*
 * Writes a VAST ad to an Android parcel and reads it back through CREATOR to check which fields
 * survive.
 */
package com.elbelor.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.ad.vast.VastAd;
import com.elbelor.sdk.ad.vast.VastDocument;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastAdParcelTest {
	@Test
	public void vastAdSurvivesAParcelWithItsAdFields() {
		VastDocument doc = new VastDocument(new StringReader("<VAST><Ad id=\"1\"><InLine/></Ad></VAST>"), "p", null);
		VastAd ad = new VastAd("key-1", new AdDimension(320, 480), doc);
		assertEquals(doc, ad.getVastObject());

		Parcel parcel = Parcel.obtain();
		ad.writeToParcel(parcel, 0);
		// Rewinds to the start; reading from where the writing stopped would find no data.
		parcel.setDataPosition(0);
		VastAd copy = (VastAd) VastAd.CREATOR.createFromParcel(parcel);

		assertEquals("key-1", copy.key);
		assertEquals(480, copy.dimension.getPlacementHeight());
		// The copy comes back with vast and both orientations set, though the test set none of
		// them.
		assertTrue(copy.isVast && copy.supportLandscape && copy.supportPortrait);
		// The parsed document is not carried across the parcel.
		assertNull(copy.getVastObject());
	}
}

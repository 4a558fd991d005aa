package com.elbelor.sdk.ad.adapter;

import android.content.Context;

import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.VPReward;

import java.util.ArrayList;
import java.util.List;

/** The app's side for the adapter tests: records each callback as one line. */
class RecordingListener implements ElbeLor.ElbeLorListener, AdCallbacks {
    final List<String> events = new ArrayList<String>();
    boolean cancel;

    @Override public void onCachedInterstitial(ElbeLor e, String p) { events.add("cached:" + p); }
    @Override public void onFailedToCacheInterstitial(ElbeLor e, String p, String m) { events.add("failedToCache:" + p + ":" + m); }
    @Override public boolean shouldCancelInterstitial(ElbeLor e, String p) { return cancel; }
    @Override public void onReadyToOpenInterstitial(ElbeLor e, String p) { events.add("ready:" + p); }
    @Override public void onOpenedInterstitial(ElbeLor e, String p) { events.add("opened:" + p); }
    @Override public void onFailedToOpenInterstitial(ElbeLor e, String p, String m) { events.add("failedToOpen:" + p + ":" + m); }
    @Override public void onClosedInterstitial(ElbeLor e, String p) { events.add("closed:" + p); }
    @Override public void passToNextNetwork(Context c, String p) { events.add("next:" + p); }

    @Override
    public void onRequestedReward(ElbeLor e, String p, List<VPReward> rewards) {
        events.add("reward:" + p + ":" + rewards.get(0).name + ":" + rewards.get(0).amount);
    }

    /** The events so far, which are then cleared. */
    List<String> take() {
        List<String> taken = new ArrayList<String>(events);
        events.clear();
        return taken;
    }
}

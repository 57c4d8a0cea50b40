package com.mivorio.dev800077.app987397;

/**
 * Track-data callback bound to one audio item; it forwards the track data and records only certain
 * error messages.
 */
final class Audioplayer_1592014278_cf4a91d5dd$16 implements TrackCallbacks.Listener {

    final Audioplayer_1592014278_cf4a91d5dd this$0;
    final AudioItem item;

    Audioplayer_1592014278_cf4a91d5dd$16(Audioplayer_1592014278_cf4a91d5dd outer, AudioItem item) {
        this.this$0 = outer;

        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackData trackData) {
        Audioplayer_1592014278_cf4a91d5dd.access$3300(this$0, item, trackData);
    }

    @Override
    public final void onErrorCode(String errorMsg, int errorCode) {
        // Only error codes -3 and -1 store their message; all other codes are ignored.
        if (errorCode == -3 || errorCode == -1)
        {
            this$0.trackErrorMessage = errorMsg;
        }
    }
}

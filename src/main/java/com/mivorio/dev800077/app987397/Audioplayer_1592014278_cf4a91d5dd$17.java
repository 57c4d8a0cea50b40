package com.mivorio.dev800077.app987397;

/**
 * Fills the track-info fields once the data arrives, then swaps dialog 3 for dialog 2.
 */
final class Audioplayer_1592014278_cf4a91d5dd$17 implements TrackInfoListener {

    final Audioplayer_1592014278_cf4a91d5dd this$0;
    final AudioItem item;

    Audioplayer_1592014278_cf4a91d5dd$17(Audioplayer_1592014278_cf4a91d5dd outer, AudioItem item) {
        this.this$0 = outer;

        this.item = item;
    }

    @Override
    public final void onInfoReady(TrackInfo trackInfo) {
        this$0.removeDialog(3);
        Audioplayer_1592014278_cf4a91d5dd.access$5300(this$0);
        this$0.infoTitle = item.title;
        // Without track info the artist, album and year fields fall back to empty strings, so the
        // dialog never shows stale values.
        if (trackInfo == null)
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        else
        {
            this$0.infoArtist = trackInfo.artist;
            this$0.infoAlbum = trackInfo.album;
            this$0.infoYear = trackInfo.year;
        }
        // The comment field is always cleared, whether or not track info was found.
        this$0.infoComment = "";
        this$0.infoUrl = item.url;
        Audioplayer_1592014278_cf4a91d5dd.access$5100(this$0);
        this$0.trackInfoDialogShown = true;
        Audioplayer_1592014278_cf4a91d5dd.access$5500(this$0);
        this$0.showDialog(2);
    }
}

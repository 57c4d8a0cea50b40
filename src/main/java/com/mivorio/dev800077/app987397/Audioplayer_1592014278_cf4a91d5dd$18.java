package com.mivorio.dev800077.app987397;

/**
 * Fallback that shows the info dialog with only the item's title and URL, leaving the other fields
 * empty.
 */
final class Audioplayer_1592014278_cf4a91d5dd$18 implements Runnable {

    final Audioplayer_1592014278_cf4a91d5dd this$0;
    final AudioItem item;

    Audioplayer_1592014278_cf4a91d5dd$18(Audioplayer_1592014278_cf4a91d5dd outer, AudioItem item) {
        this.this$0 = outer;

        this.item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1592014278_cf4a91d5dd.access$5300(this$0);
        // Calls access$5500 before the fields are set, whereas the listener in $17 calls it after
        // setting trackInfoDialogShown.
        Audioplayer_1592014278_cf4a91d5dd.access$5500(this$0);
        this$0.infoTitle = item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoUrl = item.url;
        Audioplayer_1592014278_cf4a91d5dd.access$5100(this$0);
        this$0.trackInfoDialogShown = true;
        this$0.showDialog(2);
    }
}

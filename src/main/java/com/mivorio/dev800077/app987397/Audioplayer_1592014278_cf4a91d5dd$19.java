package com.mivorio.dev800077.app987397;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and shows a toast when track info cannot be retrieved.
 */
final class Audioplayer_1592014278_cf4a91d5dd$19 implements Runnable {

    final Audioplayer_1592014278_cf4a91d5dd this$0;

    Audioplayer_1592014278_cf4a91d5dd$19(Audioplayer_1592014278_cf4a91d5dd outer) {
        this.this$0 = outer;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}

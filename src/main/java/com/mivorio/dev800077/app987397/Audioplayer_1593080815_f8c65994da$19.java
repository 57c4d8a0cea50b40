package com.mivorio.dev800077.app987397;

import android.widget.Toast;

/** Handles unable to get track info callback errors */
final class Audioplayer_1593080815_f8c65994da$19 implements Runnable {
  final Audioplayer_1593080815_f8c65994da outer;

  Audioplayer_1593080815_f8c65994da$19(Audioplayer_1593080815_f8c65994da activity) {
    outer = activity;
  }

  @Override
  public final void run() {
    // Remove the loading dialog
    outer.removeDialog(3);

    // Notify the user
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

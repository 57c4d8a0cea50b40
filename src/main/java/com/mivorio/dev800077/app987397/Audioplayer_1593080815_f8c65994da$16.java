package com.mivorio.dev800077.app987397;

/** Inner class for listening to data request */
final class Audioplayer_1593080815_f8c65994da$16 implements TrackCallbacks.Listener {
  final Audioplayer_1593080815_f8c65994da outer;
  final AudioItem item;

  Audioplayer_1593080815_f8c65994da$16(Audioplayer_1593080815_f8c65994da activity, AudioItem audioItem) {
    outer = activity;
    item = audioItem;
  }

  /** Invokes individual track info display */
  @Override
  public final void onData(TrackData data) {
    // The item captured at construction is passed along with the data.
    outer.showTrackData(item, data);
  }

  /** Stores the message for result codes -3 and -1 */
  @Override
  public final void onResult(String message, int code) {
    // Only codes -3 and -1 keep the message; every other code is ignored.
    if (code == -3 || code == -1) {
      outer.lookupErrorMessage = message;
    }
  }
}

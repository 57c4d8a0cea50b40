package com.mivorio.dev800077.app987397;

/** Shows the track info of an item in a dialog */
final class Audioplayer_1593080815_f8c65994da$17 implements TrackInfoListener {
  final Audioplayer_1593080815_f8c65994da outer;
  final AudioItem item;

  Audioplayer_1593080815_f8c65994da$17(Audioplayer_1593080815_f8c65994da activity, AudioItem audioItem) {
    outer = activity;
    item = audioItem;
  }

  @Override
  public final void onInfo(final TrackInfo trackInfo) {
    // Remove the loading dialog
    outer.removeDialog(3);

    outer.clearTrackInfo();

    // Populate fields
    outer.infoTitle = item.title;
    if (trackInfo != null) {
      outer.infoArtist = trackInfo.artist;
      outer.infoAlbum = trackInfo.album;
      outer.infoYear = trackInfo.year;
    } else {
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoYear = "";
    }
    outer.infoNotes = "";
    outer.infoDescription = item.description;

    outer.applyTrackInfo();

    outer.trackInfoShown = true;

    outer.prepareTrackInfoDialog();

    // Show the track info dialog
    outer.showDialog(2);
  }
}

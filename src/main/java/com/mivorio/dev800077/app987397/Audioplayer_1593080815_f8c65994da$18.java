package com.mivorio.dev800077.app987397;

/** Shows the basic data of an item in the track info dialog */
final class Audioplayer_1593080815_f8c65994da$18 implements Runnable {
  final Audioplayer_1593080815_f8c65994da outer;
  final AudioItem item;

  Audioplayer_1593080815_f8c65994da$18(Audioplayer_1593080815_f8c65994da activity, AudioItem audioItem) {
    outer = activity;
    item = audioItem;
  }

  @Override
  public final void run() {
    // Remove the loading dialog
    outer.removeDialog(3);

    outer.clearTrackInfo();

    // Unlike $17, the dialog is prepared before the fields are set; applyTrackInfo then fills it
    // in.
    outer.prepareTrackInfoDialog();

    // Use basic info from selected item
    outer.infoTitle = item.title;
    // Fields beyond title and description are blanked so values from an earlier item do not show.
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoYear = "";
    outer.infoNotes = "";
    outer.infoDescription = item.description;

    outer.applyTrackInfo();

    outer.trackInfoShown = true;

    // Show the track info dialog
    outer.showDialog(2);
  }
}

/*
 * Holds only constant strings: three store keys, a STORE selector, per-store links to all of one
 * publisher's apps, a privacy-policy page and per-store links to single apps. Each value is a
 * compile-time constant, so Java copies it into every class that reads it, and those classes must
 * be recompiled when a value here changes. For each app the links come in pairs, a full entry and
 * a FREE or TRIAL entry, repeated for each store that lists the app.
 */
package com.jallerel.dlmp.ui.managers;

public class LinkManager
{

  /**
   * Each key's value equals its own constant name, so a key read back as text can be matched to
   * its constant with equals.
   */
  public static final String GOOGLE = "GOOGLE";
  public static final String AMAZON = "AMAZON";
  public static final String SAMSUNG = "SAMSUNG";

  /**
   * Aliases the GOOGLE key, so STORE.equals(GOOGLE) is true, and STORE == GOOGLE is true as well
   * because both name the same interned literal; assigning AMAZON or SAMSUNG here changes what
   * every reader sees once recompiled.
   */
  public static final String STORE = GOOGLE;

  /**
   * One entry per store key, named with that key as prefix; the first two are web links, while the
   * third uses a custom scheme, so opening it needs a handler for that scheme on the device.
   */
  public static final String GOOGLE_ALL_APPS_BY_DEVELOPER = "http://play.google.com/store/search?q=pub:Learn To Master";
  public static final String AMAZON_ALL_APPS_BY_DEVELOPER = "http://www.amazon.com/gp/mas/dl/android?p=com.example.themelodymaster.pmf&showAll=1";
  public static final String SAMSUNG_ALL_APPS_BY_DEVELOPER = "samsungapps://SellerDetail/y02shfs6qh";

  /**
   * Has no per-store variant, so it is the same whatever STORE holds.
   */
  public static final String PRIVACY_POLICY = "http://www.app-maker.example/privacypolicy.html";

  /**
   * Only two stores are listed for this app, so no SAMSUNG_ entry exists for it; the PRO and FREE
   * package ids differ only in their last character, and the PRO id matches this code's own
   * package root.
   */
  public static final String GOOGLE_DRUM_LOOPS_AND_METRONOME_PRO = "http://market.android.com/details?id=com.jallerel.dlmp";
  public static final String GOOGLE_DRUM_LOOPS_AND_METRONOME_FREE = "http://market.android.com/details?id=com.jallerel.dlmf";
  public static final String AMAZON_DRUM_LOOPS_AND_METRONOME_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.jallerel.dlmp";
  public static final String AMAZON_DRUM_LOOPS_AND_METRONOME_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.jallerel.dlmf";

  /**
   * Full six-entry pattern: a PRO and a FREE link for each of the three stores, all built from the
   * same two package ids, so a changed id must be edited in three places.
   */
  public static final String GOOGLE_GUITAR_RIFF_PRO = "http://market.android.com/details?id=com.example.jallerel.grp";
  public static final String GOOGLE_GUITAR_RIFF_FREE = "http://market.android.com/details?id=com.example.jallerel.grf";
  public static final String AMAZON_GUITAR_RIFF_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.example.jallerel.grp";
  public static final String AMAZON_GUITAR_RIFF_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.example.jallerel.grf";
  public static final String SAMSUNG_GUITAR_RIFF_PRO = "samsungapps://ProductDetail/com.example.jallerel.grp";
  public static final String SAMSUNG_GUITAR_RIFF_FREE = "samsungapps://ProductDetail/com.example.jallerel.grf";

  /**
   * Same six-entry pattern; each store's link wraps the same package id, and only the text before
   * the id differs.
   */
  public static final String GOOGLE_PIANO_EAR_TRAINING_PRO = "http://market.android.com/details?id=com.example.themelodymaster.petp";
  public static final String GOOGLE_PIANO_EAR_TRAINING_FREE = "http://market.android.com/details?id=com.example.themelodymaster.phl";
  public static final String AMAZON_PIANO_EAR_TRAINING_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.example.themelodymaster.petp";
  public static final String AMAZON_PIANO_EAR_TRAINING_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.example.themelodymaster.phl";
  public static final String SAMSUNG_PIANO_EAR_TRAINING_PRO = "samsungapps://ProductDetail/com.example.themelodymaster.petp";
  public static final String SAMSUNG_PIANO_EAR_TRAINING_FREE = "samsungapps://ProductDetail/com.example.themelodymaster.phl";

  public static final String GOOGLE_PIANO_MELODY_PRO = "http://market.android.com/details?id=com.example.themelodymaster.pmp";
  public static final String GOOGLE_PIANO_MELODY_FREE = "http://market.android.com/details?id=com.example.themelodymaster.pmf";
  public static final String AMAZON_PIANO_MELODY_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.example.themelodymaster.pmp";
  public static final String AMAZON_PIANO_MELODY_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.example.themelodymaster.pmf";
  public static final String SAMSUNG_PIANO_MELODY_PRO = "samsungapps://ProductDetail/com.example.themelodymaster.pmp";
  public static final String SAMSUNG_PIANO_MELODY_FREE = "samsungapps://ProductDetail/com.example.themelodymaster.pmf";

  /**
   * Here the full-version names carry no PRO suffix while the free ones end in FREE, so code that
   * builds names by appending a suffix must handle this group separately.
   */
  public static final String GOOGLE_PIANO_SCALES_AND_JAM = "http://market.android.com/details?id=com.example.themelodymaster.psajp";
  public static final String GOOGLE_PIANO_SCALES_AND_JAM_FREE = "http://market.android.com/details?id=com.example.themelodymaster.psajf";
  public static final String AMAZON_PIANO_SCALES_AND_JAM = "http://www.amazon.com/gp/mas/dl/android?p=com.example.themelodymaster.psajp";
  public static final String AMAZON_PIANO_SCALES_AND_JAM_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.example.themelodymaster.psajf";
  public static final String SAMSUNG_PIANO_SCALES_AND_JAM = "samsungapps://ProductDetail/com.example.themelodymaster.psajp";
  public static final String SAMSUNG_PIANO_SCALES_AND_JAM_FREE = "samsungapps://ProductDetail/com.example.themelodymaster.psajf";

  /**
   * Six entries in the usual PRO and FREE form, one pair per store.
   */
  public static final String GOOGLE_GUITAR_SCALES_AND_JAM_PRO = "http://market.android.com/details?id=com.example.jallerel.gsajp";
  public static final String GOOGLE_GUITAR_SCALES_AND_JAM_FREE = "http://market.android.com/details?id=com.example.jallerel.gsajf";
  public static final String AMAZON_GUITAR_SCALES_AND_JAM_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.example.jallerel.gsajp";
  public static final String AMAZON_GUITAR_SCALES_AND_JAM_FREE = "http://www.amazon.com/gp/mas/dl/android?p=com.example.jallerel.gsajf";
  public static final String SAMSUNG_GUITAR_SCALES_AND_JAM_PRO = "samsungapps://ProductDetail/com.example.jallerel.gsajp";
  public static final String SAMSUNG_GUITAR_SCALES_AND_JAM_FREE = "samsungapps://ProductDetail/com.example.jallerel.gsajf";

  /**
   * The second entry of each pair ends in TRIAL rather than FREE, and its package id adds a
   * trailing t to the full one.
   */
  public static final String GOOGLE_LEARN_SPANISH_BY_VIDEO = "http://market.android.com/details?id=com.example.languagebyvideo.lsbv";
  public static final String GOOGLE_LEARN_SPANISH_BY_VIDEO_TRIAL = "http://market.android.com/details?id=com.example.languagebyvideo.lsbvt";
  public static final String AMAZON_LEARN_SPANISH_BY_VIDEO = "http://www.amazon.com/gp/mas/dl/android?p=com.example.languagebyvideo.lsbv";
  public static final String AMAZON_LEARN_SPANISH_BY_VIDEO_TRIAL = "http://www.amazon.com/gp/mas/dl/android?p=com.example.languagebyvideo.lsbvt";
  public static final String SAMSUNG_LEARN_SPANISH_BY_VIDEO = "samsungapps://ProductDetail/com.example.languagebyvideo.lsbv";
  public static final String SAMSUNG_LEARN_SPANISH_BY_VIDEO_TRIAL = "samsungapps://ProductDetail/com.example.languagebyvideo.lsbvt";

  /**
   * Same full and TRIAL layout as the group above, with its own pair of package ids.
   */
  public static final String GOOGLE_LEARN_ENGLISH_BY_VIDEO = "http://market.android.com/details?id=com.example.languagebyvideo.lebv";
  public static final String GOOGLE_LEARN_ENGLISH_BY_VIDEO_TRIAL = "http://market.android.com/details?id=com.example.languagebyvideo.lebvt";
  public static final String AMAZON_LEARN_ENGLISH_BY_VIDEO = "http://www.amazon.com/gp/mas/dl/android?p=com.example.languagebyvideo.lebv";
  public static final String AMAZON_LEARN_ENGLISH_BY_VIDEO_TRIAL = "http://www.amazon.com/gp/mas/dl/android?p=com.example.languagebyvideo.lebvt";
  public static final String SAMSUNG_LEARN_ENGLISH_BY_VIDEO = "samsungapps://ProductDetail/com.example.languagebyvideo.lebv";
  public static final String SAMSUNG_LEARN_ENGLISH_BY_VIDEO_TRIAL = "samsungapps://ProductDetail/com.example.languagebyvideo.lebvt";

}

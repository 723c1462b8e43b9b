package com.bk.arts.art;

/**
 * The black-flame trigger source: the Elfriede finisher clip at one exact event, applying a
 * {@value #DURATION_TICKS}-tick buff.
 */
public final class ElfriedeSource {
  public static final String ART = "elfriedes_blackflame";
  public static final String CLIP = "biped_weaponart_elfriedes_blackflame_038700";
  /** Bare clip path, without a namespace prefix. */
  public static final String PATH = "biped/assembled_arts/elfriedes_blackflame_038700";
  /**
   * Compared exactly in application(); no other event of this clip applies the buff.
   */
  public static final int BUFF_EVENT = 53;
  public static final int DURATION_TICKS = 900;

  private ElfriedeSource() {}

  /**
   * Matches only the full clip name, never the bare PATH form, which needs animationPath(). Null
   * gives false.
   */
  public static boolean matches(String clip) {
    return CLIP.equals(clip);
  }

  /** True only for this clip at exactly the buff event. */
  public static boolean application(String clip, int event) {
    return matches(clip) && event == BUFF_EVENT;
  }

  /** Bare-path variant: true exactly when the path is the Elfriede clip path. */
  public static boolean animationPath(String path) {
    return PATH.equals(path);
  }
}

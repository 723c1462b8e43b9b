/*
 * Holds fixed, stateless branching rules: the early-release window for three windup stages, the
 * stages that accept a heavy follow-up, and the follow-up name that each input leads to.
 */
package com.bk.arts.art;

/// The bounded branch graph for art inputs.
public final class RosterArtInputs {
  private static final double THUNDERCLOUD_RELEASE_OPEN = 0.9409091106131052;
  private static final double THUNDERCLOUD_RELEASE_CLOSE = 1.5651514938711808;

  private RosterArtInputs() {}

  public static boolean releaseWindup(String stage, String input) {
    return "attack1".equals(input)
        && ("thundercloud_form".equals(stage)
            || "divine_beast_frost_stomp".equals(stage)
            || "lightspeed_slash".equals(stage));
  }

  /**
   * Returns attack1_early_release only before release and while elapsed lies in the stage's
   * half-open window [open, close). For lightspeed_slash, an elapsed time of 0.3 qualifies, while
   * 0.6833333134651184 and later give null.
   */
  public static String releaseStage(String stage, String input, boolean released, double elapsed) {
    if (!releaseWindup(stage, input) || released) {
      return null;
    }
    double open;
    double close;
    switch (stage) {
      case "thundercloud_form" -> {
        open = THUNDERCLOUD_RELEASE_OPEN;
        close = THUNDERCLOUD_RELEASE_CLOSE;
      }
      case "divine_beast_frost_stomp" -> {
        open = 0.549999988079071;
        close = 1.050000047683716;
      }
      case "lightspeed_slash" -> {
        open = 0.08333333432674409;
        close = 0.6833333134651184;
      }
      default -> { return null; }
    }
    return elapsed >= open && elapsed < close ? "attack1_early_release" : null;
  }

  public static boolean heavyFollowup(String stage) {
    return switch (stage) {
      case "bloodhound_finesse",
          "dynast_finesse",
          "flaming_strike",
          "glintstone_pebble",
          "magma_guillotine" -> true;
      default -> false;
    };
  }

  /**
   * ghostflame_ignition splits right and attack clicks into two follow-ups. Every other stage
   * follows up only on ART_PRESS. Any other input gives null.
   */
  public static String branch(String stage, ArtInput input) {
    if ("ghostflame_ignition".equals(stage)) {
      return switch (input) {
        case RIGHT_CLICK -> "followup_1";
        case ATTACK_CLICK -> "followup_2";
        default -> null;
      };
    }
    return input == ArtInput.ART_PRESS ? "followup" : null;
  }
}

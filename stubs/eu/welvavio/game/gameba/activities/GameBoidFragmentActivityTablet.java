// Stand-in for the GBA emulator core on large screens, which is not rebuilt here: see
// GameBoidActivity.
package eu.welvavio.game.gameba.activities;

public class GameBoidFragmentActivityTablet extends GameBoidFragmentActivity {
}

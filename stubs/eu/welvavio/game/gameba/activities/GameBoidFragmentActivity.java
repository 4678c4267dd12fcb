// Stand-in for the GBA emulator core on phones, which is not rebuilt here: see GameBoidActivity.
package eu.welvavio.game.gameba.activities;

public class GameBoidFragmentActivity extends GameBoidActivity {
}

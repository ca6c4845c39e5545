/*
 * Handles the reply to a paid revive: on success it refills HP and MP, clears the player's death
 * state and velocity, moves them back to a standing spot, shows a confirmation and returns the
 * battle scene to screen 6.
 */
package game;

final class ReviveCallback extends Account {
    private BattleScene owner;

    ReviveCallback(BattleScene ctx, String url) {
        super(url);
        this.owner = ctx;
    }

    public final void onSuccess(String response) {
        EnemyData.hpCur = EnemyData.hpMax;
        EnemyData.mpCur = EnemyData.mpMax;
        owner.player.state = 0;
        owner.player.touchedDeathTile = false;
        owner.player.setVelocity(0, 0);
        // A lastGroundX of -100 makes the player respawn at originX, y 0, instead of the last
        // ground position.
        if (owner.player.lastGroundX != -100) {
            owner.player.setPosition(owner.player.lastGroundX, owner.player.lastGroundY);
        } else {
            owner.player.setPosition(owner.player.originX, 0);
        }
        owner.game.scene.closeDialog();
        owner.game.scene.showMessage("B\u1ea1n \u0111\u00e3 h\u1ed3i sinh th\u00e0nh c\u00f4ng! Ch\u00fac b\u1ea1n ti\u1ebfp t\u1ee5c ch\u01a1i vui v\u1ebb!", 3000);
        owner.screen = 6;
    }

    // Unpaid: the wait message closes and the revive offer comes back.
    public final void onFailure() {
        owner.game.scene.closeDialog();
    }
}

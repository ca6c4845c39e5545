package game;

final class ActivateCallback extends Account {
    private BattleScene owner;

    ActivateCallback(BattleScene ctx, String url) {
        super(url);
        this.owner = ctx;
    }

    public final void onSuccess(String response) {
        // The dialog is closed before the success message shows, so the message is not hidden
        // behind it.
        this.owner.game.scene.closeDialog();
        this.owner.game.scene.showMessage("K\u00edch ho\u1ea1t th\u00e0nh c\u00f4ng! C\u1ea3m \u01a1n b\u1ea1n \u0111\u00e3 h\u1ed7 tr\u1ee3, mong b\u1ea1n ch\u01a1i game vui v\u1ebb!", 3000);
        // The record is saved before returning to screen 6.
        this.owner.saveRecord(GameConfig.stage);
        this.owner.screen = 6;
    }

    // Unpaid: nothing is saved; the wait message closes and the trial gate stays shut.
    public final void onFailure() {
        this.owner.game.scene.closeDialog();
    }
}

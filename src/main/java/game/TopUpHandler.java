package game;

final class TopUpHandler extends Account {
    private InventoryScreen game;

    TopUpHandler(InventoryScreen game, String name) {
        super(name);
        this.game = game;
    }

    /**
     * On a successful top-up, closes the dialog, shows the thank-you text, adds 5000 to the shared
     * counter and scrolls the view back to the top.
     */
    public final void onSuccess(String message) {
        this.game.closeDialog();
        (this.game).showMessage("N\u1ea1p ti\u1ec1n th\u00e0nh c\u00f4ng! C\u1ea3m \u01a1n b\u1ea1n \u0111\u00e3 h\u1ed7 tr\u1ee3, mong b\u1ea1n ch\u01a1i game vui v\u1ebb!", 20);
        InventoryScreen.goldBalance += 5000;
        (this.game).buyState = 0;
    }

    // An unpaid or failed top-up adds nothing: the wait message gives way to the purchase-failed
    // text and the shop takes keys again.
    public final void onFailure() {
        this.game.closeDialog();
        (this.game).showMessage(MessageTable.dialogMessages[15], 20);
        (this.game).buyState = 0;
    }
}

package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Enemy;
import unnamed.EnemyAi;
import unnamed.GameCanvas;
import unnamed.MapView;
import unnamed.MovingEntity;
import unnamed.Sprite2;
import unnamed.TileMover;

/**
 * The field scene of screen 6: a stage's map, the player, the partner and the enemies.
 * Sub-states in screen: 5 loads the stage from GameConfig.stage, 6 plays, 22 offers the revive
 * (MenuScreen shows screen 22 meanwhile) and 26 waits for the revive purchase.
 */
public final class BattleScene {
    public static boolean cutscenePlaying = false;
    public static boolean locked = false;
    public static int difficulty = 0;
    public static int storyStage = 0;

    // GameConfig.keyDown[i] is set by these GameCanvas.keyFlags bits (MenuScreen.keyToBitIndex) and
    // cleared by MenuScreen.keyReleased: 0 left soft, 1 '1', 2 up, 3 '3', 4 left, 5 '5', 6 right, 7 right soft.
    private static final int[] KEY_BITS = {1 << 12, 1 << 1, 1 << 2 | 1 << 17, 1 << 3, 1 << 4 | 1 << 15, 1 << 5,
            1 << 6 | 1 << 16, 1 << 13};
    // The keys of quick slots 0..4.
    private static final int[] SLOT_KEYS = {49, 51, 55, 57, 48};
    /**
     * Player walk speed, jump velocity (applied upward as -JUMP) and enemy step, all as velocities
     * per update.
     */
    private static final int WALK = 8;
    private static final int JUMP = 24;
    private static final int ENEMY_STEP = 4;
    // The free part of the game ends with the boss of stage 10: stage 11 is where the code draws
    // its line (Enemy doubles base HP below it; the second save point and town music are there).
    private static final int FREE_STAGES = 10;

    public MenuScreen game;
    public EnemyData player;
    public EnemyData partner;
    public Enemy[] enemies = new Enemy[0];
    public int screen = 6;
    public int selectedIndex = -1;
    /**
     * -1 means nothing is pending. A request takes effect only at commit, and a later request
     * replaces an earlier one.
     */
    private int pendingScreen = -1;
    private MapView map;
    private EnemyAi ai;
    // the NPC whose speech bubble shows: the player's body touches it
    private Enemy talkTo;

    public BattleScene(MenuScreen game) {
        this.game = game;
    }

    public static void prepare() {
    }

    public final void requestScreen(int sub) {
        pendingScreen = sub;
    }

    public final void commit() {
        if (pendingScreen >= 0) {
            screen = pendingScreen;
            pendingScreen = -1;
        }
    }

    public final void setAction(int sub) {
        requestScreen(sub);
    }

    public final void repaintCanvas() {
    }

    // An SMS activation: save byte 0 is the record the trial gate reads.
    public final void saveRecord(int stage) {
        GameCanvas.writeByte((byte) 1, 1);
        GameCanvas.saveRecord();
    }

    public final void open() {
    }

    public final void close() {
    }

    public final void handleKey(int key) {
        // While the menu shows screen 22, the trial-gate dialog takes the keys before the revive
        // dialog.
        if (MenuScreen.screenId == 22 && (screen == 20 || screen == 21)) {
            handleGateKey(key);
            return;
        }
        if (MenuScreen.screenId == 22) {
            // Screen 6 with the menu still on 22 means a callback has finished. With no map, the
            // gate was opened before a load, so loading goes through 5 again.
            if (screen == 6) {
                // ReviveCallback has revived the player, or ActivateCallback has opened the gate
                if (map == null) {
                    screen = 5;
                }
                MenuScreen.requestScreen(6);
            } else if (key == -7 || screen == 22 && (key == -5 || key == 53) && !game.scene.yesSelected) {
                game.scene.closeDialog();
                leaveStage();
            } else if (screen == 22 && (key == -6 || key == -5 || key == 53)) {
                // In 26, once the wait message has closed, the next key brings the offer back.
                screen = 26;
                buy(new ReviveCallback(this, "http://shop.example/checkInapp.php?action=H&user_id=" + Account.getUserId()), 0);
            } else if (!game.scene.dialogOpen) {
                offerRevive();
            }
            return;
        }
        if (game.scriptRunning && game.scriptOverlay != 0) {
            // a script's overlay (dialogue, band wipe, wait, NPC menu, text crawl) takes the keys
            return;
        }
        if (key == -6) {
            MenuScreen.requestScreen(7);
        } else if (key == -5 && talkTo != null && !game.scene.dialogOpen) {
            // fire talks instead of attacking, unless it closes a message box: NPC kind k runs
            // script entry k - 53 (tools/gen_resources.py)
            game.runScript(talkTo.enemyKind - 53, true);
            // as on the world map: the script's overlay must not take the same key press
            GameCanvas.prevKey = 0xfffffff;
        } else if (key == -5 && player != null && player.getAnimId() != anim(3)) {
            player.setAnim(anim(3));
        }
        // Quick slots are checked after the other branches, so a slot key also works in the same
        // press.
        for (int i = 0; i < SLOT_KEYS.length; i++) {
            if (key == SLOT_KEYS[i]) {
                useSlot(i);
            }
        }
    }

    /**
     * Bits missing from the state leave keys down.
     */
    public final void handleKeyState(int bits) {
        for (int i = 0; i < KEY_BITS.length; i++) {
            if ((bits & KEY_BITS[i]) != 0) {
                GameConfig.keyDown[i] = true;
            }
        }
    }

    public final void update() {
        // Requests made by key handlers since the last frame apply before this frame's screen
        // checks.
        commit();
        // Cycles 0..9.
        MenuScreen.counter = (MenuScreen.counter + 1) % 10;
        // 1: back from a WAP activation (MenuScreen.paintPrompt)
        if (screen == 5 || screen == 1) {
            // Stages up to 10 are free. From 11 on, an inactive copy shows the gate and does not
            // load.
            if (GameConfig.stage > FREE_STAGES && !MenuScreen.isActivated()) {
                offerActivation();
                return;
            }
            loadStage();
            screen = 6;
        }
        // Null while the gate is up or after leaving: nothing moves or draws.
        if (map == null) {
            return;
        }
        movePlayer();
        ai.update();
        // The heavy skill (partner anim 4) ends once it has taken its snapshot; left alone the
        // partner would replay it.
        if (EnemyAi.aiStage == 1) {
            EnemyAi.aiStage = -1;
            EnemyAi.skillActive = false;
            InventoryScreen.partnerSkillRequested = false;
        }
        // Cleared each frame, and set again only while the player still touches an NPC.
        talkTo = null;
        for (int i = 0; i < enemies.length; i++) {
            // Kinds 100 and up fight, 54..67 are NPCs. Other kinds are neither moved nor touched.
            if (enemies[i] != null && enemies[i].enemyKind >= 100) {
                updateEnemy(i, enemies[i]);
            } else if (enemies[i] != null && enemies[i].enemyKind >= 54 && enemies[i].enemyKind <= 67) {
                touchNpc(enemies[i]);
            }
        }
        map.update(player.posX, player.posY, true, true);
        player.locateTile(map);
        partner.locateTile(map);
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].locateTile(map);
            }
        }
        // A death tile kills at any HP. hpCur is clamped so an overkill never leaves it negative.
        if (EnemyData.hpCur <= 0 || player.touchedDeathTile) {
            EnemyData.hpCur = 0;
            offerRevive();
            MenuScreen.requestScreen(22);
        } else if (player.posX < 0 || player.posX > map.getMapWidth()) {
            leaveStage();
        }
    }

    public final void paint(Graphics g) {
        if (map == null) {
            return;
        }
        GameCanvas.fillScreen(0);
        map.drawMapTiles();
        // Draw order: enemies, then partner, then the player on top, then the HUD.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                drawActor(enemies[i]);
            }
        }
        drawActor(partner);
        drawActor(player);
        game.scene.paintHud(g, true);
    }

    // Player anims 19..22 before stage 3 and 23..26 after: n 0 stands, 1 walks, 3 attacks.
    private static int anim(int n) {
        // Example: on stage 2 the attack is anim(3) = 22; from stage 3 on it is 26.
        return (GameConfig.stage < 3 ? 19 : 23) + n;
    }

    private void loadStage() {
        if (map != null) {
            release();
        }
        // Keys held when the stage loads do not carry over.
        GameConfig.releaseAllKeys();
        Sprite2.initBins(GameConfig.stage);
        map = new MapView(7);
        // The MapView constructor leaves currentBin on its last tile sheet: the layout pack goes
        // in before load().
        map.loadBin("mapdata", 0, 0);
        map.load();
        // MapView only ever lowers the right scroll limit, so each stage starts from its own width.
        GameConfig.scrollRightLimit = map.getMapWidth();
        int exp = EnemyData.expTotal;
        player = new EnemyData(11, true);
        partner = new EnemyData(12, true);
        // computeStats in the constructors clears the exp gathered toward the next level.
        EnemyData.expTotal = exp;
        player.attackAnimId = anim(3);
        // the hit box is the body TileMover moves; the hurt box is the strike area
        player.setHitBox(20, 40);
        player.setHurtBox(30, 40);
        // the area the partner's skills strike, placed by EnemyAi at hitX/hitY
        partner.setHurtBox(60, 60);
        // Hidden map entries (animType 1) place the actors: kind 11 the player, 12 the partner,
        // the others are enemies, the stage-2 boss second.
        int[][] spawns = map.layer.getSpawnPoints();
        // Same length as the spawn list. Slots of the player and partner entries stay null.
        enemies = new Enemy[spawns.length];
        for (int i = 0; i < spawns.length; i++) {
            int kind = spawns[i][0];
            MovingEntity actor = kind == 11 ? player : kind == 12 ? partner : (enemies[i] = new Enemy(kind, true));
            actor.setPosition(spawns[i][1], spawns[i][2]);
        }
        // ReviveCallback brings the player back to this column when no grounded spot is known.
        player.setOrigin(player.posX, player.posY);
        ai = new EnemyAi(this);
        EnemyAi.aiMode = 1;
        map.centerOn(player.posX, player.posY);
    }

    private void release() {
        map.release();
        player.release();
        map = null;
        talkTo = null;
    }

    private void leaveStage() {
        // The map is nulled before the world map is requested.
        release();
        MenuScreen.requestScreen(14);
    }

    // The trial gate: SMS activation (20 offered, 21 waiting for the purchase), or the WAP offer.
    private void offerActivation() {
        screen = 20;
        game.scene.showChoice("Nh\u1eafn 1 tin \u0111\u1ec3 k\u00edch ho\u1ea1t?", true, -1);
        MenuScreen.requestScreen(22);
    }

    private void handleGateKey(int key) {
        // Key -7, or declining with fire or 5, goes to screen 122 and never loads the stage.
        if (key == -7 || screen == 20 && (key == -5 || key == 53) && !game.scene.yesSelected) {
            game.scene.closeDialog();
            MenuScreen.requestScreen(122);
        } else if (screen == 20 && (key == -6 || key == -5 || key == 53)) {
            screen = 21;
            buy(new ActivateCallback(this, "http://shop.example/checkInapp.php?action=KH&user_id=" + Account.getUserId()), 1);
        } else if (screen == 21 && !game.scene.dialogOpen) {
            offerActivation();
        }
    }

    // Sends SMS purchase i (GameStrings) and shows the wait message until it answers.
    private void buy(Account purchase, int i) {
        game.scene.showTimedMessage("Xin \u0111\u1ee3i 1 ch\u00fat...", 1000, false);
        purchase.start(Gfx.convert(GameStrings.formats[i]), GameStrings.codes[i]);
    }

    private void offerRevive() {
        screen = 22;
        game.scene.showChoice("Nh\u1eafn 1 tin \u0111\u1ec3 h\u1ed3i sinh?", true, -1);
    }

    private void movePlayer() {
        boolean[] keys = GameConfig.keyDown;
        // Left wins when both left and right are held.
        int vx = keys[4] ? -WALK : (keys[6] ? WALK : 0);
        int next = vx == 0 ? anim(0) : anim(1);
        // A jump starts only from the ground. Only the initial velocity is set here.
        if (keys[2] && player.onGround) {
            player.setVelY(-JUMP);
        }
        // Anim 32 is shown while off the ground or still rising.
        if (!player.onGround || player.getVelY() < 0) {
            next = 32;
        }
        // Holding 5 attacks. A started attack runs to its last frame and stops walking meanwhile.
        if (keys[5] || player.getAnimId() == anim(3) && player.getFrame() < player.getFrameCount() - 1) {
            next = anim(3);
            vx = 0;
        }
        player.setVelX(vx);
        player.setAnim(next);
        TileMover.moveWithCollision(player, map);
        player.updateBoxes(2);
    }

    // An NPC (kinds 54..67) stands; Sprite2 draws a speech bubble over it (kind 4) while the player touches it.
    private void touchNpc(Enemy npc) {
        npc.updateBoxes(npc.collisionMode);
        boolean touching = player.collidesHit(npc.hitBoxX, npc.hitBoxY, npc.hitBoxW, npc.hitBoxH);
        npc.overheadIcon = (byte) (touching ? 4 : -1);
        if (touching) {
            talkTo = npc;
        }
    }

    private void updateEnemy(int i, Enemy e) {
        if (!MapView.overlaps(e.hitBoxX, e.hitBoxY, e.hitBoxW, e.hitBoxH)) {
            return;
        }
        // hit boxes are bodies, hurt boxes the areas a strike reaches
        boolean reach = player.collidesHit(e.hurtBoxX, e.hurtBoxY, e.hurtBoxW, e.hurtBoxH);
        // The enemy stands while in reach or attacking; otherwise it steps toward the player.
        int dx = reach || e.getAnimId() == e.attackAnimId ? 0 : (player.posX < e.posX ? -ENEMY_STEP : ENEMY_STEP);
        // attackAnimId is the attack anim; walkAnimId keeps the one the enemy walks with
        if (e.getAnimId() != e.attackAnimId) {
            e.walkAnimId = e.getAnimId();
        }
        // Damage lands only on the attack's last frame, if still in reach and the player is not
        // flashing. Example: attackPower 5, defense 8 still costs 1.
        if (e.getAnimId() == e.attackAnimId && e.getFrame() == e.getFrameCount() - 1) {
            if (reach && player.hitFlash <= 0) {
                EnemyData.hpCur -= Math.max(1, e.attackPower - EnemyData.defense);
                player.startFlash(0);
            }
            e.setAnim(e.walkAnimId);
        } else if (e.getAnimId() == e.attackAnimId || reach) {
            e.setAnim(e.attackAnimId);
        } else {
            e.setAnim(e.walkAnimId);
        }
        // Mode 2 walks with tile collision; other modes move without the map.
        if (e.collisionMode == 2) {
            e.setVelX(dx);
            TileMover.moveWithCollision(e, map);
        } else {
            e.setVelocity(dx, 0);
            e.moveWithVelocity();
        }
        e.updateBoxes(e.collisionMode);
        boolean hit = player.getAnimId() == anim(3) && e.collidesHit(player.hurtBoxX, player.hurtBoxY, player.hurtBoxW, player.hurtBoxH)
                || EnemyAi.skillActive && e.collidesHit(partner.hitX, partner.hitY, partner.hurtBoxW, partner.hurtBoxH);
        // A flashing enemy cannot be hit again until its flash ends.
        if (!hit || e.hitFlash > 0) {
            return;
        }
        e.currentHp -= Math.max(1, EnemyData.attack - e.defense);
        e.startFlash(0);
        if (e.currentHp <= 0) {
            // The slot is nulled, so the array length and the other indices stay as they are.
            enemies[i] = null;
            EnemyData.expTotal += e.maxHp;
            InventoryScreen.goldBalance += e.score;
            game.scene.showMessage(MessageTable.dialogMessages[18] + e.maxHp + ". " + MessageTable.dialogMessages[19] + e.score, 20);
            // At most one level per kill, even when exp passes several thresholds.
            if (EnemyData.expTotal >= EnemyData.expToLevelUp) {
                EnemyData.computeStats(++EnemyData.level, 1);
            }
        }
    }

    // Quick slot: a partner skill (type 1), a potion (type 3) or a timed bonus (type 2, ids 4..6).
    private void useSlot(int slot) {
        int type = InventoryScreen.quickSlotTypes[slot];
        int id = InventoryScreen.quickSlotIds[slot];
        InventoryScreen.quickSlotCursor = slot;
        // A skill is refused while another is still requested.
        if (type == 1 && !InventoryScreen.partnerSkillRequested) {
            // Skill id 4 checks unlock 11.
            if (InventoryScreen.checkUnlock(7 + id)) {
                EnemyAi.offset = id;
                InventoryScreen.tryPlaceItem(slot, true);
            } else {
                game.scene.showMessage(MessageTable.dialogMessages[43], 20);
            }
        } else if ((type == 3 || type == 2 && id >= 4 && id <= 6) && game.scene.readStock(type, id) > 0) {
            InventoryScreen.checkUnlock(game.scene.getIconNumber(type, id));
            game.scene.decrementStock(type, id);
            InventoryScreen.tryPlaceItem(slot, false);
        }
    }

    // An actor that was hit blinks: it is drawn every other frame while its flash counts down.
    private static void drawActor(MovingEntity actor) {
        // The count drops here only on odd values; on even ones the actor is drawn.
        if (actor.hitFlash > 0 && actor.hitFlash % 2 == 1) {
            actor.hitFlash--;
        } else {
            actor.draw();
        }
    }
}

/*
 * Builds and sizes one enemy. The constructor picks a level from the current stage, and then a
 * switch on the kind sets the animation, collision mode, hit, hurt and attack boxes, ammo and
 * weapon. The level then goes to initStats, which derives hit points, attack, defense, speeds and
 * respawn time. Kinds 110 to 114 are bosses, with their own level and a larger HP multiplier.
 * updateBoxes runs after the parent's box update and reshapes boxes only for kind 114, using
 * position, velocity and facing. Both the constructor and initStats read GameConfig.stage when
 * they run.
 */
package unnamed;

import game.GameConfig;
import game.MessageTable;

public final class Enemy extends MovingEntity {

    /**
     * initStats derives this from the level and mode, and it then computes maxAttack and
     * burstDamage from the scaled value.
     */
    public int attackPower;
    public int currentHp;
    private int maxAttack;
    private int burstDamage;
    private int baseSpeed;
    /**
     * Set only for kinds 100 to 109, each to a two-entry array; the constructor leaves it null for
     * every other kind.
     */
    public int[] frameSeqs;
    /**
     * Set for kinds 100, 102, 104, 105, 106 and 107 only; it stays null for the rest after
     * construction.
     */
    public int[] altFrameSeqs;
    private int shotTimer;
    public int walkAnimId;
    /**
     * Starts at 3, which kinds 100, 101, 102 and every kind at or below 67 keep; other handled
     * kinds overwrite it in the switch.
     */
    public int ammo;
    private int respawnTime;
    public int targetX;
    public int targetY;
    /**
     * Holds -1 only until the end of the constructor, which sets 8 for kinds 104 and 108 to 114
     * and 16 for all others.
     */
    public int hitHeight;
    private int dropChance;
    public int defense;
    /**
     * Doubles as the level: the constructor picks it from the stage and kind, then passes it to
     * initStats as the level argument.
     */
    public int score;
    public int spawnDelay;
    public int enemyKind;
    public int moveCounter;
    /**
     * Stays -1 when the kind gets no weapon; kinds 100, 102, 105, 106 and 107 get fixed ids, and
     * 104 depends on the quest step.
     */
    public int weaponId;
    public int moveDir;
    public int maxHp;
    private int moveSpeed;

    /**
     * Order matters here. The level is chosen first, then the kind switch sets the boxes and
     * collisionMode. The origin is picked from collisionMode and kind, velocity is set from that
     * origin, and the stats are derived from the level last.
     */
    public Enemy(int kind, boolean animated) {
        super(kind, animated);
        walkAnimId = 0;
        currentHp = 0;
        shotTimer = 0;
        weaponId = -1;
        ammo = 3;
        moveCounter = 0;
        moveDir = 0;
        enemyKind = 0;
        hitHeight = -1;
        maxHp = 0;
        attackPower = 0;
        score = 0;
        baseSpeed = 0;
        moveSpeed = 0;
        dropChance = 0;
        maxAttack = 0;
        defense = 0;
        burstDamage = 0;
        spawnDelay = 0;
        respawnTime = 0;
        targetX = -1;
        targetY = -1;
        initGroups("enemydata", 15);
        // Enemy level rises with the stage number
        if (GameConfig.stage < 3) {
            // With a non-negative random value this gives 15, 16 or 17; later bands give 18 to 19,
            // 19 to 21, 21 to 23 or 24 to 25. At stage 83 or above no band matches and the level
            // stays 0, which initStats turns into 16 HP for a non-boss.
            score = GameCanvas.randomInt() % 3 + 15;
        } else if (GameConfig.stage < 7) {
            score = GameCanvas.randomInt() % 2 + 18;
        } else if (GameConfig.stage < 11) {
            score = GameCanvas.randomInt() % 2 + 18;
        } else if (GameConfig.stage < 15) {
            score = GameCanvas.randomInt() % 3 + 19;
        } else if (GameConfig.stage < 19) {
            score = GameCanvas.randomInt() % 3 + 19;
        } else if (GameConfig.stage < 24) {
            score = GameCanvas.randomInt() % 3 + 19;
        } else if (GameConfig.stage < 29) {
            score = GameCanvas.randomInt() % 3 + 19;
        } else if (GameConfig.stage < 33) {
            score = GameCanvas.randomInt() % 3 + 21;
        } else if (GameConfig.stage < 38) {
            score = GameCanvas.randomInt() % 3 + 21;
        } else if (GameConfig.stage < 42) {
            score = GameCanvas.randomInt() % 3 + 21;
        } else if (GameConfig.stage < 48) {
            score = GameCanvas.randomInt() % 3 + 21;
        } else if (GameConfig.stage < 52) {
            score = GameCanvas.randomInt() % 3 + 21;
        } else if (GameConfig.stage < 56) {
            score = GameCanvas.randomInt() % 3 + 21;
        } else if (GameConfig.stage < 61) {
            score = GameCanvas.randomInt() % 3 + 21;
        } else if (GameConfig.stage < 66) {
            score = GameCanvas.randomInt() % 3 + 21;
        } else if (GameConfig.stage < 70) {
            score = GameCanvas.randomInt() % 2 + 24;
        } else if (GameConfig.stage < 74) {
            score = GameCanvas.randomInt() % 2 + 24;
        } else if (GameConfig.stage < 79) {
            score = GameCanvas.randomInt() % 2 + 24;
        } else if (GameConfig.stage < 83) {
            score = GameCanvas.randomInt() % 2 + 24;
        }
        
        // kind is copied into enemyKind before the switch, and every later kind test uses enemyKind.
        enemyKind = kind;
        shiftY = 0;
        setAtkBox(0, 0);
        
        // Kinds with no case here, such as 11, 12 or anything above 114, keep the defaults: no
        // animation switch, no box changes, ammo 3 and weaponId -1.
        switch (kind) {
            case 110:
                collisionMode = 8;
                switchAnim(49);
                attackAnimId = 47;
                setHitBox(100, 75);
                setAtkBox(120, 100);
                // Stage 2 gives this kind 30 ammo and level 17, against 50 and 21 on other stages;
                // the level replaces the stage-based pick.
                ammo = (GameConfig.stage == 2) ? 30 : 50;
                score = (GameConfig.stage == 2) ? 17 : 21;
                break;
                
            case 111:
                collisionMode = 8;
                switchAnim(133);
                attackAnimId = 51;
                setHitBox(140, 50);
                setHurtBox(80, 50);
                setAtkBox(120, 100);
                ammo = 10;
                score = 19;
                break;
                
            case 112:
                collisionMode = 2;
                switchAnim(80);
                attackAnimId = 78;
                setHitBox(100, 100);
                setAtkBox(120, 100);
                ammo = 10;
                score = 21;
                break;
                
            case 113:
                collisionMode = 2;
                switchAnim(94);
                attackAnimId = 92;
                setHitBox(25, 65);
                setHurtBox(50, 60);
                setAtkBox(120, 60);
                ammo = 10;
                score = 23;
                break;
                
            case 114:
                collisionMode = 2;
                switchAnim(77);
                attackAnimId = 72;
                setHitBox(80, 80);
                setHurtBox(80, 70);
                setAtkBox(120, 60);
                ammo = 10;
                score = 25;
                break;
                
            case 108:
                frameSeqs = new int[] { 2, 5 };
                collisionMode = 2;
                // Stage 47 uses a different animation id for this kind, and kind 109 below does
                // the same.
                switchAnim((GameConfig.stage == 47) ? 86 : 84);
                attackAnimId = 82;
                setHitBox(40, 60);
                setHurtBox(40, 40);
                ammo = 12;
                break;
                
            case 109:
                frameSeqs = new int[] { 2, 5 };
                collisionMode = 2;
                switchAnim((GameConfig.stage == 47) ? 91 : 89);
                attackAnimId = 87;
                setHitBox(40, 70);
                setHurtBox(50, 50);
                ammo = 15;
                break;
                
            case 107:
                frameSeqs = new int[] { 2, 5 };
                altFrameSeqs = new int[] { 5 };
                weaponId = 21;
                collisionMode = 8;
                switchAnim(62);
                attackAnimId = 60;
                setHitBox(120, 45);
                setAtkBox(200, 100);
                setHurtBox(70, 40);
                ammo = 10;
                break;
                
            case 106:
                frameSeqs = new int[] { 2, 5 };
                altFrameSeqs = new int[] { 4 };
                weaponId = 20;
                collisionMode = 8;
                switchAnim(59);
                attackAnimId = 57;
                setHitBox(40, 40);
                setAtkBox(150, 150);
                setHurtBox(40, 40);
                ammo = 8;
                break;
                
            case 104:
                frameSeqs = new int[] { 1, 4 };
                altFrameSeqs = new int[] { 2, 6 };
                // The weapon depends on messageTable.questStep. Only 15 and 16 give a weapon, and
                // any other value leaves this kind with weaponId -1.
                int questStep = MessageTable.questStep;
                if (questStep == 15) {
                    weaponId = 15;
                } else if (questStep == 16) {
                    weaponId = 16;
                } else {
                    weaponId = -1;
                }
                collisionMode = 8;
                switchAnim(69);
                attackAnimId = 67;
                setHitBox(45, 45);
                setAtkBox(100, 100);
                setHurtBox(40, 40);
                ammo = 6;
                break;
                
            case 105:
                frameSeqs = new int[] { 1, 4 };
                altFrameSeqs = new int[] { 3 };
                weaponId = 18;
                collisionMode = 8;
                switchAnim(46);
                attackAnimId = 44;
                setHitBox(80, 30);
                setHurtBox(70, 30);
                setAtkBox(100, 80);
                ammo = 5;
                break;
                
            case 103:
                frameSeqs = new int[] { 1, 4 };
                collisionMode = 2;
                switchAnim(66);
                attackAnimId = 64;
                setHitBox(50, 30);
                setHurtBox(40, 30);
                // Only kind 103 moves shiftY off the 0 set just before the switch.
                shiftY = -5;
                ammo = 5;
                break;
                
            case 102:
                frameSeqs = new int[] { 0, 3 };
                altFrameSeqs = new int[] { 1 };
                weaponId = 9;
                collisionMode = 8;
                switchAnim(56);
                attackAnimId = 54;
                setHitBox(40, 25);
                setHurtBox(15, 15);
                setAtkBox(100, 100);
                break;
                
            case 101:
                frameSeqs = new int[] { 0, 3 };
                collisionMode = 2;
                switchAnim(40);
                attackAnimId = 38;
                setHitBox(35, 20);
                setHurtBox(35, 20);
                break;
                
            case 100:
                frameSeqs = new int[] { 0, 3 };
                altFrameSeqs = new int[] { 0 };
                weaponId = 10;
                collisionMode = 8;
                switchAnim(43);
                attackAnimId = 41;
                setHitBox(35, 25);
                setAtkBox(80, 80);
                setHurtBox(20, 20);
                break;
                
            case 67:
                switchAnim(115);
                setHitBox(20, 40);
                break;
            case 66:
                switchAnim(104);
                setHitBox(20, 40);
                break;
            case 65:
                switchAnim(110);
                setHitBox(20, 40);
                break;
            case 64:
                switchAnim(111);
                setHitBox(20, 40);
                break;
            case 63:
                switchAnim(114);
                setHitBox(20, 40);
                break;
            case 62:
                switchAnim(100);
                setHitBox(20, 40);
                break;
            case 61:
                switchAnim(113);
                setHitBox(20, 40);
                break;
            case 60:
                switchAnim(112);
                setHitBox(20, 40);
                break;
            case 59:
                switchAnim(107);
                setHitBox(20, 40);
                break;
            case 58:
                switchAnim(17);
                setHitBox(20, 40);
                break;
            case 57:
                switchAnim(1);
                setHitBox(20, 40);
                break;
            case 56:
                switchAnim(9);
                setHitBox(30, 40);
                break;
            case 55:
                switchAnim(7);
                setHitBox(30, 40);
                break;
            case 54:
                switchAnim(122);
                setHitBox(20, 60);
                break;
            case 22:
                switchAnim(145);
                setHitBox(45, 20);
                break;
            case 21:
                switchAnim(144);
                setHitBox(20, 20);
                break;
            case 20:
                switchAnim(143);
                setHitBox(15, 15);
                break;
            case 19:
                switchAnim(148);
                setHitBox(10, 10);
                break;
            case 18:
                switchAnim(147);
                setHitBox(20, 20);
                break;
            case 17:
                switchAnim(146);
                setHitBox(40, 20);
                break;
            case 16:
                switchAnim(137);
                setHitBox(30, 30);
                break;
            case 15:
                switchAnim(13);
                setHitBox(35, 30);
                break;
            case 14:
                switchAnim(141);
                setHitBox(80, 50);
                break;
            case 13:
                switchAnim(142);
                setHitBox(26, 10);
                break;
            case 10:
                switchAnim(140);
                setHitBox(20, 20);
                break;
            case 9:
                switchAnim(116);
                setHitBox(20, 20);
                break;
            case 8:
                switchAnim(120);
                setHitBox(20, 20);
                break;
            case 7:
                switchAnim(119);
                setHitBox(20, 20);
                break;
            case 6:
                switchAnim(128);
                setHitBox(30, 30);
                break;
            case 5:
                switchAnim(129);
                setHitBox(15, 80);
                break;
            case 4:
                switchAnim(135);
                setHitBox(20, 50);
                break;
            case 3:
                switchAnim(81);
                setHitBox(30, 30);
                setHurtBox(30, 30);
                break;
            case 2:
                switchAnim(132);
                setHitBox(20, 20);
                break;
            case 1:
                switchAnim(131);
                setHitBox(25, 250);
                break;
            case 0:
                switchAnim(130);
                setHitBox(30, 30);
                break;
        }
        
        // Mode 8 gets origin (1, 1) and any other mode (1, 0), so for kinds that never set
        // collisionMode the inherited value decides.
        if (collisionMode == 8) {
            setOrigin(1, 1);
        } else {
            setOrigin(1, 0);
        }
        
        // This overrides the step above. Kinds 110, 111, 112, 114 and every kind up to 67 end with
        // origin (0, 0). Kind 113 is not listed, so with mode 2 it keeps (1, 0).
        if (enemyKind == 110 || enemyKind == 111 || enemyKind == 112 || enemyKind == 114 || enemyKind <= 67) {
            setOrigin(0, 0);
        }
        
        // Kinds 0 to 67 are the ones whose switch cases set only an animation and a hit box.
        if (enemyKind <= 67) {
            shadowAtPosition = true;
        }
        
        // Uses the origin chosen just above, so it must stay after both origin steps.
        setVelocity(originX, originY);
        lastAction = 2;
        
        // Lists the same five kinds that initStats tests for its boss multiplier; initStats uses
        // this flag only to pick respawnTime.
        boolean bossFlag = (kind == 110 || kind == 111 || kind == 113 || kind == 114 || kind == 112);
        switch (enemyKind) {
            case 104:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
                // The four boss-like kinds plus 104, 108 and 109 share the smaller height.
                hitHeight = 8;
                break;
            default:
                hitHeight = 16;
                break;
        }
        layer = 0;
        setLoaded(true);
        dirty = true;
        
        // score goes in as the level, and MessageTable.defaultLevel as the mode that scales
        // attackPower.
        initStats(score, bossFlag, MessageTable.defaultLevel);
    }
    
    /**
     * Derives every stat from the level with integer math, so each percentage step truncates. Mode
     * 0 scales attack to 80%, 1 keeps 100%, and any other value gives 120%. The HP multiplier is
     * picked from enemyKind, while isBoss only picks respawnTime.
     */
    public final void initStats(int level, boolean isBoss, int mode) {
        // Boss kinds get 3 times the HP on stage 2 and 7 times elsewhere. A level 21 boss on stage
        // 5 has (10+420)*80/100 = 344, times 7 = 2408, doubled below to 4816.
        int bossMult = (GameConfig.stage == 2) ? 3 : 7;
        int baseHpVal = 10 + level * 20;
        baseHpVal = baseHpVal * 80 / 100;
        
        if (enemyKind == 113 || enemyKind == 111 || enemyKind == 110 || enemyKind == 114 || enemyKind == 112) {
            maxHp = baseHpVal * bossMult;
            currentHp = baseHpVal * bossMult;
        } else {
            maxHp = baseHpVal * 2;
            currentHp = baseHpVal * 2;
        }
        
        // Before stage 11 the HP is doubled, so the level 20 non-boss above has 1312. The check
        // must run before maxHp is copied from currentHp, or maxHp would keep the undoubled value.
        if (GameConfig.stage < 11) {
            currentHp <<= 1;
        }
        maxHp = currentHp;
        
        // At level 20 with mode 1, 20*7+18 = 158 stays 158; mode 0 gives 126 and mode 2 gives 189.
        attackPower = level * 7 + 18;
        attackPower = attackPower * ((mode == 0) ? 80 : (mode == 1) ? 100 : 120) / 100;
        
        // Level 20 gives 107, cut to 85 by the truncating 80%.
        defense = level * 5 + 7;
        defense = defense * 80 / 100;
        
        // Each Scale curve result is rescaled once: speed up by a fifth, the second speed down by
        // a fifth, and the drop chance halved.
        baseSpeed = Scale.scaleSmall(level);
        baseSpeed = baseSpeed * 120 / 100;
        
        moveSpeed = Scale.scaleMedium(level);
        moveSpeed = moveSpeed * 80 / 100;
        
        dropChance = Scale.scaleLarge(level);
        dropChance = dropChance * 50 / 100;
        
        // Both follow attackPower after its mode scaling: 158 gives maxAttack 237 and burstDamage
        // 632, four times via the shift.
        maxAttack = attackPower * 150 / 100;
        burstDamage = attackPower << 2;
        // Uses the isBoss argument, not enemyKind, so a caller can pass a flag that differs from
        // the kind.
        respawnTime = isBoss ? 25 : 5;
    }
    
    /**
     * The parent update always runs first. On every call, only kind 114 then replaces its boxes,
     * so other kinds keep what the parent computed.
     */
    public final void updateBoxes(int cameraDx) {
        super.updateBoxes(cameraDx);
        
        if (enemyKind != 114) {
            return;
        }
        
        // Resets the hit box size on each update, before the position math below reads hitBoxW and
        // hitBoxH.
        setHitBox(80, 80);
        
        // Faces 2 when moving right and 0 when moving left; with zero horizontal velocity the
        // previous direction stays.
        if (getVelX() > 0) {
            setDirection(2);
        } else if (getVelX() < 0) {
            setDirection(0);
        }
        
        int hbw = hitBoxW >> 1;
        int hbh = hitBoxH >> 1;
        int vx = getVelX();
        int vy = getVelY();
        
        // Centres the box on the position and leads it by one step of velocity: with hitBoxW 80,
        // posX 100 and velX 3, hitBoxX is 100-40+3 = 63.
        hitBoxX = posX - hbw + vx;
        hitBoxY = posY - hbh + vy;
        
        // The constructor gives kind 114 collisionMode 2, so this branch runs unless that mode has
        // since changed.
        if (collisionMode == 2) {
            hurtBoxH = getImageHeight() >> 1;
            hurtBoxW = 80;
        }
        
        getImageWidth();
        getAnchorX();
        getAnchorX();
        getAnchorY();
        getImageHeight();
        
        // The hurt box lies left of posX when facing 0 and starts at posX otherwise; its bottom
        // edge is posY moved by the vertical velocity.
        hurtBoxX = (direction == 0) ? (posX - hurtBoxW) : posX;
        hurtBoxY = posY - (hurtBoxH) + getVelY();
        // The attack box tests for direction 2 instead, so it starts at posX only when facing
        // right and extends left of posX in every other case. It has no velocity lead.
        atkBoxX = (direction == 2) ? posX : (posX - atkBoxW);
        atkBoxY = posY - atkBoxH;
    }
}

/*
 * Holds one set of enemy stats in static fields, so every instance and every caller shares the
 * same level, hp, mp and combat values. Both constructors fix the level and then call
 * computeStats. computeStats rebuilds the maxima and the derived values from the level, and its
 * mode decides whether current hp and mp are refilled, halved or kept.
 */
package game;

import unnamed.Scale;
import unnamed.MovingEntity;

public final class EnemyData extends MovingEntity {
    public int spawnDelay = 10;
    public static int idCounter;
    public static int level = 20;
    public static int hpCur = 30;
    public static int hpMax = 30;
    public static int mpCur = 20;
    public static int mpMax = 20;
    public static int expTotal = 0;
    public static int expToLevelUp = 20;
    public static int attack = 25;
    public static int defense = 12;
    public static int exp = 78;
    public static int gold = 15;
    public static int speed = 10;

    static {
        (new int[1][])[0] = new int[]{10, 20, 10, 20, 15, 10, 15};
    }

    public static boolean loaded2 = false;

    public EnemyData() {
        level = 20;
        computeStats(level, 1);
    }

    EnemyData(int id, boolean flag) {
        super(id, true);
        initGroups("enemydata", 20);
        this.disabled = false;
        this.spawnDelay = 10;
        // If hpCur is still at its starting 30, hp and mp are refilled; if it is 0 they are
        // halved; any other value keeps current hp and mp.
        int mode = hpCur == 30 ? 1 : (hpCur == 0 ? -1 : 0);
        computeStats(level, mode);
    }

    // mode 1 refills hp/mp, -1 sets them to half, anything else leaves them unchanged.
    public static void computeStats(int inputLevel, int mode) {
        // hp is taken before the clamp to 99, so level 150 gives hpMax 3010 while mpMax is 1490
        // and attack 711, both from 99.
        int hp = inputLevel * 20 + 10;
        if (inputLevel > 99) {
            inputLevel = 99;
        }

        hpMax = hp;
        mpMax = 15 * inputLevel + 5;
        if (mode == 1) {
            hpCur = hpMax;
            mpCur = mpMax;
        } else if (mode == -1) {
            hpCur = hpMax >> 1;
            mpCur = mpMax >> 1;
        }

        int previous = inputLevel - 1;
        // Level 20 traced: hpMax 410, mpMax 305, expToLevelUp 19*19*20+20 = 7240, attack 158,
        // defense 107*14/10 = 149.
        expToLevelUp = previous * previous * 20 + 20;
        expTotal = 0;
        attack = inputLevel * 7 + 18;
        defense = (inputLevel * 5 + 7) * 14 / 10;
        exp = Scale.scaleSmall(inputLevel);
        gold = Scale.scaleMedium(inputLevel);
        speed = Scale.scaleLarge(inputLevel);
    }
}

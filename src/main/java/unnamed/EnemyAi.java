/*
 * Steers the BattleScene's partner sprite each frame through update(), which runs one of two state
 * machines chosen by aiMode. With aiMode 1 and skillActive set, aiState cycles -1 (reset) → 0
 * (pick a target and stand point) → 1 (walk there) → 2 (play the attack) → -1. With skillActive
 * clear, the partner just follows the player. Other aiMode values use conf1: 0 follows, 1 attacks
 * at once, 2 walks to standX/standY first. Both machines share public static fields such as
 * offset, aimX/aimY, standX/standY and aiStage, so other classes can steer them and every instance
 * sees the same values.
 */
package unnamed;

import game.BattleScene;
import game.EnemyData;
import game.GameConfig;
import game.GameTables;
import game.InventoryScreen;

/**
 * 敌人 AI。实现敌人跟随玩家、靠近目标、出招等状态切换。
 */
public final class EnemyAi {
	/**
	 * update returns at once while this is false, which freezes the partner in both modes.
	 */
	public static boolean aiEnabled = true;
	public static boolean matched = false;
	public static int speedLevel = 2;
	public static boolean flag2 = false;
	public static boolean flag3 = false;
	public static boolean flag4 = false;
	public static boolean flag5 = false;
	public static boolean shield = false;
	// 声音开关：为 true 时播放音乐和音效
	public static boolean soundEnabled = false;
	// 为 1 时使用目标锁定模式，否则使用跟随模式
	public static int aiMode = 2;
	public static int counter;
	// 阶段
	public static int aiStage;
	// 玩家状态快照：坐标、动画、帧
	public static int[] playerSnapshot;
	// 敌人状态快照：坐标、动画、帧
	public static int[] partnerSnapshot;
	/**
	 * Passed to reset when aiState is -1; while it is true, that reset zeroes offset, so the next
	 * attack uses entry 0. advanceAnimation sets it back to true after a requested skill.
	 */
	public static boolean facingRight;
	/**
	 * Set true only when aiState 0 aims at the player with offset 2, and false for any other
	 * player-aimed offset.
	 */
	public static boolean turnedAround;
	/**
	 * Pixel speed that moveDirection applies per axis. It is static, so each new EnemyAi replaces
	 * the 3 set below with 14 for every instance.
	 */
	private static int step;
	/**
	 * In aiMode 1, false means the partner just follows the player and true runs the aiState
	 * machine.
	 */
	public static boolean skillActive;
	/**
	 * Axis toggle shared by approachStandPoint and followPlayer. Each method handles one axis per
	 * value and flips the value once that axis is within tolerance. The two map the values to
	 * opposite axes: in approachStandPoint 1 is X and -1 is Y, in followPlayer 1 is Y and -1 is X.
	 */
	private static int matchDir;

	private EnemyData partner;
	private EnemyData playerData;
	private Sprite2 interf;

	/**
	 * Current stand gap that reset copies from the skill tables; aiState 0 places standX/standY
	 * relative to aimX/aimY with it.
	 */
	private static int standOffsetX;
	private static int standOffsetY;
	private static int defaultJump;
	/**
	 * Per-offset stand gaps, nine entries each. The X gap is added or subtracted depending on
	 * which side the target is on; the Y gap is subtracted from the target Y.
	 */
	public static int[] skillStandOffsetsX;
	public static int[] skillStandOffsetsY;

	private Enemy[] stageEnemies;
	private BattleScene parent = null;
	/**
	 * Allows one mid-attack retarget onto an overlapping enemy per partner skill request; it is
	 * cleared when a non-heavy attack ends.
	 */
	private boolean retargeted = false;

	// AI状态变量
	public static int aiState;
	/**
	 * Skill index 0..8 into the stand tables and selectSkillAnim. advanceAnimation sets it to -1
	 * when an attack's last frame plays, and reset turns -1 back into 0.
	 */
	public static int offset;
	// 锁定目标坐标
	public static int aimX;
	public static int aimY;
	// 敌人要走到的位置
	public static int standX;
	public static int standY;
	/**
	 * State used when aiMode is not 1: 0 follows the player, 1 plays the offset's skill at once, 2
	 * walks to standX/standY before attacking. clampToScreen forces it to 0.
	 */
	public static int conf1;
	/**
	 * In conf1 2, this becomes true once the stand point is reached; from then on the skill
	 * animation plays each update until its last frame clears everything.
	 */
	public static boolean flag;
	/**
	 * Delay handed to partner.setDelay after an attack or on arrival; conf1 2 sets it to 20 for
	 * offset 0 and to 0 otherwise.
	 */
	private int moveDelay = 20;
	public static int enemyId;

	static {
		// 未被引用的数据表
		int[][] table = new int[2][];
		table[0] = new int[]{2, 10, 23, 28, 47, 83};
		table[1] = new int[]{0, 11, 19, 22, 26, 34};
		aiStage = -1;
		playerSnapshot = new int[]{-1, -1, -1, -1};
		partnerSnapshot = new int[]{-1, -1, -1, -1};
		facingRight = true;
		turnedAround = false;
		step = 3;
		skillActive = false;
		matchDir = -1;
		standOffsetX = 2;
		standOffsetY = 2;
		defaultJump = 30;
		skillStandOffsetsX = new int[]{80, 50, 15, 2, 65, 80, 15, 2, 30};
		// defaultJump is read here, so its assignment must stay above this line; entry 7 of the Y
		// table is therefore 30.
		skillStandOffsetsY = new int[]{-10, 50, 60, 2, 55, 35, 105, defaultJump, 50};
		aiState = -1;
		offset = 0;
		conf1 = 0;
		flag = false;
		enemyId = -1;
	}

	public EnemyAi(BattleScene parent) {
		// step is static, so constructing an EnemyAi changes the move speed seen by every
		// instance.
		step = 14;
		this.parent = parent;
		// The partner, player and enemy array references are read once here; if BattleScene later
		// assigns new ones, this AI keeps driving the old ones.
		this.partner = parent.partner;
		this.playerData = parent.player;
		this.stageEnemies = parent.enemies;
		this.interf = new Sprite2(0, false);
		this.interf.initGroups("enemydata", 10);
	}

	/**
	 * Applies the partner's current velocity unless an attack animation is showing. moveDirection
	 * only sets velocity, so approachStandPoint and followPlayer depend on this call to actually
	 * move.
	 */
	private void moveUnlessAttacking() {
		int var1;
		int animId = partner.getAnimId();
		// 出招动画期间不按速度移动
		if (animId == 8 || animId == 10 || animId == 14
				|| animId == 4 || animId == 2 || animId == 6
				|| animId == 11 || animId == 0 || animId == 12) {
			// Animation ids 0, 2, 4, 6, 8, 10, 11, 12 and 14 block velocity movement; the set
			// largely matches the skillAnimId values selectSkillAnim assigns, so a newly added attack
			// animation must be listed here too, or the enemy keeps sliding while it plays.
			var1 = 1;
		} else {
			var1 = 0;
		}

		if (var1 == 0) {
			partner.moveWithVelocity();
		}
	}

	/**
	 * 每次更新调用，实现 AI 决策和动作。
	 */
	public final void update() {
		// 如果AI行为被禁用，直接返回
		if (!aiEnabled) {
			return;
		}
		if (aiMode == 1) {
			if (InventoryScreen.partnerSkillRequested) {
				if (!skillActive) {
					// 记录玩家坐标
					aimX = playerData.getPosX();
					aimY = playerData.getPosY();
					// On the first frame of a request, the stand point goes on the partner's side
					// of the player. For example, with offset 1 and the player at x 100, left of
					// the partner, standX is 100 + 50 = 150 and standY is aimY - 50.
					if (playerData.getPosX() < partner.getPosX()) {
						standX = aimX + skillStandOffsetsX[offset];
					} else {
						standX = aimX - skillStandOffsetsX[offset];
					}
					standY = aimY - skillStandOffsetsY[offset];
					// reset(false) keeps the requested offset, copies its gaps and picks
					// skillAnimId, leaving aiState at 0 for the check below.
					reset(false);
					skillActive = true;
				} else if (stageEnemies != null) {
					// 持续检测与敌方进行碰撞
					for (int i = 0; i < stageEnemies.length; i++) {
						// Stops at offset -1 or 0, so only offsets 1..8 retarget onto an
						// overlapping enemy; retargeted allows one retarget per attack, and
						// advanceAnimation clears it.
						if (stageEnemies[i] != null && MapView.overlaps(stageEnemies[i].hitBoxX, stageEnemies[i].hitBoxY,
								stageEnemies[i].hitBoxW, stageEnemies[i].hitBoxH) && !retargeted && inRange(partner)) {
							if (offset == -1 || offset == 0) {
								break;
							}
							aimX = stageEnemies[i].getPosX();
							aimY = stageEnemies[i].getPosY();
							if (stageEnemies[i].getPosX() < partner.getPosX()) {
								standX = aimX + skillStandOffsetsX[offset];
							} else {
								standX = aimX - skillStandOffsetsX[offset];
							}
							standY = aimY - skillStandOffsetsY[offset];
							reset(false);
							retargeted = true;
						}
					}
				}
				// Forces the approach state once debug targeting has set a stand point, so a
				// leftover -1 or 0 does not overwrite aimX/aimY on this frame.
				if (aiState <= 0) {
					aiState = 1;
				}
			}
			if (!aiEnabled) {
				skillActive = false;
			}

			// 如果没有触发AI，则跟随玩家
			if (!skillActive) {
				// The idle animation is 15 before stage 3 and 16 from stage 3 on. Setting it
				// before followPlayer matters, since moveUnlessAttacking inside followPlayer skips
				// movement while an attack id is current.
				if (GameConfig.stage < 3) {
					partner.setAnim(15);
				} else {
					partner.setAnim(16);
				}
				// followPlayer returns true when the partner is in place or pinned to a view edge.
				// The partner then faces the player: direction 2 when it is to the player's right,
				// 0 otherwise.
				if (followPlayer()) {
					// 到位后面向玩家
					int targetX = playerData.getPosX();
					playerData.getPosY();
					if (partner.getPosX() > targetX) {
						partner.setDirection(2);
					} else {
						partner.setDirection(0);
					}
				}
				// Left at -1 so that the first update after skillActive turns on runs reset before
				// any target search.
				aiState = -1;
			} else if (aiStage == 4) {
				// 停在重击动画的最后一帧
				partner.skillAnimId = 10;
				// While aiStage is 4, the partner is held on this frame every update and no
				// aiState step runs.
				partner.setAnim(4);
				partner.setFrame(partner.getFrameCount() - 1);
			} else if (BattleScene.cutscenePlaying) {
				// 如果是过场动画，直接走到并且发招
				partner.skillAnimId = 14;
				// Only aiState 1 and 2 act in this branch; with -1 or 0, a cutscene frame leaves
				// the partner as it is.
				if (aiState == 1) {
					approachStandPoint();
				} else if (aiState == 2) {
					if (partner.getPosX() > aimX) {
						partner.setDirection(2);
					} else {
						partner.setDirection(0);
					}
					advanceAnimation();
					// Frame 0 after the attack plays means the animation has wrapped, which ends
					// the cutscene and clears skillActive.
					if (partner.getFrame() == 0) {
						skillActive = false;
						BattleScene.cutscenePlaying = false;
						return;
					}
				}
			} else if (aiState == -1) {
				reset(facingRight);
			} else if (aiState == 0) {
				if (GameConfig.stage < 3) {
					partner.setAnim(15);
				} else {
					partner.setAnim(16);
				}
				// Waits out the delay that advanceAnimation set with setDelay(moveDelay) after the
				// previous attack.
				if (!partner.isDelayOver()) {
					return;
				}
				boolean val = false;
				if (stageEnemies != null) {
					// Outside stage 2, the first loaded enemy of kind 100..114 whose half-size box
					// overlaps the view and lies in the inRange band becomes the target candidate.
					if (GameConfig.stage != 2) {
						for (int i = 0; i < stageEnemies.length; i++) {
							if (stageEnemies[i] != null && stageEnemies[i].isLoaded()
									&& MapView.overlaps(stageEnemies[i].getPosX(), stageEnemies[i].getPosY(),
											stageEnemies[i].getImageWidth() >> 1, stageEnemies[i].getImageHeight() >> 1)
									&& inRange(stageEnemies[i]) && stageEnemies[i].enemyKind <= 114 && stageEnemies[i].enemyKind >= 100) {
								// When the candidate is within four tile heights of the player
								// vertically, the later loaded enemies are scanned without the
								// view, band or kind checks, and the one horizontally closest to
								// the player wins. Otherwise the candidate is aimed at directly.
								if (Math.abs(stageEnemies[i].getPosY() - playerData.getPosY()) < GameConfig.tileH << 2) {
									int var7 = i;
									// 在多个敌人中找离玩家最近的
									for (int ii = i + 1; ii < stageEnemies.length; ii++) {
										if (stageEnemies[ii] != null && stageEnemies[ii].isLoaded()
												&& Math.abs(stageEnemies[i].getPosX() - playerData.getPosX())
														> Math.abs(stageEnemies[ii].getPosX() - playerData.getPosX())) {
											i = ii;
											var7 = ii;
										}
									}
									aiState = 1;
									val = true;
									// The aim leads the target by one frame: an enemy at x 200
									// moving at -3 gives aimX 197.
									aimX = stageEnemies[var7].getPosX() + stageEnemies[var7].getVelX();
									aimY = stageEnemies[var7].getPosY() + stageEnemies[var7].getVelY();
									break;
								}
								val = true;
								aiState = 1;
								aimX = stageEnemies[i].getPosX() + stageEnemies[i].getVelX();
								aimY = stageEnemies[i].getPosY() + stageEnemies[i].getVelY();
								break;
							}
						}
					} else if (stageEnemies[1] != null) {
						// Stage 2 always targets slot 1 when it is filled.
						val = true;
						aiState = 1;
						aimX = stageEnemies[1].getPosX() + stageEnemies[1].getVelX();
						aimY = stageEnemies[1].getPosY() + stageEnemies[1].getVelY();
					}
				}
				int var5 = 0;
				for (int var6 = 0; stageEnemies != null && var6 < stageEnemies.length; var6++) {
					if (stageEnemies[var6] != null && MapView.overlaps(
							stageEnemies[var6].getPosX(), stageEnemies[var6].getPosY(),
							stageEnemies[var6].getImageWidth() >> 1,
							stageEnemies[var6].getImageHeight() >> 1)) {
						var5++;
					}
				}
				// Offsets 1, 2 and 3, or no enemy on screen, aim at the player instead; with other
				// offsets and no target found, skillActive is dropped.
				if (offset == 2 || offset == 3
						|| offset == 1 || (stageEnemies == null
						|| var5 == 0)) {
					aimX = playerData.getPosX();
					aimY = playerData.getPosY();
					if (offset == 2) {
						turnedAround = true;
					} else {
						turnedAround = false;
					}
				} else if (!val) {
					skillActive = false;
					return;
				}
				// Example with offset 0 (gaps 80 and -10): a target in the left half of the view
				// gets standX aimX + 80 (aimX + 180 on stage 2) and standY aimY + 10. mirror 2 is
				// the direction used elsewhere when the partner is right of its target.
				int wideStandOffsetX = standOffsetX + 100;
				standY = aimY - standOffsetY;
				// 根据目标在屏幕左右半边决定站位
				if (aimX - MapView.scrollX < MapView.viewWidth >> 1) {
					if (GameConfig.stage == 2) {
						standX = aimX + wideStandOffsetX;
					} else {
						standX = aimX + standOffsetX;
					}
					partner.mirror = 2;
				} else {
					standX = aimX - standOffsetX;
					partner.mirror = 0;
				}
			} else if (aiState == 1) {
				// 进入移动阶段
				approachStandPoint();
			} else if (aiState == 2) {
				advanceAnimation();
			}
		} else {
			if (conf1 == 0) {
				if (GameConfig.stage < 3) {
					partner.setAnim(15);
				} else {
					partner.setAnim(16);
				}
				// 跟随玩家
				if (followPlayer()) {
					if (partner.getPosX() > parent.player.getPosX()) {
						partner.setDirection(2);
					} else {
						partner.setDirection(0);
					}
				}
			} else if (conf1 == 1) {
				// 攻击状态
				this.selectSkillAnim(offset, true);
				// The skill replays each update; once its last frame shows, offset returns to 0
				// and conf1 goes back to following.
				if (partner.getFrame() == partner.getFrameCount() - 1) {
					offset = 0;
					conf1 = 0;
				}
			} else if (conf1 == 2) {
				// offset indexes skillStandOffsetsX/skillStandOffsetsY (nine entries), so it is clamped before
				// reset or the lookup below could run past the end.
				if (offset < 0 || offset >= skillStandOffsetsX.length) {
					offset = 0;
				}
				// Unlike advanceAnimation, this takes the snapshot during the last two frames of
				// heavy animation 4, only when aiStage is 0, and it also clears the pending skill
				// request.
				if (partner.getAnimId() == 4
						&& partner.getFrame() >= partner.getFrameCount() - 2 && aiStage == 0) {
					InventoryScreen.partnerSkillRequested = false;
					playerSnapshot[0] = playerData.getPosX();
					playerSnapshot[1] = playerData.getPosY();
					playerSnapshot[2] = playerData.getAnimId();
					playerSnapshot[3] = playerData.getFrame();
					partnerSnapshot[0] = partner.getPosX();
					partnerSnapshot[1] = partner.getPosY();
					partnerSnapshot[2] = partner.getAnimId();
					partnerSnapshot[3] = partner.getFrame();
					aiStage = 1;
				}
				if (offset == 0) {
					moveDelay = 20;
				} else {
					moveDelay = 0;
				}
				if (partner.getVelX() == 0) {
					if (partner.getPosX() > aimX) {
						partner.setDirection(2);
					} else {
						partner.setDirection(0);
					}
				}
				if (flag) {
					// Offset 3 uses the reversed test, so the partner faces away from aimX while
					// that skill plays.
					if (offset == 3) {
						if (partner.getPosX() < aimX) {
							partner.setDirection(2);
						} else {
							partner.setDirection(0);
						}
					} else {
						if (partner.getPosX() > aimX) {
							partner.setDirection(2);
						} else {
							partner.setDirection(0);
						}
					}
					this.selectSkillAnim(offset, true);
					if (partner.getFrame() == partner.getFrameCount() - 1) {
						offset = 0;
						conf1 = 0;
						flag = false;
						InventoryScreen.partnerSkillRequested = false;
						enemyId = -1;
					}
					return;
				}
				// With offset 0, decrementDelay is reached through the short-circuit only once the
				// partner is within 2 px of the stand point, so the countdown runs only after
				// arrival. Other offsets start the skill on arrival.
				if (Math.abs(partner.getPosX() - standX) < 2 && Math
						.abs(partner.getPosY() - standY) < 2 && offset == 0 && !flag
						&& partner.decrementDelay() <= 0) {
					partner.setDelay(moveDelay);
					flag = true;
					return;
				}
				if (Math.abs(partner.getPosX() - standX) < 2 && Math
						.abs(partner.getPosY() - standY) < 2 && !flag && offset != 0) {
					flag = true;
					partner.setDelay(moveDelay);
					return;
				}
				if (GameConfig.stage < 3) {
					partner.setAnim(15);
				} else {
					partner.setAnim(16);
				}
				this.moveTo(standX, standY);
			}
		}
	}

	/**
	 * Sets velocity only: 0 stops, 1 and 2 move along y by -step and +step, 3 and 4 move along x
	 * by -step and +step, and other values keep the current velocity.
	 */
	private void moveDirection(int dir) {
		switch (dir) {
		case 0:
			partner.setVelocity(0, 0);
			break;
		case 1:
			partner.setVelocity(0, -step);
			break;
		case 2:
			partner.setVelocity(0, step);
			break;
		case 3:
			partner.setVelocity(-step, 0);
			break;
		case 4:
			partner.setVelocity(step, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Prepares an attack: sets the idle animation and aiState 0, optionally resets offset, then
	 * copies the gaps and skillAnimId for offset without switching animation. offset must be -1..8
	 * here, since after -1 is mapped to 0 it indexes the nine-entry tables.
	 */
	private void reset(boolean val) {
		if (GameConfig.stage < 3) {
			partner.setAnim(15);
		} else {
			partner.setAnim(16);
		}
		aiState = 0;
		if (val) {
			offset = 0;
		}
		if (offset == -1) {
			offset = 0;
		}
		standOffsetX = skillStandOffsetsX[offset];
		standOffsetY = skillStandOffsetsY[offset];
		int var2 = offset;
		this.selectSkillAnim(var2, false);
	}

	/**
	 * Steers toward standX/standY one axis at a time with a 5 px tolerance. On arrival it sets
	 * aiState 2, switches to skillAnimId, faces the target (or partner.mirror when no request is
	 * pending) and returns true.
	 */
	private boolean approachStandPoint() {
		// 目标不在画面，重置状态
		if (!MapView.overlaps(standX, standY, 10, 10)) {
			skillActive = false;
			aiState = -1;
			return false;
		}
		if (GameConfig.stage < 3) {
			partner.setAnim(15);
		} else {
			partner.setAnim(16);
		}
		// Movement uses the velocity chosen on the previous call, so the direction picked below
		// takes effect on the next frame.
		moveUnlessAttacking();

		int var1 = partner.getPosX();
		int var2 = partner.getPosY();
		// 先对齐水平方向，再对齐垂直方向
		if (matchDir == 1) {
			// Example with step 14: a partner at x 160 with standX 150 is sent left. The next call
			// moves it to 146, and since |146 - 150| <= 5 it stops and switches to the Y axis.
			if (var1 > standX) {
				if (var1 > standX + 5) {
					moveDirection(3);
				} else {
					moveDirection(0);
					matchDir = -1;
				}
			} else if (var1 < standX - 5) {
				moveDirection(4);
			} else {
				moveDirection(0);
				matchDir = -1;
			}
		}

		if (matchDir == -1) {
			if (var2 > standY) {
				if (var2 > standY + 5) {
					moveDirection(1);
				} else {
					moveDirection(0);
					matchDir = 1;
				}
			} else if (var2 < standY - 5) {
				moveDirection(2);
			} else {
				moveDirection(0);
				matchDir = 1;
			}
		}
		boolean var4 = false;
		// 到达站位后出招
		if ((Math.abs(var2 - standY) <= 5) && (Math.abs(var1 - standX) <= 5)) {
			var4 = true;
			aiState = 2;
			partner.setAnim(partner.skillAnimId);
			if (InventoryScreen.partnerSkillRequested) {
				if (partner.getPosX() > aimX) {
					partner.setDirection(2);
				} else {
					partner.setDirection(0);
				}
			} else {
				partner.setDirection(partner.mirror);
			}
		}
		// Each approach frame moves the hit box to minus the hurt box size; advanceAnimation gives
		// it real coordinates while attacking.
		partner.hitX = -partner.hurtBoxW;
		partner.hitY = -partner.hurtBoxH;
		return var4;
	}

	/**
	 * Runs one attack frame. On the last frame it clears offset and the targets to -1. It then
	 * either snapshots for heavy animation 4, ends any other attack, or keeps the current
	 * animation, and finally applies the offset's effect or places the hit box.
	 */
	private void advanceAnimation() {
		if (this.partner.getFrame() == this.partner.getFrameCount() - 1) {
			offset = -1;
			aimX = -1;
			aimY = -1;
			standX = -1;
			standY = -1;
		}
		// 如果重击技能播放完成，则保存下双方数据
		if (partner.getAnimId() == 4
				&& partner.getFrame() == partner.getFrameCount() - 1
				&& (aiStage == 0 || aiStage == -1)) {
			// Heavy animation 4 ends with a snapshot and aiStage 1 instead of ending the attack,
			// so aiState stays 2.
			playerSnapshot[0] = playerData.getPosX();
			playerSnapshot[1] = playerData.getPosY();
			playerSnapshot[2] = playerData.getAnimId();
			playerSnapshot[3] = playerData.getFrame();
			partnerSnapshot[0] = partner.getPosX();
			partnerSnapshot[1] = partner.getPosY();
			partnerSnapshot[2] = partner.getAnimId();
			partnerSnapshot[3] = partner.getFrame();
			aiStage = 1;
		} else if (partner.getFrame() == partner.getFrameCount() - 1
				&& partner.getAnimId() != 4) {
			retargeted = false;
			partner.setDelay(moveDelay);
			aiState = -1;
			if (GameConfig.stage < 3) {
				partner.setAnim(15);
			} else {
				partner.setAnim(16);
			}
			// A requested skill finishes here: the request and skillActive are cleared so that
			// update returns to following.
			if (InventoryScreen.partnerSkillRequested) {
				offset = 0;
				InventoryScreen.partnerSkillRequested = false;
				facingRight = true;
				skillActive = false;
			}
		} else {
			partner.setAnim(partner.getAnimId());
		}
		// offset is already -1 on the last frame, so that frame always takes the default branch
		// and places the hit box, even for offsets 1 to 3.
		switch (offset) {
		// Offset 1 adds mpMax * 20 / 100 on every non-final frame; with mpMax 150 that is 30 per
		// call.
		case 1:
			// 集气技能
			EnemyData.mpCur = InventoryScreen.addClamped(EnemyData.mpCur, EnemyData.mpMax * 20 / 100,
					EnemyData.mpMax);
			return;
		case 2:
			return;
		case 3:
			return;
		default:
			// For direction 0 the hit box ends at the image's right edge (posX - anchorX + width);
			// otherwise it starts at the left edge. Both end at the image bottom. For example,
			// posX 100, width 64, anchorX 32 and hurtBoxW 20 give hitX 112, or 68 in the other
			// direction.
			if (partner.getDirection() == 0) {
				partner.hitX = partner.getPosX() + (partner.getImageWidth()
						- partner.getAnchorX() - partner.hurtBoxW);
				partner.hitY = partner.getPosY() + (partner.getImageHeight()
						- partner.getAnchorY() - partner.hurtBoxH);
				return;
			}
			partner.hitX = partner.getPosX() - partner.getAnchorX();
			partner.hitY = partner.getPosY() + (partner.getImageHeight()
					- partner.getAnchorY() - partner.hurtBoxH);
			return;
		}
	}

	// 检查精灵是否处于视野纵向的攻击带内
	private static boolean inRange(Sprite2 sprite) {
		// Band from scrollY+80 to scrollY+160 (320 - 160), exclusive at both ends.
		if (sprite.getPosY() > MapView.scrollY + 80 && sprite.getPosY() < MapView.scrollY + 320 - 160) {
			return true;
		}
		return false;
	}

	/**
	 * 让敌人朝 (tpx, tpy) 靠近。
	 * @param tpx 目标X
	 * @param tpy 目标Y
	 * @return true表示到达目标
	 */
	public final boolean moveTo(int tpx, int tpy) {
		// Movement uses vx/vy only while the gap exceeds 12 px, where they are ±7, and X is closed
		// before Y. Example: going from x 100 to 130 with y 5 apart, the partner moves to 107,
		// 114, 121, then snaps to 130 on the fourth call and returns true.
		int vx;
		if (tpx - partner.getPosX() > 7) {
			vx = 7;
		} else if (tpx - partner.getPosX() < -7) {
			vx = -7;
		} else if (tpx - partner.getPosX() > 0) {
			vx = tpx - partner.getPosX();
		} else if (tpx - partner.getPosX() < 0) {
			vx = -(tpx - partner.getPosX());
		} else {
			vx = 0;
		}
		int vy;
		if (tpy - partner.getPosY() > 7) {
			vy = 7;
		} else if (tpy - partner.getPosY() < -7) {
			vy = -7;
		} else if (tpy - partner.getPosY() > 0) {
			vy = tpy - partner.getPosY();
		} else if (tpy - partner.getPosY() < 0) {
			vy = -(tpy - partner.getPosY());
		} else {
			vy = 0;
		}

		partner.setVelocity(vx, vy);
		// 距离足够近，直接定位并返回
		if (Math.abs(partner.getPosX() - tpx) <= 12 &&
				Math.abs(partner.getPosY() - tpy) <= 12) {
			partner.setPosition(tpx, tpy);
			return true;
		}

		// 一次只沿一个方向移动
		if (Math.abs(partner.getPosX() - tpx) > 12) {
			partner.moveX(partner.getVelX());
		} else if (Math.abs(partner.getPosY() - tpy) > 12) {
			partner.moveY(partner.getVelY());
		}

		return false;
	}

	/**
	 * 根据动作参数选择敌人的动画。
	 * @param conf 动作参数
	 * @param val true为立即切换到对应动画
	 */
	private void selectSkillAnim(int conf, boolean val) {
		// Values outside 0..8 leave skillAnimId unchanged. With val false the id is only recorded,
		// and approachStandPoint switches to it on arrival.
		switch (conf) {
		case 0:
			if (GameConfig.stage < 3) {
				partner.skillAnimId = 8;
				break;
			}
			partner.skillAnimId = 10;
			break;
		case 1:
			partner.skillAnimId = 14;
			break;
		case 2:
			partner.skillAnimId = 4;
			break;
		case 3:
			partner.skillAnimId = 2;
			break;
		case 4:
			partner.skillAnimId = 6;
			break;
		case 5:
			partner.skillAnimId = 11;
			break;
		case 6:
			partner.skillAnimId = 0;
			break;
		case 7:
			partner.skillAnimId = 12;
			break;
		case 8:
			partner.skillAnimId = 3;
			break;
		default:
			break;
		}
		if (val) {
			partner.setAnim(partner.skillAnimId);
		}
	}

	/**
	 * 检查敌人是否靠近 (tpx, tpy) 且在屏幕内，否则朝目标移动。
	 * @param tpx 目标X
	 * @param tpy 目标Y
	 * @return true表示已在范围内
	 */
	public final boolean clampToScreen(int tpx, int tpy) {
		// A pending partner skill request always counts as in range, so nothing moves.
		if (InventoryScreen.partnerSkillRequested) {
			return true;
		}
		// In range means within 120 px horizontally and 240 px vertically of the target, while
		// strictly inside the 240 x 320 window at scrollX/scrollY.
		if (Math.abs(partner.getPosX() - tpx) < 120 &&
				Math.abs(partner.getPosY() - tpy) < 240 && partner.getPosY() >
				MapView.scrollY && partner.getPosY() < MapView.scrollY + 320
				&& partner.getPosX() > MapView.scrollX && partner.
						getPosX() < MapView.scrollX + 240) {
			return true;
		}
		// At or past the left edge and already within 40 px horizontally, it reports false without
		// moving.
		if (partner.getPosX() <= MapView.scrollX && Math.abs(partner.getPosX() - tpx) < 40) {
			return false;
		}
		// Otherwise each axis gets ±7: +7 toward a larger target coordinate while not beyond the
		// window's far edge, -7 in every other case.
		if (partner.getPosX() <= tpx && partner.
				getPosX() <= MapView.scrollX + 240) {
			partner.setVelX(7);
		} else {
			partner.setVelX(-7);
		}
		if (partner.getPosY() <= tpy && partner.
				getPosY() <= MapView.scrollY + 320) {
			partner.setVelY(7);
		} else {
			partner.setVelY(-7);
		}
		// Any conf1 attack is cancelled, and the velocity is applied directly rather than through
		// moveUnlessAttacking.
		conf1 = 0;
		if (GameConfig.stage < 3) {
			partner.setAnim(15);
		} else {
			partner.setAnim(16);
		}
		partner.moveWithVelocity();
		return false;
	}

	/**
	 * 让敌人保持在玩家附近的站位，并限制在视野横向范围内。
	 * @return true表示已到站位或贴到视野边缘
	 */
	private boolean followPlayer() {
		// Horizontally, when the player has direction 0 the partner is pushed to the smaller-x
		// side, and with direction 2 to the larger-x side; on that side it stops 25..55 px away.
		// Vertically it stops 35..65 px above the player (at smaller y).
		int targetX = playerData.getPosX();
		int targetY = playerData.getPosY();
		int partnerX = partner.getPosX();
		int partnerY = partner.getPosY();
		if (matchDir == 1) {
			if (partnerY > targetY) {
				moveDirection(1);
			} else if (targetY - partnerY > 50) {
				if (targetY - partnerY > 65) {
					moveDirection(2);
				} else {
					moveDirection(0);
					matchDir = -1;
				}
			} else if (targetY - partnerY < 35) {
				moveDirection(1);
			} else {
				moveDirection(0);
				matchDir = -1;
			}
		}
		if (matchDir == -1) {
			if (partnerX > targetX) {
				if (playerData.getDirection() == 0) {
					moveDirection(3);
				} else if (partnerX - targetX > 40) {
					if (partnerX - targetX > 55) {
						moveDirection(3);
					} else {
						moveDirection(0);
						matchDir = 1;
					}
				} else if (partnerX - targetX < 25) {
					moveDirection(4);
				} else {
					moveDirection(0);
					matchDir = 1;
				}
			} else if (playerData.getDirection() == 2) {
				moveDirection(4);
			} else if (targetX - partnerX < 40) {
				if (targetX - partnerX < 25) {
					moveDirection(3);
				} else {
					moveDirection(0);
					matchDir = 1;
				}
			} else if (targetX - partnerX > 55) {
				moveDirection(4);
			} else {
				moveDirection(0);
				matchDir = 1;
			}
		}
		boolean inPlace = false;
		int distX = Math.abs(partner.getPosX() - playerData.getPosX());
		int distY = Math.abs(partner.getPosY() - playerData.getPosY());
		// inPlace uses the same bands. For example, a player at (200, 300) and a partner at (150,
		// 240) are 50 and 60 apart, inside 40±15 and 50±15.
		if (Math.abs(distX - 40) <= 15 && Math.abs(distY - 50) <= 15) {
			inPlace = true;
		}
		// A partner at or beyond a view edge is pinned to that edge, faces inward and reports
		// true, skipping the movement step.
		if (partner.getPosX() <= MapView.scrollX) {
			partner.setPosition(MapView.scrollX, partner.getPosY());
			partner.setDirection(0);
			partner.setVelX(0);
			return true;
		}
		if (partner.getPosX() >= MapView.scrollX + MapView.viewWidth) {
			partner.setVelX(0);
			partner.setDirection(2);
			partner.setPosition(MapView.scrollX + MapView.viewWidth, partner.getPosY());
			return true;
		}
		moveUnlessAttacking();
		return inPlace;
	}
}

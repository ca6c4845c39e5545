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
	public static boolean isAI = true;
	public static boolean matched = false;
	public static int speedLevel = 2;
	public static boolean flag2 = false;
	public static boolean flag3 = false;
	public static boolean flag4 = false;
	public static boolean flag5 = false;
	public static boolean shield = false;
	// 声音开关：为 true 时播放音乐和音效
	public static boolean paused = false;
	// 为 1 时使用目标锁定模式，否则使用跟随模式
	public static int aiMode = 2;
	public static int counter;
	// 阶段
	public static int aiStage;
	// 玩家状态快照：坐标、动画、帧
	public static int[] enemyMagData;
	// 敌人状态快照：坐标、动画、帧
	public static int[] aSkillCtrData;
	public static boolean facingRight;
	public static boolean turnedAround;
	private static int step;
	public static boolean trigger;
	private static int matchDir;

	private EnemyData enemyData;
	private EnemyData playerData;
	private Sprite2 interf;

	private static int xcha1;
	private static int ycha1;
	private static int defaultJump;
	public static int[] xCollision;
	public static int[] yCollision;

	private Enemy[] aEnemy;
	private BattleScene parent = null;
	private boolean isHited = false;

	// AI状态变量
	public static int aiState;
	public static int offset;
	// 锁定目标坐标
	public static int ax;
	public static int ay;
	// 敌人要走到的位置
	public static int enemyMatchX;
	public static int enemyMatchY;
	public static int conf1;
	public static boolean flag;
	private int moveDelay = 20;
	public static int enemyId;

	static {
		// 未被引用的数据表
		int[][] table = new int[2][];
		table[0] = new int[]{2, 10, 23, 28, 47, 83};
		table[1] = new int[]{0, 11, 19, 22, 26, 34};
		aiStage = -1;
		enemyMagData = new int[]{-1, -1, -1, -1};
		aSkillCtrData = new int[]{-1, -1, -1, -1};
		facingRight = true;
		turnedAround = false;
		step = 3;
		trigger = false;
		matchDir = -1;
		xcha1 = 2;
		ycha1 = 2;
		defaultJump = 30;
		xCollision = new int[]{80, 50, 15, 2, 65, 80, 15, 2, 30};
		yCollision = new int[]{-10, 50, 60, 2, 55, 35, 105, defaultJump, 50};
		aiState = -1;
		offset = 0;
		conf1 = 0;
		flag = false;
		enemyId = -1;
	}

	public EnemyAi(BattleScene parent) {
		step = 14;
		this.parent = parent;
		this.enemyData = parent.opponent;
		this.playerData = parent.player;
		this.aEnemy = parent.enemies;
		this.interf = new Sprite2(0, false);
		this.interf.initGroups("enemydata", 10);
	}

	private void MoveEnemyMeet() {
		int var1;
		int animId = enemyData.getAnimId();
		// 出招动画期间不按速度移动
		if (animId == 8 || animId == 10 || animId == 14
				|| animId == 4 || animId == 2 || animId == 6
				|| animId == 11 || animId == 0 || animId == 12) {
			// Animation ids 0, 2, 4, 6, 8, 10, 11, 12 and 14 block velocity movement; the set
			// largely matches the spanW values setAnimation assigns, so a newly added attack
			// animation must be listed here too, or the enemy keeps sliding while it plays.
			var1 = 1;
		} else {
			var1 = 0;
		}

		if (var1 == 0) {
			enemyData.moveWithVelocity();
		}
	}

	/**
	 * 每次更新调用，实现 AI 决策和动作。
	 */
	public final void update() {
		// 如果AI行为被禁用，直接返回
		if (!isAI) {
			return;
		}
		if (aiMode == 1) {
			if (InventoryScreen.debugMode) {
				if (!trigger) {
					// 记录玩家坐标
					ax = playerData.getPosX();
					ay = playerData.getPosY();
					if (playerData.getPosX() < enemyData.getPosX()) {
						enemyMatchX = ax + xCollision[offset];
					} else {
						enemyMatchX = ax - xCollision[offset];
					}
					enemyMatchY = ay - yCollision[offset];
					reset(false);
					trigger = true;
				} else if (aEnemy != null) {
					// 持续检测与敌方进行碰撞
					for (int i = 0; i < aEnemy.length; i++) {
						// Stops at offset -1 or 0, so only offsets 1..8 retarget onto an
						// overlapping enemy; isHited allows one retarget per attack, and
						// advanceAnimation clears it.
						if (aEnemy[i] != null && MapView.overlaps(aEnemy[i].hitBoxX, aEnemy[i].hitBoxY,
								aEnemy[i].hitBoxW, aEnemy[i].hitBoxH) && !isHited && inRange(enemyData)) {
							if (offset == -1 || offset == 0) {
								break;
							}
							ax = aEnemy[i].getPosX();
							ay = aEnemy[i].getPosY();
							if (aEnemy[i].getPosX() < enemyData.getPosX()) {
								enemyMatchX = ax + xCollision[offset];
							} else {
								enemyMatchX = ax - xCollision[offset];
							}
							enemyMatchY = ay - yCollision[offset];
							reset(false);
							isHited = true;
						}
					}
				}
				// Forces the approach state once debug targeting has set a stand point, so a
				// leftover -1 or 0 does not overwrite ax/ay on this frame.
				if (aiState <= 0) {
					aiState = 1;
				}
			}
			if (!isAI) {
				trigger = false;
			}

			// 如果没有触发AI，则跟随玩家
			if (!trigger) {
				if (GameConfig.stage < 3) {
					enemyData.setAnim(15);
				} else {
					enemyData.setAnim(16);
				}
				if (chaseTarget()) {
					// 到位后面向玩家
					int targetX = playerData.getPosX();
					playerData.getPosY();
					if (enemyData.getPosX() > targetX) {
						enemyData.setDirection(2);
					} else {
						enemyData.setDirection(0);
					}
				}
				aiState = -1;
			} else if (aiStage == 4) {
				// 停在重击动画的最后一帧
				enemyData.spanW = 10;
				enemyData.setAnim(4);
				enemyData.setFrame(enemyData.getFrameCount() - 1);
			} else if (BattleScene.cutscenePlaying) {
				// 如果是过场动画，直接走到并且发招
				enemyData.spanW = 14;
				if (aiState == 1) {
					approachAim();
				} else if (aiState == 2) {
					if (enemyData.getPosX() > ax) {
						enemyData.setDirection(2);
					} else {
						enemyData.setDirection(0);
					}
					advanceAnimation();
					// Frame 0 after the attack plays means the animation has wrapped, which ends
					// the cutscene and clears the trigger.
					if (enemyData.getFrame() == 0) {
						trigger = false;
						BattleScene.cutscenePlaying = false;
						return;
					}
				}
			} else if (aiState == -1) {
				reset(facingRight);
			} else if (aiState == 0) {
				if (GameConfig.stage < 3) {
					enemyData.setAnim(15);
				} else {
					enemyData.setAnim(16);
				}
				// Waits out the delay set after the previous attack before picking a new target.
				if (!enemyData.isDelayOver()) {
					return;
				}
				boolean val = false;
				if (aEnemy != null) {
					if (GameConfig.stage != 2) {
						for (int i = 0; i < aEnemy.length; i++) {
							if (aEnemy[i] != null && aEnemy[i].isLoaded()
									&& MapView.overlaps(aEnemy[i].getPosX(), aEnemy[i].getPosY(),
											aEnemy[i].getImageWidth() >> 1, aEnemy[i].getImageHeight() >> 1)
									&& inRange(aEnemy[i]) && aEnemy[i].kind2 <= 114 && aEnemy[i].kind2 >= 100) {
								// Only candidates within four tile heights of the player
								// vertically go into the nearest-by-X search; others are targeted
								// directly.
								if (Math.abs(aEnemy[i].getPosY() - playerData.getPosY()) < GameConfig.tileH << 2) {
									int var7 = i;
									// 在多个敌人中找离玩家最近的
									for (int ii = i + 1; ii < aEnemy.length; ii++) {
										if (aEnemy[ii] != null && aEnemy[ii].isLoaded()
												&& Math.abs(aEnemy[i].getPosX() - playerData.getPosX())
														> Math.abs(aEnemy[ii].getPosX() - playerData.getPosX())) {
											// Reassigning i moves the comparison base to the
											// closer candidate, so the loop keeps the smallest X
											// distance seen so far.
											i = ii;
											var7 = ii;
										}
									}
									aiState = 1;
									val = true;
									// Aiming at position plus velocity leads the target by one
									// frame of movement.
									ax = aEnemy[var7].getPosX() + aEnemy[var7].getVelX();
									ay = aEnemy[var7].getPosY() + aEnemy[var7].getVelY();
									break;
								}
								val = true;
								aiState = 1;
								ax = aEnemy[i].getPosX() + aEnemy[i].getVelX();
								ay = aEnemy[i].getPosY() + aEnemy[i].getVelY();
								break;
							}
						}
					} else if (aEnemy[1] != null) {
						val = true;
						aiState = 1;
						ax = aEnemy[1].getPosX() + aEnemy[1].getVelX();
						ay = aEnemy[1].getPosY() + aEnemy[1].getVelY();
					}
				}
				int var5 = 0;
				for (int var6 = 0; aEnemy != null && var6 < aEnemy.length; var6++) {
					if (aEnemy[var6] != null && MapView.overlaps(
							aEnemy[var6].getPosX(), aEnemy[var6].getPosY(),
							aEnemy[var6].getImageWidth() >> 1,
							aEnemy[var6].getImageHeight() >> 1)) {
						var5++;
					}
				}
				// Offsets 1, 2 and 3, or no enemy on screen, aim at the player instead; with other
				// offsets and no target found, the trigger is dropped.
				if (offset == 2 || offset == 3
						|| offset == 1 || (aEnemy == null
						|| var5 == 0)) {
					ax = playerData.getPosX();
					ay = playerData.getPosY();
					if (offset == 2) {
						turnedAround = true;
					} else {
						turnedAround = false;
					}
				} else if (!val) {
					trigger = false;
					return;
				}
				// Stage 2 keeps 100 extra pixels of horizontal distance; for offset 0 that is 80 +
				// 100 = 180.
				int xcha2 = xcha1 + 100;
				enemyMatchY = ay - ycha1;
				// 根据目标在屏幕左右半边决定站位
				if (ax - MapView.scrollX < MapView.viewWidth >> 1) {
					if (GameConfig.stage == 2) {
						enemyMatchX = ax + xcha2;
					} else {
						enemyMatchX = ax + xcha1;
					}
					enemyData.mirror = 2;
				} else {
					enemyMatchX = ax - xcha1;
					enemyData.mirror = 0;
				}
			} else if (aiState == 1) {
				// 进入移动阶段
				approachAim();
			} else if (aiState == 2) {
				advanceAnimation();
			}
		} else {
			if (conf1 == 0) {
				if (GameConfig.stage < 3) {
					enemyData.setAnim(15);
				} else {
					enemyData.setAnim(16);
				}
				// 跟随玩家
				if (chaseTarget()) {
					if (enemyData.getPosX() > parent.player.getPosX()) {
						enemyData.setDirection(2);
					} else {
						enemyData.setDirection(0);
					}
				}
			} else if (conf1 == 1) {
				// 攻击状态
				this.setAnimation(offset, true);
				if (enemyData.getFrame() == enemyData.getFrameCount() - 1) {
					offset = 0;
					conf1 = 0;
				}
			} else if (conf1 == 2) {
				// offset indexes xCollision/yCollision (nine entries), so it is clamped before
				// reset or the lookup below could run past the end.
				if (offset < 0 || offset >= xCollision.length) {
					offset = 0;
				}
				if (enemyData.getAnimId() == 4
						&& enemyData.getFrame() >= enemyData.getFrameCount() - 2 && aiStage == 0) {
					// Snapshots both sides once the heavy attack is within its last two frames,
					// then moves to aiStage 1, so this happens only once.
					InventoryScreen.debugMode = false;
					enemyMagData[0] = playerData.getPosX();
					enemyMagData[1] = playerData.getPosY();
					enemyMagData[2] = playerData.getAnimId();
					enemyMagData[3] = playerData.getFrame();
					aSkillCtrData[0] = enemyData.getPosX();
					aSkillCtrData[1] = enemyData.getPosY();
					aSkillCtrData[2] = enemyData.getAnimId();
					aSkillCtrData[3] = enemyData.getFrame();
					aiStage = 1;
				}
				if (offset == 0) {
					moveDelay = 20;
				} else {
					moveDelay = 0;
				}
				if (enemyData.getVelX() == 0) {
					if (enemyData.getPosX() > ax) {
						enemyData.setDirection(2);
					} else {
						enemyData.setDirection(0);
					}
				}
				if (flag) {
					if (offset == 3) {
						if (enemyData.getPosX() < ax) {
							enemyData.setDirection(2);
						} else {
							enemyData.setDirection(0);
						}
					} else {
						if (enemyData.getPosX() > ax) {
							enemyData.setDirection(2);
						} else {
							enemyData.setDirection(0);
						}
					}
					this.setAnimation(offset, true);
					if (enemyData.getFrame() == enemyData.getFrameCount() - 1) {
						offset = 0;
						conf1 = 0;
						flag = false;
						InventoryScreen.debugMode = false;
						enemyId = -1;
					}
					return;
				}
				// At offset 0 the attack also waits for decrementDelay to reach zero; other
				// offsets attack as soon as they are within 2 pixels.
				if (Math.abs(enemyData.getPosX() - enemyMatchX) < 2 && Math
						.abs(enemyData.getPosY() - enemyMatchY) < 2 && offset == 0 && !flag
						&& enemyData.decrementDelay() <= 0) {
					enemyData.setDelay(moveDelay);
					flag = true;
					return;
				}
				if (Math.abs(enemyData.getPosX() - enemyMatchX) < 2 && Math
						.abs(enemyData.getPosY() - enemyMatchY) < 2 && !flag && offset != 0) {
					flag = true;
					enemyData.setDelay(moveDelay);
					return;
				}
				if (GameConfig.stage < 3) {
					enemyData.setAnim(15);
				} else {
					enemyData.setAnim(16);
				}
				this.moveTo(enemyMatchX, enemyMatchY);
			}
		}
	}

	/**
	 * dir: 0 stop, 1 up, 2 down, 3 left, 4 right, each at step pixels; any other value leaves the
	 * velocity unchanged.
	 */
	private void moveDirection(int dir) {
		switch (dir) {
		case 0:
			enemyData.setVelocity(0, 0);
			break;
		case 1:
			enemyData.setVelocity(0, -step);
			break;
		case 2:
			enemyData.setVelocity(0, step);
			break;
		case 3:
			enemyData.setVelocity(-step, 0);
			break;
		case 4:
			enemyData.setVelocity(step, 0);
			break;
		default:
			break;
		}
	}

	private void reset(boolean val) {
		if (GameConfig.stage < 3) {
			enemyData.setAnim(15);
		} else {
			enemyData.setAnim(16);
		}
		aiState = 0;
		if (val) {
			offset = 0;
		}
		// offset -1 is what advanceAnimation leaves behind when it finishes, and it must become 0
		// before indexing the collision tables.
		if (offset == -1) {
			offset = 0;
		}
		// Stand-point distance for this offset; for example, offset 4 stands 65 pixels to the side
		// and 55 pixels above the target.
		xcha1 = xCollision[offset];
		ycha1 = yCollision[offset];
		int var2 = offset;
		this.setAnimation(var2, false);
	}

	private boolean approachAim() {
		// 目标不在画面，重置状态
		if (!MapView.overlaps(enemyMatchX, enemyMatchY, 10, 10)) {
			trigger = false;
			aiState = -1;
			return false;
		}
		if (GameConfig.stage < 3) {
			enemyData.setAnim(15);
		} else {
			enemyData.setAnim(16);
		}
		MoveEnemyMeet();

		int var1 = enemyData.getPosX();
		int var2 = enemyData.getPosY();
		// 先对齐水平方向，再对齐垂直方向
		if (matchDir == 1) {
			if (var1 > enemyMatchX) {
				if (var1 > enemyMatchX + 5) {
					moveDirection(3);
				} else {
					moveDirection(0);
					matchDir = -1;
				}
			} else if (var1 < enemyMatchX - 5) {
				moveDirection(4);
			} else {
				moveDirection(0);
				matchDir = -1;
			}
		}

		if (matchDir == -1) {
			if (var2 > enemyMatchY) {
				if (var2 > enemyMatchY + 5) {
					moveDirection(1);
				} else {
					moveDirection(0);
					matchDir = 1;
				}
			} else if (var2 < enemyMatchY - 5) {
				moveDirection(2);
			} else {
				moveDirection(0);
				matchDir = 1;
			}
		}
		boolean var4 = false;
		// 到达站位后出招
		if ((Math.abs(var2 - enemyMatchY) <= 5) && (Math.abs(var1 - enemyMatchX) <= 5)) {
			var4 = true;
			aiState = 2;
			enemyData.setAnim(enemyData.spanW);
			if (InventoryScreen.debugMode) {
				if (enemyData.getPosX() > ax) {
					enemyData.setDirection(2);
				} else {
					enemyData.setDirection(0);
				}
			} else {
				enemyData.setDirection(enemyData.mirror);
			}
		}
		// Moves the hit box off screen while approaching, so only the active attack frames can
		// land hits.
		enemyData.hitX = -enemyData.hurtBoxW;
		enemyData.hitY = -enemyData.hurtBoxH;
		return var4;
	}

	private void advanceAnimation() {
		// On the last frame the targeting data is set to -1 sentinels; reset turns offset -1 back
		// into 0.
		if (this.enemyData.getFrame() == this.enemyData.getFrameCount() - 1) {
			offset = -1;
			ax = -1;
			ay = -1;
			enemyMatchX = -1;
			enemyMatchY = -1;
		}
		// 如果重击技能播放完成，则保存下双方数据
		if (enemyData.getAnimId() == 4
				&& enemyData.getFrame() == enemyData.getFrameCount() - 1
				&& (aiStage == 0 || aiStage == -1)) {
			enemyMagData[0] = playerData.getPosX();
			enemyMagData[1] = playerData.getPosY();
			enemyMagData[2] = playerData.getAnimId();
			enemyMagData[3] = playerData.getFrame();
			aSkillCtrData[0] = enemyData.getPosX();
			aSkillCtrData[1] = enemyData.getPosY();
			aSkillCtrData[2] = enemyData.getAnimId();
			aSkillCtrData[3] = enemyData.getFrame();
			aiStage = 1;
		} else if (enemyData.getFrame() == enemyData.getFrameCount() - 1
				&& enemyData.getAnimId() != 4) {
			isHited = false;
			enemyData.setDelay(moveDelay);
			aiState = -1;
			if (GameConfig.stage < 3) {
				enemyData.setAnim(15);
			} else {
				enemyData.setAnim(16);
			}
			if (InventoryScreen.debugMode) {
				offset = 0;
				InventoryScreen.debugMode = false;
				facingRight = true;
				trigger = false;
			}
		} else {
			enemyData.setAnim(enemyData.getAnimId());
		}
		switch (offset) {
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
			if (enemyData.getDirection() == 0) {
				enemyData.hitX = enemyData.getPosX() + (enemyData.getImageWidth()
						- enemyData.getAnchorX() - enemyData.hurtBoxW);
				enemyData.hitY = enemyData.getPosY() + (enemyData.getImageHeight()
						- enemyData.getAnchorY() - enemyData.hurtBoxH);
				return;
			}
			enemyData.hitX = enemyData.getPosX() - enemyData.getAnchorX();
			enemyData.hitY = enemyData.getPosY() + (enemyData.getImageHeight()
					- enemyData.getAnchorY() - enemyData.hurtBoxH);
			return;
		}
	}

	// 检查精灵是否处于视野纵向的攻击带内
	private static boolean inRange(Sprite2 sprite) {
		// Band from viewY+80 to viewY+160 (320 - 160), exclusive at both ends.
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
		int vx;
		if (tpx - enemyData.getPosX() > 7) {
			vx = 7;
		} else if (tpx - enemyData.getPosX() < -7) {
			vx = -7;
		} else if (tpx - enemyData.getPosX() > 0) {
			vx = tpx - enemyData.getPosX();
		} else if (tpx - enemyData.getPosX() < 0) {
			// This branch gives a positive speed even when the target lies toward smaller x; the
			// movement below relies only on the distance checks.
			vx = -(tpx - enemyData.getPosX());
		} else {
			vx = 0;
		}
		int vy;
		if (tpy - enemyData.getPosY() > 7) {
			vy = 7;
		} else if (tpy - enemyData.getPosY() < -7) {
			vy = -7;
		} else if (tpy - enemyData.getPosY() > 0) {
			vy = tpy - enemyData.getPosY();
		} else if (tpy - enemyData.getPosY() < 0) {
			vy = -(tpy - enemyData.getPosY());
		} else {
			vy = 0;
		}

		enemyData.setVelocity(vx, vy);
		// 距离足够近，直接定位并返回
		if (Math.abs(enemyData.getPosX() - tpx) <= 12 &&
				Math.abs(enemyData.getPosY() - tpy) <= 12) {
			enemyData.setPosition(tpx, tpy);
			return true;
		}

		// 一次只沿一个方向移动
		if (Math.abs(enemyData.getPosX() - tpx) > 12) {
			enemyData.moveX(enemyData.getVelX());
		} else if (Math.abs(enemyData.getPosY() - tpy) > 12) {
			enemyData.moveY(enemyData.getVelY());
		}

		return false;
	}

	/**
	 * 根据动作参数选择敌人的动画。
	 * @param conf 动作参数
	 * @param val true为立即切换到对应动画
	 */
	private void setAnimation(int conf, boolean val) {
		switch (conf) {
		case 0:
			if (GameConfig.stage < 3) {
				enemyData.spanW = 8;
				break;
			}
			enemyData.spanW = 10;
			break;
		case 1:
			enemyData.spanW = 14;
			break;
		case 2:
			enemyData.spanW = 4;
			break;
		case 3:
			enemyData.spanW = 2;
			break;
		case 4:
			enemyData.spanW = 6;
			break;
		case 5:
			enemyData.spanW = 11;
			break;
		case 6:
			enemyData.spanW = 0;
			break;
		case 7:
			enemyData.spanW = 12;
			break;
		case 8:
			enemyData.spanW = 3;
			break;
		default:
			break;
		}
		if (val) {
			enemyData.setAnim(enemyData.spanW);
		}
	}

	/**
	 * 检查敌人是否靠近 (tpx, tpy) 且在屏幕内，否则朝目标移动。
	 * @param tpx 目标X
	 * @param tpy 目标Y
	 * @return true表示已在范围内
	 */
	public final boolean clampToScreen(int tpx, int tpy) {
		// Debug targeting skips the check and always counts as in range.
		if (InventoryScreen.debugMode) {
			return true;
		}
		// In range means within 120x240 of the point and inside a 240x320 view.
		if (Math.abs(enemyData.getPosX() - tpx) < 120 &&
				Math.abs(enemyData.getPosY() - tpy) < 240 && enemyData.getPosY() >
				MapView.scrollY && enemyData.getPosY() < MapView.scrollY + 320
				&& enemyData.getPosX() > MapView.scrollX && enemyData.
						getPosX() < MapView.scrollX + 240) {
			return true;
		}
		// At or left of the view edge and within 40 pixels horizontally, the enemy holds still
		// instead of moving.
		if (enemyData.getPosX() <= MapView.scrollX && Math.abs(enemyData.getPosX() - tpx) < 40) {
			return false;
		}
		if (enemyData.getPosX() <= tpx && enemyData.
				getPosX() <= MapView.scrollX + 240) {
			enemyData.setVelX(7);
		} else {
			enemyData.setVelX(-7);
		}
		if (enemyData.getPosY() <= tpy && enemyData.
				getPosY() <= MapView.scrollY + 320) {
			enemyData.setVelY(7);
		} else {
			enemyData.setVelY(-7);
		}
		conf1 = 0;
		if (GameConfig.stage < 3) {
			enemyData.setAnim(15);
		} else {
			enemyData.setAnim(16);
		}
		enemyData.moveWithVelocity();
		return false;
	}

	/**
	 * 让敌人保持在玩家附近的站位，并限制在视野横向范围内。
	 * @return true表示已到站位或贴到视野边缘
	 */
	private boolean chaseTarget() {
		int targetX = playerData.getPosX();
		int targetY = playerData.getPosY();
		int enemyX = enemyData.getPosX();
		int enemyY = enemyData.getPosY();
		if (matchDir == 1) {
			if (enemyY > targetY) {
				moveDirection(1);
			} else if (targetY - enemyY > 50) {
				if (targetY - enemyY > 65) {
					moveDirection(2);
				} else {
					moveDirection(0);
					matchDir = -1;
				}
			} else if (targetY - enemyY < 35) {
				moveDirection(1);
			} else {
				moveDirection(0);
				matchDir = -1;
			}
		}
		if (matchDir == -1) {
			if (enemyX > targetX) {
				// When the player faces the enemy's side, the enemy keeps moving toward and past
				// the player instead of holding its distance.
				if (playerData.getDirection() == 0) {
					moveDirection(3);
				} else if (enemyX - targetX > 40) {
					if (enemyX - targetX > 55) {
						moveDirection(3);
					} else {
						moveDirection(0);
						matchDir = 1;
					}
				} else if (enemyX - targetX < 25) {
					moveDirection(4);
				} else {
					moveDirection(0);
					matchDir = 1;
				}
			} else if (playerData.getDirection() == 2) {
				moveDirection(4);
			} else if (targetX - enemyX < 40) {
				if (targetX - enemyX < 25) {
					moveDirection(3);
				} else {
					moveDirection(0);
					matchDir = 1;
				}
			} else if (targetX - enemyX > 55) {
				moveDirection(4);
			} else {
				moveDirection(0);
				matchDir = 1;
			}
		}
		boolean inPlace = false;
		int distX = Math.abs(enemyData.getPosX() - playerData.getPosX());
		int distY = Math.abs(enemyData.getPosY() - playerData.getPosY());
		if (Math.abs(distX - 40) <= 15 && Math.abs(distY - 50) <= 15) {
			inPlace = true;
		}
		// Pinned to the view edge and facing inward; this returns true as if it had arrived.
		if (enemyData.getPosX() <= MapView.scrollX) {
			enemyData.setPosition(MapView.scrollX, enemyData.getPosY());
			enemyData.setDirection(0);
			enemyData.setVelX(0);
			return true;
		}
		if (enemyData.getPosX() >= MapView.scrollX + MapView.viewWidth) {
			enemyData.setVelX(0);
			enemyData.setDirection(2);
			enemyData.setPosition(MapView.scrollX + MapView.viewWidth, enemyData.getPosY());
			return true;
		}
		MoveEnemyMeet();
		return inPlace;
	}
}

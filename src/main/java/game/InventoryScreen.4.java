package game;

import javax.microedition.lcdui.Graphics;
import unnamed.Config;
import unnamed.GameCanvas;
import unnamed.ImageUtil;
import unnamed.RegionListener;
import unnamed.Resolver;
import unnamed.TextPanel;
import unnamed.WaterWave;

/** Class xử lý hiển thị map, events thể hiện này hiện tại.
 */
public final class InventoryScreen implements Resolver, RegionListener
{
	private MenuScreen host = null;
	private Config config;
	public Config imageBank;
	public Config bgSprites;
	private Config barImage;
	public int cursor2 = 0;
	public boolean affordableA[];
	public int itemLevels2[];
	public boolean affordableB[];
	public static final int GRID_X[];
	public static final int BONUS_SLOTS[];
	public int cellX[];
	public int cellY[];
	public String labels[];
	public int menuCosts[];
	// Bit mask of map nodes that blink.
	private int elapsed = 0;
	private TextPanel menuA;
	private TextPanel menuB;
	private int frameCounter = 0;
	private int scriptPos = 0;
	private int entryType;
	private int entryValue;
	private boolean entryHighlighted = false;
	private int cursorMode = 1;
	public int fadeOffset = 120;
	private int damageTable[] = {
		52, 58, 56, 55, 85, 75, 43, 59, 46, 
		63, 37, 44, 41, 60, 80, 100, 83, 
		90, 41, 48, 40, 62, 63, 69, 76, 
		91, 121, 106
	};
	private int animFrame = 0;
	private boolean finished = false;
	private String skipLabel = "0 bỏ qua ";
	private int stage = 0;
	private int maxHealth = 120;
	private boolean gameOver = false;
	private int flashLevel = 20;
	private int roundCount = 0;
	private boolean hintActive = false;
	private boolean dirty = false;
	private boolean fadeOut = false;
	private boolean dropsActive = false;
	private int comboCount = 0;
	private int bestCombo = 0;
	private int hitCount = 0;
	private boolean bossActive = false;
	private WaterWave canvasView;
	private int cursorPos2 = 0;
	private int dropX[];
	private int dropY[];
	private int lanes[] =
	{
		109, 231, 130, 207, 183, 207
	};
	private int selectedNode = 0;
	private int linkFrom[] =
	{
		4, 5, 6, 7, 12, 13, 14, 7, 8, 9, 
		10, 7, 16, 17, 18, 18, 20, 21, 22
	};
	private int linkTo[] =
	{
		5, 6, 7, 12, 13, 14, 15, 8, 9, 10, 
		11, 16, 17, 18, 19, 20, 21, 22, 23
	};
	private int enemyHealth[] =
	{
		179, 284, 205, 234, 166, 231, 133, 177, 158, 167, 
		184, 149, 185, 132, 102, 258, 88, 297, 36, 
		302, 13, 266, 48, 202, 39, 169, 54, 129, 
		46, 92, 80, 76, 114, 70, 161, 54, 143, 19
	};
	private int enemyY[];
	private int cursorPos3[];
	private int phase;
	private int moveDelay;
	private int blinkCounter;
	private int bobOffset;
	private int bubbleX[];
	private int bubbleY[];
	private int bubbleFrame[];
	private int bubbleSpeed;
	public boolean hitFlags[];
	private boolean fading;
	public boolean paused;
	public boolean actionPressed;
	public int breakpoints[];

	/**
	 * Mode 0 loads the intro text (first line is the background frame),
	 * mode 1 loads a dialogue script made of (type, value, text) triples.
	 */
	public final void loadScript(int index, int mode)
	{
		if (menuB == null)
		{
			menuB = new TextPanel();
		}
		if (menuA == null)
		{
			menuA = new TextPanel();
		}
		try
		{
			if (mode == 0)
			{
				menuB.setText(config.loadText(index));
				// The first intro line must be an integer frame number. A parse failure is caught
				// below, which leaves the text panels half set up.
				frameCounter = Integer.parseInt(menuB.getLine(0));
				menuB.getLine(0);
				menuA.setText(menuB.getLine(1));
				menuB.reset();
				// After mode 0, menuB is null. A later mode 1 call recreates it in the null check
				// at the top. Mode 0 also always returns at the mode != 1 test.
				menuB = null;
				setupTextBox(0);
			}
			if (mode != 1)
			{
				return;
			}
			finished = false;
			menuB.setText(config.loadText(index));
			scriptPos = 0;
			advanceScript();
			return;
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
	}

	private void setupTextBox(int variant)
	{
		if (variant == 0)
		{
			menuA.setColors(0xffffff, 0xff0000);
			menuA.onChar('&');
			menuA.wrapText(220, 32000, '|');
			menuA.init(10, 160, 220, 120);
			return;
		} else
		{
			menuA.setColors(0xffffff, 0xff0000);
			menuA.onChar('&');
			menuA.wrapText(200, 60, '|');
			menuA.setPageSize(2);
			menuA.markDirty(1);
			return;
		}
	}

	private boolean advanceScript()
	{
		if (scriptPos < menuB.lineCount)
		{
			entryType = Integer.parseInt(menuB.getLine(scriptPos));
			entryValue = Integer.parseInt(menuB.getLine(scriptPos + 1));
			entryHighlighted = false;
			// A value of 10 or more marks a highlighted entry: 10 is removed to get the frame, so
			// 12 draws frame 2 flipped at the right edge instead of clipped at the left.
			if (entryValue >= 10)
			{
				entryValue -= 10;
				entryHighlighted = true;
			}
			menuA.setText(menuB.getLine(scriptPos + 2));
			setupTextBox(1);
			// Each script entry is three lines (type, value, text), so scriptPos is always a
			// multiple of 3. The checks for 12, 15, 21 and 24 in drawOverlays and drawStage fire
			// right after the 4th, 5th, 7th and 8th entries are shown.
			scriptPos += 3;
			return true;
		} else
		{
			return false;
		}
	}

	private void drawTitleScreen()
	{
		GameCanvas.fillScreen(0);
		if (MessageTable.startIndex == 111)
		{
			frameCounter = 7;
		}
		bgSprites.select(0 + frameCounter);
		GameCanvas.graphics.drawImage(bgSprites.image, 120, (160 - bgSprites.image.getHeight()) / 2, 17);
		// Holding key 53 or -5 scrolls the text at step 5 instead of 1.
		cursorMode = GameCanvas.currentKey != 53 && GameCanvas.currentKey != -5 ? 1 : 5;
		if (menuA.advanceScroll(20, cursorMode, 17))
		{
			drawCellIcon(2, 0, 236, 310, 0, -1);
			if (GameCanvas.prevKey == -6 || GameCanvas.prevKey == -5 || GameCanvas.prevKey == 53)
			{
				if (host.busy)
				{
					host.setMenuState(0);
					host.holdKeyHandler();
					return;
				}
				// fadeOffset 120 means no fade. Starting at 20, the fade steps 20, 40, ..., 100,
				// then resets to 120, which takes five frames.
				fadeOffset = 20;
			}
		}
		if (fadeOffset != 120)
		{
			ImageUtil.fade(0, 0, 240, 320, 0, fadeOffset);
			fadeOffset += 20;
			if (fadeOffset > 100)
			{
				fadeOffset = 120;
				if (host.busy)
				{
					host.holdKeyHandler();
				}
			}
		}
	}

	// The icon is always drawn at the fixed corners of the dialogue box.
	private void drawEntryIcon(int posX, int posY)
	{
		bgSprites.select(13 + entryType);
		// damageTable holds a (width, height) pair per entry type. Type 0 reads indices 0 and 1
		// (52×58), and the source frame starts at x = entryValue * w.
		int w = damageTable[entryType << 1];
		int h = damageTable[(entryType << 1) + 1];
		if (entryHighlighted)
		{
			if (entryType == 2)
			{
				ImageUtil.drawFlipped(bgSprites.image, 234 - w + 5, 237 - h, entryValue * w, 0, w, h, 2);
				return;
			} else
			{
				ImageUtil.drawFlipped(bgSprites.image, 234 - w, 237 - h, entryValue * w, 0, w, h, 2);
				return;
			}
		}
		if (entryType == 2)
		{
			ImageUtil.drawClipped(bgSprites.image, 1, 237, entryValue * w, 0, w, h, 36);
			return;
		} else
		{
			ImageUtil.drawClipped(bgSprites.image, 6, 237, entryValue * w, 0, w, h, 36);
			return;
		}
	}

	private void drawOutro(boolean skipToEnd)
	{
		if (paused)
		{
			return;
		}
		drawEntryIcon(6, 237);
		drawFrame(6, 248, 228, 60);
		imageBank.select(6);
		// animFrame cycles 0..3. Frames 3 use the right half of image 6, and frames 0–2 lift image
		// 5 by 4 px.
		ImageUtil.drawClipped(imageBank.image, 240, 320, animFrame > 2 ? imageBank.image.getWidth() >> 1 : 0, 0, imageBank.image.getWidth() >> 1, imageBank.image.getHeight(), 40);
		imageBank.select(5);
		GameCanvas.graphics.drawImage(imageBank.image, 237, (317 - (animFrame <= 2 ? 4 : 0)), 40);
		animFrame++;
		animFrame %= 4;
		menuA.drawStatus(20, 248, 23, 20);
		// A key advances only when no fade is running. When the script runs out, the screen either
		// fades out (skipToEnd) or finishes at once.
		if (fadeOffset == 120 && menuA.handleKey(GameCanvas.prevKey) && !advanceScript())
		{
			if (skipToEnd)
			{
				fadeOffset = 20;
			} else
			{
				finished = true;
			}
		}
		if (skipToEnd && fadeOffset != 120)
		{
			ImageUtil.fade(0, 0, 240, 320, 0, fadeOffset);
			fadeOffset += 20;
			if (fadeOffset > 100)
			{
				fadeOffset = 120;
				finished = true;
			}
		}
		if (GameCanvas.prevKey == 48)
		{
			finished = true;
		}
		if (finished)
		{
			if (host.busy)
			{
				host.holdKeyHandler();
			} else
			{
				host.showLevel(0, true);
			}
		}
		GameCanvas.graphics.setColor(0xffffff);
		// Four white copies offset by 1 px, then a black copy on top, give the skip label a white
		// outline.
		GameCanvas.graphics.drawString(skipLabel, 239, 0, 24);
		GameCanvas.graphics.drawString(skipLabel, 240, -1, 24);
		GameCanvas.graphics.drawString(skipLabel, 241, 0, 24);
		GameCanvas.graphics.drawString(skipLabel, 240, 1, 24);
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.drawString(skipLabel, 240, 0, 24);
	}

	private void drawStage(Graphics graphics)
	{
		switch (stage)
		{
		case 0:
			bgSprites.select(10);
			graphics.drawImage(bgSprites.image, 120, (160 - bgSprites.image.getHeight()) / 2, 17);
			break;

		case 1:
			bgSprites.select(10);
			// In stage 1, maxHealth is used as an x position. It scrolls from 120 to -120 in 20 px
			// steps over 12 frames, sliding image 10 out and image 11 in.
			graphics.drawImage(bgSprites.image, maxHealth, (160 - bgSprites.image.getHeight()) / 2, 17);
			bgSprites.select(11);
			graphics.drawImage(bgSprites.image, maxHealth + 240, (160 - bgSprites.image.getHeight()) / 2, 17);
			if (!gameOver)
			{
				maxHealth -= 20;
				if (maxHealth < -120)
				{
					maxHealth = -120;
					gameOver = true;
					host.holdKeyHandler();
				}
			}
			break;

		case 2:
			// Stage 2 keeps sliding image 11 left by 10 px a frame until its x reaches -120.
			if (maxHealth + 240 > -120)
			{
				bgSprites.select(11);
				graphics.drawImage(bgSprites.image, maxHealth + 240, (160 - bgSprites.image.getHeight()) / 2, 17);
				maxHealth -= 10;
			} else
			{
				host.holdKeyHandler();
			}
			break;

		case 3:
			drawOverlays();
			if (flashLevel > 0)
			{
				ImageUtil.fade(0, 0, 240, 320, 0, flashLevel);
				// flashLevel fades from 20 down to 0, and the key handler is held once when it
				// hits 0.
				flashLevel -= 20;
				if (flashLevel <= 0)
				{
					flashLevel = 0;
					host.holdKeyHandler();
				}
			}
			if (scriptPos == 12 && !hintActive)
			{
				hintActive = true;
			}
			break;

		case 4:
		case 5:
			drawOverlays();
			break;
		}
	}

	public final void setStage(int stage)
	{
		this.stage = stage;
		scriptPos = 0;
		gameOver = false;
		// Switching stage resets the script position and the game-over flag before stage-specific
		// setup.
		BattleScene.frameCount = stage;
		switch (stage)
		{
		default:
			break;

		case 6:
			host.session.open();
			return;

		case 4:
			roundCount = 10;
			dropX = new int[20];
			dropY = new int[20];
			// -100 marks a free drop slot. Every slot starts free.
			for (int i = 0; i < 20; i++)
			{
				dropX[i] = -100;
				dropY[i] = -100;
			}

			break;

		case 19:
			host.session.close();
			break;
		}
	}

	private void drawOverlays()
	{
		if (stage == 5)
		{
			// The water effect is built once per boss phase. On that first frame it is painted
			// twice.
			if (!bossActive || canvasView == null)
			{
				try
				{
					canvasView = new WaterWave();
					canvasView.init(bgSprites.select(9), 1, 5, 2);
				} catch (Exception ex)
				{
					ex.printStackTrace();
				}
				bossActive = true;
				canvasView.paint(GameCanvas.graphics, 0, -15, 20);
				canvasView.repaint(-1);
			}
			canvasView.paint(GameCanvas.graphics, 0, -15, 20);
			canvasView.repaint(-1);
		} else
		{
			bgSprites.select(9);
			GameCanvas.graphics.drawImage(bgSprites.image, 0, 0, 20);
		}
		if (hintActive)
		{
			bgSprites.select(29);
			GameCanvas.graphics.drawImage(bgSprites.image, 112, 190, 20);
			int i = comboCount / 2;
			bgSprites.select(i + 30);
			GameCanvas.graphics.drawImage(bgSprites.image, i != 0 ? 100 : 95,  i != 0 ? 178 : 183,  20);
			comboCount++;
			if (comboCount >= 4)
			{
				comboCount = 0;
			}
		}
		if (dirty)
		{
			// For the first 10 frames the sprite is drawn only on even counts, so it blinks. After
			// that the counter is capped at 10 and the sprite stays steady.
			if (bestCombo < 10 && bestCombo % 2 == 0 || bestCombo >= 10)
			{
				bgSprites.select(28);
				GameCanvas.graphics.drawImage(bgSprites.image, 54, 192, 20);
			}
			bestCombo++;
			if (bestCombo > 10)
			{
				bestCombo = 10;
			}
		}
		if (dropsActive)
		{
			for (int i = 0; i < 3; i++)
			{
				int x = lanes[i << 1];
				int y = lanes[(i << 1) + 1];
				// Each of the three lanes shows frames 33..36, offset by lane. cursorPos2 runs
				// 0..7, so each frame lasts two ticks.
				bgSprites.select(33 + (cursorPos2 / 2 + i) % 4);
				GameCanvas.graphics.drawImage(bgSprites.image, x, y, 33);
				if ((cursorPos2 / 2 + i) % 4 % 2 == 0 && cursorPos2 % 2 == 0)
				{
					// A drop spawns into the first free slot, marked by -100. When all 20 slots
					// are taken, no drop spawns.
					for (int j = 0; j < 20; j++)
					{
						if (dropX[j] != -100)
						{
							continue;
						}
						dropX[j] = lanes[i << 1] - GameCanvas.randomInRange(0, 20);
						dropY[j] = lanes[(i << 1) + 1] - GameCanvas.randomInRange(0, 20);
						break;
					}

				}
			}

			for (int i = 0; i < 20; i++)
			{
				if (dropX[i] == -100)
				{
					continue;
				}
				bgSprites.select(27);
				GameCanvas.graphics.drawImage(bgSprites.image, dropX[i], dropY[i], 40);
				// Drops move 20 px left and 10 px up per frame, and their slot is freed once x
				// reaches 0 or less.
				dropX[i] -= 20;
				dropY[i] -= 10;
				if (dropX[i] <= 0)
				{
					dropX[i] = -100;
					dropY[i] = -100;
				}
			}

			cursorPos2++;
			cursorPos2 %= 8;
		}
		if (fadeOut)
		{
			if (hitCount < 10 && hitCount % 2 == 0 || hitCount >= 10)
			{
				bgSprites.select(32);
				GameCanvas.graphics.drawImage(bgSprites.image, 162, 209, 20);
				bgSprites.select(37);
				GameCanvas.graphics.drawImage(bgSprites.image, 76, 222, 20);
			}
			hitCount++;
			if (hitCount > 10)
			{
				hitCount = 10;
			}
		}
		if (roundCount > 0)
		{
			// roundCount grows from 10 to 320 in steps of 10, which tints the screen bottom-up
			// over 31 frames. In stage 4, reaching 320 hands over to stage 5.
			ImageUtil.fade(0, 320 - roundCount, 240, roundCount, 0x6176ff, 20);
			roundCount += 10;
			if (roundCount > 320)
			{
				roundCount = 320;
				if (stage == 4)
				{
					host.holdKeyHandler();
					stage = 5;
				}
			}
		}
		if (stage == 5)
		{
			if (scriptPos == 15)
			{
				hintActive = false;
				dirty = true;
			}
			if (scriptPos == 21)
			{
				fadeOut = true;
			}
			if (scriptPos == 24)
			{
				dropsActive = true;
			}
			host.session.selectedIndex = 0;
		}
	}

	public final void setSelected(int selected)
	{
		selectedNode = selected;
	}

	private void drawMap(Graphics graphics)
	{
		if (fading)
		{
			if (MessageTable.maxStage == 3)
			{
				// no pose change while maxStage is 3
			} else if (MessageTable.startIndex == 9)
			{
				selectPlayerPose(1);
			} else if (MessageTable.startIndex == 10)
			{
				selectPlayerPose(2);
			} else if (MessageTable.startIndex == 11)
			{
				selectPlayerPose(3);
			} else if (MessageTable.startIndex == 15 || MessageTable.startIndex == 16)
			{
				selectPlayerPose(4);
			} else if (MessageTable.startIndex == 17 || MessageTable.startIndex == 18)
			{
				selectPlayerPose(5);
			} else if (MessageTable.startIndex == 19 || MessageTable.startIndex == 20)
			{
				selectPlayerPose(6);
			} else if (MessageTable.startIndex == 21 || MessageTable.startIndex == 22)
			{
				selectPlayerPose(7);
			} else if (MessageTable.startIndex == 23)
			{
				selectPlayerPose(8);
			} else if (MessageTable.startIndex == 24)
			{
				selectPlayerPose(9);
			} else if (MessageTable.startIndex == 25)
			{
				selectPlayerPose(10);
			} else if (MessageTable.startIndex == 26)
			{
				selectPlayerPose(11);
			} else if (MessageTable.startIndex == 27)
			{
				selectPlayerPose(12);
			} else if (MessageTable.startIndex == 28)
			{
				selectPlayerPose(13);
			} else if (MessageTable.startIndex == 29)
			{
				selectPlayerPose(14);
			} else if (MessageTable.startIndex == 30)
			{
				selectPlayerPose(15);
			} else if (MessageTable.startIndex == 31)
			{
				selectPlayerPose(16);
			} else if (MessageTable.startIndex == 32)
			{
				selectPlayerPose(17);
			} else if (MessageTable.startIndex == 33)
			{
				selectPlayerPose(18);
			} else if (MessageTable.startIndex == 34)
			{
				selectPlayerPose(19);
			}
			fading = false;
		}
		barImage.select(14);
		graphics.drawImage(barImage.image, 120, 0, 17);
		drawProgressBar(12, 0, phase);
		drawProgressBar(13, 2, phase);
		drawProgressBar(14, 4, phase);
		drawProgressBar(15, 6, phase);
		drawProgressBar(20, 8, phase);
		drawProgressBar(22, 10, phase);
		drawProgressBar(23, 12, phase);
		// The phase runs 0..8 for the progress-bar animation.
		phase++;
		phase %= 9;
		boolean moving = moveDelay > 0;
		if (moveDelay > 0)
		{
			moveDelay++;
			// moveDelay counts 1 to 5 and then returns to 0. While it is above 0, every node and
			// link is drawn through applyAlpha for those frames.
			if (moveDelay > 5)
			{
				moveDelay = 0;
			}
		}
		if (moving)
		{
			for (int j = 0; j < 20; j++)
			{
				if (j == 3)
				{
					continue;
				}
				// Node 3 has no sprite, so nodes above 3 use index 36 + j - 1. For example, node 4
				// uses sprite 39 and node 2 uses sprite 38.
				barImage.applyAlpha(36 + j + (j > 3 ? -1 : 0), (byte) -1, 100);
				GameCanvas.graphics.drawImage(barImage.image, enemyY[j << 1], enemyY[(j << 1) + 1], 20);
			}

		} else
		{
			for (int j = 0; j < linkFrom.length; j++)
			{
				int neighbor;
				// The link tables number nodes from 4, so node n appears as n + 4. If no link
				// touches the selected node, neighbor stays 0. If it is also node 3 or the
				// selected node itself, it is skipped.
				if (linkFrom[j] == selectedNode + 4)
				{
					neighbor = linkTo[j] - 4;
				} else
				{
					neighbor = 0;
				}
				if (linkTo[j] == selectedNode + 4)
				{
					neighbor = linkFrom[j] - 4;
				}
				if (neighbor == 3)
				{
					continue;
				}
				if (selectedNode == neighbor)
				{
					continue;
				}
				if (!hitFlags[neighbor])
				{
					// Locked nodes are drawn at reduced alpha. Unlocked ones are drawn at full
					// image.
					barImage.setAlpha(36 + neighbor + (neighbor > 3 ? -1 : 0), (byte) 100);
				} else
				{
					barImage.select(36 + neighbor + (neighbor > 3 ? -1 : 0));
				}
				// Nodes whose bit is set in elapsed are skipped here and drawn only on even blink
				// frames below, which makes them blink.
				if ((elapsed >> neighbor & 1) == 0)
				{
					GameCanvas.graphics.drawImage(barImage.image, enemyY[neighbor << 1], enemyY[(neighbor << 1) + 1], 20);
				}
			}

			if (blinkCounter % 2 == 0)
			{
				for (int j = 0; j < 20; j++)
				{
					if ((elapsed >> j & 1) > 0 && j != 3 && j != selectedNode)
					{
						barImage.select(36 + j + (j > 3 ? -1 : 0));
						GameCanvas.graphics.drawImage(barImage.image, enemyY[j << 1], enemyY[(j << 1) + 1], 20);
					}
				}

				if (selectedNode != 3)
				{
					barImage.select(36 + selectedNode + (selectedNode > 3 ? -1 : 0));
					GameCanvas.graphics.drawImage(barImage.image, enemyY[selectedNode << 1], enemyY[(selectedNode << 1) + 1], 20);
				}
			}
			blinkCounter++;
		}
		mapInput:
		{
			if (paused)
			{
				switch (GameCanvas.prevKey)
				{
				case -1:
				case 50:
				case -2:
				case 56:
				case -3:
				case 52:
				case -4:
				case 54:
					break;

				case -5:
				case 53:
					if (actionPressed)
					{
						closeDialog();
						leaveScreen();
					} else
					{
						closeDialog();
					}
					// the cursor is neither drawn nor moved this frame
					break mapInput;
				}
			}
			imageBank.select(10);
			// bobOffset cycles -2..2, and its absolute value gives 2,1,0,1,2, so the cursor
			// bounces up to 2 px.
			GameCanvas.graphics.drawImage(imageBank.image, cursorPos3[selectedNode << 1], cursorPos3[(selectedNode << 1) + 1] - Math.abs(bobOffset), 20);
			bobOffset++;
			if (bobOffset > 2)
			{
				bobOffset = -2;
			}
			int previousNode = selectedNode;
			switch (GameCanvas.prevKey)
			{
			case -7:
				showChoice(MessageTable.dialogMessages[32], true, 111);
				break;

			case -2:
			case 56:
				switch (selectedNode + 4)
				{
				case 11:
				case 15:
				case 14:
				case 5:
				case 6:
				case 13:
				case 18:
				case 17:
				case 23:
					moveDelay = 1;
					selectedNode--;
					break;

				case 20:
					moveDelay = 1;
					selectedNode = 14;
					break;

				case 7:
					moveDelay = 1;
					selectedNode++;
					break;

				case 12:
					moveDelay = 1;
					selectedNode = 3;
					break;
				}
				break;

			case -1:
			case 50:
				switch (selectedNode + 4)
				{
				case 16:
				case 5:
				case 10:
				case 4:
				case 17:
				case 12:
				case 13:
				case 14:
				case 22:
					moveDelay = 1;
					selectedNode++;
					break;

				case 18:
					moveDelay = 1;
					selectedNode = 16;
					break;

				case 7:
					moveDelay = 1;
					selectedNode = 8;
					break;

				case 8:
					moveDelay = 1;
					selectedNode--;
					break;
				}
				break;

			case -3:
			case 52:
				switch (selectedNode + 4)
				{
				case 8:
				case 18:
				case 6:
				case 9:
					moveDelay = 1;
					selectedNode++;
					break;

				case 7:
					moveDelay = 1;
					selectedNode = 12;
					break;

				case 13:
				case 21:
				case 22:
					moveDelay = 1;
					selectedNode--;
					break;

				default:
					break;
				}
				break;

			case -4:
			case 54:
				switch (selectedNode + 4)
				{
				case 9:
				case 19:
				case 7:
				case 23:
				case 10:
					moveDelay = 1;
					selectedNode--;
					break;

				case 12:
				case 21:
				case 20:
					moveDelay = 1;
					selectedNode++;
					break;

				case 16:
					moveDelay = 1;
					selectedNode = 3;
					break;

				default:
					break;
				}
				break;

			case -5:
			case 53:
				host.session.selectedIndex = -1;
				GameConfig.stage = breakpoints[selectedNode];
				(new StringBuffer("U: hàng 1646 iSelMapAddr: ")).append(selectedNode).append(" level:").append(breakpoints[selectedNode]).toString();
				if (MessageTable.startIndex == 111 && GameConfig.stage == 11)
				{
					host.showLevel(33, true);
					// prevKey is set to a value no case matches, so the same key press is not
					// handled again.
					GameCanvas.prevKey = 0xfffffff;
				} else
				{
					host.session.setLevel(5);
					MenuScreen.requestScreen(6);
					host.changeScreen();
				}
				break;

			default:
				break;
			}
			// a move onto a locked node is undone
			if (previousNode != selectedNode && !hitFlags[selectedNode])
			{
				selectedNode = previousNode;
				moveDelay = 0;
			}
		}
		drawNodeLinks();
		drawBubbles();
		ImageUtil.fade(0, 0, 240, 19, 0, 40);
		imageBank.select(21);
		// The title strip holds 13 px rows. Row selectedNode + 3 is shown, for example y = 39 for
		// node 0.
		ImageUtil.drawClipped(imageBank.image, 120, 3, 0, 13 * (selectedNode + 3), 90, 13, 17);
	}

	private void drawNodeLinks()
	{
		boolean moving = moveDelay > 0;
		for (int j = 0; j < linkFrom.length; j++)
		{
			if (moving)
			{
				barImage.applyAlpha(15 + j, (byte) -1, 100);
			} else
			{
				if (linkFrom[j] != selectedNode + 4 && linkTo[j] != selectedNode + 4)
				{
					continue;
				}
				if (hitFlags[linkFrom[j] - 4] && hitFlags[linkTo[j] - 4])
				{
					barImage.select(15 + j);
				} else
				{
					barImage.setAlpha(15 + j, (byte) 100);
				}
			}
			GameCanvas.graphics.drawImage(barImage.image, enemyHealth[j << 1], enemyHealth[(j << 1) + 1], 20);
		}

	}

	private void drawBubbles()
	{
		for (int j = 0; j < 5; j++)
		{
			GameCanvas.graphics.drawImage(barImage.select(34 + bubbleFrame[j]), bubbleX[j], bubbleY[j], 20);
			bubbleX[j] += bubbleSpeed;
		}

		// The bubbles reverse as a group when the last one passes -20 or the middle one passes
		// 260.
		if (bubbleX[4] < -20)
		{
			bubbleSpeed = -bubbleSpeed;
		}
		if (bubbleX[2] > 260)
		{
			bubbleSpeed = -bubbleSpeed;
		}
	}

}

/*
 * Represents a map sprite that keeps its own position, velocity, facing, animation frames, timers
 * and hit, hurt and attack rectangles. It draws itself through a SimpleGroups frame cache plus a
 * static table of Config bins shared by every instance. Setup runs initBins once, then initGroups
 * for the frame cache and switchAnim to build the frames array, since draw and getFrameCount throw
 * without frames. Each tick, callers move the sprite, call locateTile to settle the shadow row and
 * call updateBoxes to rebuild the rectangles from position, velocity and the selected frame's
 * size, then draw. The move methods and isDelayOver share one delay counter.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import game.GameConfig;

public class Sprite2 implements Resolver
{
	public int lastGroundX = -100;
	public int lastGroundY = -100;
	/**
	 * draw decrements this while it is 0 or more, so an idle timer settles at -1.
	 */
	public int blinkTimer = 0;
	public boolean dirty = false;
	public int mode = 0;
	public int shadowX;
	public int shadowY;
	/**
	 * -1 shows no icon; 4 draws a 23 by 22 icon from bin 0 with cycling dots, and 1 to 3 each pick
	 * a 12-pixel-wide column after bin.select(11).
	 */
	public byte overheadIcon = -1;
	public boolean disabled = false;
	public boolean locked;
	public int attackAnimId = 0;
	public int lastAction = -1;
	public boolean hidden = false;
	public boolean standingOnSlope = false;
	public byte layer = 0;
	/**
	 * updateBoxes recomputes the hurt box size from the frame only when this equals 2.
	 */
	public int collisionMode = 8;
	public long spawnTime = System.currentTimeMillis();
	public boolean active = true;
	private int velX;
	private int velY = 0;
	public int originX;
	public int originY;
	public int posX;
	public int posY;
	/**
	 * Starting at -1 makes the first switchAnim call always build a frames array.
	 */
	private int animId = -1;
	private int prevAnimId = -1;
	public int skillAnimId;
	private boolean loaded = false;
	public int tileX;
	public int tileY;
	/**
	 * Stays null until initGroups runs, and draw, the anchor getters and the image size getters
	 * all dereference it.
	 */
	private SimpleGroups groups = null;
	/**
	 * Static, so all instances share the seven bins from initBins, and release on any instance
	 * clears them for every other one.
	 */
	private static Config[] bins = null; 
	/**
	 * A second sprite drawn over this one on each draw call, shifted by overlayDx and overlayDy;
	 * it needs its own groups and frames.
	 */
	public Sprite2 overlay;
	private int overlayDx;
	private int overlayDy;
	private boolean hasShadow = true;
	public boolean shadowAtPosition = false;
	private Image image = null;
	private int shadowWidth = 0;
	private int shadowHeight = 0;
	/**
	 * Tile row the shadow rests on, set by locateTile; draw multiplies it by GameConfig.tileH.
	 */
	private int shadowRow = 0;
	private int shadowOffsetY;
	public int shiftY;
	/**
	 * An overlay built with index -1 plays its animation once and is then unloaded by draw.
	 */
	private int binIndex = 0;
	private String[] dotFrames = new String[] { ".", "..", "...", "" };
	private int dotTick;
	public boolean blinking = false;
	/**
	 * Frame numbers of the current animation as built by switchAnim; frameIndex indexes into this
	 * array.
	 */
	private int[] frames; 
	public int frameIndex; 
	public int direction;
	public int mirror;
	private int cellHeight = 24;
	private int cellWidth = 24;
	/**
	 * These initializers run while posX and posY are still 0, so both cell values start at 0 until
	 * computeRow or computeCol refreshes them.
	 */
	private int cellRows = this.posY / this.cellWidth;
	private int cellCols = this.posX / this.cellHeight;
	public int hitBoxX;
	public int hitBoxY;
	public int hitBoxW;
	public int hitBoxH;
	public int hurtBoxX;
	public int hurtBoxY;
	public int hurtBoxW;
	public int hurtBoxH;
	public int atkBoxX;
	public int atkBoxY;
	public int atkBoxW;
	public int atkBoxH;
	/**
	 * Ticks of suppressed movement, consumed by move, moveWithVelocity, isDelayOver and
	 * decrementDelay.
	 */
	private int delay = 0;
	public int hitFlash = 0;
	/**
	 * Value that resetFlash restores into hitFlash, which draw then counts down.
	 */
	private int defaultFlash = 8;
	   
	/**
	 * Clears the static bins shared by all instances, so getByIndex and getAt fail on any sprite
	 * until initBins runs again, then drops this instance's overlay, shadow image and frame cache
	 * references.
	 */
	public final void release()
	{
		if (bins != null)
		{
			for (int i = 0; i < bins.length; i++)
			{
				// loadBin leaves null entries for bins that failed to load
				if (bins[i] != null)
				{
					bins[i].release();
				}
				bins[i] = null;
			}
		}
		bins = null;
		overlay = null;
		image = null;
		groups = null;
	}
	
	/**
	 * Shadowless sprite on bin 0; the shadow sizes stay 0 and no shadow image is built.
	 */
	public Sprite2()
	{
		this.hasShadow = false;
		this.loaded = true;
		this.binIndex = 0;
		this.overheadIcon = -1;
		overlay = null;
	}
	
	public Sprite2(int binIdx, boolean withShadow)
	{
		this.binIndex = binIdx;
		this.loaded = true;
		this.hasShadow = withShadow;
			
		if ((this.hasShadow) && (this.image == null))
		{
			// Both shadow sizes come from GameConfig tables at the slot given by
			// shadowSizeIndex(binIdx); the image is a filled rectangle of that size passed through
			// ImageUtil.applyAlpha with 40.
			this.shadowWidth = GameConfig.shadowWidths[GameConfig.shadowSizeIndex(binIdx)];
			this.shadowHeight = GameConfig.shadowHeights[GameConfig.shadowSizeIndex(binIdx)];
			this.image = ImageUtil.applyAlpha(ImageUtil.createImage(this.shadowWidth, this.shadowHeight, 0xf5a90), 40);
		}
		this.active = true;
	}
	
	public final void setOverlay(int binIdx)
	{
		// The overlay never has a shadow, and draw shows it only once it has frames, so the caller
		// must still give it groups and an animation.
		this.overlay = new Sprite2(binIdx, false);
		this.overlay.loaded = true;
	}
	
	public final void setOverlayOffset(int dx, int dy)
	{
		this.overlayDx = dx;
		this.overlayDy = dy;
	}
	
	public final void nextFrame()
	{
		// frameIndex is incremented before the null check, so without frames it keeps growing;
		// with 4 frames, index 3 becomes 4 and wraps to 0.
		this.frameIndex ++;
		if (this.frames == null)
		{
			return;
		}

		if (this.frameIndex >= this.frames.length)
		{
			this.frameIndex = 0;
		}
	}
	
	public final int getFrameCount()
	{
		if (this.frames == null)
		{
			throw new NullPointerException();
		}
		return this.frames.length;
	}

	/**
	 * Draws in this order: overhead icon, shadow, the selected frame, the overlay, then debug
	 * rectangles; blinkTimer and hitFlash count down once per call.
	 */
	public final void draw()
	{
		if (this.frames == null)
		{
			throw new NullPointerException();
		}
		// Unloaded sprites return here, before any timer or dotTick advances.
		if (!this.loaded)
		{
			return;
		}
		
		if (this.overheadIcon >= 0)
		{
			// getByIndex throws if bin 0 failed to load or has been released.
			Config bin = getByIndex(0);
			if (this.overheadIcon == 4)
			{
				bin.getImageWithAlpha(12, (byte)-1, 80);
				// Centres the icon on posX: an image 23 wide shifts left by 23 >> 1 = 11, and the
				// icon sits above the frame's anchor height.
				int x = this.posX - MapView.scrollX - (bin.image.getWidth() >> 1);
				int y = this.posY - MapView.scrollY - getAnchorY() - bin.image.getHeight();
				ImageUtil.drawRegion(bin.image, x, y, 0, 0, 23, 22, 20);
				// Each dot string lasts 4 ticks: dotTick 9 gives (9 >> 2) % 4 = 2, the third
				// string.
				int cx = (this.dotTick >> 2) % 4;
				GameCanvas.graphics.setColor(0);
				GameCanvas.graphics.drawString(this.dotFrames[cx], x + 3, y - 5, 20);
			}
			// dotTick counts from 0 to 100 and then restarts at 0, and it advances only while an
			// overhead icon is set.
			if (this.dotTick < 100)
			{
				this.dotTick++;
			}
			else
			{
				this.dotTick = 0;
			}

			if ((this.overheadIcon > 0) && (this.overheadIcon < 4))
			{
				bin.select(11);
				// Column (overheadIcon - 1) * 12 picks the icon, and dotTick % 5 bobs it by 0 to 4
				// pixels.
				ImageUtil.drawRegion(bin.image,  this.posX - MapView.scrollX - 6, this.posY - MapView.scrollY - getAnchorY() - 16 + this.dotTick % 5 - 6, (this.overheadIcon - 1) * 12, 0, 12, 16, 20);
			}
		}
		
		if ((this.hasShadow) && (GameConfig.showShadows))
		{
			// With shadowAtPosition the shadow is centred on the sprite; otherwise it sits on
			// locateTile's row, shifted by shadowOffsetY and shiftY.
			if (this.shadowAtPosition)
			{
				GameCanvas.graphics.drawImage(this.image,
										this.posX - MapView.scrollX - (this.shadowWidth >> 1),
										this.posY - MapView.scrollY - (this.shadowHeight >> 1),
										20);
			}
			else
			{
				GameCanvas.graphics.drawImage(this.image,
										this.posX - MapView.scrollX - (this.shadowWidth >> 1),
										this.shadowRow * GameConfig.tileH - MapView.scrollY + this.shadowOffsetY + this.shiftY,
										20);
			}
		}
		
		if (this.blinkTimer >= 0)
		{
			this.blinkTimer --;
		}
		// The frame must be selected first, because getAnchorX and getAnchorY read the size of
		// whichever frame is now current.
		this.groups.selectFrame(this.frames[this.frameIndex]);
		this.groups.setFrameOffset(this.posX - MapView.scrollX - getAnchorX(), this.posY - MapView.scrollY - getAnchorY(), this.direction);
		
		if ((this.overlay != null) && (this.overlay.frames != null) && (this.overlay.loaded))
		{
			// The overlay advances one frame on each draw call by itself; when this sprite faces
			// direction 0, its horizontal offset is negated to mirror it.
			this.overlay.nextFrame();
			this.overlay.groups.selectFrame(this.overlay.frames[this.overlay.frameIndex]);
			this.overlay.groups.setFrameOffset(this.posX - MapView.scrollX - this.overlay.getAnchorX() + (this.direction == 0 ? -this.overlayDx : this.overlayDx),
									   this.posY - MapView.scrollY - this.overlay.getAnchorY() - this.overlayDy, this.direction);
			
			// One-shot overlays stop on their last frame, which also clears this sprite's blinking
			// flag.
			if ((this.overlay.binIndex == -1) && (this.overlay.frameIndex >= this.overlay.getFrameCount() - 1))
			{
				this.overlay.loaded = false;
				this.blinking = false;
			}
		}
		
		if (this.hitFlash >= 0)
		{
			this.hitFlash--;
		}

		// Debug markers, each toggled by a GameConfig flag: the frame origin, the position point
		// and the three collision boxes.
		if (GameConfig.showFrameOrigin)
		{
			GameCanvas.graphics.setColor(16711935);
			GameCanvas.graphics.fillRect(this.posX - MapView.scrollX - getAnchorX(), this.posY - MapView.scrollY - getAnchorY(), 3, 3);
		}
		
		if (GameConfig.showPositionDot)
		{
			GameCanvas.graphics.setColor(255);
			GameCanvas.graphics.fillRect(this.posX - MapView.scrollX, this.posY - MapView.scrollY, 3, 3);
		}
		
		if (GameConfig.showHitBoxes)
		{
			GameCanvas.graphics.setColor(16776960);
			GameCanvas.graphics.drawRect(this.hitBoxX - MapView.scrollX, this.hitBoxY - MapView.scrollY, this.hitBoxW, this.hitBoxH);
		}
		
		if (GameConfig.showAttackBoxes)
		{
			GameCanvas.graphics.setColor(65280);
			GameCanvas.graphics.drawRect(this.atkBoxX - MapView.scrollX, this.atkBoxY - MapView.scrollY, this.atkBoxW, this.atkBoxH);
		}
		
		if (GameConfig.showHurtBoxes)
		{
			GameCanvas.graphics.setColor(16711680);
			GameCanvas.graphics.drawRect(this.hurtBoxX - MapView.scrollX, this.hurtBoxY - MapView.scrollY, this.hurtBoxW, this.hurtBoxH);
		}
	}
	
	public final void setFrame(int frameIndex)
	{
		// Also throws NullPointerException when no animation has set frames.
		if ((frameIndex < 0) || (frameIndex >= this.frames.length))
		{
			throw new IndexOutOfBoundsException();
		}

		this.frameIndex = frameIndex;
	}
	
	public final int getFrame()
	{
		return this.frameIndex;
	}
	
	public static void initBins(int level)
	{
		try
		{
			// Seven slots are fixed here. A bin that fails to load is left null by loadBin, and
			// any other exception, such as shorter GameConfig tables, leaves the remaining entries
			// null.
			bins = new Config[7];
			for (int i = 0; i < bins.length; i++)
			{
				bins[i] = loadBin(GameConfig.spriteNames[i], GameConfig.spritePreloadCounts[i], GameConfig.spriteImageCacheSizes[i]);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private static Config loadBin(String path, int preloadCount, int imageCacheSize)
	{
		Config bin = null;
		try
		{
			bin = new Config(path, preloadCount, imageCacheSize);
			bin.load();
		}
		catch (Exception e)
		{
			new StringBuffer("initBin ").append(path).append(" error").toString();
			e.printStackTrace();
			bin = null;
		}
		// Returns null when construction or loading failed; getByIndex and getAt throw
		// NullPointerException for such entries.
		return bin;
	}
	
	public final SimpleGroups initGroups(String binName, int slotCount)
	{
		// The cache is created only on the first call; later calls keep it and ignore binName and
		// slotCount.
		if (this.groups == null)
		{
			this.groups = new SimpleGroups(this, binName, slotCount);
		}
		setDirection(0);
		this.hitBoxX = this.posX;
		this.hitBoxY = this.posY;
		// Before any frame is selected these read -1, so a fresh sprite gets a -1 by -1 hit box
		// until setHitBox is called.
		this.hitBoxW = this.groups.getFrameX();
		this.hitBoxH = this.groups.getFrameY();
		
		return this.groups;
	}
	
	public final Config getAt(int unused, int idx)
	{
		if (bins[idx] == null)
		{
			throw new NullPointerException();
		}
		return bins[idx];
	}
	
	public final int getAnchorX()
	{
		// Direction 2 mirrors the anchor across the frame: width 40 and offsetX 12 give 28, while
		// other directions give 12.
		return (this.direction == 2) ? 
				this.groups.getFrameX() - this.groups.getFrameWidth() : this.groups.getFrameWidth();
	}

	public final int getAnchorY()
	{
		// Direction 1 anchors at the frame top; every other direction anchors at offsetY.
		return (this.direction == 1) ? 0 : this.groups.getFrameHeight();
	}

	public final int getDirection()
	{
		return this.direction;
	}

	public final void setDirection(int direction)
	{
		int previousDirection = this.direction;
		this.direction = direction;
	}

	public final int computeRow()
	{
		// Integer division by 24 truncates toward zero, so posY -10 gives row 0 and posY 47 gives
		// row 1.
		this.cellRows = this.posY / this.cellWidth;
		return this.cellRows;
	}

	public final int computeCol()
	{
		this.cellCols = this.posX / this.cellHeight;
		return this.cellCols;
	}
	
	public final int toCol(int pixelX)
	{
		int col = pixelX / this.cellWidth;
		return col;
	}

	public final int toRow(int pixelY) {
		int row = pixelY / this.cellHeight;
		return row;
	}

	public final void setHitBox(int w, int h)
	{
		this.hitBoxW = w;
		this.hitBoxH = h;
	}
	
	public final void setHurtBox(int w, int h)
	{
		this.hurtBoxW = w;
		this.hurtBoxH = h;
	}
	public final void setAtkBox(int w, int h)
	{
		this.atkBoxW = w;
		this.atkBoxH = h;
	}
	
	public final void move(int x, int y)
	{
		// The delay counts down before it is checked: after setDelay(3), the first two calls only
		// count and the third moves. An inactive sprite still consumes delay.
		if (this.delay > 0)
		{
			this.delay--;
		}
		if ((!this.active) || (this.delay > 0))
		{
			return;
		}
		this.posX += x;
		this.posY += y;
	}
	
	public final boolean isDelayOver()
	{
		// Consumes one tick as move does, and reports true once delay reaches 0 or below.
		if (this.delay > 0)
		{
			this.delay--;
		}
		if (this.delay <= 0)
		{
			return true;
		}
		return false;
	}
	
	public final int decrementDelay()
	{
		// The decrement is unconditional, so repeated calls take delay below 0.
		this.delay--;
		return this.delay;
	}
	
	public final void setDelay(int delay)
	{
		// -1 selects GameConfig.defaultDelay; any other value, including other negatives, is
		// stored as given.
		if (delay == -1)
		{
			this.delay = GameConfig.defaultDelay;
		} 
		else
		{
			this.delay = delay;
		}
	}
	
	public final void moveWithVelocity()
	{
		if (this.delay > 0)
		{
			this.delay--;
		}
		if ((!this.active) || (this.delay > 0))
		{
			return;
		}
		this.posX += this.velX;
		this.posY += this.velY;
	}
	
	public final void moveX(int dx)
	{
		this.posX += dx;
	}
	
	public final void moveY(int dy)
	{
		this.posY += dy;
	}
	
	public void updateBoxes(int pathingMode)
	{
		if (this.disabled)
		{
			// -1 in every field marks the boxes of a disabled sprite.
			this.hitBoxX = -1;
			this.hitBoxY = -1;
			this.hitBoxW = -1;
			this.hitBoxH = -1;
			this.hurtBoxX = -1;
			this.hurtBoxY = -1;
			this.hurtBoxW = -1;
			this.hurtBoxH = -1;
			this.atkBoxX = -1;
			this.atkBoxY = -1;
			this.atkBoxW = -1;
			this.atkBoxH = -1;
			return;
		}
		// Mode 8 faces the sprite right (direction 2) when moving right; the other branch reverses
		// this while animId differs from attackAnimId.
		if (pathingMode == 8)
		{
			if (this.velX > 0)
			{
				setDirection(2);
			}
			else if (this.velX < 0)
			{
				setDirection(0);
			}
			// Animations 32 and 33 lift the hit box by the frame's anchor height instead of by
			// hitBoxH.
			int heightOffset = (this.animId == 32) ? getAnchorY() : (this.animId == 33) ? getAnchorY() : this.hitBoxH;
			// The box is centred on posX and pushed one step of velocity ahead: posX 100, hitBoxW
			// 20 and velX 3 give 93.
			this.hitBoxX = this.posX - (this.hitBoxW >> 1) + this.velX;
			this.hitBoxY = this.posY - heightOffset + this.velY;

			if (this.collisionMode == 2)
			{
				// The height is half the frame height, and the width runs from the anchor to one
				// frame edge, chosen by direction.
				this.hurtBoxH = this.groups.getFrameY() >> 1;
				this.hurtBoxW = ((this.direction == 0) ? 
						getAnchorX() : this.groups.getFrameX() - getAnchorX());
			}
			int frameW = this.groups.getFrameX();
			int anchorX = getAnchorX();
			int mirroredX = frameW - getAnchorX();
			int anchorY = getAnchorY();
			int frameH = this.groups.getFrameY();

			// For directions other than 0 this reduces to posX: with frameW 40 and anchorX 12 it
			// is posX - 28 + 28.
			this.hurtBoxX = ((this.direction == 0) ? 
					this.posX - anchorX : this.posX - mirroredX + frameW - anchorX);
			this.hurtBoxY = this.posY - this.hurtBoxH + this.velY;

			// The attack box reaches right of posX when facing direction 2 and left of it
			// otherwise.
			this.atkBoxX = ((this.direction == 2) ? 
					this.posX : this.posX - this.atkBoxW);
			this.atkBoxY = (this.posY - this.atkBoxH);
		}
		else
		{
			// Facing is left alone while the attack animation plays, so the sprite keeps its
			// direction mid-attack.
			if (this.animId != this.attackAnimId)
			{
				if (this.velX < 0)
				{
					setDirection(2);
				}
				else if (this.velX > 0)
				{
					setDirection(0);
				}
			}
			
			int heightOffset = (this.animId == 32) ? getAnchorY() : (this.animId == 33) ? getAnchorY() : this.hitBoxH;

			this.hitBoxX = this.posX - (this.hitBoxW >> 1) + this.velX;
			this.hitBoxY = this.posY - heightOffset + this.velY;
			if (this.collisionMode == 2)
			{
				this.hurtBoxH = this.groups.getFrameY() >> 1;
				this.hurtBoxW = ((this.direction == 2) ? 
						getAnchorX() : this.groups.getFrameX() - getAnchorX());
			}

			int frameW = this.groups.getFrameX();
			int anchorX = getAnchorX();
			int mirroredX = frameW - getAnchorX();

			// Direction 2 places the box mirroredX left of posX; otherwise its right edge lands at
			// posX - anchorX + frameW.
			this.hurtBoxX = ((this.direction == 2) ? 
					this.posX - mirroredX : this.posX - anchorX + frameW - this.hurtBoxW);
			this.hurtBoxY = this.posY - this.hurtBoxH + this.velY;

			// Here the attack box reaches left of posX when facing direction 2, the reverse of
			// mode 8.
			this.atkBoxX = ((this.direction == 2) ? 
					this.posX - this.atkBoxW : this.posX);
			// The attack box is centred vertically at half the anchor height above posY.
			this.atkBoxY = (this.posY - (this.atkBoxH >> 1) - (getAnchorY() >> 1));
		}
	}
	
	public final void setPosition(int x, int y)
	{
		this.posX = x;
		this.posY = y;
	}
	
	public final void setPosX(int x)
	{
		this.posX = x;
	}
	
	public final void setPosY(int y)
	{
		this.posY = y;
	}
	
	public final int getPosX()
	{
		return this.posX;
	}

	public final int getPosY()
	{
		return this.posY;
	}

	public final void setVelX(int vx)
	{
		this.velX = vx;
	}

	/**
	 * Stores vy, capped at 20.
	 */
	public final void setVelY(int vy)
	{
		this.velY = vy;
		if (this.velY > 20)
		{
			this.velY = 20;
		}
	}
	
	public final void setVelocity(int vx, int vy)
	{
		// Unlike setVelY, this stores vy without the cap of 20.
		this.velY = vy;
		this.velX = vx;
	}

	public final int getVelX()
	{
		return this.velX;
	}

	public final int getVelY()
	{
		return this.velY;
	}
	
	public final void setOrigin(int x, int y)
	{
		this.originY = y;
		this.originX = x;
	}

	public final int getAnimId()
	{
		return this.animId;
	}

	public final void setAnim(int animId)
	{
		switchAnim(animId);
	}

	/**
	 * Selecting the same animation again advances one frame; a new one restarts at frame 0 with
	 * frames animFrameRanges[animId][0] onward, animFrameRanges[animId][1] of them.
	 */
	public final void switchAnim(int animId)
	{
		this.prevAnimId = this.animId;
		this.animId = animId;
		// A new animation rebuilds frames: a row {10, 4} gives frames 10, 11, 12 and 13.
		if (this.prevAnimId != animId)
		{
			this.frameIndex = 0;
			this.frames = null;
			this.frames = new int[GameConfig.animFrameRanges[animId][1]];
			for (int i = 0; i < this.frames.length; i++)
			{
				this.frames[i] = (GameConfig.animFrameRanges[animId][0] + i);
			}
		}
		else
		{
			nextFrame();
		}
	}
	
	public final void setLoaded(boolean isLoaded)
	{
		this.loaded = isLoaded;
	}
	
	public final boolean isLoaded()
	{
		return this.loaded;
	}
	
	public final int getImageWidth() {
		return this.groups.getFrameX();
	}

	public final int getImageHeight()
	{
		return this.groups.getFrameY();
	}
	
	
	public final boolean collidesHit(int x, int y, int w, int h)
	{
		return GameCanvas.rectsIntersect(this.hitBoxX, this.hitBoxY, this.hitBoxW, this.hitBoxH, x, y, w, h);
	}
	
	public final boolean collidesHurt(int x, int y, int w, int h)
	{
		return GameCanvas.rectsIntersect(this.hurtBoxX, this.hurtBoxY, this.hurtBoxW, this.hurtBoxH, x, y, w, h);
	}
	
	public final boolean collidesAtk(int x, int y, int w, int h)
	{
		return GameCanvas.rectsIntersect(this.atkBoxX, this.atkBoxY, this.atkBoxW, this.atkBoxH, x, y, w, h);
	}
	
	/**
	 * Finds the tile row the shadow rests on, starting from the sprite's row and going down;
	 * shadowRow stays at rows + 1 when nothing is found.
	 */
	public final void locateTile(MapView camera)
	{
		int row = computeRow();
		int col = computeCol();
		// tileY takes the layer's tile value and tileX takes its tile id at the sprite's cell.
		this.tileY = camera.layer.getTileValue(row, col);
		this.tileX = camera.layer.getTileId(row, col);
		this.shadowRow = (camera.layer.rows + 1);
		// scan downward for the first tile the shadow rests on
		for (int i = row; i < camera.layer.rows; i++)
		{
			// Ids 0 to 4 and 16 to 21 put the shadow on that row with offset 4.
			if ((camera.layer.getTileId(i, col) == 0) || (camera.layer.getTileId(i, col) == 1) || 
				(camera.layer.getTileId(i, col) == 2) || (camera.layer.getTileId(i, col) == 3) || 
				(camera.layer.getTileId(i, col) == 4) || (camera.layer.getTileId(i, col) == 16) || 
				(camera.layer.getTileId(i, col) == 17) || (camera.layer.getTileId(i, col) == 18) || 
				(camera.layer.getTileId(i, col) == 19) || (camera.layer.getTileId(i, col) == 20) || 
				(camera.layer.getTileId(i, col) == 21))
			{
				this.shadowRow = i;
				this.shadowOffsetY = 4;
				break;
			}
			// Slope tiles count only for the half of the tile that posX lies in; in the other half
			// the scan goes on down. If tileW and tileH were 24 and posX sat 18 pixels into a tile
			// with id 9, the offset would be 24 - (18 - 12) - 7 = 11.
			if (((camera.layer.getTileId(i, col) == 10) || (camera.layer.getTileId(i, col) == 9)) && 
					(this.posX - col * GameConfig.tileW >= GameConfig.tileW >> 1))
			{
				this.shadowRow = i;
				this.shadowOffsetY = (GameConfig.tileH - (this.posX - col * GameConfig.tileW - GameConfig.tileW / 2) - 7);
				return;
			}
			else if (((camera.layer.getTileId(i, col) == 8) || (camera.layer.getTileId(i, col) == 11)) && 
					(this.posX - col * GameConfig.tileW <= GameConfig.tileW >> 1))
			{
				this.shadowRow = i;
				this.shadowOffsetY = (-(this.posX - col * GameConfig.tileW) + 5);
				return;
			}
			else if (((camera.layer.getTileId(i, col) == 13) || (camera.layer.getTileId(i, col) == 14)) && 
					(this.posX - col * GameConfig.tileW >= GameConfig.tileW >> 1))
			{
				this.shadowRow = i;
				this.shadowOffsetY = (-(this.posX - col * GameConfig.tileW - (GameConfig.tileH >> 1)) + 2);
				return;
			}
			else if (((camera.layer.getTileId(i, col) == 12) || (camera.layer.getTileId(i, col) == 15)) && 
					(this.posX - col * GameConfig.tileW <= GameConfig.tileW >> 1))
			{
				this.shadowRow = i;
				this.shadowOffsetY = (((GameConfig.tileH >> 1) + (this.posX - col * GameConfig.tileW)) - 7);
				return;
			}
		} 
	}
	
	public final int getTileAt(MapView camera)
	{
		// Also refreshes the cached cell values, as computeRow and computeCol do.
		return camera.layer.getTileValue(computeRow(), computeCol());
	}
	
	public final Config getByIndex(int idx)
	{
		if (bins[idx] == null)
		{
			throw new NullPointerException();
		}
		return bins[idx];
	}
	
	public final void resetFlash()
	{
		// Restores 8 ticks of flash, which draw counts down to -1.
		this.hitFlash = this.defaultFlash;
	}

	public final void startFlash(int ticks)
	{
		this.hitFlash = 10;
	}
}

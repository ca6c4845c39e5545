/*
 * Builds one Config from a data file and serves CompositeSprite frames through selectFrame.
 * selectFrame either reuses a cached sprite or constructs one and loads it from the Config's data
 * at that frame's offset. The draw and size methods act only on the sprite that selectFrame last
 * made current, and do nothing or return -1 or 0 when there is none. release resets and drops
 * every sprite, after which selectFrame refills the slots.
 */
package unnamed;

/**
 * Caches up to slotCount loaded CompositeSprite frames from one DataBin, keyed by the sprite's
 * frameNumber field, and tracks the one currently selected.
 */
public final class SimpleGroups
{
	private CompositeSprite[] slots; 
	
	private CompositeSprite currentFrame;
	
	private int slotCount = 0;

	private int nextSlot = 0;
	
	private Config binData;
	
	private Resolver owner;
	
	public SimpleGroups(Resolver source, String dataFile, int slotCount)
	{
		// Any failure while building or loading the Config is caught here, so construction always
		// goes on to allocate the slot array.
		try
		{
			this.owner = source;
			this.binData = new Config(dataFile);
			this.binData.load();
		}
		catch (Exception e)
		{
			new StringBuffer("error when new SimpleGroups's binData!").append(e.getMessage()).toString();
		}
		
		this.slotCount = slotCount;
		
		// slotCount must be at least 1: with 0 the array is empty, and the eviction step in
		// selectFrame indexes slots[0] and throws.
		this.slots = new CompositeSprite[this.slotCount];
		
		this.currentFrame = null;
	}
	
	public final void release()
	{
		if (this.slots != null)
		{
			for (int i = 0; i < this.slots.length; i ++)
			{
				if (this.slots[i] != null)
				{
					this.slots[i].reset();
					this.slots[i] = null;
				}
			}
		}
		
		// selectFrame keeps currentFrame as a second reference to a slotted sprite, so it is
		// cleared separately here.
		if (this.currentFrame != null)
		{
			this.currentFrame.reset();
			this.currentFrame = null;
		}
	}
	
	public final void setFrameAnchor(int a1, int a2, int p1, int p2)
	{
		if (this.currentFrame == null)
		{
			return;
		}
		
		this.currentFrame.draw(0, 0, 20, 0);
	}
	
	public final void setFrameOffset(int x, int y, int flag)
	{
		if (this.currentFrame == null)
		{
			return;
		}
		this.currentFrame.drawAll(x, y, flag);
	}
	
	public final int getFrameX()
	{
		if (this.currentFrame != null)
		{
			return this.currentFrame.width;
		}
		return -1;
	}
	
	public final int getFrameY()
	{
		if (this.currentFrame != null)
		{
			return this.currentFrame.height;
		}
		return -1;
	}
	
	/**
	 * Sprite2 treats this offsetX as its horizontal anchor; returning 0 when no frame is selected
	 * leaves anchor sums unchanged.
	 */
	public final int getFrameWidth()
	{
		if (this.currentFrame != null)
		{
			return this.currentFrame.offsetX;
		}
		return 0;
	}
	
	public final int getFrameHeight()
	{
		if (this.currentFrame != null)
		{
			return this.currentFrame.offsetY;
		}
		return 0;
	}
	
	/**
	 * Lookup order is the current frame, then a cached slot with matching frameNumber, then the first
	 * empty slot, then eviction.
	 */
	public final CompositeSprite selectFrame(int frameId)
	{
		if (this.currentFrame != null && this.currentFrame.frameNumber == frameId)
		{
			return this.currentFrame;
		}
		
		for (int i = 0; i < this.slotCount; i ++)
		{
			if (this.slots[i] != null && this.slots[i].frameNumber == frameId)
			{
				this.currentFrame = this.slots[i];
				return this.currentFrame;
			}
		}
		
		for (int i = 0; i < this.slotCount; i ++)
		{
			if (this.slots[i] == null)
			{
				this.slots[i] = new CompositeSprite(this.owner, frameId);
				this.slots[i].load(this.binData.getData(), this.binData.getOffset(frameId));
				this.currentFrame = this.slots[i];
				return this.currentFrame;
			}
		}

		// All slots are in use: replace the oldest one in round-robin order
		this.currentFrame = null;
		this.currentFrame = new CompositeSprite(this.owner, frameId);
		this.currentFrame.load(this.binData.getData(), this.binData.getOffset(frameId));
		// This slot is never null here, because eviction is reached only when every slot is
		// filled.
		this.slots[this.nextSlot].reset();
		this.slots[this.nextSlot] = null;
		this.slots[this.nextSlot] = this.currentFrame;
		
		// Worked example: with slotCount 3 and nextSlot 2, nextSlot becomes 3 % 3 = 0, so the next
		// eviction replaces slot 0.
		this.nextSlot ++;
		this.nextSlot %= this.slotCount;
		
		return this.currentFrame;
	}
}

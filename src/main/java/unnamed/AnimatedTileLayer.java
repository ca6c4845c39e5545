/*
 * Extends the tile layer with per-sprite animation data and two extra flat grids read from
 * separate resource slots. Its loadLayer replaces the base loader: it reads the same sprite header
 * and sprite list but no cell grid, sizes every per-sprite array to the sprite count, and resets
 * the viewport's animation state for each sprite. loadTileValues and loadOverlay fill row-major
 * grids where -1 marks an empty cell, and divide the layer's pixel size by their grid size, so
 * they rely on loadLayer having set widthPx and heightPx. drawTiles then advances frame counters
 * and hands each visible sprite to the viewport.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class AnimatedTileLayer extends TileLayer
{
	public int[] currentAnimTypes;
	public int[] animType;
	public int[] animParam;
	private boolean[] spriteVisible;
	private int tileRowCount;
	public int tileCount;
	public int[] tileValues;
	public boolean[] tileVisible;
	public int tileColumnCount;
	private int overlayRowCount;
	public int overlayCount;
	public int[] overlayTiles;
	public int overlayColumnCount;
	private int overlayScrollX;
	private int scrollX;
	private int scrollY;
	private int overlayScrollY;

	public AnimatedTileLayer(Resolver callback, Surface viewport)
	{
		super(callback, viewport);
	}

	protected final void clearData()
	{
		// reset also nulls the resolver and viewport, so no load or draw can follow on this
		// instance.
		super.reset();
		animType = null;
		animParam = null;
		spriteVisible = null;
		currentAnimTypes = null;
		overlayTiles = null;
		tileVisible = null;
	}

	protected final void loadTileValues(int id)
	throws IOException
	{
		Config resource = resources.getAt(5, 0);
		DataInputStream stream = resource.openStreamAt(id);
		byte byteInfo;
		// When the leading byte is zero or negative no grid is read, and the previous row and
		// column counts stay in place for the division below.
		if((byteInfo = stream.readByte()) > 0)
		{
			tileRowCount = stream.readUnsignedShort();
			tileColumnCount = stream.readUnsignedShort();
			tileCount = tileRowCount * tileColumnCount;
			tileValues = new int[tileCount];
			tileVisible = new boolean[tileCount];
			// Every cell starts empty (-1) and visible; only cells named by a record get a value.
			for(int idx = 0; idx < tileValues.length; idx++)
			{
				tileValues[idx] = -1;
				tileVisible[idx] = true;
			}

			int bytesRead = 0;
			int recordCount = stream.readUnsignedShort();
			for(int idx = 0; idx < recordCount; idx++)
			{
				// Each record is a cell index, a 16-bit value and one skipped byte; an index at or
				// beyond tileCount throws ArrayIndexOutOfBoundsException.
				int dataIndex = stream.readUnsignedShort();
				tileValues[dataIndex] = stream.readUnsignedShort();
				stream.readUnsignedByte();
			}

		}

		if(tileColumnCount != 0 && tileRowCount != 0)
		{
			// Pixels per grid cell; a 480-pixel-wide layer with 20 columns gives 24.
			scrollX = super.widthPx / tileColumnCount;
			scrollY = super.heightPx / tileRowCount;
		}
		stream.close();
		resource.closeStream();
	}

	protected final void loadOverlay(int id)
	throws IOException
	{
		Config resource = resources.getAt(4, 0);
		DataInputStream stream = resource.openStreamAt(id);
		byte aByte;
		if((aByte = stream.readByte()) > 0)
		{
			overlayRowCount = stream.readUnsignedShort();
			overlayColumnCount = stream.readUnsignedShort();
			overlayCount = overlayRowCount * overlayColumnCount;
			overlayTiles = new int[overlayCount];
			for(int idx = 0; idx < overlayTiles.length; idx++)
			{
				overlayTiles[idx] = -1;
			}

			int numbTiles = 0;
			int entryCount = stream.readUnsignedShort();
			for(int entry = 0; entry < entryCount; entry++)
			{
				int dataIndex = stream.readUnsignedShort();
				// Overlay records carry a signed byte, so stored values range from -128 to 127 and
				// a stored -1 reads the same as an empty cell.
				overlayTiles[dataIndex] = stream.readByte();
			}

		}
		if(overlayColumnCount != 0 && overlayRowCount != 0)
		{
			overlayScrollX = super.widthPx / overlayColumnCount;
			overlayScrollY = super.heightPx / overlayRowCount;
		}
		stream.close();
		resource.closeStream();
	}

	protected final void loadLayer(int id)
	throws IOException
	{
		Config resource = resources.getAt(0, 0);
		DataInputStream stream = resource.openStreamAt(id);
		super.spriteCount = stream.readUnsignedShort();
		super.widthPx = stream.readUnsignedShort();
		super.heightPx = stream.readUnsignedShort();
		super.dataSize = stream.readInt() & 0xffffff;
		super.spriteIds = new int[super.spriteCount];
		super.spriteSheets = new int[super.spriteCount];
		animType = new int[super.spriteCount];
		spriteVisible = new boolean[super.spriteCount];
		animParam = new int[super.spriteCount];
		super.swayDirection = new int[super.spriteCount];
		super.frameTick = new int[super.spriteCount];
		super.frameIndex = new int[super.spriteCount];
		super.ticksPerFrame = new int[super.spriteCount];
		currentAnimTypes = new int[super.spriteCount];
		super.frames = new int[super.spriteCount][];
		super.frameDx = new int[super.spriteCount][];
		super.frameDy = new int[super.spriteCount][];
		super.frameTimers = new int[super.spriteCount];
		super.animated = new boolean[super.spriteCount];
		super.spriteX = new int[super.spriteCount];
		super.spriteY = new int[super.spriteCount];
		for(int idx = 0; idx < super.spriteCount; idx++)
		{
			super.spriteIds[idx] = stream.readUnsignedShort();
			super.spriteSheets[idx] = stream.readUnsignedByte();
			// A type of -1 means no parameter byte follows; any other type is followed by one
			// signed byte, so this check keeps the stream aligned.
			animType[idx] = stream.readByte();
			animParam[idx] = -1;
			super.frameTimers[idx] = -1;
			if(animType[idx] != -1)
			{
				animParam[idx] = stream.readByte();
			}
			super.spriteX[idx] = stream.readShort();
			super.spriteY[idx] = stream.readShort();
			spriteVisible[idx] = true;
			// Sprites of type 1 start hidden.
			if(animType[idx] == 1)
			{
				spriteVisible[idx] = false;
			}
			super.swayDirection[idx] = 0;
			super.frameTick[idx] = 0;
			super.frameIndex[idx] = 0;
			// Gives 1 for an even Y and 2 for a positive odd Y; for a negative odd Y Java's
			// remainder is -1, giving 0.
			super.ticksPerFrame[idx] = super.spriteY[idx] % 2 + 1;
			currentAnimTypes[idx] = -1;
			viewport.resetAnimType(idx);
		}

		stream.close();
	}

	public final void drawTiles(int x, int y)
	{
		// Sprites are visited from last to first, so lower indexes are drawn over higher ones.
		for(int idx = spriteCount - 1; idx >= 0; idx -= 1)
		{
			// Bit 15 of the sprite id selects the animated path.
			if((spriteIds[idx] >> 15 & 1) == 1)
			{
				if(animated[idx])
				{
					// The counter wraps to 0 after passing 1000 and is taken modulo each offset
					// table's length; frameIndex 7 with three x offsets picks frameDx[idx][1]. A
					// null table adds no offset, and this loader leaves the animated flags false
					// and the offset tables null.
					frameIndex[idx]++;
					if(frameIndex[idx] > 1000)
					{
						frameIndex[idx] = 0;
					}
				}
				if(spriteVisible[idx])
				{
					viewport.drawAnimated(x + (frameDx[idx] == null ? 0 : frameDx[idx][frameIndex[idx] % frameDx[idx].length]), y + (frameDy[idx] == null ? 0 : frameDy[idx][frameIndex[idx] % frameDy[idx].length]), idx);
				}
			}
			else if(spriteVisible[idx])
			{
				viewport.drawStatic(x, y, idx);
			}
		}
	}

	public static int packTileIndex(int tile, int flags)
	{
		// Keeps the low 12 bits of tile and puts 3 bits of flags at bits 12 to 14; tile 5 with
		// flags 3 gives 5 | 0x3000 = 12293. drawLayer reads the same bits back as a sprite's
		// transform.
		return (tile & 0x0FFF) | (flags & 0x07) << 12;
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A tile layer that also holds per-tile animation frames, an overlay grid, and per-sprite
 * animation state.
 */
public final class AnimatedTileLayer extends TileLayer
{
	public int[] frameIds;
	public int[] animType;
	public int[] animParam;
	private boolean[] drawable;
	private int tileCols;
	public int tileCount;
	public int[] tileFrames;
	public boolean[] tileVisible;
	public int tileRows;
	private int overlayCols;
	public int overlayCount;
	public int[] overlayTiles;
	public int overlayRows;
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
		super.reset();
		animType = null;
		animParam = null;
		drawable = null;
		frameIds = null;
		overlayTiles = null;
		tileVisible = null;
	}

	/**
	 * Loads the animation grid only when the leading byte is positive; otherwise the previous grid
	 * and sizes are kept.
	 */
	protected final void loadAnimation(int id)
	throws IOException
	{
		Config resource = resources.getAt(5, 0);
		DataInputStream stream = resource.openStreamAt(id);
		byte byteInfo;
		if((byteInfo = stream.readByte()) > 0)
		{
			tileCols = stream.readUnsignedShort();
			tileRows = stream.readUnsignedShort();
			tileCount = tileCols * tileRows;
			tileFrames = new int[tileCount];
			tileVisible = new boolean[tileCount];
			for(int idx = 0; idx < tileFrames.length; idx++)
			{
				// -1 means the tile has no animation frame.
				tileFrames[idx] = -1;
				tileVisible[idx] = true;
			}

			int bytesRead = 0;
			int numEased = stream.readUnsignedShort();
			// Each entry takes 5 bytes: a cell index, a frame, and one unused byte.
			for(int idx = 0; idx < numEased; idx++)
			{
				int dataIndex = stream.readUnsignedShort();
				tileFrames[dataIndex] = stream.readUnsignedShort();
				stream.readUnsignedByte();
			}

		}

		if(tileRows != 0 && tileCols != 0)
		{
			scrollX = super.widthPx / tileRows;
			scrollY = super.heightPx / tileCols;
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
			overlayCols = stream.readUnsignedShort();
			overlayRows = stream.readUnsignedShort();
			overlayCount = overlayCols * overlayRows;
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
				// A signed byte, so stored values range from -128 to 127.
				overlayTiles[dataIndex] = stream.readByte();
			}

		}
		if(overlayRows != 0 && overlayCols != 0)
		{
			overlayScrollX = super.widthPx / overlayRows;
			overlayScrollY = super.heightPx / overlayCols;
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
		// Only the low 24 bits of the stored int are kept.
		super.dataSize = stream.readInt() & 0xffffff;
		super.spriteIds = new int[super.spriteCount];
		super.spriteLayers = new int[super.spriteCount];
		animType = new int[super.spriteCount];
		drawable = new boolean[super.spriteCount];
		animParam = new int[super.spriteCount];
		super.frameStep = new int[super.spriteCount];
		super.frameTick = new int[super.spriteCount];
		super.frameIndex = new int[super.spriteCount];
		super.frameLimit = new int[super.spriteCount];
		frameIds = new int[super.spriteCount];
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
			super.spriteLayers[idx] = stream.readUnsignedByte();
			animType[idx] = stream.readByte();
			animParam[idx] = -1;
			super.frameTimers[idx] = -1;
			// The parameter byte exists in the stream only when the type is not -1; otherwise it
			// stays -1.
			if(animType[idx] != -1)
			{
				animParam[idx] = stream.readByte();
			}
			super.spriteX[idx] = stream.readShort();
			super.spriteY[idx] = stream.readShort();
			drawable[idx] = true;
			// Type 1 sprites are loaded but start hidden.
			if(animType[idx] == 1)
			{
				drawable[idx] = false;
			}
			super.frameStep[idx] = 0;
			super.frameTick[idx] = 0;
			super.frameIndex[idx] = 0;
			// Gives 1 for an even spriteY and 2 for an odd one. For a negative odd value such as
			// -3, -3 % 2 is -1, so the result is 0.
			super.frameLimit[idx] = super.spriteY[idx] % 2 + 1;
			frameIds[idx] = -1;
			viewport.setMode(idx);
		}

		stream.close();
	}

	public final void drawTiles(int x, int y)
	{
		for(int idx = spriteCount - 1; idx >= 0; idx -= 1)
		{
			// Bit 15 of the id marks an animated sprite.
			if((spriteIds[idx] >> 15 & 1) == 1)
			{
				if(animated[idx])
				{
					frameIndex[idx]++;
					// Wraps the counter so it stays small. The offsets are picked modulo their
					// array length.
					if(frameIndex[idx] > 1000)
					{
						frameIndex[idx] = 0;
					}
				}
				if(drawable[idx])
				{
					viewport.fillAt(x + (frameDx[idx] == null ? 0 : frameDx[idx][frameIndex[idx] % frameDx[idx].length]), y + (frameDy[idx] == null ? 0 : frameDy[idx][frameIndex[idx] % frameDy[idx].length]), idx);
				}
			}
			else if(drawable[idx])
			{
				viewport.setAt(x, y, idx);
			}
		}
	}

	public static int packTileIndex(int tile, int flags)
	{
		// Packs the tile into the low 12 bits and the flags into bits 12 to 14. Tile 5 with flags
		// 3 gives 0x3005.
		return (tile & 0x0FFF) | (flags & 0x07) << 12;
	}
}

/*
 * Holds one map layer: a list of positioned sprites plus an optional grid of image cells, both
 * read from a resource stream and drawn through a viewport. loadLayer parses the header, the
 * sprite list, and then either a sparse or a full cell grid into parallel row-major arrays where
 * -1 marks an empty cell. drawLayer clips to the layer's rectangle, draws only the grid cells the
 * viewport can see, then each sprite whose image box is visible, and finally sets the clip the
 * caller passed. The frame and sway arrays are left for subclasses to allocate.
 */
package unnamed;

import game.GameConfig;
import java.io.DataInputStream;
import java.io.IOException;

public class TileLayer
{
	protected int spriteCount;
	protected int widthPx;
	protected int heightPx;
	protected int dataSize;
	protected int[] spriteIds; // highest bit 1: animated
	protected int[] spriteX;
	protected int[] spriteY;
	protected int[] spriteSheets;
	private int[] cellFrames;
	private int[] cellTransforms;
	private int[] cellSheets;
	private int rowCount;
	private int colCount;
	private int cellCount;
	private int cellWidth;
	private int cellHeight;

	protected int[][] frameDx;

	protected int[][] frameDy;

	public int[][] frames;

	public int[] frameIndex;

	public int[] ticksPerFrame;

	public int[] frameTick;

	public int[] swayDirection;

	public int[] frameTimers;

	public boolean[] animated;

	private Config currentEntry;

	protected Resolver resources;

	protected Surface viewport;

	public TileLayer(Resolver res, Surface viewport)
	{
		resources = res;
		this.viewport = viewport;
	}

	protected final void reset()
	{
		spriteCount = 0;
		widthPx = 0;
		heightPx = 0;
		dataSize = 0;
		rowCount = 0;
		colCount = 0;
		cellCount = 0;
		spriteIds = null;
		spriteX = null;
		spriteY = null;
		spriteSheets = null;
		cellFrames = null;
		cellTransforms = null;
		cellSheets = null;
		resources = null;
		viewport = null;
		frameDx = null;
		frameDy = null;
		frames = null;
		animated = null;
		frameTimers = null;
		frameTick = null;
		swayDirection = null;
	}

	/**
	 * clipX and clipY are world coordinates converted to screen, while clipW and clipH are used as
	 * given; they form the clip set when drawing ends.
	 */
	public final void drawLayer(int x, int y, int clipX, int clipY, int clipW, int clipH)
	{
		if(viewport.isInside(x, y, widthPx, heightPx))
		{
			TileLayer t = this;

			GameCanvas.graphics.setClip(viewport.toScreenX(x), viewport.toScreenY(y), widthPx, heightPx);
			if(t.cellCount != 0)
			{
				// The visible cell range comes from the viewport's screen edges relative to the
				// layer's screen origin; with viewport x 100 and width 240, layer screen x 40 and
				// 24-pixel cells, startCol is 60 / 24 = 2 and endCol is 300 / 24 + 1 = 13, the +1
				// covering a partly visible last cell.
				int startCol = (t.viewport.getX() - t.viewport.toScreenX(x)) / t.cellWidth;
				int startRow = (t.viewport.getY() - t.viewport.toScreenY(y)) / t.cellHeight;
				int endCol = (t.viewport.getX() + t.viewport.getWidth() - t.viewport.toScreenX(x)) / t.cellWidth + 1;
				int endRow = (t.viewport.getY() + t.viewport.getHeight() - t.viewport.toScreenY(y)) / t.cellHeight + 1;
				// Clamping each bound to 0..colCount or 0..rowCount keeps the loops inside the
				// grid; a range lying wholly off the grid collapses to an empty loop.
				if(startCol < 0)
				{
					startCol = 0;
				}
				else if(startCol > t.colCount)
				{
					startCol = t.colCount;
				}
				if(endCol < 0)
				{
					endCol = 0;
				}
				else if(endCol > t.colCount)
				{
					endCol = t.colCount;
				}
				if(startRow < 0)
				{
					startRow = 0;
				}
				else if(startRow > t.rowCount)
				{
					startRow = t.rowCount;
				}
				if(endRow < 0)
				{
					endRow = 0;
				}
				else if(endRow > t.rowCount)
				{
					endRow = t.rowCount;
				}
				int count = 0;
				for(int row = startRow; row < endRow; row++)
				{
					for(int col = startCol; col < endCol; col++)
					{
						int cellIndex = row * t.colCount + col;
						if(t.cellFrames[cellIndex] != -1)
						{

							t.currentEntry = t.resources.getAt(2, t.cellSheets[cellIndex]);
							// The alpha argument depends on the stage: 6 for stages 66 to 83, 5
							// for 12 to 28, otherwise -1; each cell's position is its grid offset
							// added to the layer origin.
							GameCanvas.drawTransformed(t.currentEntry.getImageWithAlpha(t.cellFrames[cellIndex], (byte)(GameConfig.stage >= 66 && GameConfig.stage <=83?6:(GameConfig.stage >= 12 && GameConfig.stage < 29?5:-1)), 100), t.viewport.toScreenX(x + col * t.cellWidth), t.viewport.toScreenY(y + row * t.cellHeight), t.cellTransforms[cellIndex]);
						}
					}

				}

			}
			int count = 0;
			// Sprites are drawn from last to first, so index 0 ends up on top.
			for(int idx = spriteCount - 1; idx >= 0; idx--)
			{
				// Sprite ids hold the frame in the low 10 bits and the transform in bits 12 to 14.
				int frameId = spriteIds[idx] & 0x3ff;
				currentEntry = resources.getAt(2, spriteSheets[idx]);

				// Sprites whose frame box lies outside the viewport are skipped before any image
				// is fetched.
				if(viewport.isInside(x + spriteX[idx], y + spriteY[idx], currentEntry.getWidth(frameId), currentEntry.getHeight(frameId)))
				{
					currentEntry.getImageWithAlpha(frameId, (byte)(GameConfig.stage >= 66 && GameConfig.stage <=83?6:(GameConfig.stage >= 12 && GameConfig.stage < 29?5:-1)), 100);
					GameCanvas.drawTransformed(currentEntry.image, viewport.toScreenX(x + spriteX[idx]), viewport.toScreenY(y + spriteY[idx]), spriteIds[idx] >> 12 & 7);
				}
			}

			GameCanvas.graphics.setClip(viewport.toScreenX(clipX), viewport.toScreenY(clipY), clipW, clipH);
		}
	}

	public final int getWidth()
	{
		return widthPx;
	}

	public final int getHeight()
	{
		return heightPx;
	}

	/**
	 * Any exception is caught and printed, so this method returns normally after a bad read, with
	 * the fields filled only as far as parsing got.
	 */
	protected void loadLayer(int id)
	throws IOException
	{
		try{
		Config resource = resources.getAt(0, 0);
		DataInputStream stream = resource.openStreamAt(id);

		spriteCount = stream.readUnsignedShort();
		widthPx = stream.readUnsignedShort();
		heightPx = stream.readUnsignedShort();
		// Only the low 24 bits of the int are kept.
		dataSize = stream.readInt() & 0xffffff;

		spriteIds = new int[spriteCount];
		spriteSheets = new int[spriteCount];
		spriteX = new int[spriteCount];
		spriteY = new int[spriteCount];
		for(int idx = 0; idx < spriteCount; idx++)
		{
			spriteIds[idx] = stream.readUnsignedShort();	//このレイヤに何番と何番の画像を使うか
			spriteSheets[idx] = stream.readUnsignedByte();		//レイヤに描く インデックス[spriteSheets]のリソースを使う
			spriteX[idx] = stream.readShort();
			spriteY[idx] = stream.readShort();
		}

		// Number of cell records that follow; zero means the layer has no grid.
		int tileCount = stream.readUnsignedShort();
		cellWidth = 0;
		cellHeight = 0;
		colCount = 0;
		rowCount = 0;
		int type = 0;

		if(tileCount > 0)
		{
			type = stream.readByte(); /// whether the entire set of tiles is present
			cellWidth = stream.readUnsignedByte();/// 左右の大きさ（Ｘ）
			cellHeight = stream.readUnsignedByte();/// 上下の大きさ（Ｙ）
			// Column and row counts round up, so a 250-pixel width with 24-pixel cells gives 10
			// plus 1 = 11 columns.
			colCount = widthPx / cellWidth; ///レイヤ上Ｘの数
			if(widthPx % cellWidth != 0)
			{
				colCount++;
			}
			rowCount = heightPx / cellHeight; ///レイヤ上Ｙの数
			if(heightPx % cellHeight != 0)
			{
				rowCount++;
			}
		} else
		{
			// Without cell records the cell size falls back to the game's tile size, but both
			// counts stay 0, so cellCount is 0 and drawLayer skips the grid.
			cellWidth = GameConfig.tileW;
			cellHeight = GameConfig.tileH;
		}
		cellCount = colCount * rowCount;///レイヤ上の全座標の数
		cellFrames = new int[cellCount];//==-1
		cellSheets = new int[cellCount];
		cellTransforms = new int[cellCount];
		for(int idx = 0; idx < cellCount; idx++)
		{
			cellFrames[idx] = -1;
		}

		// Type 0 gives sparse records of cell index, packed value and sheet byte; any other type
		// lists every cell in row-major order.
		if(type == 0)	/// tilesetは部分的
		{
			for(int idx = 0; idx < tileCount; idx++)
			{
				int tileId = stream.readUnsignedShort(); ///そのタイルのＩＤ（レイヤ上の順番）
				cellFrames[tileId] = stream.readUnsignedShort();///resourcesに硬く画像の種類
				// The top 4 bits of the packed value are the transform and the low 12 the frame;
				// 0x2005 gives transform 2, frame 5.
				cellTransforms[tileId] = (cellFrames[tileId] >> 12) & 0xf;
				cellFrames[tileId] &= 0xfff;
				cellSheets[tileId] = stream.readUnsignedByte();///resourcesに硬く回転番号
			}

		} else
		{
			for(int idx = 0; idx < cellCount; idx++) /// whole tileset
			{
				cellFrames[idx] = stream.readUnsignedShort();
				// 65535 marks an empty cell and has no sheet byte after it, so this check must
				// come before the sheet read to keep the stream aligned.
				if(cellFrames[idx] == 65535)
				{
					cellFrames[idx] = -1;
				}
				else
				{
					cellTransforms[idx] = (cellFrames[idx] >> 12) & 0xf;
					cellFrames[idx] &= 0xfff;
					cellSheets[idx] = stream.readUnsignedByte();
				}
			}

		}
		stream.close();
		resource.closeStream();
		}catch(Exception ex){ex.printStackTrace();}
	}

	public TileLayer()
	{
	}
}

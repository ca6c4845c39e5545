/*
 * Moves one entity for a frame and resolves it against the map's tile collision codes, read
 * through mapView.layer.getTileValue(row, column). Gravity is added to the entity's Y velocity
 * first, but the direction tests use the velocities read before that. Horizontal motion is
 * resolved first, then vertical: upward movement checks the box's top edge, while downward
 * movement steps pixel by pixel, landing on slopes under the entity's centre X or on the top of
 * half-height solid tiles under its box. The entity's onGround and standingOnSlope flags carry
 * state between calls, and its last grounded position is stored at the end.
 */
package unnamed;

import game.GameConfig;

public final class TileMover
{
	/**
	 * Copied from the game config once, when the class initialises.
	 */
	private static int tileWidth = GameConfig.tileW;
	private static int tileHeight = GameConfig.tileH;

	public static void moveWithCollision(MovingEntity object, MapView mapView)
	{
		int velX = object.getVelX();
		int velY = object.getVelY();
		int boxW = object.hitBoxW;
		int boxH = object.hitBoxH;
		// Position X is the box's horizontal centre and position Y its bottom edge, as the left
		// and top computations here show.
		int left = object.getPosX() - boxW / 2;		/// 左端X座標
		int posY = object.getPosY();

		// From here object.getVelY() includes gravity, while the local velY still holds the value
		// from the start of the call.
		object.setVelY(velY + GameConfig.gravity);
		object.setHitBox(boxW, boxH);

		int tile = -1;
		int tileRow = 0;
		int tileCol = 0;

		if(velX > 0)// +X方向へ移動する場合
		{
			boolean hitRight = false;
			// A 1-pixel probe walks down the box's height just beyond its right edge at the next
			// X, skipping the top and bottom pixel rows; as used here, toCol turns a Y into the
			// row index and toRow an X into the column index.
			for(int y = object.getPosY() - boxH + 1; y < object.getPosY() - 1; y++)
			{
				tileRow = object.toCol(y); ///このオブジェクトの（１ｐｘ幅の）体の高さ
				tileCol = object.toRow(left + boxW + velX);///このオブジェクトの（１ｐｘ幅の）体の次のＸの位置（描画座標）
				tile = mapView.layer.getTileValue(tileRow, tileCol);

				// Only codes 1, 3 and 5 block rightward movement; for codes 1 and 3 the solid
				// rectangle starts after solidInsetLeft and halfway down the tile.
				switch(tile)
				{
				case 1: // '\001'
				case 3: // '\003'
				case 5: // '\005'
					if(overlaps(left + boxW + velX, y, 1, 1, tileCol * tileWidth + TileMover.solidInsetLeft(tile), tileRow * tileHeight + TileMover.halfTileOffset(tile), tileWidth - TileMover.solidInsetLeft(tile) - TileMover.solidInsetRight(tile), tileHeight - TileMover.halfTileOffset(tile)))
					{
						hitRight = true;
					}
					break;
				}
				if(hitRight)
				{
					break;
				}
			}

			// When isDelayOver is false, X does not change in this call.
			if (object.isDelayOver())
			{
				if(hitRight)
				{
					// Snaps the box's right edge to the solid part's left edge; with tileCol 4,
					// 24-pixel tiles, code 1 and a 10-pixel box this gives 96 + 18 - 5 = 109.
					object.setPosX(tileCol *tileWidth + TileMover.solidInsetLeft(tile) - boxW / 2);
					object.setVelX(0);
				}
				else
				{
					object.setPosX(object.getPosX() + object.getVelX());
				}
			}
		}
		else if(velX < 0)
		{
			boolean hitLeft = false;
			for(int y = object.getPosY() - boxH + 1; y < object.getPosY() - 1; y++)
			{
				tileRow = object.toCol(y);
				tileCol = object.toRow(left + velX);
				tile = mapView.layer.getTileValue(tileRow, tileCol);
				// Codes 2, 4 and 6 block leftward movement, mirroring the right case.
				switch(tile)
				{
				case 2: // '\002'
				case 4: // '\004'
				case 6: // '\006'
					if(overlaps(left + velX, y, 1, 1, tileCol * tileWidth + TileMover.solidInsetLeft(tile), tileRow * tileHeight + TileMover.halfTileOffset(tile), tileWidth - TileMover.solidInsetLeft(tile) - TileMover.solidInsetRight(tile), tileHeight - TileMover.halfTileOffset(tile)))
					{
						hitLeft = true;
					}
					break;
				}
				if(hitLeft)
				{
					break;
				}
			}

			if (object.isDelayOver())
			{
				if(hitLeft)
				{
					// Places the box's left edge at the solid part's right edge.
					object.setPosX(tileCol * tileWidth + tileWidth - TileMover.solidInsetRight(tile) + boxW / 2);
					object.setVelX(0);
				}
				else
				{
					object.setPosX(object.getPosX() + object.getVelX());
				}
			}
		}
		int boxLeft = object.getPosX() - boxW / 2;
		int boxTop = object.getPosY() - boxH;
		if(velY < 0)
		{
			// Moving up clears both grounded flags, so a jump leaves the ground at once.
			object.standingOnSlope = false;
			object.onGround = false;
			boolean hitTop = false;
			for(int x = boxLeft; x < boxLeft + boxW; x++)
			{
				tileRow = object.toCol(boxTop + velY);
				int col = object.toRow(x);
				tile = mapView.layer.getTileValue(tileRow, col);
				switch(tile)
				{
				case 7: // '\007'
					// Only code 7 blocks upward movement.
					if(overlaps(x, boxTop + velY, 1, 1, col * tileWidth + TileMover.solidInsetLeft(tile), tileRow * tileHeight + TileMover.halfTileOffset(tile), tileWidth - TileMover.solidInsetLeft(tile) - TileMover.solidInsetRight(tile), tileHeight - TileMover.halfTileOffset(tile)))
					{
						hitTop = true;
					}
					break;
				}
				if(hitTop)
				{
					break;
				}
			}

			if(hitTop)
			{
				// Puts the box's top at the bottom of the hit tile row.
				object.setPosY(tileRow * tileHeight + tileHeight + boxH);
				object.setVelY(0);
			}
			else
			{
				object.setPosY(object.getPosY() + object.getVelY());
			}
		}
		else if(velY >= 0)
		{
			// Caps the stored fall speed at one tile height per call; the step count below uses
			// the local velY.
			if(object.getVelY() > GameConfig.tileH)
			{
				object.setVelY(GameConfig.tileH);
			}

			boolean landed = false;
			int landY = 0;

			if(velY == 0)
			{
				// A resting entity still probes one pixel below its feet so that it stays
				// grounded.
				velY = 1;
			}
			int step;
			// Each step probes one pixel lower, and the first landing ends the scan, so the
			// nearest surface wins.
			for(step = 0; step < velY; step++)
			{
				int row = object.toCol(object.getPosY() + step);
				int col = object.toRow(object.getPosX());
				tile = mapView.layer.getTileValue(row, col);

				boolean onSlope = false;

				switch(tile)
				{
				case 8: // '\b'
				case 9: // '\t'
				case 10: // '\n'
				case 11: // '\013'
				case 12: // '\f'
				case 13: // '\r'
				case 14: // '\016'
				case 15: // '\017'
					onSlope = true;
				}

				if(onSlope)
				{
					switch(tile)
					{
					// slope tiles
					case 11: // '\013'
					case 8: // '\b'
						// Slope surfaces are lines of slope 1 through the cell, measured at the
						// entity's centre X; for codes 8 and 11 with row 3, 24-pixel tiles and the
						// centre 6 pixels into the cell, landY is 72 + 12 - 6 = 78.
						landY = row * tileHeight + tileHeight / 2;
						landY -= object.getPosX() - col * tileWidth;/// 左端座標 - タイルの位置
						landed = true;
						object.standingOnSlope = true;
						break;

					case 10: // '\n'
					case 9: // '\t'
						landY = row * tileHeight + tileHeight;
						landY -= object.getPosX() - col * tileWidth - tileWidth / 2;
						landed = true;
						object.standingOnSlope = true;
						break;

					case 15: // '\017'
					case 12: // '\f'
						landY = row * tileHeight + tileHeight / 2;
						landY += object.getPosX() - col * tileWidth;
						landed = true;
						object.standingOnSlope = true;
						break;

					case 14: // '\016'
					case 13: // '\r'
						landY = row * tileHeight + (object.getPosX() - col * tileWidth - tileWidth / 2);
						landed = true;
						object.standingOnSlope = true;
						break;
					}
				}

				if(landed)
				{
					// Only a slope can have set landed at this point.
					object.standingOnSlope = true;
					break;
				}
				// Code 22 only sets the entity's touchedDeathTile flag; it does not stop the fall.
				if(tile == 22)
				{
					object.touchedDeathTile = true;
				}
				int bodyRow = object.toCol(object.getPosY() + step);///このオブジェクトの（１ｐｘ幅の）体の高さ

				// Every column of the box is tested against the row at this step.
				for(int x = boxLeft; x < boxLeft + boxW; x++)
				{
					int bodyCol = object.toRow(x);///このオブジェクトの（１ｐｘ幅の）体のＸの位置
					tile = mapView.layer.getTileValue(bodyRow, bodyCol);
					boolean solid = false;

					switch(tile)
					{
					case 16: // '\020'
					case 17: // '\021'
					case 18: // '\022'
					case 19: // '\023'
					case 20: // '\024'
					case 21: // '\025'
					case 0: // '\0'
					case 1: // '\001'
					case 2: // '\002'
					case 3: // '\003'
					case 4: // '\004'
						solid = true;
						break;

					default:
						break;
					}

					if(solid)
					{
						// While standingOnSlope is set, any solid tile lands the entity at once on
						// its half-height top without the overlap test, and the slope flag is
						// cleared.
						if(object.standingOnSlope)
						{
							landY = bodyRow * tileHeight + TileMover.halfTileOffset(tile);
							landed = true;
							object.standingOnSlope = false;
							break;
						}

						// The target is a 1-pixel-high strip along the solid top, so only a probe
						// on or next to that line lands.
						if(overlaps(x, object.getPosY() + step, 1, 1, bodyCol * tileWidth + TileMover.solidInsetLeft(tile), bodyRow * tileHeight + TileMover.halfTileOffset(tile), tileWidth - TileMover.solidInsetLeft(tile) - TileMover.solidInsetRight(tile), 1))
						{
							landY = bodyRow * tileHeight + TileMover.halfTileOffset(tile);
							landed = true;
							break;
						}
					}
				}

				if(landed)
				{
					break;
				}
			}

			if(landed)
			{
				// onGround serves as a landed-last-step flag, so X velocity is cleared only on the
				// first landing step.
				if(!object.onGround)
				{
					if(!GameConfig.keyDown[4] && !GameConfig.keyDown[6] && !object.keepMomentum)
					{
						object.setVelX(0);
					}
					object.onGround = true;
				}
				object.setPosY(landY);
				object.setVelY(0);
			}
			else
			{
				object.onGround = false;
				// No surface was found within the probed steps, so the entity falls by the
				// gravity-adjusted, capped velocity.
				object.setPosY(object.getPosY() + object.getVelY());
			}
		}
		int tmpVX = object.getVelX();
		int tmpVY = object.getVelY();
		// Records the last position where the entity stood on ground or a slope.
		if(object.onGround || object.standingOnSlope)
		{
			object.lastGroundX = object.posX;
			object.lastGroundY = object.posY;
		}
	}

	/**
	 * Pixels trimmed from the left of a tile's solid rectangle: 18 for codes 1 and 16, 20 for 3
	 * and 18; code 5 and all unlisted codes use 0.
	 */
	private static int solidInsetLeft(int tile)
	{
		switch (tile)
		{
		default:
			return 0;

		case 1: // '\001'
		case 16: // '\020'
			return 18;

		case 3: // '\003'
		case 18: // '\022'
			return 20;

		case 5: // '\005'
			return 0;
		}
	}

	/**
	 * Pixels trimmed from the right: 10 for codes 2 and 17, 20 for 4 and 19, otherwise 0.
	 */
	private static int solidInsetRight(int tile)
	{
		switch (tile)
		{
		default:
			return 0;

		case 2: // '\002'
		case 17: // '\021'
			return 10;

		case 4: // '\004'
		case 19: // '\023'
			return 20;

		case 6: // '\006'
			return 0;
		}
	}

	/**
	 * For codes 0 to 4 and 16 to 21 the solid part starts halfway down the cell, so their top
	 * surface is at row * tileHeight + tileHeight / 2.
	 */
	private static int halfTileOffset(int tile)
	{
		switch (tile)
		{
		default:
			return 0;

		case 0: // '\0'
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 16: // '\020'
		case 17: // '\021'
		case 18: // '\022'
		case 19: // '\023'
		case 20: // '\024'
		case 21: // '\025'
			return tileHeight / 2;
		}
	}

	// the probe is always treated as 1x1, whatever pointW/pointH say
	private static boolean overlaps(int pointX, int pointY, int pointW, int pointH, int rectX, int rectY, int rectW, int rectH)
	{
		// A zero-width or zero-height rectangle never overlaps.
		if((rectW == 0) || (rectH == 0))
		{
			return false;
		}
		// Edges are inclusive with a one-pixel margin: a point overlaps when rectX - 1 <= pointX
		// <= rectX + rectW, so with rectX 18 and rectW 6 any pointX from 17 to 24 counts.
		if(((pointX > rectX + rectW) || (pointX + 1 < rectX)) || ((pointY > rectY + rectH) || (pointY + 1 < rectY)))
		{
			return false;
		} else
		{
			return true;
		}
	}
}

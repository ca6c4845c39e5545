package unnamed;

/**
 * A sprite that TileMover can move: it adds the landing and kill-tile flags and the attack hit
 * point shared by enemies and party characters.
 */
public class MovingEntity extends Sprite2
{
	// set by TileMover while the entity stands on ground
	public boolean onGround = false;
	// set by TileMover when the entity touches tile 22
	public boolean touchedDeathTile = false;
	// keeps the X velocity when the entity lands
	public boolean keepMomentum = false;
	// the action state that BattleScene drives; 0 is standing
	public int state;
	/**
	 * Where an attack strikes. BattleScene places the partner's skill hurt box at hitX, hitY.
	 */
	public int hitX;
	public int hitY;

	public MovingEntity()
	{
	}

	public MovingEntity(int binIdx, boolean withShadow)
	{
		super(binIdx, withShadow);
	}
}

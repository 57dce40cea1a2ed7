package unnamed;

final class PositionState
{

	/**
	 * Indices start at -1, meaning none selected.
	 */
	protected int xIndex;
	protected int yIndex;
	protected int zIndex;
	protected int flags;

	protected BoundedCounter position;
	protected BoundedCounter velocity;
	protected BoundedCounter acceleration;

	PositionState(SaveSlotPanel panel)
	{
		xIndex = -1;
		yIndex = -1;
		zIndex = -1;
		flags = 0;
		position = new BoundedCounter(0, 0, 0);
		velocity = new BoundedCounter(0, 0, 0);
		acceleration = new BoundedCounter(0, 0, 0);
	}
}

/*
 * Holds a unit snapshot: kind, grade and camp start at -1, level starts at 0, and the hp, mp and
 * exp counters start empty.
 */
package unnamed;

final class PositionState
{

	protected int kind;
	protected int grade;
	protected int camp;
	protected int level;

	protected BoundedCounter hp;
	protected BoundedCounter mp;
	protected BoundedCounter exp;

	PositionState(SaveSlotPanel panel)
	{
		kind = -1;
		grade = -1;
		camp = -1;
		level = 0;
		hp = new BoundedCounter(0, 0, 0);
		mp = new BoundedCounter(0, 0, 0);
		exp = new BoundedCounter(0, 0, 0);
	}
}

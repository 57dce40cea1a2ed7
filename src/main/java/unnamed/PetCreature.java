package unnamed;

/**
 * Pet whose stats grow with age and are taken from the stat table by lastMove and mode.
 */
public final class PetCreature extends Unit {
	public PetCreature(byte group, int index) {
		super(group, index);
        int row = index;
        PetCreature pet = this;
        // Nine status slots, filled by recalcStats.
        this.attributes = new int[9];
        pet.healthBar = new BoundedCounter(0, 0, 0);
        pet.energyBar = new BoundedCounter(0, 0, 0);
		pet.label = NpcTable.npcNames[row][0];
		pet.age = 1;
		// At age 1 this gives max 35; updateExp later resets max to age * 5 + age * age * 3, so
		// age 2 gives 22.
		pet.animation = new BoundedCounter(0, pet.age * 20 + pet.age * pet.age * 15, 0);
		pet.lastMove = NpcTable.attributes[row][5];
		pet.camp = NpcTable.attributes[row][6];
		pet.attributes[6] = 600;
		// Must run after the bars exist, because it sets both of them.
		pet.recalcStats();
        this.createNameplate(".md", null);
        this.nameplate.New(0);
        this.initActionQueue();
		// Each call adds a skill and binds the most recent entry in the skills list, so they must
		// run one after the other.
		pet.performAction(NpcTable.attributes[index][7]);
		pet.performAction(NpcTable.attributes[index][8]);
	}

	public final void performAction(int skillId) {
        super.enqueueAction(skillId, (byte) 0, (byte) 1);
        ((Skill) this.skills.get(this.skills.size() - 1).value).setSlot(this.getNextStep());
        ((Skill) this.skills.get(this.skills.size() - 1).value).placeIcon();
	}

	/**
	 * A pet put back to a level (归元露 returns it to level 1) has the stats of that level.
	 */
	public final void setAge(int age) {
		this.age = age;
		this.recalcStats();
		this.updateExp();
	}

	public final void advanceAge() {
		++this.age;
		this.recalcStats();
		this.updateExp();
	}

	/**
	 * Lowering max does not lower a value already stored in the timer.
	 */
	public final void updateExp() {
		this.animation.setMax(this.age * 5 + this.age * this.age * 3);
	}

	public final void setMode(int mode) {
		this.camp = mode;
		this.recalcStats();
	}

	public final void setLastMove(int lastMove) {
		this.lastMove = lastMove;
		this.recalcStats();
	}

	private void recalcStats() {
		// Multiplying by age means age 0 would zero every stat.
		this.attributes[0] = Unit.getStatTable()[this.lastMove][this.camp][0] * this.age;
		this.attributes[1] = Unit.getStatTable()[this.lastMove][this.camp][1] * this.age;
		this.attributes[2] = Unit.getStatTable()[this.lastMove][this.camp][2] * this.age;
		this.attributes[3] = Unit.getStatTable()[this.lastMove][this.camp][3] * this.age;
		this.attributes[8] = 2000 + Unit.getStatTable()[this.lastMove][this.camp][2] * 100 * this.age;
		this.attributes[7] = 2000 + Unit.getStatTable()[this.lastMove][this.camp][2] * 100 * this.age;
		this.attributes[6] = 600 + Unit.getStatTable()[this.lastMove][this.camp][2] * 5 * this.age;
		// Attack term doubled by the shift, then plus 10; a table value of 3 at age 2 gives 22.
		this.attributes[4] = 10 + (Unit.getStatTable()[this.lastMove][this.camp][0] * this.age << 1);
		this.attributes[5] = 2 + Unit.getStatTable()[this.lastMove][this.camp][3] * this.age / 4;
		// Each bar is refilled to max - 1, because setValue clamps below max.
		this.healthBar.setMax(Unit.getStatTable()[this.lastMove][this.camp][3] * 10 * this.age + 30);
		this.healthBar.setValue(this.healthBar.getMax());
		this.energyBar.setMax(Unit.getStatTable()[this.lastMove][this.camp][1] * 5 * this.age + 80);
		this.energyBar.setValue(this.energyBar.getMax());
	}

	// Names the callers use for the members above
	public final int[] getStats() { return getAttributes(); }
	public final BoundedCounter getHpBar() { return getHealthBar(); }
	public final BoundedCounter getMpBar() { return getEnergyBar(); }
	public final BoundedCounter getExpBar() { return getAnimation(); }
	public final int getElement() { return getCamp(); }
	public final void elementBonus(int element) { setMode(element); }
	public final int getType() { return getLastMove(); }
	public final void applyBuffs(int tier) { setLastMove(tier); }
}

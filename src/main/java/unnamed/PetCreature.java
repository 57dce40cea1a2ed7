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
        this.statusFlag = new int[9];
        pet.healthBar = new BoundedCounter(0, 0, 0);
        pet.energyBar = new BoundedCounter(0, 0, 0);
		pet.sprite = NpcTable.spriteIds[row][0];
		pet.age = 1;
		// At age 1 this gives max 35; updateExp later resets max to age * 5 + age * age * 3, so
		// age 2 gives 22.
		pet.timer = new BoundedCounter(0, pet.age * 20 + pet.age * pet.age * 15, 0);
		pet.lastMove = NpcTable.attributes[row][5];
		pet.mode = NpcTable.attributes[row][6];
		pet.statusFlag[6] = 600;
		// Must run after the bars exist, because it sets both of them.
		pet.recalcStats();
        this.loadData(".md", null);
        this.animation.setFrame(0);
        this.initActionQueue();
		// Each call adds a skill and binds the most recent entry in the skills list, so they must
		// run one after the other.
		pet.performAction(NpcTable.attributes[index][7]);
		pet.performAction(NpcTable.attributes[index][8]);
	}

	public final void performAction(int skillId) {
        super.learnSkill(skillId, (byte) 0, (byte) 1);
        ((Skill) this.skills.get(this.skills.size() - 1).kind).bind(this.getGetNextStep());
        ((Skill) this.skills.get(this.skills.size() - 1).kind).reset();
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
		this.timer.setMax(this.age * 5 + this.age * this.age * 3);
	}

	public final void setMode(int mode) {
		this.mode = mode;
		this.recalcStats();
	}

	public final void setLastMove(int lastMove) {
		this.lastMove = lastMove;
		this.recalcStats();
	}

	private void recalcStats() {
		// Multiplying by age means age 0 would zero every stat.
		this.statusFlag[0] = Unit.getStatTable()[this.lastMove][this.mode][0] * this.age;
		this.statusFlag[1] = Unit.getStatTable()[this.lastMove][this.mode][1] * this.age;
		this.statusFlag[2] = Unit.getStatTable()[this.lastMove][this.mode][2] * this.age;
		this.statusFlag[3] = Unit.getStatTable()[this.lastMove][this.mode][3] * this.age;
		this.statusFlag[8] = 2000 + Unit.getStatTable()[this.lastMove][this.mode][2] * 100 * this.age;
		this.statusFlag[7] = 2000 + Unit.getStatTable()[this.lastMove][this.mode][2] * 100 * this.age;
		this.statusFlag[6] = 600 + Unit.getStatTable()[this.lastMove][this.mode][2] * 5 * this.age;
		// Attack term doubled by the shift, then plus 10; a table value of 3 at age 2 gives 22.
		this.statusFlag[4] = 10 + (Unit.getStatTable()[this.lastMove][this.mode][0] * this.age << 1);
		this.statusFlag[5] = 2 + Unit.getStatTable()[this.lastMove][this.mode][3] * this.age / 4;
		// Each bar is refilled to max - 1, because setValue clamps below max.
		this.healthBar.setMax(Unit.getStatTable()[this.lastMove][this.mode][3] * 10 * this.age + 30);
		this.healthBar.setValue(this.healthBar.getMax());
		this.energyBar.setMax(Unit.getStatTable()[this.lastMove][this.mode][1] * 5 * this.age + 80);
		this.energyBar.setValue(this.energyBar.getMax());
	}
}

/*
 * Builds a pet at level 1 from one NpcTable row, which gives its name, grade, camp and two
 * starting skills. Level, grade and camp changes rerun recalcStats, which rewrites the attributes
 * and refills both bars. Level changes also reset the exp cap.
 */
package unnamed;

/**
 * Pet whose stats grow with level and are taken from the stat table by grade and camp.
 */
public final class PetCreature extends Unit {
	public PetCreature(byte group, int index) {
		super(group, index);
        int row = index;
        PetCreature pet = this;
        this.attributes = new int[9];
        // Built as (0, 0, 0), each bar has max 1 until recalcStats sets it.
        pet.healthBar = new BoundedCounter(0, 0, 0);
        pet.energyBar = new BoundedCounter(0, 0, 0);
		pet.name = NpcTable.npcNames[row][0];
		pet.level = 1;
		// Level 1 gives a first exp cap of 20 + 15 = 35.
		pet.exp = new BoundedCounter(0, pet.level * 20 + pet.level * pet.level * 15, 0);
		pet.grade = NpcTable.attributes[row][5];
		pet.camp = NpcTable.attributes[row][6];
		pet.attributes[6] = 600;
		pet.recalcStats();
        this.createNameplate(".md", null);
        this.animation.startAction(0);
        this.initActionQueue();
		pet.performAction(NpcTable.attributes[index][7]);
		pet.performAction(NpcTable.attributes[index][8]);
	}

	/**
	 * Takes the last node of skills as the skill just enqueued and gives it the next slot and its
	 * icon.
	 */
	public final void performAction(int skillId) {
        super.enqueueAction(skillId, (byte) 0, (byte) 1);
        ((Skill) this.skills.findNode(this.skills.size() - 1).value).setSlot(this.getNextStep());
        ((Skill) this.skills.findNode(this.skills.size() - 1).value).placeIcon();
	}

	/**
	 * A pet put back to a level (归元露 returns it to level 1) has the stats of that level.
	 */
	public final void setAge(int age) {
		this.level = age;
		this.recalcStats();
		this.updateExp();
	}

	public final void advanceAge() {
		++this.level;
		this.recalcStats();
		this.updateExp();
	}

	public final void updateExp() {
		// Level 3 gives a cap of 15 + 27 = 42. An exp value above the new cap drops to cap - 1.
		this.exp.setMax(this.level * 5 + this.level * this.level * 3);
	}

	public final void setCamp(int camp) {
		this.camp = camp;
		this.recalcStats();
	}

	public final void setGrade(int grade) {
		this.grade = grade;
		this.recalcStats();
	}

	/**
	 * Stat row (3, 2, 4, 5) at level 2 gives attributes 0-3 of 6, 4, 8, 10, attributes 7 and 8 of
	 * 2800, attribute 6 of 640, attribute 4 of 10 + 12 = 22, and attribute 5 of 2 + 10 / 4 = 4.
	 * Health max 130 and energy max 100 are refilled through setValue, which caps them at 129 and
	 * 99.
	 */
	private void recalcStats() {
		this.attributes[0] = Unit.getStatTable()[this.grade][this.camp][0] * this.level;
		this.attributes[1] = Unit.getStatTable()[this.grade][this.camp][1] * this.level;
		this.attributes[2] = Unit.getStatTable()[this.grade][this.camp][2] * this.level;
		this.attributes[3] = Unit.getStatTable()[this.grade][this.camp][3] * this.level;
		this.attributes[8] = 2000 + Unit.getStatTable()[this.grade][this.camp][2] * 100 * this.level;
		this.attributes[7] = 2000 + Unit.getStatTable()[this.grade][this.camp][2] * 100 * this.level;
		this.attributes[6] = 600 + Unit.getStatTable()[this.grade][this.camp][2] * 5 * this.level;
		this.attributes[4] = 10 + (Unit.getStatTable()[this.grade][this.camp][0] * this.level << 1);
		this.attributes[5] = 2 + Unit.getStatTable()[this.grade][this.camp][3] * this.level / 4;
		this.healthBar.setMax(Unit.getStatTable()[this.grade][this.camp][3] * 10 * this.level + 30);
		this.healthBar.setValue(this.healthBar.getMax());
		this.energyBar.setMax(Unit.getStatTable()[this.grade][this.camp][1] * 5 * this.level + 80);
		this.energyBar.setValue(this.energyBar.getMax());
	}
}

/*
 * Loads one battle skill from a binary resource, then builds its display text, draws its icon and
 * routes its use in battle. The constructor reads the fields in a fixed order. It derives the icon
 * path, category and level from the id read from the file, and it can also load the icon and build
 * the description. In battle, applyDamage and elementBonus pass damage through the target's mark
 * 0. castEffect hands the skill to the SkillManagePanel by type and id group, and tickCharge
 * advances the charge counter that the description text reports.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Skill {

    /**
     * Drawn by drawName; stays null if the resource could not be read.
     */
    private String name;
    private StringBuffer description;
    /**
     * Opening text of the description; while it is null, refreshDescription does nothing.
     */
    private String introText;
    /**
     * Type code read from the resource; castEffect, applyDamage and buildDescription branch on the
     * values 0, 1, 2 and 3.
     */
    private int skillType;
    private int turns;
    private int range;
    private int power;
    /**
     * Id read from the resource, not the id passed to the constructor. Its last digit gives the
     * level (digits 0-4 and 5-9 both map to levels 1-5), and the rest picks a group of five ids
     * that share an icon and effect.
     */
    private int skillId;
    /**
     * Nonzero once setActive is given a nonzero mode; castEffect does nothing while it is zero.
     */
    private byte active;
    /**
     * Slot index 0 to 2, as accepted by setSlot; placeIcon uses it to pick a row of iconPositions.
     */
    public byte slot;
    private int cost;
    // Icon positions for the three skill slots
    private int[][] iconPositions = {{52, 79 + SkillManagePanel.lineSpacing}, {52, 111 + SkillManagePanel.lineSpacing}, {52, 143 + SkillManagePanel.lineSpacing}};
    /**
     * Element code -1 to 4, named by getElementName and compared with the attacker's camp in
     * elementBonus.
     */
    private int element;
    /**
     * Set by the constructor only for some type and id groups; every other skill keeps the default
     * 0.
     */
    private byte category;
    /**
     * Two counters: index 0 is the count read from the resource and index 1 is the progress that
     * tickCharge raises, starting at 0.
     */
    public int[] charges;
    /**
     * Level 1 to 5 taken from the id's last digit; set only when the constructor runs with mode 0
     * and loadMode 1.
     */
    public byte level;
    public AnimatedSprite icon;
    private StringBuffer iconPath;
    /**
     * Level label. Only the constructor's loadMode 1 path creates it, and buildDescription reads
     * it.
     */
    private StringBuffer levelText;
    /**
     * Progress over count as text, e.g. "2/5"; rebuilt each time the description is rebuilt.
     */
    private String chargeText;
    /**
     * Battle animation, created lazily by loadEffect and then reused.
     */
    public ActionAnimation effect;

    /**
     * The id selects the resource file. Mode 0 also loads the icon, and loadMode 1 on top of that
     * sets the level and builds the description.
     */
    public Skill(int id, byte mode, byte loadMode) {
        name = null;
        description = null;
        introText = null;
        turns = 0;
        range = 0;
        active = 0;
        icon = null;
        iconPath = null;
        effect = null;
        charges = null;
        levelText = null;
        chargeText = null;
        DataInputStream dataInputStream = null;

        Skill skill = this;

        // Reads /ResSkill/Skill<id>.sk. The stream has no tags, so the reads below must stay in
        // exactly this order and count.
        dataInputStream = new DataInputStream(skill.getClass().getResourceAsStream(new StringBuffer().append("/ResSkill/Skill").append(id).append(".sk").toString()));
        try {
            skill.name = dataInputStream.readUTF();
            skill.introText = dataInputStream.readUTF();
            skill.skillType = dataInputStream.readInt();
            skill.turns = dataInputStream.readInt();
            skill.range = dataInputStream.readInt();
            skill.power = dataInputStream.readInt();
            skill.cost = dataInputStream.readInt();
            // From here on every id check uses this stored value, not the constructor argument.
            skill.skillId = dataInputStream.readInt();
            if (skill.charges == null) {
                // Index 0 takes the next int from the file, and the progress in index 1 starts at
                // zero.
                skill.charges = new int[2];
                skill.charges[0] = dataInputStream.readInt();
                skill.charges[1] = 0;
            }
            skill.element = dataInputStream.readInt();
            skill.iconPath = new StringBuffer();
            skill.iconPath.append("/ResSkill/");
            skill.iconPath.append("skillIcon");
            // Skills share one icon per group of five ids
            skill.iconPath.append(skill.skillId == 126 || skill.skillId == 127 || skill.skillId == 128 || skill.skillId == 129 || skill.skillId == 130 || skill.skillId == 131 ? (skill.skillId == 126 || skill.skillId == 127 || skill.skillId == 128 || skill.skillId == 129 || skill.skillId == 130 ? 126 : (skill.skillId == 131 ? 131 : -1)) : skill.skillId - skill.skillId % 10 + (skill.skillId % 10 >= 5 ? 5 : 0));
            skill.iconPath.append(".png");

            // The category depends on both the type and the id group, so the same id group could
            // only gain a category under the listed type.
            switch (skill.skillType) {
                case 0:
                    if (skill.skillId == 30 || skill.skillId == 31 || skill.skillId == 32 || skill.skillId == 33 || skill.skillId == 34) {
                        skill.category = (byte) 3;
                    }
                    break;
                case 1:
                    if (skill.skillId == 131) {
                        skill.category = (byte) 0;
                    } else if (skill.skillId == 5 || skill.skillId == 6 || skill.skillId == 7 || skill.skillId == 8 || skill.skillId == 9)
                    {
                        skill.category = (byte) 1;
                    } else if (skill.skillId == 55 || skill.skillId == 56 || skill.skillId == 57 || skill.skillId == 58 || skill.skillId == 59)
                    {
                        skill.category = (byte) 2;
                    } else if (skill.skillId == 110 || skill.skillId == 111 || skill.skillId == 112 || skill.skillId == 113 || skill.skillId == 114)
                    {
                        skill.category = (byte) 5;
                    } else if (skill.skillId == 85 || skill.skillId == 86 || skill.skillId == 87 || skill.skillId == 88 || skill.skillId == 89)
                    {
                        skill.category = (byte) 7;
                    }
                    break;
                case 3:
                    if (skill.skillId == 90 || skill.skillId == 91 || skill.skillId == 92 || skill.skillId == 93 || skill.skillId == 94)
                    {
                        skill.category = (byte) 4;
                    } else if (skill.skillId == 100 || skill.skillId == 101 || skill.skillId == 102 || skill.skillId == 103 || skill.skillId == 104)
                    {
                        skill.category = (byte) 6;
                    } else if (skill.skillId == 25 || skill.skillId == 26 || skill.skillId == 27 || skill.skillId == 28 || skill.skillId == 29)
                    {
                        skill.category = (byte) 8;
                    } else if (skill.skillId == 15 || skill.skillId == 16 || skill.skillId == 17 || skill.skillId == 18 || skill.skillId == 19)
                    {
                        skill.category = (byte) 9;
                    } else if (skill.skillId == 75 || skill.skillId == 76 || skill.skillId == 77 || skill.skillId == 78 || skill.skillId == 79)
                    {
                        skill.category = (byte) 10;
                    } else if (skill.skillId == 10 || skill.skillId == 11 || skill.skillId == 12 || skill.skillId == 13 || skill.skillId == 14)
                    {
                        skill.category = (byte) 11;
                    } else if (skill.skillId == 120 || skill.skillId == 121 || skill.skillId == 122 || skill.skillId == 123 || skill.skillId == 124) {
                        skill.category = (byte) 12;
                    }
                    break;
                default:
                    break;
            }
            // The stream is closed only when every read succeeded.
            dataInputStream.close();
        } catch (IOException e) {
            // On a read error the skill keeps whatever fields were read before the failure, and
            // loading goes on to the icon step.
            e.printStackTrace();
            System.out.println(new StringBuffer().append(id).append("  号技能数据加载错误").append(e).toString());
        }
        // With any other mode the icon stays null, and drawChargeText and placeIcon read the icon
        // without a null check.
        if (mode == 0) {
            try {
                // iconPath is still null only when reading failed before the path was built.
                if (skill.iconPath != null) {
                    skill.icon = new AnimatedSprite(Image.createImage(skill.iconPath.toString()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println(new StringBuffer().append(skill.name).append("  技能图标加载失败").append(e).toString());
            }
            if (loadMode == 1) {
                if (skill.levelText == null) {
                    skill.levelText = new StringBuffer();
                    skill.levelText.append("级");
                }
                // Digits 0-4 become levels 1-5 and digits 5-9 do too, e.g. id 37 gives 7 - 4 = 3
                // and id 34 gives 4 + 1 = 5.
                skill.level = (byte) (skill.skillId % 10 < 5 ? (skill.skillId % 10 + 1) : (skill.skillId % 10 - 4));
                // Levels below 5 get their number in front of the suffix, e.g. "3级"; level 5 gets
                // "满" instead, giving "满级".
                if (skill.level != 5) {
                    skill.levelText.insert(0, skill.level);
                } else {
                    skill.levelText.insert(0, "满");
                }
                // Runs after levelText exists, because buildDescription reads it.
                skill.refreshDescription();
            }
        }
    }

    public Skill() {
        name = null;
        description = null;
        introText = null;
        turns = 0;
        range = 0;
        active = 0;
        icon = null;
        iconPath = null;
        effect = null;
        charges = null;
        levelText = null;
        chargeText = null;
    }

    /**
     * Rebuilds the description in place and reuses the buffer after the first call. With no intro
     * text it does nothing, so chargeText also keeps its old value.
     */
    public final void refreshDescription() {
        if (introText != null && description == null) {
            description = new StringBuffer();
            buildDescription();
        } else if (introText != null && description != null) {
            description.delete(0, description.length());
            buildDescription();
        }
    }

    private final void buildDescription() {
        int id = skillId;

        description.append(introText);
        int k;

        // Type 1 skills, and the id groups listed below for other types, show an effect sentence
        // from describeEffect. All remaining skills show the raw attack power instead.
        if (skillType == 1) {
            description.append(new StringBuffer().append(">").append(describeEffect(id)).append(">-当前等级:").append(levelText.toString()).append(">-消耗真元:").append(cost).append(">-攻击范围:").append(range).append(">-持续回合:").append(turns).append(">-五行属性:").append(getElementName()).toString());
        } else if (skillType != 1) {
            k = id;
            // The effect format covers the groups starting at 10, 90, 45, 30, 25, 15, 75, 120 and
            // 135, five ids each.
            if (k == 10 || k == 11 || k == 12 || k == 13 || k == 14 || k == 90 || k == 91 || k == 92 || k == 93 || k == 94 || k == 45 || k == 46 || k == 47 || k == 48 || k == 49 || k == 30 || k == 31 || k == 32 || k == 33 || k == 34 || k == 25 || k == 26 || k == 27 || k == 28 || k == 29 || k == 15 || k == 16 || k == 17 || k == 18 || k == 19 || k == 75 || k == 76 || k == 77 || k == 78 || k == 79 || k == 120 || k == 121 || k == 122 || k == 123 || k == 124 || k == 135 || k == 136 || k == 137 || k == 138 || k == 139) {
                description.append(new StringBuffer().append(">").append(describeEffect(id)).append(">-当前等级:").append(levelText.toString()).append(">-消耗真元:").append(cost).append(">-攻击范围:").append(range).append(">-持续回合:").append(turns).append(">-五行属性:").append(getElementName()).toString());
            } else {
                description.append(new StringBuffer().append(">-当前等级:").append(levelText.toString()).append(">-攻击力:").append(power).append(">-消耗真元:").append(cost).append(">-攻击范围:").append(range).append(">-持续回合:").append(turns).append(">-五行属性:").append(getElementName()).toString());
            }
        }
        // For example, charges {5, 2} gives "2/5".
        chargeText = new StringBuffer().append(charges[1]).append("/").append(charges[0]).toString();
    }

    /**
     * Returns the effect sentence for the id's group of five, filling in the power or a table
     * value. Ids without a case give null, which StringBuffer.append writes as the text "null".
     */
    private final String describeEffect(int skillId) {
        int id = skillId;

        switch (id) {
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                return new StringBuffer().append("反弹敌方").append(power).append("%伤害").toString();
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return new String("被攻击者无法做任何动作，对其也造成不了伤害");
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return new StringBuffer().append("对敌方单体造成").append(power).append("点金属性伤害并附带20%穿刺减防效果").toString();
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                return new StringBuffer().append("使敌方减速").append(10 - power).append("0%").toString();
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                // The table is indexed by the level digit, so ids 30 to 34 read entries 0 to 4.
                return new StringBuffer().append("对敌方单体造成").append(GameConfig.XP_TABLE[this.skillId % 10]).append("点木属性伤害并每回合造成").append(power).append("点额外伤害").toString();
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                // Subtracting 5 maps ids 45 to 49 to table entries 0 to 4.
                return new StringBuffer().append("对单体目标造成").append(power).append("点木属性伤害并吸取目标").append(GameConfig.HEAL_AMOUNTS[this.skillId % 10 - 5]).append("%真元补给自己").toString();
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
                return new StringBuffer().append("恢复自身").append(power).append("体力").toString();
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
                return new StringBuffer().append("增加现有防御的").append(power).append("%").toString();
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
                return new StringBuffer().append("复活友方单体,并恢复体力真元各").append(power).append("%").toString();
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
                return new StringBuffer().append("被混乱者会随机普通攻击一个本方阵营精灵，若本方阵营只有被混乱者一人，则被混乱者只能普通攻击;对被攻击者造成").append(power).append("点火属性伤害").toString();
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
                return new StringBuffer().append("提升己方单体速度").append(power).append("点").toString();
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
                // Ids 90 to 94 read table entries 0 to 4.
                return new StringBuffer().append("对敌方单体造成").append(power).append("点火属性伤害并使其承受一个负面法术,在5回合后自爆,伤害").append(GameConfig.DAMAGE_LEVELS[id % 10]).append("点").toString();
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
                return new String("昏睡目标使其不能在昏睡中有任何动作,但被伤害后会醒来");
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
                return new StringBuffer().append("增强单体伤害").append(power).append("%").toString();
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
                return new String("让对方不能施法");
            case 131:
                return new StringBuffer().append("当前回合承受的所有伤害减少").append(power).append("%").toString();
            case 135:
            case 136:
            case 137:
            case 138:
            case 139:
                return new StringBuffer().append(power).append("%几率偷掉目标身上的一个BUFF技能效果并转移到自己身上").toString();
            default:
                return null;
        }
    }

    /**
     * Adds or removes a share of the damage already stored in the target's mark 0. This happens
     * only when the attacker's camp equals this skill's element. Element e gains against camp (e +
     * 1) mod 5 and loses against camp (e + 4) mod 5. For example, element 2 gains against camp 3
     * and loses against camp 1. Every other pairing, and element -1, gives 0.
     */
    public final int elementBonus(Unit attacker, Unit target) {
        Unit unit1 = attacker;
        Unit unit2 = target;

        switch (element) {
            case 0:
                if (unit1.getCamp() != element) {
                    return 0;
                } else if (unit1.getCamp() == element) {
                    if (unit2.getCamp() == 1) {
                        // The rate helper gets the target's mark 0 and 15; each loss branch
                        // returns the same amount negated.
                        return NumberUtil.computeRate(unit2.getMark(0), 15);
                    } else if (unit2.getCamp() == 4) {
                        return -NumberUtil.computeRate(unit2.getMark(0), 15);
                    } else {
                        return 0;
                    }
                }
                break;
            case 1:
                if (unit1.getCamp() != element) {
                    return 0;
                } else if (unit1.getCamp() == element) {
                    if (unit2.getCamp() == 2) {
                        return NumberUtil.computeRate(unit2.getMark(0), 15);
                    } else if (unit2.getCamp() == 0) {
                        return -NumberUtil.computeRate(unit2.getMark(0), 15);
                    } else {
                        return 0;
                    }
                }
                break;
            case 2:
                if (unit1.getCamp() != element) {
                    return 0;
                } else if (unit1.getCamp() == element) {
                    if (unit2.getCamp() == 3) {
                        return NumberUtil.computeRate(unit2.getMark(0), 15);
                    } else if (unit2.getCamp() == 1) {
                        return -NumberUtil.computeRate(unit2.getMark(0), 15);
                    } else {
                        return 0;
                    }
                }
                break;
            case 3:
                if (unit1.getCamp() != element) {
                    return 0;
                } else if (unit1.getCamp() == element) {
                    if (unit2.getCamp() == 4) {
                        return NumberUtil.computeRate(unit2.getMark(0), 15);
                    } else if (unit2.getCamp() == 2) {
                        return -NumberUtil.computeRate(unit2.getMark(0), 15);
                    } else {
                        return 0;
                    }
                }
                break;
            case 4:
                if (unit1.getCamp() != element) {
                    return 0;
                } else if (unit1.getCamp() == element) {
                    if (unit2.getCamp() == 0) {
                        return NumberUtil.computeRate(unit2.getMark(0), 15);
                    } else if (unit2.getCamp() == 3) {
                        return -NumberUtil.computeRate(unit2.getMark(0), 15);
                    } else {
                        return 0;
                    }
                }
                break;
            case -1:
                return 0;
            default:
                break;
        }
        return 0;
    }

    /**
     * Types 0, 1 and 3 return the stored power unchanged and leave the target untouched. Every
     * other type rolls for a critical, writes the rolled damage into the target's mark 0, and adds
     * elementBonus.
     */
    public final int applyDamage(Unit attacker, Unit target) {
        Skill skill = this;
        Unit atk = attacker;
        Unit def = target;

        // Range 3 or more raises the battle's wide-range flag before the early return, so the flag
        // is set for every type.
        if (skill.range >= 3) {
            Battle.wideRangeFlag = 1;
        }
        if (skill.skillType == 3 || skill.skillType == 1 || skill.skillType == 0) {
            return skill.power;
        }
        // Critical hit adds 50% of the power
        if (NumberUtil.randomInt(0, 100000) <= atk.getAttribute(8) + 10000) {
            def.critFlag = 1;
            // Power 100 with the 50% share from the comment above stores 150 plus a random 0 to 6
            // bonus.
            def.setMark(skill.power + NumberUtil.computeRate(skill.power, 50) + NumberUtil.randomInt(0, 6), 0);
            // The battle's critical hooks run only after the target's mark has been set.
            Battle.onCriticalHit();
            Battle.refreshAfterCritical();
        } else {
            // A hit with no critical stores the power plus the same random bonus, e.g. 100 + 3 =
            // 103.
            def.setMark(skill.power + NumberUtil.randomInt(0, 6), 0);
        }
        // setMark must come before this line because elementBonus reads the same mark 0. A stored
        // 103 with no element match returns 103.
        return def.getMark(0) + skill.elementBonus(attacker, target);
    }

    /**
     * Stores the mode as the active flag and reports whether it is nonzero.
     */
    public final boolean setActive(byte loadMode) {
        active = loadMode;
        if (loadMode == 0) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean isActive() {
        if (active == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Routes an active skill to the SkillManagePanel call for its type and id group, where a panel
     * result of -1 means failure. True comes back only when such a call reports success. Type 1
     * single-target and area casts always return false, and an inactive skill or an unlisted id
     * does nothing.
     */
    public final boolean castEffect(Unit attackerUnit, Unit targetUnit, SkillManagePanel command) {
        Unit attacker;
        Skill self;

        attacker = attackerUnit;
        Unit target = targetUnit;
        self = this;

        boolean active = self.isActive();

        if (active) {
            switch (self.skillType) {
                case 0:
                    // Only ids 30 to 34 of type 0 are cast.
                    if (30 == self.skillId || 31 == self.skillId || 32 == self.skillId || 33 == self.skillId || 34 == self.skillId) {
                        if (command.castInstantSkill(attacker, target, self) != -1) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    break;
                case 2:
                    // Type 2 covers many id groups plus id 10000, and all of them go to useItem.
                    if (126 == self.skillId || 127 == self.skillId || 128 == self.skillId || 129 == self.skillId || 130 == self.skillId || 20 == self.skillId || 21 == self.skillId || 22 == self.skillId || 23 == self.skillId || 24 == self.skillId || 35 == self.skillId || 36 == self.skillId || 37 == self.skillId || 38 == self.skillId || 39 == self.skillId || 10000 == self.skillId || 65 == self.skillId || 66 == self.skillId || 67 == self.skillId || 68 == self.skillId || 69 == self.skillId || 105 == self.skillId || 106 == self.skillId || 107 == self.skillId || 108 == self.skillId || 109 == self.skillId || 80 == self.skillId || 81 == self.skillId || 82 == self.skillId || 83 == self.skillId || 84 == self.skillId || 40 == self.skillId || 41 == self.skillId || 42 == self.skillId || 43 == self.skillId || 44 == self.skillId || 60 == self.skillId || 61 == self.skillId || 62 == self.skillId || 63 == self.skillId || 64 == self.skillId || 115 == self.skillId || 116 == self.skillId || 117 == self.skillId || 118 == self.skillId || 119 == self.skillId || 45 == self.skillId || 46 == self.skillId || 47 == self.skillId || 48 == self.skillId || 49 == self.skillId || 95 == self.skillId || 96 == self.skillId || 97 == self.skillId || 98 == self.skillId || 99 == self.skillId || 0 == self.skillId || 1 == self.skillId || 2 == self.skillId || 3 == self.skillId || 4 == self.skillId) {
                        if (command.useItem(attacker, target, self) != -1) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    break;
                case 1:
                    if (5 == self.skillId || 6 == self.skillId || 7 == self.skillId || 8 == self.skillId || 9 == self.skillId) {
                        // The results of the single-target and area calls are not checked; this
                        // branch ends at the return false below.
                        command.castSingleTarget(attacker, target, self);
                    } else if (50 == self.skillId || 51 == self.skillId || 52 == self.skillId || 53 == self.skillId || 54 == self.skillId || 70 == self.skillId || 71 == self.skillId || 72 == self.skillId || 73 == self.skillId || 74 == self.skillId) {
                        if (command.useItem(attacker, target, self) != -1) {
                            return true;
                        } else {
                            return false;
                        }
                    } else if (55 == self.skillId || 56 == self.skillId || 57 == self.skillId || 58 == self.skillId || 59 == self.skillId || 110 == self.skillId || 111 == self.skillId || 112 == self.skillId || 113 == self.skillId || 114 == self.skillId || 85 == self.skillId || 86 == self.skillId || 87 == self.skillId || 88 == self.skillId || 89 == self.skillId || 131 == self.skillId) {
                        command.castAreaSkill(attacker, target, self);
                    }
                    return false;
                case 3:
                    // The listed type 3 groups go to castBuffSkill; any other type 3 id falls
                    // through to return false.
                    if (25 == self.skillId || 26 == self.skillId || 27 == self.skillId || 28 == self.skillId || 29 == self.skillId || 90 == self.skillId || 91 == self.skillId || 92 == self.skillId || 93 == self.skillId || 94 == self.skillId || 100 == self.skillId || 101 == self.skillId || 102 == self.skillId || 103 == self.skillId || 104 == self.skillId || 10 == self.skillId || 11 == self.skillId || 12 == self.skillId || 13 == self.skillId || 14 == self.skillId || 15 == self.skillId || 16 == self.skillId || 17 == self.skillId || 18 == self.skillId || 19 == self.skillId || 75 == self.skillId || 76 == self.skillId || 77 == self.skillId || 78 == self.skillId || 79 == self.skillId || 120 == self.skillId || 121 == self.skillId || 122 == self.skillId || 123 == self.skillId || 124 == self.skillId || 135 == self.skillId || 136 == self.skillId || 137 == self.skillId || 138 == self.skillId || 139 == self.skillId) {
                        if (command.castBuffSkill(attacker, target, self) != -1) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    break;
                default:
                    return false;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Draws the icon 2 pixels right and 1 pixel down from its stored position; returns false
     * whether or not the icon exists.
     */
    public final boolean drawIcon(Graphics g) {
        if (icon != null) {
            int cx;
            int cy;

            cx = icon.getPosition()[0];
            cx += 2;
            cy = icon.getPosition()[1];
            cy += 1;
            icon.drawSheet(g, cx, cy);
            return false;
        } else {
            return false;
        }
    }

    /**
     * Negative ids are reported as -1.
     */
    public final int getId() {
        if (skillId >= 0) {
            return skillId;
        } else {
            return -1;
        }
    }

    public final int getType() {
        return skillType;
    }

    /**
     * Reports whether a name was drawn, which fails only when the name was never read.
     */
    public final boolean drawName(Graphics g, int x, int y) {
        if (name != null) {
            g.drawString(name, x, y, 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Draws the charge text in green, 95 pixels right and 6 pixels down from the icon. Level 5
     * skills and ids 10000 and 131, which tickCharge skips, show N/A instead.
     */
    public final void drawChargeText(Graphics g) {
        g.setColor(0, 255, 0);
        if (level == 5 || getId() == 10000 || getId() == 131) {
            g.drawString("N/A", icon.getPosition()[0] + 95, icon.getPosition()[1] + 6, 0);
        } else {
            g.drawString(chargeText, icon.getPosition()[0] + 95, icon.getPosition()[1] + 6, 0);
        }
    }

    public final int getRange() {
        return range;
    }

    public final String getName() {
        return name;
    }

    /**
     * Requires the description to have been built by refreshDescription first.
     */
    public final String getDescription() {
        return description.toString();
    }

    /**
     * Moves the icon to the row for the current slot; any other slot value leaves it where it is.
     */
    public final void placeIcon() {
        switch (slot) {
            case 0:
                icon.setPosition(iconPositions[0][0], iconPositions[0][1]);
                return;
            case 1:
                icon.setPosition(iconPositions[1][0], iconPositions[1][1]);
                return;
            case 2:
                icon.setPosition(iconPositions[2][0], iconPositions[2][1]);
                return;
            default:
                return;
        }
    }

    public final int getCost() {
        return cost;
    }

    /**
     * Rejects values outside 0 to 2 and leaves the slot unchanged.
     */
    public final boolean setSlot(byte loadMode) {
        if (loadMode < 0 || loadMode > 2) {
            return false;
        } else {
            slot = loadMode;
            return true;
        }
    }

    public final int getTurns() {
        return turns;
    }

    /**
     * Returns the new value, as the assignment expression does.
     */
    public final int setTurns(int turns) {
        return this.turns = turns;
    }

    /**
     * Advances the charge progress by one and reports when it reaches the count in charges[0].
     */
    public final boolean tickCharge() {
        boolean ready = false;

        // Ids 131 and 10000 never advance; only their text is rebuilt.
        if (skillId != 131 && skillId != 10000) {
            charges[1] += 1;
            if (charges[1] >= charges[0]) {
                // Only skills below the maximum level become ready
                ready = (skillId % 10 < 5 ? skillId % 10 : skillId % 10 - 5) + 1 < 5;
            }
            if (ready) {
                // Progress is reset only when the skill is ready.
                charges[1] = 0;
            }
            if (ready) {
                // This path returns without rebuilding the description, so chargeText keeps its
                // previous text until the next refresh.
                return true;
            } else {
                refreshDescription();
                return false;
            }
        } else {
            refreshDescription();
            return false;
        }
    }

    /**
     * Codes outside -1 to 4 give null.
     */
    private final String getElementName() {
        switch (element) {
            case -1:
                return new String("无系");
            case 0:
                return new String("金系");
            case 1:
                return new String("木系");
            case 2:
                return new String("土系");
            case 3:
                return new String("水系");
            case 4:
                return new String("火系");
            default:
                return null;
        }
    }

    public final byte getCategory() {
        return category;
    }

    /**
     * Creates the animation once, with the same grouping as the icon path: 126 for ids 126 to 130,
     * 131 for itself, and otherwise the id rounded down to a multiple of five.
     */
    public final void loadEffect() {
        if (effect == null) {
            if (skillId == 126 || skillId == 127 || skillId == 128 || skillId == 129 || skillId == 130 || skillId == 131) {
                effect = new ActionAnimation(skillId == 126 || skillId == 127 || skillId == 128 || skillId == 129 || skillId == 130 ? 126 : 131, ".sd", (byte) 0, (byte) 0, null);
            } else {
                effect = new ActionAnimation(skillId - skillId % 10 + (skillId % 10 >= 5 ? 5 : 0), ".sd", (byte) 0, (byte) 0, null);
            }
        }
    }
}

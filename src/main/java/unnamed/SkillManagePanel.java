/*
 * Shows the battle's active member's skills three to a page, with a focus box, a scrolling
 * description and swinging page arrows. It also carries out skill casts, buff bookkeeping and item
 * effects against a Battle. Key handling changes selectedIndex and pageIndex, moves the focus
 * sprite and pushes the chosen skill's description into the TextScroller through showMessage;
 * drawSkillList draws from that same state, and update swings the arrows. onEnter must run before
 * setActive(true) or any drawing, because both use the images and scroller it creates. Several
 * cast methods share the Battle's costPaid flag so that one action charges energy once, and all of
 * them keep each unit's buffs as ten-int arrays that makeSkillEntry builds and updateTargetSkill
 * matches or upgrades.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Scene whose index field gates interaction: most key and drawing paths act only while
 * super.index is 1, and a successful confirm or cancel sets it to -1.
 */
public final class SkillManagePanel extends Scene
{
    /**
     * Battle taken from the screen at construction, or null when the screen has none. The key
     * handlers, setActive(true) and every cast method read through it.
     */
    private Battle rules;
    private Image gridImage;
    /**
     * Absolute index into the skill list, not relative to the page: page p covers indices 3p to
     * 3p+2, so the second row of page 1 is index 4.
     */
    public int selectedIndex;
    private AnimatedSprite nextArrow;
    private AnimatedSprite prevArrow;
    /**
     * Flags, 1 or 0, that let update move each arrow; drawSkillList also needs prevArrowAnimating
     * set to show the previous arrow.
     */
    private byte prevArrowAnimating, nextArrowAnimating;
    /**
     * Zero-based page of three skills; the first visible slot is pageIndex*3.
     */
    private byte pageIndex;
    private int nextArrowX;
    private int arrowY;
    private int prevArrowX;
    /**
     * One direction flag shared by both arrows (1 moves right, 0 moves left), so the two arrows
     * swing together.
     */
    private byte arrowAnimDirection;
    private AnimatedSprite focusSprite;
    private TextScroller skillEntries;
    /**
     * Added both to the focus sprite's top-row y and to the up key's top-row test, so changing it
     * moves both together.
     */
    public static byte lineSpacing = 5;
    /**
     * Static, so every panel draws relative to the origin of the most recently constructed one.
     */
    public static int baseX = 0;
    public static int baseY = 0;
    
    
    public SkillManagePanel(PanelManagerScreen context)
    {
        super(context);
        this.focusSprite = null;
        this.gridImage = null;
        this.nextArrow = null;
        this.prevArrow = null;
        this.pageIndex = 0;
        this.nextArrowX = 0;
        this.arrowY = 0;
        this.prevArrowX = 0;
        this.arrowAnimDirection = 0;
        this.selectedIndex = 0;
        this.rules = null;
        SkillManagePanel.baseX = this.originX;
        SkillManagePanel.baseY = this.originY;
        // Starting arrow positions are relative to the origin, but update later bounds them with
        // fixed limits (160 to 180 and 35 to 55) that do not include originX.
        this.nextArrowX = this.originX + 163;
        this.arrowY = this.originY + 56;
        this.prevArrowX = this.originX + 10;
        // When the screen has no battle, rules stays null.
        if (this.screen.getBattle() != null) {
            this.rules = this.screen.getBattle();
        }
    }
    
    /**
     * Moves each animating arrow one pixel per call while index is 1. A bound is checked before
     * moving: with the direction at 1 and nextArrowX at 179, one call moves it to 180, and the
     * next call only flips the direction to 0 without moving. A flip made by the next-arrow block
     * is already seen by the previous-arrow block in the same call.
     */
    public final void update() {
        if (super.index == 1) {
            if (this.nextArrowAnimating == 1) {
                if (this.arrowAnimDirection == 1) {
                    if (this.nextArrowX >= 180) {
                        this.arrowAnimDirection = 0;
                    }
                    else {
                        ++this.nextArrowX;
                        this.arrowAnimDirection = 1;
                    }
                }
                else if (this.nextArrowX <= 160) {
                    this.arrowAnimDirection = 1;
                }
                else {
                    --this.nextArrowX;
                    this.arrowAnimDirection = 0;
                }
            }
            if (this.prevArrowAnimating == 1) {
                if (this.arrowAnimDirection == 1) {
                    if (this.prevArrowX >= 55) {
                        this.arrowAnimDirection = 0;
                    }
                    else {
                        ++this.prevArrowX;
                        this.arrowAnimDirection = 1;
                    }
                }
                else if (this.prevArrowX <= 35) {
                    this.arrowAnimDirection = 1;
                }
                else {
                    --this.prevArrowX;
                    this.arrowAnimDirection = 0;
                }
            }
        }
    }
    
    /**
     * Draws the skills of the screen's active member, which is looked up separately from the
     * battle-based unit that the key handler reads.
     */
    public final void render(final Graphics graphics) {
        this.drawSkillList(graphics, this.screen.getActiveMember().skills);
    }
    
    /**
     * Returns false while inactive and true for every key otherwise, even when nothing changes.
     * Confirm and cancel act only in screen state 60; paging and moving also act in state 50. All
     * of them need index 1. Codes 50, 52, 53, 54 and 56 are the MIDP number keys 2, 4, 5, 6 and 8.
     */
    public final boolean handleKeyPress(final int keyCode) {
        if (!super.active) {
            return false;
        }
        switch (keyCode) {
            case -7: {
                if (this.screen.getState() == 60 && super.index == 1) {
                    if (this.screen.getState() == 60) {
                        // When cancelSkill succeeds, index becomes -1; this stops further key
                        // handling and switches drawing to the plain list. skillChosen records
                        // whether that happened.
                        super.index = this.rules.cancelSkill() ? -1 : super.index;
                        this.rules.skillChosen = super.index == -1;
                    }
                }
                break;
            }
            case -6:
            case -5:
            case 53: {
                if (this.screen.getState() == 60 && super.index == 1) {
                    if (this.screen.getState() == 60) {
                        // Same pattern as cancel: a successful confirmSkill sets index to -1 and
                        // skillChosen to true.
                        super.index = this.rules.confirmSkill() ? -1 : super.index;
                        this.rules.skillChosen = super.index == -1;
                    }
                }
                break;
            }
            case -4:
            case 54: {
                if (this.screen.getState() == 50 || this.screen.getState() == 60) {
                    if (super.index == 1) {
                        final Backpack skills = this.screen.getNpcManager().getUnit(this.rules.activeMember).skills;
                        int paged = 0;
                        // Pages forward only while skills remain past this page. With 7 skills,
                        // page 0 advances (7 > 3) and page 1 advances (7 > 6); page 2 fails (7 > 9
                        // is false), and the next arrow stops animating.
                        if (skills.size() > 3 && skills.size() > 3 * (this.pageIndex + 1)) {
                            ++this.pageIndex;
                            this.nextArrowAnimating = 1;
                            this.prevArrowAnimating = 1;
                            this.updateFocus();
                            paged = 1;
                        }
                        else {
                            this.nextArrowAnimating = 0;
                        }
                        if (paged != 0) {
                            // Paging moves the selection to the new page's first slot, which
                            // matches the top-row focus that updateFocus has just set.
                            this.selectedIndex = this.pageIndex * 3;
                            this.showMessage(((Skill)this.screen.getNpcManager().getUnit(this.rules.activeMember).skills.findNode(this.selectedIndex).value).getDescription());
                        }
                    }
                }
                break;
            }
            case -3:
            case 52: {
                if (this.screen.getState() == 50 || this.screen.getState() == 60) {
                    if (super.index == 1) {
                        int paged = 0;
                        // Backward paging stops at page 0, where the previous arrow stops
                        // animating.
                        if (this.pageIndex > 0) {
                            --this.pageIndex;
                            this.updateFocus();
                            this.prevArrowAnimating = 1;
                            this.nextArrowAnimating = 1;
                            paged = 1;
                        }
                        else {
                            this.prevArrowAnimating = 0;
                        }
                        if (paged != 0) {
                            this.selectedIndex = this.pageIndex * 3;
                            this.showMessage(((Skill)this.screen.getNpcManager().getUnit(this.rules.activeMember).skills.findNode(this.selectedIndex).value).getDescription());
                        }
                    }
                }
                break;
            }
            case -2:
            case 56: {
                if (this.screen.getState() == 50 || this.screen.getState() == 60) {
                    if (super.index == 1) {
                        final int count = this.screen.getNpcManager().getUnit(this.rules.activeMember).skills.size();
                        // The last skill never moves or wraps. With 5 skills, index 4 stays where
                        // it is even though it sits in the middle row of page 1.
                        if (this.selectedIndex < count - 1) {
                            int moved = 0;
                            // A slot whose successor is a multiple of 3 is the bottom row of its
                            // page; any other slot moves the focus down one sheet height. So index
                            // 1 moves to 2, and index 2 wraps back to 0.
                            if ((this.selectedIndex + 1) % 3 != 0) {
                                this.focusSprite.getPosition()[1] += this.focusSprite.getSheet().getHeight();
                                moved = 1;
                            }
                            if (moved != 0) {
                                ++this.selectedIndex;
                                this.showMessage(((Skill)this.screen.getNpcManager().getUnit(this.rules.activeMember).skills.findNode(this.selectedIndex).value).getDescription());
                                // The new selection is passed to the skill list through setSlot,
                                // so the list follows selectedIndex.
                                this.screen.getNpcManager().getUnit(this.rules.activeMember).skills.setSlot(this.selectedIndex);
                                break;
                            }
                            // wrap back to the first slot of the page
                            this.selectedIndex -= 2;
                            this.updateFocus();
                            this.showMessage(((Skill)this.screen.getNpcManager().getUnit(this.rules.activeMember).skills.findNode(this.selectedIndex).value).getDescription());
                            this.screen.getNpcManager().getUnit(this.rules.activeMember).skills.setSlot(this.selectedIndex);
                        }
                    }
                }
                break;
            }
            case -1:
            case 50: {
                if (this.screen.getState() == 50 || this.screen.getState() == 60) {
                    if (super.index == 1) {
                        final int count = this.screen.getNpcManager().getUnit(this.rules.activeMember).skills.size();
                        if (this.selectedIndex >= 0) {
                            int moved = 0;
                            // The top row is recognised when the focus y is not past
                            // baseY+40+lineSpacing. This relies on updateFocus putting the top row
                            // within that bound; any lower row steps up one sheet height.
                            if (this.focusSprite.getPosition()[1] > SkillManagePanel.baseY + 40 + SkillManagePanel.lineSpacing) {
                                this.focusSprite.getPosition()[1] -= this.focusSprite.getSheet().getHeight();
                                moved = 1;
                            }
                            if (moved != 0) {
                                --this.selectedIndex;
                            }
                            else if (this.selectedIndex % 3 == 0 && this.selectedIndex + 2 < count) {
                                // wrap to the last slot of the page
                                this.selectedIndex += 2;
                                // The jump needs both a top-row slot and a skill two further on.
                                // With 5 skills, index 3 on page 1 has no index 5, so the focus
                                // stays on 3. With 3 skills, index 0 jumps to 2, and the focus
                                // moves down two sheet heights.
                                this.focusSprite.setPosition(this.focusSprite.getPosition()[0], this.focusSprite.getPosition()[1] + 2 * this.focusSprite.getSheet().getHeight());
                            }
                            // The description and slot are refreshed even when the selection did
                            // not change.
                            this.showMessage(((Skill)this.screen.getNpcManager().getUnit(this.rules.activeMember).skills.findNode(this.selectedIndex).value).getDescription());
                            this.screen.getNpcManager().getUnit(this.rules.activeMember).skills.setSlot(this.selectedIndex);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
        return true;
    }
    
    /**
     * Key releases are never consumed.
     */
    public final boolean handleKeyRelease(final int keyCode) {
        return false;
    }
    
    /**
     * Loads the art and builds the description scroller. An IOException stops loading at the image
     * that failed and is only printed, which leaves the later fields null.
     */
    public final void onEnter() {
        try {
            super.background = Image.createImage("/ResMenu/jineng.png");
            this.focusSprite = new AnimatedSprite(Image.createImage("/ResSkill/skillfocus.png"));
            this.updateFocus();
            this.gridImage = Image.createImage("/ResSkill/skillmanagegrid.png");
            this.nextArrow = new AnimatedSprite(Image.createImage("/ResOther/index.png"), 2, 1, 0);
            this.prevArrow = new AnimatedSprite(Image.createImage("/ResOther/index.png"), 2, 1, 0);
            // Mirroring each frame of the shared index image makes the previous arrow face the
            // opposite way from the next arrow.
            for (int i = 0; i < this.prevArrow.getFrames().length; ++i) {
                this.prevArrow.getFrames()[i] = ImageMirror.mirrorHorizontally(this.prevArrow.getFrames()[i]);
            }
            this.skillEntries = TextScroller.create();
            // The scroller box starts 18 pixels plus half a character width in from the panel's
            // left edge, and 140 pixels plus a quarter of the font height down. Its width shrinks
            // by four character widths.
            this.skillEntries.configure(SkillManagePanel.baseX + (TextPanel.measureChar(this.screen.getFont()) >> 1) + 18, SkillManagePanel.baseY + 140 + (this.screen.getFont().getHeight() >> 2), super.background.getWidth() - 4 * TextPanel.measureChar(this.screen.getFont()) + 4, super.background.getHeight() - 152, 1, this.screen.getFont(), 16766720, false, false, 1);
        }
        catch (IOException ex) {
            System.out.println(new StringBuffer().append("技能管理器资源图加载失败").append(ex).toString());
        }
    }
    
    /**
     * Drops the resources. Because focusSprite is already null, updateFocus only prints, so
     * onEnter must run again before the panel is drawn or activated.
     */
    public final void onExit() {
        super.background = null;
        this.focusSprite = null;
        this.updateFocus();
        this.gridImage = null;
        this.nextArrow = null;
        this.prevArrow = null;
        this.skillEntries = null;
    }
    
    /**
     * Linear scan that returns the first skill whose id matches. Returns null when the list is
     * null or nothing matches.
     */
    public static Skill findSkillById(final int id, final Backpack skills) {
        if (skills != null) {
            for (int i = 0; i < skills.size(); ++i) {
                if (((Skill)skills.findNode(i).value).getId() == id) {
                    return (Skill)skills.findNode(i).value;
                }
            }
            return null;
        }
        return null;
    }
    
    /**
     * Draws up to three skills of the current page, each over a grid tile placed one pixel above
     * its icon. It returns at the first slot past the end, so the last page of a 7-skill list
     * shows only index 6.
     */
    private void drawVisibleSkills(final Graphics graphics, final Backpack skills) {
        for (int i = 0; i < 3; ++i) {
            final int slot = i + this.pageIndex * 3;
            if (slot >= skills.size()) {
                return;
            }
            graphics.drawImage(this.gridImage, ((Skill)skills.findNode(slot).value).icon.getPosition()[0], ((Skill)skills.findNode(slot).value).icon.getPosition()[1] - 1, 0);
            ((Skill)skills.findNode(slot).value).drawIcon(graphics);
        }
    }
    
    /**
     * Puts the focus on a page's top row: x is baseX+18, and y is baseY+lineSpacing+5 plus half
     * the sprite's frame height. Callers set selectedIndex to a top-row slot themselves.
     */
    private void updateFocus() {
        if (this.focusSprite != null) {
            this.focusSprite.setPosition(SkillManagePanel.baseX + 18, SkillManagePanel.baseY + SkillManagePanel.lineSpacing + (this.focusSprite.getFrameHeight() >> 1) + 5);
        }
        else {
            System.out.println("m_Focus==null......");
        }
    }
    
    /**
     * Draws the selected skill's name 38 pixels right of its icon and 6 pixels below it, then the
     * charge text while active, then the description scroller. The scroller moves one step on even
     * ticks.
     */
    private void drawSelectedSkill(final Graphics graphics, final int selected, final Backpack skills) {
        graphics.setColor(255, 255, 0);
        graphics.setFont(this.screen.getFont());
        ((Skill)skills.findNode(selected).value).drawName(graphics, ((Skill)skills.findNode(selected).value).icon.getPosition()[0] + 38, ((Skill)skills.findNode(selected).value).icon.getPosition()[1] + 6);
        if (super.active) {
            ((Skill)skills.findNode(selected).value).drawChargeText(graphics);
        }
        this.skillEntries.paint(graphics, false);
        if (this.screen.tick % 2L == 0L) {
            this.skillEntries.update(1, 0L);
        }
    }
    
    /**
     * Deactivating resets the page and the selection; showMessage ignores null, so the old
     * description stays in the scroller. Activating reads skill 0 of the battle's active member,
     * so it needs rules, a non-empty list and the scroller built by onEnter.
     */
    public final void setActive(final boolean active) {
        super.active = active;
        // Runs before the branch, so the focus returns to the top row in both cases.
        this.updateFocus();
        if (!super.active) {
            this.pageIndex = 0;
            this.selectedIndex = 0;
            this.showMessage(null);
            return;
        }
        // Both branches give 0, so activation always starts on the first skill.
        this.selectedIndex = ((this.selectedIndex == 0) ? this.selectedIndex : 0);
        this.showMessage(((Skill)this.screen.getNpcManager().getUnit(this.rules.activeMember).skills.findNode(this.selectedIndex).value).getDescription());
        final Backpack skills = this.screen.getNpcManager().getUnit(this.rules.activeMember).skills;
        this.pageIndex = 0;
        this.arrowAnimDirection = 1;
        // The next arrow animates only when a second page exists; on page 0 the previous arrow
        // never animates.
        if (skills.size() > 3) {
            this.nextArrowAnimating = 1;
            this.prevArrowAnimating = 0;
        }
        else {
            this.nextArrowAnimating = 0;
            this.prevArrowAnimating = 0;
        }
        if (this.selectedIndex != 0) {
            this.selectedIndex = 0;
        }
    }
    
    /**
     * Draws nothing while inactive. With index 1 it adds the focus box and page arrows; otherwise
     * it draws only the list and the selected skill.
     */
    public final void drawSkillList(final Graphics graphics, final Backpack skills) {
        if (!super.active) {
            return;
        }
        graphics.drawImage(super.background, SkillManagePanel.baseX, SkillManagePanel.baseY, 0);
        if (super.index == 1) {
            this.focusSprite.drawSheet(graphics, this.focusSprite.getPosition()[0], this.focusSprite.getPosition()[1]);
            this.drawVisibleSkills(graphics, skills);
            this.drawSelectedSkill(graphics, this.selectedIndex, skills);
            // The previous arrow appears only away from page 0; both arrows advance a frame every
            // third tick.
            if (this.pageIndex > 0 && this.prevArrowAnimating == 1) {
                if (this.prevArrow != null) {
                    this.prevArrow.drawFrame(graphics, this.prevArrowX, this.arrowY);
                }
                if (this.screen.tick % 3L == 0L) {
                    this.prevArrow.advanceFrame();
                }
            }
            // Uses the same test as the right key's forward paging, so the arrow shows whenever
            // another page follows.
            if (skills.size() > 3 && skills.size() > 3 * (this.pageIndex + 1)) {
                if (this.nextArrow != null) {
                    this.nextArrow.drawFrame(graphics, this.nextArrowX, this.arrowY);
                }
                if (this.screen.tick % 3L == 0L) {
                    this.nextArrow.advanceFrame();
                }
            }
        }
        else {
            this.drawVisibleSkills(graphics, skills);
            this.drawSelectedSkill(graphics, this.selectedIndex, skills);
        }
    }
    
    /**
     * Places the text at baseY+92 on the scroller's left margin. Null leaves the current text
     * unchanged.
     */
    private void showMessage(final String text) {
        if (text != null) {
            this.skillEntries.setTextAt(text, SkillManagePanel.baseX + (TextPanel.measureChar(this.screen.getFont()) >> 1) + 18, SkillManagePanel.baseY + 92);
        }
    }
    
    /**
     * Compares energy with the cost without deducting it, then arms the effect at stage 0 so that
     * a tick method will run it. When the skill is null, the caster is not read and the result is
     * false.
     */
    public static boolean tryConsumeSkill(final Skill skill, final Unit caster) {
        if (skill != null && caster.getEnergyBar().getValue() >= skill.getCost()) {
            skill.effect.running = 0;
            skill.setActive((byte)1);
            skill.effect.stage = 0;
            return true;
        }
        return false;
    }
    
    /**
     * Returns true only on the frame the effect finishes; the skill is then deactivated and the
     * animation reset.
     */
    public final boolean tickSkillCast(final Unit caster, final Unit target, final long frame, final Skill skill) {
        // Waits until the caster's current action reaches its last frame. It then sets the
        // animation to state 1 and moves actionState from 0 to 1; any other actionState is kept.
        if (skill.isActive() && skill.effect.stage == 0) {
            if (this.rules.reachFrame(caster, frame, caster.animation.actions[caster.animation.actionIndex].length - 1, target, (byte)1)) {
                caster.animation.state = 1;
                this.rules.actionState = ((this.rules.actionState == 0) ? (byte)1 : this.rules.actionState);
            }
            if (caster.animation.state == 1) {
                skill.effect.running = 1;
                // Once the effect reports that it has finished, the skill is switched off and the
                // caster's animation is reset to 0.
                if (skill.effect.nextFrame(frame)) {
                    skill.setActive((byte)0);
                    skill.effect.running = 0;
                    caster.animation.reset(0);
                    return true;
                }
                // For range 1 or less, the left operand still calls hitTarget, but the whole test
                // is false. For longer ranges it short-circuits, and hitAllTargets runs every
                // third frame while the effect is at impact.
                if (frame % 3L == 0L && skill.effect.impact == 1 && ((skill.getRange() > 1) || !this.rules.hitTarget(caster, skill, target)) && skill.getRange() > 1) {
                    this.rules.hitAllTargets(caster, skill);
                }
            }
        }
        return false;
    }
    
    /**
     * Checks and charges the cost only once per action through rules.costPaid; once the flag is 1,
     * later calls skip both the energy check and the charge. Always returns -1, leaving the result
     * in the target's mark and buffs.
     */
    public final int castSingleTarget(final Unit caster, final Unit target, final Skill skill) {
        if (this.rules.costPaid == 1 || caster.getEnergyBar().getValue() >= skill.getCost()) {
            if (this.rules.costPaid == 0) {
                caster.restoreEnergy(-skill.getCost());
                this.rules.costPaid = 1;
            }
            target.setMark(-1, 0);
            target.initBuffs();
            if (!updateTargetSkill(caster, target, skill, target.getSlots()[2], 0, 0)) {
                // A new entry is added only when updateTargetSkill finds no entry with the same id
                // or category, and type 1 skills start one turn later. The remaining field works
                // out to the skill's turns: a slot value of 4 and 3 turns give 4+(3-4)=3.
                target.buffs.add(makeSkillEntry(skill.getId(), (skill.getType() == 1) ? (target.getSlots()[2] + 1) : target.getSlots()[2], skill.getTurns(), skill.getCategory(), target.getSlots()[2] + (skill.getTurns() - target.getSlots()[2]), skill.applyDamage(caster, target), lookupStatValue(target, skill.getId()), caster.getMode(), caster.getVariant(), skill.getType()));
            }
            this.rules.actionState = 1;
            // Starts the status effect at most once, when the target holds status 5 and the effect
            // has not yet been shown.
            if (this.rules.statusEffect != null && this.rules.statusEffect.shown == 0 && this.rules.hasStatus(5, target, (byte)0, target.buffs, (byte)0)) {
                this.rules.statusEffect.startAction(0);
                this.rules.statusEffect.shown = 1;
            }
        }
        return -1;
    }
    
    /**
     * Only ids 87 to 89 charge once through costPaid; any other id deducts the cost on every call.
     * The entry check also passes whenever costPaid is already 1. Always returns -1.
     */
    public final int castAreaSkill(final Unit caster, final Unit target, final Skill skill) {
        if (caster.getEnergyBar().getValue() >= skill.getCost() || this.rules.costPaid == 1) {
            if (skill.getId() == 89 || skill.getId() == 88 || skill.getId() == 87) {
                if (this.rules.costPaid == 0) {
                    this.rules.costPaid = 1;
                    caster.restoreEnergy(-skill.getCost());
                }
            }
            else {
                caster.restoreEnergy(-skill.getCost());
            }
            Unit receiver;
            // In battle mode 5, ids 85 and 86 land on the player unit at targetIndex instead of
            // the given target.
            if ((skill.getId() == 85 || skill.getId() == 86) && this.rules.mode == 5) {
                receiver = this.rules.playerUnits[this.rules.targetIndex];
            }
            else {
                receiver = target;
            }
            receiver.initBuffs();
            if (!updateTargetSkill(caster, receiver, skill, receiver.getSlots()[2], 0, 0)) {
                // A type 1 entry starts a turn later only when the receiver's first slot is past
                // three quarters of the timeline: a length of 100 gives a threshold of
                // 100-(100>>2)=75, so a slot of 80 adds one.
                receiver.buffs.add(makeSkillEntry(skill.getId(), (skill.getType() == 1 && receiver.getSlots()[0] > this.rules.timeline.getLength() - (this.rules.timeline.getLength() >> 2)) ? (receiver.getSlots()[2] + 1) : receiver.getSlots()[2], skill.getTurns(), skill.getCategory(), receiver.getSlots()[2] + (skill.getTurns() - receiver.getSlots()[2]), skill.applyDamage(caster, receiver), lookupStatValue(receiver, skill.getId()), caster.getMode(), caster.getVariant(), skill.getType()));
                // Status is applied here only for a new entry; an upgrade in updateTargetSkill
                // applies its own.
                this.rules.applyStatus(caster, receiver, skill, (byte)0, (byte)0);
            }
            this.rules.actionState = 1;
        }
        return -1;
    }
    
    /**
     * Charges once through costPaid and then rolls a hit. A miss returns mark -2, and a target
     * holding status 10 returns -3; in both cases the cost is already paid. On a hit the buff goes
     * to the target, except for ids 135 to 139, where a buff taken from the target goes to the
     * caster.
     */
    public final int castBuffSkill(final Unit caster, final Unit target, final Skill skill) {
        if (caster.getEnergyBar().getValue() >= skill.getCost() || this.rules.costPaid == 1) {
            if (this.rules.costPaid == 0) {
                caster.restoreEnergy(-skill.getCost());
                this.rules.costPaid = 1;
            }
            target.initBuffs();
            if (Battle.rollHit(target) == -1 || this.rules.hasStatus(10, target, (byte)0, target.buffs, (byte)0)) {
                if (this.rules.hasStatus(10, target, (byte)0, target.buffs, (byte)0)) {
                    System.out.println(new StringBuffer().append(target.getName()).append("以被冰封并抵抗所有DEBUF和伤害。。。。。").toString());
                    target.setMark(-3, 0);
                    return target.getMark(0);
                }
                System.out.println(new StringBuffer().append(target.getName()).append("以闪避。。。。。").toString());
                target.setMark(-2, 0);
                return target.getMark(0);
            }
            else {
                Skill copySkill = null;
                // Read before anything changes, so a stolen buff keeps the target's mode and
                // variant in fields 7 and 8.
                final byte variant = target.getVariant();
                final byte mode = target.getMode();
                Unit receiver = target;
                Skill applied = skill;
                // stealing skills move one of the target's buffs onto the caster
                if (skill.getId() == 135 || skill.getId() == 136 || skill.getId() == 137 || skill.getId() == 138 || skill.getId() == 139) {
                    copySkill = findBuffSkill(caster, target, skill);
                    if (copySkill == null) {
                        this.screen.getHudPanel().showMessage("偷BUFF效果失败了");
                        // A failed steal returns -1 after the cost is spent and the HUD message is
                        // shown.
                        return -1;
                    }
                    receiver = caster;
                    applied = copySkill;
                    receiver.initBuffs();
                }
                if (!updateTargetSkill(caster, receiver, applied, receiver.getSlots()[2], (copySkill == null) ? caster.getMode() : mode, (copySkill == null) ? caster.getVariant() : variant)) {
                    // A stolen buff starts one turn later and gets its remaining turns plus one,
                    // and its status is applied with the last flag set to 1.
                    receiver.buffs.add(makeSkillEntry(applied.getId(), (copySkill == null) ? receiver.getSlots()[2] : (receiver.getSlots()[2] + 1), applied.getTurns(), applied.getCategory(), ((copySkill == null) ? (receiver.getSlots()[2] + (applied.getTurns() - receiver.getSlots()[2])) : applied.getTurns()) + ((copySkill == null) ? 0 : 1), applied.applyDamage(caster, receiver), lookupStatValue(receiver, applied.getId()), (copySkill == null) ? caster.getMode() : mode, (copySkill == null) ? caster.getVariant() : variant, applied.getType()));
                    this.rules.applyStatus(caster, receiver, applied, (byte)0, (byte)1);
                }
                else if (applied.getId() == 90 || applied.getId() == 91 || applied.getId() == 92 || applied.getId() == 93 || applied.getId() == 94 || applied.getId() == 15 || applied.getId() == 16 || applied.getId() == 17 || applied.getId() == 18 || applied.getId() == 19 || applied.getId() == 75 || applied.getId() == 76 || applied.getId() == 77 || applied.getId() == 78 || applied.getId() == 79 || applied.getId() == 120 || applied.getId() == 121 || applied.getId() == 122 || applied.getId() == 123 || applied.getId() == 124) {
                    // When an existing entry matched and the id is in this list, status is applied
                    // again with the last flag set to 0.
                    this.rules.applyStatus(caster, receiver, applied, (byte)0, (byte)0);
                }
                if (copySkill == null) {
                    // Skipped for a stolen buff.
                    Battle.refreshStatus(receiver);
                }
                // For these ids the receiver's mark is returned when it is not -1; every other
                // path after a hit returns -1.
                if ((applied.getId() == 90 || applied.getId() == 91 || applied.getId() == 92 || applied.getId() == 93 || applied.getId() == 94 || applied.getId() == 0 || applied.getId() == 1 || applied.getId() == 2 || applied.getId() == 3 || applied.getId() == 4 || applied.getId() == 15 || applied.getId() == 16 || applied.getId() == 17 || applied.getId() == 18 || applied.getId() == 19 || applied.getId() == 75 || applied.getId() == 76 || applied.getId() == 77 || applied.getId() == 78 || applied.getId() == 79 || applied.getId() == 120 || applied.getId() == 121 || applied.getId() == 122 || applied.getId() == 123 || applied.getId() == 124) && receiver.getMark(0) != -1) {
                    return receiver.getMark(0);
                }
            }
        }
        return -1;
    }
    
    /**
     * Succeeds when randomInt(0, 100) does not exceed applyDamage's value for this pair. It then
     * takes the first target entry whose field 9, the type, is 1: the entry's status is removed,
     * the entry is dropped, and a new Skill is built from its id and remaining turns. Returns null
     * when the roll fails or no such entry exists.
     */
    private Skill findBuffSkill(final Unit caster, final Unit target, final Skill skill) {
        if (NumberUtil.randomInt(0, 100) <= skill.applyDamage(caster, target)) {
            for (int i = 0; i < target.buffs.size(); ++i) {
                if (((int[])target.buffs.findNode(i).value)[9] == 1) {
                    this.rules.removeStatus(target, ((int[])target.buffs.findNode(i).value)[0], ((int[])target.buffs.findNode(i).value)[6]);
                    final Skill stolen = new Skill(((int[])target.buffs.findNode(i).value)[0], (byte)1, (byte)1);
                    stolen.setTurns(((int[])target.buffs.findNode(i).value)[4]);
                    target.buffs.remove(i);
                    // When hasActiveBuffs reports false, the battle's buff effect is marked as not
                    // shown.
                    if (!this.rules.hasActiveBuffs() && this.rules.buffEffect != null) {
                        this.rules.buffEffect.shown = 0;
                    }
                    try {
                        if (target.buffs != null && target.buffs.size() == 0) {
                            // An emptied list becomes null, and initBuffs is called before later
                            // additions.
                            target.buffs = null;
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return stolen;
                }
            }
            return null;
        }
        return null;
    }
    
    /**
     * Finds the first entry sharing the skill's id or category. Returns false when buffs is null
     * or nothing matches, which tells the caller to add a new entry. Returns true whenever a match
     * exists, even when the new skill is too weak to change it.
     */
    private boolean updateTargetSkill(final Unit caster, final Unit target, final Skill skill, final int turn, final int mode, final int variant) {
        if (target.buffs != null) {
            int slot = 0;
            while (true) {
                if (slot >= target.buffs.size()) {
                    return false;
                }
                if (((int[])target.buffs.findNode(slot).value)[0] == skill.getId() || ((int[])target.buffs.findNode(slot).value)[3] == skill.getCategory()) {
                    break;
                }
                ++slot;
            }
            // A refresh needs an id at least as high and turns at least as long as those
            // remaining. Example: with an entry at id 16 and 3 turns left, id 17 with 3 turns
            // refreshes and upgrades it, while id 15 leaves it unchanged.
            if (skill.getId() >= ((int[])target.buffs.findNode(slot).value)[0] && skill.getTurns() >= ((int[])target.buffs.findNode(slot).value)[4]) {
                ((int[])target.buffs.findNode(slot).value)[1] = turn + ((skill.getType() == 1 && target.getSlots()[0] > this.rules.timeline.getLength() - (this.rules.timeline.getLength() >> 2)) ? 1 : 0);
                ((int[])target.buffs.findNode(slot).value)[4] = target.getSlots()[2] + (skill.getTurns() - target.getSlots()[2]);
                ((int[])target.buffs.findNode(slot).value)[2] = skill.getTurns();
                // Only a strictly higher id replaces the entry. The old status is removed; the id,
                // amount and stat value are replaced; mode and variant are replaced unless -1;
                // then the new status is applied.
                if (skill.getId() > ((int[])target.buffs.findNode(slot).value)[0]) {
                    this.rules.removeStatus(target, ((int[])target.buffs.findNode(slot).value)[0], ((int[])target.buffs.findNode(slot).value)[6]);
                    ((int[])target.buffs.findNode(slot).value)[0] = skill.getId();
                    ((int[])target.buffs.findNode(slot).value)[5] = skill.applyDamage(caster, target);
                    ((int[])target.buffs.findNode(slot).value)[6] = lookupStatValue(target, skill.getId());
                    if (mode != -1) {
                        ((int[])target.buffs.findNode(slot).value)[7] = mode;
                    }
                    if (variant != -1) {
                        ((int[])target.buffs.findNode(slot).value)[8] = variant;
                    }
                    this.rules.applyStatus(caster, target, skill, (byte)0, (byte)1);
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Ids 15 to 19 and 55 to 59 read the buff tables, and ids 25 to 29 and 85 to 89 read the
     * debuff tables, each indexed by the unit's variant. Modes 0 and 1 use the player tables, and
     * any other mode uses the enemy tables; every other id gives 0.
     */
    private int lookupStatValue(final Unit unit, final int id) {
        switch (id) {
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59: {
                if (unit.getMode() == 0 || unit.getMode() == 1) {
                    return this.rules.playerBuffValues[unit.getVariant()];
                }
                return this.rules.enemyBuffValues[unit.getVariant()];
            }
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 85:
            case 86:
            case 87:
            case 88:
            case 89: {
                if (unit.getMode() == 0 || unit.getMode() == 1) {
                    return this.rules.playerDebuffValues[unit.getVariant()];
                }
                return this.rules.enemyDebuffValues[unit.getVariant()];
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Deducts the cost on every call without using costPaid, and marks -1 when energy is short. A
     * miss marks -2 and status 10 marks -3. On a hit it returns whatever mark the target holds
     * after applyStatus.
     */
    public final int castInstantSkill(final Unit caster, final Unit target, final Skill skill) {
        if (caster.getEnergyBar().getValue() >= skill.getCost()) {
            caster.restoreEnergy(-skill.getCost());
            target.initBuffs();
            if (Battle.rollHit(target) != -1 && !this.rules.hasStatus(10, target, (byte)0, target.buffs, (byte)0)) {
                if (!updateTargetSkill(caster, target, skill, target.getSlots()[2], 0, 0)) {
                    target.buffs.add(makeSkillEntry(skill.getId(), target.getSlots()[2], skill.getTurns(), skill.getCategory(), target.getSlots()[2] + (skill.getTurns() - target.getSlots()[2]), skill.applyDamage(caster, target), lookupStatValue(target, skill.getId()), caster.getMode(), caster.getVariant(), skill.getType()));
                }
                // Unlike the area cast, status is applied after both a new entry and a match.
                this.rules.applyStatus(caster, target, skill, (byte)0, (byte)0);
            }
            else if (this.rules.hasStatus(10, target, (byte)0, target.buffs, (byte)0)) {
                target.setMark(-3, 0);
            }
            else {
                target.setMark(-2, 0);
            }
        }
        else {
            target.setMark(-1, 0);
        }
        return target.getMark(0);
    }
    
    // buff entry: id, start turn, turns, category, remaining, amount, stat value, mode, variant, type
    private static int[] makeSkillEntry(final int id, final int startTurn, final int turns, final int category, final int remaining, final int amount, final int statValue, final int mode, final int variant, final int type) {
        // This order fixes the indices that updateTargetSkill and findBuffSkill read, so
        // reordering it breaks both.
        return new int[] { id, startTurn, turns, category, remaining, amount, statValue, mode, variant, type };
    }
    
    /**
     * Works like tickSkillCast, except that it leaves actionState alone and finishes by setting
     * the animation state to 0 instead of resetting it. For range 1 or less, a successful
     * hitTarget shows the hit effect every third frame at impact.
     */
    public final boolean tickPassiveSkill(final Unit caster, final Unit target, final long frame, final Skill skill) {
        if (skill.isActive() && skill.effect.stage == 0) {
            if (this.rules.reachFrame(caster, frame, caster.animation.actions[caster.animation.actionIndex].length - 1, target, (byte)1)) {
                caster.animation.state = 1;
                skill.effect.running = 1;
            }
            if (caster.animation.state == 1) {
                if (skill.effect.nextFrame(frame)) {
                    skill.setActive((byte)0);
                    skill.effect.running = 0;
                    caster.animation.state = 0;
                    return true;
                }
                if (frame % 3L == 0L && skill.effect.impact == 1) {
                    if (skill.getRange() <= 1 && this.rules.hitTarget(caster, skill, target)) {
                        Battle.showHitEffect(target, (byte)0);
                    }
                    else if (skill.getRange() > 1) {
                        this.rules.hitAllTargets(caster, skill);
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Returns -1 at once unless costPaid is 1, or the caster is above minimum health and has
     * enough energy. The cost is taken once by setting energy directly. Ids 50 to 54 heal and
     * return the amount, ids 70 to 74 revive and return -1, and any other id rolls a hit to
     * damage.
     */
    public final int useItem(final Unit caster, Unit target, final Skill skill) {
        if (this.rules.costPaid != 1 && (caster.getHealthBar().getValue() <= caster.getHealthBar().getMin() || caster.getEnergyBar().getValue() < skill.getCost())) {
            return -1;
        }
        if (this.rules.costPaid == 0) {
            caster.getEnergyBar().setValue(caster.getEnergyBar().getValue() - skill.getCost());
            this.rules.costPaid = 1;
        }
        if (skill.getId() == 70 || skill.getId() == 71 || skill.getId() == 72 || skill.getId() == 73 || skill.getId() == 74) {
            // Revives always act on the player unit at targetIndex, whatever target was passed.
            target = this.rules.playerUnits[this.rules.targetIndex];
        }
        int result;
        if (skill.getId() == 50 || skill.getId() == 51 || skill.getId() == 52 || skill.getId() == 53 || skill.getId() == 54) {
            target.setMark(skill.applyDamage(caster, target), 0);
            // When the caster holds status 75 and at most one unit of its side is alive, the
            // amount is scaled with applyRate and -10. A caster in mode 0 counts player units; any
            // other mode counts enemy units.
            if (this.rules.hasStatus(75, caster, (byte)0, caster.buffs, (byte)0) && this.rules.countAlive((caster.getMode() == 0) ? this.rules.playerUnits : this.rules.enemyUnits) <= 1) {
                target.setMark(NumberUtil.applyRate(target.getMark(0), -10), 0);
            }
            target.heal(target.getMark(0));
            result = target.getMark(0);
        }
        else if (skill.getId() == 70 || skill.getId() == 71 || skill.getId() == 72 || skill.getId() == 73 || skill.getId() == 74) {
            // Health is restored by a rate of the maximum, and energy is set to 0 before being
            // raised by a rate of its maximum, both from the same applyDamage value; status, unit
            // state and buffs are then cleared.
            target.setMark(NumberUtil.computeRate(target.getHealthBar().getMax(), skill.applyDamage(caster, target)), 0);
            target.heal(target.getMark(0));
            target.getEnergyBar().setValue(0);
            target.restoreEnergy(NumberUtil.computeRate(target.getEnergyBar().getMax(), skill.applyDamage(caster, target)));
            target.setActive(true);
            Battle.clearStatus(target);
            this.rules.resetUnit(target);
            if (target.buffs != null) {
                target.buffs = null;
            }
            result = target.getMark(0);
        }
        else {
            result = -1;
        }
        if (result != -1) {
            // A revive changes its result to mark -1 before returning.
            if (skill.getId() == 70 || skill.getId() == 71 || skill.getId() == 72 || skill.getId() == 73 || skill.getId() == 74) {
                target.setMark(-1, 0);
            }
            return target.getMark(0);
        }
        if (Battle.rollHit(target) == -1 || this.rules.hasStatus(10, target, (byte)0, target.buffs, (byte)0)) {
            if (this.rules.hasStatus(10, target, (byte)0, target.buffs, (byte)0)) {
                target.setMark(-3, 0);
                return target.getMark(0);
            }
            target.setMark(-2, 0);
            return target.getMark(0);
        }
        else {
            target.setMark(skill.applyDamage(caster, target), 0);
            if (this.rules.hasStatus(75, caster, (byte)0, caster.buffs, (byte)0) && this.rules.countAlive((caster.getMode() == 0) ? this.rules.playerUnits : this.rules.enemyUnits) <= 1) {
                target.setMark(NumberUtil.applyRate(target.getMark(0), -10), 0);
            }
            // Damage is subtracted from health only when applyStatus with a null skill returns
            // false.
            if (!this.rules.applyStatus(caster, target, null, (byte)0, (byte)0)) {
                target.heal(-target.getMark(0));
            }
            if (skill.getId() == 45 || skill.getId() == 46 || skill.getId() == 47 || skill.getId() == 48 || skill.getId() == 49) {
                // The drain index comes from the id's last digit: id 47 gives 7-5=2. The caster's
                // gain is computed from the target's energy after the target has already lost its
                // share.
                target.restoreEnergy(-NumberUtil.computeRate(target.getEnergyBar().getValue(), GameConfig.HEAL_AMOUNTS[skill.getId() % 10 - 5]));
                caster.restoreEnergy(NumberUtil.computeRate(target.getEnergyBar().getValue(), GameConfig.HEAL_AMOUNTS[skill.getId() % 10 - 5]));
            }
            // Health is held at the bar's minimum after the damage.
            if (target.getHealthBar().getValue() <= target.getHealthBar().getMin()) {
                target.getHealthBar().setValue(target.getHealthBar().getMin());
            }
            Battle.refreshStatus(target);
            // The returned value of this status check is not used.
            this.rules.hasStatus(100, target, (byte)1, target.buffs, (byte)0);
            return target.getMark(0);
        }
    }
}

/*
 * Holds one pet item's name, subtitle, icon and cost, read from the item and config tables, plus a
 * set of numeric stats. loadStats copies the stats, markNonZero flags the ones that are set, and
 * buildDescription appends the flagged ones to the subtitle. applyGrowth changes only flagged
 * stats, so it does nothing until loadStats has run. The flags cover indices 0 to 15, so stat 16
 * is stored but never shown or grown.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class PetStats extends GameObject {
    /**
     * Filled from config columns 0 to 16 by loadStats; slot 17 is never written here.
     */
    public int[] stats = new int[18];
    /**
     * A 1 marks a stat that was non-zero when markNonZero ran; nothing here clears a flag again.
     */
    private int[] statFlags = new int[16];
    private Random random;

    public PetStats(int itemType) {
        super(itemType);
        this.stage = 0;
        this.name = ItemTable.itemRecords[itemType][0];
        this.subtitle = ItemTable.itemRecords[itemType][1];
        this.iconPath = ItemTable.itemRecords[itemType][2];
        this.cost = ConfigTable.entries[itemType][17];
        this.enabled = false;
        this.random = new Random();

        try {
            this.icon = Image.createImage(this.iconPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void loadStats() {
        this.stats[0] = ConfigTable.entries[this.type][0];
        this.stats[1] = ConfigTable.entries[this.type][1];
        this.stats[2] = ConfigTable.entries[this.type][2];
        this.stats[3] = ConfigTable.entries[this.type][3];
        this.stats[4] = ConfigTable.entries[this.type][4];
        this.stats[5] = ConfigTable.entries[this.type][5];
        this.stats[6] = ConfigTable.entries[this.type][6];
        this.stats[7] = ConfigTable.entries[this.type][7];
        this.stats[8] = ConfigTable.entries[this.type][8];
        this.stats[9] = ConfigTable.entries[this.type][9];
        this.stats[10] = ConfigTable.entries[this.type][10];
        this.stats[11] = ConfigTable.entries[this.type][11];
        this.stats[12] = ConfigTable.entries[this.type][12];
        this.stats[13] = ConfigTable.entries[this.type][13];
        this.stats[14] = ConfigTable.entries[this.type][14];
        this.stats[15] = ConfigTable.entries[this.type][15];
        this.stats[16] = ConfigTable.entries[this.type][16];
        this.markNonZero();
        this.buildDescription();
    }

    /**
     * Starts again from the base subtitle each time, so repeated calls don't stack text.
     */
    public final void buildDescription() {
        this.subtitle = ItemTable.itemRecords[this.type][1];
        StringBuffer buffer = new StringBuffer();

        for(int i = 0; i < this.statFlags.length; ++i) {
            // Each flagged stat appends '>', its attribute name and its value, for example '>'
            // plus the name plus 12.
            if (this.statFlags[i] != 0) {
                buffer.append(">");
                buffer.append(ItemTable.attributeNames[i]);
                buffer.append(this.stats[i]);
                this.subtitle = (new StringBuffer(String.valueOf(this.subtitle))).append(buffer.toString()).toString();
                buffer.delete(0, buffer.toString().length());
            }
        }

    }

    public final void markNonZero() {
        for(int i = 0; i < this.statFlags.length; ++i) {
            if (this.stats[i] != 0) {
                this.statFlags[i] = 1;
            }
        }

    }

    public final void applyGrowth() {
        for(int i = 0; i < this.statFlags.length; ++i) {
            if (this.statFlags[i] == 1) {
                // Adds r minus half the stat plus one, where r is a non-negative random whole
                // number below the stat. With a stat of 10 this gives 6 + r, so the truncated
                // result is 6 to 15.
                this.stats[i] = (int)((double)this.stats[i] + ((double)(this.random.nextInt() >>> 1) % ((double)this.stats[i] * 0.5 * 2.0) - (double)this.stats[i] * 0.5 + 1.0));
            }
        }

    }
}

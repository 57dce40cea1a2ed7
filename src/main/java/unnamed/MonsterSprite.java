/*
 * Builds a GameObject from table rows at the given id. Ids below 67 get stage 0, copy sixteen
 * stats from ConfigTable, append the nonzero ones to the subtitle and stay disabled. Other ids get
 * stage 3, take their cost from a column chosen by id range, and are enabled. Both branches then
 * load the icon from the path in ItemTable column 2; a failed load only prints the stack trace and
 * leaves icon as it was.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MonsterSprite extends GameObject {
    /**
     * Stat values indexed in parallel with ItemTable.attributeNames; filled only for ids under 67.
     */
    private int[] stats = new int[16];
    public int typeId = 0;

    public MonsterSprite(int typeId, int value) {
        super(typeId);
        this.value = value;
        int monsterId = typeId;
        MonsterSprite self = this;
        if (monsterId < 67) {
            self.stage = 0;
            int index;
            self.name = ItemTable.itemRecords[index = monsterId][0];
            int monsterId2 = index;
            MonsterSprite self2 = self;
            int index2 = monsterId2;
            MonsterSprite self3 = self;

            self2.stats[0] = ConfigTable.entries[index2][0];
            self3.stats[1] = ConfigTable.entries[index2][1];
            self3.stats[2] = ConfigTable.entries[index2][2];
            self3.stats[3] = ConfigTable.entries[index2][3];
            self3.stats[4] = ConfigTable.entries[index2][4];
            self3.stats[5] = ConfigTable.entries[index2][5];
            self3.stats[6] = ConfigTable.entries[index2][6];
            self3.stats[7] = ConfigTable.entries[index2][7];
            self3.stats[8] = ConfigTable.entries[index2][8];
            self3.stats[9] = ConfigTable.entries[index2][9];
            self3.stats[10] = ConfigTable.entries[index2][10];
            self3.stats[11] = ConfigTable.entries[index2][11];
            self3.stats[12] = ConfigTable.entries[index2][12];
            self3.stats[13] = ConfigTable.entries[index2][13];
            self3.stats[14] = ConfigTable.entries[index2][14];
            self3.stats[15] = ConfigTable.entries[index2][15];
            self2.subtitle = ItemTable.itemRecords[monsterId2][1];
            StringBuffer statBuffer = new StringBuffer();
            if (self2.stats != null) {
                // Each nonzero stat is appended as '>', the attribute name and the number; for
                // example, stats[2] = 15 adds ">" + attributeNames[2] + "15". '>' is the character
                // TextPanel treats as a line break.
                for (int statIdx = 0; statIdx < self2.stats.length; statIdx++) {
                    if (self2.stats[statIdx] != 0) {
                        statBuffer.append(new StringBuffer(">").append(ItemTable.attributeNames[statIdx]).append(self2.stats[statIdx]).toString());
                        String combined = self2.subtitle;
                        self2.subtitle = new StringBuffer(String.valueOf(combined)).append(statBuffer.toString()).toString();
                        // The buffer is emptied after each stat so the next append starts fresh.
                        statBuffer.delete(0, statBuffer.toString().length());
                    }
                }
            }

            self.subtitle = self2.subtitle;
            self.iconPath = ItemTable.itemRecords[monsterId][2];
            // Cost comes from column 17 and typeId from column 0, the same column copied into
            // stats[0].
            self.cost = ConfigTable.entries[monsterId][17];
            self.typeId = ConfigTable.entries[monsterId][0];
            self.enabled = false;
        } else {
            self.stage = 3;
            self.name = ItemTable.itemRecords[monsterId][0];
            self.subtitle = ItemTable.itemRecords[monsterId][1];
            self.iconPath = ItemTable.itemRecords[monsterId][2];
            // Ids 67 to 110 and 144 upward read their cost from column 3, and ids 111 to 143 from
            // column 6; for example, 110 uses column 3 and 120 uses column 6.
            if (monsterId <= 110 || monsterId >= 144) {
                self.cost = ConfigTable.entries[monsterId][3];
            } else {
                self.cost = ConfigTable.entries[monsterId][6];
            }

            self.typeId = ConfigTable.entries[monsterId][0];
            self.enabled = true;
        }

        GameObject gameObject = this;
        try {
            gameObject.icon = Image.createImage(gameObject.iconPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

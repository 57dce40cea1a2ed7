/*
 * An item built from one row of ItemTable.itemRecords and ConfigTable.entries, both indexed by the
 * item type. Column 2 of the config row sets kind, and kind decides which extra columns are read.
 * Kind 0 reads a numeric range. Kind 2 reads two names, two costs, two ids and an extra name and
 * value. The icon is loaded at construction, while the two id images wait until loadImages is
 * called. An owning PetStats can be attached to supply a name and icon.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ResourceObject extends GameObject {
    public int kind;
    private int[] ids = new int[2];
    private int[] costs = new int[2];
    public int extra;
    public String extraName;
    private PetStats owner;
    private String[] names = new String[2];
    public Image[] images = new Image[2];
    private int rangeMin;
    private int rangeMax;

    public ResourceObject(int type, int count) {
        super(type);
        // value holds the count passed in, and stage always starts at 1.
        value = count;
        stage = 1;
        kind = 1;
        name = ItemTable.itemRecords[type][0];
        subtitle = ItemTable.itemRecords[type][1];
        iconPath = ItemTable.itemRecords[type][2];
        // The config row's kind replaces the 1 assigned above, so kind always comes from the
        // table.
        kind = ConfigTable.entries[type][2];
        cost = ConfigTable.entries[type][3];
        enabled = true;
        // Kinds other than 0 and 2 read no extra columns, which leaves ranges at 0 and the arrays
        // at their defaults.
        switch (kind) {
            case 0:
                rangeMin = ConfigTable.entries[type][0];
                rangeMax = ConfigTable.entries[type][1];
                break;
            case 2:
                names[0] = ItemTable.itemRecords[type][3];
                names[1] = ItemTable.itemRecords[type][4];
                // costs[0] reads the same column 3 already stored in cost.
                costs[0] = ConfigTable.entries[type][3];
                costs[1] = ConfigTable.entries[type][4];
                ids[0] = ConfigTable.entries[type][0];
                ids[1] = ConfigTable.entries[type][1];
                extraName = ItemTable.itemRecords[type][5];
                extra = ConfigTable.entries[type][5];
                break;
        }
        try {
            // If the resource is missing, the IOException is printed and icon stays null.
            icon = Image.createImage(iconPath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public final String[] getNames() {
        return names;
    }

    public final void setOwner(PetStats pet) {
        owner = pet;
    }

    /**
     * setOwner must be called first; with no owner, both owner getters throw NullPointerException.
     */
    public final String getOwnerName() {
        return owner.name;
    }

    public final Image getOwnerIcon() {
        return owner.icon;
    }

    /**
     * Returns the internal arrays themselves, so a caller's changes show up in this object.
     */
    public final int[] getIds() {
        return ids;
    }

    public final int[] getCosts() {
        return costs;
    }

    public final int getRangeMin() {
        return rangeMin;
    }

    public final int getRangeMax() {
        return rangeMax;
    }

    /**
     * Builds paths such as "/ResItem/5.png" from the two ids. If the first image fails to load,
     * the second is not attempted. For kinds other than 2, both ids are 0.
     */
    public final void loadImages() {
        try {
            images[0] = Image.createImage(new StringBuffer("/ResItem/").append(ids[0]).append(".png").toString());
            images[1] = Image.createImage(new StringBuffer("/ResItem/").append(ids[1]).append(".png").toString());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}

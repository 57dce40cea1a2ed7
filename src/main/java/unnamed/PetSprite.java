/*
 * Builds a game object from row code of the item and config tables, taking name, subtitle, icon
 * path and cost, storing level, then loading the icon.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PetSprite extends GameObject {
    public PetSprite(int code, int level) {
        super(code);
        this.value = level;
        this.stage = 2;
        this.name = ItemTable.itemRecords[code][0];
        this.subtitle = ItemTable.itemRecords[code][1];
    	this.iconPath = ItemTable.itemRecords[code][2];
    	this.cost = ConfigTable.entries[code][0];
    	this.enabled = true;
    	try {
    		this.icon = Image.createImage(this.iconPath);
    	} catch (IOException e) {
			e.printStackTrace();
		}
    }
}

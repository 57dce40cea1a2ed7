/*
 * The common base for the game's object kinds. It holds the shared display and trade fields (name,
 * subtitle, cost, icon and its path, enabled flag, value). A static factory builds one of four
 * subclasses from a numeric kind.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class GameObject {
    public int type;
    public String name;
    public String subtitle;
    public int cost;
    public int stage;
    public Image icon;
    public String iconPath;
    public boolean enabled;
    public int value;

    public GameObject(int itemType) {
        type = itemType;
    }

    /**
     * objectKind 0 to 3 selects PetStats, ResourceObject, PetSprite or MonsterSprite. id is always
     * the first constructor argument, and subtype is passed to every kind except 0. Any other kind
     * returns null, so callers must check the result.
     */
    public static final GameObject create(int objectKind, int id, int subtype) {
        switch (objectKind) {
            case 0: // PetStats
                return new PetStats(id);
            case 1: // ResourceObject
                return new ResourceObject(id, subtype);
            case 2: // PetSprite
                return new PetSprite(id, subtype);
            case 3: // MonsterSprite
                return new MonsterSprite(id, subtype);
            default:
                return null;
        }
    }
}

/*
 * Holds the player's stats, direction state and walking on the map. The press and release methods,
 * gated by controlLocked, set one of four direction flags. handleMovement runs each tick and turns
 * the held flag into a screen step, a map scroll or a sideways nudge through tryPush, then
 * rebuilds the map position and hit box. recalculateStats derives the attributes and bar maxima
 * from base stats, equipment, bonuses and growth, keeping current health and energy.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Player-controlled unit whose moves use pixelX/pixelY for screen position and mapX/mapY for
 * map position, which handleMovement rebuilds each tick as screen position plus map scroll.
 */
public final class PlayerCharacter extends Unit
{
    /**
     * Each start method sets one flag and clears the other three, so at most one direction is
     * held; each stop method clears only its own flag.
     */
    private boolean movingUp    = false;
    private boolean movingRight = false;
    private boolean movingLeft  = false;
    private boolean movingDown  = false;

    private AnimatedSprite decoration = null;
    /**
     * 0 is up, 1 screen-down, 2 left and 3 screen-right, as set in handleMovement; lockControl
     * replays this value.
     */
    private int moveDirection         = 0;
    public HitBox bounds             = null;
    private int frameWidth            = 0;
    private int frameHeight           = 0;
    /**
     * Seven flat additions read by recalculateStats: 0 into attribute 4, 1 into 5, 2 into health
     * max, 3 into energy max, 4 into 7, 5 into 8 and 6 into 6.
     */
    public int[] bonuses       = null;
    /**
     * Only indices 0 to 3 are read as primary stats, though the array holds nine. advanceAge
     * raises each of those four by one.
     */
    public int[] baseStats       = null;
    /**
     * Added one-for-one to baseStats 0 to 3 when the attributes are rebuilt.
     */
    public int[] equipStats    = null;
    private int[] growth       = null;
    /**
     * Starts at 4 and grows by 4 with each advanceAge through elementBonus.
     */
    private int statPoints     = 4;
    /**
     * Starts true, so the decoration is not drawn until this is cleared.
     */
    public boolean decorationHidden   = true;

    /**
     * Creates a playable character
     */
    public PlayerCharacter(final byte camp, final int element)
    {
        super(camp, element);
        // speed doubles as the step size in pixels for movement and scrolling, so changing it
        // changes walking speed.
        this.speed = 4;
        this.active = true;
        this.level = 1;
        this.name = "沙华";
        this.attributes = new int[9];
        this.baseStats = new int[9];
        this.growth = new int[5];
        this.bonuses = new int[7];
        this.equipStats = new int[4];
        this.pixelX = 176;
        this.pixelY = 272;
        // The hit box is 16 by 32 pixels at the starting screen position; handleMovement moves its
        // corner to follow pixelX and pixelY.
        this.bounds = new HitBox(this.pixelX, this.pixelY, 16, 32);
        this.growth[0] = 0;
        this.growth[1] = 3;
        this.growth[2] = 0;
        this.growth[3] = 0;
        this.growth[4] = 0;
        this.baseStats[0] = 8;
        this.baseStats[1] = 9;
        this.baseStats[2] = 10;
        this.baseStats[3] = 14;
        this.healthBar = new BoundedCounter(0, 0, 0);
        this.energyBar = new BoundedCounter(0, 0, 0);
        // Experience cap for level 1: 1*20 + 1*1*15 = 35.
        this.exp = new BoundedCounter(0, this.level * 20 + this.level * this.level * 15, 0);
        this.camp = 1;
        // Stats must be derived before the bars are filled, since filling reads the new maxima.
        // With base stats 8, 9, 10, 14 and no extras, health max is 10*14 = 140 and energy max is
        // 10*9 + 10*3 = 120.
        this.recalculateStats();
        this.healthBar.setValue(this.healthBar.getMax());
        this.energyBar.setValue(this.energyBar.getMax());
        this.initActionQueue();
        // Three starting skills; the override below also gives each new skill its slot and icon.
        this.enqueueAction(131, (byte)0, (byte)1);
        this.enqueueAction(25, (byte)0, (byte)1);
        this.enqueueAction(30, (byte)0, (byte)1);
        this.loadImages();
        this.createNameplate(".pd", null);
    }

    public final void prepareAction(final byte queue, final int count, final byte role, Battle onExit)
    {
        super.prepareAction(queue, count, role, onExit);
    }

    /**
     * Loads the character sprite and decoration images
     */
    public final void loadImages()
    {
        try
        {
            this.sprite = new AnimatedSprite(Image.createImage("/ResNpc/player.png"), 4, 4, 1);
            this.sprite = new AnimatedSprite(Image.createImage("/ResNpc/player.png"), 4, 4, 1);
            this.decoration = new AnimatedSprite(Image.createImage("/ResCadorning/1.png"), 3,1, 0);
        }
        catch (IOException localIOException)
        {
            System.out.println("角色资源图错误" + localIOException);
            localIOException.printStackTrace();
        }
        // frameWidth and frameHeight feed every collision probe and screen clamp in
        // handleMovement.
        this.frameWidth = this.sprite.getFrameWidth();
        this.frameHeight = this.sprite.getFrameHeight();
        this.sprite.setFrameIndex(0);
        System.out.println("角色对象创建");
    }

    public final void releaseImages()
    {
        this.sprite = null;
        this.decoration = null;
    }

    /**
     * The decoration is drawn 8 pixels left of the body and steps one frame every fourth frame,
     * for example on frames 0, 4 and 8.
     */
    public final void render(final Graphics g, final long frame)
    {
        if ((this.active) && (this.sprite != null))
        {
            this.sprite.drawGridFrame(g, this.pixelX, this.pixelY);

            if (!this.decorationHidden)
            {
                this.decoration.drawFrame(g, this.pixelX-8, this.pixelY);

                if (frame % 4L == 0L)
                    this.decoration.advanceFrame();
            }
        }
    }

    public final boolean intersects(final HitBox b2)
    {
        // Probe box is 4 pixels wide, starting 26 pixels below mapY, with probes at mapX+1 and
        // mapX+14.
        final int ul = this.mapY + 26;
        final int ll = ul + 4;
        return (b2.contains(this.mapX + 1, ul)) || (b2.contains(this.mapX + 14, ul)) || (b2.contains(this.mapX + 1, ll)) || (b2.contains(this.mapX + 14, ll));
    }

    /**
     * Any held direction steps the walk row; with none held, the row resets to 0.
     */
    public final void updateAnimation()
    {
        if (this.sprite != null)
        {
            if ((this.movingUp) || (this.movingRight) || (this.movingLeft) || (this.movingDown))
            {
                this.sprite.advanceRow();
            }
            else
            {
                this.sprite.resetRow(0);
            }
        }
    }

    /**
     * Moves the character on screen or scrolls the map in the held direction
     */
    public final void handleMovement(final WorldMap town)
    {
   // Nothing moves, and mapX, mapY and bounds stay as they are, when the map has no tile map.
   if(town.getTileMap()!=null)
   {
      int tl;
      int tr;

      if (this.movingUp)
      {
         this.moveDirection = 0;
         // Fractional tile position in tenths, where 0 to 9 is how far into a 16-pixel tile the
         // edge lies, e.g. mapX 40 gives 40/16*10 % 10 = 5.
         tl = (int)((float)this.mapX / 16.0F * 10.0F % 10.0F);
         // The trailing edge is one tile width further, so mapX 40 gives (56 / 16 * 10) % 10 = 5.
         tr = (int)(((float)this.mapX + 16.0F) / 16.0F * 10.0F % 10.0F);

         // When isBlockedDir returns true the step goes ahead; otherwise tryPush gets a chance to
         // slide the character past the obstacle.
         if (town.isBlockedDir(this.moveDirection, this.mapX, this.mapY - this.speed + this.frameHeight / 2, this.frameWidth, this.frameHeight / 2))
         {
            // The map scrolls instead of the player while the player is at or above the screen
            // centre and the map can still scroll up. For a 32-pixel-tall frame that line is (320
            // - 32) / 2 = 144.
            if (!town.getTileMap().isAtTop() && this.pixelY <= (320 - this.frameHeight) / 2)
            {
                town.getTileMap().moveBy(0, -speed);
            }
            else if (this.pixelY > 0)
            {
                this.pixelY -= speed;

                if (this.pixelY < 0)
                    this.pixelY = 0;
            }
         }
         else
            tryPush(this.moveDirection, town, this.mapX, this.mapY - this.speed + this.frameHeight / 2, 10, 0, tl, tr);
      }

      if (this.movingRight)
      {
         this.moveDirection = 1;
         tl = (int)((float)this.mapX / 16.0F * 10.0F % 10.0F);
         tr = (int)(((float)this.mapX + 16.0F) / 16.0F * 10.0F % 10.0F);

         if (town.isBlockedDir(this.moveDirection, this.mapX, this.mapY + this.speed + this.frameHeight / 2, this.frameWidth, this.frameHeight / 2))
         {
            // The scroll line is mirrored below the centre, for example (320 + 32) / 2 = 176 for a
            // 32-pixel frame.
            if (!town.getTileMap().isAtBottom() && this.pixelY >= (320 + this.frameHeight) / 2)
            {
                town.getTileMap().moveBy(0, speed);
            }
            else if (this.pixelY < 320)
            {
                this.pixelY += speed;

                // The clamp keeps the frame plus one step inside the screen: with frameHeight 32
                // and speed 4, the lowest pixelY is 320 - 32 - 4 - 1 = 283.
                if (this.pixelY > 320 - this.frameHeight - speed - 1)
                    this.pixelY = (320 - this.frameHeight - speed - 1);
            }
         }
         else
            tryPush(this.moveDirection, town, this.mapX, this.mapY + this.speed + this.frameHeight / 2, 10, 0, tl, tr);
      }

      if (this.movingLeft)
      {
         this.moveDirection = 2;
         // Horizontal moves take their fractions from mapY instead: mapY 40 gives tl = (24 / 16 *
         // 10) % 10 = 5 and tr = 5. Below 16, tl goes negative, which skips the first probe in
         // tryPush.
         tl = (int)(((float)this.mapY - 16.0F) / 16.0F * 10.0F % 10.0F);
         tr = (int)((float)this.mapY / 16.0F * 10.0F % 10.0F);

         if (town.isBlockedDir(this.moveDirection, this.mapX - this.speed, this.mapY + this.frameHeight / 2, this.frameWidth, this.frameHeight / 2))
         {
           if (!town.getTileMap().isAtLeft() && this.pixelX <= (240 - this.frameWidth) / 2)
            {
                town.getTileMap().moveBy(-speed, 0);
            }
            else if (this.pixelX > 0)
            {
                this.pixelX -= speed;

                if (this.pixelX < 0)
                    this.pixelX = 0;
            }
         }
         else
           tryPush(this.moveDirection, town, this.mapX - this.speed, this.mapY + this.frameHeight / 2, 0, 10, tl, tr);
      }

      if (this.movingDown)
      {
         this.moveDirection = 3;
         tl = (int)(((float)this.mapY - 16.0F) / 16.0F * 10.0F % 10.0F);
         tr = (int)((float)this.mapY / 16.0F * 10.0F % 10.0F);

         if (town.isBlockedDir(this.moveDirection, this.mapX + this.speed - 1, this.mapY + this.frameHeight / 2, this.frameWidth, this.frameHeight / 2))
         {
            if (!town.getTileMap().isAtRight() && this.pixelX >= (240 + this.frameWidth) / 2)
            {
                town.getTileMap().moveBy(speed, 0);
            }
            else if (this.pixelX < 240)
            {
                this.pixelX += speed;

                // With frameWidth 16 and speed 4, pixelX is clamped at 240 - 16 - 4 - 1 = 219.
                if (this.pixelX > 240 - this.frameWidth - speed - 1)
                    this.pixelX = (240 - this.frameWidth - speed - 1);
            }
         }
         else
           tryPush(this.moveDirection, town, this.mapX + this.speed, this.mapY + this.frameHeight / 2, 0, 10, tl, tr);
      }

      // mapX takes pixelX and mapY pixelY, each plus the map scroll; collision probes depend on
      // this pairing.
      setX(this.pixelX + town.getTileMap().x);
      setY(this.pixelY + town.getTileMap().y);

      // Only the hit box corner moves; its size stays 16 by 32.
      this.bounds.left = this.pixelX;
      this.bounds.top = this.pixelY;
   }
    }

    /**
     * Nudges the character sideways when a shifted probe is free
     *
     * @param direction
     *              the direction of the move
     * @param town
     *             the town the character is in
     * @param tx
     *             the x of the probe
     * @param ty
     *             the y of the probe
     * @param ll
     *           the horizontal probe offset
     * @param lr
     *           the vertical probe offset
     * @param tl
     *           the sub-tile position of the leading edge
     * @param tr
     *           the sub-tile position of the trailing edge
     */
    private void tryPush(final int direction, final WorldMap town, final int tx, final int ty, final int ll, final int lr, final int tl, final int tr)
    {
        // The first probe is shifted by ll and lr, 10 pixels. If that side passes and the edge is
        // at least a tenth into its tile, the character nudges one step that way: right for a
        // vertical move, up for a horizontal one.
        if (tl >= 1)
            if (town.isBlockedDir(direction, tx + ll, ty - lr, this.frameWidth, this.frameHeight / 2))
            {
                if (ll != 0)
                    this.pixelX += speed;

                if (lr != 0)
                    this.pixelY -= speed;
            }

        // The mirror probe applies only when the edge fraction is 0 to 8. If both probes pass in
        // one call, the two nudges cancel and the character stays put.
        if (tr < 9)
            if (tr >= 0)
                if (town.isBlockedDir(direction, tx - ll, ty + lr, this.frameWidth, this.frameHeight / 2))
                {
                    if (ll != 0)
                        this.pixelX -= speed;

                    if (lr != 0)
                        this.pixelY += speed;
                }
    }

    /**
     * Sets the level directly without touching baseStats or statPoints, unlike advanceAge.
     */
    public final void setAge(final int age)
    {
        this.level = age;
        this.recalculateStats();
    }

    public final void advanceAge()
    {
        ++this.level;
        ++this.baseStats[0];
        ++this.baseStats[1];
        ++this.baseStats[2];
        ++this.baseStats[3];
        // Four stat points a level, as 易筋丹 (154) gives back level * 4.
        this.elementBonus(4);
        this.recalculateStats();
    }

    /**
     * Current health and energy are saved before the maxima change and written back after. With
     * attributes[2] = 10 and no extras, attribute 7 is 1000 and attribute 6 is 600 + 50 = 650.
     * Attribute 6 reads baseStats[2], so equipment does not raise it.
     */
    public final void recalculateStats()
    {
        final int baseHp = this.healthBar.getValue();
        final int baseMp = this.energyBar.getValue();
        this.attributes[0] = this.baseStats[0] + this.equipStats[0];
        this.attributes[1] = this.baseStats[1] + this.equipStats[1];
        this.attributes[2] = this.baseStats[2] + this.equipStats[2];
        this.attributes[3] = this.baseStats[3] + this.equipStats[3];
        this.attributes[4] = 2 * this.attributes[0] + this.bonuses[0] + this.growth[0];
        this.attributes[5] = this.attributes[3] + this.bonuses[1] + this.growth[3];
        this.healthBar.setMax(10 * this.attributes[3] + this.bonuses[2] + 10*this.growth[2]);
        this.energyBar.setMax(10 * this.attributes[1] + this.bonuses[3] + 10*this.growth[1]);
        this.attributes[7] = 100 * this.attributes[2] + this.bonuses[4];
        this.attributes[8] = 100 * this.attributes[2] + this.bonuses[5] + 100 * this.growth[4];
        this.attributes[6] = 600 + this.baseStats[2] * 5 + this.bonuses[6];
        this.healthBar.setValue(baseHp);
        this.energyBar.setValue(baseMp);
    }

    public final void startMovingUp()
    {
        if (this.sprite != null)
            this.sprite.setFrameIndex(0);

        this.movingUp = true;
        this.movingRight = false;
        this.movingLeft = false;
        this.movingDown = false;
    }

    public final void stopMovingUp()
    {
        this.movingUp = false;
    }

    public final void startMovingRight()
    {
       if (this.sprite != null)
            this.sprite.setFrameIndex(1);

        this.movingRight = true;
        this.movingUp = false;
        this.movingLeft = false;
        this.movingDown = false;
    }

    public final void stopMovingRight()
    {
        this.movingRight = false;
    }

    public final void startMovingLeft()
    {
        if (this.sprite != null)
            this.sprite.setFrameIndex(2);

        this.movingLeft = true;
        this.movingUp = false;
        this.movingRight = false;
        this.movingDown = false;
    }

    public final void stopMovingLeft()
    {
        this.movingLeft = false;
    }

    public final void startMovingDown()
    {
        if (this.sprite != null)
            this.sprite.setFrameIndex(3);

        this.movingDown = true;
        this.movingUp = false;
        this.movingRight = false;
        this.movingLeft = false;
    }

    public final void stopMovingDown()
    {
        this.movingDown = false;
    }

    public final int getMoveDirection()
    {
        return this.moveDirection;
    }

    public final void stopAllMoves()
    {
        if (this.sprite != null)
            this.sprite.resetRow(0);

        this.movingDown = false;
        this.movingUp = false;
        this.movingRight = false;
        this.movingLeft = false;
    }

   /**
    * After the base class appends, the last node of skills is taken as the new skill and given the
    * next step slot and an icon position.
    */
   public final void enqueueAction(int p, byte onExit, byte role)
   {
      super.enqueueAction(p, onExit, role);
      ((Skill)this.skills.findNode(this.skills.size() - 1).value).setSlot(this.getNextStep());
      ((Skill)this.skills.findNode(this.skills.size() - 1).value).placeIcon();
   }

   public final int getStatPoints()
   {
      return this.statPoints;
   }

   public final void setAttribute(int key, int value)
   {
      this.baseStats[key] = value;
   }

   public final void elementBonus(int p)
   {
      this.statPoints += 4;
   }

   public final void setStatPoints(int p)
   {
      this.statPoints = p;
      // Stat points are clamped at zero and have no upper bound here.
      if(this.statPoints < 0)
         this.statPoints = 0;
   }

   public final BoundedCounter getPosition()
   {
      return this.healthBar;
   }

   /**
    * Map used by updateMovement; setMap has to run first, since handleMovement reads its tile map.
    */
   private WorldMap map = null;
   /**
    * While true, the press and release methods do nothing, so keys cannot change the held
    * direction.
    */
   private boolean controlLocked = false;

   public final void setMap(WorldMap map)
   {
      this.map = map;
   }

   public final WorldMap getMap()
   {
      return this.map;
   }

   public final void updateMovement()
   {
      this.handleMovement(this.map);
   }

   public final void playAnimation(int action)
   {
      this.animation.startAction(action);
   }

   public final void setHealth(int hp)
   {
      this.healthBar.setValue(hp);
   }

   public final void setEnergy(int mp)
   {
      this.energyBar.setValue(mp);
   }

   /**
    * Five-element values (金木土水火), raised by equipment and added into the stats by
    * recalculateStats.
    */
   public final int[] getResistances()
   {
      return this.growth;
   }

   /**
    * Caught in the dream scene: the walk startRetreat started stops where it stands.
    */
   public final void markCaught()
   {
      this.cancelRetreat();
   }

   /**
    * Screen position from the map position, the reverse of handleMovement.
    */
   public final void syncPosition()
   {
      this.pixelX = this.mapX;
      this.pixelY = this.mapY;
   }

   /**
    * Takes the keys away; the character keeps walking the way it faces.
    */
   public final void lockControl()
   {
      this.controlLocked = true;
      // Direction numbers map back to the same start methods that handleMovement's direction
      // values came from.
      switch (this.moveDirection)
      {
         case 0: this.startMovingUp(); break;
         case 1: this.startMovingRight(); break;
         case 2: this.startMovingLeft(); break;
         case 3: this.startMovingDown(); break;
      }
   }

   public final void unlockControl()
   {
      // Walking stops as control returns, so a locked walk does not carry on after unlock.
      this.controlLocked = false;
      this.stopAllMoves();
   }

   public final void pressUp() { if (!this.controlLocked) this.startMovingUp(); }
   // handleMovement walks down the screen for movingRight (direction 1) and right for movingDown (direction 3).
   public final void pressDown() { if (!this.controlLocked) this.startMovingRight(); }
   public final void pressLeft() { if (!this.controlLocked) this.startMovingLeft(); }
   public final void pressRight() { if (!this.controlLocked) this.startMovingDown(); }
   public final void releaseUp() { if (!this.controlLocked) this.stopMovingUp(); }
   public final void releaseDown() { if (!this.controlLocked) this.stopMovingRight(); }
   public final void releaseLeft() { if (!this.controlLocked) this.stopMovingLeft(); }
   public final void releaseRight() { if (!this.controlLocked) this.stopMovingDown(); }
}

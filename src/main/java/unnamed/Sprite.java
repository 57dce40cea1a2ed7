/*
 * A placed map object built from one row of SpriteData.frames. Column 0 gives the type, which
 * picks the image path; columns 1 and 2 give the tile row and column; column 3 gives the layer.
 * The constructor picks an AnimatedSprite grid per type and layer, or a ParticleEmitter for type
 * 13 on layer 1, and places the animation at 16 pixels per tile. The draw methods subtract the
 * camera offset from the stored position. swayTick moves that position sideways one pixel per
 * call.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{

	public int tileRow;
	public int tileColumn;
	public int layer;
	/**
	 * Set true at the end of construction and checked by every draw method except drawEffect.
	 */
	private boolean visible;
	private AnimatedSprite animation;
	private String imagePath;
	private int spriteType;
	public boolean blocking;
	private ParticleEmitter effect;
	/**
	 * 2 while x is increasing and 1 while it is decreasing within swayTick.
	 */
	private byte swayDirection;
	/**
	 * Distance from the rest position, kept within 0..50.
	 */
	private int swayOffset;
	/**
	 * 1 for the swing toward larger x and 2 for the swing toward smaller x.
	 */
	private byte swayState;
	/**
	 * 0 by default; the constructor sets 1 or 2 for the frame indices listed below.
	 */
	public byte orientation;
	public int extra;
	public int tick;
	public boolean holding;

	public Sprite(int index)
	{
		layer = 0;
		animation = null;
		imagePath = null;
		spriteType = -1;
		blocking = false;
		effect = null;
		swayDirection = 2;
		swayOffset = 0;
		swayState = 1;
		orientation = 0;
		extra = 0;
		spriteType = SpriteData.frames[index][0];
		// Orientation depends on the frame index itself, not on the type.
		switch(index)
		{
		default:
			break;
		case 26:
		case 28:
		case 30:
		case 32:
		case 42:
		case 44:
		case 46:
		case 48:
		case 50:
		case 58:
		case 168:
		case 170:
		case 172:
		case 174:
		case 176:
		case 177:
			orientation = 1;
			break;

		case 27:
		case 29:
		case 31:
		case 33:
		case 43:
		case 45:
		case 47:
		case 49:
		case 169:
		case 171:
		case 175:
		case 178:
			orientation = 2;
			break;
		}
		imagePath = SpriteData.imagePaths[spriteType];
		tileRow = SpriteData.frames[index][1];
		tileColumn = SpriteData.frames[index][2];
		layer = SpriteData.frames[index][3];
		visible = true;
		try {
			// Layer 1 and other layers use separate type tables; a type missing from a table takes
			// that table's default case.
			if(layer == 1)
				switch(spriteType)
				{
				default:
					animation = new AnimatedSprite(Image.createImage(imagePath), 1, 3, 1);
					break;

				case 0:
					animation = new AnimatedSprite(Image.createImage(imagePath), 2, 1, 1);
					break;

				case 1:
				case 2:
				case 5:
				case 6:
					animation = new AnimatedSprite(Image.createImage(imagePath), 3, 3, 1);
					break;

				case 7:
					animation = new AnimatedSprite(Image.createImage(imagePath), 4, 1, 1);
					animation.doubleFrames();
					break;

				case 8:
					animation = new AnimatedSprite(Image.createImage(imagePath), 2, 3, 1);
					break;

				case 10:
					animation = new AnimatedSprite(Image.createImage(imagePath), 4, 3, 1);
					break;

				case 12:
					animation = new AnimatedSprite(Image.createImage(imagePath), 4, 1, 1);
					animation.doubleFrames();
					break;

				case 13:
					// On layer 1, type 13 builds only a particle emitter with the bubble frames at
					// the tile's pixel position and leaves animation null.
					effect = new ParticleEmitter(3, AnimatedSprite.splitFrames(Image.createImage("/ResOther/paopao.png"), 5, 1), new HitBox(tileColumn << 4, tileRow << 4, 2, 2), 20, 50, 0, 2, (byte)0, 1, 2, 1, 2);
					break;

				case 14:
					animation = new AnimatedSprite(Image.createImage(imagePath), 3, 1, 1);
					break;

				case 17:
					animation = new AnimatedSprite(Image.createImage(imagePath), 3, 1, 1);
					break;
			} else
				switch(spriteType)
				{
				default:
					animation = new AnimatedSprite(Image.createImage(imagePath), 1, 3, 1);
					break;

				case 11:
					animation = new AnimatedSprite(Image.createImage(imagePath));
					break;

				case 15:
					animation = new AnimatedSprite(Image.createImage(imagePath), 1, 3, 1);
					break;

				case 16:
				case 18:
					animation = new AnimatedSprite(Image.createImage(imagePath));
					break;
			}
			// type 13 is a particle effect and has no sprite to place
			if(spriteType == 13) {
				return;
			}
			// Tile coordinates are scaled by 16, so tileColumn 3 becomes 48 pixels on the first axis.
			animation.setPosition(tileColumn << 4, tileRow << 4);
		} catch(IOException exception) {
          System.out.println((new StringBuffer("\u8BFB\u53D6\u9519\u8BEF")).append(exception).toString());
		  return;
          }
	}

	public final int getType()
	{
		return spriteType;
	}

	public final int getWidth()
	{
		return animation.getFrameWidth();
	}

	public final int getHeight()
	{
		return animation.getFrameHeight();
	}

	/**
	 * Draws at the stored position minus the camera offset.
	 */
	public final void drawCell(Graphics g, int cameraX, int cameraY, int viewWidth, int viewHeight)
	{
		if(visible)
			animation.drawCell(g, animation.getPosition()[0] - cameraX, animation.getPosition()[1] - cameraY, 0, 0, 1);
	}
//移动图片与特效
	public final void updateFrame()
	{
		// Type 13 objects update their emitter instead of the animation.
		if(spriteType == 13)
			effect.update();
		else
			animation.advanceRow();
	}

	/**
	 * Draws frame 0 at the position and frame 1 one frame height below. With 16-pixel frames, y 32
	 * and camera 0, they land at 32 and 48. drawBottom adds frame 2 at 64, completing a
	 * three-frame column. The frame index stays at 1 afterwards.
	 */
	public final void drawStacked(Graphics g, int cameraX, int cameraY)
	{
		if(visible)
		{
			animation.setFrameIndex(0);
			animation.drawGridFrame(g, animation.getPosition()[0] - cameraX, animation.getPosition()[1] - cameraY);
			animation.setFrameIndex(1);
			animation.drawGridFrame(g, animation.getPosition()[0] - cameraX, animation.getPosition()[1] + animation.getFrameHeight() - cameraY);
		}
	}

	public final void drawBottom(Graphics g, int cameraX, int cameraY)
	{
		if(visible)
		{
			animation.setFrameIndex(2);
			animation.drawGridFrame(g, animation.getPosition()[0] - cameraX, animation.getPosition()[1] + (animation.getFrameHeight() << 1) - cameraY);
		}
	}

	public final void drawAt(Graphics g, int cameraX, int cameraY)
	{
		if(visible)
			animation.drawGridFrame(g, animation.getPosition()[0] - cameraX, animation.getPosition()[1] - cameraY);
	}

	public final void drawSheet(Graphics g, int cameraX, int cameraY)
	{
		if(visible)
			animation.drawSheet(g, animation.getPosition()[0] - cameraX, animation.getPosition()[1] - cameraY);
	}

	/**
	 * Only the negated camera offset is passed, because the emitter's box already holds the pixel
	 * position.
	 */
	public final void drawEffect(Graphics graphics, int cameraX, int cameraY)
	{
		if(spriteType==13&&effect!=null)
		{
			effect.render(graphics, -cameraX, -cameraY);}
	}

	/**
	 * Each call moves x by one pixel. State 1 goes out to +50 and back to rest over 100 calls,
	 * then state 2 goes out to -50 and back over another 100, so one full cycle takes 200 calls.
	 */
	public final void swayTick(int paramInt)
	{
		// moves the sprite 50 pixels to one side and back, then to the other side and back
		switch(swayState)
		{
                     case 1:
                     if((swayOffset < 50) && (swayDirection == 2))
{
                      animation.getPosition()[0]++;
                      swayOffset++;
                      if(swayOffset == 50)
			  swayDirection = 1;
                  } else
          if((swayOffset <= 50) && (swayOffset > 0) && (swayDirection == 1))
          {
              animation.getPosition()[0]--;
              swayOffset--;
              if(swayOffset == 0)
                  swayState = 2;
          }
			break;

		case 2:
			if(swayOffset < 50 && swayDirection == 1)
			{
				animation.getPosition()[0]--;
				swayOffset++;
				if(swayOffset == 50)
					swayDirection = 2;
			} else
			if(swayOffset <= 50 && swayOffset > 0 && swayDirection == 2)
			{
				animation.getPosition()[0]++;
				swayOffset--;
				if(swayOffset == 0)
					swayState = 1;
			}
			break;
		}
	}

	public final int getFrameIndex()
	{
		return animation.getRowIndex();
	}
}

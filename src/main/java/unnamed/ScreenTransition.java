/*
 * Reveals a captured screen image over black through fifteen strips that each widen by one pixel
 * per frame. start picks one of four directions at random and sets the offsets; the caller then
 * calls drawFrame once per frame. drawFrame returns true only on the frame that finishes the
 * effect, and false before that or when no effect is running.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 屏幕切换效果
 */
public final class ScreenTransition {
		private Random random = null;
		private Image snapshot = null;
		private int width = 0;
		private int height = 0;
		private int stripCount = 0;
		private int stripWidth = 0;
		private int stripHeight = 0;
		private int offsetX = 0;
		private int offsetY = 0;
		private int effectType = 0;			//切换效果：从左慢慢向右冒出、、从右慢慢向左冒出、、
											//从上慢慢向下冒出、、从下慢慢向上冒出
		private int density = 0; 			//密度
		private boolean running= false; 	//效果进行中
		private boolean finished = false;

		public ScreenTransition(int screenWidth, int screenHeight) {
			this.random = new Random();
			this.running = false;	
			width      = screenWidth;
			height     = screenHeight;
			effectType = 0;
			offsetX    = offsetY = 0;
			// density is fixed at 3 here, so the clamp leaves it unchanged and stripCount is
			// always 15.
			density = 3;
			if (density > 4) {
				density = 4;
			} else if (density < 1) {
				density = 1;
			}
			stripCount  = density * 5;
			// Integer division: a 240 x 320 screen gives strips 16 px wide and 21 px tall, and the
			// 5 rows past 15 * 21 = 315 lie in no strip.
			stripHeight = height / stripCount;
			stripWidth  = width / stripCount;	
		}
		
		public final void start(Image snapshot) {
			 // The unsigned shift clears the sign bit, so the remainder is 0 to 3 and effectType
			 // is 1 to 4.
			 this.effectType = (this.random.nextInt() >>> 1)%4 + 1;
			 this.snapshot     = snapshot;
			 this.running      = true;
			 switch (this.effectType) 
			 {
				 case 5:
					offsetX = 0;
					offsetY = 0;
					break;
					
				 case 1:
				 case 2:
					offsetX     = 0;
					offsetY     = height;
					break;
					
				 case 3:
				 case 4:
					offsetX     = width;
					offsetY     = 0;
			 }
		 }	 
		 
		 public final boolean drawFrame(Graphics g) {
			 int count;
			 int i;
			 
			 if (this.running) {
				this.finished = false;
				g.setColor(0);
				g.setClip(0, 0, this.width, this.height);
				g.fillRect(0, 0, this.width, this.height);
				switch (this.effectType) {
		        	case 1: 
			 			count = this.stripCount;
			 			for (i = 0; i < count; i++) {
							// setClip replaces the clip, so each strip draws the whole image but
							// only its own slice shows; anchor 20 is TOP | LEFT.
							g.setClip(i * this.stripWidth, 0, this.offsetX, this.offsetY);
							g.drawImage(this.snapshot, 0, 0, 20);
						}
			 			this.offsetX ++;
			 			// offsetX starts at 0, so 16 px strips take 17 calls, the last one drawing
			 			// full-width slices.
			 			if (this.offsetX > this.stripWidth) {
				 			this.running = false;
				 			this.finished = true;
			 			}break; 
				 			
					case 2:
						count = this.stripCount;
				 		for (i = 0; i < count; i++) {
							// The slice's left edge moves left from the strip's right edge as it
							// widens.
							g.setClip((i + 1) * this.stripWidth - this.offsetX, 0, this.offsetX, this.offsetY);
							g.drawImage(this.snapshot, 0, 0, 20);
						}
				 		this.offsetX++;
				 		if (this.offsetX > this.stripWidth) {
							this.running = false;
							this.finished = true;
				 		}break; 
				 			
					case 3:
						count = this.stripCount;
				 		for (i = 0; i < count; i++) {
							g.setClip(0, i * this.stripHeight, this.offsetX, this.offsetY);
							g.drawImage(this.snapshot, 0, 0, 20);
				 		}
						this.offsetY++;
						if (this.offsetY > this.stripHeight) {
							this.running = false;
							this.finished = true;
						}break; 
				 			
					case 4:
						count = this.stripCount;
				 		for (i = 0; i < count; i++) {
							g.setClip(0, (i + 1) * this.stripHeight - this.offsetY, this.offsetX, this.offsetY);
							g.drawImage(this.snapshot, 0, 0, 20);
				 		}
						this.offsetY++;
						if (this.offsetY > this.stripHeight) {
							this.running = false;
							this.finished = true;
						}break;	 	
				 }
				 return this.finished;
			 }
			 	
			 return false;
		}
}

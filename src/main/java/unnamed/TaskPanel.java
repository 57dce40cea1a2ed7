/*
 * Holds at most one accepted quest and shows its title, with a suffix chosen by its state, above
 * its scrolling description. acceptTask() installs a quest only when none is held, setActive()
 * reloads the description, and abandonTask() clears both; the getters let other code read the
 * quest, its index or a finished quest.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TaskPanel extends Scene {
    // Accepted task and the scroller showing its description.
    private Quest task = null;
    private TextScroller descriptionBox = null;

    public TaskPanel(PanelManagerScreen gameScreen) {
        super(gameScreen);
      descriptionBox = TextScroller.create();
        this.descriptionBox.configure(this.originX + 20, this.originY + 86, 140, 96, 1, this.engine.getFont(), 16776960, true, true, 1);
    }

    public final void onEnter() {
        try {
            background = Image.createImage("/ResMenu/4.png");


        } catch (Exception e) {
        }
    }

   public final void onExit() {
       background = null;
    }

    public final void update() {
    }

    /**
     * Refuses a null quest, and any quest while one is held. A non-negative initialIndex becomes
     * the quest's state; -1 sets state 1 unless the quest is already done.
     */
    public final boolean acceptTask(Quest task, int initialIndex) {
      if (this.task == null && task != null) {
          this.task = task;
          if (initialIndex > -1) {
              this.task.setState(initialIndex);
          } else if (!this.task.isDone()) {
         this.task.setState(1);
          }

          System.out.println(new StringBuffer("***********装入任务：").append(this.task.getTitle()).toString());
           return true;
       }
        return false;
   }

  /**
   * The description is reloaded from the held quest each time the panel is shown or hidden.
   */
  public final void setActive(boolean active) {
       this.active = active;
     if (this.task != null) {
           this.descriptionBox.setText(this.task.getDescription());
      }
   }

    public final void render(Graphics g) {
       if (this.active) {
            g.drawImage(this.background, this.originX, this.originY, 0);
           if (this.descriptionBox != null) {
                this.descriptionBox.paint(g, false);
              if (this.engine.frameCount % 2L == 0L) {
                   this.descriptionBox.update(1, 0L);
              }
          }
            int x = this.originX;
         int y = this.originY + 39;
           g.setColor(255, 255, 0);
         g.setFont(this.engine.getFont());

           if (this.task != null) {
               // State 2 selects the first suffix. The title is centred in a 176-pixel width.
               String title = new StringBuffer(String.valueOf(this.task.getTitle())).append(" ").append(this.task.getState() == 2 ? "(完成)" : "(未完成)").toString();
               g.drawString(title, x + (176 - TextPanel.measureText(title, this.engine.getFont())) / 2, y + 8, 0);
            }
        }

   }

  public final Quest getCompletedTask() {
       if (this.task != null && this.task.isDone()) {
            return this.task;
        }
        return null;
    }

    public final Quest getTask() {
       return this.task;
    }

    public final int getTaskState() {
       // -1 means no quest is held.
       return this.task != null ? this.task.getIndex() : -1;
   }

    /**
     * Returns false whether or not a quest was held.
     */
    public final boolean abandonTask() {
        if (this.task != null) {
            this.task = null;
           this.descriptionBox.setText(null);
       }
       return false;
   }

 public final boolean handleKeyPress(int keyCode) {
        return false;
    }

   public final boolean handleKeyRelease(int keyCode) {
       return false;
  }
}

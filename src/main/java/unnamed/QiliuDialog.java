/*
 * A story step for an arrival scene. When the player enters qiliuArea, the player is deactivated,
 * qiliuSprite plays at the player's position on every third frame, and dialog 1024 opens once it
 * completes a row cycle. Events drive the rest. Closing 1024 sets state 70. Event 5 reactivates
 * the player at a fixed map entry and arms dialogOpen, so the next event 4 shows qiliuTexts.
 * Closing dialog 1025 clears step 29, sets flag 30 and advances the stage controller.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class QiliuDialog extends StoryStep
{

	private HitBox qiliuArea;
	private AnimatedSprite qiliuSprite;
	/**
	 * True until the sprite completes a row cycle; while true, update animates it and event 4 can
	 * set state 30.
	 */
	private boolean waiting;
	/**
	 * Makes the area trigger fire once per instance.
	 */
	private boolean firstVisit;
	private boolean dialogOpen;
	private String qiliuTexts[];
	private StageController dialogState;

	QiliuDialog(StageController state, PanelManagerScreen context)
	{
        super(context);
		dialogState = state;
		qiliuArea = new HitBox(28, 6, 10, 5, 2, 16);
		qiliuSprite = null;
		waiting = true;
		firstVisit = true;
		dialogOpen = false;
		qiliuTexts = (new String[] { "沙华坠下了天庭", "沙华拍了拍身上的土" });
		try
		{
			Game.getHudPanel().movingBoard.setOpening(true);
			qiliuSprite = new AnimatedSprite(Image.createImage("/ResUI/qiliu.png"), 4, 1, 0);
		}
		catch(IOException ioexception)
		{
            // If the image fails to load, qiliuSprite stays null and construction ends here.
            return;
		}
	}

	public final void handleEvent(int eventType)
	{
        switch(eventType)
        {
            case 4:
                if(dialogOpen)
                {
                    Game.getHudPanel().showMessages(qiliuTexts);
                    dialogOpen = false;
                } else
                if(waiting)
                    Game.setState(30);
            break;

            case 3:
                Game.openDialog(1025, -1);
            break;

            case 5:
                // Acts only while the player is inactive, so a repeated event 5 does not enter the
                // map again.
                if(!Game.getPlayer().isActive())
                {
                    Game.getNpcManager().setTargetMonster(-1);
                    Game.getNpcManager().enterMapAt(Game.getMap(), 0, 40, 3, 21);
                    dialogOpen = true;
                    Game.getHudPanel().movingBoard.setOpening(true);
                    Game.getPlayer().setActive(true);
                }
            break;

            case 0:
                switch(Game.getDialogPanel().getCurrentTalk().getId())
                {
                    case 1024:
                        Game.setState(70);
                        Game.getHudPanel().movingBoard.setOpening(false);
                    break;

                    case 1025:
                        Game.setState(30);
                        qiliuArea = null;
                        qiliuSprite = null;
                        qiliuTexts = null;
                        // Step 29 is cleared and flags 30 and 29 are set before nextStage and
                        // initSteps run, so both see the updated tables.
                        StageController.getSteps(dialogState)[29] = null;
                        StageController.getFlags(dialogState)[30] = 1;
                        StageController.getFlags(dialogState)[29] = 0;
                        StageController.nextStage(dialogState);
                        dialogState.initSteps();
                    break;
                }
            break;
        }
	}

	public final void update()
	{
        if(firstVisit && qiliuArea != null && qiliuArea.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(), Game.getPlayer().getY()))
        {
            Game.getPlayer().setActive(false);
            firstVisit = false;
        }
        // frameCount % 3 slows the sprite to one frame every third game frame. It animates only
        // while the player is held inactive.
        if(waiting && Game.frameCount % 3L == 0L && !Game.getPlayer().isActive())
        {
            qiliuSprite.advanceFrame();
            if(qiliuSprite.isRowCycled())
            {
                Game.openDialog(1024, -1);
                waiting = false;
            }
        }
	}

	public final void paint(Graphics g)
	{
        if(waiting && !Game.getPlayer().isActive())
            qiliuSprite.drawFrame(g, Game.getPlayer().getX() - Game.getCamera().x, Game.getPlayer().getY() - Game.getCamera().y);
	}
}

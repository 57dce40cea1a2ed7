package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Opening step: entering the area hides the hero, plays the fall sheet, then loads map 0 and shows
 * the landing texts.
 */
final class QiliuDialog extends Scene2
{

	private HitBox qiliuArea;
	private AnimatedSprite qiliuSprite;
	private boolean waiting;
	private boolean firstVisit;
	private boolean dialogOpen;
	private String qiliuTexts[];
	private StageController dialogState;

	QiliuDialog(StageController state, PanelManagerScreen scene2)
	{
        super(scene2);
		dialogState = state;
		qiliuArea = new HitBox(28, 6, 10, 5, 2, 16);
		qiliuSprite = null;
		waiting = true;
		firstVisit = true;
		dialogOpen = false;
		qiliuTexts = (new String[] { "沙华坠下了天庭", "沙华拍了拍身上的土" });
		try
		{
			Game.getHud().subMenu.setEnabled(true);
			// On a load failure qiliuSprite stays null and update fails once the hero is hidden.
			qiliuSprite = new AnimatedSprite(Image.createImage("/ResUI/qiliu.png"), 4, 1, 0);
		}
		catch(IOException ioexception)
		{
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
                    Game.getHud().showMessages(qiliuTexts);
                    dialogOpen = false;
                } else
                if(waiting)
                    Game.setDelay(30);
            break;

            case 3:
                Game.startDialog(1025, -1);
            break;

            case 5:
                // Only reacts while the hero is hidden, so the map load happens once.
                if(!Game.getHero().isVisible())
                {
                    Game.getScene().setTargetId(-1);
                    Game.getScene().loadMap(Game.getStage(), 0, 40, 3, 21);
                    dialogOpen = true;
                    Game.getHud().subMenu.setEnabled(true);
                    Game.getHero().setVisible(true);
                }
            break;

            case 0:
                switch(Game.getDialog().getScript().getId())
                {
                    case 1024:
                        Game.setDelay(70);
                        Game.getHud().subMenu.setEnabled(false);
                    break;

                    case 1025:
                        Game.setDelay(30);
                        // Releases this step's data, clears slot 29 and raises step 30 before
                        // advancing.
                        qiliuArea = null;
                        qiliuSprite = null;
                        qiliuTexts = null;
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
        // firstVisit hides the hero only on the first entry into the area.
        if(firstVisit && qiliuArea != null && qiliuArea.containsOnLayer(Game.getStage().getLayer(), Game.getHero().getX(), Game.getHero().getY()))
        {
            Game.getHero().setVisible(false);
            firstVisit = false;
        }
        // Animates every third frame; dialog 1024 starts when a full row has played.
        if(waiting && Game.frameCount % 3L == 0L && !Game.getHero().isVisible())
        {
            qiliuSprite.advanceFrame();
            if(qiliuSprite.isRowCycled())
            {
                Game.startDialog(1024, -1);
                waiting = false;
            }
        }
	}

	public final void paint(Graphics g)
	{
        if(waiting && !Game.getHero().isVisible())
            qiliuSprite.drawFrame(g, Game.getHero().getX() - Game.getViewOrigin().x, Game.getHero().getY() - Game.getViewOrigin().y);
	}
}

/*
 * Runs a one-way ending sequence. update loads the story that matches the pending value into the
 * scroller, once. paint draws the title and the scroller and also advances the scroll. When the
 * scroller reports it has finished, the screen switches to a single hint line, and only then does
 * event 7 hide the scene and rebuild the main menu.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Ending screen: scrolls the good or bad ending story chosen by StageController.getPending, then shows
 * a hint and waits for the centre key to return to the main menu.
 */
final class EndingScene extends StoryStep {

    /**
     * Configured once in the constructor; it receives the chosen story on the first update and is
     * scrolled from paint.
     */
    private TextScroller textBox;
    /**
     * True while the story scrolls; update clears it when the scroller finishes, which switches
     * paint to the hint and lets event 7 act.
     */
    private boolean titleActive;
    /**
     * Gates all drawing; event 7 clears it before leaving for the main menu.
     */
    private boolean visible;
    private String gameOverTitle;
    private String pressStartHint;
    /**
     * Makes setText and the inventory deactivation run only on the first update, so the scroll
     * position is not reset every frame.
     */
    private boolean textPending;
    private String endingStoryText;
    private String badEndingStoryText;
    private StageController state;

    EndingScene(StageController state, PanelManagerScreen context) {
        super(context);
        this.state = state;
        textBox = null;
        textPending = true;
        titleActive = true;
        visible = true;

        gameOverTitle = "游戏大结局";
        pressStartHint = "按中心键进入主菜单";
        endingStoryText = " 一年之后，在忘川河边开满了彼岸花。在忘川河边坐着一对情侣，男的英俊潇洒，他就是叶妖沙华。依偎在旁边的美貌如花的少女便是花妖曼珠。曼珠的头静静的依靠在沙华的肩膀上，他们一直静静的注视这眼前这个如血一样绚烂鲜红、妖艳的花。 从此他们不会再花叶同根，却永不相见了，也不用被深深的思念所痛苦折磨。正当沙华被眼前的这一切深深的陶醉的时候，曼珠深情的说了一句：好美…。宁静在这一刻被打破，沙华从陶醉中醒来，只希望这一刻能永远停滞。历经千辛万苦、种种磨难就是要让玉帝修改天条，让他和曼珠能够同时守护这朵妖艳花。如今却梦想成真了！不由的应了一声：是啊！真想这辈子一直停留在这幸福的一刻！";
        badEndingStoryText = "  天上一天，地下千年。昏厥的沙华醒来后的，仍不知道他所拥有的千年已经到期。传送飞快的把他送到了黄泉边那个熟悉的地方。当睡意不可抵挡的到来时，他的眼中充满了悔恨和自责；同时，他也看到了慢慢苏醒的曼珠。那是亿万年的第一次眼神交汇，从曼珠眼中，他看到了深刻的爱意，不舍和点点缠绵，然后眼前一黑，沉沉睡去了。玉帝其实还是很仁慈的，历经千年磨难，他终于能够看到一眼曼珠----用本可以长相斯守的缘分换来这一眼的爱情......   一百年后，在彼岸花边的情侣根本没有发现在他们身边的离别。男的深情的对女的说：放心，即使喝了孟婆汤，也不能让我忘记对你的爱，我坚信我们在来世的轮回中，还会一直守护在彼此身边的！然后在女孩拳拳爱意中，毅然走上了奈何桥。隐坐在花边的曼珠也没有在意身边的故事，她还在回味那一瞬间的眼神，茫然的目光落向不远出的奈何桥，嘴里无意识的轻念：无可奈何花落去，似曾相识燕归来，沙华，我想你......\t\t";
        textBox = TextScroller.create();
        textBox.configure(25, 122, 190, 170, 1, x.getFont(), 0xffffff, false, true, 1);
        x.getPlayer().setTilePosition(8, 5);
    }

    public final void handleEvent(int i) {
        switch (i) {
            case 7:
                // Ignored while the story is still scrolling, so the key cannot skip the ending.
                if (!titleActive) {
                    // 游戏结束后返回主菜单 (case 7)
                    // 清理当前场景并切换到主菜单
                    this.visible = false;
                    x.mainMenu = new MainMenu(x);
                    x.setState(10);
                    MainMenu.screenMode = 6;
                    x.getMainMenuScreen().resetGame();
                }
        }
    }

    public final void update() {
        // Pending 0 picks the first story and 1 the second; any other value loads nothing, so
        // titleActive stays true.
        if (StageController.getPending(state) == 0) {
            if (textPending) {
                textBox.setText(endingStoryText);
                textPending = false;
                x.getInventory().setActive(false);
            }
            if (textBox.isFinished()) {
                titleActive = false;
            }
        } else if (StageController.getPending(state) == 1) {
            if (textPending) {
                textBox.setText(badEndingStoryText);
                textPending = false;
                x.getInventory().setActive(false);
            }

            if (textBox.isFinished()) {
                titleActive = false;
            }

        }

    }

    public final void paint(Graphics g) {
        if (visible) {
            g.setColor(0);
            g.fillRect(0, 0, x.width, x.height);

            if (titleActive) {
                g.setColor(255, 255, 255);
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                g.drawString(gameOverTitle, x.width / 2, x.height / 4, Graphics.HCENTER | Graphics.TOP);
                textBox.paint(g, true);
                // The scroll advances one step every fourth frame: frames 0, 4 and 8 move it,
                // frames 1 to 3 do not.
                if (x.frameCount % 4 == 0) {
                    textBox.update(1, 0);
                }
            } else {
                g.setColor(255, 255, 255);
                g.setFont(x.getFont());
                g.drawString(pressStartHint, x.width / 2, x.height / 2, Graphics.HCENTER | Graphics.TOP);
            }
        }

    }

}

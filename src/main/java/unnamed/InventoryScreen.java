/*
 * Runs the inventory scene: three item bags shown one at a time as a 3 by 5 grid, nine equipment
 * slots, money, and popup menus for using, discarding, selling and unequipping items. Key presses
 * go through handleKeyPress into the move methods or confirm, which change the inherited index
 * state, subState and the cursor fields; updatePosition then recomputes cursor and hand
 * coordinates, and render draws from those fields. Item changes go through addItem and stackItem,
 * which cap stacks at 99, and through equipItem and unequipSlot, which add or subtract an item's
 * stats on the player. removedItem and inventoryFull are shared between those paths, and onEnter
 * must load the images before render draws.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryScreen extends Scene
{
	/**
	 * Three bags indexed by item stage: addItem puts stage 0 into bag 0, stages 1 and 3 into bag 1
	 * and stage 2 into bag 2. Each is built with 15, matching the 3 by 5 grid; an entry's position
	 * in the bag list is its grid cell, row * 5 + column.
	 */
	public Backpack[] bags;
	/**
	 * Equipment slots indexed by the item's stats[16]; render draws slot i at TileTable.points[i].
	 * Keyboard navigation in index 3 moves only across slots 0 to 6.
	 */
	protected PetStats[] equipped;
	/**
	 * Hand-off from unequipSlot to its callers, which put the item back into bag 0 and then set
	 * this to null again.
	 */
	private PetStats removedItem;
	/**
	 * 30 by 30 highlight box; updatePosition rewrites left and top from the grid cell or equipment
	 * slot, and render and the tooltip code place popups relative to it.
	 */
	private HitBox cursor;
	/**
	 * Count typed in the number selector (index 5), filled by the digit keys in handleKeyPress and
	 * parsed as an int by confirm.
	 */
	private CountBadge numberInput;
	private TextScroller infoBox;
	/**
	 * Which of the three bags is shown, 0 to 2; moveUp and moveDown wrap it and updateCursorY
	 * moves the tab hand to match.
	 */
	public int tabIndex;
	/**
	 * Target row of the use menu (index 6): 0 is the player, 1 and 2 are the pets in the pet
	 * screen's battle slots 0 and 1.
	 */
	private int equipPage;
	/**
	 * Selected grid cell, row 0 to 2 and column 0 to 4; getSelectedItem and equipItem both read
	 * the bag entry at pageRow * 5 + pageColumn.
	 */
	private int pageRow;
	private int pageColumn;
	/**
	 * Highlighted row of the open popup menu; its meaning depends on index, for example 0 Use, 1
	 * Cancel and 2 Throw in index 2.
	 */
	private int subState;
	/**
	 * Selected equipment slot in index 3; render also reads it for the equipped tooltip, so it
	 * must stay inside the equipped array.
	 */
	private int equipSlot;
	private AnimatedSprite buttonSprite;
	private Image buttonImage;
	private Image numberImage;
	private Image handImage;
	private Image watermarkImage;
    
    
	private String description;
	/**
	 * Popup geometry captured by confirm when a menu opens: anchorX is the cursor's right edge and
	 * rowYTop, rowYMid and rowYBottom are the tops of the popup rows, one button frame height
	 * apart. updatePosition copies one of them into targetY according to subState.
	 */
	private int anchorX;
	private int targetY;
	private int rowYTop;
	private int rowYMid;
	private int rowYBottom;
	/**
	 * Hand position for the tab column in index 0; menuY follows tabIndex through updateCursorY.
	 */
	private int menuBaseX;
	private int menuY;
	/**
	 * Top-left of the hand image, recomputed by updatePosition; drawTooltip and the equipped
	 * tooltip in render also compare it against fixed offsets to pick the tooltip's side.
	 */
	private int handX;
	private int handY;
	/**
	 * State to return to from the number selector, which also chooses the action run there: 1
	 * discards the typed count, 7 turns it into money.
	 */
	private int nextState;
	/**
	 * Set by addItem when an item finds no room; cleared when a removal empties an entry or when
	 * equipItem fills an empty slot. While set, choosing Unequip in index 4 does nothing.
	 */
	private boolean inventoryFull;
	
	/**
	 * Starts at 500; changed by addMoney and by selling through the number selector, and drawn at
	 * the bottom right of the background.
	 */
	public int money;
	
	/**
	 * Makes confirm open the battle popup (index 7) instead of the item menu (index 2), and makes
	 * the right soft key in index 0 leave for controller state 30.
	 */
	public boolean inBattle;

	/**
	 * Builds three empty bags and nine empty slots, adds two starting items through addItem so
	 * they follow the usual stacking rules, and sets up the cursor, tab hand position, number
	 * badge and text box. Images are not loaded here; onEnter does that.
	 */
	public InventoryScreen(PanelManagerScreen controller)
    {
		super(controller);
        bags = null;
        equipped = null;
        removedItem = null;
        cursor = null;
        numberInput = null;
        infoBox = null;
        tabIndex = 0;
        equipPage = 0;
        pageRow = 0;
        pageColumn = 0;
        subState = 0;
        equipSlot = 4;
        buttonSprite = null;
        buttonImage = null;
        numberImage = null;
        handImage = null;
        watermarkImage = null;
        
        description = null;
        anchorX = 0;
        targetY = 0;
        rowYTop = 0;
        rowYMid = 0;
        rowYBottom = 0;
        menuBaseX = 0;
        menuY = 0;
        handX = 0;
        handY = 0;
        nextState = 0;
        inventoryFull = false;
        money = 500;
        inBattle = false;
		// One bag per tab; the 15 matches the 3 rows of 5 cells drawn in render.
		bags = new Backpack[3];
		for(int i = 0; i < bags.length; i++)
       		bags[i] = new Backpack(15);
		
		equipped = new PetStats[9];
	
		
		// 初始道具
		addItem(GameObject.create(1, 67, 10), bags);
		addItem(GameObject.create(1, 70, 10), bags);

		
		// Width and height 30 match the 30 pixel cell step updatePosition uses to move this box
		// over the grid.
		cursor = new HitBox(54, 150, 30, 30);
		
		menuBaseX = originX + 7;
		
        // Same Y that updateCursorY gives tab 0, the tab selected at construction.
        menuY = originY + 94;
		
        
		numberInput = new CountBadge(2);
		
		infoBox = TextScroller.create();
		infoBox.configure(2, 21, 80, 75, 1, controller.getFont(), 16776960, true, false, 1);	//文字框
	}
	
	/**
	 * Loads the background, button strip, single button, number badge, hand and watermark images
	 * that render draws, so it must run before the scene is drawn; refresh calls it again. An
	 * IOException skips the loads after the failing one and is ignored.
	 */
	public final void onEnter()
    {
		try
        {
            background = Image.createImage("/ResMenu/2.png");            		
            buttonSprite = new AnimatedSprite(Image.createImage("/ResRes/resButton.png"), 1, 6, 0);          
            buttonImage = Image.createImage("/ResRes/Button.png");           
            numberImage = Image.createImage("/ResRes/resnum.png");            
            handImage = Image.createImage("/ResOther/hand.png");            
            watermarkImage = Image.createImage("/ResUI/shuiyin3.png");
            
		}
        catch(IOException e)
        {
				
		}
	}
	
	/**
	 * Drops every image reference onEnter loads, so onEnter has to run again before the next
	 * render.
	 */
	public final void onExit()
    {
		background = null;
		buttonSprite = null;
		buttonImage = null;
		numberImage = null;
		handImage = null;
		watermarkImage = null;
		
	}
    public final void update()
    {
       
    }
    
	/**
	 * Draws only while active: background, equipped icons, the current bag's grid with stack
	 * counts, a tooltip, the open popup, the hand cursor, the number selector and money.
	 * Everything is placed from the fields handleKeyPress and updatePosition leave behind; the
	 * only state it advances is the text box, through infoBox.update.
	 */
	public final void render(Graphics g)
    {
		if(active)
        {
			
			//Draw background
			g.drawImage(background, originX, originY, Graphics.TOP|Graphics.LEFT);
			
			//Item icons
			if(equipped != null)	//equipped items
            {
				// Null slots are skipped; each filled slot's icon goes at its fixed TileTable
				// point.
				for(int i = 0; i < equipped.length; i++)
                {
					if(equipped[i] != null)
                    {
						g.drawImage(equipped[i].icon, TileTable.points[i][0], TileTable.points[i][1], Graphics.TOP|Graphics.LEFT);
					}
	   	 		}
			}
			// Cell (row, col) shows entry row * 5 + col of the current bag on a 29 pixel step; row
			// 1, col 2 lands at originX + 85, originY + 127. Anchor 20 is Graphics.TOP |
			// Graphics.LEFT.
			for(int row = 0; row < 3; row++)	//backpack items
            {
				for(int col = 0; col < 5; col++)
                {
					if(bags[tabIndex].contains(row * 5 + col))
                    {
						GameObject item = (GameObject)bags[tabIndex].findNode(row * 5 + col).value;
						g.drawImage(item.icon, originX + 27 + (29 * col), originY + 98 + (row * 29), 20);
						
						// Only enabled items show a count: their value, drawn 30 pixels right of
						// and below the icon's corner.
						if(item.enabled)
                        {
							int tensX = originX + 27 + (29 * col) + 30;
							int tensY = originY + 98 + (row * 29) + 30;
							TextPanel.drawNumberRtl(g, tensX, tensY, 40, item.value);
						}
					}
				}
	   	 	}
			
			
			//Info Box
			if(getSelectedItem() != null && index == 1)
            {
				// Tooltip for the selected bag item; drawTooltip picks its own offsets from the
				// hand position, so each listed pageRow case draws it the same way.
				switch(pageRow)
                {
					case 0:
					case 1:
							drawTooltip(g);
						break;
					
					case 2:
					case 3:
					case 4:
							drawTooltip(g);
						break;
				}
				
				
			}
			else if(equipped[equipSlot] != null && index == 3)
            {
				// Equipped-item tooltip: a hand at or left of originX + 68 puts it right of the
				// cursor, a hand exactly at originX + 88 puts it 72 pixels left, and any other
				// hand X puts it 81 pixels left.
				if(handX <= originX + 68)
                {
					g.drawImage(buildTooltip(0xff0000), cursor.left + cursor.width, cursor.top, Graphics.TOP|Graphics.LEFT);
				}
				else if(handX == originX + 88)
                {
					g.drawImage(buildTooltip(0xff0000), cursor.left - 72, cursor.top, Graphics.TOP|Graphics.LEFT);
				}
				else
                {
					g.drawImage(buildTooltip(0xff0000), cursor.left - 81, cursor.top, Graphics.TOP|Graphics.LEFT);
				}
				// infoBox.update runs only on even frame counts, so the text box advances at half
				// the frame rate.
				if(controller.frameCount % 2 == 0)
					infoBox.update(1, 0);
			}
			
			//Menu Cursors
			switch(index)
            {
				// Item menu: three button frames, 2, 4 and 3 from top to bottom, in the order
				// confirm reads subState 0 Use, 1 Cancel and 2 Throw. A cursor whose left is at
				// most originX + 128 gets the popup on its right, any other cursor gets it one
				// frame width to its left.
				case 2:	//Item
						if(cursor.left <= originX + 128)
                        {
							if(pageRow < 3)
                            {
								buttonSprite.setFrameIndex(2);
								buttonSprite.drawFrame(g, cursor.left + cursor.width, cursor.top);
								buttonSprite.setFrameIndex(4);
								buttonSprite.drawFrame(g, cursor.left + cursor.width, cursor.top + buttonSprite.getFrameHeight());
								buttonSprite.setFrameIndex(3);
								buttonSprite.drawFrame(g, cursor.left + cursor.width, cursor.top + (buttonSprite.getFrameHeight() << 1));
								
							}
							else
                            {
								// With pageRow 3 or more the popup starts one frame height above
								// the cursor; the hand drawing further down shifts up by the same
								// amount.
								buttonSprite.setFrameIndex(2);
								buttonSprite.drawFrame(g, cursor.left + cursor.width, cursor.top - buttonSprite.getFrameHeight());
								buttonSprite.setFrameIndex(4);
								buttonSprite.drawFrame(g, cursor.left + cursor.width, cursor.top);
								buttonSprite.setFrameIndex(3);
								buttonSprite.drawFrame(g, cursor.left + cursor.width, cursor.top + buttonSprite.getFrameHeight());
							}
						}
						else
                        {
							if(pageRow < 3)
                            {
								buttonSprite.setFrameIndex(2);
								buttonSprite.drawFrame(g, cursor.left - buttonSprite.getFrameWidth(), cursor.top);
								buttonSprite.setFrameIndex(4);
								buttonSprite.drawFrame(g, cursor.left - buttonSprite.getFrameWidth(), cursor.top + buttonSprite.getFrameHeight());
								buttonSprite.setFrameIndex(3);
								buttonSprite.drawFrame(g, cursor.left - buttonSprite.getFrameWidth(), cursor.top + (buttonSprite.getFrameHeight() << 1));
								
							}
							else
                            {
								buttonSprite.setFrameIndex(2);
								buttonSprite.drawFrame(g, cursor.left - buttonSprite.getFrameWidth(), cursor.top - buttonSprite.getFrameHeight());
								buttonSprite.setFrameIndex(4);
								buttonSprite.drawFrame(g, cursor.left - buttonSprite.getFrameWidth(), cursor.top);
								buttonSprite.setFrameIndex(3);
								buttonSprite.drawFrame(g, cursor.left - buttonSprite.getFrameWidth(), cursor.top + buttonSprite.getFrameHeight());
							}
						}
					break;
                
				// Equipped popup: frame 4 then frame 5, in the order confirm reads subState 0
				// Cancel and 1 Unequip, placed left of the cursor when cursor.left is past originX
				// + 128 and right of it otherwise.
				case 4:	//Equipped Item
						if(cursor.left > originX + 128)
                        {
							buttonSprite.setFrameIndex(4);
							buttonSprite.drawFrame(g, cursor.left - buttonSprite.getFrameWidth(), cursor.top);
							buttonSprite.setFrameIndex(5);
							buttonSprite.drawFrame(g, cursor.left - buttonSprite.getFrameWidth(), cursor.top + buttonSprite.getFrameHeight());
						}
						else
                        {
							buttonSprite.setFrameIndex(4);
							buttonSprite.drawFrame(g, cursor.left + cursor.width, cursor.top);
							buttonSprite.setFrameIndex(5);
							buttonSprite.drawFrame(g, cursor.left + cursor.width, cursor.top + buttonSprite.getFrameHeight());
						}
					break;
                
				// The use menu is one whole image rather than sprite frames; the hand moves over
				// its three rows through subState.
				case 6:	//Use from menu
						if(cursor.left <= originX + 128)
							g.drawImage(buttonImage, cursor.left + cursor.width, cursor.top, Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(buttonImage, cursor.left - buttonImage.getWidth(), cursor.top, Graphics.TOP|Graphics.LEFT);
					break;
					
				// Battle popup: frame 1 then frame 4, for subState 0 (open the number selector)
				// and 1 (back to the grid).
				case 7:	//Use from battle
						if(cursor.left <= originX + 128)
                        {
							if(pageRow < 3)
                            {
								buttonSprite.setFrameIndex(1);
								buttonSprite.drawFrame(g, cursor.left + cursor.width, cursor.top);
								buttonSprite.setFrameIndex(4);
								buttonSprite.drawFrame(g, cursor.left + cursor.width, cursor.top + buttonSprite.getFrameHeight());
							}
							else
                            {
								buttonSprite.setFrameIndex(1);
								buttonSprite.drawFrame(g, cursor.left + cursor.width, cursor.top - buttonSprite.getFrameHeight());
								buttonSprite.setFrameIndex(4);
								buttonSprite.drawFrame(g, cursor.left + cursor.width, cursor.top);
							}
						}
						else
                        {
							if(pageRow < 3)
                            {
								buttonSprite.setFrameIndex(1);
								buttonSprite.drawFrame(g, cursor.left - buttonSprite.getFrameWidth(), cursor.top);
								buttonSprite.setFrameIndex(4);
								buttonSprite.drawFrame(g, cursor.left - buttonSprite.getFrameWidth(), cursor.top + buttonSprite.getFrameHeight());
							}
							else
                            {
								buttonSprite.setFrameIndex(1);
								buttonSprite.drawFrame(g, cursor.left - buttonSprite.getFrameWidth(), cursor.top - buttonSprite.getFrameHeight());
								buttonSprite.setFrameIndex(4);
								buttonSprite.drawFrame(g, cursor.left - buttonSprite.getFrameWidth(), cursor.top);
							}
						}
					break;
			}
			
			//MENU CURSOR///////////////////
			switch(index)
            {
				// In these states the hand is drawn exactly where updatePosition put it.
				case 0: //HANDS
				case 1:
				case 3:
				case 4:	//Equipped Item
				case 6: //Use from menu
						g.drawImage(handImage, handX, handY, Graphics.TOP|Graphics.LEFT);
					break;
					
				case 2: //Items
				case 7: //Use from battle
						// Mirrors the popup shift in the cursor switch above, so the hand stays on
						// the same popup row.
						if(pageRow < 3)
							g.drawImage(handImage, handX, handY, Graphics.TOP|Graphics.LEFT);
						else
							g.drawImage(handImage, handX, handY - buttonSprite.getFrameHeight(), Graphics.TOP|Graphics.LEFT);
					break;
			}
			///////////////////////////////
			
			//Number Selector
			if(index == 5)
            {
				// The badge goes left of the cursor when cursor.left exceeds 120, compared without
				// originX, and otherwise half a badge width to the right.
				if(cursor.left > 120)
                {
					numberInput.drawBadge(g, numberImage, cursor.left - numberImage.getWidth(), cursor.top);
				}
				else
                {
					numberInput.drawBadge(g, numberImage, cursor.left + (numberImage.getWidth() / 2), cursor.top);
				}
			}
            
			//Money
			if(background != null)	//Money
                TextPanel.drawNumberRtl(g, originX + background.getWidth() - 27, originY + background.getHeight() - 7, 40, money);
		}
	}
	
	//Input Control
	public final boolean handleKeyPress(int keycode)
    {
        //Inventory
		if(active && (controller.getState() == 50 || controller.getState() == 60))
        {
				// Keys are handled only while active and with the controller in state 50 or 60,
				// where 60 is battle as applyItemToTarget marks it. A handled key always returns
				// true after updatePosition; any other call returns false and changes nothing.
				switch(keycode)
                {
                    case -7:    //右软键
                        
                        // The right soft key steps back one level from the current index.
                        switch(index)
                        {
                            case 0:         //Right Out                           
                                // Inside a battle, leaving the tab column closes the whole screen:
                                // images are released, the controller goes to state 30 and the HUD
                                // panel becomes active again. The tab, cursor and index reset
                                // below run in both cases.
                                if(inBattle)
                                {
                                    onExit();
                                    setActive(false);
                                    controller.setState(30);
                                    inBattle = false;
                                    controller.getHudPanel().setActive(true);
                                }
                                
                                tabIndex = 0;
                                updateCursorY();
                                resetCursor();
                                // -1 means no part of the screen is selected; down or confirm
                                // returns to the tab column.
                                index = -1;
                                
                                
                                break;

                            case 1:             //Right Out
                                
                                // In state 50 the grid returns to the tab column; in battle this
                                // screen deactivates and the battle scene receives the same -7
                                // key.
                                if(controller.getState() == 50)
                                {
                                    index = 0;
                                }
                                else
                                if(controller.getState() == 60)
                                {
                                    active = false;
                                    controller.getBattle().active = true;
                                    controller.getBattle().handleKeyPress(-7);
                                }
                                break;
                             
                            case 2:             //Right Out
                                
                                index     = 1;
                                subState  = 0;

                                break;
                             
                            case 3:
                                
                                index = 0;
                                break;
                                
                            case 4:             //Right Out
                                
                                index = 3;
                                subState = 0;
                                
                                break;
                                
                            case 5:             //Right out
                                
                                // Leaves the number selector for the state that opened it and
                                // clears the typed count.
                                index = nextState;
                                numberInput.text = "0";
                                
                                break;
                                
                            case 6:             //Right out
                                
                                index = 1;
                                subState = 0;
                                equipPage = 0;
                                
                                break;
                                
                            case 7:
                                
                                index = 1;
                                subState = 0;
                                
                                break;
                                
                        }
                        break;
					// Both keys run confirm.
					case -6:   //左软键
                    case -5:    //中键
						confirm();
						break;
					// Digit keys feed the number badge. For a stage 0 item every digit calls
					// appendDigit(1, 1); other items append the pressed digit with their stack
					// value as the second argument. Keys 0, 1, 3, 7 and 9 do this in any index,
					// while 2, 4, 5, 6 and 8 do it only in index 5.
					case 48:  //0键
                        if(getSelectedItem() != null)
                        {
                            if(getSelectedItem().stage == 0)
                                numberInput.appendDigit(1, 1);
                            else
                                numberInput.appendDigit(0, getSelectedItem().value);
                        }
                        break;
					case 49:  //1键                            
                        if(getSelectedItem() != null)
                        {
                            if(getSelectedItem().stage == 0)
                                numberInput.appendDigit(1, 1);
                            else
                                numberInput.appendDigit(1, getSelectedItem().value);
                        }
                        break;
					case 51:  //3键
                        if(getSelectedItem() != null)
                        {
                            if(getSelectedItem().stage == 0)
                                numberInput.appendDigit(1, 1);
                            else
                                numberInput.appendDigit(3, getSelectedItem().value);
                        }
                        break;
					case 53:    //5键
						// Outside the number selector 5 acts as confirm, just as 2, 4, 6 and 8 act
						// as directions there.
						if(index != 5)
						{
                            confirm();
							break;
						}
                        else
                        {
                            if(getSelectedItem() != null)
                            {
                                if(getSelectedItem().stage == 0)
                                    numberInput.appendDigit(1, 1);
                                else
                                    numberInput.appendDigit(5, getSelectedItem().value);
                            }
                        }
                        break;
					case 55:  //7键
                        if(getSelectedItem() != null)
                        {
                            if(getSelectedItem().stage == 0)
                                numberInput.appendDigit(1, 1);
                            else
                                numberInput.appendDigit(7, getSelectedItem().value);
                        }
                        break;
					case 57:  //9键
                        if(getSelectedItem() != null)
                        {
                            if(getSelectedItem().stage == 0)
                                numberInput.appendDigit(1, 1);
                            else
                                numberInput.appendDigit(9, getSelectedItem().value);
                        }
                        break;
                //////////////////////////////                            
					case 50:	//2
						if(index != 5)
						{
							moveUp();
							break;
						}
                        else
                        {
                            if(getSelectedItem() != null)
                            {
                                if(getSelectedItem().stage == 0)
                                    numberInput.appendDigit(1, 1);
                                else
                                    numberInput.appendDigit(2, getSelectedItem().value);
                            }
                        }
                        break;
 		
					case 52:	//4
						if(index != 5)
						{
							moveLeft();
							break;
						}
                        else
                        {
                            if(getSelectedItem() != null)
                            {
                                if(getSelectedItem().stage == 0)
                                    numberInput.appendDigit(1, 1);
                                else
                                    numberInput.appendDigit(4, getSelectedItem().value);
                            }
                        }
                        break;

					case 54:	//6
						if(index != 5)
						{
							moveRight();
							break;
						}
                        else
                        {
                            if(getSelectedItem() != null)
                            {
                                if(getSelectedItem().stage == 0)
                                    numberInput.appendDigit(1, 1);
                                else
                                    numberInput.appendDigit(6, getSelectedItem().value);
                            }
                        }
                        break;
                        
					case 56:	//8
						if(index != 5)
						{
							moveDown();
							break;
						}
                        else
                        {
                            if(getSelectedItem() != null)
                            {
                                if(getSelectedItem().stage == 0)
                                    numberInput.appendDigit(1, 1);
                                else
                                    numberInput.appendDigit(8, getSelectedItem().value);
                            }
                        }
                        break;
                        
					case -1:	//Up
						moveUp();
						break;
					case -2:	//Down
						moveDown();
						break;
					case -3:	//Left
						moveLeft();
						break;
					case -4:	//Right
						moveRight();
						break;
				}	
                
				// Runs after every handled key so render sees hand and cursor coordinates for the
				// new state.
				updatePosition();
                return true;
		}
        return false;
	}
	
	/**
	 * Key releases are never handled.
	 */
	public final boolean handleKeyRelease(int keycode)
    {
		return false;
	}
	
	/**
	 * Acts on the highlighted choice in the current index. Transitions: -1 to the tab column 0,
	 * tab column to grid 1, grid to item menu 2 or battle popup 7, equipment slots 3 to popup 4,
	 * and item menu or battle popup to the number selector 5; the use menu 6 and the selector lead
	 * back to the grid.
	 */
	private void confirm()
    {
        switch(index)
        {
            case -1:
                
                index = 0;
                break;
            case 0:     //Left In
                
                index = 1;
                subState = 0;
                resetCursor();
                updateDescription();
                break;
            case 1:     //Right In
                
                // Opening a popup needs an item under the cursor. The popup rows are recorded from
                // the cursor top, one button frame height apart, for updatePosition to place the
                // hand.
                if(getSelectedItem() != null)
                {
                    anchorX = cursor.left + cursor.width;
                    targetY = cursor.top;
                    
                    rowYTop = cursor.top;
                    rowYMid = targetY + buttonSprite.getFrameHeight();
                    rowYBottom = targetY + (buttonSprite.getFrameHeight() << 1);
                    if(inBattle)
                        index = 7;
                    else
                        index = 2;
                    
                    equipSlot = 6;
                }
                break;
            case 2: //Item Menu
                
                switch(subState)
                {
                    case 0:	//Use
                        
			// Use depends on controller state, 50 for the menu and 60 for battle. Each branch
			// returns, so the Cancel case below is never reached from here, and each branch
			// refreshes the description itself.
			switch(controller.getState())
                        {
                            case 50:
                                
                                // Stage 1 items of resource kind 0 open the target menu (index 6);
                                // other stage 1 items and items of any other stage are used on the
                                // player at once and return to the grid.
                                if(getSelectedItem().stage == 1)
                                {
                                    if(((ResourceObject)getSelectedItem()).kind == 0)
                                        index = 6;
                                    else
                                    {
                                        useItem(getSelectedItem(), controller.getPlayer());
                                        index = 1;
                                    }
                                }
                                else
                                {
                                    useItem(getSelectedItem(), controller.getPlayer());
                                    index = 1;
                                }
                                    
                                subState = 0;
                                updateDescription();

                                return;
                                
                            case 60:

                                if(getSelectedItem().stage == 1)
                                {
                                    // Resource kind 2 is refused in battle with a HUD message
                                    // saying it cannot be used in battle; any other stage 1 item
                                    // hands control to the battle scene by sending it the centre
                                    // key. Items of other stages do nothing here.
                                    if(((ResourceObject)getSelectedItem()).kind == 2)
                                        controller.getHudPanel().showMessage(getSelectedItem().name + " 不能在战斗中使用");
                                    else
                                    {
                                        active = false;
                                        controller.getBattle().active = true;
                                        controller.getBattle().handleKeyPress(-5);
                                    }
                                }
                                
                                updateDescription();

                                return;
                            default:

                                updateDescription();
                                return;
                        }
                        
                    case 1:	//Cancel
                        
                        index = 1;
                        subState = 0;
                        break;
                        
                    // Discard: enabled items ask for a count in the number selector, which returns
                    // to the grid (nextState 1) afterwards; other items lose one unit straight
                    // away.
                    case 2:	//Throw
                        
                        nextState = 1;
                        
                        if(getSelectedItem().enabled)
                        {
                            numberInput.text = "0";
                            index = 5;
                            subState = 0;
                        }
                        else
                        {
                            // reduceItemCount matches by type in the current tab's bag, not by the
                            // selected object.
                            reduceItemCount(getSelectedItem().type, 1, tabIndex);
                            index = nextState;
                            subState = 0;
                        }
                        break;
                }
                updateDescription();

                break;
                
            case 3:     //Right In
                
                // Confirm on an empty slot does nothing; a filled slot opens the two-row popup,
                // anchored like the item menu.
                if(equipped[equipSlot] == null)
                {
                        return;
                }
                else
                {
                    index = 4;
                    anchorX = cursor.left + cursor.width;
                    targetY = cursor.top;
                    
                    rowYTop = targetY;
                    rowYMid = targetY + buttonSprite.getFrameHeight();
                }
		break;
                
            case 4:     //Equiped
                
                switch(subState)
                {
                    case 0:	//Cancel
                        
                        index = 3;	
                        subState = 0;
                        break;
                        
                    case 1:	//Unquip
                        
                        // unequipSlot subtracts the stats and leaves the item in removedItem, the
                        // player is recalculated, and the item is put back into bag 0.
                        if(!inventoryFull)
                        {
                            unequipSlot(equipSlot);
                            controller.getPlayer().recalculateStats();
                            bags[0].add(removedItem);
                            
                            removedItem = null;
                            index       = 3;
                            subState    = 0;
                        }
                        break;
                }
                break;
                
            case 5:		//Number Selector
                
                // nextState picks what the typed count does; the badge text is cleared afterwards
                // whichever branch ran.
                switch(nextState)
                {
                    case 1:	//Throw Out
                        
                        // The count comes from the number badge text, which must always hold a
                        // parseable integer; it is reset to "0" on entry to and every exit from
                        // state 5.
                        reduceStackCount(getSelectedItem(), Integer.parseInt(numberInput.text), tabIndex);
                        index = nextState;
                        break;
                    case 7:	//UseOut
                                // Selling: a count of 0 leaves the selector open. A stage 0 item
                                // pays cost / 3 once and removes count units by type, so cost 100
                                // with count 2 pays 33; other stages pay per unit and take the
                                // count from the selected stack.
                                if(Integer.parseInt(numberInput.text) != 0)
                                {
                                        GameObject item = getSelectedItem();
                                        int count = Integer.parseInt(numberInput.text);
                                        if(item.stage == 0)
                                        {
                                            money += item.cost / 3;
                                            reduceItemCount(item.type, count, tabIndex);
                                        }
                                        else
                                        {

                                            if(count != 0)
                                            {
                                                // Types 147, 155, 156 and 111 to 143 pay a flat 10
                                                // per unit; the rest pay cost / 3 per unit, divided
                                                // before multiplying, so cost 100 and count 4 pays
                                                // 33 * 4 = 132.
                                                if(item.type == 147 || item.type == 155 || item.type == 156 ||
                                                                    (item.type > 110 && item.type < 144))
                                                    money += 10 * count;
                                                else
                                                    money += (item.cost / 3) * count;
                                                reduceStackCount(item, count, tabIndex);
                                            }
                                        }
                                        index = 1;
                                }
                               break;
                }
                numberInput.text = "0";
                break;
            case 6:	//Use menu
                
    		// Applies the item to the chosen target: 0 is the player, 1 and 2 the pets in battle
    		// slots 0 and 1, where -1 marks an empty slot and shows an invalid-operation message.
    		// The menu is reset and control returns to the grid either way.
    		switch(equipPage)
                {
                    case 0:
                        
                        useItem(getSelectedItem(), controller.getPlayer());
                        break;

                    case 1:
                        
                        if(controller.getPetScreen().battleSlots[0] != -1)
                            useItem(getSelectedItem(), controller.getPetScreen().pets[controller.getPetScreen().battleSlots[0]]);
                        else
                            controller.getHudPanel().showMessage("无效操作！");
                        break;

                    case 2:
                        
                        if(controller.getPetScreen().battleSlots[1] != -1)
                            useItem(getSelectedItem(), controller.getPetScreen().pets[controller.getPetScreen().battleSlots[1]]);
                        else
                            controller.getHudPanel().showMessage("无效操作！");
                        break;
                }
                equipPage = 0;
                subState = 0;
                index = 1;
                break;
            case 7:	//Use battle
                
                // subState 0 opens the number selector with nextState 7, the selling path;
                // subState 1 goes back to the grid.
                if(subState == 0)
                {
                    numberInput.text = "0";
                    index = 5;
                    nextState = 7;
                }
                else
                if(subState == 1)
                {
                    index = 1;
                    subState = 0;
                }
                break;
        }
        
    }
    
    /**
     * Draws a new 82 by 100 image on every call, so once per frame while a tooltip shows: a strip
     * of height 18 on top and a body of height 83 from y 17, sharing one pixel row, the watermark
     * centred across the width at y 30, the text box, then the item name centred at x 41, half the
     * width, in the given colour.
     */
    private Image buildTooltip(int color)
    {
        Image g = Image.createImage(82, 100);
        Graphics gy = g.getGraphics();
        Image frame = AnimatedSprite.createFramedImage(null,82,18,60159,2065309,677515);
        gy.drawImage(frame,0,0,Graphics.TOP|Graphics.LEFT);
        frame = AnimatedSprite.createFramedImage(null,82,83,60159,2065309,677515);
        gy.drawImage(frame,0,17,Graphics.TOP|Graphics.LEFT);
        gy.drawImage(watermarkImage, (82-watermarkImage.getWidth())/2, 30, Graphics.TOP | Graphics.LEFT);
        
        infoBox.paint(gy, false);

	// The name line is skipped until some description has been set.
	if(description != null)
        {
		gy.setColor(color);
		gy.setFont(Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ));
		gy.drawString(description, 41, 1, Graphics.TOP | Graphics.HCENTER);
	}
	return g;
    }
    
    /**
     * Places the bag-item tooltip beside the cursor. Grid cursor tops are originY + 94 + 30 * row
     * and the hand sits 15 lower, so rows 0, 1, 2 give hand Y of originY + 109, 139, 169; shifting
     * up by 0, 30 or 60 puts the tooltip top at originY + 94 for each row.
     */
    private void drawTooltip(Graphics g)
    {
        // Hand X is originX + 38 + 30 * column, so columns 0 and 1 (hand at 38 and 68) show the
        // tooltip to the right and columns 2 to 4 show it 81 pixels to the left.
        if(handX <= originX + 68)
        {
            if(handY >= originY + 154)
                g.drawImage(buildTooltip(0xff0000), cursor.left + cursor.width, cursor.top - 60, Graphics.TOP | Graphics.LEFT);
            else
            if(handY >= originY + 124)
                g.drawImage(buildTooltip(0xff0000), cursor.left + cursor.width, cursor.top - 30, Graphics.TOP | Graphics.LEFT);
            else
                g.drawImage(buildTooltip(0xFF0000), cursor.left + cursor.width, cursor.top, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            if(handY >= originY + 154)
                g.drawImage(buildTooltip(0xff0000), cursor.left - 81, cursor.top - 60, Graphics.TOP | Graphics.LEFT);
            else
            if(handY >= originY + 124)
                g.drawImage(buildTooltip(0xff0000), cursor.left - 81, cursor.top - 30, Graphics.TOP | Graphics.LEFT);
            else
                g.drawImage(buildTooltip(0xff0000), cursor.left - 81, cursor.top, Graphics.TOP | Graphics.LEFT);
        }
        
        if(controller.frameCount % 2 == 0)
            infoBox.update(1, 0);
    }
	
    //Main functions
	public final GameObject getSelectedItem()
    {
		// The selected cell maps to bag entry pageColumn + pageRow * 5 in the current tab, so cell
		// (1, 3) is entry 8; an empty cell returns null.
		if(bags[tabIndex].findNode(pageColumn + (pageRow * 5)) != null)
			return (GameObject)bags[tabIndex].findNode(pageColumn + (pageRow * 5)).value;
		else
			return null;
	}
	
	/**
	 * Turns the current index and selection into cursor and hand coordinates; centerPoint adds
	 * half of the given size, rounded down.
	 */
	public final void updatePosition()
    {
		switch(index)
        {
			case 0:
					// Tab hand: centre of a 15 by 30 box at the tab position, which is (menuBaseX
					// + 7, menuY + 15).
					handX = centerPoint(15, 30, menuBaseX, menuY)[0];
					handY = centerPoint(15, 30, menuBaseX, menuY)[1];
			break;

			case 1:
					// Grid cell on a 30 pixel step: column 2, row 1 gives a cursor at (originX +
					// 83, originY + 124) and a hand at (originX + 98, originY + 139).
					cursor.left = originX+23 + (pageColumn * cursor.width);
					cursor.top = originY+94 + (pageRow * cursor.height);
					
					handX = centerPoint(30, 30, cursor.left, cursor.top)[0];
					handY = centerPoint(30, 30, cursor.left, cursor.top)[1];
			break;

			case 2:
			case 6:
			case 7:
					// The hand follows the highlighted popup row, 7 pixels below its top.
					switch(subState)
                    {
						case 0:
							targetY = rowYTop;
								break;
						case 1:
							targetY = rowYMid;
								break;
						case 2:		
							targetY = rowYBottom;
								break;
						}
					// With the popup on the right the hand X is cursor.left + 45, with it on the
					// left cursor.left - 15.
					if(cursor.left <= originX + 128)
                    {
						//Right side
						handX = centerPoint(30, 15, cursor.left + 30, targetY)[0];
						handY = centerPoint(30, 15, cursor.left + 30, targetY)[1];
					}
					else
                    {
						handX = centerPoint(30, 15, cursor.left - 30, targetY)[0];
						handY = centerPoint(30, 15, cursor.left - 30, targetY)[1];
					}
			break;

			case 3:
				// The slot cursor sits 2 pixels above and left of the slot's icon point; the hand
				// is 15 right of and 15 below that.
				cursor.left = TileTable.points[equipSlot][0] - 2;
				cursor.top = TileTable.points[equipSlot][1] - 2;
				handX = centerPoint(30, 15, cursor.left, cursor.top)[0];
				handY = centerPoint(30, 30, cursor.left, cursor.top)[1];

			break;

			case 4:		
					switch(subState)
                    {
						case 0:
							targetY = rowYTop;
								break;
						case 1:
							targetY = rowYMid;
								break;
					}
					// Equipped popup hand X is anchorX - 45 when the popup is on the left and
					// anchorX + 15 otherwise.
					if(cursor.left > originX + 128)
                    {
						//Left side
						handX = centerPoint(30, 15, anchorX - 60, targetY)[0];
						handY = centerPoint(30, 15, anchorX - 60, targetY)[1];
					}
					else
                    {
						handX = centerPoint(30, 15, anchorX, targetY)[0];
						handY = centerPoint(30, 15, anchorX, targetY)[1];
					}
			break;
		}
	}
	
	/**
	 * Up: cycles tabs or popup rows, moves up the grid, or moves through the equipment slots,
	 * depending on index.
	 */
	private void moveUp()
    {
		switch(index)
        {
			case 0:			//Left
				tabIndex--;
				if(tabIndex < 0)
					tabIndex = 2;
				updateCursorY();
			break;

			case 1:			//Right In
				if(pageRow > 0)
                {
					pageRow--;
					updateDescription();
				}
				else
                {	
                    // From the top grid row outside battle the cursor moves into the equipment
                    // slots: columns 0 to 3 go to slots 3 to 6, and column 4 also goes to slot 6.
                    if(controller.getState() != 60)
                    {	//Equip Items
                        index = 3;
                        if(pageColumn == 4)
                            equipSlot = pageColumn + 2;
                        else
                            equipSlot = pageColumn + 3;

                        resetCursor();
						updateEquipDescription();
				}
                }
			break;

			case 2:			//Item Menu
				if(subState == 0)
                {
					subState = 2;
				}
                else
                {
					subState--;	
				}
			break;

			case 3:			//Equipped
				// Slot 3 goes up to 0, slots above 3 go up four, and slots 0 to 2 wrap down four
				// to 4 to 6.
				if(equipSlot == 3)
                {	
					equipSlot -= 3;
				}
                else
                if(equipSlot > 3)
                {
					equipSlot -= 4;
				}
				else
                {
					equipSlot += 4;
				}
					updateEquipDescription();
			break;

			case 4:			//Equipped Item
				if(subState == 0)
					subState = 1;
				else
					subState = 0;
			break;

			// subState moves with equipPage so the hand follows the chosen target; both wrap from
			// 0 to 2.
			case 6:			//Use menu
				equipPage--;
				subState--;
				if(equipPage < 0)
                {
					equipPage = 2;
					subState = 2;
				}
			break;

			case 7:			//Battle Use menu
				subState = 0;
			break;
		}
	}
	
	/**
	 * Down: mirrors moveUp, and from index -1 opens the tab column.
	 */
	private void moveDown()
    {
		switch(index)
        {
			case -1:
				index = 0;
			break;

			case 0:				//Right In
				tabIndex++;
				if(tabIndex > 2)
					tabIndex = 0;
				updateCursorY();
			break;

			case 1:
				// Rows wrap from 2 back to 0.
				if(pageRow < 2)
                {
					pageRow++;
				}
                else
                {
					pageRow -= 2;
				}
				updateDescription();
			break;

			case 2:				//Item Menu
				if(subState == 2)
                {
					subState = 0;
			        }
			else
                {
					subState++;	
                        }
			break;

			case 3:				//Equipment Slot
				// Slots 0 to 2 move down four; slots 3 and above leave for the grid's top row,
				// slots 3 to 6 landing on columns 0 to 3. resetCursor runs before pageColumn is
				// set because it zeroes the column.
				if(equipSlot == 0)
                {
					equipSlot += 4;	//First Row
					updateEquipDescription();
				}
				else
                if(equipSlot < 3)
                {
					equipSlot += 4;	//Other Rows
					updateEquipDescription();
				}
				else
                {
					index = 1;
					resetCursor();
					pageColumn = equipSlot - 3;
					subState = 0;
					updateDescription();
				}
			break;

			case 4:				//Equipped Item
				if(subState == 1)
                {
					subState = 0;
				}
				else
                {
					subState = 1;
				}
			break;

			case 6:				//Use menu
				equipPage++;
				subState++;
				if(equipPage > 2)
                {
					equipPage = 0;
					subState  = 0;
				}
			break;

			case 7:				//Battle Item Menu
				subState = 1;
			break;
		}
	}
	
	private void moveLeft()
    {
		switch(index)
        {
			case 1:
				// At column 0 the menu goes back to the tab column, while in battle the cursor
				// stays put.
				if(pageColumn == 0)
                {
					if(controller.getState() == 50)
                    {
						index = 0;
					}
                    else
                    if(controller.getState() == 60)
                    {
						pageColumn = 0;
                    }
                }
				else
                if(pageColumn > 0)
                {
					pageColumn--;
				}
				else
                {
					pageColumn = 4;
					pageRow--;
				}
                updateDescription();
			break;

			case 3:
				// Slots wrap between 0 and 6.
				if(equipSlot == 0)
					equipSlot = 6;
				else
					equipSlot--;
				updateEquipDescription();
			break;
		}
	}
	
	private void moveRight()
    {
		switch(index)
        {
			// Right from the tab column enters the grid at its top-left cell.
			case 0:				//Right
				index = 1;
				subState = 0;
				resetCursor();
				updateDescription();
			break;

			case 1:
				// The last cell (2, 4) wraps to (0, 0); column 4 of rows 0 and 1 continues at
				// column 0 of the next row.
				if((pageRow == 2) && (pageColumn == 4))
                {
					resetCursor();
				}
				else
				if(pageColumn < 4)
                {
					pageColumn++;
				}
				else
                {
					pageColumn = 0;
					pageRow++;
				}
				updateDescription();
			break;

			case 3:
				if(equipSlot == 6)
					equipSlot = 0;
				else
					equipSlot++;
				updateEquipDescription();
			break;
		}
	}
	
	/**
	 * Tab hand Y for tabs 0, 1, 2 is originY + 94, 124, 154, the same tops as the three grid rows.
	 */
	private void updateCursorY()
    {
		switch(tabIndex)
        {
			case 0:
				menuY = originY + 94;
			break;

			case 1:
				menuY = originY + 124;
			break;
			
			case 2:
				menuY = originY + 154;
			break;
		}
	}
	
	/**
	 * Updates the tooltip from the selected item only when it has a subtitle; an empty cell or an
	 * item without one leaves the previous name and text showing.
	 */
	public final void updateDescription()
    {
		if(getSelectedItem() != null)
			if(getSelectedItem().subtitle != null)
            {
				description = getSelectedItem().name;
				infoBox.setText(getSelectedItem().subtitle);
			}
	}
	
	/**
	 * Same rule as updateDescription, for the equipment slot at equipSlot.
	 */
	private void updateEquipDescription()
    {
		if(equipped != null)
			if(equipped[equipSlot] != null)
				if(equipped[equipSlot].subtitle != null)
                {
					description = equipped[equipSlot].name;
					infoBox.setText(equipped[equipSlot].subtitle);
				}
	}
    
	
	/**
	 * Files an object into its bag by stage and sets inventoryFull when it does not fit. Stage 0
	 * is treated as PetStats: added as a single entry with its stats loaded. Stages 1 and 2 stack
	 * in bags 1 and 2 and stage 3 stacks in bag 1; other stages are ignored.
	 */
	public final void addItem(GameObject i, Backpack[] bags)
    {
		switch(i.stage)
        {
                case 0:
                    
                    if(bags[i.stage].isFull())
                    {
                            inventoryFull = true;
                    }
                    else
                    {
                            bags[i.stage].add(i);
                            ((PetStats)i).loadStats();
                            return;
                    }
                    break;
                    
                case 1:
                   // A stacking item is refused only when the bag is full and hasSpaceFor finds no
                   // stack below 99 to merge into; otherwise stackItem merges or adds it.
                   if(bags[i.stage].isFull() && hasSpaceFor(i, 1))
                   {
                        inventoryFull = true;
                   }
                   else
                   {			
			stackItem(i, 1, bags);
                        return;
                   }
			break;
			
		case 2:
			if((bags[i.stage].isFull()) && (hasSpaceFor(i, 2)))
				inventoryFull = true;
			else
				stackItem(i, 2, bags);
			break;
		// Stage 3 objects share bag 1 with stage 1, for both the check and the store.
		case 3:
			if((bags[1].isFull()) && (hasSpaceFor(i, 1)))
				inventoryFull = true;
			else
				stackItem(i, 1, bags);
			break;
		}
	}

	/**
	 * Merges i into the first stack of the same type below 99 in bag slot, or adds it as a new
	 * entry when none exists (stage 3 into bag 1). A merge happens only when both objects are
	 * enabled; otherwise nothing is stored.
	 */
	private void stackItem(GameObject i, int slot, Backpack[] bags)
    {
		GameObject g = findStackableItem(slot, i.type, bags);
		if(g == null)
        {
			if(i.stage == 3)
                bags[1].add(i);
			else
                bags[i.stage].add(i);
			return;
		}else if (g.enabled && i.enabled){
			// A total up to 99 goes into the existing stack and i itself is not kept. Above 99 the
			// existing stack is filled to 99 and i is added holding the rest: 80 plus 30 leaves 99
			// and a new stack of 11.
			if (((i.value + (g.value)) <= 99))
			{
				g.value = i.value + (g.value);
			}
			else if(i.value + (g.value) > 99)
			{
                           
                                if(i.stage == 3)
                                    bags[1].add(i);
                                else
                                    bags[i.stage].add(i);
				int ob = (i.value + g.value) - 99;
				i.value = ob;
                                g.value = 99;

			}else if(g.value + i.value >= 99 && inventoryFull)
            {
                                g.value = 99;
                        }
			
		}
	}
	
	/**
	 * Applies an item's effect by stage: stage 0 equips, stage 1 restores or clears effects on u,
	 * stage 3 runs a per-type effect on the player or the pet screen. Stage 2 items have no case
	 * here and do nothing.
	 */
	private void useItem(GameObject g,Unit u)
    {
		switch(g.stage)
        {
                case 0:
                    
                    // The target slot is cleared first so its stats come off the player before
                    // equipItem adds the new ones; equipItem removes the bag 0 entry under the
                    // grid cursor, so the cursor must still be on g.
                    unequipSlot(((PetStats)g).stats[16]);
                    controller.getPlayer().recalculateStats();
                    equipItem(g);
                    // If the slot was already empty, removedItem is still null at this point, which
                    // add ignores.
                    bags[0].add(removedItem);
                    removedItem = null;
                    controller.getPlayer().recalculateStats();
                    break;
			
                case 1:
                    
                    // One unit is taken from bag 1 only when the effect succeeded.
                    if(applyItemToTarget(g, u))
                    {
			reduceStackCount(g, 1, 1);
                    }
                    break;
			
		case 3:
                    
                    switch(g.type)
                    {
                        default:
                        
                            break;

                        // Types 150 to 153 each add four created objects through addItem, so they
                        // are stacked or refused like any other item.
                        case 150:
                            
                            addItem(GameObject.create(2, 84, 5), bags);
                            addItem(GameObject.create(2, 88, 5), bags);
                            addItem(GameObject.create(2, 92, 5), bags);
                            addItem(GameObject.create(2, 96, 5), bags);
                            break;

                        case 151:
                            
                            addItem(GameObject.create(2, 85, 5), bags);
                            addItem(GameObject.create(2, 89, 5), bags);
                            addItem(GameObject.create(2, 93, 5), bags);
                            addItem(GameObject.create(2, 97, 5), bags);
                            break;

                        case 152:
                            
                            addItem(GameObject.create(2, 86, 5), bags);
                            addItem(GameObject.create(2, 90, 5), bags);
                            addItem(GameObject.create(2, 94, 5), bags);
                            addItem(GameObject.create(2, 98, 5), bags);
                            break;

                        case 153:

                            addItem(GameObject.create(2, 87, 5), bags);
                            addItem(GameObject.create(2, 91, 5), bags);
                            addItem(GameObject.create(2, 95, 5), bags);
                            addItem(GameObject.create(2, 99, 5), bags);
                            break;

                        // Adds 10000 to the player's current health and energy values.
                        case 144:

                            controller.getPlayer().setHealth(controller.getPlayer().getHealthBar().getValue() + 10000);
                            controller.getPlayer().setEnergy(controller.getPlayer().getEnergyBar().getValue() + 10000);
                            break;

                        case 160:
                            
                            // Adds a pet of the object's own typeId, which requires g to be a
                            // MonsterSprite.
                            controller.getPetScreen().addPet(controller.getPlayer(), ((MonsterSprite)g).typeId);
                            break;

                        case 155:
                            // Three pets, each with an id drawn from the player's current map.
                            controller.getPetScreen().addPet(controller.getPlayer(), controller.getPlayer().getMap().randomMonsterId());		
                            controller.getPetScreen().addPet(controller.getPlayer(), controller.getPlayer().getMap().randomMonsterId());
                            controller.getPetScreen().addPet(controller.getPlayer(), controller.getPlayer().getMap().randomMonsterId());
                            break;
                        case 154:
                            // Resets the four attributes to 8, 9, 10 and 14 plus the level and
                            // gives level * 4 stat points; at level 5 that is 13, 14, 15, 19 and
                            // 20 points.
                            controller.getPlayer().setAttribute(0, 8 + controller.getPlayer().getLevel());
                            controller.getPlayer().setAttribute(1, 9 + controller.getPlayer().getLevel());
                            controller.getPlayer().setAttribute(2, 10 + controller.getPlayer().getLevel());
                            controller.getPlayer().setAttribute(3, 14 + controller.getPlayer().getLevel());
                            controller.getPlayer().setStatPoints(controller.getPlayer().getLevel() << 2);
                            controller.getPlayer().recalculateStats();
                            break;
                    }
                    
                    // Only the listed types use up one unit of bag 1; 145 and 146 fall to the
                    // default case above but are still consumed, and other stage 3 types are kept.
                    if(g.type == 144 || g.type == 145 || g.type == 146 ||
                       g.type == 150 || g.type == 151 || g.type == 152 ||
                       g.type == 153 || g.type == 154 || g.type == 155 || 
                       g.type == 160)
                        reduceStackCount(g, 1, 1);
                    	

			break;
		}
	}

    /**
     * Applies a stage 1 item to targetUnit and reports whether it took effect. Kind 0 restores and
     * always succeeds; kind 1 maps types 78 to 83 onto effect groups for removeEffect; any other
     * kind or type fails.
     */
    public final boolean applyItemToTarget(GameObject item, Unit targetUnit) 
    {
		ResourceObject resourceObject = (ResourceObject)item;
		
		boolean success = false;
		
		switch(resourceObject.kind)
        {
			case 0:		//Restorative
                    
				success = true;
				
				// Only in battle do restores mark the unit or revive it; outside battle they just
				// add to the bars.
				if(controller.getState() == 60)// battle
                {
					// Type 77 sets health and energy to a percentage of their maximum instead of
					// adding to them: a maximum of 250 at 50 gives 125.
					if(item.type == 77)
                    {
						// Besides setting the bars, this reactivates and revives the unit,
						// refreshes it in the battle scene and drops its buff list.
						targetUnit.getHealthBar().setValue(targetUnit.getHealthBar().getMax() * resourceObject.getRangeMin() / 100);
						targetUnit.getEnergyBar().setValue(targetUnit.getEnergyBar().getMax() * resourceObject.getRangeMax() / 100);
						targetUnit.setActive(true);
						Battle.reviveUnit(targetUnit);
						controller.getBattle().refreshUnit(targetUnit);
						
                        if(targetUnit.buffs != null)
                        {
							targetUnit.buffs = null;
						}
					}
                    else
                    {
						targetUnit.getHealthBar().add(resourceObject.getRangeMin());
						targetUnit.getEnergyBar().add(resourceObject.getRangeMax());
						
						// rangeMin feeds health and rangeMax energy; a zero amount shows mark -1
						// instead of 0.
						targetUnit.setMark((resourceObject.getRangeMin() == 0 ? -1 : resourceObject.getRangeMin()), 0);//S_LIFE
						targetUnit.setMark((resourceObject.getRangeMax() == 0 ? -1 : resourceObject.getRangeMax()), 1);//S_POWER
					}
				}
                else
                {
					targetUnit.getHealthBar().add(resourceObject.getRangeMin());
					targetUnit.getEnergyBar().add(resourceObject.getRangeMax());
				}
				
				break;
			
                // Types 78 to 82 remove one effect whose id lies from 0, 30, 100, 75 or 25 to four
                // above it; type 83 passes -1, which removes every effect of category 0 or 3.
                case 1:     //Buffs
                    
                    switch(item.type)
                    {
                        case 78:
				
                            success = removeEffect(item, targetUnit, 0);
                            break;
                        case 79:
                            
                            success = removeEffect(item, targetUnit, 30);
                            break;
                        case 80:
                            
                            success = removeEffect(item, targetUnit, 100);
                            break;
                        case 81:
                            
                            success = removeEffect(item, targetUnit, 75);
                            break;
                        case 82:
                            
                            success = removeEffect(item, targetUnit, 25);
                            break;
                        case 83:
                            
                            success = removeEffect(item, targetUnit, -1);
                            break;
                        
                        default:
                            
                            success = false;
                            break;
                    }
                    break;
		}
		
		return success;
	}
	
	/**
	 * Removes effects from t's buff list, whose entries are int arrays with the id at [0], the
	 * value shown on removal at [6] and a category at [9]. The list is set to null when it
	 * empties, and the result says whether anything was removed; a null list shows a HUD message
	 * and returns false.
	 */
	private boolean removeEffect(GameObject g, Unit t, int type)
    {
		if(t.buffs != null)
        {
			int success = 0;
			if(type != -1)
            {
				// For type 30 the ids 30 to 34 match; the search stops at the first match, and
				// running off the end leaves success equal to the list size.
				for(success = 0; success < t.buffs.size(); success++)
                {
					if( ((int[])t.buffs.findNode(success).value)[0] == type || ((int[])t.buffs.findNode(success).value)[0] == type + 1 ||
						((int[])t.buffs.findNode(success).value)[0] == type + 2 || ((int[])t.buffs.findNode(success).value)[0] == type + 3 ||
						((int[])t.buffs.findNode(success).value)[0] == type + 4)
                    {
						break;
							
					}
                    else if(success == t.buffs.size() - 1)
                    {
						// The message appears once, after the last buff fails to match.
						controller.getHudPanel().showMessage(t.getName() + "无要消除的此负面效果");
					}
				}
				// no matching effect found
				if(success >= t.buffs.size())
					return false;
					
				// The battle scene shows the removal with the buff's id and its [6] value before
				// the entry is dropped, so only one buff goes in this path.
				controller.getBattle().showEffectRemoved(t, ((int[])t.buffs.findNode(success).value)[0], ((int[])t.buffs.findNode(success).value)[6]);
				t.buffs.remove(success);
				try
                {
					if(t.buffs.size() == 0)
						t.buffs = null;
				}
				catch (Exception e)
                {
					e.printStackTrace();
				}
					
				return true;
					
				
			}
            else
            {
				// No message is shown in this path when nothing matches. A nested call that finds
				// nothing left returns false to this one, which still returns true for the buff it
				// removed.
				for(success = 0; success < t.buffs.size(); success++)
                {
					if(((int[])t.buffs.findNode(success).value)[9] == 3 || ((int[])t.buffs.findNode(success).value)[9] == 0)
                    {
						break;

					}
				}
				if(success >= t.buffs.size())
					return false;
				controller.getBattle().showEffectRemoved(t, ((int[])t.buffs.findNode(success).value)[0], ((int[])t.buffs.findNode(success).value)[6]);
				t.buffs.remove(success);
				try
                {
					if(t.buffs.size() == 0)
					{
						t.buffs = null;
						return true;
							
					}
				}
				catch(Exception e)
                {
					e.printStackTrace();
				}
				// keep removing the remaining matching effects
				removeEffect(g, t, -1);
				return true;
			}
			
		}
        else
        {
			controller.getHudPanel().showMessage(t.getName() + "无要消除的此负面效果");
            return false;
		}
		
	}
	
	/**
	 * Subtracts count from entries of the given type in list order; the loop ends at the first
	 * entry that drops to 0 or below, which is removed and clears inventoryFull. An entry that
	 * stays positive does not end the loop, so a later entry of the same type also loses count.
	 */
	public final void reduceItemCount(int type, int count, int whichBag)
    {
		GameObject temp;
		for(int i = 0; i < bags[whichBag].size(); i++)
        {
			temp = (GameObject)bags[whichBag].findNode(i).value;
			if(temp.type == type)
            {
				temp.value -= count;
				if(temp.value <= 0)
                {
					bags[whichBag].remove(i);
					inventoryFull = false;
					return;
				}

			}
		}
	}
	
	/**
	 * Like reduceItemCount but matches the exact object, so only that stack changes; a value of 5
	 * reduced by 7 goes to -2 and the entry is removed.
	 */
	public final void reduceStackCount(GameObject i, int count, int whichBag)
    {
		GameObject temp;
		for(int g = 0; g < bags[whichBag].size(); g++)
        {
			temp = (GameObject)bags[whichBag].findNode(g).value;
			if(temp == i)
            {
				temp.value -= count;
				if(temp.value <= 0)
                {
					bags[whichBag].remove(g);
					inventoryFull = false;
					return;
				}
									
			}
		}
	}
    
    public final void addMoney(int amount)
    {
        this.money += amount;
    }
	
	/**
	 * Total units of a type across all bag 2 stacks, so split stacks of 99 and 20 report 119.
	 */
	public final int countMaterial(int type, int count)
    {
		int total = 0;
		for(int i = 0; i < bags[2].size(); i++)
            if(((GameObject)bags[2].findNode(i).value).type == type)
				total += ((GameObject)bags[2].findNode(i).value).value;
		return total;
	}

	
	/**
	 * Centre of a sizeX by sizeY box at the given corner, halves rounded down: a 15 by 30 box at
	 * (10, 20) gives (17, 35).
	 */
	private static int[] centerPoint(int sizeX, int sizeY, int originX, int originY)
    {
		int[] coord = new int[2];
			coord[0] = (sizeX / 2) + originX;
			coord[1] = (sizeY / 2) + originY;
		return coord;			
	}
	
	/**
	 * Same total as countMaterial, taken over bag 1.
	 */
	public final int countConsumable(int type, int count)
    {
		GameObject temp;
		int total = 0;
		for(int i = 0; i < bags[1].size(); i++)
            if((temp = (GameObject)bags[1].findNode(i).value).type == type)
				total += temp.value;
		return total;
	}
	
	/**
	 * Returns false as soon as the bag holds a stack of i's type below 99, one i could merge into;
	 * true when every such stack is at 99 or none exists. addItem refuses an item only when this
	 * is true and the bag is full.
	 */
	private boolean hasSpaceFor(GameObject i, int bag)
    {
		GameObject temp;
		for(int a = 0; a < bags[bag].size(); a++)
            if((temp = (GameObject)bags[bag].findNode(a).value).type == i.type)
				if(temp.value < 99)
                    return false;
		return true;
	}
	
	/**
	 * Moves the grid selection to the top-left cell.
	 */
	public final void resetCursor()
    {
		pageRow = 0;
		pageColumn = 0;
	}
	
	/**
	 * Takes an equipped item's stats off the player, using the same index mapping equipItem adds
	 * with, then moves the item into removedItem and empties the slot. An empty slot changes
	 * nothing and leaves removedItem as it was.
	 */
	private void unequipSlot(int slot)
    {
		if(equipped[slot] != null)
        {
			controller.getPlayer().equipStats[0] -= equipped[slot].stats[6];
                    
                        controller.getPlayer().equipStats[1] -= equipped[slot].stats[9];
                        
                        controller.getPlayer().equipStats[2] -= equipped[slot].stats[7];
                        
                        controller.getPlayer().equipStats[3] -= equipped[slot].stats[8];
                        System.out.println("====" + controller.getPlayer().equipStats[3]);
                        
			controller.getPlayer().bonuses[0] -= equipped[slot].stats[0];
			controller.getPlayer().bonuses[1] -= equipped[slot].stats[1];
			controller.getPlayer().bonuses[2] -= equipped[slot].stats[2];
			controller.getPlayer().bonuses[3] -= equipped[slot].stats[3];
			controller.getPlayer().bonuses[4] -= equipped[slot].stats[4];
			controller.getPlayer().bonuses[5] -= equipped[slot].stats[5];
			controller.getPlayer().bonuses[6] -= equipped[slot].stats[10];
				
			controller.getPlayer().getResistances()[0] -= equipped[slot].stats[11];
			controller.getPlayer().getResistances()[1] -= equipped[slot].stats[12];
			controller.getPlayer().getResistances()[2] -= equipped[slot].stats[15];
			controller.getPlayer().getResistances()[3] -= equipped[slot].stats[13];
			controller.getPlayer().getResistances()[4] -= equipped[slot].stats[14];
			removedItem = equipped[slot];
			equipped[slot] = null;
		}
	}
	
	/**
	 * Adds an item's stats to the player (equipStats from stats 6, 9, 7, 8; bonuses from stats 0
	 * to 5 and 10; resistances from stats 11, 12, 15, 13, 14), stores it in slot stats[16] and
	 * removes the bag 0 entry at the grid cursor. It does not clear the slot first, so callers run
	 * unequipSlot beforehand.
	 */
	public final void equipItem(GameObject i)
    {
		// Filling an empty slot takes an entry out of bag 0 without returning one, so the full
		// flag is cleared.
		if(equipped[((PetStats)i).stats[16]] == null)
        {
			inventoryFull = false;
		}
            controller.getPlayer().equipStats[0] += ((PetStats)i).stats[6];			
        
            controller.getPlayer().equipStats[1] += ((PetStats)i).stats[9];
        
            controller.getPlayer().equipStats[2] += ((PetStats)i).stats[7];
        
            controller.getPlayer().equipStats[3] += ((PetStats)i).stats[8];

            controller.getPlayer().bonuses[0] += ((PetStats)i).stats[0];
            controller.getPlayer().bonuses[1] += ((PetStats)i).stats[1];
            controller.getPlayer().bonuses[2] += ((PetStats)i).stats[2];
            controller.getPlayer().bonuses[3] += ((PetStats)i).stats[3];
            controller.getPlayer().bonuses[4] += ((PetStats)i).stats[4];
            controller.getPlayer().bonuses[5] += ((PetStats)i).stats[5];
            controller.getPlayer().bonuses[6] += ((PetStats)i).stats[10];

            controller.getPlayer().getResistances()[0] += ((PetStats)i).stats[11];
            controller.getPlayer().getResistances()[1] += ((PetStats)i).stats[12];
            controller.getPlayer().getResistances()[2] += ((PetStats)i).stats[15];
            controller.getPlayer().getResistances()[3] += ((PetStats)i).stats[13];
            controller.getPlayer().getResistances()[4] += ((PetStats)i).stats[14];
		
		// The slot index comes from the item itself, so each item fits exactly one slot.
		equipped[((PetStats)i).stats[16]] = (PetStats)i;
		bags[0].remove(pageRow * 5 + pageColumn);
	}
	
	/**
	 * First stack in bags[slot] with this type and fewer than 99 units, or null; stacks at 99 are
	 * passed over.
	 */
	public static GameObject findStackableItem(int slot, int type, Backpack[] bags)
    {
		for(int i = 0; i < bags[slot].size(); i++)
            if(((GameObject)bags[slot].findNode(i).value).type == type)
				if(((GameObject)bags[slot].findNode(i).value).value < 99)
					return (GameObject)bags[slot].findNode(i).value;
		return null;
	}

	/**
	 * Selects a tab and moves the tab hand to it.
	 */
	public final void setPage(int page) { tabIndex = page; updateCursorY(); }
	/**
	 * Reloads the images and returns to the tab column with the grid cursor at the top-left.
	 */
	public final void refresh() { onEnter(); index = 0; subState = 0; resetCursor(); }
}

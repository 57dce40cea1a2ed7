/*
 * Shows a shop window that lists items three per page, moves a highlight over the rows, reads a
 * quantity and buys the highlighted item with inventory money. setItems() must fill the list
 * first. onEnter() loads the images, the mirrored left arrow, the description scroller and the
 * quantity field, and onExit() drops the images. handleKeyPress() works in two modes chosen by
 * index: 0 browses pages and rows, and 1 types a quantity and confirms or cancels the purchase.
 * The selected item is always items[pageIndex * 3 + rowIndex], shared by rendering,
 * refreshSelection() and the purchase code.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopPanel extends Scene {

    /**
     * Catalogue built by setItems: one unit of category 3 per id, used for its icon, name, cost,
     * type and subtitle.
     */
    private GameObject[] items;

    // Page arrows; prevPageArrow is mirrored and drawn on the left.
 private AnimatedSprite nextPageArrow = null;
    private AnimatedSprite prevPageArrow = null;
  /**
   * Page shown, from 0 to (items.length - 1) / 3. For example, 7 items give pages 0 to 2, and the
   * last page holds only item 6.
   */
  private int pageIndex = 0;
    /**
     * Highlighted row on the current page, from 0 to 2.
     */
    private int rowIndex;
    /**
     * Quantity typed in mode 1. Its text is parsed with Integer.parseInt when a purchase is
     * confirmed.
     */
    private CountBadge quantityField = null;
    // Set once the item list ends on the page being drawn.
   private boolean lastPageReached = false;
  private Image goldImage ;
   private Image focusImage = null;
    private Image gridImage = null;
  private Image numberImage = null;
    private TextScroller descriptionBox = null;

    public ShopPanel(PanelManagerScreen gameScreen) {
      super(gameScreen);
    }

    /**
     * Creates one shop item per id in the given order. This must run before render or key
     * handling, since both index into items.
     */
    public final void setItems(int[] itemIds) {
       items = new GameObject[itemIds.length];
       for (int i = 0; i < itemIds.length; i++) {
          items[i] = GameObject.create(3, itemIds[i], 1);
        }

       refreshSelection(); // once the item list exists, load the first item's description.
    }

   public final void onEnter() {
       try {
           background = Image.createImage("/ResMenu/shangcheng.png"); // window background
         goldImage = Image.createImage("/ResRes/goldbar.png");  // gold icon
            focusImage = Image.createImage("/ResSkill/skillfocus.png");  // highlight behind the selected row
          gridImage = Image.createImage("/ResSkill/skillmanagegrid.png"); // cell background
            numberImage = Image.createImage("/ResRes/resnum.png"); // quantity input background
          nextPageArrow = new AnimatedSprite(Image.createImage("/ResOther/index.png"), 2, 1, 0);
           prevPageArrow = new AnimatedSprite(Image.createImage("/ResOther/index.png"), 2, 1, 0);
           // Mirrors each frame of the second arrow so it points the other way.
           for (int i = 0; i < prevPageArrow.getFrames().length; i++) {
                prevPageArrow.getFrames()[i] = ImageMirror.mirrorHorizontally(prevPageArrow.getFrames()[i]);

           }
            // The shop opens in browse mode.
            this.index = 0;
            this.descriptionBox = TextScroller.create();
            // Description area at (15, 140) inside the window, 150 by 50 pixels, in yellow
            // (16776960 is 0xFFFF00).
            this.descriptionBox.configure(this.originX + 15, this.originY + 140, 150, 50, 1, this.engine.getFont(), 16776960, true, true, 1);
        quantityField = new CountBadge(99);
      } catch (IOException e) {
         e.printStackTrace();
    }
}

   /**
    * Only the images are dropped, so onEnter must run again before the next render.
    */
   public final void onExit() {
      background = null; // delete images after leaving
      goldImage = null;
       gridImage = null;
        focusImage = null;
        numberImage = null;

   }

    public final void update() {
    }

   public final void render(Graphics g) {
        int leftX;
       int rowY;
       int itemIndex;
      if (this.active) {
            g.drawImage(this.background, this.originX, this.originY, 0); // draw the window background
            // Focus bar y = originY + 33 + rowIndex * 33, one pixel above that row's cell at
            // originY + 34 + row * 33.
            g.drawImage(this.focusImage, this.originX + 20, this.originY + 33 + this.rowIndex * 33, 0); // highlight over the selected row
          // Money is drawn right-to-left from x + 137, with the gold icon just after it. Negative
          // amounts are not drawn.
          if (this.engine.getInventory().money >= 0) {
               TextPanel.drawNumberRtl(g, this.originX + 137, this.originY + 187, 0, this.engine.getInventory().money);
            }
           g.drawImage(this.goldImage, this.originX + 145, this.originY + 187, 0);
            if (this.nextPageArrow != null && this.prevPageArrow != null) {
              // The right arrow shows while a later page exists, and the left arrow shows on any
              // page after the first. Both advance a frame every third frame.
              if (this.pageIndex >= 0 && this.pageIndex < (this.items.length - 1) / 3) {
                 this.nextPageArrow.drawFrame(g, this.originX + 165, this.originY + 76);
                   if (this.engine.frameCount % 3L == 0L) {
                     this.nextPageArrow.advanceFrame();
                   }
               }
               if (this.pageIndex != 0) {
                  this.prevPageArrow.drawFrame(g, this.originX + 5, this.originY + 76);
                   if (this.engine.frameCount % 3L == 0L) {
                    this.prevPageArrow.advanceFrame();
                  }
               }
          }
           leftX = this.originX;
          rowY = this.originY + 34;
          itemIndex = 0;
            // Draws up to three rows and stops early at the list's end, so a partly filled last
            // page draws only its items.
            while (true) {
                if (itemIndex >= 3) {
                    break;
                }
                // On a full last page (6 items, page 1) the loop leaves at row 3 before this test,
                // so lastPageReached stays false there and the down key keeps its two-row limit.
                if (itemIndex + this.pageIndex * 3 >= this.items.length) {
                    this.lastPageReached = true; //the list's end is visible.
                  break;
               }

               g.drawImage(this.gridImage, leftX + 16, rowY + (itemIndex * 33), 0); //cell for each row
                if (itemIndex + this.pageIndex * 3 < this.items.length) {
                   g.drawImage(this.items[itemIndex + this.pageIndex * 3].icon, leftX + 18, rowY + (itemIndex * 33) + 2, 0);
                }
                g.setFont(this.engine.getFont());
                g.setColor(16776960); //yellow
             if (itemIndex + this.pageIndex * 3 < this.items.length) {
                  g.drawString(this.items[itemIndex + this.pageIndex * 3].name, leftX + 50, rowY + (itemIndex * 33) + 7, 0);
               }
                if (itemIndex + this.pageIndex * 3 < this.items.length) {
                   TextPanel.drawNumberRtl(g, leftX + 138, rowY + (itemIndex * 33) + 12, 0, this.items[itemIndex + this.pageIndex * 3].cost);
                    g.drawImage(this.goldImage, leftX + 146, rowY + (itemIndex * 33) + 12, 0);
                }
               itemIndex++;
            }
           // The description scrolls one step every other frame.
           this.descriptionBox.paint(g, false);
          if (this.engine.frameCount % 2L == 0L) {
               this.descriptionBox.update(1, 0L);
          }
           // In quantity mode the badge is centred in a 176 by 208 area. An 80 by 30 image lands
           // at originX + 48, originY + 89.
           if (this.index == 1) {
               this.quantityField.drawBadge(g, this.numberImage, leftX + (176 - this.numberImage.getWidth()) / 2, this.originY + (208 - this.numberImage.getHeight()) / 2);
           }
           this.engine.getHudPanel().paintMessages(g);
      }
    }

    /**
     * In mode 0 every key is reported as handled. Mode 1 and an inactive panel return false.
     */
    public final boolean handleKeyPress(int keyCode) {
       if (this.active) {
          switch (this.index) {
                case 0:
                    switch (keyCode) {
                         // Closes the shop. It clears the items, resets paging, frees the images,
                         // sets engine state 30 and reactivates the HUD; setItems must run again
                         // before reuse.
                         case -7:
                            setActive(false);
                             for (int i = 0; i < this.items.length; i++) {
                                 this.items[i] = null;
                            }
                           this.pageIndex = 0;
                           this.rowIndex = 0;
                           this.lastPageReached = false;
                            onExit();
                           this.engine.setState(30);
                           this.engine.getHudPanel().setActive(true);
                         break;
                            // Enters quantity mode with the field reset to "0".
                            case 53:
                            case -6:
                            case -5:
                              this.quantityField.text = "0";
                               this.index = 1;
                            break;
                       // Moves to the next page, if there is one, with the highlight back on row
                       // 0.
                       case -4:
                       case 54:
                          if (this.pageIndex < (this.items.length - 1) / 3) {
                                 this.pageIndex++;
                                 this.rowIndex = 0;
                              refreshSelection();
                           }
                        break;
                       // Moves to the previous page. It also clears lastPageReached so the
                       // three-row limit applies again.
                       case -3:
                       case 52:
                          if (this.pageIndex > 0) {
                                 this.pageIndex--;
                                 this.rowIndex = 0;
                              refreshSelection();
                                 this.lastPageReached = false;
                           }
                        break;
                        case -2:
                        case 56:
                            // On the page where the list ends, the highlight stops at the last
                            // item. With 7 items on page 2 the bound is 7 − 6 − 1 = 0, so it
                            // cannot move. On other pages it stops at row 2.
                            if (this.lastPageReached) {
                                 if (this.rowIndex < (this.items.length - (this.pageIndex * 3)) - 1) {
                                     this.rowIndex++;
                                   refreshSelection();
                              }
                                 break;
                         }
                           if (this.rowIndex < 2) {
                               this.rowIndex++;
                               refreshSelection();
                             }
                          break;
                        case -1:
                        case 50:
                           if (this.rowIndex > 0) {
                               this.rowIndex--;
                               refreshSelection();
                             }
                          break;
                           default:
                          break;
                   }
                   return true;
                case 1:
                    // Digit keys 48 to 57 feed the quantity field. For items with type below 67,
                    // every digit key calls appendDigit(1, 1); other items pass the pressed digit
                    // with 99.
                    switch (keyCode) {
                        case 52:
                           if (this.items[this.pageIndex * 3 + this.rowIndex].type < 67) {
                               this.quantityField.appendDigit(1, 1);
                            } else {
                                this.quantityField.appendDigit(4, 99);
                            }
                       break;
                        case 50:
                           if (this.items[this.pageIndex * 3 + this.rowIndex].type < 67) {
                               this.quantityField.appendDigit(1, 1);
                            } else {
                                this.quantityField.appendDigit(2, 99);
                            }
                       break;
                        case 53:
                             if (this.items[this.pageIndex * 3 + this.rowIndex].type < 67) {
                               this.quantityField.appendDigit(1, 1);
                            } else {
                               this.quantityField.appendDigit(5, 99);
                           }
                       break;
                            case 48:
                          if (this.items[this.pageIndex * 3 + this.rowIndex].type < 67) {
                                this.quantityField.appendDigit(1, 1);
                            } else {
                               this.quantityField.appendDigit(0, 99);
                           }
                          break;
                           case 49:
                         if (this.items[this.pageIndex * 3 + this.rowIndex].type < 67) {
                               this.quantityField.appendDigit(1, 1);
                           } else {
                                this.quantityField.appendDigit(1, 99);
                           }
                       break;
                           case 51:
                             if (this.items[this.pageIndex * 3 + this.rowIndex].type < 67) {
                               this.quantityField.appendDigit(1, 1);
                           } else {
                              this.quantityField.appendDigit(3, 99);
                            }
                        break;
                            case 54:
                           if (this.items[this.pageIndex * 3 + this.rowIndex].type < 67) {
                               this.quantityField.appendDigit(1, 1);
                           } else {
                             this.quantityField.appendDigit(6, 99);
                           }
                        break;
                         case 55:

                           if (this.items[this.pageIndex * 3 + this.rowIndex].type < 67) {
                               this.quantityField.appendDigit(1, 1);
                            } else {
                               this.quantityField.appendDigit(7, 99);
                            }
                         break;
                        case 56:
                            if (this.items[this.pageIndex * 3 + this.rowIndex].type < 67) {
                                this.quantityField.appendDigit(1, 1);
                            } else {
                                this.quantityField.appendDigit(8, 99);
                            }
                       break;
                           case 57:
                             if (this.items[this.pageIndex * 3 + this.rowIndex].type < 67) {
                               this.quantityField.appendDigit(1, 1);
                          } else {
                                this.quantityField.appendDigit(9, 99);
                            }
                      break;
                       // Leaves quantity mode and resets the field.
                       case -7:
                           this.index = 0;
                          this.quantityField.text = "0";
                         break;
                           case -6:
                            case -5:
                            boolean canAfford;

                            // The purchase needs cost × quantity ≤ money. Cost 30 and quantity 4
                            // give 120, which 150 money covers, leaving 30 after the sale.
                            if (this.items[(this.pageIndex * 3) + this.rowIndex].cost * Integer.parseInt(this.quantityField.text)
                                   <= this.engine.getInventory().money) {
                              canAfford = true;
                          } else {
                             this.engine.getHudPanel().showMessage("你的钱不够！");
                              canAfford = false;
                          }
                           if (canAfford) {
                                // Bag test by type: below 67 checks bags[0]; 67 to 83 and 111 to
                                // 156 check bags[1]; 84 to 110 check bags[2], since 111 to 143 are
                                // already caught by the bags[1] branch. Any other type counts as
                                // not full.
                                int type = this.items[(this.pageIndex * 3) + this.rowIndex].type;
                              boolean bagFull;
                                InventoryScreen player = this.engine.getInventory();
                               // Each item type range goes into its own bag.
                               if (type < 67) {
                                   if (player.bags[0].size() >= player.bags[0].getCapacity()) {
                                       this.engine.getHudPanel().showMessage("背包满了！");
                                       bagFull = true;
                                   } else {
                                       bagFull = false;
                                   }
                               } else if ((type > 66 && type < 84) || (type > 110 && type < 157)) {
                                   if (player.bags[1].size() >= player.bags[1].getCapacity()) {
                                       this.engine.getHudPanel().showMessage("背包满了！");
                                       bagFull = true;
                                   } else {
                                       bagFull = false;
                                   }
                               } else if (type > 83 && type < 144 && player.bags[2].size() >= player.bags[2].getCapacity()) {
                                   this.engine.getHudPanel().showMessage("背包满了！");
                                     bagFull = true;
                              } else {
                                   bagFull = false;
                               }
                               // A quantity of 0 buys nothing. The new item takes its category
                               // from TileTable.tileTypes for its type and goes to addItem with
                               // all bags; money then drops by cost × quantity.
                               if (!bagFull && Integer.parseInt(this.quantityField.text) != 0) {
                                    InventoryScreen player2 = this.engine.getInventory();
                                  GameObject bought = GameObject.create(
                                       TileTable.tileTypes[this.items[(this.pageIndex * 3) + this.rowIndex].type],
                                           this.items[(this.pageIndex * 3) + this.rowIndex].type, Integer.parseInt(this.quantityField.text));
                                   player2.addItem(bought, player2.bags);
                                   this.engine.getInventory().money -= this.items[(this.pageIndex * 3) + this.rowIndex].cost * Integer.parseInt(this.quantityField.text);
                                   this.engine.getHudPanel().showMessage("交易成功 !");
                              } else {
                                 Integer.parseInt(this.quantityField.text);
                              }
                       } else {
                          Integer.parseInt(this.quantityField.text);
                       }
                           // In every case the panel returns to browse mode. The typed text stays
                           // until the next entry resets it.
                           this.index = 0;
                          break;
                       default:
                            break;
                   }
               default:
                  break;
           }
       }
       return false;
   }

    /**
     * Loads the selected item's subtitle into the description box. An item without a subtitle
     * leaves the previous text showing, and nothing happens before setItems.
     */
    private void refreshSelection() {
       if (this.items != null && this.items[(this.pageIndex * 3) + this.rowIndex].subtitle != null) {
            this.descriptionBox.setText(this.items[(this.pageIndex * 3) + this.rowIndex].subtitle);
       }
   }

    public final boolean handleKeyRelease(int keyCode) {
        return false;
   }
}

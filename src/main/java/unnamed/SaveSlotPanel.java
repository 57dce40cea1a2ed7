/*
 * Shows two save slots and moves game state between the running game and two RMS record stores,
 * "Store1" and "Store2", which each hold one record. A save starts in handleKeyPress: it copies
 * player stats, equipment, skills, pets, bag items, map position, quest and map flags into this
 * panel's fields, and saveSlot then writes them out in a fixed order of sections. A load runs the
 * other way: loadSlot parses the record back into the same fields, and applyLoadedState pushes
 * them into the host's player, inventory, pet screen, map and quest objects. The record has no
 * section markers, so each write helper and its read helper must keep the same order and sizes.
 * onEnter must run before render, because setActive always drops the two images.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 存档界面
 */
public final class SaveSlotPanel extends Scene {
    /**
     * The screen that owns this panel. Every game object read at save time and written at load
     * time is reached through it, as is the state code set after each action.
     */
    public PanelManagerScreen host = null;
    /**
     * Shared by isSlotEmpty, saveSlot and loadSlot. On its normal path each of them opens the
     * store for its slot and closes it before returning, so no open store is held between calls.
     */
    private RecordStore store = null;
    private Image background3 = null;
    private Image handCursor = null;
    /**
     * slot is the highlighted slot. nextSlot and previousSlot keep it at 0 or 1, and it picks
     * Store1 or Store2. selection stays -1 until setSelection is called: handleKeyPress treats 0
     * as load and 1 as save, and with any other value the confirm and back keys do nothing.
     * onEnter sets the panel and cursor positions.
     */
    private int cursorX = 0, cursorY = 0, panelX = 0, panelY = 0, slot = 0, selection = -1;
    /**
     * The names shown for the two slots. "空" is the value for a slot never saved, and it stays
     * until loadSlotNames finds a record or saveSlot writes one; saveSlot compares against it to
     * tell a first save from an overwrite.
     */
    private String slotName1 = "空", slotName2 = "空";
    /**
     * The player snapshot, filled by the save key or by readSnapshot. saveSlot and
     * applyLoadedState both dereference it, so one of those two paths must fill it first.
     */
    private BattleSlots snapshot = null;
    private CardSlot[] deckSlots = null, cardSlots = null;
    /**
     * Index 0 is the story stage, 1 the quest index, 2 the quest state and 3 the stage
     * controller's kind. The initial values are the same ones the save path writes when there is
     * no current quest.
     */
    private int[] settings = {-1, -1, -1, 4};
    /**
     * Byte copies of the stage controller's triggers. They are restored only when settings[1] is
     * not -1.
     */
    private byte[] flagBytes = {-1, 0, 0};
    /**
     * Up to five pets. A null entry is written as a -1 marker and comes back as no pet.
     */
    private PositionState[] units = null;
    /**
     * Two entries, copied from the pet screen's battleSlots on save and written back to it on
     * load.
     */
    private int[] unitIds = {-1, -1};
    /**
     * One row per bag position, 60 rows for three bags of 20. Column 0 is the item type, or -1
     * when the position is empty, and column 1 is the item's value.
     */
    private int[][] grid = null;
    /**
     * Six ints per pet: the ids of skills 0 and 1, then charges[0] and charges[1] of skill 0, then
     * the same two charges of skill 1.
     */
    private int[][] itemStates = null;
    /**
     * One row per player skill, in list order: charges[0], charges[1] and level. The save path
     * sizes it to the same length as snapshot.counts.
     */
    private int[][] skillStates = null;
    /**
     * Index 0 holds the battle's money rate and index 1 its exp rate. At load, a value of 1 leaves
     * the matching mode off.
     */
    private int[] soundSettings = {1, 1};
    /**
     * The map id, then the hero's tile x and tile y, which are passed to setSpawn on load.
     */
    private int[] meta = {-1, -1, -1};
    /**
     * Each flag stays true until its slot is saved from this panel, or until a save finds a name
     * other than "空". It picks which of the two success messages is shown.
     */
    private boolean isNewSlot1 = true, isNewSlot2 = true;
    /**
     * 50 values copied from BattleMapScreen.mapStates on save and back to it on load. writeFlags
     * and readFlags both use this length, so the record always ends with 50 ints, 200 bytes.
     */
    private int[] slotFlags = {
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2
    };

    // 构造函数
    public SaveSlotPanel(PanelManagerScreen parent) {
        super(parent);
        host = parent; // 将面板管理屏幕对象赋值给变量
    }

    public final void onEnter() {
        // If either image fails to load, the IOException is caught before any position is
        // computed, so panelX, panelY, cursorX and cursorY keep their previous values.
        try {
            // 获取背景图像
            background3 = createBackground();
            handCursor = Image.createImage("/ResOther/hand.png");
            // Centers the 130 by 100 background. On a 240 by 320 screen this gives panelX 55 and
            // panelY 110.
            panelX = (host.screenWidth - background3.getWidth()) / 2; // 计算容器X坐标
            panelY = (host.screenHeight - background3.getHeight()) / 2; // 计算容器Y坐标
            // 65 is half of the 130-pixel width and 25 is half of a 50-pixel row, so the cursor's
            // corner starts mid-way into the upper slot row. render adds 50 per slot, which moves
            // it to the lower row for slot 1.
            cursorX = (host.screenWidth - background3.getWidth()) / 2 + 65; // 计算手型光标X坐标
            cursorY = (host.screenHeight - background3.getHeight()) / 2 + 25; // 计算手型光标Y坐标
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    public final void onExit() {
        // Both images are released on every setActive call, whatever the new state.
        background3 = null;
        handCursor = null;
    }

    private static Image createBackground() {
        // A fixed 130 by 100 mutable image holding two identical framed rows of 130 by 50, one per
        // slot. render relies on half of its height being exactly one row.
        Image background2 = Image.createImage(130, 100);
        Graphics gr = background2.getGraphics();
        // If the corner image can't be read, the exception is caught and the image is returned
        // with whatever was drawn so far: blank if the first row failed, only the upper row if the
        // second failed.
        try {
            // 绘制上半部分边框
            gr.drawImage(AnimatedSprite.createFramedImage(
                    Image.createImage("/ResUI/corner2.png"),
                    130, 50,
                    60159,
                    2065309,
                    677515
            ), 0, 0, 0);

            // 绘制下半部分边框
            gr.drawImage(AnimatedSprite.createFramedImage(
                    Image.createImage("/ResUI/corner2.png"),
                    130, 50,
                    60159,
                    2065309,
                    677515
            ), 0, 50, 0);
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }

        // 返回背景图像
        return background2;
    }

    /**
     * Reads only the leading UTF name of record 1 from each store, since saveSlot writes the name
     * first. A store that never had a record added reports a next id of 1 (RMS ids start at 1) and
     * leaves that slot's name unchanged. Opening with true creates an empty store when none
     * exists. An exception while handling Store1 skips Store2 entirely.
     */
    public final void loadSlotNames() {
        try {
            // 打开Store1记录存储
            RecordStore store1 = null;
            if ((store1 = RecordStore.openRecordStore("Store1", true)).getNextRecordID() > 1) {
                byte[] data = store1.getRecord(1);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                slotName1 = dataInputStream.readUTF();
                dataInputStream.close();
            }
            store1.closeRecordStore();
            RecordStore store2 = null;
            if ((store2 = RecordStore.openRecordStore("Store2", true)).getNextRecordID() > 1) {
                byte[] data = store2.getRecord(1);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                slotName2 = dataInputStream.readUTF();
                dataInputStream.close();
            }
            store2.closeRecordStore();
        } catch (RecordStoreFullException ex) {
            // 捕获方法执行中可能发生的异常
        } catch (RecordStoreNotFoundException ex) {
            // 捕获方法执行中可能发生的异常
        } catch (RecordStoreException ex) {
            // 捕获方法执行中可能发生的异常
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    /**
     * Reports whether slot i has never had a record added. The store is closed on both the empty
     * and the filled path. Any RMS exception falls through to false, so a store that fails to open
     * counts as filled.
     */
    public final boolean isSlotEmpty(int i) {
        try {
            switch (i) {
                case 0:
                    store = RecordStore.openRecordStore("Store1", true);
                    if (store.getNextRecordID() <= 1) {
                        store.closeRecordStore();
                        return true;
                    }
                    break;
                case 1:
                    store = RecordStore.openRecordStore("Store2", true);
                    if (store.getNextRecordID() <= 1) {
                        store.closeRecordStore();
                        return true;
                    }
                    break;
            }
            store.closeRecordStore();
        } catch (RecordStoreFullException ex) {
            // 捕获方法执行中可能发生的异常
        } catch (RecordStoreNotFoundException ex) {
            // 捕获方法执行中可能发生的异常
        } catch (RecordStoreException ex) {
            // 捕获方法执行中可能发生的异常
        }

        return false;
    }

    /**
     * Serializes the current fields into record 1 of the highlighted slot's store, replacing the
     * whole record. The fields must already hold a full snapshot; the save branch of
     * handleKeyPress fills them just before calling this. On success it shows a message, resets
     * slot to 0, sets state 30 and deactivates the panel. A full store closes the store and shows
     * the failure message, and other errors end the method silently.
     */
    public void saveSlot() {
        try {
            // 按槽位打开对应的记录存储
            switch (slot) {
                case 0:
                    store = RecordStore.openRecordStore("Store1", true);
                    break;
                case 1:
                    store = RecordStore.openRecordStore("Store2", true);
                    break;
            }
            // setRecord(1, ...) below needs record id 1 to exist, or RMS throws
            // InvalidRecordIDException. The one-byte record is added only on a slot's first save
            // and is replaced a few lines later.
            if (store.getNextRecordID() <= 1) {
                store.addRecord(new byte[1], 0, 1); // 存储为空时先添加一条占位记录
            }

            // 创建一个字节数组输出流
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteStream);
            // 将槽位名写入输出流
            switch (slot) {
                case 0:
                    // Because the flag follows the shown name, a slot whose name came from
                    // loadSlotNames gets "覆盖成功！" even on its first save in this session.
                    if (!slotName1.equals("空")) {
                        isNewSlot1 = false; // 如果slotName1不为空，则isNewSlot1为false
                    }
                    // The saved name is a fixed label per slot, not text typed by the player, and
                    // render shows the same label afterwards.
                    slotName1 = "记录一";
                    dataOutputStream.writeUTF(slotName1);
                    break;
                case 1:
                    if (!slotName2.equals("空")) {
                        isNewSlot2 = false; // 如果slotName2不为空，则isNewSlot2为false
                    }
                    slotName2 = "记录二";
                    dataOutputStream.writeUTF(slotName2); // 将slotName2写入输出流
                    break;
            }
            // 将数据写入到dataOutputStream中
            writeSnapshot(dataOutputStream);
            writeCardSlots(dataOutputStream);
            writeUnits(dataOutputStream);
            writeMeta(dataOutputStream);
            writeGrid(dataOutputStream);
            writeDeckSlots(dataOutputStream);
            writeSettings(dataOutputStream);
            writeFlags(dataOutputStream);

            // 将outputStream转换为字节数组
            byte[] data = byteStream.toByteArray();
            // 更新存储数据
            store.setRecord(1, data, 0, data.length);
            byteStream.close();
            dataOutputStream.close();
            // The store is closed before the message is shown, so the record is committed whatever
            // the HUD does.
            store.closeRecordStore();
            // The first save of each slot shows "保存成功！" and clears its flag. Later saves of the
            // same slot show "覆盖成功！".
            switch (slot) {
                case 0:
                    if (isNewSlot1) {
                        host.getHudPanel().showMessage("保存成功！"); // 如果isNewSlot1为true，则显示“保存成功！”
                        isNewSlot1 = false; // 将isNewSlot1设置为false
                    } else {
                        host.getHudPanel().showMessage("覆盖成功！"); // 如果isNewSlot1为false，则显示“覆盖成功！”
                    }
                    break;
                case 1:
                    if (isNewSlot2) {
                        host.getHudPanel().showMessage("保存成功！"); // 如果isNewSlot2为true，则显示“保存成功！”
                        isNewSlot2 = false; // 将isNewSlot2设置为false
                    } else {
                        host.getHudPanel().showMessage("覆盖成功！"); // 如果isNewSlot2为false，则显示“覆盖成功！”
                    }
                    break;
            }
            // After a save the highlight goes back to the first slot. setActive(false) then also
            // releases the images through onExit.
            slot = 0;
            host.setState(30);
            setActive(false); // 关闭存档界面
        } catch (RecordStoreFullException ex) {
            // 存储空间已满: the store is closed and the failure shown
            try {
                // The store is closed on the full-store path as well, so the next open starts
                // fresh. A failure to close is ignored and the failure message is still shown.
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
            host.getHudPanel().showMessage("保存失败！");
        } catch (RecordStoreNotFoundException ex) {
            // 捕获方法执行中可能发生的异常
        } catch (RecordStoreException ex) {
            // 捕获方法执行中可能发生的异常
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    /**
     * Snapshot layout: level, exp, three (max, value) pairs, targetIndex, state, a length-prefixed
     * buffs list, and then unprefixed skillIds/equippedStat16 pairs. The reader relies on BattleSlots
     * giving skillIds the same fixed length.
     */
    private void writeSnapshot(DataOutputStream outputStream) {
        try {
            // Field order: level, statPoints, then max before value for each of hp, mp and exp,
            // then targetIndex and money. readSnapshot reads them back in this order and builds
            // each BoundedCounter from a (max, value) pair.
            outputStream.writeInt(snapshot.level);
            outputStream.writeInt(snapshot.statPoints);
            outputStream.writeInt(snapshot.hp.getMax());
            outputStream.writeInt(snapshot.hp.getValue());
            outputStream.writeInt(snapshot.mp.getMax());
            outputStream.writeInt(snapshot.mp.getValue());
            outputStream.writeInt(snapshot.exp.getMax());
            outputStream.writeInt(snapshot.exp.getValue());
            outputStream.writeInt(snapshot.targetIndex);
            outputStream.writeInt(snapshot.money);
            // buffs are written with their length first so the reader can size the array. For
            // example, 4 buffs take 5 ints, 20 bytes.
            outputStream.writeInt(snapshot.buffs.length);
            for (int i = 0; i < snapshot.buffs.length; ++i) {
                outputStream.writeInt(snapshot.buffs[i]);
            }
            // skillIds and equippedStat16 are interleaved with no count, two ints per index, so
            // equippedStat16 must be at least as long as skillIds.
            for (int i = 0; i < snapshot.skillIds.length; ++i) {
                outputStream.writeInt(snapshot.skillIds[i]);
                outputStream.writeInt(snapshot.equippedStat16[i]);
            }
            // Two counts are written, but the loop runs over counts.length only. The reader sizes
            // skillStates from the second count, and the save path sets both to the player's skill
            // count.
            outputStream.writeInt(snapshot.counts.length);
            outputStream.writeInt(skillStates.length);
            for (int i = 0; i < snapshot.counts.length; ++i) {
                outputStream.writeInt(snapshot.counts[i]);
                outputStream.writeInt(skillStates[i][0]);
                outputStream.writeInt(skillStates[i][1]);
                outputStream.writeInt(skillStates[i][2]);
            }
            // The money rate and then the exp rate, read back into the same indexes.
            outputStream.writeInt(soundSettings[0]);
            outputStream.writeInt(soundSettings[1]);
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    /**
     * Each card slot gets a marker int: 0 for a filled slot, followed by its UTF name and all of
     * its values, or -1 for an empty one. readCardSlots treats only 0 as filled and reads into a
     * new CardSlot, so the values length a CardSlot gets must match the length written here.
     */
    private void writeCardSlots(DataOutputStream outputStream) {
        try {
            for (int i = 0; i < cardSlots.length; ++i) {
                if (cardSlots[i] != null) {
                    outputStream.writeInt(0);
                    outputStream.writeUTF(cardSlots[i].name);
                    for (int j = 0; j < cardSlots[i].values.length; ++j) {
                        outputStream.writeInt(cardSlots[i].values[j]);
                    }
                } else {
                    outputStream.writeInt(-1);
                }
            }
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    /**
     * A present pet is written as a 0 marker plus 16 ints: kind, grade, camp, level, a (max,
     * value) pair each for hp, mp and exp, then the six itemStates. A missing pet is written as a
     * bare -1. With two pets out of five this is 2 × 68 + 3 × 4 = 148 bytes, followed by 8 bytes
     * of unitIds. readUnits treats any marker other than -1 as present.
     */
    private void writeUnits(DataOutputStream outputStream) {
        try {
            for (int i = 0; i < units.length; ++i) {
                if (units[i] != null) {
                    outputStream.writeInt(0);
                    outputStream.writeInt(units[i].kind);
                    outputStream.writeInt(units[i].grade);
                    outputStream.writeInt(units[i].camp);
                    outputStream.writeInt(units[i].level);
                    outputStream.writeInt(units[i].hp.getMax());
                    outputStream.writeInt(units[i].hp.getValue());
                    outputStream.writeInt(units[i].mp.getMax());
                    outputStream.writeInt(units[i].mp.getValue());
                    outputStream.writeInt(units[i].exp.getMax());
                    outputStream.writeInt(units[i].exp.getValue());
                    outputStream.writeInt(itemStates[i][0]);
                    outputStream.writeInt(itemStates[i][1]);
                    outputStream.writeInt(itemStates[i][2]);
                    outputStream.writeInt(itemStates[i][3]);
                    outputStream.writeInt(itemStates[i][4]);
                    outputStream.writeInt(itemStates[i][5]);
                } else {
                    outputStream.writeInt(-1);
                }
            }
            for (int i = 0; i < unitIds.length; ++i) {
                outputStream.writeInt(unitIds[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three ints: the map id, then tile x, then tile y.
     */
    private void writeMeta(DataOutputStream outputStream) {
        try {
            for (int i = 0; i < meta.length; ++i) {
                outputStream.writeInt(meta[i]);
            }
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    /**
     * The last section of the record, always 50 ints.
     */
    private void writeFlags(DataOutputStream outputStream) {
        try {
            for (int i = 0; i < slotFlags.length; ++i) {
                outputStream.writeInt(slotFlags[i]);
            }
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    /**
     * Written row by row, two ints per row, so 60 rows take 480 bytes. The inner bound is the
     * width of row 0, so every row must be as wide as the first; new int[60][2] ensures this.
     */
    private void writeGrid(DataOutputStream outputStream) {
        try {
            for (int i = 0; i < grid.length; ++i) {
                for (int j = 0; j < grid[0].length; ++j) {
                    outputStream.writeInt(grid[i][j]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same 0 / -1 marker scheme as writeCardSlots, over the 15 entries that readDeckSlots
     * allocates.
     */
    private void writeDeckSlots(DataOutputStream outputStream) {
        try {
            for (int i = 0; i < deckSlots.length; ++i) {
                if (deckSlots[i] != null) {
                    outputStream.writeInt(0);
                    outputStream.writeUTF(deckSlots[i].name);
                    for (int j = 0; j < deckSlots[i].values.length; ++j) {
                        outputStream.writeInt(deckSlots[i].values[j]);
                    }
                } else {
                    outputStream.writeInt(-1);
                }
            }
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    /**
     * Four ints and then three single bytes, 19 bytes in all. readSettings uses readInt and
     * readByte in the same sizes and order.
     */
    private void writeSettings(DataOutputStream outputStream) {
        try {
            for (int i = 0; i < settings.length; ++i) {
                outputStream.writeInt(settings[i]);
            }

            for (int i = 0; i < flagBytes.length; ++i) {
                outputStream.writeByte(flagBytes[i]);
            }
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    /**
     * Parses record 1 of the highlighted slot back into this panel's fields and does not touch the
     * game itself; applyLoadedState does that afterwards. Any exception ends the method silently,
     * including the missing record 1 of a slot that was never saved, which makes getRecord throw.
     */
    public final void loadSlot() {
        try {
            // 打开指定的记录存储
            switch (slot) {
                case 0:
                    store = RecordStore.openRecordStore("Store1", true);
                    break;
                case 1:
                    store = RecordStore.openRecordStore("Store2", true);
                    break;
            }
            // 读取第1条记录
            byte[] data = store.getRecord(1);
            // 创建一个ByteArrayInputStream和DataInputStream对象
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            // The slot name is read and discarded. render keeps showing the names set by
            // loadSlotNames or saveSlot.
            dataInputStream.readUTF();
            readSnapshot(dataInputStream);
            readCardSlots(dataInputStream);
            readUnits(dataInputStream);
            readMeta(dataInputStream);
            readGrid(dataInputStream);
            readDeckSlots(dataInputStream);
            readSettings(dataInputStream);
            readFlags(dataInputStream);
            // 关闭DataInputStream
            dataInputStream.close();
            // 关闭记录存储
            store.closeRecordStore();
            System.out.println("读取成功");
        } catch (RecordStoreFullException ex) {
            // 捕获方法执行中可能发生的异常
        } catch (RecordStoreNotFoundException ex) {
            // 捕获方法执行中可能发生的异常
        } catch (RecordStoreException ex) {
            // 捕获方法执行中可能发生的异常
        } catch (Exception ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    /**
     * Mirrors writeSnapshot. buffs and counts are sized from their stored lengths, while skillIds
     * and equippedStat16 keep the array size that BattleSlots creates.
     */
    private void readSnapshot(DataInputStream inputStream) {
        try {
            // A new BattleSlots is built first so that skillIds and equippedStat16 exist at their
            // default size before being filled.
            snapshot = new BattleSlots(this);
            snapshot.level = inputStream.readInt();
            snapshot.statPoints = inputStream.readInt();
            // Java evaluates arguments left to right, so the first readInt becomes the max and the
            // second the value, which matches the write order.
            snapshot.hp = new BoundedCounter(
                    0,
                    inputStream.readInt(),
                    inputStream.readInt()
            );
            snapshot.mp = new BoundedCounter(
                    0,
                    inputStream.readInt(),
                    inputStream.readInt()
            );
            snapshot.exp = new BoundedCounter(
                    0,
                    inputStream.readInt(),
                    inputStream.readInt()
            );
            snapshot.targetIndex = inputStream.readInt();
            snapshot.money = inputStream.readInt();
            // A negative stored length would throw NegativeArraySizeException. That is not an
            // IOException, so it passes this catch and ends the whole load in loadSlot.
            snapshot.buffs = new int[inputStream.readInt()];
            for (int i = 0; i < snapshot.buffs.length; ++i) {
                snapshot.buffs[i] = inputStream.readInt();
            }
            for (int i = 0; i < snapshot.skillIds.length; ++i) {
                snapshot.skillIds[i] = inputStream.readInt();
                snapshot.equippedStat16[i] = inputStream.readInt();
            }
            snapshot.counts = new int[inputStream.readInt()];
            // Each row is three ints wide, and only counts.length rows are filled.
            skillStates = new int[inputStream.readInt()][3];
            for (int i = 0; i < snapshot.counts.length; ++i) {
                snapshot.counts[i] = inputStream.readInt();
                skillStates[i][0] = inputStream.readInt();
                skillStates[i][1] = inputStream.readInt();
                skillStates[i][2] = inputStream.readInt();
            }
            soundSettings[0] = inputStream.readInt();
            soundSettings[1] = inputStream.readInt();
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    /**
     * Always allocates 7 entries, whatever was written. An entry whose marker is not 0 stays null.
     */
    private void readCardSlots(DataInputStream inputStream) {
        try {
            cardSlots = new CardSlot[7];
            for (int i = 0; i < cardSlots.length; ++i) {
                if (inputStream.readInt() == 0) {
                    cardSlots[i] = new CardSlot(this);
                    cardSlots[i].name = inputStream.readUTF();
                    for (int j = 0; j < cardSlots[i].values.length; ++j) {
                        cardSlots[i].values[j] = inputStream.readInt();
                    }
                }
            }
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    /**
     * Allocates a fixed 5 pets. The itemStates rows of missing pets stay all zero.
     */
    private void readUnits(DataInputStream inputStream) {
        try {
            units = new PositionState[5];
            itemStates = new int[5][6];
            for (int i = 0; i < units.length; ++i) {
                if (inputStream.readInt() != -1) {
                    units[i] = new PositionState(this);
                    units[i].kind = inputStream.readInt();
                    units[i].grade = inputStream.readInt();
                    units[i].camp = inputStream.readInt();
                    units[i].level = inputStream.readInt();
                    units[i].hp = new BoundedCounter(
                            0,
                            inputStream.readInt(),
                            inputStream.readInt()
                    );
                    units[i].mp = new BoundedCounter(
                            0,
                            inputStream.readInt(),
                            inputStream.readInt()
                    );
                    units[i].exp = new BoundedCounter(
                            0,
                            inputStream.readInt(),
                            inputStream.readInt()
                    );
                    itemStates[i][0] = inputStream.readInt();
                    itemStates[i][1] = inputStream.readInt();
                    itemStates[i][2] = inputStream.readInt();
                    itemStates[i][3] = inputStream.readInt();
                    itemStates[i][4] = inputStream.readInt();
                    itemStates[i][5] = inputStream.readInt();
                }
            }
            // The two unitIds are read after all five pet blocks, matching writeUnits.
            for (int i = 0; i < unitIds.length; ++i) {
                unitIds[i] = inputStream.readInt();
            }
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    private void readMeta(DataInputStream inputStream) {
        try {
            // Reads back the map id and the two tile coordinates in write order.
            for (int i = 0; i < meta.length; ++i) {
                meta[i] = inputStream.readInt();
            }
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    /**
     * As the last section, a short record ends this loop early and leaves the remaining flags at
     * their previous values; every Exception is caught here.
     */
    private void readFlags(DataInputStream inputStream) {
        try {
            for (int i = 0; i < slotFlags.length; ++i) {
                slotFlags[i] = inputStream.readInt();
            }
        } catch (Exception ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    private void readGrid(DataInputStream inputStream) {
        try {
            // A new 60 by 2 array is allocated each load, so no rows survive from an earlier load.
            grid = new int[60][2];
            for (int i = 0; i < grid.length; ++i) {
                for (int j = 0; j < grid[0].length; ++j) {
                    grid[i][j] = inputStream.readInt();
                }
            }
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    private void readDeckSlots(DataInputStream inputStream) {
        try {
            // Always allocates 15 entries, whatever was written. An entry whose marker is not 0
            // stays null.
            deckSlots = new CardSlot[15];
            for (int i = 0; i < deckSlots.length; ++i) {
                if (inputStream.readInt() == 0) {
                    deckSlots[i] = new CardSlot(this);
                    deckSlots[i].name = inputStream.readUTF();
                    for (int j = 0; j < deckSlots[i].values.length; ++j) {
                        deckSlots[i].values[j] = inputStream.readInt();
                    }
                }
            }
        } catch (IOException ex) {
            // 捕获方法执行中可能发生的异常
        }
    }

    /**
     * The four settings ints are followed by three bytes, read in the sizes writeSettings used.
     */
    private void readSettings(DataInputStream inputStream) {
        try {
            for (int i = 0; i < settings.length; ++i) {
                settings[i] = inputStream.readInt();
            }

            for (int i = 0; i < flagBytes.length; ++i) {
                flagBytes[i] = inputStream.readByte();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pushes the fields filled by loadSlot into the running game: player stats, equipment, skills,
     * battle modes, pets, battle slots, spawn point, bag items, quest, stage and map flags. Every
     * array field it reads must be non-null, so loadSlot has to have parsed a full record first.
     * Order matters: stats are recalculated after equipment is added, bags are cleared before
     * items are re-added, and the quest is accepted before the stage steps are built and the
     * triggers copied.
     */
    public final void applyLoadedState() {
        host.getPlayer().setLevel(snapshot.level);
        host.getPlayer().setStatPoints(snapshot.statPoints);
        host.getPlayer().getHealthBar().setMax(snapshot.hp.getMax());
        host.getPlayer().getHealthBar().setValue(snapshot.hp.getValue());
        host.getPlayer().getEnergyBar().setMax(snapshot.mp.getMax());
        host.getPlayer().getEnergyBar().setValue(snapshot.mp.getValue());
        host.getPlayer().getExp().setMax(snapshot.exp.getMax());
        host.getPlayer().getExp().setValue(snapshot.exp.getValue());
        host.getInventory().money = snapshot.money;
        for (int v = 0; v < snapshot.buffs.length; ++v) {
            // Each buff is written back by its index into the player's slots.
            host.getPlayer().setSlot(v, snapshot.buffs[v]);
        }
        for (int v = 0; v < snapshot.skillIds.length; ++v) {
            // On save, -1 marks an equipment position with nothing in it. cardSlots[v] is filled
            // exactly where skillIds[v] is not -1, because both come from the same equipped
            // entries.
            if (snapshot.skillIds[v] != -1) {
                PetStats stats = null;
                (stats = (PetStats) GameObject.create(TileTable.tileTypes[snapshot.skillIds[v]], snapshot.skillIds[v], 1)).subtitle = cardSlots[v].name;
                // Stat 16 is placed before loadStats runs. The loop below then overwrites every
                // stat, including 16, with the values saved in cardSlots.
                stats.stats[16] = snapshot.equippedStat16[v];
                stats.loadStats();
                for (int j = 0; j < stats.stats.length; ++j) {
                    stats.stats[j] = cardSlots[v].values[j];
                }
                host.getInventory().equipItem(stats);
            }
        }
        // Recalculated once all the equipment is in place, before the skills are rebuilt.
        host.getPlayer().recalculateStats();
        // Clears the list first so that each enqueueAction lands at node index v, which the next lines
        // depend on.
        host.getPlayer().skills.clear();
        for (int v = 0; v < snapshot.counts.length; ++v) {
            // Each skill is recreated from its saved id, and row v of skillStates then restores
            // its two charges and its level, which is cast to byte.
            host.getPlayer().enqueueAction(snapshot.counts[v], (byte) 0, (byte) 1);
            ((Skill) host.getPlayer().skills.findNode(v).value).charges[0] = skillStates[v][0];
            ((Skill) host.getPlayer().skills.findNode(v).value).charges[1] = skillStates[v][1];
            ((Skill) host.getPlayer().skills.findNode(v).value).level = (byte) skillStates[v][2];
            ((Skill) host.getPlayer().skills.findNode(v).value).refreshDescription();
        }
        // Each rate is compared with 1, the default. Any other saved value switches the bought
        // double money (0) or double exp (1) mode back on.
        if (soundSettings[0] != 1) {
            host.getBattle().setMode(0);
        }
        if (soundSettings[1] != 1) {
            host.getBattle().setMode(1);
        }
        // Puts the saved name back onto each of the 7 equipped positions after the recalculation.
        for (int v = 0; v < cardSlots.length; ++v) {
            if (host.getInventory().equipped[v] != null) {
                PetStats stats;
                (stats = host.getInventory().equipped[v]).subtitle = cardSlots[v].name;
            }
        }
        // Recalculated again after the names are restored and before the pets are rebuilt.
        host.getPlayer().recalculateStats();
        for (int v = 0; v < units.length; ++v) {
            // kind holds the pet's kind from save time. A value of 0 is treated the same as
            // no pet.
            if (units[v] != null && units[v].kind != 0) {
                // The creature is built from the saved kind, and the saved values are then applied
                // over its defaults.
                PetCreature creature = new PetCreature((byte) 1, units[v].kind);
                // Level, grade and camp are set before
                // updateExp, and the counter values are restored afterwards so they are not reset.
                creature.setLevel(units[v].level);
                creature.setGrade(units[v].grade);
                creature.setCamp(units[v].camp);
                creature.updateExp();
                creature.getHealthBar().setValue(units[v].hp.getValue());
                creature.getEnergyBar().setValue(units[v].mp.getValue());
                creature.getExp().setValue(units[v].exp.getValue());
                PetScreen petScreen = host.getPetScreen();
                // 仅在该位置为空时放入宠物
                if (petScreen.pets[v] == null) {
                    petScreen.pets[v] = creature;
                }
                // From here on the code works on the pet at position v. That is the new creature
                // only if the position was empty; an existing pet keeps its own stats and only has
                // its two skills rebuilt from itemStates.
                host.getPetScreen().pets[v].skills.clear();
                // The lines below read nodes 0 and 1 of the list cleared above, so these two calls
                // must leave skills at both nodes.
                host.getPetScreen().pets[v].performAction(itemStates[v][0]);
                host.getPetScreen().pets[v].performAction(itemStates[v][1]);
                ((Skill) host.getPetScreen().pets[v].skills.findNode(0).value).charges[0] = itemStates[v][2];
                ((Skill) host.getPetScreen().pets[v].skills.findNode(0).value).charges[1] = itemStates[v][3];
                ((Skill) host.getPetScreen().pets[v].skills.findNode(1).value).charges[0] = itemStates[v][4];
                ((Skill) host.getPetScreen().pets[v].skills.findNode(1).value).charges[1] = itemStates[v][5];
                ((Skill) host.getPetScreen().pets[v].skills.findNode(0).value).refreshDescription();
                ((Skill) host.getPetScreen().pets[v].skills.findNode(1).value).refreshDescription();
            }
        }

        for (int v = 0; v < unitIds.length; ++v) {
            // The two battle slot entries are restored as saved.
            host.getPetScreen().battleSlots[v] = unitIds[v];
        }
        // The spawn point is set from the saved map id and tile coordinates, with -1 as the second
        // argument.
        host.getNpcManager().setSpawn(host.getMap(), -1, meta[0], meta[1], meta[2]);
        for (int v = 0; v < host.getInventory().bags.length; ++v) {
            // Every bag is emptied first so the saved items are not added on top of the current
            // ones.
            host.getInventory().bags[v].clear();
        }
        for (int v = 0; v < grid.length; ++v) {
            // Rows with type -1 are skipped. Each other row creates an item of that type with the
            // saved value and hands it to addItem together with all the bags.
            if (grid[v][0] != -1) {
                host.getInventory().addItem(GameObject.create(TileTable.tileTypes[grid[v][0]], grid[v][0], grid[v][1]), host.getInventory().bags);
            }
        }
        for (int i = 0; i < deckSlots.length; ++i) {
            // Deck names and stats are applied to bag 0 by node position, so deckSlots[i] must be
            // non-null for every node that bag 0 holds after the adds.
            if (host.getInventory().bags[0].findNode(i) != null) {
                PetStats stats;
                (stats = (PetStats) host.getInventory().bags[0].findNode(i).value).subtitle = deckSlots[i].name;
                for (int j = 0; j < stats.stats.length; ++j) {
                    stats.stats[j] = deckSlots[i].values[j];
                }
            }
        }
        // settings[1] == -1 means no current quest at save time. In that case the quest, the quest
        // marker kind and the kill counters are left unchanged.
        if (settings[1] != -1) {
            host.getTaskPanel().acceptTask(new Quest(settings[1]), settings[2]);
            host.getStageController().kind = settings[3];
        }
        // settings[0] is the story stage; its step is built between the quest setup and the
        // kill-counter copy.
        if (settings[0] != -1) {
            host.getStageController().setStage(settings[0]);
            host.getStageController().initSteps();
        }
        if (settings[1] != -1) {
            // The loop runs over triggers.length and reads flagBytes from index 0, so triggers
            // must not have more than the three saved bytes.
            for (int v = 0; v < host.getStageController().triggers.length; ++v) {
                host.getStageController().triggers[v] = flagBytes[v];
            }
        }
        // Copies all 50 saved flags back into the static BattleMapScreen.mapStates.
        for (int v = 0; v < slotFlags.length; ++v) {
            BattleMapScreen.mapStates[v] = slotFlags[v];
        }
    }

    public final int getIndex() {
        return selection;
    }

    /**
     * 0 makes the confirm key load and 1 makes it save.
     */
    public final void setSelection(int i) {
        selection = i;
    }

    public final int getSlot() {
        return slot;
    }

    public final void update() {
    }

    /**
     * Draws the framed background, each slot name centered in its half and the hand cursor beside
     * the highlighted slot. It uses background3 and handCursor, so onEnter must have run since the
     * last setActive.
     */
    public final void render(Graphics graphics) {
        graphics.setColor(16766720);
        graphics.setFont(host.getFont());
        graphics.drawImage(background3, panelX, panelY, 0);
        // Centers the name horizontally. For example, a 40-pixel-wide name gets x = panelX + (130
        // − 40) / 2 = panelX + 45.
        int textX = panelX + (background3.getWidth() - TextPanel.measureText(slotName1, host.getFont())) / 2;
        // (50 − character height) / 2 centers the text in the upper 50-pixel row. The second name
        // adds a further 50 to sit in the lower row.
        int textY = panelY + (background3.getHeight() / 2 - TextPanel.measureChar(host.getFont())) / 2;
        graphics.setFont(host.getFont());
        graphics.drawString(slotName1, textX, textY, 0);
        textX = panelX + (background3.getWidth() - TextPanel.measureText(slotName2, host.getFont())) / 2;
        textY = panelY + (background3.getHeight() / 2 - TextPanel.measureChar(host.getFont())) / 2 + background3.getHeight() / 2;
        graphics.setFont(host.getFont());
        graphics.drawString(slotName2, textX, textY, 0);
        // slot * height is computed before the division, giving an offset of 0 for slot 0 and 100
        // / 2 = 50 for slot 1.
        graphics.drawImage(handCursor, cursorX, cursorY + slot * background3.getHeight() / 2, 0);
        // The HUD is drawn on top unless the host is in state 10.
        if (host.getState() != 10) {
            host.getHudPanel().render(graphics);
        }
    }

    /**
     * Acts only while the panel is active and the host is in state 80. It still returns true for
     * every key while active, so no key reaches other handlers in that case.
     */
    public final boolean handleKeyPress(int code) {
        if (active) {
            switch (host.getState()) {
                case 80:
                    switch (code) {
                        // In load mode this key sets state 10. In save mode it also resets the
                        // highlight to slot 0 and sets state 30. Both deactivate the panel.
                        case -7:
                            switch (selection) {
                                case 0:
                                    host.setState(10);
                                    setActive(false);
                                    break;
                                case 1:
                                    slot = 0;
                                    host.setState(30);
                                    setActive(false);
                                    break;
                            }
                            break;
                        // The confirm keys, where 53 is the Canvas code for number key 5.
                        // Selection 0 starts loading the highlighted slot without calling
                        // isSlotEmpty; selection 1 captures the game state and saves.
                        case -6:
                        case -5:
                        case 53:
                            switch (selection) {
                                case 0:
                                    startLoading();
                                    break;
                                case 1:
                                    // 收集当前游戏状态后写入存档
                                    snapshot = new BattleSlots(this);
                                    // The player's level, stat points and the max and value of
                                    // each bar are copied in the order writeSnapshot writes them.
                                    snapshot.level = host.getPlayer().getLevel();
                                    snapshot.statPoints = host.getPlayer().getStatPoints();
                                    snapshot.hp = new BoundedCounter(0, host.getPlayer().getHealthBar().getMax(), host.getPlayer().getHealthBar().getValue());
                                    snapshot.mp = new BoundedCounter(0, host.getPlayer().getEnergyBar().getMax(), host.getPlayer().getEnergyBar().getValue());
                                    snapshot.exp = new BoundedCounter(0, host.getPlayer().getExp().getMax(), host.getPlayer().getExp().getValue());
                                    snapshot.targetIndex = host.getPlayer().getRank();
                                    snapshot.money = host.getInventory().money;
                                    snapshot.buffs = new int[host.getPlayer().getSlots().length];
                                    for (int i = 0; i < snapshot.buffs.length; ++i) {
                                        snapshot.buffs[i] = host.getPlayer().getSlots()[i];
                                    }
                                    // An empty equipment position stores -1 and leaves its
                                    // equippedStat16 entry untouched.
                                    for (int i = 0; i < snapshot.skillIds.length; ++i) {
                                        if (host.getInventory().equipped[i] != null) {
                                            snapshot.skillIds[i] = host.getInventory().equipped[i].type;
                                            snapshot.equippedStat16[i] = host.getInventory().equipped[i].stats[16];
                                        } else {
                                            snapshot.skillIds[i] = -1;
                                        }
                                    }
                                    // Both arrays are sized from the same skill count, so the two
                                    // counts written by writeSnapshot always agree.
                                    snapshot.counts = new int[host.getPlayer().skills.size()];
                                    skillStates = new int[host.getPlayer().skills.size()][3];
                                    for (int i = 0; i < snapshot.counts.length; ++i) {
                                        snapshot.counts[i] = ((Skill) host.getPlayer().skills.findNode(i).value).getId();
                                        skillStates[i][0] = ((Skill) host.getPlayer().skills.findNode(i).value).charges[0];
                                        skillStates[i][1] = ((Skill) host.getPlayer().skills.findNode(i).value).charges[1];
                                        skillStates[i][2] = ((Skill) host.getPlayer().skills.findNode(i).value).level;
                                    }
                                    // The battle's current money and exp rates are stored, and
                                    // applyLoadedState compares them with 1.
                                    soundSettings[0] = host.getBattle().getMoneyRate();
                                    soundSettings[1] = host.getBattle().getExpRate();
                                    // Only filled equipment positions get a CardSlot. Empty ones
                                    // stay null and are written as a -1 marker.
                                    cardSlots = new CardSlot[7];
                                    for (int i = 0; i < cardSlots.length; ++i) {
                                        if (host.getInventory().equipped[i] != null) {
                                            cardSlots[i] = new CardSlot(this);
                                            PetStats stats = host.getInventory().equipped[i];
                                            cardSlots[i].name = stats.subtitle;
                                            for (int j = 0; j < stats.stats.length; ++j) {
                                                cardSlots[i].values[j] = stats.stats[j];
                                            }
                                        }
                                    }
                                    units = new PositionState[5];
                                    itemStates = new int[5][6];
                                    for (int i = 0; i < units.length; ++i) {
                                        if (host.getPetScreen().pets[i] != null) {
                                            units[i] = new PositionState(this);
                                            // Each pet
                                            // must have at least two skills.
                                            units[i].kind = host.getPetScreen().pets[i].getKind();
                                            units[i].grade = host.getPetScreen().pets[i].getGrade();
                                            units[i].camp = host.getPetScreen().pets[i].getCamp();
                                            units[i].level = host.getPetScreen().pets[i].getLevel();
                                            units[i].hp = new BoundedCounter(0, host.getPetScreen().pets[i].getHealthBar().getMax(), host.getPetScreen().pets[i].getHealthBar().getValue());
                                            units[i].mp = new BoundedCounter(0, host.getPetScreen().pets[i].getEnergyBar().getMax(), host.getPetScreen().pets[i].getEnergyBar().getValue());
                                            units[i].exp = new BoundedCounter(0, host.getPetScreen().pets[i].getExp().getMax(), host.getPetScreen().pets[i].getExp().getValue());
                                            // Skills 0 and 1 are read by node, so a pet with fewer
                                            // than two skills makes findNode return null here.
                                            itemStates[i][0] = ((Skill) host.getPetScreen().pets[i].skills.findNode(0).value).getId();
                                            itemStates[i][1] = ((Skill) host.getPetScreen().pets[i].skills.findNode(1).value).getId();
                                            itemStates[i][2] = ((Skill) host.getPetScreen().pets[i].skills.findNode(0).value).charges[0];
                                            itemStates[i][3] = ((Skill) host.getPetScreen().pets[i].skills.findNode(0).value).charges[1];
                                            itemStates[i][4] = ((Skill) host.getPetScreen().pets[i].skills.findNode(1).value).charges[0];
                                            itemStates[i][5] = ((Skill) host.getPetScreen().pets[i].skills.findNode(1).value).charges[1];
                                        }
                                    }
                                    // Both battle slot entries are copied so they can be put back
                                    // unchanged on load.
                                    for (int i = 0; i < unitIds.length; ++i) {
                                        unitIds[i] = host.getPetScreen().battleSlots[i];
                                    }
                                    meta[0] = host.getMap().getMapId();
                                    // The hero's map coordinates are turned into 16-pixel
                                    // tiles, for example pixel 100 gives tile 6.
                                    meta[1] = host.getPlayer().getX() / 16;
                                    meta[2] = host.getPlayer().getY() / 16;
                                    grid = new int[60][2];
                                    // i / 20 picks the bag and i % 20 the node, so i = 45 reads
                                    // bag 2, node 5. The 60 rows cover three bags of 20 in order.
                                    for (int i = 0; i < grid.length; ++i) {
                                        if (host.getInventory().bags[i / 20].findNode(i % 20) != null) {
                                            grid[i][0] = ((GameObject) host.getInventory().bags[i / 20].findNode(i % 20).value).type;
                                            grid[i][1] = ((GameObject) host.getInventory().bags[i / 20].findNode(i % 20).value).value;
                                        } else {
                                            grid[i][0] = -1;
                                        }
                                    }
                                    deckSlots = new CardSlot[15];
                                    // When bag 0 is empty, all 15 entries stay null and the record
                                    // gets 15 markers of -1.
                                    if (!host.getInventory().bags[0].isEmpty()) {
                                        for (int i = 0; i < deckSlots.length; ++i) {
                                            if (host.getInventory().bags[0].findNode(i) != null) {
                                                deckSlots[i] = new CardSlot(this);
                                                // Every item in bag 0 is cast to PetStats, so that
                                                // bag must hold only PetStats items.
                                                PetStats stats = (PetStats) host.getInventory().bags[0].findNode(i).value;
                                                deckSlots[i].name = stats.subtitle;
                                                for (int j = 0; j < stats.stats.length; ++j) {
                                                    deckSlots[i].values[j] = stats.stats[j];
                                                }
                                            }
                                        }
                                    }
                                    settings[0] = host.getStageController().getStage();
                                    // With a current quest, its index and state, the controller's
                                    // kind and the triggers are stored. triggers must have at most
                                    // 3 entries, the size of flagBytes.
                                    if (host.getTaskPanel() != null && host.getTaskPanel().getTask() != null) {
                                        settings[1] = host.getTaskPanel().getTask().getIndex();
                                        settings[2] = host.getTaskPanel().getTask().getState();
                                        settings[3] = host.getStageController().kind;
                                        for (int i = 0; i < host.getStageController().triggers.length; ++i) {
                                            flagBytes[i] = (byte) host.getStageController().triggers[i];
                                        }
                                    } else {
                                        // flagBytes keep their last values in this case.
                                        // applyLoadedState ignores them because settings[1] is -1.
                                        settings[1] = -1;
                                        settings[2] = -1;
                                        settings[3] = 4;
                                    }
                                    // The map flags are captured last, and then the record is
                                    // written.
                                    for (int i = 0; i < slotFlags.length; ++i) {
                                        slotFlags[i] = BattleMapScreen.mapStates[i];
                                    }
                                    saveSlot();
                                    break;
                            }
                            break;
                        case -2:
                        case 56:
                            // 56 is the Canvas code for number key 8.
                            nextSlot();
                            break;
                        case -1:
                        case 50:
                            // 50 is the Canvas code for number key 2.
                            previousSlot();
                            break;
                    }
                    break;
            }
            return true;
        } else {
            return false;
        }

    }

    public final boolean handleKeyRelease(int code) {
        // Key releases are never consumed.
        return false;
    }

    public final void startLoading() {
        // The state is set to 20 before the panel is handed to a new GameLoopThread, and control
        // returns at once.
        host.setState(20);
        new GameLoopThread(this).start();

    }

    public final void nextSlot() {
        // Steps down the list and wraps: slot 1 goes back to 0.
        ++slot;
        if (slot >= 2) {
            slot = 0;
        }
    }

    public final void previousSlot() {
        --slot;
        // Steps up the list and wraps: slot 0 goes to 1.
        if (slot <= -1) {
            slot = 1;
        }
    }

    /**
     * This always releases the images, even when the panel is being activated, so onEnter must
     * run again before render is called.
     */
    public final void setActive(boolean isActive) {
        active = isActive;
        onExit();
    }

    /**
     * Starts loading slot i unless it was never saved; returns false for an empty slot.
     */
    public final boolean select(int i) {
        // isSlotEmpty opens and closes the store itself. If it hits an exception it returns false,
        // and the load is tried anyway.
        if (isSlotEmpty(i)) {
            return false;
        }
        slot = i;
        startLoading();
        return true;
    }
}

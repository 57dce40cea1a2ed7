/*
 * Keeps one SmsPackageInfo in record 1 of an RMS store named from the game, product and channel
 * ids and maxCount. loadRecord and saveRecord each open the store through openStore, read or write
 * record 1 as a Data stream byte image, and close it in finally. The send count is always stored
 * first, and the other charge fields follow only while it is below maxCount. Errors are printed
 * and turn into a null result or a skipped save.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreIO {
    /**
     * Builds the name "dcn" + gameId + productId + channelId + maxCount and opens it with
     * create-if-missing, AUTHMODE_ANY and writable set. For example, ids "7", "2" and null with
     * maxCount 3 give "dcn72003". Returns null when opening throws.
     */
    private static RecordStore openStore(String gameId, String productId, String channelId, String extra, int maxCount) {
        RecordStore store = null;

        try {
            String storeName;
            // A null or empty channel becomes "00", so the name never holds the text "null" or a
            // missing part.
            if (channelId == null || channelId.length() == 0) {
                channelId = "00";
            }

            if (extra != null) {
                extra.length();
            }

            storeName = (new StringBuffer()).append("dcn").append(gameId).append(productId).append(channelId).append(maxCount).toString();
            store = RecordStore.openRecordStore(storeName, true, 1, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return store;
    }

    public static SmsPackageInfo loadRecord(String gameId, String productId, String channelId, String extra, int maxCount) {
        RecordStore store = openStore(gameId, productId, channelId, extra, maxCount);
        if (store == null) {
            return null;
        }

        try {
            // A newly created store has no records, so null here means nothing has been saved yet.
            if (store.getNumRecords() == 0) {
                return null;
            }

            // The buffer is sized from record 1, and only the length getRecord reports is parsed.
            byte[] data = new byte[store.getRecordSize(1)];
            int length = store.getRecord(1, data, 0);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data, 0, length);
            DataInputStream input = new DataInputStream(byteStream);
            SmsPackageInfo info = new SmsPackageInfo();
            int sendCount = input.readInt();
            info.setSendCount(sendCount);
            // Once the count has reached maxCount, or the record holds only the count's 4 bytes,
            // only the send count is set. The other fields keep whatever a new SmsPackageInfo
            // holds. For example, with maxCount 3 a stored count of 3 reads nothing more.
            if (sendCount < maxCount && data.length > 4) {
                info.setChargePrice(input.readInt());
                info.setChargeNumber(input.readUTF());
                info.setChargeContent(input.readUTF());
                info.setChargeHint(input.readUTF());
                info.setChargeCount(input.readInt());
                info.setFreeNumber(input.readUTF());
                info.setFreeContent(input.readUTF());
                info.setEnabled(input.readBoolean());
                info.setRetryCount(input.readInt());
                info.setTimestamp(input.readLong());
            }

            byteStream.close();
            input.close();
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveRecord(SmsPackageInfo info, String gameId, String productId, String channelId, String extra, int maxCount) {
        RecordStore store = openStore(gameId, productId, channelId, extra, maxCount);
        // If the store could not be opened, the save is dropped without a message.
        if (store != null) {
            try {
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(byteStream);
                output.writeInt(info.getSendCount());
                // Same rule as loading: once the count reaches maxCount, only its 4 bytes are
                // written.
                if (info.getSendCount() < maxCount) {
                    output.writeInt(info.getChargePrice());
                    output.writeUTF(info.getChargeNumber());
                    output.writeUTF(info.getChargeContent());
                    output.writeUTF(info.getFreeContent());
                    output.writeInt(info.getChargeCount());
                    output.writeUTF(info.getFreeNumber());
                    output.writeUTF(info.getChargeHint());
                    output.writeBoolean(info.isEnabled());
                    output.writeInt(info.getRetryCount());
                    output.writeLong(info.getTimestamp());
                }

                byte[] data = byteStream.toByteArray();
                // The first save adds the record, which gets id 1 in a fresh store; later saves
                // overwrite id 1, so the store keeps a single record.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                    e.printStackTrace();
                } catch (RecordStoreException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}

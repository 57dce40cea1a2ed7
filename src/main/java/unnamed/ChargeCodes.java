/*
 * Builds the parameters for a paid SMS message from a bundled resource. createCharge checks the
 * ids and the amount. buildChargeParams then reads the resource through readConfig, pulls key
 * lines with findValue and decodes them with transformCode. It picks one charge code at random
 * from those whose listed fee equals the amount, and returns a six-element array that createCharge
 * copies into an SmsPackageInfo. When the short form is enabled, encodeIds packs the vendor, game
 * and channel ids into five base-62 characters, using compactBytes to put the digits in order.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

public final class ChargeCodes {
    /**
     * Shared generator used to choose among matching charge codes.
     */
    private static final Random random = new Random();

    /**
     * Returns the destination, message content, amount as text, hint, the fixed marker "2" and the
     * free number, in that order, and createCharge reads them by position. It throws
     * IllegalArgumentException when no code matches the amount or when reading the resource raises
     * IOException.
     */
    private static String[] buildChargeParams(String cpid, String gid, String eid, String phone_type, int charge_money) {
        try {
            String v = readConfig();

            String code = findValue(v, "DJSMSCode3");
            boolean flag = false;
            Vector v_code = null;
            String s;

            String destCode;

            Vector v_code2;

            // Splits the decoded code list on ';' by hand. For example, "A|2;B|4" gives "A|2" and
            // "B|4", and a trailing ';' adds one empty entry.
            if (code != null && code.length() != 0) {
                code = transformCode(code);
                s = ";";
                Object obj = code;

                Vector vector1 = new Vector();
                int end;

                int splitLen = s.length();

                int start = 0;

                end = 0;

                String str = (String)obj;

                while (true) {
                    end = str.indexOf(s, start);
                        // indexOf returns -1 once no separator is left, which is below start, so
                        // the loop ends.
                        if (end < start) {
                            break;
                        }
                    if (end == start) {
                        vector1.addElement("");
                    } else {
                        vector1.addElement(str.substring(start, end));
                    }

                        // 更新开始位置，跳过当前找到的子字符串，直到分隔符
                        start = end + splitLen;
                }

                // 如果还有一段未添加的部分（最后一段）
                if (start < str.length()) {
                    vector1.addElement(str.substring(start));
                } else {
                    vector1.addElement("");
                }

                // 将结果转为字符串数组
                String[] codeArr = new String[vector1.size()];
                vector1.copyInto(codeArr);

                String[] subStr = codeArr;
                v_code = new Vector<>();

                // An entry counts only if it has a '|' after at least one character. The text
                // before the '|' is a code, and the text after it is a fee that must parse as an
                // int, or NumberFormatException propagates. With amount 4, "A|2;B|4;C|4" leaves B
                // and C as candidates.
                for (String s0 : subStr) {
                    int index;

                    if ((index = s0.indexOf("|")) > 0) {
                        String substr = s0.substring(0, index);
                        int charge_fee = Integer.parseInt(s0.substring(index + 1));
                        if (charge_money == charge_fee) {
                            flag = true;
                            v_code.addElement(substr);
                        }
                    }
                }
            }

            if (!flag) {
                throw new IllegalArgumentException("\u5fc5\u987b\u63d0\u4f9b\u81f3\u5c11\u4e00\u4e2a\u6536\u8d39\u4ee3\u7801\uff01");
            }

            if (flag) {
                v_code2 = v_code;
                int vectorSize = v_code.size();

                // A negative random value is negated, then reduced modulo the candidate count to
                // give an index.
                int random_codes = random.nextInt();
                if (random_codes < 0) {
                    random_codes = -random_codes;
                }
                random_codes %= vectorSize;

                code = (String)v_code2.elementAt(random_codes);
                s = String.valueOf(charge_money);
                destCode = findValue(v, "DJSMSDest3");

                String dest_code = transformCode(destCode);

                StringBuffer info = new StringBuffer();
                String chargeHint = findValue(v, "DJSMSDesc3");
                // Only the first #MONEY# placeholder is replaced by the amount; a hint without one
                // is used unchanged.
                int startIndex = chargeHint.indexOf("#MONEY#");
                String s3 = "#MONEY#";
                int s_index;

                if ((s_index = startIndex) != -1) {
                    info.append(chargeHint.substring(0, s_index));
                    info.append(s);
                    info.append(chargeHint.substring(s_index + s3.length()));

                    chargeHint = info.toString();
                }

                // The short form is chosen only when the value is exactly "1".
                boolean dcg_short = "1".equals(findValue(v, "DJSMSShortCode3"));

                String v_chan = findValue(v, "DJSMSChan3");
                v_chan = transformCode(v_chan);

                String chargeContent;

                // The short form appends the five-character id encoding to the code; the long form
                // appends cpid, gid, eid, phone type and channel as they are.
                if (dcg_short) {
                    chargeContent = code + encodeIds(cpid, gid, v_chan);
                } else {
                    chargeContent = new StringBuffer().append(code).append(cpid).append(gid).append(eid).append(phone_type).append(v_chan).toString();
                }

                String freeNumThird = findValue(v, "DJSMSFree3");
                freeNumThird = transformCode(freeNumThird);

                return new String[]{dest_code, chargeContent, s, chargeHint, "2", freeNumThird};
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("\u672a\u627e\u5230\u6536\u8d39\u4ee3\u7801\uff01");
        }
    }

    /**
     * cpid and gid must be three characters that parse as an int, eid (when given) two, and
     * phone_type (when given) three. The amount must be even and from 2 to 30. A missing eid
     * becomes "00" and a missing phone type "000".
     */
    public static SmsPackageInfo createCharge(String cpid, String gid, String eid, String phone_type, int charge_money) {
        int fee = charge_money;

        if (cpid == null || gid == null || cpid.length() != 3 || gid.length() != 3 || !isNumeric(cpid) || !isNumeric(gid)) {

            throw new IllegalArgumentException("\u65e0\u6548\u5382\u5546\u3001\u6e38\u620fID\uff01");
        }

        if (eid != null && (eid.length() != 2 || !isNumeric(eid))) {
            throw new IllegalArgumentException("\u65e0\u6548\u52a8\u4f5cID\uff01");
        }

        if (phone_type != null && (phone_type.length() != 3 || !isNumeric(phone_type))) {
            throw new IllegalArgumentException("\u65e0\u6548\u673a\u578bID\uff01");
        } else if (fee <= 0 || fee > 30) {
            throw new IllegalArgumentException("\u65e0\u6548\u8ba1\u8d39\u91d1\u989d\uff01");
        } else if (fee % 2 != 0) {
            throw new IllegalArgumentException("\u65e0\u6548\u8ba1\u8d39\u91d1\u989d\uff01");
        } else {
            SmsPackageInfo smsPackageInfo = new SmsPackageInfo();

            String[] strs = buildChargeParams(cpid, gid, eid == null ? "00" : eid,

                    phone_type == null ? "000" : phone_type, charge_money);

            smsPackageInfo.setChargeNumber(strs[0]);

            smsPackageInfo.setChargeContent(strs[1]);

            // strs[2] is the amount as text, so p equals charge_money and the count always works
            // out to 1, for example 10 / 10.
            int p = Integer.parseInt(strs[2]);

            smsPackageInfo.setChargePrice(p);

            smsPackageInfo.setChargeHint(strs[3]);

            smsPackageInfo.setChargeCount(charge_money / p);

            // buildChargeParams always puts "2" at index 4, so the free number and free content
            // are always set and the package is enabled.
            if ("2".equals(strs[4])) {
                smsPackageInfo.setFreeNumber(strs[5]);

                smsPackageInfo.setFreeContent(smsPackageInfo.getChargeContent());

                smsPackageInfo.setEnabled(true);
            }

            return smsPackageInfo;
        }
    }

    /**
     * Any string that Integer.parseInt accepts counts as numeric, including one with a leading
     * sign.
     */
    private static boolean isNumeric(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads /dcn.bin from the classpath in 512-byte chunks and decodes each chunk as UTF-8. Each
     * '\r' becomes a space, so CRLF lines end in whitespace that findValue's trim removes.
     */
    private static String readConfig() throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        InputStream configInput = null;
        try {
            configInput = new Object().getClass().getResourceAsStream("/dcn.bin");
            byte[] buffer = new byte[512];
            int byteCount = 0;

            while ((byteCount = configInput.read(buffer)) > 0) {
                stringBuffer.append(new String(buffer, 0, byteCount, "UTF-8"));
            }

            return stringBuffer.toString().replace('\r', ' ');
        } finally {
            if (configInput != null) {
                configInput.close();
            }
        }
    }

    /**
     * Scans only lines that end in '\n' and trims each one. It returns the text after the first
     * ':' of the first line that starts with key, so "KEY:abc" yields "abc". It returns null when
     * no line matches, including when the matching line is last and has no trailing newline.
     */
    private static String findValue(String config, String key) {

        int lineEnd = config.indexOf("\n");
        int prevLineEnd = 0;
        Object subStr = null;
        while (lineEnd > 0) {
            subStr = config.substring(prevLineEnd, lineEnd).trim();
            if (((String)subStr).startsWith(key)) {
                return ((String)subStr).substring(((String) subStr).indexOf(58) + 1);
            }
            prevLineEnd = lineEnd + 1;
            lineEnd = config.indexOf("\n", prevLineEnd);
        }
        return null;
    }


    /**
     * Drops the last character, then moves digits and uppercase letters back three places within
     * their range. '3' to '9' become '0' to '6', and '0' to '2' wrap to '7' to '9'; 'D' to 'Z'
     * become 'A' to 'W', and 'A' to 'C' wrap to 'X' to 'Z'. Other bytes pass through, so "5DQ"
     * plus any final character yields "2AN".
     */
    private static String transformCode(String en_code) {
        byte[] bytes = en_code.substring(0, en_code.length() - 1).getBytes();
        byte[] result = new byte[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // 判断b是数字
            if (b >= '0' && b <= '9') {
                b = (byte) (b <= '2' ? b + 7 : b - 3);
            } else if (b >= 0x41 && b <= 0x5A) { // 判断b是大写字母
                b = (byte) (b <= 0x43 ? b + 23 : b - 3);
            }
            result[i] = b;
        }

        return new String(result);
    }


    /**
     * Joins the ids into one decimal number, writes it in base 62 with digits 0-9, A-Z and a-z,
     * and pads it on the left with '0' to five characters. The limit 916132831 is 62^5 minus 1,
     * the largest value five base-62 digits can hold.
     */
    private static String encodeIds(String cpid, String gid, String v_chan) {

        int en_id = Integer.parseInt(new StringBuffer().append(cpid).append(gid).append(v_chan).toString());

        if (en_id > 916132831) {
            throw new IllegalArgumentException(new StringBuffer("cpId:").append(cpid).append("gameId:").append(gid).append("channelId:").append(v_chan)
                    .append(", too large! unsupports!@_@").toString());
        }

        byte[] digits = new byte[200];
        int i = 0;
        while (true) {
            // Digits come out least significant first. For 125, the remainder 1 is stored, then 2,
            // giving "12", which compactBytes turns into "21" and which is padded to "00021".
            int remainder = en_id % 62;
            byte b;
            if (remainder >= 10 && remainder < 36) {
                b = (byte) ((remainder - 10) + 65);
            } else if (remainder < 36 || remainder >= 62) {
                b = (byte) (remainder + 48);
            } else {
                b = (byte) ((remainder - 36) + 97);
            }
            digits[i] = b;
            i++;
            if (en_id < 62) {
                break;
            }
            // Subtracting the remainder first makes the division exact.
            en_id = (en_id - remainder) / 62;
        }

        String result = new String(compactBytes(digits));
        int part0 = 5 - result.length();
        if (part0 == 0) {
            return result;
        }
        StringBuffer buffer = new StringBuffer();
        i = 0;
        while (i < part0) {
            buffer.append('0');
            i++;
        }
        buffer.append(result);
        return buffer.toString();
    }

    /**
     * Counts the positive bytes, reverses the whole buffer and keeps the last count bytes. Because
     * the digits fill the front of the buffer and the rest is zero, this returns the digits most
     * significant first.
     */
    private static byte[] compactBytes(byte[] bytes) {
        byte[] reversed = new byte[bytes.length];
        int count = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] > 0) {
                count++;
            }
            reversed[(bytes.length - i) - 1] = bytes[i];
        }
        byte[] compacted = new byte[count];
        for (int i = 0; i < count; i++) {
            compacted[i] = reversed[(reversed.length - count) + i];
        }
        return compacted;
    }
}

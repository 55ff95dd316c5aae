/*
 * Keeps a local copy of the device's parameter values, one int array per group, and lets callers
 * read and write single elements. Each group is chosen by a two-character lowercase hex string
 * such as "09" or "9d". setAppData and getAppData touch only the arrays. changeAppData first asks
 * AppModel's DeviceModel whether a device is connected: if so, it stores any changed value, marks
 * the device as needing a save and sends a space-separated hex command through Serial; if not, it
 * falls back to setAppData. The class is a lazily created singleton, so every caller shares the
 * same arrays, whose fixed lengths set the valid index range of each group.
 */
package sure.miumax.dayton.model;

import java.math.BigDecimal;
import java.math.RoundingMode;

import sure.miumax.dayton.serial.Serial;

/**
 * 장치의 appdata를 그룹별 배열로 그대로 가지고, 값의 조회와 변경을 담당하는 클래스.
 */
public class DataModel {
    /**
     * The single shared instance; it stays null until the first getInstance call creates it.
     */
    private static DataModel model;

    /**
     * Simply, This Class is SingleTone.
     * @return The only one instance of this class.
     */
    public static DataModel getInstance() {
        // Created on first use and returned on every later call, so all readers and writers see
        // the same group arrays.
        if (model == null) model = new DataModel();
        return model;
    }
    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private DataModel(){}

    //appdata 배열, 각 배열은 그룹 구분자 문자열로 접근됨
    //SYSTEM_DAC0 ("09")
    private final int[] SYSTEM_DAC0 = {0x00, 0x00, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00,
                                        0x00, 0x00, 0x00, 0x00, 0x00};
    //SYSTEM_DAC1 ("0a")
    private final int[] SYSTEM_DAC1 = {0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                        0x00, 0x00, 0x00, 0x00, 0x00};
    //INMUSIC ("81", "83", "84")
    private final int[] INMUSIC_NoiseSuppressor = {0x00, -0x1194, 0x03, 0x05, 0x01f4};
    /**
     * Every array is final and never replaced, so group lengths never change. An index outside an
     * array's bounds makes setAppData, getAppData and changeAppData throw
     * ArrayIndexOutOfBoundsException.
     */
    private final int[] INMUSIC_MVBass = {0x00, 0x64, 0x23, 0x01};
    private final int[] INMUSIC_MV3D = {0X00, 0x32};

    //MIX ("8a", "8b")
    private final int[] MIX_MusicGain1 = {0x00, 0x00, 0x1000};
    /**
     * MIX_MusicGain1 and MIX_MusicGain2 have the same defaults and the same plain two-byte write
     * path in changeAppData; they differ only in the group name, "8a" or "8b".
     */
    private final int[] MIX_MusicGain2 = {0x00, 0x00, 0x1000};

    //OUT ("97", "9d", "98", "99", "9a")
    private final int[] OUT_PlayEQ = {0x00, 0x00, 0x00, 0x01,
                                        0x00, 0x1f, 0x2d4, 0x00, 0x01,
                                        0x00, 0x3e, 0x2d4, 0x00, 0x01,
                                        0x00, 0x7d, 0x2d4, 0x00, 0x01,
                                        0x00, 0xfa, 0x2d4, 0x00, 0x01,
                                        0x00, 0x1f4, 0x2d4, 0x00, 0x01,
                                        0x00, 0x3e8, 0x2d4, 0x00, 0x01,
                                        0x00, 0x7d0, 0x2d4, 0x00, 0x01,
                                        0x00, 0xfa0, 0x2d4, 0x00, 0x01,
                                        0x00, 0x1f40, 0x2d4, 0x00, 0x01,
                                        0x00, 0x3e80, 0x2d4, 0x00};
    /**
     * Holds 19 elements. In changeAppData only index 0 is sent on its own. Indices 5–7, 8–10,
     * 11–13 and 14–16 are sent as triples when the last index of each triple changes, and indices
     * 1–4, 17 and 18 are only stored.
     */
    private final int[] OUT_PlayDRC = {0x00, 0x012c, 0x00, 0x2d4, 0x2d4,
                                        0x00, 0x00, 0x00, 0x64,
                                        0x64, 0x64, 0x01, 0x01,
                                        0x01, 0x3e8, 0x3e8,
                                        0x3e8, 0x1000, 0x1000};
    /**
     * Has two elements, both sent by changeAppData as plain two-byte values under group "98".
     */
    private final int[] OUT_Phase = {0x00, 0x00};
    /**
     * Written under group "99", which follows the same index rule as OUT_PlayEQ: indices 1, 7, 12,
     * 17 and every fifth one after go out as an exponent/mantissa pair, and the rest as plain
     * two-byte values.
     */
    private final int[] OUT_RecEQ = {0x00, 0x00, 0x00, 0x00, 0x00,
                                        0XC8, 0X02D4, 0x00, 0x00, 0x03,
                                        0xC8, 0x02D4, 0x00, 0x01, 0x03,
                                        0xDC, 0x02D4, 0x00, 0x01, 0x00,
                                        0xDC, 0x02D4, 0x00, 0x00, 0x00,
                                        0xC8, 0x02D4, 0x00, 0x00, 0x00,
                                        0xC8, 0x02D4, 0x00, 0x00, 0x00,
                                        0xC8, 0x02D4, 0x00, 0x00, 0x00,
                                        0xC8, 0x02D4, 0x00, 0x00, 0x00,
                                        0xC8, 0x02D4, 0x00, 0x00, 0x00,
                                        0xC8, 0x02D4, 0x00};
    /**
     * Same defaults and index layout as OUT_PlayDRC; changeAppData handles group "9a" like "9d"
     * apart from the group name in the command.
     */
    private final int[] OUT_RecDRC = {0x00, 0x012C, 0x00, 0x02D4, 0x02D4,
                                        0x00, 0x00, 0x00, 0x64,
                                        0x64, 0x64, 0x01, 0x01,
                                        0x01, 0x3E8, 0x3E8,
                                        0x3E8, 0x1000, 0x1000};

    /**
     * 각각의 명령을 구분하기 이해 데이터 이름과 같은 문자열과 Index로 데이터에 바로 접근, 수정하기 위한 메소드
     * @param groupName 데이터의 group을 가리키는 문자열
     * @param groupIndex 데이터의 index을 가리키는 숫자
     * @param change 변경할 값
     */
    public void setAppData(String groupName, int groupIndex, int change){
        // Each case writes straight into its array, with no device traffic and no change to the
        // save flag. An unknown group name matches no case and is ignored. A null name throws
        // NullPointerException from the string switch, and names are case-sensitive, so "9D" does
        // not match "9d".
        switch (groupName){
            case "09":
                SYSTEM_DAC0[groupIndex] = change;
                break;
            case "0a":
                SYSTEM_DAC1[groupIndex] = change;
                break;
            case "81":
                INMUSIC_NoiseSuppressor[groupIndex] = change;
                break;
            case "83":
                INMUSIC_MVBass[groupIndex] = change;
                break;
            case "84":
                INMUSIC_MV3D[groupIndex] = change;
                break;
            case "8a":
                MIX_MusicGain1[groupIndex] = change;
                break;
            case "8b":
                MIX_MusicGain2[groupIndex] = change;
                break;
            case "97":
                OUT_PlayEQ[groupIndex] = change;
                break;
            case "9d":
                OUT_PlayDRC[groupIndex] = change;
                break;
            case "98":
                OUT_Phase[groupIndex] = change;
                break;
            case "99":
                OUT_RecEQ[groupIndex] = change;
                break;
            case "9a":
                OUT_RecDRC[groupIndex] = change;
                break;
        }
    }

    /**
     * 그룹이름(구분자)와 데이터 Index를 통해서 데이터 원소를 불러오는 메소드
     * @param groupName 데이터의 group을 가리키는 문자열
     * @param groupIndex 데이터의 index을 가리키는 숫자
     * @return groupName이름을 가진 배열의 groupIndex번째 원소값, 알 수 없는 그룹이면 0
     */
    public int getAppData(String groupName, int groupIndex){
        // Returns whatever setAppData or changeAppData last stored, including the negative default
        // in INMUSIC_NoiseSuppressor[1]; the device itself is never queried.
        switch (groupName){
            case "09":
                return SYSTEM_DAC0[groupIndex];
            case "0a":
                return SYSTEM_DAC1[groupIndex];
            case "81":
                return INMUSIC_NoiseSuppressor[groupIndex];
            case "83":
                return INMUSIC_MVBass[groupIndex];
            case "84":
                return INMUSIC_MV3D[groupIndex];
            case "8a":
                return MIX_MusicGain1[groupIndex];
            case "8b":
                return MIX_MusicGain2[groupIndex];
            case "97":
                return OUT_PlayEQ[groupIndex];
            case "9d":
                return OUT_PlayDRC[groupIndex];
            case "98":
                return OUT_Phase[groupIndex];
            case "99":
                return OUT_RecEQ[groupIndex];
            case "9a":
                return OUT_RecDRC[groupIndex];
            // Unknown group names read as 0 instead of throwing; out-of-range indices still throw.
            default:
                return 0;
        }
    }

    /**
     * 그룹이름(구분자)와 데이터 Index를 통해서 데이터 원소를 변경하는 메소드로,
     * setAppData와의 차이점은 장치가 연결되어 있으면 장치에 명령을 내려 값을 변경함을 의미한다.
     * @param groupName 데이터의 group을 가리키는 문자열
     * @param groupIndex 데이터의 index을 가리키는 숫자
     * @param change 변경할 값
     */
    public void changeAppData(String groupName, int groupIndex, int change){
        // Connection state comes from AppModel's DeviceModel. When no device is connected, the
        // value only goes into the array through setAppData, the save flag is left as it is and
        // nothing is sent.
        if (AppModel.getInstance().getDeviceModel().isConnected()) {
            switch (groupName) {
                case "09":
                    // Writing an equal value does nothing at all, with no serial traffic and no
                    // save flag, so repeated calls with the same value stay silent.
                    if (SYSTEM_DAC0[groupIndex] != change) {
                        // The save flag and the array are updated before the write, and
                        // writeString's return value is not checked, so both change even if
                        // sending fails.
                        AppModel.getInstance().getDeviceModel().setNeedSave(true);
                        SYSTEM_DAC0[groupIndex] = change;
                        // Most groups use this format: "a5 5a", the group name, "03", the index as
                        // two hex digits, then the value formatted with %04x and split into its
                        // low byte and then its high byte. For example, group "09", index 2 and
                        // change 0x1000 format as "1000", so the line sent is "a5 5a 09 03 02 00
                        // 10 16 ".
                        Serial.getInstance().writeString("a5 5a 09 03 " + String.format("%02x ", groupIndex) +
                                String.format("%04x", change).substring(2) + " " +
                                String.format("%04x", change).substring(0, 2) + " 16 ");
                    }

                    break;
                case "0a":
                    // Group "0a" mirrors "09"; only the group name in the command differs.
                    if (SYSTEM_DAC1[groupIndex] != change) {
                        AppModel.getInstance().getDeviceModel().setNeedSave(true);
                        SYSTEM_DAC1[groupIndex] = change;
                        Serial.getInstance().writeString("a5 5a 0a 03 " + String.format("%02x ", groupIndex) +
                                String.format("%04x", change).substring(2) + " " +
                                String.format("%04x", change).substring(0, 2) + " 16 ");
                    }

                    break;
                case "81":
                    if (INMUSIC_NoiseSuppressor[groupIndex] != change) {
                        AppModel.getInstance().getDeviceModel().setNeedSave(true);
                        INMUSIC_NoiseSuppressor[groupIndex] = change;
                        // Index 1 is cast to short before formatting because Formatter prints a
                        // negative short as exactly four hex digits. The default -0x1194 becomes
                        // "ee6c" and goes out as "6c ee", and without the cast a negative int
                        // prints eight digits and the two substrings would not be its two low
                        // bytes.
                        if (groupIndex == 1) {
                            Serial.getInstance().writeString("a5 5a 81 03 " + String.format("%02x", groupIndex) + " " +
                                    String.format("%04x", (short) change).substring(2) + " " +
                                    String.format("%04x", (short) change).substring(0, 2) + " 16 ");
                        } else {
                            // Other indices use the plain format, so their value must lie between
                            // 0 and 0xffff for the two substrings to be the low and high byte.
                            Serial.getInstance().writeString("a5 5a 81 03 " + String.format("%02x ", groupIndex) +
                                    String.format("%04x", change).substring(2) + " " +
                                    String.format("%04x", change).substring(0, 2) + " 16 ");
                        }
                    }
                    break;
                case "83":
                    if (INMUSIC_MVBass[groupIndex] != change) {
                        AppModel.getInstance().getDeviceModel().setNeedSave(true);
                        INMUSIC_MVBass[groupIndex] = change;

                        // Group "83" uses the plain low-byte/high-byte format for every index.
                        Serial.getInstance().writeString("a5 5a 83 03 " + String.format("%02x ", groupIndex) +
                                String.format("%04x", change).substring(2) + " " +
                                String.format("%04x", change).substring(0, 2) + " 16 ");
                    }

                    break;
                case "84":
                    if (INMUSIC_MV3D[groupIndex] != change) {
                        AppModel.getInstance().getDeviceModel().setNeedSave(true);
                        INMUSIC_MV3D[groupIndex] = change;
                        // For example, a change to 0x32 at index 1 goes out as "a5 5a 84 03 01 32
                        // 00 16 ".
                        Serial.getInstance().writeString("a5 5a 84 03 " + String.format("%02x ", groupIndex) +
                                String.format("%04x", change).substring(2) + " " +
                                String.format("%04x", change).substring(0, 2) + " 16 ");
                    }

                    break;
                case "8a":
                    if (MIX_MusicGain1[groupIndex] != change) {
                        AppModel.getInstance().getDeviceModel().setNeedSave(true);
                        MIX_MusicGain1[groupIndex] = change;
                        // For example, change 0x0800 at index 2 sends "a5 5a 8a 03 02 00 08 16 ".
                        Serial.getInstance().writeString("a5 5a 8a 03 " + String.format("%02x ", groupIndex) +
                                String.format("%04x", change).substring(2) + " " +
                                String.format("%04x", change).substring(0, 2) + " 16 ");
                    }

                    break;
                case "8b":
                    if (MIX_MusicGain2[groupIndex] != change) {
                        AppModel.getInstance().getDeviceModel().setNeedSave(true);
                        MIX_MusicGain2[groupIndex] = change;
                        // Same plain format as "8a", under group name "8b".
                        Serial.getInstance().writeString("a5 5a 8b 03 " + String.format("%02x ", groupIndex) +
                                String.format("%04x", change).substring(2) + " " +
                                String.format("%04x", change).substring(0, 2) + " 16 ");
                    }

                    break;
                case "97"://1번 index와 7번부터 5단위 index는 특별명령
                    if (OUT_PlayEQ[groupIndex] != change) {
                        AppModel.getInstance().getDeviceModel().setNeedSave(true);
                        OUT_PlayEQ[groupIndex] = change;

                        // For groupIndex below 3, (groupIndex - 3) % 5 is negative in Java, so
                        // indices 0 and 2 stay plain. From 3 upward the test picks out 7, 12, 17
                        // and so on, five apart.
                        if (groupIndex != 1 && (groupIndex - 3) % 5 != 4) {//1, 7, 12, 17... 이외의 것들은 일반명령
                            Serial.getInstance().writeString("a5 5a 97 03 " + String.format("%02x", groupIndex) + " " +
                                    String.format("%04x", change).substring(2) + " " +
                                    String.format("%04x", change).substring(0, 2) + " 16 ");
                        } else {//정수부(exponent)와 소수부(mantissa)로 나누어 보내는 명령
                            // The mantissa is a fraction of 256 rounded half up, so it stays
                            // between 0 and 253 (99 / 100 × 256 = 253.44) and always fits in one
                            // byte.
                            int mantissa;
                            int exponent;
                            // change is in hundredths and goes out as exponent + mantissa / 256.
                            // Java's / and % truncate toward zero, so for a negative value with a
                            // fraction the exponent is taken one below the quotient and the
                            // fraction is counted back from the next whole number: -250 gives -2 -
                            // 1 = -3 and (100 - 50) / 100 * 256 = 128, i.e. -3 + 0.5. A whole
                            // negative value such as -200 takes the other branch: -2 + 0.
                            if (change % 100 < 0) {
                                exponent = (change / 100) - 1;
                                mantissa = BigDecimal.valueOf(((100 - Math.abs(change % 100)) / 100.0) * 256).setScale(0, RoundingMode.HALF_UP).intValue();
                            } else {
                                exponent = change / 100;
                                // Zero and positive remainders take this branch: 150 gives
                                // exponent 1 and mantissa 50 / 100 × 256 = 128, i.e. 1 + 0.5.
                                mantissa = BigDecimal.valueOf((Math.abs(change % 100) / 100.0) * 256).setScale(0, RoundingMode.HALF_UP).intValue();
                            }
                            // The exponent is cast to byte so a negative exponent prints as two
                            // hex digits: -3 becomes "fd", so -250 at index 7 is sent as "a5 5a 97
                            // 03 07 80 fd 16 ". Exponents outside -128..127 wrap in the cast.
                            Serial.getInstance().writeString("a5 5a 97 03 " + String.format("%02x ", groupIndex) +
                                    String.format("%02x ", mantissa) +
                                    String.format("%02x ", (byte) exponent) +
                                    "16 ");
                        }
                    }

                    break;
                case "9d"://0번은 단일값, 7/10/13/16번은 앞의 세 값을 묶어서 전송
                    if (OUT_PlayDRC[groupIndex] != change) {
                        AppModel.getInstance().getDeviceModel().setNeedSave(true);
                        OUT_PlayDRC[groupIndex] = change;

                        // Only the indices below trigger a write. Any other index is stored and
                        // flagged for save, but reaches the device only inside a later triple
                        // write, and indices 1–4, 17 and 18 are never sent here.
                        switch (groupIndex) {
                            case 0:
                                Serial.getInstance().writeString("a5 5a 9d 03 " + String.format("%02x", groupIndex) +
                                        " " + String.format("%04x", change).substring(2) +
                                        " " + String.format("%04x", change).substring(0, 2) + " 16 ");
                                break;
                            case 7:
                                // Index 7 sends indices 5, 6 and 7 together under slot 04, with
                                // "07" in place of "03". Each value is cast to short so negatives
                                // still give four hex digits: values 0, 0 and 100 give "a5 5a 9d
                                // 07 04 00 00 00 00 64 00 16 ".
                                Serial.getInstance().writeString("a5 5a 9d 07 " + String.format("%02x", 4) +
                                        " " + String.format("%04x", (short) OUT_PlayDRC[5]).substring(2) +
                                        " " + String.format("%04x", (short) OUT_PlayDRC[5]).substring(0, 2) +
                                        " " + String.format("%04x", (short) OUT_PlayDRC[6]).substring(2) +
                                        " " + String.format("%04x", (short) OUT_PlayDRC[6]).substring(0, 2) +
                                        " " + String.format("%04x", (short) OUT_PlayDRC[7]).substring(2) +
                                        " " + String.format("%04x", (short) OUT_PlayDRC[7]).substring(0, 2) + " 16 ");
                                break;
                            case 10:
                                // Index 10 sends indices 8–10 under slot 05; these values are
                                // formatted without a short cast, so each must lie in 0..0xffff to
                                // split into two bytes.
                                Serial.getInstance().writeString("a5 5a 9d 07 " + String.format("%02x", 5) +
                                        " " + String.format("%04x", OUT_PlayDRC[8]).substring(2) +
                                        " " + String.format("%04X", OUT_PlayDRC[8]).substring(0, 2) +
                                        " " + String.format("%04x", OUT_PlayDRC[9]).substring(2) +
                                        " " + String.format("%04x", OUT_PlayDRC[9]).substring(0, 2) +
                                        " " + String.format("%04x", OUT_PlayDRC[10]).substring(2) +
                                        " " + String.format("%04x", OUT_PlayDRC[10]).substring(0, 2) + " 16 ");
                                break;
                            case 13:
                                // Index 13 sends indices 11–13 under slot 06.
                                Serial.getInstance().writeString("a5 5a 9d 07 " + String.format("%02x", 6) +
                                        " " + String.format("%04x", OUT_PlayDRC[11]).substring(2) +
                                        " " + String.format("%04x", OUT_PlayDRC[11]).substring(0, 2) +
                                        " " + String.format("%04x", OUT_PlayDRC[12]).substring(2) +
                                        " " + String.format("%04x", OUT_PlayDRC[12]).substring(0, 2) +
                                        " " + String.format("%04x", OUT_PlayDRC[13]).substring(2) +
                                        " " + String.format("%04x", OUT_PlayDRC[13]).substring(0, 2) + " 16 ");
                                break;
                            case 16:
                                // Index 16 sends indices 14–16 under slot 07; with the default
                                // 0x3e8 in each, every pair goes out as "e8 03".
                                Serial.getInstance().writeString("a5 5a 9d 07 " + String.format("%02x", 7) +
                                        " " + String.format("%04x", OUT_PlayDRC[14]).substring(2) +
                                        " " + String.format("%04x", OUT_PlayDRC[14]).substring(0, 2) +
                                        " " + String.format("%04x", OUT_PlayDRC[15]).substring(2) +
                                        " " + String.format("%04x", OUT_PlayDRC[15]).substring(0, 2) +
                                        " " + String.format("%04x", OUT_PlayDRC[16]).substring(2) +
                                        " " + String.format("%04x", OUT_PlayDRC[16]).substring(0, 2) + " 16 ");
                                break;
                        }
                    }

                    break;
                case "98":
                    // Phase values use the plain format: setting index 1 to 1 sends "a5 5a 98 03
                    // 01 01 00 16 ".
                    if (OUT_Phase[groupIndex] != change) {
                        AppModel.getInstance().getDeviceModel().setNeedSave(true);
                        OUT_Phase[groupIndex] = change;
                        Serial.getInstance().writeString("a5 5a 98 03 " + String.format("%02x ", groupIndex) +
                                String.format("%04x", change).substring(2) + " " +
                                String.format("%04x", change).substring(0, 2) + " 16 ");
                    }

                    break;
                case "99":
                    if (OUT_RecEQ[groupIndex] != change) {
                        AppModel.getInstance().getDeviceModel().setNeedSave(true);
                        OUT_RecEQ[groupIndex] = change;
                        // Uses the same split as group "97": plain writes for most indices, and an
                        // exponent/mantissa pair for 1, 7, 12, 17 and so on.
                        if (groupIndex != 1 && (groupIndex - 3) % 5 != 4) {//1, 7, 12, 17... 이외의 것들은 일반명령
                            Serial.getInstance().writeString("a5 5a 99 03 " + String.format("%02x ", groupIndex) +
                                    String.format("%04x", change).substring(2) + " " +
                                    String.format("%04x", change).substring(0, 2) + " 16 ");
                        } else {//정수부(exponent)와 소수부(mantissa)로 나누어 보내는 명령
                            int mantissa;
                            int exponent;
                            // Uses the same hundredths conversion as "97". For example, -75 has a
                            // negative remainder, so the exponent is 0 - 1 = -1 and the mantissa
                            // is (100 - 75) / 100 × 256 = 64, sent as "40 ff", i.e. -1 + 0.25.
                            if (change % 100 < 0) {
                                exponent = (change / 100) - 1;
                                mantissa = BigDecimal.valueOf(((100 - Math.abs(change % 100)) / 100.0) * 256).setScale(0, RoundingMode.HALF_UP).intValue();
                            } else {
                                exponent = change / 100;
                                mantissa = BigDecimal.valueOf((Math.abs(change % 100) / 100.0) * 256).setScale(0, RoundingMode.HALF_UP).intValue();
                            }
                            Serial.getInstance().writeString("a5 5a 99 03 " + String.format("%02x ", groupIndex) +
                                    String.format("%02x ", mantissa) +
                                    String.format("%02x ", (byte) exponent) +
                                    "16 ");
                        }
                    }

                    break;
                case "9a"://0번은 단일값, 7/10/13/16번은 앞의 세 값을 묶어서 전송
                    if (OUT_RecDRC[groupIndex] != change) {
                        AppModel.getInstance().getDeviceModel().setNeedSave(true);
                        OUT_RecDRC[groupIndex] = change;
                        // Same index layout as group "9d": index 0 is sent alone, and 7, 10, 13
                        // and 16 send their triples under slots 04 to 07.
                        switch (groupIndex) {
                            case 0:
                                Serial.getInstance().writeString("a5 5a 9a 03 " + String.format("%02x", groupIndex) +
                                        " " + String.format("%04x", change).substring(2) +
                                        " " + String.format("%04x", change).substring(0, 2) + " 16 ");
                                break;
                            case 7:
                                Serial.getInstance().writeString("a5 5a 9a 07 " + String.format("%02x", 4) +
                                        " " + String.format("%04x", (short) OUT_RecDRC[5]).substring(2) +
                                        " " + String.format("%04x", (short) OUT_RecDRC[5]).substring(0, 2) +
                                        " " + String.format("%04x", (short) OUT_RecDRC[6]).substring(2) +
                                        " " + String.format("%04x", (short) OUT_RecDRC[6]).substring(0, 2) +
                                        " " + String.format("%04x", (short) OUT_RecDRC[7]).substring(2) +
                                        " " + String.format("%04x", (short) OUT_RecDRC[7]).substring(0, 2) + " 16 ");
                                break;
                            case 10:
                                // Changing index 10 re-sends the current values of 8 and 9 with
                                // it, so earlier stored changes to those two indices reach the
                                // device only at this point.
                                Serial.getInstance().writeString("a5 5a 9a 07 " + String.format("%02x", 5) +
                                        " " + String.format("%04x", OUT_RecDRC[8]).substring(2) +
                                        " " + String.format("%04X", OUT_RecDRC[8]).substring(0, 2) +
                                        " " + String.format("%04x", OUT_RecDRC[9]).substring(2) +
                                        " " + String.format("%04x", OUT_RecDRC[9]).substring(0, 2) +
                                        " " + String.format("%04x", OUT_RecDRC[10]).substring(2) +
                                        " " + String.format("%04x", OUT_RecDRC[10]).substring(0, 2) + " 16 ");
                                break;
                            case 13:
                                Serial.getInstance().writeString("a5 5a 9a 07 " + String.format("%02x", 6) +
                                        " " + String.format("%04x", OUT_RecDRC[11]).substring(2) +
                                        " " + String.format("%04x", OUT_RecDRC[11]).substring(0, 2) +
                                        " " + String.format("%04x", OUT_RecDRC[12]).substring(2) +
                                        " " + String.format("%04x", OUT_RecDRC[12]).substring(0, 2) +
                                        " " + String.format("%04x", OUT_RecDRC[13]).substring(2) +
                                        " " + String.format("%04x", OUT_RecDRC[13]).substring(0, 2) + " 16 ");
                                break;
                            case 16:
                                Serial.getInstance().writeString("a5 5a 9a 07 " + String.format("%02x", 7) +
                                        " " + String.format("%04x", OUT_RecDRC[14]).substring(2) +
                                        " " + String.format("%04x", OUT_RecDRC[14]).substring(0, 2) +
                                        " " + String.format("%04x", OUT_RecDRC[15]).substring(2) +
                                        " " + String.format("%04x", OUT_RecDRC[15]).substring(0, 2) +
                                        " " + String.format("%04x", OUT_RecDRC[16]).substring(2) +
                                        " " + String.format("%04x", OUT_RecDRC[16]).substring(0, 2) + " 16 ");
                                break;
                        }
                    }
                    break;

            }
        }
        else setAppData(groupName, groupIndex, change);
    }
}

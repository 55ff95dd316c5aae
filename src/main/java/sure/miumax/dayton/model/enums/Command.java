/*
 * Collects the hexadecimal command codes used to tag serial frames and to key DataModel entries.
 */
package sure.miumax.dayton.model.enums;

/**
 * Each code is a two-digit lowercase hex string because Serial.checkData compares it with rx
 * tokens formatted by %02x. They must stay compile-time constants to serve as switch case labels.
 */
public class Command {
    public static final String SYSTEM_GetVersion = "00";

    public static final String SYSTEM_DAC0 = "09"; // DAC 0
    public static final String SYSTEM_DAC1 = "0a"; // DAC 1

    public static final String INMUSIC_NoiseSuppressor = "81";
    public static final String INMUSIC_MVBass = "83";
    public static final String INMUSIC_MV3D = "84";

    public static final String MIX_MusicGain1 = "8a";
    public static final String MIX_MusicGain2 = "8b";

    public static final String OUT_PlayEQ = "97";
    public static final String OUT_PlayDRC = "9d";
    public static final String OUT_Phase = "98";

    public static final String OUT_RecEQ = "99";
    public static final String OUT_RecDRC = "9a";

    public static final String SAVE = "fd";
}

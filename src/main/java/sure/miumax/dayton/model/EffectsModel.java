/*
 * Holds the effect settings of three record groups as eleven properties, one per record index.
 * Each property is created lazily on first access by LinkedProperties with its group command and
 * index. initModel reads DataModel directly and copies the stored values in, turning index 0 of
 * each group into a flag. Windows bind to the accessors, which return the same property on every
 * call, so bindings made before or after initModel see the same object.
 */
package sure.miumax.dayton.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;

import sure.miumax.dayton.model.enums.Command;

import static sure.miumax.dayton.model.LinkedProperties.linkedFlag;
import static sure.miumax.dayton.model.LinkedProperties.linkedInteger;

/**
 * The three sound effects: noise suppressor ("81", indices 0-4, index 1 signed), bass ("83",
 * indices 0-3) and 3D ("84", indices 0-1). Index 0 of each group is its on/off.
 */
public class EffectsModel {
    /**
     * Each field stays null until its accessor first runs, so read it through the accessor, never
     * directly.
     */
    private BooleanProperty noiseSuppressorEnable;
    private IntegerProperty noiseSuppressorThreshold;
    private IntegerProperty noiseSuppressorRatio;
    private IntegerProperty noiseSuppressorAttack;
    private IntegerProperty noiseSuppressorRelease;
    private BooleanProperty bassEnable;
    private IntegerProperty bassIntensity;
    private IntegerProperty bassCutoff;
    private IntegerProperty bassHarmonics;
    private BooleanProperty threeDEnable;
    private IntegerProperty threeDIntensity;

    /**
     * Run once at start-up, before the main window opens. The sets go group by group in
     * record-index order: noise suppressor 0 to 4, bass 0 to 3, 3D 0 to 1.
     */
    public void initModel() {
        DataModel dataModel = DataModel.getInstance();
        // A stored 1 gives true; 0 or any other value gives false.
        noiseSuppressorEnableProperty().set(dataModel.getAppData(Command.INMUSIC_NoiseSuppressor, 0) == 1);
        // Kept as the raw record int with no scaling; the window shows it the same way, so a
        // negative value appears as, say, -40.
        noiseSuppressorThresholdProperty().set(dataModel.getAppData(Command.INMUSIC_NoiseSuppressor, 1));
        noiseSuppressorRatioProperty().set(dataModel.getAppData(Command.INMUSIC_NoiseSuppressor, 2));
        noiseSuppressorAttackProperty().set(dataModel.getAppData(Command.INMUSIC_NoiseSuppressor, 3));
        noiseSuppressorReleaseProperty().set(dataModel.getAppData(Command.INMUSIC_NoiseSuppressor, 4));
        bassEnableProperty().set(dataModel.getAppData(Command.INMUSIC_MVBass, 0) == 1);
        bassIntensityProperty().set(dataModel.getAppData(Command.INMUSIC_MVBass, 1));
        bassCutoffProperty().set(dataModel.getAppData(Command.INMUSIC_MVBass, 2));
        bassHarmonicsProperty().set(dataModel.getAppData(Command.INMUSIC_MVBass, 3));
        threeDEnableProperty().set(dataModel.getAppData(Command.INMUSIC_MV3D, 0) == 1);
        threeDIntensityProperty().set(dataModel.getAppData(Command.INMUSIC_MV3D, 1));
    }

    /**
     * The first call builds the linked property for this group and index; later calls return that
     * same instance, so any bidirectional binding attaches to one shared object.
     */
    public BooleanProperty noiseSuppressorEnableProperty() {
        if (this.noiseSuppressorEnable == null) this.noiseSuppressorEnable = linkedFlag(Command.INMUSIC_NoiseSuppressor, 0);
        return this.noiseSuppressorEnable;
    }

    public IntegerProperty noiseSuppressorThresholdProperty() {
        if (this.noiseSuppressorThreshold == null) this.noiseSuppressorThreshold = linkedInteger(Command.INMUSIC_NoiseSuppressor, 1);
        return this.noiseSuppressorThreshold;
    }

    public IntegerProperty noiseSuppressorRatioProperty() {
        if (this.noiseSuppressorRatio == null) this.noiseSuppressorRatio = linkedInteger(Command.INMUSIC_NoiseSuppressor, 2);
        return this.noiseSuppressorRatio;
    }

    public IntegerProperty noiseSuppressorAttackProperty() {
        if (this.noiseSuppressorAttack == null) this.noiseSuppressorAttack = linkedInteger(Command.INMUSIC_NoiseSuppressor, 3);
        return this.noiseSuppressorAttack;
    }

    public IntegerProperty noiseSuppressorReleaseProperty() {
        if (this.noiseSuppressorRelease == null) this.noiseSuppressorRelease = linkedInteger(Command.INMUSIC_NoiseSuppressor, 4);
        return this.noiseSuppressorRelease;
    }

    /**
     * The bass group uses the same pattern as the noise suppressor, with index 0 as its flag.
     */
    public BooleanProperty bassEnableProperty() {
        if (this.bassEnable == null) this.bassEnable = linkedFlag(Command.INMUSIC_MVBass, 0);
        return this.bassEnable;
    }

    public IntegerProperty bassIntensityProperty() {
        if (this.bassIntensity == null) this.bassIntensity = linkedInteger(Command.INMUSIC_MVBass, 1);
        return this.bassIntensity;
    }

    public IntegerProperty bassCutoffProperty() {
        if (this.bassCutoff == null) this.bassCutoff = linkedInteger(Command.INMUSIC_MVBass, 2);
        return this.bassCutoff;
    }

    public IntegerProperty bassHarmonicsProperty() {
        if (this.bassHarmonics == null) this.bassHarmonics = linkedInteger(Command.INMUSIC_MVBass, 3);
        return this.bassHarmonics;
    }

    public BooleanProperty threeDEnableProperty() {
        if (this.threeDEnable == null) this.threeDEnable = linkedFlag(Command.INMUSIC_MV3D, 0);
        return this.threeDEnable;
    }

    /**
     * The 3D group has only a flag and this one value, index 1.
     */
    public IntegerProperty threeDIntensityProperty() {
        if (this.threeDIntensity == null) this.threeDIntensity = linkedInteger(Command.INMUSIC_MV3D, 1);
        return this.threeDIntensity;
    }
}

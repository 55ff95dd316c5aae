/*
 * Mirrors the music gain settings held by DataModel as JavaFX volume and mute properties.
 * initModel() loads both from the MIX_MusicGain1 entry, and after that each property change is
 * written back to slots 1 and 2 of both MIX_MusicGain1 and MIX_MusicGain2.
 */
package sure.miumax.dayton.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

import sure.miumax.dayton.model.enums.Command;

public class VolumeModel {
    private IntegerProperty volume;
    private BooleanProperty mute;

    public void initModel() {
        DataModel dataModel = DataModel.getInstance();
        // setMute runs first. Each setter writes back through its listener only if the loaded
        // value differs from the property's current value.
        setMute(dataModel.getAppData(Command.MIX_MusicGain1, 1) == 1);
        // The stored value is offset by one: a stored 99 shows as volume 100, and the listener
        // subtracts the one again before writing.
        setVolume(dataModel.getAppData(Command.MIX_MusicGain1, 2) + 1);
    }

    public IntegerProperty volumeProperty() {
        if (this.volume == null) {
            this.volume = new SimpleIntegerProperty(1);
            this.volume.addListener((observableValue, oldValue, newValue) -> {
                DataModel dataModel = DataModel.getInstance();
                dataModel.changeAppData(Command.MIX_MusicGain1, 2, newValue.intValue() - 1);
                dataModel.changeAppData(Command.MIX_MusicGain2, 2, newValue.intValue() - 1);
            });
        }
        return this.volume;
    }

    public void setVolume(int value) {
        // Clamps to 1..16384, so the written value stays within 0..16383; setVolume(20000) sets
        // 16384 and writes 16383.
        value = Math.max(Math.min(value, 16384), 1);
        volumeProperty().setValue(value);
    }

    public int getVolume() {
        return volumeProperty().getValue();
    }

    public BooleanProperty muteProperty() {
        if (this.mute == null) {
            this.mute = new SimpleBooleanProperty(true);
            this.mute.addListener((observableValue, oldValue, newValue) -> {
                DataModel dataModel = DataModel.getInstance();
                dataModel.changeAppData(Command.MIX_MusicGain1, 1, newValue ? 1 : 0);
                dataModel.changeAppData(Command.MIX_MusicGain2, 1, newValue ? 1 : 0);
            });
        }
        return mute;
    }

    public void setMute(boolean value) {
        muteProperty().setValue(value);
    }

    public boolean isMute() {
        return muteProperty().getValue();
    }
}

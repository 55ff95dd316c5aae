package sure.miumax.dayton.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * The state of the link: connected while a device answers, needSave while it holds changes that
 * were not saved to its memory, upgraded once the user has asked to connect.
 */
public class DeviceModel {
    private BooleanProperty connected;
    private BooleanProperty needSave;
    private BooleanProperty upgraded;

    public BooleanProperty connectedProperty() {
        if (this.connected == null) {
            this.connected = new SimpleBooleanProperty(false);
        }
        return this.connected;
    }

    public void setConnected(boolean value) {
        connectedProperty().setValue(value);
    }

    public boolean isConnected() {
        return connectedProperty().getValue();
    }

    public BooleanProperty needSaveProperty() {
        if (this.needSave == null) {
            this.needSave = new SimpleBooleanProperty(false);
        }
        return this.needSave;
    }

    public void setNeedSave(boolean value) {
        needSaveProperty().setValue(value);
    }

    public boolean isNeedSave() {
        return needSaveProperty().getValue();
    }

    public BooleanProperty upgradedProperty() {
        if (this.upgraded == null) {
            this.upgraded = new SimpleBooleanProperty(false);
        }
        return this.upgraded;
    }

    public void setUpgraded(boolean value) {
        upgradedProperty().setValue(value);
    }
}

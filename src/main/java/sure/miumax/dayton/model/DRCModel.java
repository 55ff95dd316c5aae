/*
 * Holds one DRC record as five properties, each built on first access by LinkedProperties from the
 * record's group and an index. initModel copies the current DataModel values into them. Because
 * each accessor creates its property on demand, a window can bind to it before or after initModel
 * runs and still gets the same object.
 */
package sure.miumax.dayton.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;

import static sure.miumax.dayton.model.LinkedProperties.linkedFlag;
import static sure.miumax.dayton.model.LinkedProperties.linkedInteger;

/**
 * One DRC record ("9d" stereo, "9a" mono). Only the values that the .dayton file and the device
 * carry are edited: index 0 (on/off) and the last index of each triple, 7 (signed), 10, 13 and 16.
 */
public class DRCModel {
    /**
     * Record key handed to DataModel and to LinkedProperties; fixed for the life of the model.
     */
    private final String group;
    private BooleanProperty enable;
    private IntegerProperty threshold;
    private IntegerProperty ratio;
    private IntegerProperty attack;
    private IntegerProperty release;

    public DRCModel(String group) {
        this.group = group;
    }

    public void initModel() {
        DataModel dataModel = DataModel.getInstance();
        // Only a stored 1 reads as on; 0 or any other value, such as 2, reads as off.
        enableProperty().set(dataModel.getAppData(group, 0) == 1);
        thresholdProperty().set(dataModel.getAppData(group, 7));
        ratioProperty().set(dataModel.getAppData(group, 10));
        attackProperty().set(dataModel.getAppData(group, 13));
        releaseProperty().set(dataModel.getAppData(group, 16));
    }

    public BooleanProperty enableProperty() {
        // Later calls return the same property, so bindings from successive windows share one
        // object.
        if (this.enable == null) this.enable = linkedFlag(group, 0);
        return this.enable;
    }

    public IntegerProperty thresholdProperty() {
        if (this.threshold == null) this.threshold = linkedInteger(group, 7);
        return this.threshold;
    }

    public IntegerProperty ratioProperty() {
        if (this.ratio == null) this.ratio = linkedInteger(group, 10);
        return this.ratio;
    }

    public IntegerProperty attackProperty() {
        if (this.attack == null) this.attack = linkedInteger(group, 13);
        return this.attack;
    }

    public IntegerProperty releaseProperty() {
        if (this.release == null) this.release = linkedInteger(group, 16);
        return this.release;
    }
}

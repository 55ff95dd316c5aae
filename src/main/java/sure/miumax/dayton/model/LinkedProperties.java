package sure.miumax.dayton.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;

/**
 * Properties tied to one value of a DataModel group: each change goes through changeAppData, so it
 * reaches the device when one is connected. As in VolumeModel, loading a value equal to the cached
 * one writes nothing back.
 */
final class LinkedProperties {
    private LinkedProperties() {}

    static BooleanProperty linkedFlag(String group, int index) {
        BooleanProperty property = new SimpleBooleanProperty(false);
        property.addListener((observableValue, oldValue, newValue) ->
                DataModel.getInstance().changeAppData(group, index, newValue ? 1 : 0));
        return property;
    }

    static IntegerProperty linkedInteger(String group, int index) {
        IntegerProperty property = new SimpleIntegerProperty(0);
        property.addListener((observableValue, oldValue, newValue) ->
                DataModel.getInstance().changeAppData(group, index, newValue.intValue()));
        return property;
    }
}

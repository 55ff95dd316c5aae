package sure.miumax.dayton.model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

import sure.miumax.dayton.model.enums.FilterType;

/**
 * One EQ band. Band i holds indices 3+5i to 7+5i of the EQ record of the current filter mode:
 * on/off, type code, frequency in Hz, Q x 1024 and gain in hundredths of a dB. The values stay in
 * the record's units, so that loading a band writes back exactly what DataModel holds.
 */
public class FilterItemModel {
    private final int index;
    private BooleanProperty enable;
    private ObjectProperty<FilterType> type;
    private IntegerProperty frequency;
    private IntegerProperty q;
    private IntegerProperty gain;

    public FilterItemModel(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void initModel() {
        DataModel dataModel = DataModel.getInstance();
        String mode = getFilterMode();
        setEnable(dataModel.getAppData(mode, 3 + index * 5) == 1);
        setType(FilterType.fromCode(dataModel.getAppData(mode, 4 + index * 5)));
        setFrequency(dataModel.getAppData(mode, 5 + index * 5));
        setQ(dataModel.getAppData(mode, 6 + index * 5));
        setGain(dataModel.getAppData(mode, 7 + index * 5));
    }

    /**
     * Read at each load and change, never in the constructor: the bands are built inside AppModel's
     * constructor, before AppModel.getInstance can return.
     */
    private String getFilterMode() {
        return AppModel.getInstance().getFilterModel().getFilterMode();
    }

    private void changeAppData(int offset, int value) {
        DataModel.getInstance().changeAppData(getFilterMode(), offset + index * 5, value);
    }

    public BooleanProperty enableProperty() {
        if (this.enable == null) {
            this.enable = new SimpleBooleanProperty(false);
            this.enable.addListener((observableValue, oldValue, newValue) -> changeAppData(3, newValue ? 1 : 0));
        }
        return this.enable;
    }

    public void setEnable(boolean value) {
        enableProperty().setValue(value);
    }

    public boolean isEnable() {
        return enableProperty().getValue();
    }

    public ObjectProperty<FilterType> typeProperty() {
        if (this.type == null) {
            this.type = new SimpleObjectProperty<>(FilterType.PEAKING);
            this.type.addListener((observableValue, oldValue, newValue) -> {
                // A code that no type carries loads as null and is left as it is in the record.
                if (newValue != null) changeAppData(4, newValue.getCode());
            });
        }
        return this.type;
    }

    public void setType(FilterType value) {
        typeProperty().setValue(value);
    }

    public FilterType getType() {
        return typeProperty().getValue();
    }

    public IntegerProperty frequencyProperty() {
        if (this.frequency == null) {
            this.frequency = new SimpleIntegerProperty(0);
            this.frequency.addListener((observableValue, oldValue, newValue) -> changeAppData(5, newValue.intValue()));
        }
        return this.frequency;
    }

    public void setFrequency(int value) {
        frequencyProperty().setValue(value);
    }

    public int getFrequency() {
        return frequencyProperty().getValue();
    }

    public IntegerProperty qProperty() {
        if (this.q == null) {
            this.q = new SimpleIntegerProperty(0);
            this.q.addListener((observableValue, oldValue, newValue) -> changeAppData(6, newValue.intValue()));
        }
        return this.q;
    }

    public void setQ(int value) {
        qProperty().setValue(value);
    }

    public int getQ() {
        return qProperty().getValue();
    }

    public IntegerProperty gainProperty() {
        if (this.gain == null) {
            this.gain = new SimpleIntegerProperty(0);
            this.gain.addListener((observableValue, oldValue, newValue) -> changeAppData(7, newValue.intValue()));
        }
        return this.gain;
    }

    public void setGain(int value) {
        gainProperty().setValue(value);
    }

    public int getGain() {
        return gainProperty().getValue();
    }
}

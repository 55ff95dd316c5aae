/*
 * Holds the state of a ten-item filter editor as JavaFX properties: a map from index 0 to 9 to
 * FilterItemModel, a mode string that picks between the Command.OUT_PlayEQ and Command.OUT_RecEQ
 * presets, and a focus index. Changing the mode through its property re-initialises every item.
 * reset() loads the preset values for the current mode, and bypass() disables every item. All
 * three set focus back to -1, which is also the focus property's initial value.
 */
package sure.miumax.dayton.model;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import sure.miumax.dayton.model.enums.Command;
import sure.miumax.dayton.model.enums.FilterType;

public class FilterModel {
    /**
     * The constructor fills keys 0 to 9, and nothing here adds or removes keys; reset() relies on
     * this to index its ten-entry frequency array.
     */
    private final Map<Integer, FilterItemModel> items = new HashMap<>();
    private StringProperty filterMode;
    private IntegerProperty focusIndex;

    public FilterModel() {
        items.put(0, new FilterItemModel(0));
        items.put(1, new FilterItemModel(1));
        items.put(2, new FilterItemModel(2));
        items.put(3, new FilterItemModel(3));
        items.put(4, new FilterItemModel(4));
        items.put(5, new FilterItemModel(5));
        items.put(6, new FilterItemModel(6));
        items.put(7, new FilterItemModel(7));
        items.put(8, new FilterItemModel(8));
        items.put(9, new FilterItemModel(9));
    }

    public Map<Integer, FilterItemModel> getItems() {
        return items;
    }

    public FilterItemModel getFilterItem(int index) {
        return items.get(index);
    }

    public void bypass() {
        setFocusIndex(-1);
        items.forEach((index, model) -> {
            model.setEnable(false);
        });
    }

    public void reset() {
        setFocusIndex(-1);
        // Only the two EQ modes have presets. Any other mode value leaves the items untouched, so
        // only the focus changes.
        switch (getFilterMode()) {
            case Command.OUT_PlayEQ:
                // Item i gets frequencies[i], so item 0 is set to 31 and item 9 to 16000; each
                // item becomes an enabled peaking filter with Q 724 and gain 0.
                int[] frequencies = new int[]{31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
                items.forEach((index, model) -> {
                    model.setEnable(true);
                    model.setType(FilterType.PEAKING);
                    model.setFrequency(frequencies[index]);
                    model.setQ(724);
                    model.setGain(0);
                });
                break;
            case Command.OUT_RecEQ:
                items.forEach((index, model) -> {
                    // Items 2 and 3 become enabled low-pass at 220, and every other item becomes
                    // disabled peaking at 200; all of them share Q 724 and gain 0.
                    if (index == 2 || index == 3) {
                        model.setEnable(true);
                        model.setType(FilterType.LOW_PASS);
                        model.setFrequency(220);
                    } else {
                        model.setEnable(false);
                        model.setType(FilterType.PEAKING);
                        model.setFrequency(200);
                    }
                    model.setQ(724);
                    model.setGain(0);
                });
                break;
        }
    }

    public void initModel() {
        setFocusIndex(-1);
        items.forEach((index, model) -> {
            model.initModel();
        });
    }

    public StringProperty filterModeProperty() {
        if (this.filterMode == null) {
            this.filterMode = new SimpleStringProperty(Command.OUT_PlayEQ);
            // The listener is attached once, when the property is first created, and JavaFX fires
            // a change listener only when the value actually changes, so setting the current mode
            // again does not re-initialise the items.
            this.filterMode.addListener((observableValue, oldValue, newValue) -> {
                initModel();
            });
        }
        return this.filterMode;
    }

    public void setFilterMode(String value) {
        filterModeProperty().setValue(value);
    }

    public String getFilterMode() {
        return filterModeProperty().getValue();
    }

    public IntegerProperty focusIndexProperty() {
        if (this.focusIndex == null) {
            this.focusIndex = new SimpleIntegerProperty(-1);
        }
        return this.focusIndex;
    }

    public void setFocusIndex(int value) {
        focusIndexProperty().setValue(value);
    }

    public int getFocusIndex() {
        return focusIndexProperty().getValue();
    }
}

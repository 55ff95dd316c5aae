package sure.miumax.dayton.controller;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

import sure.miumax.dayton.controller.utils.AbstractFxmlPanelController;
import sure.miumax.dayton.controller.utils.ScaledNumberField;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.FilterItemModel;
import sure.miumax.dayton.model.enums.FilterType;

/**
 * The panel of one EQ band: on/off, type, frequency, Q and gain, bound to the band both ways.
 */
public class FilterItemController extends AbstractFxmlPanelController
{
    private final FilterItemModel model;

    @FXML
    private CheckBox enableCheckBox;
    @FXML
    private ComboBox<FilterType> typeComboBox;
    @FXML
    private TextField frequencyField;
    @FXML
    private TextField qField;
    @FXML
    private TextField gainField;

    public FilterItemController(FilterItemModel model)
    {
        super(FilterItemController.class.getResource("/fxml/FilterItem.fxml"));

        this.model = model;
    }

    @Override
    protected void controllerDidLoadFxml()
    {
        // Bands are counted from 1 on screen.
        enableCheckBox.setText("Band " + (model.getIndex() + 1));
        enableCheckBox.selectedProperty().bindBidirectional(model.enableProperty());
        typeComboBox.getItems().setAll(FilterType.values());
        typeComboBox.valueProperty().bindBidirectional(model.typeProperty());
        // The record holds the frequency in Hz, Q x 1024 and the gain in hundredths of a dB.
        ScaledNumberField.bind(frequencyField, model.frequencyProperty());
        ScaledNumberField.bind(qField, model.qProperty(), 1024, "%.3f");
        ScaledNumberField.bind(gainField, model.gainProperty(), 100, "%.2f");

        // Working in a panel makes its band the focused one, which the curve marks. A press is
        // taken rather than focus within the panel, which the type list's cells report as well.
        getPanelRoot().addEventFilter(MouseEvent.MOUSE_PRESSED, event ->
                AppModel.getInstance().getFilterModel().setFocusIndex(model.getIndex()));
    }
}

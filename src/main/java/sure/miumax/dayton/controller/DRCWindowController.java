/*
 * Opens a fixed-size window with a check box and four whole-number fields, bound both ways to the
 * stereo or the mono DRC model chosen in the constructor. The FXML loads on the first getStage,
 * after the constructor has set mono and model. So controllerDidLoadFxml binds to the chosen
 * record, and controllerDidCreateStage titles the window by the same choice.
 */
package sure.miumax.dayton.controller;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import sure.miumax.dayton.controller.utils.AbstractFxmlWindowController;
import sure.miumax.dayton.controller.utils.ScaledNumberField;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.DRCModel;
import sure.miumax.dayton.model.enums.Command;

/**
 * Edits the DRC record of the filter mode that is active when the window opens: "9d" in stereo,
 * "9a" in mono.
 */
public class DRCWindowController extends AbstractFxmlWindowController
{
    private final boolean mono;
    private final DRCModel model;

    @FXML
    private CheckBox enableCheckBox;
    @FXML
    private TextField thresholdField;
    @FXML
    private TextField ratioField;
    @FXML
    private TextField attackField;
    @FXML
    private TextField releaseField;

    public DRCWindowController(Stage owner)
    {
        super(DRCWindowController.class.getResource("/fxml/DRCWindow.fxml"), owner);

        AppModel appModel = AppModel.getInstance();
        // The choice is made once, so a filter-mode switch while the window is open leaves it
        // editing the record it opened with.
        mono = Command.OUT_RecEQ.equals(appModel.getFilterModel().getFilterMode());
        model = mono ? appModel.getMonoDrcModel() : appModel.getStereoDrcModel();
    }

    @Override
    protected void controllerDidLoadFxml()
    {
        enableCheckBox.selectedProperty().bindBidirectional(model.enableProperty());
        // Scale 1, so each value is shown and typed in the record's own whole units, and a
        // fractional entry is rounded to the nearest int.
        ScaledNumberField.bind(thresholdField, model.thresholdProperty());
        ScaledNumberField.bind(ratioField, model.ratioProperty());
        ScaledNumberField.bind(attackField, model.attackProperty());
        ScaledNumberField.bind(releaseField, model.releaseProperty());
    }

    @Override
    protected void controllerDidCreateStage()
    {
        getStage().setTitle(mono ? "DRC (Mono)" : "DRC (Stereo)");
        getStage().setResizable(false);
    }
}

/*
 * Opens a fixed-size Effects window whose three check boxes and eight number fields are bound both
 * ways to the effect properties, so an edit lands in the model at once with no apply step. The
 * bindings are made in controllerDidLoadFxml, which runs after the FXML has joined the @FXML
 * fields and before the stage exists. The title and size are set in controllerDidCreateStage,
 * before the window is first shown.
 */
package sure.miumax.dayton.controller;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import sure.miumax.dayton.controller.utils.AbstractFxmlWindowController;
import sure.miumax.dayton.controller.utils.ScaledNumberField;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.EffectsModel;

/**
 * Edits the three sound effects: noise suppressor, bass and 3D.
 */
public class EffectsWindowController extends AbstractFxmlWindowController
{
    @FXML
    private CheckBox noiseSuppressorCheckBox;
    @FXML
    private TextField noiseSuppressorThresholdField;
    @FXML
    private TextField noiseSuppressorRatioField;
    @FXML
    private TextField noiseSuppressorAttackField;
    @FXML
    private TextField noiseSuppressorReleaseField;
    @FXML
    private CheckBox bassCheckBox;
    @FXML
    private TextField bassIntensityField;
    @FXML
    private TextField bassCutoffField;
    @FXML
    private TextField bassHarmonicsField;
    @FXML
    private CheckBox threeDCheckBox;
    @FXML
    private TextField threeDIntensityField;

    public EffectsWindowController(Stage owner)
    {
        super(EffectsWindowController.class.getResource("/fxml/EffectsWindow.fxml"), owner);
    }

    @Override
    protected void controllerDidLoadFxml()
    {
        // The model comes from AppModel.getInstance rather than the constructor, so the window
        // needs only its owner.
        EffectsModel model = AppModel.getInstance().getEffectsModel();
        noiseSuppressorCheckBox.selectedProperty().bindBidirectional(model.noiseSuppressorEnableProperty());
        // Each field uses the plain bind with scale 1, so it shows the stored int as a whole
        // number. A typed 2.6 reaches the model as 3.
        ScaledNumberField.bind(noiseSuppressorThresholdField, model.noiseSuppressorThresholdProperty());
        ScaledNumberField.bind(noiseSuppressorRatioField, model.noiseSuppressorRatioProperty());
        ScaledNumberField.bind(noiseSuppressorAttackField, model.noiseSuppressorAttackProperty());
        ScaledNumberField.bind(noiseSuppressorReleaseField, model.noiseSuppressorReleaseProperty());
        // Each on/off box is bound both ways, so toggling it sets the effect's flag property
        // directly.
        bassCheckBox.selectedProperty().bindBidirectional(model.bassEnableProperty());
        ScaledNumberField.bind(bassIntensityField, model.bassIntensityProperty());
        ScaledNumberField.bind(bassCutoffField, model.bassCutoffProperty());
        ScaledNumberField.bind(bassHarmonicsField, model.bassHarmonicsProperty());
        threeDCheckBox.selectedProperty().bindBidirectional(model.threeDEnableProperty());
        ScaledNumberField.bind(threeDIntensityField, model.threeDIntensityProperty());
    }

    @Override
    protected void controllerDidCreateStage()
    {
        getStage().setTitle("Effects");
        getStage().setResizable(false);
    }
}

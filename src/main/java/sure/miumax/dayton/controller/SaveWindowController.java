package sure.miumax.dayton.controller;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.stage.Modality;

import sure.miumax.dayton.controller.utils.AbstractFxmlWindowController;
import sure.miumax.dayton.model.AppModel;

/**
 * Asked when the main window is closed with changes the device has not saved. Closing this window
 * itself goes back to the main window.
 */
public class SaveWindowController extends AbstractFxmlWindowController
{
    private final MainWindowController mainWindowController;

    @FXML
    private Button saveButton;

    public SaveWindowController(MainWindowController mainWindowController)
    {
        super(SaveWindowController.class.getResource("/fxml/SaveWindow.fxml"), mainWindowController.getStage());

        this.mainWindowController = mainWindowController;
    }

    @Override
    protected void controllerDidLoadFxml()
    {
        // Saving needs the device, as the Save button of the main window does.
        saveButton.disableProperty().bind(AppModel.getInstance().getDeviceModel().connectedProperty().not());
    }

    @Override
    protected void controllerDidCreateStage()
    {
        getStage().initModality(Modality.WINDOW_MODAL);
        getStage().setResizable(false);
        getStage().setTitle("Save");
    }

    @FXML
    public void save()
    {
        mainWindowController.save();
        Platform.exit();
    }

    @FXML
    public void discard()
    {
        Platform.exit();
    }
}

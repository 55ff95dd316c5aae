package sure.miumax.dayton.controller;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import sure.miumax.dayton.controller.utils.AbstractFxmlWindowController;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.NoticeModel;

/**
 * Shows the notice of the connect service as it changes. It can be closed only once the notice is
 * done, so the main window is not used while the device is being initialised.
 */
public class NoticeWindowController extends AbstractFxmlWindowController
{
    private final NoticeModel model = AppModel.getInstance().getNoticeModel();

    @FXML
    private Label noticeLabel;
    @FXML
    private Button okButton;

    public NoticeWindowController(Stage owner)
    {
        super(NoticeWindowController.class.getResource("/fxml/NoticeWindow.fxml"), owner);
    }

    @Override
    protected void controllerDidLoadFxml()
    {
        noticeLabel.textProperty().bind(model.noticeProperty());
        okButton.disableProperty().bind(model.noticeDoneProperty().not());
    }

    @Override
    protected void controllerDidCreateStage()
    {
        getStage().initModality(Modality.WINDOW_MODAL);
        getStage().setResizable(false);
        getStage().setTitle("Notice");
    }

    @FXML
    public void close()
    {
        getStage().close();
    }

    @Override
    public void onCloseRequest(WindowEvent event)
    {
        if (!model.isNoticeDone())
            event.consume();
    }
}

package sure.miumax.dayton;

import javafx.application.Application;
import javafx.stage.Stage;

import sure.miumax.dayton.controller.MainWindowController;
import sure.miumax.dayton.controller.NoticeWindowController;
import sure.miumax.dayton.controller.SaveWindowController;
import sure.miumax.dayton.model.AppModel;

public class DaytonApplication extends Application
{
    private static MainWindowController mainWindowController;

    public static void main(String[] args)
    {
        launch(args);
        // The serial reader and keep-alive threads are not daemons, so the program is ended here
        // once the windows are gone.
        System.exit(0);
    }

    @Override
    public void start(Stage primaryStage)
    {
        AppModel model = AppModel.getInstance();
        // The models start from DataModel's values, so the window shows what an export writes.
        model.getVolumeModel().initModel();
        model.getFilterModel().initModel();
        model.getEffectsModel().initModel();
        model.getStereoDrcModel().initModel();
        model.getMonoDrcModel().initModel();

        mainWindowController = new MainWindowController(model);
        mainWindowController.openWindow();
    }

    public static void openNoticeWindow()
    {
        new NoticeWindowController(mainWindowController.getStage()).openWindow();
    }

    public static void openSaveWindow()
    {
        new SaveWindowController(mainWindowController).openWindow();
    }
}

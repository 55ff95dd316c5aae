/*
 * Runs the main window of a desktop DSP controller. After the FXML loads, it binds labels,
 * buttons, the volume slider and the mute box to the device and volume models, places a curve pane
 * and ten filter panels, and sends menu and button actions to the models, the serial port and
 * child windows. Presets pass through the shared DataModel. exportFile calls writeFile to print
 * one line per parameter group, and importFile hands a reader to readFile, which parses those
 * lines back into DataModel and then makes the view models rebuild from it. Closing is held back
 * while the device reports unsaved changes.
 */
package sure.miumax.dayton.controller;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.When;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import sure.miumax.dayton.DaytonApplication;
import sure.miumax.dayton.controller.utils.AbstractFxmlWindowController;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.DataModel;
import sure.miumax.dayton.model.DeviceModel;
import sure.miumax.dayton.model.FilterModel;
import sure.miumax.dayton.model.VolumeModel;
import sure.miumax.dayton.model.enums.Command;
import sure.miumax.dayton.serial.Serial;
import sure.miumax.dayton.service.UpgradeService;

public class MainWindowController extends AbstractFxmlWindowController
{
    /**
     * The application model whose device, volume and filter sub-models feed the bindings and
     * actions below.
     */
    private final AppModel model;

    /**
     * Built in the constructor from the filter model. Its root goes into curveHost once the FXML
     * is loaded, and openWindow repaints it.
     */
    private final CurvePaneController curvePaneController;
    private final double[] List_PGA_Music = {};

    @FXML
    private MenuItem importMenuItem;
    @FXML
    private MenuItem exportMenuItem;
    @FXML
    private MenuItem drcMenuItem;
    @FXML
    private MenuItem effectsMenuItem;
    @FXML
    private Button upgradeMenuItem;
    @FXML
    private Button helpMenuItem;
    @FXML
    private Button saveButton;
    @FXML
    private Label linkStatusLabel;
    @FXML
    private StackPane curveHost;
    @FXML
    private Label volumeLabel;
    @FXML
    private Slider volumeSlider;
    @FXML
    private CheckBox muteButton;
    @FXML
    private HBox filterHost;
    @FXML
    private ToggleButton stereoButton;
    @FXML
    private ToggleButton monoButton;

    public MainWindowController(AppModel model)
    {
        super(MainWindowController.class.getResource("/fxml/MainWindow.fxml"));

        this.model = model;
        curvePaneController = new CurvePaneController(model.getFilterModel());
    }

    @FXML
    public void upgrade()
    {
        // The device is flagged and the notice is reset to an unfinished initializing state and
        // shown before the service is created, so the notice is on screen before start is called.
        AppModel.getInstance().getDeviceModel().setUpgraded(true);

        AppModel.getInstance().getNoticeModel().setNotice("Initializing...");
        AppModel.getInstance().getNoticeModel().setNoticeDone(false);
        DaytonApplication.openNoticeWindow();

        UpgradeService upgradeService = new UpgradeService();
        upgradeService.start();
    }

    @FXML
    public void bypass()
    {
        model.getFilterModel().bypass();
    }

    @FXML
    public void reset()
    {
        model.getFilterModel().reset();
    }

    @FXML
    public void save()
    {
        // Sends a fixed command string over the serial port. needSave is cleared right after the
        // write without waiting for any reply, which drops the asterisk from the link status
        // label.
        Serial.getInstance().writeString("a5 5a fd 00 16 ");
        model.getDeviceModel().setNeedSave(false);
    }

    @FXML
    public void importFile()
    {
        FileChooser openCfg = new FileChooser();
        openCfg.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("DSP configuration file", "*.dayton")
        );
        // showOpenDialog returns null when the dialog is cancelled, so nothing is read and no
        // model changes in that case.
        File openedFile = openCfg.showOpenDialog(getStage());
        if (openedFile != null)
        {
            // The reader is closed even when a malformed line ends readFile with an exception.
            try (BufferedReader buffIn = new BufferedReader(new FileReader(openedFile)))
            {
                readFile(buffIn);
            }
            catch (IOException e)
            {
                // readFile catches its own read errors, so this branch is reached when the file
                // cannot be opened or closed.
                AppModel.getInstance().getNoticeModel().setNotice("Import Failure.");
                DaytonApplication.openNoticeWindow();
            }
        }
    }

    @FXML
    public void exportFile()
    {
        FileChooser savedCfg = new FileChooser();
        savedCfg.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("DSP configuration file", "*.dayton")
        );
        File savedFile = savedCfg.showSaveDialog(getStage());
        if (savedFile != null)
        {
            // The extension is appended only when the name does not already contain it. "preset"
            // becomes "preset.dayton", while "preset.dayton.bak" is kept as it is.
            if (!savedFile.getName().contains(".dayton"))
                savedFile = new File(savedFile.getParent(), savedFile.getName() + ".dayton");
            try
            {
                FileOutputStream fileOS = new FileOutputStream(savedFile);
                PrintWriter writer = new PrintWriter(fileOS);
                // writeFile only prints lines. Closing the writer flushes them into the file.
                writeFile(writer);
                writer.close();
                fileOS.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                AppModel.getInstance().getNoticeModel().setNotice("Export Failure.");
                DaytonApplication.openNoticeWindow();
            }

        }
    }


    @FXML
    public void drc()
    {
        new DRCWindowController(getStage()).openWindow();
    }

    @FXML
    public void effects()
    {
        new EffectsWindowController(getStage()).openWindow();
    }

    @FXML
    public void help()
    {
        Desktop desktop = Desktop.getDesktop();
        try {
            // The browser opens only where the platform desktop supports browsing. Otherwise the
            // click does nothing, and any failure is printed rather than shown to the user.
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(new URI("https://www.parts-express.com/search?keywords=kabm"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openWindow()
    {
        super.openWindow();
        // The repaint follows showing the stage, so the curve reflects the filter model as it is
        // when the window appears.
        curvePaneController.repaint();
    }

    @Override
    protected void controllerDidCreateStage()
    {
        super.controllerDidCreateStage();

        Stage stage = getStage();
        stage.setResizable(false);

        Image icon16 = new Image(String.valueOf(MainWindowController.class.getResource("/icon/icon_16x16.png")));
        Image icon32 = new Image(String.valueOf(MainWindowController.class.getResource("/icon/icon_32x32.png")));
        // Both icon sizes are registered so the platform can pick the one that fits each place it
        // draws the icon.
        stage.getIcons().addAll(icon16, icon32);
        stage.setTitle("KABM DSP Control v1.2.0");
    }

    @Override
    protected void controllerDidLoadFxml()
    {
        DeviceModel deviceModel = model.getDeviceModel();
        // Upgrading is offered only while no device is connected, because the button is disabled
        // whenever connected is true.
        upgradeMenuItem.disableProperty().bind(deviceModel.connectedProperty());
        linkStatusLabel.disableProperty().bind(deviceModel.connectedProperty().not());
        // There are three outcomes. Connected with unsaved changes adds an asterisk prefix,
        // connected and saved shows the plain name, and disconnected shows the not-connected text.
        // The label is also greyed out while disconnected.
        linkStatusLabel.textProperty().bind(
                new When(deviceModel.connectedProperty())
                        .then(new When(deviceModel.needSaveProperty()).then("* KABM").otherwise("KABM"))
                        .otherwise("KABM not connected")
        );
        saveButton.disableProperty().bind(deviceModel.connectedProperty().not());

        VolumeModel volumeModel = model.getVolumeModel();
        // Muting disables the label and the slider but leaves the stored volume untouched, so
        // unmuting restores the previous level.
        volumeLabel.disableProperty().bind(volumeModel.muteProperty());
        // The text is recomputed through getVolume on every volume change.
        volumeLabel.textProperty().bind(Bindings.createStringBinding(this::getVolume, volumeModel.volumeProperty()));
        volumeSlider.disableProperty().bind(volumeModel.muteProperty());
        // The bidirectional binding means moving the slider updates the model, and model changes,
        // such as an import rebuild, move the slider.
        volumeSlider.valueProperty().bindBidirectional(volumeModel.volumeProperty());
        muteButton.selectedProperty().bindBidirectional(volumeModel.muteProperty());

        FilterModel filterModel = model.getFilterModel();
        curveHost.getChildren().addAll(curvePaneController.getPanelRoot());
        // One panel is added per filter index 0 to 9, in order, each backed by its own item from
        // the same filter model.
        filterHost.getChildren().addAll(
                new FilterItemController(filterModel.getFilterItem(0)).getPanelRoot(),
                new FilterItemController(filterModel.getFilterItem(1)).getPanelRoot(),
                new FilterItemController(filterModel.getFilterItem(2)).getPanelRoot(),
                new FilterItemController(filterModel.getFilterItem(3)).getPanelRoot(),
                new FilterItemController(filterModel.getFilterItem(4)).getPanelRoot(),
                new FilterItemController(filterModel.getFilterItem(5)).getPanelRoot(),
                new FilterItemController(filterModel.getFilterItem(6)).getPanelRoot(),
                new FilterItemController(filterModel.getFilterItem(7)).getPanelRoot(),
                new FilterItemController(filterModel.getFilterItem(8)).getPanelRoot(),
                new FilterItemController(filterModel.getFilterItem(9)).getPanelRoot()
        );



        // Switching mode tells the filter model which EQ command set applies. Selecting the button
        // again in the handler keeps it pressed when it is clicked while already selected, since a
        // toggle button otherwise unselects on a second click.
        stereoButton.setOnAction(e -> {
            filterModel.setFilterMode(Command.OUT_PlayEQ);
            stereoButton.setSelected(true);
        });
        monoButton.setOnAction(e -> {
            filterModel.setFilterMode(Command.OUT_RecEQ);
            monoButton.setSelected(true);
        });

    }

    /**
     * The raw volume is mapped to decibels as 12 + 20·log10(v / 16383), because 20·log10(10^0.6)
     * is 12. For v = 16383 this gives "12.0dB". For v = 8192 it gives about 5.98, which rounds
     * half-up to one decimal and shows as "6.0dB".
     */
    private String getVolume()
    {
        double res = 20 * Math.log10(Math.pow(10, 0.6) / 16383 * model.getVolumeModel().getVolume());
        double rounded = new BigDecimal(res).setScale(1, RoundingMode.HALF_UP).doubleValue();
        return String.format("%.1fdB", rounded);
    }

    @Override
    public void onCloseRequest(WindowEvent event)
    {
        // With unsaved changes, the close event is consumed and the save window opens instead, so
        // the main window stays up. Otherwise the whole JavaFX application exits.
        if (model.getDeviceModel().isNeedSave())
        {
            DaytonApplication.openSaveWindow();
            event.consume();
        }
        else
        {
            Platform.exit();
        }
    }

    /**
     * Each line is expected as a colon, a two-character group code, one space, then
     * whitespace-separated integers. For ":84 5 6" the code is "84" and the data are 5 and 6.
     * Codes not listed are skipped. Each case writes only its own group, so the order of the lines
     * does not matter.
     */
    protected void readFile(BufferedReader readBuffer)
    {
        String inputLine = null;

        try
        {
            while ((inputLine = readBuffer.readLine()) != null)
            {
                // A line shorter than four characters makes substring throw, which leaves the loop
                // with only the finally block run.
                final String typeData = inputLine.substring(1,3);
                final String[] data = inputLine.substring(4).split("\\s+");
                DataModel dataModel = DataModel.getInstance();
                switch (typeData)
                {
                    case "81":
                        // The five values go to indices 0 to 4 in order, the same order writeFile
                        // prints them.
                        dataModel.changeAppData("81", 0,Integer.parseInt(data[0]) );
                        dataModel.changeAppData("81", 1,Integer.parseInt(data[1]) );
                        dataModel.changeAppData("81", 2,Integer.parseInt(data[2]) );
                        dataModel.changeAppData("81", 3,Integer.parseInt(data[3]) );
                        dataModel.changeAppData("81", 4,Integer.parseInt(data[4]) );
                        break;
                    case "83":
                        dataModel.changeAppData("83", 0,Integer.parseInt(data[0]) );
                        dataModel.changeAppData("83", 1,Integer.parseInt(data[1]) );
                        dataModel.changeAppData("83", 2,Integer.parseInt(data[2]) );
                        dataModel.changeAppData("83", 3,Integer.parseInt(data[3]) );
                        break;
                    case "84":
                        dataModel.changeAppData("84", 0,Integer.parseInt(data[0]) );
                        dataModel.changeAppData("84", 1,Integer.parseInt(data[1]) );
                        break;
                    case "97":
                        dataModel.changeAppData("97", 0,Integer.parseInt(data[0]) );
                        dataModel.changeAppData("97", 1,Integer.parseInt(data[1]) );
                        // Data positions map to app indices with index 2 skipped. data[0] and
                        // data[1] go to 0 and 1. Then each of ten blocks moves five values: block
                        // i takes data[j-1..j+3] into indices j..j+4, with j = 3 + 5i. Block 0
                        // moves data[2..6] to 3..7, and block 9 moves data[47..51] to 48..52, so
                        // the line must carry 52 numbers.
                        for (int i = 0; i < 10; i++)
                        {
                            int j = 3 + i * 5;
                            dataModel.changeAppData("97", j,Integer.parseInt(data[j-1]) );
                            dataModel.changeAppData("97", j + 1,Integer.parseInt(data[j]) );
                            dataModel.changeAppData("97", j + 2,Integer.parseInt(data[j + 1]) );
                            dataModel.changeAppData("97", j + 3,Integer.parseInt(data[j + 2]) );
                            dataModel.changeAppData("97", j + 4,Integer.parseInt(data[j + 3]) );
                        }
                        break;
                    case "98":
                        dataModel.changeAppData("98", 0,Integer.parseInt(data[0]) );
                        dataModel.changeAppData("98", 1,Integer.parseInt(data[1]) );
                        break;
                    case "99":
                        dataModel.changeAppData("99", 0,Integer.parseInt(data[0]) );
                        dataModel.changeAppData("99", 1,Integer.parseInt(data[1]) );
                        // Same layout as the 97 group: 52 numbers, with index 2 left unset.
                        for (int i = 0; i < 10; i++)
                        {
                            int j = 3 + i * 5;
                            dataModel.changeAppData("99", j,Integer.parseInt(data[j-1]) );
                            dataModel.changeAppData("99", j + 1,Integer.parseInt(data[j]) );
                            dataModel.changeAppData("99", j + 2,Integer.parseInt(data[j + 1]) );
                            dataModel.changeAppData("99", j + 3,Integer.parseInt(data[j + 2]) );
                            dataModel.changeAppData("99", j + 4,Integer.parseInt(data[j + 3]) );
                        }
                        break;
                    case "9d":
                        // The five values are spread to indices 0, 7, 10, 13 and 16, which are the
                        // indices writeFile reads for this code.
                        dataModel.changeAppData("9d", 0,Integer.parseInt(data[0]) );
                        dataModel.changeAppData("9d", 7,Integer.parseInt(data[1]) );
                        dataModel.changeAppData("9d", 10,Integer.parseInt(data[2]) );
                        dataModel.changeAppData("9d", 13,Integer.parseInt(data[3]) );
                        dataModel.changeAppData("9d", 16,Integer.parseInt(data[4]) );
                        break;
                    case "9a":
                        dataModel.changeAppData("9a" , 0, Integer.parseInt(data[0]));
                        dataModel.changeAppData("9a" , 7, Integer.parseInt(data[1]));
                        dataModel.changeAppData("9a" , 10, Integer.parseInt(data[2]));
                        dataModel.changeAppData("9a" , 13, Integer.parseInt(data[3]));
                        dataModel.changeAppData("9a" , 16, Integer.parseInt(data[4]));
                        break;
                    case "09":
                        // These values land at indices 2, 3, 4 and 7 rather than starting at 0,
                        // mirroring the 09 line that writeFile prints.
                        dataModel.changeAppData("09", 2, Integer.parseInt(data[0]));
                        dataModel.changeAppData("09", 3, Integer.parseInt(data[1]));
                        dataModel.changeAppData("09", 4, Integer.parseInt(data[2]));
                        dataModel.changeAppData("09", 7, Integer.parseInt(data[3]));
                        break;
                    case "0a":
                        dataModel.changeAppData("0a", 2, Integer.parseInt(data[0]));
                        dataModel.changeAppData("0a", 3, Integer.parseInt(data[1]));
                        break;
                }
            }
        }
        catch (IOException e)
        {
            // Read errors are only printed. The finally block still rebuilds the models from
            // whatever already reached DataModel.
            e.printStackTrace();
        }
        finally
        {
            // The models are rebuilt from DataModel only after the lines are applied, so the
            // window shows the whole imported file at once. A line that cannot be parsed ends the
            // import; the lines before it are applied and shown all the same.
            AppModel.getInstance().getVolumeModel().initModel();
            AppModel.getInstance().getFilterModel().initModel();
            AppModel.getInstance().getEffectsModel().initModel();
            AppModel.getInstance().getStereoDrcModel().initModel();
            AppModel.getInstance().getMonoDrcModel().initModel();
        }
    }

    /**
     * The method is static and reads only DataModel. Each line it prints is the inverse of one
     * readFile case: a colon, the code, a space, then values in the index order readFile expects.
     * Groups are written in a fixed order, which readFile does not depend on.
     */
    public static void writeFile(PrintWriter writeBuffer)
    {
        DataModel dataModel = DataModel.getInstance();


        // The 09 group is written from indices 2, 3, 4 and 7, not from 0.
        writeBuffer.println(":09 " + dataModel.getAppData("09", 2) + " " + dataModel.getAppData("09", 3) + " "
                + dataModel.getAppData("09", 4) + " " + dataModel.getAppData("09", 7));
        writeBuffer.println(":0a " + dataModel.getAppData("0a", 2) + " " + dataModel.getAppData("0a", 3));

        writeBuffer.println(":81 " + dataModel.getAppData("81", 0) + " " + dataModel.getAppData("81", 1)
                + " " + dataModel.getAppData("81", 2) + " " + dataModel.getAppData("81", 3) + " "
                + dataModel.getAppData("81", 4));

        writeBuffer.println(":83 " + dataModel.getAppData("83", 0) + " " + dataModel.getAppData("83", 1)
                + " " + dataModel.getAppData("83", 2) + " " + dataModel.getAppData("83", 3));

        writeBuffer.println(":84 " + dataModel.getAppData("84", 0) + " " + dataModel.getAppData("84", 1));

        // Stereo EQ
        writeBuffer.print(":97 " + dataModel.getAppData("97", 0) + " " + dataModel.getAppData("97", 1));
        // Indices 3 through 52 are written in ten blocks of five, skipping index 2. readFile's
        // matching loop fills them back in the same order.
        for (int i = 0; i < 10; i++)
        {
            writeBuffer.print(" " + dataModel.getAppData("97", 3 + i * 5) + " " + dataModel.getAppData("97", 4 + i * 5) + " "
                    + dataModel.getAppData("97", 5 + i * 5) + " " + dataModel.getAppData("97", 6 + i * 5) + " "
                    + dataModel.getAppData("97", 7 + i * 5));
        }
        // The values above were written with print, so this ends the line. Without it, the next
        // group would share the line and its code would not sit at the start where readFile looks
        // for it.
        writeBuffer.println();
        writeBuffer.println(":9d " + dataModel.getAppData("9d", 0) + " " + dataModel.getAppData("9d", 7) + " "
                + dataModel.getAppData("9d", 10) + " " + dataModel.getAppData("9d", 13) + " "
                + dataModel.getAppData("9d", 16));
        writeBuffer.println(":98 " + dataModel.getAppData("98", 0) + " " + dataModel.getAppData("98", 1));

        // Mono EQ
        writeBuffer.print(":99 " + dataModel.getAppData("99", 0) + " " + dataModel.getAppData("99", 1));
        // The mono group is written in the same 52-value layout as the stereo group.
        for (int i = 0; i < 10; i++)
        {
            writeBuffer.print(" " + dataModel.getAppData("99", 3 + i * 5) + " " + dataModel.getAppData("99", 4 + i * 5) + " "
                    + dataModel.getAppData("99", 5 + i * 5) + " " + dataModel.getAppData("99", 6 + i * 5) + " "
                    + dataModel.getAppData("99", 7 + i * 5));
        }
        // Ends the mono line so that the 9a group starts on its own line.
        writeBuffer.println();

        // Uses indices 0, 7, 10, 13 and 16, the same layout as the 9d group, which readFile
        // restores to those indices.
        writeBuffer.println(":9a " + dataModel.getAppData("9a", 0) + " " + dataModel.getAppData("9a", 7) + " "
                + dataModel.getAppData("9a", 10) + " " + dataModel.getAppData("9a", 13) + " "
                + dataModel.getAppData("9a", 16));
    }
}

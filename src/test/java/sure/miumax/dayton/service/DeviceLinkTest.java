package sure.miumax.dayton.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sure.miumax.dayton.FxSupport;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.DataModel;
import sure.miumax.dayton.model.DeviceModel;
import sure.miumax.dayton.serial.Serial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sure.miumax.dayton.FxSupport.await;
import static sure.miumax.dayton.FxSupport.commit;
import static sure.miumax.dayton.FxSupport.lookup;
import static sure.miumax.dayton.FxSupport.onFx;

/**
 * The link to the device, with the stand-in of stubs/ on the port that pom.xml names for the
 * tests. What the stand-in prints is what reached it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DeviceLinkTest
{
    private static final DataModel data = DataModel.getInstance();
    private static final DeviceModel device = AppModel.getInstance().getDeviceModel();
    /**
     * A copy-on-write list, since the reader thread adds to it while the test thread reads it.
     */
    private static final List<String> received = new CopyOnWriteArrayList<>();
    private static Process standIn;
    private static Stage stage;

    @BeforeAll
    static void start()
    {
        stage = FxSupport.startProgram();
    }

    @AfterAll
    static void stopStandIn()
    {
        if (standIn != null)
            standIn.destroy();
    }

    @Test
    @Order(1)
    void upgradeWithNoDeviceEndsInTheFailureNotice()
    {
        // The named port does not exist yet, so UpgradeService catches the invalid-port error and
        // reports failure.
        String notice = upgrade();
        assertEquals("Initialization Failure. Please Re-Connect.", notice);
        assertFalse(device.isConnected());
    }

    @Test
    @Order(2)
    void upgradeReadsTheDeviceIntoTheWindow() throws IOException
    {
        startStandIn();
        assertEquals("Initialization Completed.", upgrade());
        onFx(() -> {
            assertTrue(device.isConnected());
            String status = ((Label) lookup(stage, "#linkStatusLabel")).getText();
            assertFalse(status.endsWith(" not connected"));
            // Freshly read values carry no "* " unsaved mark; Upgrade is disabled while connected,
            // and Save is enabled.
            assertFalse(status.startsWith("* "));
            assertTrue(((Button) lookup(stage, "#upgradeMenuItem")).isDisabled());
            assertFalse(((Button) lookup(stage, "#saveButton")).isDisabled());
            // The stand-in's own values: volume 8192, bands from 40 Hz with Q 1.0, a signed noise
            // suppressor threshold and a stereo DRC record.
            assertEquals("6.0dB", ((Label) lookup(stage, "#volumeLabel")).getText());
            assertEquals("40", ((TextField) lookup(stage, "#frequencyField")).getText());
            assertEquals("1.000", ((TextField) lookup(stage, "#qField")).getText());
            assertEquals(-3000, data.getAppData("81", 1));
            assertEquals(-1200, data.getAppData("9d", 7));
        });
    }

    @Test
    @Order(3)
    void everyChangeIsSentAndSaveClearsTheMark()
    {
        AppModel model = AppModel.getInstance();
        onFx(() -> commit(lookup(stage, "#gainField"), "-2.5"));
        // Each awaited frame starts with a5 5a, carries the changed value's group code next and
        // ends with 16.
        awaitFrame("a5 5a 97 03 07 80 fd 16");
        // The change also sets the unsaved mark, a "* " before the status text.
        await("the unsaved mark", () -> onFx(() -> ((Label) lookup(stage, "#linkStatusLabel")).getText().startsWith("* ")));

        onFx(() -> model.getFilterModel().getFilterItem(0).setFrequency(300));
        // 300 goes out as 2c 01, which is 0x012c with the low byte first.
        awaitFrame("a5 5a 97 03 05 2c 01 16");
        onFx(() -> model.getStereoDrcModel().thresholdProperty().set(-1500));
        awaitFrame("a5 5a 9d 07 04 00 00 00 00 24 fa 16");
        onFx(() -> model.getEffectsModel().noiseSuppressorThresholdProperty().set(-4500));
        // −4500 is 0xee6c in sixteen-bit two's complement, sent as 6c ee.
        awaitFrame("a5 5a 81 03 01 6c ee 16");
        onFx(() -> model.getEffectsModel().threeDEnableProperty().set(true));
        awaitFrame("a5 5a 84 03 00 01 00 16");
        // A whole negative gain goes out as its own exponent with a zero mantissa, in both modes.
        onFx(() -> commit(lookup(stage, "#gainField"), "-2"));
        awaitFrame("a5 5a 97 03 07 00 fe 16");
        // Mono from here on, so the second −2 goes to group 99.
        onFx(() -> ((ToggleButton) lookup(stage, "#monoButton")).fire());
        onFx(() -> commit(lookup(stage, "#gainField"), "-2"));
        awaitFrame("a5 5a 99 03 07 00 fe 16");

        onFx(() -> ((Button) lookup(stage, "#saveButton")).fire());
        // Save sends its own fd frame and clears the mark.
        awaitFrame("a5 5a fd 00 16");
        assertFalse(onFx(() -> ((Label) lookup(stage, "#linkStatusLabel")).getText()).startsWith("* "));

        // Read back, the device's values are the ones that were sent.
        data.setAppData("97", 7, 0);
        // A read request for group 97; the values are checked straight after writeString returns
        // true, with no await.
        assertTrue(Serial.getInstance().writeString("a5 5a 97 00 16 "));
        // −200 is the last stereo gain, −2 dB, and 300 is the band 0 frequency sent above.
        assertEquals(-200, data.getAppData("97", 7));
        assertEquals(300, data.getAppData("97", 5));
    }

    @Test
    @Order(4)
    void losingTheDeviceMarksItDisconnected() throws InterruptedException
    {
        standIn.destroy();
        standIn.waitFor();
        await("the lost device", () -> !device.isConnected());
        onFx(() -> {
            assertTrue(((Label) lookup(stage, "#linkStatusLabel")).getText().endsWith(" not connected"));
            assertFalse(((Button) lookup(stage, "#upgradeMenuItem")).isDisabled());
        });
    }

    @Test
    @Order(5)
    void closingWithUnsavedChangesAsksThenSaves() throws IOException, InterruptedException
    {
        startStandIn();
        assertEquals("Initialization Completed.", upgrade());
        onFx(() -> AppModel.getInstance().getVolumeModel().setVolume(1000));
        // setVolume(1000) goes out as e7 03, 0x03e7 or 999, one below the volume set.
        awaitFrame("a5 5a 8a 03 02 e7 03 16");

        WindowEvent close = new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST);
        onFx(() -> stage.getOnCloseRequest().handle(close));
        // Consumed: the close is held back while the Save window asks.
        assertTrue(close.isConsumed());
        Stage save = FxSupport.window("Save");
        // Saving there sends the save frame, clears the unsaved flag and lets the program end.
        onFx(() -> ((Button) save.getScene().lookup("#saveButton")).fire());
        awaitFrame("a5 5a fd 00 16");
        assertFalse(device.isNeedSave());
        FxSupport.assertProgramEnded();
    }

    /** Presses Upgrade, waits until the notice is done, closes the notice window with OK. */
    private static String upgrade()
    {
        onFx(() -> ((Button) lookup(stage, "#upgradeMenuItem")).fire());
        Stage notice = FxSupport.window("Notice");
        // OK stays disabled until the notice is done, so the test polls it.
        await("the notice to be done", () -> onFx(() -> !notice.getScene().lookup("#okButton").isDisabled()));
        return onFx(() -> {
            String text = ((Label) notice.getScene().lookup("#noticeLabel")).getText();
            ((Button) notice.getScene().lookup("#okButton")).fire();
            assertFalse(notice.isShowing());
            return text;
        });
    }

    private static void startStandIn() throws IOException
    {
        received.clear();
        // The script path is relative to the working directory, and the port comes from the same
        // variable that UpgradeService adds to its list. Stderr is merged so that its lines reach
        // received too.
        standIn = new ProcessBuilder("python3", "stubs/dsp_device.py", System.getenv(UpgradeService.PORT_VARIABLE))
                .redirectErrorStream(true).start();
        // Held locally so the reader keeps reading this process after standIn is replaced.
        Process process = standIn;
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream())))
            {
                lines.lines().forEach(received::add);
            }
            catch (IOException ignore)
            {
                // The stand-in has stopped.
            }
        });
        // A daemon thread, so it never keeps the JVM alive.
        reader.setDaemon(true);
        reader.start();
        await("the stand-in", () -> received.stream().anyMatch(line -> line.startsWith("device at")));
    }

    private static void awaitFrame(String frame)
    {
        // Matched as a whole line, so the frame must be printed exactly as written here.
        await(frame, () -> received.contains(frame));
    }
}

/*
 * Drives the main window with no device connected and checks that each control writes its value
 * into DataModel's cached records and shows those records back. Every test works on the one window
 * and on the DataModel and AppModel singletons that startProgram set up, so values and the filter
 * mode carry from test to test. Tests that switch to mono switch back to stereo before they end.
 * The order annotation runs the start-up check first and the close last, because closing ends the
 * toolkit for the whole class, and the others run between them; all control access goes through
 * onFx, so it happens on the FX thread.
 */
package sure.miumax.dayton;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.DataModel;
import sure.miumax.dayton.model.enums.FilterType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sure.miumax.dayton.FxSupport.commit;
import static sure.miumax.dayton.FxSupport.lookup;
import static sure.miumax.dayton.FxSupport.onFx;

/** The main window with no device: every change is only cached in DataModel. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest
{
    /**
     * The same singleton the program writes to, so a read here sees what a control has just
     * changed.
     */
    private static final DataModel data = DataModel.getInstance();
    private static Stage stage;

    @BeforeAll
    static void start()
    {
        // Starts the toolkit and the program once; every test below reuses this window.
        stage = FxSupport.startProgram();
    }

    @Test
    @Order(1)
    void startOpensTheWholeWindowWithDataModelsValues()
    {
        // An assertion that fails in here reaches the test thread wrapped in an AssertionError by
        // onFx.
        onFx(() -> {
            assertTrue(stage.isShowing());
            assertEquals(2, stage.getIcons().size());
            assertEquals(1, ((StackPane) lookup(stage, "#curveHost")).getChildren().size());
            // Ten band panels sit in filterHost; fields and typeBoxes read them in this order, so
            // index 0 is the first band.
            assertEquals(10, ((HBox) lookup(stage, "#filterHost")).getChildren().size());
            assertTrue(((Label) lookup(stage, "#linkStatusLabel")).getText().endsWith(" not connected"));
            // With no device yet, Upgrade is enabled and Save is disabled.
            assertFalse(((Button) lookup(stage, "#upgradeMenuItem")).isDisabled());
            assertTrue(((Button) lookup(stage, "#saveButton")).isDisabled());
            assertTrue(((ToggleButton) lookup(stage, "#stereoButton")).isSelected());
            // DataModel holds volume 0x1000 unmuted; the models were loaded from it at start.
            assertEquals(4097, ((Slider) lookup(stage, "#volumeSlider")).getValue());
            assertFalse(((CheckBox) lookup(stage, "#muteButton")).isSelected());
            // The first band starts at 31 Hz and Q 0.707, which the Reset check below finds cached
            // as 724, that is 0.707 × 1024 rounded.
            assertEquals("31", fields("#frequencyField").get(0).getText());
            assertEquals("0.707", fields("#qField").get(0).getText());
        });
    }

    @Test
    void volumeAndMuteGoToBothMusicGains()
    {
        onFx(() -> {
            Slider slider = lookup(stage, "#volumeSlider");
            Label label = lookup(stage, "#volumeLabel");
            // The slider stands one above the cached value: 8192 here is cached as 8191, just as
            // 0x1000 (4096) showed as 4097 at start. Both music gain groups, 8a and 8b, take it at
            // index 2.
            slider.setValue(8192);
            assertEquals("6.0dB", label.getText());
            assertEquals(8191, data.getAppData("8a", 2));
            assertEquals(8191, data.getAppData("8b", 2));

            ((CheckBox) lookup(stage, "#muteButton")).fire();
            // Mute greys out the volume controls and sets index 1 of both groups to 1.
            assertTrue(slider.isDisabled());
            assertTrue(label.isDisabled());
            assertEquals(1, data.getAppData("8a", 1));
            assertEquals(1, data.getAppData("8b", 1));
            // Without a device nothing waits to be saved.
            assertFalse(AppModel.getInstance().getDeviceModel().isNeedSave());

            ((CheckBox) lookup(stage, "#muteButton")).fire();
            // Unmuting enables the slider again with its value kept.
            assertFalse(slider.isDisabled());
            assertEquals(8192, slider.getValue());
        });
    }

    @Test
    void volumeIsKeptToTheRangeTheDeviceTakes()
    {
        onFx(() -> {
            // The model keeps the volume to the device's range: 0 is cached as 0, and 20000 as
            // 16383, the top, which reads as 12.0dB.
            AppModel.getInstance().getVolumeModel().setVolume(0);
            assertEquals(0, data.getAppData("8a", 2));
            AppModel.getInstance().getVolumeModel().setVolume(20000);
            assertEquals(16383, data.getAppData("8a", 2));
            assertEquals("12.0dB", ((Label) lookup(stage, "#volumeLabel")).getText());
        });
    }

    @Test
    void stereoAndMonoSwitchTheEditedRecord()
    {
        onFx(() -> {
            ToggleButton stereo = lookup(stage, "#stereoButton");
            ToggleButton mono = lookup(stage, "#monoButton");
            // Mono makes group 99 the edited record; its third band is a 220 Hz low-pass, where
            // stereo's is a 125 Hz peaking band.
            mono.fire();
            assertEquals("99", AppModel.getInstance().getFilterModel().getFilterMode());
            assertEquals("220", fields("#frequencyField").get(2).getText());
            assertEquals(FilterType.LOW_PASS, typeBoxes().get(2).getValue());
            // Gain is cached in hundredths at index 7, which is band 0's gain (3 + 0 × 5 + 4); the
            // stereo record 97 keeps its 0.
            commit(fields("#gainField").get(0), "-3");
            assertEquals(-300, data.getAppData("99", 7));
            assertEquals(0, data.getAppData("97", 7));

            // A second press keeps the active mode selected.
            mono.fire();
            assertTrue(mono.isSelected());
            stereo.fire();
            assertFalse(mono.isSelected());
            assertEquals("125", fields("#frequencyField").get(2).getText());
            assertEquals("0.00", fields("#gainField").get(0).getText());
        });
    }

    @Test
    void bypassAndResetRewriteTheActiveRecord()
    {
        onFx(() -> {
            // Band 4's frequency sits at index 25 (5 + 4 × 5), where it is checked after Bypass.
            commit(fields("#frequencyField").get(4), "700");
            // Bypass clears each band's enable flag, at 3 + band × 5, in the active record only.
            button("Bypass").fire();
            for (int band = 0; band < 10; band++)
                assertEquals(0, data.getAppData("97", 3 + band * 5));
            // Bypass keeps every other value of a band.
            assertEquals(700, data.getAppData("97", 25));

            button("Reset").fire();
            // Reset gives each stereo band enable 1, type 0, its frequency from this list, Q 724
            // and gain 0, in the five indices from 3 + band × 5.
            int[] frequencies = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
            for (int band = 0; band < 10; band++)
            {
                assertEquals(1, data.getAppData("97", 3 + band * 5));
                assertEquals(0, data.getAppData("97", 4 + band * 5));
                assertEquals(frequencies[band], data.getAppData("97", 5 + band * 5));
                assertEquals(724, data.getAppData("97", 6 + band * 5));
                assertEquals(0, data.getAppData("97", 7 + band * 5));
            }

            ((ToggleButton) lookup(stage, "#monoButton")).fire();
            // In mono, Reset enables only bands 2 and 3, as 220 Hz low-pass bands of type code 3;
            // the rest are disabled 200 Hz peaking bands.
            button("Reset").fire();
            for (int band = 0; band < 10; band++)
            {
                boolean lowPass = band == 2 || band == 3;
                assertEquals(lowPass ? 1 : 0, data.getAppData("99", 3 + band * 5));
                assertEquals(lowPass ? 3 : 0, data.getAppData("99", 4 + band * 5));
                assertEquals(lowPass ? 220 : 200, data.getAppData("99", 5 + band * 5));
            }
            // The window shows the mono reset values; the stereo press after this leaves stereo
            // active for the tests that follow.
            assertEquals("220", fields("#frequencyField").get(3).getText());
            ((ToggleButton) lookup(stage, "#stereoButton")).fire();
        });
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void closingWithoutUnsavedChangesEndsTheProgram() throws InterruptedException
    {
        // The close handler is called directly with a close request. With nothing unsaved it does
        // not consume the event, so no Save window holds the close back and the toolkit ends.
        WindowEvent close = new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST);
        onFx(() -> stage.getOnCloseRequest().handle(close));
        assertFalse(close.isConsumed());
        FxSupport.assertProgramEnded();
    }

    private static List<TextField> fields(String selector)
    {
        // Every caller runs this inside onFx. The list index is taken as the band index, so the
        // lookup must return the fields in the panels' order.
        return stage.getScene().getRoot().lookupAll(selector).stream().map(node -> (TextField) node).toList();
    }

    @SuppressWarnings("unchecked")
    private static List<ComboBox<FilterType>> typeBoxes()
    {
        // Every combo box in the window, taken as the band type boxes in band order.
        return stage.getScene().getRoot().lookupAll(".combo-box").stream()
                .map(node -> (ComboBox<FilterType>) node).toList();
    }

    private static Button button(String text)
    {
        // The first Button with this text; orElseThrow fails the test when there is none.
        return stage.getScene().getRoot().lookupAll(".button").stream()
                .filter(node -> node instanceof Button && text.equals(((Button) node).getText()))
                .map(node -> (Button) node).findFirst().orElseThrow();
    }
}

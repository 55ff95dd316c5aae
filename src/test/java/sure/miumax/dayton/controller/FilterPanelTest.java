/*
 * Checks one band panel of the main window against the stereo record, and the curve that sums the
 * bands. Panel edits are cached in stored units, and model changes show back in the panel. The
 * curve's computed response and the window's drawn canvas follow changes to gain, enable and type.
 * Both tests share the FilterModel singleton, so the curve test resets it first.
 */
package sure.miumax.dayton.controller;

import java.util.List;

import javafx.scene.canvas.Canvas;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sure.miumax.dayton.FxSupport;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.DataModel;
import sure.miumax.dayton.model.FilterItemModel;
import sure.miumax.dayton.model.FilterModel;
import sure.miumax.dayton.model.enums.FilterType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sure.miumax.dayton.FxSupport.commit;
import static sure.miumax.dayton.FxSupport.onFx;

class FilterPanelTest
{
    private static final DataModel data = DataModel.getInstance();
    private static final FilterModel filterModel = AppModel.getInstance().getFilterModel();
    private static Stage stage;

    @BeforeAll
    static void start()
    {
        stage = FxSupport.startProgram();
    }

    @Test
    @SuppressWarnings("unchecked")
    void bandPanelEditsItsBandInRealUnits()
    {
        onFx(() -> {
            // Band 5 (counted from 0) is indices 28 to 32 of the stereo record.
            Pane panel = (Pane) ((HBox) FxSupport.lookup(stage, "#filterHost")).getChildren().get(5);
            // In stored units, Q 1.5 is cached as 1536 (1.5 × 1024) and −2.5 dB as −250
            // hundredths; LOW_PASS is type code 3, and the fired enable box leaves 0.
            commit((TextField) panel.lookup("#frequencyField"), "1200");
            commit((TextField) panel.lookup("#qField"), "1.5");
            commit((TextField) panel.lookup("#gainField"), "-2.5");
            ((ComboBox<FilterType>) panel.lookup("#typeComboBox")).setValue(FilterType.LOW_PASS);
            ((CheckBox) panel.lookup("#enableCheckBox")).fire();
            assertEquals(List.of(0, 3, 1200, 1536, -250), record("97", 28));

            // The other way round, 125 hundredths shows as 1.25.
            filterModel.getFilterItem(5).setGain(125);
            assertEquals("1.25", ((TextField) panel.lookup("#gainField")).getText());
        });
    }

    @Test
    void curveSumsTheEnabledBandsAndRedraws()
    {
        // Back to the starting values, so band 5 is at 1000 Hz and band 4 at 500 Hz, both at 0 dB.
        onFx(() -> filterModel.reset());
        CurvePaneController curve = onFx(() -> {
            // A second curve controller on the same FilterModel, read through getResponse; the
            // window's own curve is checked by its pixels instead.
            CurvePaneController controller = new CurvePaneController(filterModel);
            controller.getPanelRoot();
            return controller;
        });
        FilterItemModel band = filterModel.getFilterItem(5);
        onFx(() -> band.setGain(600));
        // A 6 dB peak at 1000 Hz gives 6 dB there and about 0 dB at 20 Hz, far below it.
        assertEquals(6.0, curve.getResponse(1000), 0.05);
        assertEquals(0.0, curve.getResponse(20), 0.1);
        // Polled, since the test cannot tell when the window's canvas has been redrawn.
        FxSupport.await("the window's curve to show the 6 dB bump", () -> curveDrawnAt(1000, 6));

        onFx(() -> filterModel.getFilterItem(4).setGain(-600));
        assertTrue(curve.getResponse(700) < 0);
        onFx(() -> filterModel.getFilterItem(4).setEnable(false));
        onFx(() -> band.setEnable(false));
        // With both changed bands disabled, every band left is at 0 dB, so the sum is 0.
        assertEquals(0.0, curve.getResponse(1000), 1e-9);

        onFx(() -> {
            band.setEnable(true);
            band.setType(FilterType.LOW_PASS);
            band.setFrequency(220);
        });
        // The low-pass keeps Q 0.707 from the reset. The test expects −3 dB at its 220 Hz corner
        // and more than 40 dB down at 5 kHz, about four and a half octaves higher.
        assertEquals(-3.0, curve.getResponse(220), 0.1);
        assertTrue(curve.getResponse(5000) < -40);
        assertFalse(curveDrawnAt(1000, 6));
    }

    private static List<Integer> record(String group, int first)
    {
        // The five values of one band from its first index: enable, type, frequency, Q and gain.
        return List.of(data.getAppData(group, first), data.getAppData(group, first + 1), data.getAppData(group, first + 2),
                data.getAppData(group, first + 3), data.getAppData(group, first + 4));
    }

    /** Whether the window's canvas has the curve's colour at this frequency and level. */
    private static boolean curveDrawnAt(double frequency, double db)
    {
        return onFx(() -> {
            Canvas canvas = FxSupport.lookup(stage, "#curveCanvas");
            Image image = canvas.snapshot(null, null);
            // Frequency runs on a log scale over three decades from 20 Hz at the left edge, so
            // 1000 Hz lands at log(50)/log(1000) ≈ 0.566 of the width.
            int x = (int) Math.round(canvas.getWidth() * Math.log(frequency / 20) / Math.log(1000));
            // The middle is 0 dB and the top edge +15 dB, so 6 dB lands at 0.3 of the height.
            int y = (int) Math.round(canvas.getHeight() / 2 * (1 - db / 15));
            // Seven rows around the point allow for line width and rounding; a pixel counts as
            // curve when it is strongly blue with little red.
            for (int row = y - 3; row <= y + 3; row++)
            {
                Color color = image.getPixelReader().getColor(x, row);
                if (color.getBlue() > 0.8 && color.getRed() < 0.5)
                    return true;
            }
            return false;
        });
    }
}

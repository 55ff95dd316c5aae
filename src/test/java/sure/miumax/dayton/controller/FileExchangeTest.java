/*
 * Round-trips the exported settings. Values are changed through the models, written out with
 * writeFile, and then overwritten directly in DataModel. They are read back with readFile through
 * a fresh controller, after which both DataModel and the models must hold the exported values
 * again.
 */
package sure.miumax.dayton.controller;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sure.miumax.dayton.FxSupport;
import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.DataModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sure.miumax.dayton.FxSupport.onFx;

class FileExchangeTest
{
    private static final DataModel data = DataModel.getInstance();
    private static final AppModel model = AppModel.getInstance();

    @BeforeAll
    static void start()
    {
        FxSupport.startProgram();
    }

    @Test
    void exportThenImportBringsBackEveryCarriedValue()
    {
        String exported = onFx(() -> {
            // Band 9's gain is index 52 (7 + 9 × 5) of the stereo record. The mode switch after it
            // sends band 0's frequency to the mono record 99 at index 5.
            model.getFilterModel().getFilterItem(9).setGain(-450);
            model.getFilterModel().setFilterMode("99");
            model.getFilterModel().getFilterItem(0).setFrequency(90);
            model.getStereoDrcModel().thresholdProperty().set(-700);
            model.getMonoDrcModel().releaseProperty().set(1500);
            model.getEffectsModel().noiseSuppressorThresholdProperty().set(-3200);
            model.getEffectsModel().threeDEnableProperty().set(true);
            StringWriter file = new StringWriter();
            // writeFile is static and writes to any PrintWriter, so the export is kept in memory
            // as text.
            MainWindowController.writeFile(new PrintWriter(file));
            return file.toString();
        });

        onFx(() -> {
            // Each carried value is set to something else, so only the import can bring back what
            // is asserted below; the mode is still 99 here.
            model.getFilterModel().getFilterItem(0).setFrequency(500);
            data.setAppData("97", 52, 0);
            data.setAppData("9d", 7, 0);
            data.setAppData("9a", 16, 0);
            data.setAppData("81", 1, 0);
            data.setAppData("84", 0, 0);

            // A line of a type that the file does not carry is passed over.
            MainWindowController controller = new MainWindowController(model);
            controller.getStage();
            controller.readFile(new BufferedReader(new StringReader(":ff 1 2\n" + exported)));
            assertEquals(-450, data.getAppData("97", 52));
            assertEquals(90, data.getAppData("99", 5));
            assertEquals(-700, data.getAppData("9d", 7));
            assertEquals(1500, data.getAppData("9a", 16));
            assertEquals(-3200, data.getAppData("81", 1));
            assertEquals(1, data.getAppData("84", 0));
            // The models are loaded again from what was read.
            assertEquals(90, model.getFilterModel().getFilterItem(0).getFrequency());
            assertEquals(-700, model.getStereoDrcModel().thresholdProperty().get());
            assertTrue(model.getEffectsModel().threeDEnableProperty().get());
        });
    }
}

/*
 * Opens the DRC and Effects windows through the main window's menu and commits values in their
 * fields, checking the group and index each value lands in. The DRC window's title and record
 * follow the mode: stereo edits group 9d and mono edits 9a. The first test leaves the program in
 * mono.
 */
package sure.miumax.dayton.controller;

import javafx.scene.control.CheckBox;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sure.miumax.dayton.FxSupport;
import sure.miumax.dayton.model.DataModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static sure.miumax.dayton.FxSupport.commit;
import static sure.miumax.dayton.FxSupport.lookup;
import static sure.miumax.dayton.FxSupport.onFx;

class SettingsWindowsTest
{
    private static final DataModel data = DataModel.getInstance();
    private static Stage stage;

    @BeforeAll
    static void start()
    {
        stage = FxSupport.startProgram();
    }

    @Test
    void drcWindowEditsTheRecordOfTheActiveMode()
    {
        Stage stereo = open("drcMenuItem", "DRC (Stereo)");
        onFx(() -> {
            assertEquals("0", ((TextField) lookup(stereo, "#thresholdField")).getText());
            commit(lookup(stereo, "#thresholdField"), "-900");
            commit(lookup(stereo, "#releaseField"), "1200");
            // Threshold goes to index 7 and release to index 16 of the stereo record; the mono
            // record keeps 0.
            assertEquals(-900, data.getAppData("9d", 7));
            assertEquals(1200, data.getAppData("9d", 16));
            assertEquals(0, data.getAppData("9a", 7));
            // The window is closed and the program switched to mono, so the next open shows the
            // mono record.
            stereo.close();
            ((ToggleButton) lookup(stage, "#monoButton")).fire();
        });

        Stage mono = open("drcMenuItem", "DRC (Mono)");
        onFx(() -> {
            ((CheckBox) mono.getScene().lookup("#enableCheckBox")).fire();
            commit(lookup(mono, "#ratioField"), "150");
            // Only the mono record takes the enable flag and the ratio, at indices 0 and 10.
            assertEquals(1, data.getAppData("9a", 0));
            assertEquals(150, data.getAppData("9a", 10));
            assertEquals(0, data.getAppData("9d", 0));
            mono.close();
        });
    }

    @Test
    void effectsWindowEditsTheThreeEffects()
    {
        Stage effects = open("effectsMenuItem", "Effects");
        onFx(() -> {
            assertEquals("-4500", ((TextField) lookup(effects, "#noiseSuppressorThresholdField")).getText());
            ((CheckBox) effects.getScene().lookup("#threeDCheckBox")).fire();
            commit(lookup(effects, "#noiseSuppressorThresholdField"), "-3000");
            commit(lookup(effects, "#bassHarmonicsField"), "4");
            // Each effect has its own group: the 3D flag is group 84 index 0, the noise suppressor
            // threshold 81 index 1, and bass harmonics 83 index 3.
            assertEquals(1, data.getAppData("84", 0));
            assertEquals(-3000, data.getAppData("81", 1));
            assertEquals(4, data.getAppData("83", 3));
            effects.close();
        });
    }

    /** Fires the menu item as a click on it does, and returns the window it opened. */
    private static Stage open(String menuItemId, String title)
    {
        // Menu items are not nodes of the scene, so they are found through the MenuBar's menus.
        // Only items directly under a menu are searched, and a missing id opens nothing, so the
        // null check below fails.
        onFx(() -> ((MenuBar) lookup(stage, ".menu-bar")).getMenus().stream()
                .flatMap(menu -> menu.getItems().stream())
                .filter(item -> menuItemId.equals(item.getId()))
                .findFirst().ifPresent(MenuItem::fire));
        Stage window = FxSupport.window(title);
        assertNotNull(window, title);
        return window;
    }
}

package sure.miumax.dayton.controller.utils;

import java.net.URL;

import javafx.scene.Parent;

/**
 * The panel counterpart of AbstractFxmlWindowController: a part of a window, loaded from FXML with
 * the subclass as its controller on the first getPanelRoot.
 */
public abstract class AbstractFxmlPanelController
{
    private final URL fxmlUrl;
    private Parent panelRoot;

    protected AbstractFxmlPanelController(URL fxmlUrl)
    {
        this.fxmlUrl = fxmlUrl;
    }

    public Parent getPanelRoot()
    {
        if (panelRoot == null)
        {
            panelRoot = AbstractFxmlWindowController.loadFxml(fxmlUrl, this);
            controllerDidLoadFxml();
        }
        return panelRoot;
    }

    /** Called once the @FXML fields are joined. */
    protected void controllerDidLoadFxml()
    {
    }
}

package sure.miumax.dayton.controller.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

/**
 * A window whose view is an FXML file with the subclass as its controller, so that the @FXML
 * fields and handlers of the subclass are joined. The FXML is loaded on the first getStage, not in
 * the constructor, so that a subclass has set its own fields before controllerDidLoadFxml runs.
 */
public abstract class AbstractFxmlWindowController
{
    private final URL fxmlUrl;
    private final Stage owner;
    private Stage stage;

    protected AbstractFxmlWindowController(URL fxmlUrl)
    {
        this(fxmlUrl, null);
    }

    protected AbstractFxmlWindowController(URL fxmlUrl, Stage owner)
    {
        this.fxmlUrl = fxmlUrl;
        this.owner = owner;
    }

    public Stage getStage()
    {
        if (stage == null)
        {
            Parent root = loadFxml(fxmlUrl, this);
            controllerDidLoadFxml();

            stage = new Stage();
            // An owned window stays above its owner and closes with it.
            if (owner != null)
                stage.initOwner(owner);
            stage.setScene(new Scene(root));
            stage.setOnCloseRequest(this::onCloseRequest);
            controllerDidCreateStage();
        }
        return stage;
    }

    public void openWindow()
    {
        getStage().show();
    }

    /** Called once the @FXML fields are joined, before the stage exists. */
    protected void controllerDidLoadFxml()
    {
    }

    /** Called once the stage exists, before it is first shown, so modality can still be set. */
    protected void controllerDidCreateStage()
    {
    }

    /** Consuming the event keeps the window open. */
    public void onCloseRequest(WindowEvent event)
    {
    }

    static Parent loadFxml(URL fxmlUrl, Object controller)
    {
        FXMLLoader loader = new FXMLLoader(fxmlUrl);
        loader.setController(controller);
        try
        {
            return loader.load();
        }
        catch (IOException e)
        {
            // The views ship inside the program, so a view that does not load is a broken build.
            throw new UncheckedIOException(e);
        }
    }
}

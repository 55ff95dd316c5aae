package sure.miumax.dayton;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs the program's windows in tests: each test class has a JVM of its own (see pom.xml), so the
 * toolkit is started once per class.
 */
public final class FxSupport
{
    private FxSupport()
    {
    }

    /** Starts the toolkit and the program as DaytonApplication.start does, returning its window. */
    public static Stage startProgram()
    {
        Platform.startup(() -> {});
        // Closing a test's window must not end the toolkit.
        Platform.setImplicitExit(false);
        onFx(() -> new DaytonApplication().start(new Stage()));
        // The main window is the one that shows the link status.
        return onFx(() -> Window.getWindows().stream()
                .filter(window -> window instanceof Stage && window.getScene().lookup("#linkStatusLabel") != null)
                .map(window -> (Stage) window).findFirst().orElse(null));
    }

    public static void onFx(Runnable action)
    {
        onFx(() -> {
            action.run();
            return null;
        });
    }

    public static <T> T onFx(Callable<T> action)
    {
        if (Platform.isFxApplicationThread())
            return call(action);
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try
            {
                result.complete(action.call());
            }
            catch (Throwable e)
            {
                result.completeExceptionally(e);
            }
        });
        try
        {
            return result.get(20, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    private static <T> T call(Callable<T> action)
    {
        try
        {
            return action.call();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** Waits until the condition holds, for at most ten seconds. */
    public static void await(String what, BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** Types the text into the field and commits it, as Enter does. */
    public static void commit(TextField field, String text)
    {
        field.setText(text);
        field.commitValue();
    }

    /** Fails unless the toolkit has ended: nothing handed to the FX thread runs any more. */
    public static void assertProgramEnded() throws InterruptedException
    {
        CountDownLatch ran = new CountDownLatch(1);
        Platform.runLater(ran::countDown);
        assertFalse(ran.await(2, TimeUnit.SECONDS), "the program still runs");
    }

    /** The showing window with this title, or null. */
    public static Stage window(String title)
    {
        return onFx(() -> Window.getWindows().stream()
                .filter(window -> window instanceof Stage && title.equals(((Stage) window).getTitle()))
                .map(window -> (Stage) window).findFirst().orElse(null));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Node> T lookup(Stage stage, String selector)
    {
        return onFx(() -> (T) stage.getScene().lookup(selector));
    }
}

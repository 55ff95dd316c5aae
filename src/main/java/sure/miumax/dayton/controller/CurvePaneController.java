package sure.miumax.dayton.controller;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

import sure.miumax.dayton.controller.utils.AbstractFxmlPanelController;
import sure.miumax.dayton.model.FilterItemModel;
import sure.miumax.dayton.model.FilterModel;
import sure.miumax.dayton.model.enums.FilterType;

/**
 * Draws the summed magnitude response of the enabled bands of the active EQ record, each band as
 * the standard biquad of its type at the device's sample rate, on a log frequency axis.
 */
public class CurvePaneController extends AbstractFxmlPanelController
{
    private static final double SAMPLE_RATE = 48000;
    private static final double MIN_FREQUENCY = 20;
    private static final double MAX_FREQUENCY = 20000;
    private static final double MAX_DB = 15;
    private static final double[] GRID_FREQUENCIES = {50, 100, 200, 500, 1000, 2000, 5000, 10000};

    private final FilterModel model;

    @FXML
    private Canvas curveCanvas;

    public CurvePaneController(FilterModel model)
    {
        super(CurvePaneController.class.getResource("/fxml/CurvePane.fxml"));

        this.model = model;
        // A load or a mode switch changes up to fifty values at once; the redraw is queued on the FX
        // thread, so it draws there whichever thread changed a band.
        ChangeListener<Object> redraw = (observable, oldValue, newValue) -> Platform.runLater(this::repaint);
        model.filterModeProperty().addListener(redraw);
        model.focusIndexProperty().addListener(redraw);
        for (FilterItemModel item : model.getItems().values())
        {
            item.enableProperty().addListener(redraw);
            item.typeProperty().addListener(redraw);
            item.frequencyProperty().addListener(redraw);
            item.qProperty().addListener(redraw);
            item.gainProperty().addListener(redraw);
        }
    }

    public void repaint()
    {
        GraphicsContext graphics = curveCanvas.getGraphicsContext2D();
        double width = curveCanvas.getWidth();
        double height = curveCanvas.getHeight();

        graphics.setFill(Color.web("#1d2430"));
        graphics.fillRect(0, 0, width, height);

        graphics.setLineWidth(1);
        graphics.setStroke(Color.web("#3a4556"));
        graphics.setFill(Color.web("#8592a6"));
        for (double frequency : GRID_FREQUENCIES)
        {
            double x = toX(frequency, width);
            graphics.strokeLine(x, 0, x, height);
            graphics.fillText(frequency >= 1000 ? (int) (frequency / 1000) + "k" : String.valueOf((int) frequency), x + 3, height - 4);
        }
        for (int db = -10; db <= 10; db += 5)
        {
            double y = toY(db, height);
            graphics.strokeLine(0, y, width, y);
            graphics.fillText(db + " dB", 4, y - 3);
        }

        graphics.setLineWidth(2);
        graphics.setStroke(Color.web("#4fc3f7"));
        graphics.beginPath();
        for (int x = 0; x <= width; x++)
        {
            double y = toY(getResponse(toFrequency(x, width)), height);
            if (x == 0)
                graphics.moveTo(x, y);
            else
                graphics.lineTo(x, y);
        }
        graphics.stroke();

        int focusIndex = model.getFocusIndex();
        if (focusIndex >= 0)
        {
            FilterItemModel item = model.getFilterItem(focusIndex);
            double x = toX(item.getFrequency(), width);
            double y = toY(getResponse(item.getFrequency()), height);
            graphics.setFill(Color.ORANGE);
            graphics.fillOval(x - 5, y - 5, 10, 10);
            graphics.fillText(String.valueOf(focusIndex + 1), x + 7, y - 7);
        }
    }

    /**
     * @return the summed response in dB of the enabled bands at this frequency in Hz.
     */
    public double getResponse(double frequency)
    {
        double response = 0;
        for (FilterItemModel item : model.getItems().values())
        {
            if (item.isEnable())
                response += getBandResponse(item, frequency);
        }
        return response;
    }

    /**
     * The biquads of the audio EQ cookbook: a peaking band with its gain and Q, a low-pass band
     * with its Q. The record holds Q x 1024 and the gain in hundredths of a dB.
     */
    private static double getBandResponse(FilterItemModel item, double frequency)
    {
        double w0 = 2 * Math.PI * item.getFrequency() / SAMPLE_RATE;
        double cos = Math.cos(w0);
        double alpha = Math.sin(w0) / (2 * item.getQ() / 1024.0);
        double[] b;
        double[] a;
        if (item.getType() == FilterType.LOW_PASS)
        {
            b = new double[]{(1 - cos) / 2, 1 - cos, (1 - cos) / 2};
            a = new double[]{1 + alpha, -2 * cos, 1 - alpha};
        }
        else
        {
            double amplitude = Math.pow(10, item.getGain() / 100.0 / 40);
            b = new double[]{1 + alpha * amplitude, -2 * cos, 1 - alpha * amplitude};
            a = new double[]{1 + alpha / amplitude, -2 * cos, 1 - alpha / amplitude};
        }
        double w = 2 * Math.PI * frequency / SAMPLE_RATE;
        return 20 * Math.log10(getMagnitude(b, w) / getMagnitude(a, w));
    }

    /** |c0 + c1 e^-jw + c2 e^-2jw| */
    private static double getMagnitude(double[] c, double w)
    {
        return Math.hypot(c[0] + c[1] * Math.cos(w) + c[2] * Math.cos(2 * w),
                c[1] * Math.sin(w) + c[2] * Math.sin(2 * w));
    }

    private static double toX(double frequency, double width)
    {
        return width * Math.log(frequency / MIN_FREQUENCY) / Math.log(MAX_FREQUENCY / MIN_FREQUENCY);
    }

    private static double toFrequency(double x, double width)
    {
        return MIN_FREQUENCY * Math.pow(MAX_FREQUENCY / MIN_FREQUENCY, x / width);
    }

    private static double toY(double db, double height)
    {
        return height / 2 - db / MAX_DB * (height / 2);
    }
}

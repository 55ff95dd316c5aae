package sure.miumax.dayton.controller.utils;

import javafx.beans.property.IntegerProperty;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.util.StringConverter;

/**
 * Shows an int value of a model in a text field in real units: the field reads value / scale, for
 * example a gain of 250 hundredths of a dB as "2.50" with a scale of 100 and "%.2f". The typed
 * value reaches the model on Enter or when the field loses focus; text that is no number puts the
 * model's value back in the field.
 */
public final class ScaledNumberField
{
    private ScaledNumberField()
    {
    }

    /** Shows the value as it is, a whole number. */
    public static void bind(TextField field, IntegerProperty property)
    {
        bind(field, property, 1, "%.0f");
    }

    public static void bind(TextField field, IntegerProperty property, double scale, String format)
    {
        TextFormatter<Number> formatter = new TextFormatter<>(new StringConverter<Number>()
        {
            @Override
            public String toString(Number value)
            {
                return value == null ? "" : String.format(format, value.intValue() / scale);
            }

            @Override
            public Number fromString(String text)
            {
                // The field is committed when it loses focus too. Text left as it was shown keeps
                // the exact value, which the rounded text may not give back (Q 21 shows 0.021).
                if (text.equals(toString(property.getValue())))
                    return property.getValue();
                return (int) Math.round(Double.parseDouble(text.trim()) * scale);
            }
        });
        field.setTextFormatter(formatter);
        formatter.valueProperty().bindBidirectional(property);
    }
}

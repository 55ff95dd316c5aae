package sure.miumax.dayton.service;

import java.util.ArrayList;
import java.util.List;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.serial.Serial;

/**
 * Connects to the device, then reads its values. Trying the ports can take half a second each, so
 * it runs off the FX thread; what follows changes models that the window is bound to, so it runs
 * on the FX thread once a port has answered.
 */
public class UpgradeService extends Service<Boolean>
{
    /**
     * Names one more port to try. Serial.getSerialList lists none on Linux, so there the device,
     * or the stand-in of stubs/, is given here.
     */
    public static final String PORT_VARIABLE = "DAYTON_SERIAL_PORT";

    private static final int BAUD = 115200;

    @Override
    protected Task<Boolean> createTask()
    {
        return new Task<>()
        {
            @Override
            protected Boolean call()
            {
                List<String> ports = new ArrayList<>(Serial.getSerialList());
                String namedPort = System.getenv(PORT_VARIABLE);
                if (namedPort != null)
                    ports.add(namedPort);

                for (String port : ports)
                {
                    try
                    {
                        if (Serial.getInstance().connectToSerialPort(port, BAUD))
                            return true;
                    }
                    catch (SerialPortInvalidPortException e)
                    {
                        // A named port that does not exist, such as the stand-in's link while it is
                        // not running, answers no more than a silent one.
                        System.out.println(port + " " + e.getMessage());
                    }
                }
                return false;
            }
        };
    }

    @Override
    protected void succeeded()
    {
        AppModel model = AppModel.getInstance();
        if (getValue())
        {
            model.getDeviceModel().setConnected(true);
            model.initDevice();
        }
        else
        {
            // No port answered, so there is no link for initDevice to read through; the notice
            // gives its failure text.
            model.getNoticeModel().setNotice("Initialization Failure. Please Re-Connect.");
            model.getNoticeModel().setNoticeDone(true);
        }
    }
}

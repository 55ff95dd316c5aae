/*
 * Manages one serial connection through jSerialComm as a process-wide singleton, turning
 * space-separated hex strings into bytes and waiting for the device's reply. openPort starts a
 * ReadThread that collects incoming bytes, stores them as rx and runs checkData. checkData matches
 * the reply against the last tx, copies returned settings into DataModel and raises the checked
 * flag. writeString, synchronized so commands do not overlap, clears that flag, writes, and polls
 * it. connectToSerialPort opens the port and sends a probe; on acknowledgement it starts a
 * MonitorThread that repeats the probe every 500 ms and closes the port when the probe goes
 * unanswered.
 */
package sure.miumax.dayton.serial;

import com.fazecast.jSerialComm.SerialPort;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;

import sure.miumax.dayton.model.AppModel;
import sure.miumax.dayton.model.DataModel;
import sure.miumax.dayton.model.enums.Command;

public class Serial {
    private static Serial serial;

    public static Serial getInstance() {
        if(serial == null) {
            serial = new Serial();
        }
        return serial;
    }

    private Serial() {
    }

    private SerialPort serialPort;

    /**
     * Holds the last command passed to writeString; checkData splits it to find the command code
     * (third token) that a single-token reply must echo.
     */
    private String tx = null;

    public void setTx(String tx) {
        this.tx = tx;
        // Logging uses the port name when a port is held. Without one the command is still logged,
        // and sendData then reports the failure.
        SerialPort port = serialPort;
        System.out.println((port != null ? port.getSystemPortName() : "") + " tx : " +  tx);
    }

    public String getTx() {
        return tx;
    }

    private String rx = null;

    public void setRx(String rx) {
        this.rx = rx;
        SerialPort port = serialPort;
        System.out.println((port != null ? port.getSystemPortName() : "") + " rx : " +  rx);
    }

    public String getRx() {
        return rx;
    }

    /**
     * checkData sets this on the reader thread, and sendData polls it on the caller's thread.
     */
    private boolean checked = false;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public static List<String> getSerialList() {
        return Stream.of(SerialPort.getCommPorts()).filter(Serial::isUsb).map(SerialPort::getSystemPortName).collect(Collectors.toList());
    }

    public boolean connectToSerialPort(String portName, int baud) {
        System.out.println();
        System.out.println("Try " + portName);

        // openPort must come first so the reader thread is running before the probe is written.
        // The monitor starts only once the probe has been acknowledged, within its one retry.
        if (openPort(portName, baud) && writeString("a5 5a 00 00 16 ")) {
            new MonitorThread().start();

            return true;
        } else {
            // If the port had opened, clearing the field also ends its reader loop, which then
            // sets the connected flag to false.
            closePort();

            return false;
        }
    }

    public boolean openPort(String portName, int baud) {
        // The field is replaced even if opening then fails; connectToSerialPort's closePort clears
        // it again.
        serialPort = SerialPort.getCommPort(portName);
        // jSerialComm parameters: 8 data bits, one stop bit, parity 0 (none).
        if (serialPort.setComPortParameters(baud, 8, 1, 0)) {
            if (serialPort.openPort()) {
                // The reader is created after the field is assigned, because its own port field
                // copies serialPort when it is constructed.
                new ReadThread().start();
                System.out.println(portName + " OPEN TRUE");

                return true;
            }
        }

        System.out.println(portName + " OPEN FALSE");

        return false;
    }

    public void closePort() {
        if (checkPort()) {
            serialPort.closePort();
            serialPort = null;
        }
    }

    // Sends the command, retrying once if no acknowledgement arrives
    public synchronized boolean writeString(String command) {
        setTx(command);
        // The || short-circuits, so the command is written a second time only when the first
        // attempt returned false.
        return sendData(command) || sendData(command);
    }

    private boolean sendData(String command) {
        // Cleared before writing so that only a reply processed after this point counts as the
        // acknowledgement.
        setChecked(false);

        if (checkPort()) {
            byte[] data = convertFrom(command);
            if (serialPort.writeBytes(data, data.length) != -1) {
                // i runs 0..50, so each attempt waits at most 51 sleeps of 5 ms, about 255 ms, and
                // stops early once checked turns true.
                for (int i = 0; i <= 50; i++) {
                    if (!isChecked()) {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                }

                return isChecked();
            } else {
                // 에러 발생

                closePort();

                // A failed write (-1 from writeBytes) has closed the port and cleared the field,
                // so the retry in writeString finds no port and also returns false.
                return false;
            }
        }

        return false;
    }

    private boolean checkPort() {
        return serialPort != null;
    }

    /**
     * Formats each byte as two lowercase hex digits and a space. b & 255 removes sign extension,
     * so (byte) 0xa5, which is -91, prints as a5 rather than ffffffa5; bytes {0xa5, 0x16} give "a5
     * 16 ", the same shape as the command strings.
     */
    private String convertFrom(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();

        for (byte b : data) {
            stringBuilder.append(String.format("%02x ", b & 255));
        }

        return stringBuilder.toString();
    }

    /**
     * Each token is parsed in base 16 and narrowed to a byte, so a5 becomes 165 and then -91.
     * String.split drops the trailing empty token left by a final space, but a doubled space
     * yields an empty token, and parseInt then throws NumberFormatException.
     */
    private byte[] convertFrom(String command) {
        String[] datas = command.split(" ");

        byte[] bytes = new byte[datas.length];
        for (int i = 0; i < datas.length; i++) {
            bytes[i] = (byte) Integer.parseInt(datas[i], 16);
        }

        return bytes;
    }

    /**
     * On Windows any name containing COM passes. On macOS the system name must contain cu., and
     * both the system and descriptive names must contain usb or USB. On any other OS no port
     * passes.
     */
    private static boolean isUsb(SerialPort serialPort) {
        System.out.println("====>" + serialPort.getSystemPortName() + " " + serialPort.getDescriptivePortName());

        String os = System.getProperty("os.name").toLowerCase();
        if (os.contains("win")) {
            return serialPort.getSystemPortName().contains("COM");
        } else if (os.contains("mac")) {
            return serialPort.getSystemPortName().contains("cu.") && (serialPort.getSystemPortName().contains("usb") || serialPort.getSystemPortName().contains("USB")) && (serialPort.getDescriptivePortName().contains("usb") || serialPort.getDescriptivePortName().contains("USB"));
        } else {
            return false;
        }
    }

    /**
     * Two reply shapes are recognised. A single-token reply is an acknowledgement that must equal
     * the command code tx[2], unless that code is 00 (SYSTEM_GetVersion), which only a full frame
     * can answer. A longer reply counts as a frame when its token count minus 5 equals the length
     * byte rx[3]; for example, with 12 tokens rx[3] must be 07. Anything else leaves checked
     * unchanged.
     */
    private void checkData() {
        String[] tx = getTx().split(" ");
        String[] rx = getRx().split(" ");

        if (rx.length == 1 && !tx[2].equals("00")) {
            // 수신 성공
            setChecked(rx[0].equals(tx[2]));
        } else if (rx.length > 3 && rx.length - 5 == Integer.parseInt(rx[3], 16)) {
            // Value slot n is read from rx[5 + 2n] (low) and rx[6 + 2n] (high), joined high first
            // into one hex number: rx[5] = 34 and rx[6] = 12 give 0x1234, which is 4660.
            switch (rx[2]) {
                case Command.SYSTEM_GetVersion:
                    // The version reply must match this exact string. The return skips the
                    // setChecked(true) below, so a mismatch leaves checked false.
                    setChecked(getRx().equals("a5 5a 00 07 03 02 18 07 01 24 00 16 "));
                    return;
                case Command.SYSTEM_DAC0:
                    DataModel.getInstance().setAppData(Command.SYSTEM_DAC0, 2, Integer.parseInt(rx[10] + rx[9], 16));
                    DataModel.getInstance().setAppData(Command.SYSTEM_DAC0, 3, Integer.parseInt(rx[12] + rx[11], 16));
                    DataModel.getInstance().setAppData(Command.SYSTEM_DAC0, 4, Integer.parseInt(rx[14] + rx[13], 16));
                    DataModel.getInstance().setAppData(Command.SYSTEM_DAC0, 7, Integer.parseInt(rx[20] + rx[19], 16));
                    break;
                case Command.SYSTEM_DAC1:
                    DataModel.getInstance().setAppData(Command.SYSTEM_DAC1, 2, Integer.parseInt(rx[10] + rx[9], 16));
                    DataModel.getInstance().setAppData(Command.SYSTEM_DAC1, 3, Integer.parseInt(rx[12] + rx[11], 16));
                    break;
                case Command.INMUSIC_NoiseSuppressor:
                    DataModel.getInstance().setAppData(Command.INMUSIC_NoiseSuppressor, 0, Integer.parseInt(rx[6] + rx[5], 16));
                    // The (short) cast makes the 16-bit value signed: fffe is 65534 and is stored
                    // as -2.
                    DataModel.getInstance().setAppData(Command.INMUSIC_NoiseSuppressor, 1, (short) Integer.parseInt(rx[8] + rx[7], 16));
                    DataModel.getInstance().setAppData(Command.INMUSIC_NoiseSuppressor, 2, Integer.parseInt(rx[10] + rx[9], 16));
                    DataModel.getInstance().setAppData(Command.INMUSIC_NoiseSuppressor, 3, Integer.parseInt(rx[12] + rx[11], 16));
                    DataModel.getInstance().setAppData(Command.INMUSIC_NoiseSuppressor, 4, Integer.parseInt(rx[14] + rx[13], 16));
                    break;
                case Command.INMUSIC_MVBass:
                    DataModel.getInstance().setAppData(Command.INMUSIC_MVBass, 0, Integer.parseInt(rx[6] + rx[5], 16));
                    DataModel.getInstance().setAppData(Command.INMUSIC_MVBass, 1, Integer.parseInt(rx[8] + rx[7], 16));
                    DataModel.getInstance().setAppData(Command.INMUSIC_MVBass, 2, Integer.parseInt(rx[10] + rx[9], 16));
                    DataModel.getInstance().setAppData(Command.INMUSIC_MVBass, 3, Integer.parseInt(rx[12] + rx[11], 16));
                    break;
                case Command.INMUSIC_MV3D:
                    DataModel.getInstance().setAppData(Command.INMUSIC_MV3D, 0, Integer.parseInt(rx[6] + rx[5], 16));
                    DataModel.getInstance().setAppData(Command.INMUSIC_MV3D, 1, Integer.parseInt(rx[8] + rx[7], 16));
                    break;
                case Command.MIX_MusicGain1:
                    DataModel.getInstance().setAppData(Command.MIX_MusicGain1, 0, Integer.parseInt(rx[6] + rx[5], 16));
                    DataModel.getInstance().setAppData(Command.MIX_MusicGain1, 1, Integer.parseInt(rx[8] + rx[7], 16));
                    DataModel.getInstance().setAppData(Command.MIX_MusicGain1, 2, Integer.parseInt(rx[10] + rx[9], 16));
                    break;
                case Command.MIX_MusicGain2:
                    DataModel.getInstance().setAppData(Command.MIX_MusicGain2, 0, Integer.parseInt(rx[6] + rx[5], 16));
                    DataModel.getInstance().setAppData(Command.MIX_MusicGain2, 1, Integer.parseInt(rx[8] + rx[7], 16));
                    DataModel.getInstance().setAppData(Command.MIX_MusicGain2, 2, Integer.parseInt(rx[10] + rx[9], 16));
                    break;
                // Slot 1 and each band's last slot combine their two bytes differently. The high
                // byte is read as a signed byte and multiplied by 100, and the low byte divided by
                // 2.56 and rounded to two decimals is added; the sum is truncated toward zero.
                // High fe (-2) with low 80 (50.00) gives -150, while high fe with low 01 gives
                // -199.61, stored as -199.
                case Command.OUT_PlayEQ:
                    // Mode Value
                    DataModel.getInstance().setAppData(Command.OUT_PlayEQ, 1,
                            (int) ((byte) Integer.parseInt(rx[8], 16) * 100 + BigDecimal.valueOf(Integer.parseInt(rx[7], 16) / 2.56).setScale(2, RoundingMode.HALF_UP).doubleValue()));

                    // Param Value
                    for (int index = 0; index < 10; index++) {
                        // Band i fills slots 3 + 5i to 7 + 5i from tokens 11 + 10i to 20 + 10i, so
                        // band 9 reads up to rx[110] and the frame needs at least 111 tokens.
                        DataModel.getInstance().setAppData(Command.OUT_PlayEQ, (3 + index * 5), Integer.parseInt(rx[12 + index * 10] + rx[11 + index * 10], 16));
                        DataModel.getInstance().setAppData(Command.OUT_PlayEQ, (4 + index * 5), Integer.parseInt(rx[14 + index * 10] + rx[13 + index * 10], 16));
                        DataModel.getInstance().setAppData(Command.OUT_PlayEQ, (5 + index * 5), Integer.parseInt(rx[16 + index * 10] + rx[15 + index * 10], 16));
                        DataModel.getInstance().setAppData(Command.OUT_PlayEQ, (6 + index * 5), Integer.parseInt(rx[18 + index * 10] + rx[17 + index * 10], 16));
                        DataModel.getInstance().setAppData(Command.OUT_PlayEQ, (7 + index * 5),
                                (int) ((byte) Integer.parseInt(rx[20 + index * 10], 16) * 100 + BigDecimal.valueOf(Integer.parseInt(rx[19 + index * 10], 16) / 2.56).setScale(2, RoundingMode.HALF_UP).doubleValue()));
                    }
                    break;
                // Uses the same layout and conversions as OUT_PlayEQ.
                case Command.OUT_RecEQ:
                    DataModel.getInstance().setAppData(Command.OUT_RecEQ, 1,
                            (int) ((byte) Integer.parseInt(rx[8], 16) * 100 + BigDecimal.valueOf(Integer.parseInt(rx[7], 16) / 2.56).setScale(2, RoundingMode.HALF_UP).doubleValue()));

                    for (int index = 0; index < 10; index++) {
                        DataModel.getInstance().setAppData(Command.OUT_RecEQ, (3 + index * 5), Integer.parseInt(rx[12 + index * 10] + rx[11 + index * 10], 16));
                        DataModel.getInstance().setAppData(Command.OUT_RecEQ, (4 + index * 5), Integer.parseInt(rx[14 + index * 10] + rx[13 + index * 10], 16));
                        DataModel.getInstance().setAppData(Command.OUT_RecEQ, (5 + index * 5), Integer.parseInt(rx[16 + index * 10] + rx[15 + index * 10], 16));
                        DataModel.getInstance().setAppData(Command.OUT_RecEQ, (6 + index * 5), Integer.parseInt(rx[18 + index * 10] + rx[17 + index * 10], 16));
                        DataModel.getInstance().setAppData(Command.OUT_RecEQ, (7 + index * 5),
                                (int) ((byte) Integer.parseInt(rx[20 + index * 10], 16) * 100 + BigDecimal.valueOf(Integer.parseInt(rx[19 + index * 10], 16) / 2.56).setScale(2, RoundingMode.HALF_UP).doubleValue()));
                    }
                    break;
                // Only slots 0, 7, 10, 13 and 16 are read; the tokens in between are skipped.
                case Command.OUT_PlayDRC:
                    DataModel.getInstance().setAppData(Command.OUT_PlayDRC, 0, Integer.parseInt(rx[6] + rx[5], 16));
                    DataModel.getInstance().setAppData(Command.OUT_PlayDRC, 7, (short) Integer.parseInt(rx[20] + rx[19], 16));
                    DataModel.getInstance().setAppData(Command.OUT_PlayDRC, 10, Integer.parseInt(rx[26] + rx[25], 16));
                    DataModel.getInstance().setAppData(Command.OUT_PlayDRC, 13, Integer.parseInt(rx[32] + rx[31], 16));
                    DataModel.getInstance().setAppData(Command.OUT_PlayDRC, 16, Integer.parseInt(rx[38] + rx[37], 16));
                    break;
                case Command.OUT_RecDRC:
                    DataModel.getInstance().setAppData(Command.OUT_RecDRC, 0, Integer.parseInt(rx[6] + rx[5], 16));
                    DataModel.getInstance().setAppData(Command.OUT_RecDRC, 7, (short) Integer.parseInt(rx[20] + rx[19], 16));
                    DataModel.getInstance().setAppData(Command.OUT_RecDRC, 10, Integer.parseInt(rx[26] + rx[25], 16));
                    DataModel.getInstance().setAppData(Command.OUT_RecDRC, 13, Integer.parseInt(rx[32] + rx[31], 16));
                    DataModel.getInstance().setAppData(Command.OUT_RecDRC, 16, Integer.parseInt(rx[38] + rx[37], 16));
                    break;
                case Command.OUT_Phase:
                    DataModel.getInstance().setAppData(Command.OUT_Phase, 0, Integer.parseInt(rx[6] + rx[5], 16));
                    DataModel.getInstance().setAppData(Command.OUT_Phase, 1, Integer.parseInt(rx[8] + rx[7], 16));
                    break;
                // SAVE carries nothing to store; like any frame whose code matches no case, it
                // only marks the command acknowledged below.
                case Command.SAVE:
                    break;
            }

            setChecked(true);
        }
    }

    // Rethrows a checked exception from run() without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each throw site, so callers need no throws clause;
        // the method always throws and never returns.
        throw (T) thrown;
    }

    /**
     * Runs until serialPort is cleared or bytesAvailable returns -1, which jSerialComm returns
     * when the port is not open.
     */
    private class ReadThread extends Thread {
        // The port this reader was started for. The monitor may close the port and clear the
        // field while a read is under way, so the reads go through this reference.
        private final SerialPort port = serialPort;

        @Override
        public void run() {
            try {
                while (checkPort() && port.bytesAvailable() != -1) {
                    // 수신 데이터 추출
                    Thread.sleep(10);

                    // 추출 할 데이터가 있는 경우
                    if (checkPort()) {
                        if (port.bytesAvailable() > 0) {
                            // 데이터 추출 및 정리
                            byte[] received = new byte[0];

                            byte[] readBuffer = new byte[2048];
                            // Keeps reading, with 10 ms pauses, while more bytes arrive, so a
                            // reply split across several arrivals becomes one rx string. Each pass
                            // copies received into a larger array.
                            while (port.bytesAvailable() > 0) {
                                // buffer 0.01초 만큼 대기
                                Thread.sleep(10);

                                // buffer 데이터 추출
                                // A port closed meanwhile reads -1, which counts as nothing read.
                                int bytesRead = Math.max(0, port.readBytes(readBuffer, readBuffer.length));
                                byte[] newArray = new byte[received.length + bytesRead];

                                System.arraycopy(received, 0, newArray, 0, received.length);
                                System.arraycopy(readBuffer, 0, newArray, received.length, bytesRead);
                                received = newArray;
                            }

                            // 데이터 해석
                            setRx(convertFrom(received));
                            // checkData runs on this thread, so the DataModel updates from replies
                            // happen here and not on the JavaFX thread.
                            checkData();
                        }
                    }
                }

                // closePort does nothing if the field is already cleared. The connected flag is
                // changed through Platform.runLater so that the change runs on the JavaFX
                // application thread.
                closePort();

                Platform.runLater(() -> AppModel.getInstance().getDeviceModel().setConnected(false));
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * Sends the probe every 500 ms while the port is held. writeString is synchronized, so a probe
     * never interleaves its tx and checked handling with another writeString call. If both
     * attempts go unanswered, the port is closed; that ends this loop and the reader, and the
     * reader then sets the connected flag to false.
     */
    private class MonitorThread extends Thread {
        @Override
        public void run() {
            try {
                while (checkPort() && serialPort.bytesAvailable() != -1) {
                    // Wait
                    Thread.sleep(500);

                    if (!writeString("a5 5a 00 00 16 ")) {
                        closePort();
                    }
                }
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
        }
    }
}

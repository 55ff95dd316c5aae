#!/usr/bin/env python3
"""A stand-in for the DSP amplifier, which is not rebuilt here.

It opens a pseudo-terminal, links its device to the path given on the command line and answers
the device's serial protocol there: it keeps each group's 16-bit values, answers reads with them,
stores writes and acknowledges them, answers the version frame, acknowledges save, and prints
each frame that it gets.

    python3 stubs/dsp_device.py /tmp/dsp-port
"""
import os
import pty
import signal
import sys
import tty

VERSION_REPLY = bytes.fromhex("a5 5a 00 07 03 02 18 07 01 24 00 16")
SAVE = 0xFD

# Values of its own, stored as the 16-bit words that go over the wire (low byte first).
memory = {
    0x09: [0] * 14,
    0x0A: [0] * 14,
    0x81: [1, -3000 & 0xFFFF, 2, 10, 300],
    0x83: [1, 80, 40, 2],
    0x84: [0, 60],
    0x8A: [1, 0, 8191],
    0x8B: [1, 0, 8191],
    0x98: [0, 0],
}
# An EQ record: index 1, then bands of on/off, type, frequency, Q x 1024 and gain, whose word is
# the mantissa byte then the signed exponent byte (gain in dB = exponent + mantissa / 256).
FREQUENCIES = [40, 80, 160, 315, 630, 1250, 2500, 5000, 10000, 18000]
for code, bands_on in ((0x97, 10), (0x99, 2)):
    memory[code] = [0, 0, 0]
    for band, frequency in enumerate(FREQUENCIES):
        memory[code] += [1 if band < bands_on else 0, 0, frequency, 1024, 0]
for code in (0x9D, 0x9A):
    memory[code] = [1, 200, 0, 724, 724, 0, 0, -1200 & 0xFFFF, 50, 50, 50, 5, 5, 5, 800, 800, 800, 4096, 4096]


def reply_for(frame):
    code, length, body = frame[2], frame[3], frame[4:-1]
    if code == 0x00:
        return VERSION_REPLY
    if code == SAVE:
        return bytes([SAVE])
    values = memory.setdefault(code, [])
    if length == 0:
        data = bytes([0]) + b"".join(value.to_bytes(2, "little") for value in values)
        return bytes([0xA5, 0x5A, code, len(data)]) + data + bytes([0x16])
    if length == 3:
        index, word = body[0], int.from_bytes(body[1:3], "little")
        values.extend([0] * (index + 1 - len(values)))
        values[index] = word
    elif length == 7:
        # A DRC triple: sub-index 4, 5, 6 or 7 carries indices 5-7, 8-10, 11-13 or 14-16.
        first = 5 + (body[0] - 4) * 3
        for k in range(3):
            values[first + k] = int.from_bytes(body[1 + 2 * k:3 + 2 * k], "little")
    return bytes([code])


def main():
    if len(sys.argv) != 2:
        sys.exit("usage: dsp_device.py PATH")
    link = sys.argv[1]
    signal.signal(signal.SIGTERM, lambda signum, frame: sys.exit(0))
    master, slave = pty.openpty()
    # Raw, so that no byte of a frame is changed or echoed by the terminal layer.
    tty.setraw(slave)
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)
    print("device at " + link + " -> " + os.ttyname(slave), flush=True)
    buffer = b""
    try:
        while True:
            buffer += os.read(master, 4096)
            while len(buffer) >= 5:
                start = buffer.find(b"\xa5\x5a")
                if start < 0:
                    buffer = b""
                    break
                buffer = buffer[start:]
                end = 5 + buffer[3]
                if len(buffer) < end:
                    break
                frame, buffer = buffer[:end], buffer[end:]
                print(frame.hex(" "), flush=True)
                os.write(master, reply_for(frame))
    except KeyboardInterrupt:
        pass
    finally:
        os.remove(link)


if __name__ == "__main__":
    main()

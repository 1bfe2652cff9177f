// Stand-in for the lamp (a device): a TCP server on port 8899 of one loopback address that
// splits the stream into frames (A9 LEN 01 00 OP ... CHK 5C), keeps the state the commands set
// and answers each frame it can tell from its bytes: 0x03 with the 32-byte calibration frame,
// every other known opcode with an exact echo. The blank 4-byte frames stay unanswered.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class LampStandIn {
    public static final int PORT = 8899;
    private static final byte START = (byte) 0xA9;
    private static final byte STOP = (byte) 0x5C;

    private final String bindAddress;
    private final int[][] calibration;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    private final List<byte[]> frames = new ArrayList<>();
    private byte[] channelData;
    private int allCali = -1;
    private final Map<Integer, Integer> intensities = new HashMap<>();
    private int presetProgram;
    private final Slot[] slots = new Slot[5];
    private String clock;
    private String staSsid;
    private String staPassword;
    private byte[] staSecurity;
    private int wlanMode = -1;
    private byte[] modeChange;
    private String apSsid;
    private byte[] lanIp;

    /** One user program slot (1..5) as the 0x15, 0x19 and 0x16 frames set it; times in minutes of the day. */
    public static class Slot {
        public boolean lunarSet;
        public int lunarcycle, lunar_phase, dusk_time, dawn_time, lunar_color;
        public int acclimation, start_percent, period_day;
        public final TreeMap<Integer, Point> points = new TreeMap<>();
        public boolean hasEffects;
        public final TreeMap<Integer, Effect> effects = new TreeMap<>();
    }

    public static class Point {
        public int minute_of_day, intensity;
        public byte[] channels;
    }

    public static class Effect {
        public int minute_of_day, effect_time, effect_type;
    }

    public LampStandIn(String bindAddress) {
        this(bindAddress, defaultCalibration());
    }

    /** calibration: 66 patterns of 12 values 0..4095; pattern n is read with index n + 1. */
    public LampStandIn(String bindAddress, int[][] calibration) {
        this.bindAddress = bindAddress;
        this.calibration = calibration;
        for (int i = 0; i < slots.length; i++)
            slots[i] = new Slot();
    }

    public static int[][] defaultCalibration() {
        int[][] table = new int[66][12];
        for (int p = 0; p < 66; p++)
            for (int c = 0; c < 12; c++)
                table[p][c] = ((p + 1) * 97 + c * 331) % 4096;
        return table;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(bindAddress), PORT));
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(serverSocket);
            }
        }, "lamp " + bindAddress);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        // the address is free only once the thread blocked in accept has let the socket go
        try {
            acceptThread.join(2000);
        } catch (InterruptedException ignored) {
        }
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                final Socket s = ss.accept();
                clients.add(s);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(s);
                    }
                }, "lamp " + bindAddress + " client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        byte[] buf = new byte[1024];
        int len = 0;
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            int n;
            while ((n = in.read(buf, len, buf.length - len)) != -1) {
                len += n;
                int pos = 0;
                while (true) {
                    while (pos < len && buf[pos] != START)
                        pos++;
                    if (len - pos < 2)
                        break;
                    int total = (buf[pos + 1] & 0xFF) + 3;
                    if (len - pos < total)
                        break;
                    if (buf[pos + total - 1] != STOP) {
                        pos++;
                        continue;
                    }
                    byte[] reply = onFrame(Arrays.copyOfRange(buf, pos, pos + total));
                    pos += total;
                    if (reply != null) {
                        out.write(reply);
                        out.flush();
                    }
                }
                // keep the unfinished frame (at most 257 bytes) at the front
                System.arraycopy(buf, pos, buf, 0, len - pos);
                len -= pos;
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            clients.remove(s);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Updates the state from one whole frame; returns the reply, or null when none is due. */
    private synchronized byte[] onFrame(byte[] f) {
        frames.add(f);
        // A9 LEN 01 00 OP ... CHK 5C: shorter frames (the blank A9 01 FF 5C) carry no opcode
        if (f.length < 7)
            return null;
        int end = f.length - 2;
        switch (f[4]) {
            case 0x03:
                int idx = f[5] & 0xFF;
                if (idx < 1 || idx > calibration.length)
                    return null;
                return calibrationFrame(idx);
            case 0x01:
                channelData = Arrays.copyOfRange(f, 5, 29);
                allCali = f[34] & 0xFF;
                break;
            case 0x10:
                intensities.put(f[5] & 0xFF, f[6] & 0xFF);
                break;
            case 0x15: {
                Slot sl = slots[f[5] - 1];
                sl.lunarSet = true;
                sl.lunarcycle = f[6];
                sl.lunar_phase = f[7];
                sl.dusk_time = f[8] * 60 + f[9];
                sl.dawn_time = f[10] * 60 + f[11];
                sl.lunar_color = f[12];
                break;
            }
            case 0x16: {
                Slot sl = slots[f[5] - 1];
                sl.hasEffects = f[6] == 1;
                if (!sl.hasEffects) {
                    sl.effects.clear();
                    break;
                }
                Effect e = new Effect();
                e.minute_of_day = f[9] * 60 + f[10];
                e.effect_time = f[11];
                e.effect_type = f[12];
                sl.effects.put((int) f[8], e);
                sl.effects.tailMap((int) f[7], false).clear();
                break;
            }
            case 0x18:
                presetProgram = f[5] & 0xFF;
                break;
            case 0x19: {
                Slot sl = slots[f[5] - 1];
                sl.acclimation = f[6] & 0xFF;
                sl.start_percent = f[11] & 0xFF;
                sl.period_day = f[12] & 0xFF;
                Point p = new Point();
                p.minute_of_day = f[9] * 60 + f[10];
                p.channels = Arrays.copyOfRange(f, 14, 38);
                p.intensity = f[38] & 0xFF;
                sl.points.put((int) f[8], p);
                sl.points.tailMap((int) f[7], false).clear();
                break;
            }
            case 0x1A:
                slots[f[5] - 1] = new Slot();
                break;
            case 0x1B:
                break;
            case 0x6E:
                clock = text(f, 6, end);
                break;
            case 0x71:
                apSsid = text(f, 6, 6 + f[5]);
                break;
            case 0x72:
                wlanMode = f[5] & 0xFF;
                break;
            case 0x78:
                modeChange = Arrays.copyOfRange(f, 5, 7);
                break;
            case 0x79:
                // both SSID commands put a length byte first; a frame without one is read whole
                staSsid = f[5] == end - 6 ? text(f, 6, end) : text(f, 5, end);
                break;
            case 0x7B:
                staSecurity = Arrays.copyOfRange(f, 5, 10);
                staPassword = text(f, 11, 11 + f[10]);
                break;
            case 0x7C:
                lanIp = Arrays.copyOfRange(f, 6, 6 + f[5]);
                break;
            default:
                return null;
        }
        return f;
    }

    private byte[] calibrationFrame(int idx) {
        byte[] f = new byte[32];
        f[0] = START;
        f[1] = 0x1D;
        f[2] = 0x01;
        f[4] = 0x03;
        f[5] = (byte) idx;
        int[] values = calibration[idx - 1];
        for (int c = 0; c < 12; c++) {
            // 2 bytes per value, big-endian (high byte first)
            f[6 + 2 * c] = (byte) (values[c] >> 8);
            f[7 + 2 * c] = (byte) values[c];
        }
        int sum = 0;
        for (int i = 1; i < 30; i++)
            sum += f[i];
        f[30] = (byte) -sum;
        f[31] = STOP;
        return f;
    }

    private static String text(byte[] f, int from, int to) {
        return new String(f, from, to - from, StandardCharsets.UTF_8);
    }

    public synchronized List<byte[]> getFrames() {
        return new ArrayList<>(frames);
    }

    /** The 24 channel bytes of the last 0x01 frame, or null. */
    public synchronized byte[] getChannelData() {
        return channelData;
    }

    /** all_CALI of the last 0x01 frame, -1 if none. */
    public synchronized int getAllCali() {
        return allCali;
    }

    /** The value the last 0x10 frame gave this channel, or null. */
    public synchronized Integer getIntensity(int channel) {
        return intensities.get(channel);
    }

    /** Program id of the last 0x18 frame, 0 if none. */
    public synchronized int getPresetProgram() {
        return presetProgram;
    }

    /** User program slot 1..5. */
    public synchronized Slot getSlot(int slot) {
        return slots[slot - 1];
    }

    /** yyyyMMddHHmmss of the last 0x6E frame, or null. */
    public synchronized String getClock() {
        return clock;
    }

    public synchronized String getStaSsid() {
        return staSsid;
    }

    public synchronized String getStaPassword() {
        return staPassword;
    }

    /** The bytes a, b, c, d, seccurity of the last 0x7B frame, or null. */
    public synchronized byte[] getStaSecurity() {
        return staSecurity;
    }

    /** The mode byte of the last 0x72 frame, -1 if none. */
    public synchronized int getWlanMode() {
        return wlanMode;
    }

    /** The bytes a, b of the last 0x78 frame, or null. */
    public synchronized byte[] getModeChange() {
        return modeChange;
    }

    public synchronized String getApSsid() {
        return apSsid;
    }

    /** The address bytes of the last 0x7C frame, or null. */
    public synchronized byte[] getLanIp() {
        return lanIp;
    }
}

package com.evveno.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Seed bytes read from an entropy device (blocking reads from the first device, others from the
 * fallback device), mixed through SHA-1 with the seed file, the time source and thread timing
 * when they are attached. Without either device the JDK's seed generator stands in.
 */
public class SeedingRandom {
    /** A clock whose low bits jitter between calls. */
    public interface TimeSource {
        long now();
    }

    /** The progress scale a reader is told of: PROGRESS_MAX when all bytes are read. */
    public static final int PROGRESS_MAX = 100000;

    private final String device;
    private final String fallbackDevice;
    private final MessageDigest pool;
    private ProgressListener progress;
    private PrintStream entropyLog;
    private TimeSource timeSource;
    private int timeSamples;
    private boolean localPool;
    private long counter;

    public SeedingRandom(String device, String fallbackDevice) {
        this.device = device;
        this.fallbackDevice = fallbackDevice;
        try {
            pool = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public static TimeSource defaultTimeSource() {
        return System::nanoTime;
    }

    /** True when an entropy device can be read. */
    public static boolean isSeedSourceAvailable() {
        return new File("/dev/urandom").canRead() || new File("/dev/random").canRead();
    }

    /** 20 seed bytes from the JDK when no device is there. */
    public static byte[] generateSeed() {
        return new SecureRandom().generateSeed(20);
    }

    public void setProgressBar(ProgressListener progress) {
        this.progress = progress;
    }

    public void setEntropyLog(PrintStream log) {
        this.entropyLog = log;
    }

    /** Mixes the content of a seed file (if there is one) into the pool. */
    public void addSeedFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return;
        }
        try {
            byte[] b = Files.readAllBytes(new File(path).toPath());
            synchronized (pool) {
                pool.update(b);
            }
            log("seed file " + path + ": " + b.length + " bytes");
        } catch (IOException e) {
            log("seed file " + path + " unreadable: " + e.getMessage());
        }
    }

    /** Mixes samples of the clock into every block of seed read. */
    public void addTimeSource(int samples, TimeSource source) {
        this.timeSamples = samples;
        this.timeSource = source;
    }

    /** Mixes thread scheduling jitter into every block of seed read. */
    public void attachLocalPool() {
        localPool = true;
    }

    /** Entropy the kernel reports, in bits (0 where it does not say). */
    public int availableBits() {
        try {
            return Integer.parseInt(new String(Files.readAllBytes(
                new File("/proc/sys/kernel/random/entropy_avail").toPath())).trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    public byte[] readEntropy(int n) {
        return readSeed(n, true);
    }

    public byte[] generateSeed(int n) {
        return readSeed(n, true);
    }

    public byte[] readBytes(int n) {
        return readSeed(n, true);
    }

    public byte[] readSeed(int n) {
        return readSeed(n, true);
    }

    /** n seed bytes; blocking reads the first device, otherwise the fallback device first. */
    public byte[] readSeed(int n, boolean blocking) {
        byte[] out = new byte[n];
        String first = blocking ? device : fallbackDevice, second = blocking ? fallbackDevice : device;
        String source = readDevice(first, out) ? first : readDevice(second, out) ? second : null;
        if (source == null) {
            System.arraycopy(new SecureRandom().generateSeed(n), 0, out, 0, n);
            source = "JDK seed generator";
        }
        synchronized (pool) {
            for (int off = 0; off < n; off += 20) {
                pool.update(longBytes(++counter));
                for (int i = 0; timeSource != null && i < Math.min(timeSamples, 64); ++i) {
                    pool.update(longBytes(timeSource.now()));
                }
                if (localPool) {
                    long t = System.nanoTime();
                    Thread.yield();
                    pool.update(longBytes(System.nanoTime() - t));
                }
                byte[] mix = pool.digest();
                pool.update(mix);
                for (int i = 0; i < 20 && off + i < n; ++i) {
                    out[off + i] ^= mix[i];
                }
                if (progress != null) {
                    progress.progress((long) Math.min(off + 20, n) * PROGRESS_MAX / n);
                }
            }
        }
        log(n + " seed bytes from " + source);
        return out;
    }

    private static boolean readDevice(String path, byte[] out) {
        if (path == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            int off = 0;
            while (off < out.length) {
                int r = in.read(out, off, out.length - off);
                if (r < 0) {
                    return false;
                }
                off += r;
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] longBytes(long v) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; ++i) {
            b[i] = (byte) (v >>> (8 * i));
        }
        return b;
    }

    private void log(String msg) {
        if (entropyLog != null) {
            entropyLog.println(msg);
        }
    }
}

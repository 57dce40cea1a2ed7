package GardaVex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the phone's sound output on a test host without a sound card: a mixer whose line
 * takes the synthesizer's samples at the speed they would play and drops them. Without it the
 * MIDI players (MusicPlayer) cannot be created here. Found through META-INF/services.
 */
public final class NullAudio extends MixerProvider implements InvocationHandler {

    /**
     * The anonymous subclass is needed because Mixer.Info's constructor is protected.
     */
    private static final Mixer.Info INFO = new Mixer.Info("null", "tests", "drops the sound", "1") {
    };

    /**
     * One proxy serves as both the mixer and its only line, since getLine returns the proxy
     * itself.
     */
    private final Object mixer = Proxy.newProxyInstance(NullAudio.class.getClassLoader(), new Class[] {Mixer.class, SourceDataLine.class}, this);
    private AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
    private boolean open;

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) mixer;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (name.equals("getMixerInfo"))
            return INFO;
        // Only source data lines are offered: a request is supported when its line class is
        // SourceDataLine or a supertype of it.
        if (name.equals("isLineSupported"))
            return ((Line.Info) args[0]).getLineClass().isAssignableFrom(SourceDataLine.class);
        if (name.equals("getLine"))
            return proxy;
        if (name.equals("getSourceLineInfo") || name.equals("getTargetLineInfo"))
            return new Line.Info[0];
        if (name.equals("getMaxLines"))
            return -1;
        // These names return Line[] on the mixer but Control[] for getControls, so the declared
        // return type picks the array.
        if (name.equals("getSourceLines") || name.equals("getTargetLines") || name.equals("getControls"))
            return method.getReturnType() == Line[].class ? new Line[0] : new javax.sound.sampled.Control[0];
        if (name.equals("open")) {
            // open() with no arguments keeps the last format. open(format, ...) replaces it.
            if (args != null && args.length > 0)
                format = (AudioFormat) args[0];
            open = true;
            return null;
        }
        if (name.equals("close")) {
            open = false;
            return null;
        }
        if (name.equals("isOpen") || name.equals("isRunning") || name.equals("isActive"))
            return open;
        if (name.equals("getFormat"))
            return format;
        if (name.equals("getBufferSize") || name.equals("available"))
            return 4096;
        if (name.equals("write")) {
            int length = ((Integer) args[2]).intValue();
            // Sleeps as long as the bytes would take to play, which paces the synthesizer as a
            // real line would. At 44100 Hz, 16-bit stereo (4-byte frames, 176400 bytes a second),
            // 4096 bytes sleep 23 ms. The sleep is never less than 1 ms.
            Thread.sleep(Math.max(1L, length * 1000L / (long) (format.getFrameSize() * format.getFrameRate())));
            return length;
        }
        // Object's own methods also reach the handler, so identity is answered here.
        if (name.equals("hashCode"))
            return System.identityHashCode(proxy);
        if (name.equals("equals"))
            return proxy == args[0];
        if (name.equals("toString"))
            return "null audio";
        // Any other method returns its primitive type's zero, because a null return for a
        // primitive result would throw NullPointerException on unboxing.
        Class<?> type = method.getReturnType();
        if (type == boolean.class)
            return false;
        if (type == int.class)
            return 0;
        if (type == long.class)
            return 0L;
        if (type == float.class)
            return 0f;
        return null;
    }
}

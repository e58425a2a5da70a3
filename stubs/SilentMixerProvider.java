import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in sound card, not part of the game: these machines have no audio device, so this mixer
 * hands out SourceDataLines that take the audio and drop it at the pace of its format. It lets
 * MicroEmulator's MIDI player open and start. On the test and run classpaths only.
 */
public class SilentMixerProvider extends MixerProvider implements InvocationHandler {
    static final Mixer.Info INFO = new Mixer.Info("Silent", "stubs", "drops all audio", "1") {
    };

    private AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
    private Integer bufferSize = Integer.valueOf(8820);
    private boolean open;
    private boolean running;

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) create(Mixer.class);
    }

    private static Object create(Class type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new SilentMixerProvider());
    }

    // one handler serves the mixer and each of its lines; what it does not know answers 0 or none
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        String name = method.getName();
        Class result = method.getReturnType();
        if (name.equals("equals")) {
            return Boolean.valueOf(proxy == args[0]);
        } else if (name.equals("getMixerInfo")) {
            return INFO;
        } else if (name.equals("isLineSupported")) {
            return Boolean.valueOf(((Line.Info) args[0]).getLineClass().isAssignableFrom(SourceDataLine.class));
        } else if (name.equals("getLine")) {
            return create(SourceDataLine.class);
        } else if (name.equals("getSourceLineInfo") || name.equals("getLineInfo")) {
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
            return result.isArray() ? (Object) new Line.Info[] {info} : info;
        } else if (name.equals("open") || name.equals("close")) {
            open = name.equals("open");
            if (args != null) {
                format = (AudioFormat) args[0];
                bufferSize = args.length > 1 ? (Integer) args[1] : bufferSize;
            }
        } else if (name.equals("isOpen")) {
            return Boolean.valueOf(open);
        } else if (name.equals("start") || name.equals("stop")) {
            running = name.equals("start");
        } else if (name.equals("isRunning")) {
            return Boolean.valueOf(running);
        } else if (name.equals("getFormat")) {
            return format;
        } else if (name.equals("getBufferSize")) {
            return bufferSize;
        } else if (name.equals("getMaxLines")) {
            return Integer.valueOf(-1);
        } else if (name.equals("write")) {
            Thread.sleep((long) (((Integer) args[2]).intValue() / format.getFrameSize() * 1000 / format.getFrameRate()));
            return args[2];
        }
        if (result.isArray()) {
            return java.lang.reflect.Array.newInstance(result.getComponentType(), 0);
        }
        return result == boolean.class ? Boolean.FALSE : result == int.class ? Integer.valueOf(0) : result == long.class ? (Object) Long.valueOf(0) : null;
    }
}

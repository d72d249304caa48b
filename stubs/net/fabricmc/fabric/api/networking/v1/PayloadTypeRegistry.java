// Stand-in for Fabric API's PayloadTypeRegistry; not Fabric's code.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/** The codecs of the payload types one direction of play traffic may carry. */
public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_2540> S2C = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_2540> C2S = new PayloadTypeRegistry<>();

    private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry<class_2540> playS2C() {
        return S2C;
    }

    public static PayloadTypeRegistry<class_2540> playC2S() {
        return C2S;
    }

    /**
     * Fabric's register returns the type and codec pair; this stub returns nothing.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException("Payload type " + id.id() + " is already registered");
        }
    }

    /** Encodes the payload with its registered codec into a fresh buffer and decodes it from there. */
    @SuppressWarnings("unchecked")
    static <T extends class_8710> T transmit(PayloadTypeRegistry<class_2540> direction, T payload) {
        class_9139<class_2540, T> codec = (class_9139<class_2540, T>) direction.codecs.get(payload.method_56479());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.method_56479().id() + " was never registered");
        }
        class_2540 buf = new class_2540();
        codec.encode(buf, payload);
        T received = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + payload.method_56479().id() + " left "
                    + buf.readableBytes() + " bytes unread");
        }
        return received;
    }
}

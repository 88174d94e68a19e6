/*
 * Registry of per-class encoders; the self-type T makes each registerEncoder return the concrete
 * registry, so calls can be chained.
 */
package encoding.config;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;

public interface EncoderRegistry<T extends EncoderRegistry<T>> {
    <U> T registerEncoder(Class<U> clazz, ObjectEncoder<? super U> dataEncoder);

    <U> T registerEncoder(Class<U> clazz, ValueEncoder<? super U> dataEncoder);
}

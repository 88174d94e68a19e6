package encoding.config;

import i5.e_2;
import i5.g_2;

public interface EncoderRegistry<T extends EncoderRegistry<T>> {
    <U> T registerEncoder(Class<U> clazz, e_2<? super U> dataEncoder);

    <U> T registerEncoder(Class<U> clazz, g_2<? super U> dataEncoder);
}

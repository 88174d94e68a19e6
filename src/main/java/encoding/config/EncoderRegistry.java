package encoding.config;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.ResourceEncoder;

public interface EncoderRegistry<T extends EncoderRegistry<T>> {
    <U> T registerEncoder(Class<U> clazz, Encoder<? super U> dataEncoder);

    <U> T registerEncoder(Class<U> clazz, ResourceEncoder<? super U> dataEncoder);
}

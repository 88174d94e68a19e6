/*
 * Hands an EncoderRegistry to code that registers its encoders on it.
 */
package encoding.config;

public interface EncoderConfigurator {
    void configure(EncoderRegistry<?> encoderRegistry);
}

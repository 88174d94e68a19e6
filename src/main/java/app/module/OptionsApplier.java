package app.module;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

/**
 * Package-private, so only types in app.module can name this interface directly.
 */
@Deprecated
interface OptionsApplier {
  /**
   * Applies this module's options to the given builder.
   */
  void applyOptions(Context ctx, GlideBuilder builder);
}

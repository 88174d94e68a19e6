package app.module;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

/**
 * Base module that applies no options and registers no components by default.
 */
public abstract class BaseModule extends ComponentModule implements OptionsApplier {
  /**
   * Returns true, so subclasses that don't override it keep manifest parsing enabled.
   */
  public boolean isManifestParsingEnabled() {
    return true;
  }

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
  }
}

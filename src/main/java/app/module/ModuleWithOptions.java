package app.module;

import android.content.Context;

import app.config.ComponentRegistry;
import app.config.ComponentSource;
import app.config.OptionsBuilder;

@Deprecated
public interface ModuleWithOptions extends ComponentRegistrar, OptionsApplier {
  /**
   * Redeclared so both methods are declared on this public type, not only on package-private
   * parents.
   */
  @Override
  void registerComponents(Context context, ComponentRegistry registry, ComponentSource source);

  @Override
  void applyOptions(Context context, OptionsBuilder builder);
}

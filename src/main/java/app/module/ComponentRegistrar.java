package app.module;

import android.content.Context;

import app.config.ComponentRegistry;
import app.config.ComponentSource;

/**
 * Package-private; outside app.module it is reached through ComponentModule or ModuleWithOptions.
 */
@Deprecated
interface ComponentRegistrar {
  void registerComponents(Context context, ComponentRegistry registry, ComponentSource source);
}

package app.module;

import android.content.Context;

import app.config.ComponentRegistry;
import app.config.ComponentSource;

/**
 * Base module whose component registration does nothing by default.
 */
public abstract class ComponentModule implements ComponentRegistrar {
  /**
   * Left non-final and empty; subclasses override it, otherwise the registry stays untouched.
   */
  @Override
  public void registerComponents(Context context, ComponentRegistry registry, ComponentSource source) {
  }
}

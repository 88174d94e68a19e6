package app.module;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;

/**
 * Base module whose component registration does nothing by default.
 */
public abstract class ComponentModule implements ComponentRegistrar {
  /**
   * Left non-final and empty; subclasses override it, otherwise the registry stays untouched.
   */
  @Override
  public void registerComponents(Context context, Registry registry, Glide glide) {
  }
}

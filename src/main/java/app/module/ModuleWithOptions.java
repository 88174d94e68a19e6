/*
 * Merges the two package-private callback interfaces into one public interface, redeclaring both
 * methods with identical signatures.
 */
package app.module;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

@Deprecated
public interface ModuleWithOptions extends ComponentRegistrar, OptionsApplier {
  @Override
  void registerComponents(Context context, Registry registry, Glide glide);

  @Override
  void applyOptions(Context context, GlideBuilder builder);
}

/*
 * Declares how a module adds components to a Glide Registry.
 */
package app.module;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;

@Deprecated
interface ComponentRegistrar {
  void registerComponents(Context context, Registry registry, Glide glide);
}

package bitmap.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import engine.ResourceHandle;

import load.LoadOptions;

import resource.LazyDrawableResource;

import util.Checks;

/**
 * A {@link Transcoder} that converts {@link android.graphics.Bitmap}s into
 * {@link android.graphics.drawable.BitmapDrawable}s using the given {@link android.content.res.Resources}.
 */
public class BitmapDrawableTranscoder implements Transcoder<Bitmap, BitmapDrawable> {
  public final Resources resources;

  public BitmapDrawableTranscoder(@NonNull Resources resources) {
    this.resources = Checks.checkNotNull(resources);
  }

  @Nullable
  @Override
  public ResourceHandle<BitmapDrawable> transcode(@NonNull ResourceHandle<Bitmap> toTranscode,
                                           @NonNull LoadOptions options) {
    // The options are not used. The bitmap handle is passed on together with the resources given
    // at construction.
    return LazyDrawableResource.obtain(resources, toTranscode);
  }
}

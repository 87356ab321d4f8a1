package transformation;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * The user avatar transformation: the picture is scaled to fill the avatar view and cut to the
 * circle inside it.
 */
public class AvatarTransformation extends CircleCrop {
}

package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

/**
 * Stand-in for android-gif-drawable, whose native decoder can't load on the JVM: it reads the GIF
 * asset and shows its first frame; it does not animate, so no listener is ever told of a loop's end.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        super(null, assets.open(assetName));
    }

    public void addAnimationListener(AnimationListener listener) {
    }
}

package app.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

//Loads pictures into image views through Glide
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    //Shows the placeholder until the picture at url is loaded
    public void loadImage(ImageView view, String cacheKey, String url, int width, int height, int radius, int size, boolean round, int placeholder, boolean fade) {
        Glide.with(context).load(url).signature(new StringSignature(cacheKey)).placeholder(placeholder).into(view);
    }
}

package com.cysaro.dronalite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

//The image view of thumbnails and profile pictures
public class ImageThumbLayout extends ImageView {

    public ImageThumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

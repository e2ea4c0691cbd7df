package com.selbevio.docdekho;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.squareup.picasso.Picasso;

/**
 * Shows a document's picture over the whole screen, from the given bitmap or else from the
 * webservice by its name, with a button that closes it.
 */
public class PhotoFullPopupWindow extends PopupWindow {

    public PhotoFullPopupWindow(Context ctx, int layout, View v, String imageUrl, Bitmap bitmap) {
        super(LayoutInflater.from(ctx).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = getContentView();
        ImageView photoView = view.findViewById(R.id.image);
        view.findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        if (bitmap != null) {
            photoView.setImageBitmap(bitmap);
        } else {
            Picasso.with(ctx).load(DocDekho.IMGURL + imageUrl).error(R.drawable.iccon_upload).into(photoView);
        }
        showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}

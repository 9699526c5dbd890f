/*
 * Decodes the picture at the intent's data Uri and shows it. On Done it writes the crop as a JPEG
 * at quality 90 to the Uri in the "output" extra, and returns RESULT_OK only when that write
 * succeeds. With the "square" extra it crops the largest centred square; otherwise it writes the
 * whole picture. Cancel, a failed decode and a failed write all finish without setting a result.
 */
package com.lorrilix.bollywoodfilms.imagecropper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.lorrilix.bollywoodfilms.R;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen: shows the picture and writes its crop, the largest centred square when asked
 * for a square, to the output Uri.
 */
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {

    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            // decodeStream returns null for data it cannot decode, and a null picture makes Done
            // finish without saving.
            picture = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ImageView) findViewById(R.id.iv_crop_image)).setImageBitmap(picture);
        findViewById(R.id.btn_crop_done).setOnClickListener(this);
        findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_crop_done && picture != null && save())
            setResult(RESULT_OK);
        finish();
    }

    private boolean save() {
        Bitmap crop = picture;
        if (getIntent().getBooleanExtra("square", false)) {
            int side = Math.min(picture.getWidth(), picture.getHeight());
            // For a 400 by 300 picture, the side is 300 and the square starts 50 pixels in from
            // the left edge and 0 from the top.
            crop = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
        }
        try (OutputStream out = getContentResolver().openOutputStream((Uri) getIntent().getParcelableExtra("output"))) {
            return crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

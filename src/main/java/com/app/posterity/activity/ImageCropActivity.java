/*
 * Shows the image at the path given in the "fileuri" extra in a Scissors CropView. On Crop it
 * writes the cropped region as a PNG into a Posteritycrop folder on external storage. The saved
 * file's absolute path goes back to the caller as the "filepath" extra with RESULT_OK; Cancel and
 * a failed save finish without setting a result.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.app.posterity.R;
import com.app.posterity.utils.FileUtils;
import com.app.posterity.utils.LogM;
import com.lyft.android.scissors2.CropView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageCropActivity extends BaseActivity {
  CropView crop_view;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_image_crop);
    LogM.e("log_tag","crop_1:"+System.currentTimeMillis()/1000);
    fileuri =getIntent().getStringExtra("fileuri");
    // A picked image that could not be copied comes without a path: closes as Cancel does.
    if (fileuri == null) {
      finish();
      return;
    }
    final File file=new File(fileuri);
    Uri uri = FileUtils.getUri(file);
    LogM.e("datastring",uri+"<=");
    crop_view = (CropView) findViewById(R.id.crop_view_oval);
    // Picasso loads the file with memory-cache reads and writes both turned off, so an image
    // rewritten at the same path is decoded fresh.
    Picasso.with(this).load(file).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).into(crop_view);
    // Scissors takes the ratio as width over height, so 1.05 makes the crop frame slightly wider
    // than tall.
    crop_view.setViewportRatio(1.05f);

    btnCrop = (Button) findViewById(R.id.btn_crop);
    btnCancle = (Button) findViewById(R.id.btn_cancle);

    // Created only if absent; mkdir makes just this last folder, inside the external storage root.
    final File dopplefolder = new File(Environment.getExternalStorageDirectory().getPath().toString() +"/Posteritycrop/");
    if (!dopplefolder.exists()) {
      dopplefolder.mkdir();
    }

    btnCancle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    btnCrop.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The crop keeps the source file's name, so cropping an image with the same name again
        // overwrites the earlier crop.
        final File saveFileTo = new File(dopplefolder, file.getName());

        // The crop is written in the background; the result is sent back only once it is saved,
        // and a failed save closes the screen without a result, as Cancel does.
        try {
          crop_view.extensions().crop().quality(100).format(Bitmap.CompressFormat.PNG).into(saveFileTo).get();
        } catch (Exception e) {
          e.printStackTrace();
          finish();
          return;
        }
        LogM.e("log_tag","crop_3:"+System.currentTimeMillis()/1000);

        // The path travels back as a plain string extra under "filepath" with RESULT_OK, which the
        // caller reads in onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("filepath", saveFileTo.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
      }
    });

    LogM.e("ImageFilepath","=>"+uri.getPath());
    LogM.e("log_tag","crop_2:"+System.currentTimeMillis()/1000);
  }

  public enum CropType {
    OVAL, SQAURE
  }

  Button btnCrop,btnCancle;
  String fileuri;
}

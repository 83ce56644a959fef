// Stand-in for the camera app's capture screen that CameraUtil starts with ACTION_IMAGE_CAPTURE.
// There is no camera here: it writes a plain grey placeholder photo (JPEG) to the EXTRA_OUTPUT
// file and returns RESULT_OK with that extra, as a finished capture does; without EXTRA_OUTPUT,
// or when the file cannot be written, it closes as cancelled.
package net.sourceforge.ralsario;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		setResult(RESULT_CANCELED);
		if (output != null) {
			Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.GRAY);
			try {
				FileOutputStream out = new FileOutputStream(output.getPath());
				try {
					photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
				Intent data = new Intent();
				data.putExtra(MediaStore.EXTRA_OUTPUT, output);
				setResult(RESULT_OK, data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}

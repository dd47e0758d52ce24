/*
 * Relay activity for saving a file. With the SAVE action it launches the intent passed in
 * "_save_intent" under request code 1, then copies the bytes from the "_save_uri" source into the
 * URI returned in the result. A toast reports success or failure, and the activity finishes after
 * any result.
 */
package com.oblalix.notifications.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.oblalix.notifications.R;
import com.oblalix.notifications.utils.UiUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ActivitySaveFile extends AppCompatActivity
{
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick, missing data, a null stream or an I/O error all fall through to the
		// error toast below.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null)
		{
			final Uri sourceUri = getIntent().getParcelableExtra("_save_uri");
			final Uri destUri = data.getData();

			if (sourceUri != null && destUri != null)
			{
				try
				{
					final InputStream is = getContentResolver().openInputStream(sourceUri);
					if (is != null)
					{
						final OutputStream os = getContentResolver().openOutputStream(destUri);

						if (os != null)
						{
							// Copies in 4096-byte chunks until read() returns -1; for example, a
							// 10,000-byte file takes writes of 4096, 4096 and 1808 bytes.
							final byte[] buffer = new byte[4096];
							int read;

							while ((read = is.read(buffer)) != -1)
							{
								os.write(buffer, 0, read);
							}

							os.flush();
							os.close();
							is.close();

							UiUtils.showSuccessToast(R.string.toast_save_success);
							finish();
							// Returns early so the error toast below runs only on failure paths.
							return;
						}
					}
				}
				catch (final FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (final IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		UiUtils.showErrorToast(R.string.toast_save_error);
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if ("com.oblalix.notifications.SAVE".equals(getIntent().getAction()))
		{
			final Intent sourceIntent = getIntent().getParcelableExtra("_save_intent");
			startActivityForResult(sourceIntent, 1);
		}
	}
}

/*
 * Shows a finished photo given by a URI in the launching intent and lets the user share it, step
 * back, or restart at the camera. Once write-storage permission is granted, it copies the photo
 * into a "yessnap" folder under the public Pictures directory. Both sharing and saving read the
 * file at the URI's path. Click and permission subscriptions all go into one CompositeDisposable,
 * which is cleared in onDestroy.
 */
package au.com.zaltenia.yesmoustache.result;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import au.com.zaltenia.yesmoustache.R;
import au.com.zaltenia.yesmoustache.main.MainActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding2.view.RxView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * There is no model for {@link ResultActivity}.<br />
 * There is no major heavyweight task being done on the screen.
 */
public class ResultActivity extends AppCompatActivity {
    /**
     * Extra key under which intent() stores the photo URI and onCreate reads it back.
     */
    public static final String URI = "pic_uri";

    /**
     * Builds the launch intent; Uri is Parcelable, so it travels as an extra.
     */
    public static Intent intent(Context c, Uri uri) {
        Intent i = new Intent(c, ResultActivity.class);
        i.putExtra(URI, uri);
        return i;
    }

    @BindView(R.id.image_result) ImageView result;
    @BindView(R.id.share) View share;
    @BindView(R.id.back) View back;
    @BindView(R.id.cancel) View cancel;

    CompositeDisposable compositeDisposable = new CompositeDisposable();

    private Uri uri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ButterKnife.bind(this);

        uri = getIntent().getParcelableExtra(URI);
        result.setImageURI(uri);

        // Each click stream hands its event to a method reference, which is why share and
        // goBackToCamera take an unused Object.
        compositeDisposable.add(RxView.clicks(share).subscribe(this::share));
        compositeDisposable.add(RxView.clicks(back).subscribe(__ -> finish()));
        compositeDisposable.add(RxView.clicks(cancel).subscribe(this::goBackToCamera));

        RxPermissions rxPermissions = new RxPermissions(this);
        // The permission is requested on every onCreate, and each grant writes a new copy named
        // from the current time in milliseconds, so earlier saves are not overwritten.
        compositeDisposable.add(rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        File externalPath = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        File folder = new File(externalPath, "yessnap");
                        // success stays true when the folder already exists; a failed mkdir skips
                        // the copy without any message.
                        boolean success = true;
                        if (!folder.exists()) {
                            success = folder.mkdir();
                        }
                        if (success) {
                            try {
                                copyFile(new File(uri.getPath()), new File(folder, "mo-" + System.currentTimeMillis() + ".jpg"));
                                Timber.d("Saved photo to the gallery");
                            } catch (IOException e) {
                                // Sharing still works after a failed save because it reads the
                                // original file, not the copy.
                                Snackbar.make(result, "There was a problem saving the photo to the gallery. You can still share it!", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }
                }));
    }

    /**
     * Copies in 512-byte chunks until read returns -1 at end of stream. Try-with-resources closes
     * both streams even on failure. The error is logged and rethrown so the caller can show its
     * Snackbar.
     */
    private void copyFile(File sourceFile, File destinationFile) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(sourceFile);
             FileOutputStream fileOutputStream = new FileOutputStream(destinationFile)) {

            byte[] buffer = new byte[512];
            int bufferSize;

            while ((bufferSize = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bufferSize);
            }
        } catch (IOException ex) {
            Timber.e(ex);
            throw ex;
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the click and permission subscriptions so none of them call back into the
        // destroyed activity.
        compositeDisposable.clear();
    }

    public void share(Object __) {
        // FileProvider turns the local file into a content URI under this authority, which
        // receiving apps can read; the path must fall inside the provider's configured paths.
        Uri origin = FileProvider.getUriForFile(
                this,
                "au.com.zaltenia.yesmoustache.fileprovider",
                new File(uri.getPath())
        );

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/png");
        i.putExtra(Intent.EXTRA_STREAM, origin);
        // Wrapping the send intent in a chooser lets the user pick the target app each time.
        i = Intent.createChooser(i, "Share your moustache via...");
        startActivity(i);
    }

    public void goBackToCamera(Object __) {
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK empties the current task, so the camera starts fresh and back
        // cannot return here or to earlier screens.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}

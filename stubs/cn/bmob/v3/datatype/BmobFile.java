// Stand-in for the Bmob SDK's BmobFile: an upload is a copy into <filesDir>/bmob/, and its URL is the copy's file:// URL.
package cn.bmob.v3.datatype;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

public class BmobFile {
    private final File mFile;
    private String mUrl;

    public BmobFile(File file) {
        mFile = file;
    }

    public void uploadblock(final UploadFileListener listener) {
        BmobException error = null;
        Context context = Bmob.getApplicationContext();
        try {
            if (context == null) throw new IllegalStateException("Bmob is not initialized");
            File dir = new File(context.getFilesDir(), "bmob");
            dir.mkdirs();
            File copy = new File(dir, UUID.randomUUID().toString().substring(0, 8) + "_" + mFile.getName());
            Files.copy(mFile.toPath(), copy.toPath());
            mUrl = "file://" + copy.getAbsolutePath();
        } catch (Exception e) {
            error = new BmobException(9016, "upload failed: " + e);
        }
        final BmobException e = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Progress is reported once, at 100, after the copy; the Bmob SDK reports it as the
            // upload goes on.
            if (e == null) listener.onProgress(100);
            listener.done(e);
        });
    }

    public String getFileUrl() {
        return mUrl;
    }
}

/*
 * Streams a file as an OkHttp request body and reports upload progress to a listener while
 * writing. contentLength reports the file size. writeTo copies the file to the sink in 1 KB
 * chunks. After each chunk is read and before it is written, it calls onProgressUpdate and
 * onProgressByte. It calls onFinish at end of file, or onError before rethrowing any failure.
 */
package com.app.posterity.API;

import com.app.posterity.utils.LogM;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody extends RequestBody {
    private File mFile;
    private UploadCallbacks mListener;
    private String mPath;

    private static final int DEFAULT_BUFFER_SIZE = 1024;

    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onProgressByte(long acualbyte, long totalbyte);

        void onError();

        void onFinish();
    }

    public ProgressRequestBody(final File file,  final  UploadCallbacks listener) {
        mFile = file;
        mListener = listener;
        LogM.e("path_reqestbody" , "" + mFile.getPath());
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public long contentLength() throws IOException {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long fileLength = mFile.length();
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        FileInputStream in = new FileInputStream(mFile);
        long uploaded = 0;

        try {
            int read;
            while ((read = in.read(buffer)) != -1) {

                uploaded += read;
                // The multiply happens in long before the int cast: 512 of 2048 bytes gives
                // 100*512/2048 = 25. A zero-length file never enters the loop, so this division
                // never runs for it.
                mListener.onProgressUpdate((int)(100 * uploaded / fileLength));
                mListener.onProgressByte(uploaded,fileLength);
                sink.write(buffer, 0, read);
            }
            mListener.onFinish();
        } catch (Exception e) {
            e.printStackTrace();
            in.close();
            mListener.onError();
            throw e;
        } finally {
            in.close();
        }
    }
}

// Stand-in for the QREader library (not served). The camera is a device: nothing is drawn on the
// surface, and a scanned text reaches the running reader's listener through scan(String).
package github.nisrulz.qreader;

import android.content.Context;
import android.view.SurfaceView;

public class QREader {
    private static QREader sRunning;
    private final QRDataListener mListener;
    private boolean mRunning;

    private QREader(QRDataListener listener) {
        mListener = listener;
    }

    /**
     * The camera's part: hands the text to the listener of the reader started last, while it runs.
     * Returns false when no reader is running.
     */
    public static boolean scan(String text) {
        QREader reader = sRunning;
        if (reader == null) {
            return false;
        }
        reader.mListener.onDetected(text);
        return true;
    }

    public void initAndStart(SurfaceView surfaceView) {
        start();
    }

    public boolean isCameraRunning() {
        return mRunning;
    }

    public void start() {
        mRunning = true;
        sRunning = this;
    }

    public void stop() {
        mRunning = false;
        if (sRunning == this) {
            sRunning = null;
        }
    }

    public void releaseAndCleanup() {
        stop();
    }

    public static class Builder {
        private final QRDataListener mListener;

        public Builder(Context context, SurfaceView surfaceView, QRDataListener listener) {
            mListener = listener;
        }

        public QREader build() {
            return new QREader(mListener);
        }
    }
}

/*
 * Runs a camera QR scanner on the fragment's surface view, submits a detected code to the server
 * and reacts to the result. On resume it registers on the app event bus and starts the camera once
 * camera permission is present; a later permission event retries. A detected code, while the
 * canMakeQRTransaction gate is open, closes the gate, stops the reader, vibrates and starts the
 * submit service behind a progress dialog. The outcome returns as a QRCodeEvent: a purchase opens
 * product confirmation, while other outcomes show a dialog whose OK goes home on success or
 * re-arms the scanner on failure. onStop unregisters from the bus and releases the reader.
 */
package sugar.dropfood.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

import org.greenrobot.eventbus.Subscribe;

import sugar.dropfood.R;
import sugar.dropfood.controller.event.PermissionEvent;
import sugar.dropfood.controller.event.QRCodeEvent;
import sugar.dropfood.controller.network.NetworkRequest;
import sugar.dropfood.util.AppRoute;
import sugar.dropfood.util.LogUtils;
import sugar.dropfood.util.PermissionUtils;
import sugar.dropfood.util.ViewUtils;
import sugar.dropfood.util.bus.AppBus;
import sugar.dropfood.view.BaseActivity;
import sugar.dropfood.view.BaseFragment;
import sugar.dropfood.view.activity.MainActivity;
import sugar.dropfood.view.dialog.SimpleConfirmationDialog;

/**
 * Implements the reader's QRDataListener and passes itself in initCamera, so decoded codes arrive
 * in onDetected.
 */
public class ScanFragment extends BaseFragment implements QRDataListener {

    private static final String TAG = ScanFragment.class.getSimpleName();

    private SurfaceView mSurfaceView;
    private QREader mQrReader;
    /**
     * The code most recently submitted, kept so a purchase result can pass it on to product
     * confirmation.
     */
    private String mQrBarCodeData;
    /**
     * Gate that lets one detection through until startCamera opens it again; onDetected closes it
     * before submitting.
     */
    private boolean canMakeQRTransaction;

    private FirebaseAnalytics mAnalytics;

    public ScanFragment() {
        this.mFragmentType = FragmentType.ScanFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = super.onCreateView(inflater, container, savedInstanceState);

        mAnalytics = FirebaseAnalytics.getInstance(getContext());

        mSurfaceView = mRootView.findViewById(R.id.fragment_qrbarcode_surface_view);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pairs with the unregister in onStop; the submit result and permission changes reach this
        // fragment only while it is registered.
        AppBus.register(this);

        LogUtils.d(TAG, "camera:resume");

        checkPermission();
    }

    @Override
    public void onStop() {
        AppBus.unregister(this);

        super.onStop();

        if (mQrReader != null) {
            mQrReader.releaseAndCleanup();
        }
    }

    /**
     * A camera grant reported on the bus, e.g. after the system prompt, reruns the setup; any
     * other result is ignored and the camera stays off.
     */
    @Subscribe
    public void onReceivePermission(PermissionEvent receivedPermission) {
        if (receivedPermission.isCameraGranted()) {
            checkPermission();
        }
    }

    /**
     * Called by the reader with each decoded value; empty values are ignored.
     */
    @Override
    public void onDetected(String qrBarCodeData) {
        LogUtils.d(TAG, "camera:scan[detected] " + qrBarCodeData);
        if (!TextUtils.isEmpty(qrBarCodeData)) {
            // Handling runs on the UI thread, where the gate is checked and cleared in one step,
            // so further detections of the same code find the gate closed and are dropped.
            mContext.runOnUiThread(() -> {
                if (canMakeQRTransaction) {
                    LogUtils.d(TAG, "camera -> submit qrdata");

                    canMakeQRTransaction = false;

                    // Scanning pauses while the request runs; startCamera restarts it if the
                    // submission fails.
                    mQrReader.stop();

                    vibrate();

                    mQrBarCodeData = qrBarCodeData;

                    displayProgressDialog();
                    NetworkRequest.startSubmitQRDataService(mContext, mQrBarCodeData);
                }
            });
        }
    }

    @Subscribe
    public void onReceiveSubmitQRCode(QRCodeEvent receivedEvent) {
        // Only submit results are handled; other QRCodeEvent kinds are ignored.
        if (receivedEvent.isSubmitQRCode()) {
            dismissProgressDialog();

            if (receivedEvent.isSuccess()) {
                if (receivedEvent.isBuyFood()) {
                    // The purchase path opens product confirmation with the server data and the
                    // scanned code, shows no dialog and leaves the gate closed.
                    AppRoute.openProductConfirmation(mContext, receivedEvent.getData(), mQrBarCodeData);
                } else {
                    if (mAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("label", "save_change");
                        mAnalytics.logEvent("save", bundle);
                    }
                    String message = receivedEvent.getMessage();
                    // A blank server message falls back to the default success text; the error
                    // branch below does the same with the default error text.
                    displayResultDialog(TextUtils.isEmpty(message) ? getString(R.string.scan_qr_code_success) : message, true);
                }
            } else {
                String message = receivedEvent.getMessage();
                displayResultDialog(TextUtils.isEmpty(message) ? mContext.getString(R.string.dialog_default_error_message) : message, false);
            }
        }
    }

    private void checkPermission() {
        // Without permission only a message is shown; the camera stays off until a PermissionEvent
        // reports the grant.
        if (PermissionUtils.checkCamera(mContext)) {
            LogUtils.d(TAG, "check:permission[camera] granted");

            initCamera();
        } else {
            PermissionUtils.showAppMessage(mContext, R.string.permission_camera_message);
        }
    }

    private void initCamera() {
        try {
            // A new reader is built on every call, once a reader still held from an earlier call
            // is released. If setup throws, the flag stays as it was, the camera stays off and
            // the user is told.
            if (mQrReader != null) {
                mQrReader.releaseAndCleanup();
            }
            mQrReader = new QREader.Builder(mContext, mSurfaceView, this).build();

            mQrReader.initAndStart(mSurfaceView);

            startCamera();
        } catch (Exception e) {
            ViewUtils.toast(mContext, R.string.dialog_default_error_message, ViewUtils.ToastType.FAILURE);
        }
    }

    private void startCamera() {
        // The gate opens before the running check, so a reader that is already running is also
        // re-armed for a new submission.
        canMakeQRTransaction = true;

        if (!mQrReader.isCameraRunning()) {
            mQrReader.start();
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 0 ms, vibrates 1000 ms, then stays off 1000 ms; the repeat index -1
        // plays it once.
        vibrator.vibrate(new long[]{0, 1000, 1000}, -1);
    }

    /**
     * These helpers cast the context, so the host must be a BaseActivity, or a ClassCastException
     * is thrown.
     */
    private void displayProgressDialog() {
        ((BaseActivity) mContext).displayProgressDialog();
    }

    private void dismissProgressDialog() {
        ((BaseActivity) mContext).dismissProgressDialog();
    }

    private void displayResultDialog(String message, boolean isSuccess) {
        int title;
        if (isSuccess) {
            title = R.string.dialog_title_completed;
        } else {
            title = R.string.dialog_error_title;
        }
        new SimpleConfirmationDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setOneButton(true)
                .setPositive(R.string.btn_ok, () -> {
                    // On success OK sends the user home through MainActivity, so that host is
                    // required here; on failure it reopens the gate and resumes scanning in place.
                    if (isSuccess) {
                        ((MainActivity) mContext).openHome();
                    } else {
                        startCamera();
                    }
                }).show();
    }
}

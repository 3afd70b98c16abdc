/*
 * Wraps the system FingerprintManager for one authentication at a time. startAuthenticate creates
 * a CancellationSignal that marks the current attempt, and every system callback is checked
 * against it so results of a cancelled or replaced attempt are dropped. Outcomes go to the
 * listener given to setFingerprintManager, which must be set before startAuthenticate, since it is
 * called without a null check. After an error the core either stops or, when stopOnError is false,
 * starts a new attempt before reporting the error.
 */
package com.wellebex.gesturepasswordgmu.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * 指纹识别：基于系统的 FingerprintManager
 */
public class FingerprintCore {

    private FingerprintManager mFingerprintManager;
    /** 正在进行的识别，null 表示没有在识别 */
    private CancellationSignal mCancellationSignal;
    private IFingerprintResultListener mResultListener;
    /** 识别出错后是否停止；否则重新开始识别 */
    private boolean mStopOnError;

    public interface IFingerprintResultListener {

        /** 指纹识别成功 */
        void onAuthenticateSuccess();

        /** 指纹不匹配 */
        void onAuthenticateFailed(int helpId);

        /** 指纹识别出错 */
        void onAuthenticateError(int errMsgId);

        /** 开始指纹识别是否成功 */
        void onStartAuthenticateResult(boolean isSuccess);
    }

    public FingerprintCore(Context context, boolean stopOnError) {
        // getSystemService can return null where the fingerprint feature is absent; the null
        // checks below and the catch in startAuthenticate cover that case.
        mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        mStopOnError = stopOnError;
    }

    public void setFingerprintManager(IFingerprintResultListener listener) {
        mResultListener = listener;
    }

    /** 是否有指纹硬件 */
    public boolean isSupport() {
        return mFingerprintManager != null && mFingerprintManager.isHardwareDetected();
    }

    /** 是否录入了指纹 */
    public boolean isHasEnrolledFingerprints() {
        return mFingerprintManager != null && mFingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isAuthenticating() {
        return mCancellationSignal != null;
    }

    public void startAuthenticate() {
        // A second call while an attempt is running does nothing and reports nothing.
        if (isAuthenticating()) {
            return;
        }
        CancellationSignal signal = new CancellationSignal();
        try {
            // If authenticate throws, including when no manager exists, the attempt is cleared and
            // false is reported instead of true.
            mCancellationSignal = signal;
            mFingerprintManager.authenticate(null, signal, 0, new AuthenticationCallback(signal), null);
            mResultListener.onStartAuthenticateResult(true);
        } catch (Exception e) {
            e.printStackTrace();
            mCancellationSignal = null;
            mResultListener.onStartAuthenticateResult(false);
        }
    }

    public void cancelAuthenticate() {
        if (mCancellationSignal != null) {
            // Setting the field to null makes any later callback for the cancelled attempt fail
            // the match below and be ignored.
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    private class AuthenticationCallback extends FingerprintManager.AuthenticationCallback {

        private CancellationSignal mSignal;

        AuthenticationCallback(CancellationSignal signal) {
            mSignal = signal;
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            if (mSignal != mCancellationSignal) {
                return;
            }
            // The attempt ends on success, so isAuthenticating is already false when the listener
            // runs.
            mCancellationSignal = null;
            mResultListener.onAuthenticateSuccess();
        }

        @Override
        public void onAuthenticationFailed() {
            if (mSignal != mCancellationSignal) {
                return;
            }
            // A fingerprint that doesn't match leaves the attempt running; -1 is passed because
            // the system gives no help id here.
            mResultListener.onAuthenticateFailed(-1);
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            if (mSignal != mCancellationSignal) {
                return;
            }
            mCancellationSignal = null;
            // With stopOnError false a new attempt starts before the error is reported, so the
            // listener sees onStartAuthenticateResult before onAuthenticateError.
            if (!mStopOnError) {
                startAuthenticate();
            }
            mResultListener.onAuthenticateError(errMsgId);
        }
    }
}

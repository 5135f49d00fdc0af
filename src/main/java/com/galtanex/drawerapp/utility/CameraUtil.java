/*
 * Turns the device torch on or off, logging each request before `setTorch` does the work. From API
 * 23 each call finds a camera with a flash and switches it through the camera service, keeping no
 * state between calls. On API 21 and 22, `mCamera` is opened by an "on" call and kept until the
 * matching "off" call releases it, so "off" has effect only after an earlier "on" on the same
 * instance.
 */
package com.galtanex.drawerapp.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

/**
 * Switches the torch for API 21 and above. From API 23 the camera service's torch mode is used on
 * the first camera with a flash; on 21 and 22 the camera is held open with the torch flash mode.
 * Failures are thrown to the caller.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraUtil {

    private final Context mContext;
    /**
     * Camera held open between an "on" and an "off" on API 21–22; null when no call on this
     * instance has it open.
     */
    private Camera mCamera;

    public CameraUtil(Context context) {
        this.mContext = context;
    }

    public void turnOnFlashLight() throws CameraAccessException {
        Log.d("CameraUtil", "[TORCH] on");
        setTorch(true);
    }

    public void turnOffFlashLight() throws CameraAccessException {
        Log.d("CameraUtil", "[TORCH] off");
        setTorch(false);
    }

    private void setTorch(boolean on) throws CameraAccessException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = getFlashCameraId(cameraManager);
            // Unchecked, so it is not among the declared throws, yet it still reaches the caller.
            if (cameraId == null) {
                throw new IllegalStateException("No camera with a flash");
            }
            cameraManager.setTorchMode(cameraId, on);
        } else if (on) {
            // Reused on repeated "on" calls, so the camera is opened only once.
            if (mCamera == null) {
                mCamera = Camera.open();
            }
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(parameters);
            mCamera.startPreview();
        } else if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
            mCamera.stopPreview();
            mCamera.release();
            // Cleared so that the next "on" opens the camera again.
            mCamera = null;
        }
    }

    private static String getFlashCameraId(CameraManager cameraManager) throws CameraAccessException {
        for (String id : cameraManager.getCameraIdList()) {
            // The key may yield null; `Boolean.TRUE.equals` treats that as no flash, and the first
            // flashed id in list order wins.
            Boolean hasFlash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (Boolean.TRUE.equals(hasFlash)) {
                return id;
            }
        }
        return null;
    }
}

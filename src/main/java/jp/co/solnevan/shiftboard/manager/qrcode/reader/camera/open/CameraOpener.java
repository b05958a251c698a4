/*
 * Opens a device camera through the legacy android.hardware.Camera API and hands back the camera
 * together with the index it was opened at. A negative id means "choose for me": the cameras are
 * scanned for the first back-facing one, and index 0 is used if none faces back. An explicit id is
 * opened as given. If the device reports no cameras, the result is null instead of a holder.
 */
package jp.co.solnevan.shiftboard.manager.qrcode.reader.camera.open;

import android.hardware.Camera;

/**
 * カメラを開く
 */
public final class CameraOpener {

	/**
	 * カメラ情報のホルダー
	 */
	public static final class CameraHolder {
		/** open したカメラ */
		public Camera camera;
		/** カメラ ID */
		public int cameraId;
	}

	/**
	 * デフォルトカメラを開く
	 *
	 * @return カメラ情報
	 */
	public static CameraHolder openDefaultCamera() {
		// Any negative value takes the automatic back-camera search path in openCamera.
		return openCamera(-1);
	}

	/**
	 * 指定 ID に該当するカメラを開く<br/>
	 * {@code cameraId < 0} の場合、デフォルトカメラを開く
	 *
	 * @param cameraId カメラ ID
	 * @return カメラ情報
	 */
	public static CameraHolder openCamera(int cameraId) {
		int numberOfCameras = Camera.getNumberOfCameras();
		// カメラが１つ以上あること
		if (numberOfCameras == 0) {
			return null;
		}
		// A non-negative id is used as given. For a negative id, the loop leaves cameraId at the
		// first back-facing index, or at numberOfCameras if none faces back.
		boolean typeExplicit = cameraId >= 0;
		if (!typeExplicit) {
			cameraId = 0;
			while (cameraId < numberOfCameras) {
				Camera.CameraInfo cameraInfo;
				cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraId, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					break;
				}
				cameraId++;
			}
		}
		CameraHolder cameraHolder = new CameraHolder();
		Camera camera;
		// With an explicit id at or beyond the camera count, the holder is still returned, but its
		// camera is null and its cameraId keeps the default 0.
		if (cameraId < numberOfCameras) {
			camera = Camera.open(cameraId);
			cameraHolder.cameraId = cameraId;
		} else if (typeExplicit) {
			camera = null;
		} else {
			camera = Camera.open(0);
			cameraHolder.cameraId = 0;
		}
		cameraHolder.camera = camera;
		return cameraHolder;
	}
}

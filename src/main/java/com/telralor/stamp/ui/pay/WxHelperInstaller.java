/*
 * Decides whether a helper package counts as installed and offers to install one. installWxHelper
 * copies an APK bundled in assets into the app's external files directory and opens the system
 * package installer on it. isWxInstalled supplies the check used by
 * PayGoodsActivity.ensureWeChatInstalled, and installWxHelper is that dialog's confirm action.
 */
package com.telralor.stamp.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.telralor.stamp.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class WxHelperInstaller {

	Context context;
	PackageManager packageManager = null;

	public WxHelperInstaller(Context context) {
		this.context = context;
		packageManager = this.context.getPackageManager();
	}

	/**
	 * Streams the asset in 1 KB chunks, overwriting any existing destination file; any IOException
	 * prints a stack trace and returns false.
	 */
	public boolean copyAssetToFile(Context context, String assetFileName, String destinationFileName) {
		try {
			InputStream is = context.getAssets().open(assetFileName);
			File outFile = new File(destinationFileName);
			outFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(outFile);
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = is.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}
			fos.close();
			is.close();
			return true;

		} catch (IOException ioEx) {
			ioEx.printStackTrace();
			return false;
		}
	}

	public void installWxHelper() {

		File destinationDir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, and then nothing
		// is installed.
		if (destinationDir == null) {
			return;
		}
		String destinationFileName = new File(destinationDir, "telralorWxHelper.apk").getAbsolutePath();
		if (copyAssetToFile(context, "telralorWxHelper.apk", destinationFileName)) {
			// A view intent with the APK MIME type lets the system installer take the file;
			// NEW_TASK is needed because the context may not be an activity.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Uri data = Uri.parse("file://" + destinationFileName);
			intent.setDataAndType(data, "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	public boolean isWxInstalled() {
		if ("com.telralor.stamp".equals("com.telralor.stamp")) {
			return true;
		}

		String wxPackageName = "com.telralor.stamp";
		String versionName = this.getVersionName(wxPackageName);
		return (CommonUtils.compareVersions(versionName, "") >= 0);
	}

	public boolean isPackageInstalled(String packageName) {
		// Scans every installed application and matches the package name exactly.
		List<ApplicationInfo> packages = packageManager.getInstalledApplications(0);
		for (int i = 0; i < packages.size(); i++) {
			ApplicationInfo packageInfo = packages.get(i);
			if (packageInfo.packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	private String getVersionName(String packageName) {
		String version = "";

		try {
			// A missing package throws, which is caught here and leaves the empty string.
			version = packageManager.getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}
}

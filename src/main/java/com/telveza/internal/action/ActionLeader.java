/*
 * Handles what happens around push dialogs. action() records statistics when a type 1 dialog is
 * shown, and onPositiveClicked() installs an already downloaded APK when the user confirms. It is
 * a lazily created singleton that holds no state of its own.
 */
package com.telveza.internal.action;

import android.content.Context;
import android.text.TextUtils;

import com.telveza.internal.DexConstants;
import com.telveza.internal.DexPushSDK;
import com.telveza.internal.DownloadPacksController;
import com.telveza.internal.push.WalkPushMessage;
import com.telveza.internal.request.StatManager;
import com.telveza.util.ActivityCommonUtils;
import com.telveza.util.ApkUtils;
import com.telveza.util.LogUtil;

import java.io.File;
import java.io.IOException;

public class ActionLeader {
	private static ActionLeader sActionLeader;

	private ActionLeader() {
	}

	public static ActionLeader getInstance() {
		synchronized (ActionLeader.class) {
			if (sActionLeader == null) {
				sActionLeader = new ActionLeader();
			}
		}
		return sActionLeader;
	}

	/**
	 * 这里只负责通用相关操作
	 *
	 * @param context
	 * @param actionType
	 * @param pkgName
	 * @param useName
	 * @param params
	 */
	public void action(Context context, int actionType, String pkgName,
			String useName, StatManager.BenifitParams params) {
		// Only actionType 1 does anything: it records through WalkActionRequest which slot was
		// shown, then sends event 200021 for often packages or 200022 otherwise.
		if (actionType == 1) {
			boolean isOften = ActionConfig.getIntance(context).isUseOften(
					useName);
			WalkActionRequest.setLastShowInfo(isOften);

			if (context != null) {
				StatManager.getInstance(context).sendDialogEvent(
						context,
						isOften ? "200021" : "200022",
						pkgName, useName, params);
			}

		}
	}

	/**
	 * 本地安装包正常时直接安装
	 * 
	 * @param context
	 * @param message
	 * @param useName
	 */
	public void onPositiveClicked(Context context, WalkPushMessage message,
			String useName) {
		// The APK path is the download folder for message.action plus the message's file name with
		// ".apk" appended.
		String path = DexConstants.getDownloadPath(context, message.action);
		String apkName = message.getFileName() + ".apk";
		File downapk = new File(path, apkName);
		// Stops when the resolved file lies outside the download folder, for example a file name
		// containing "../".
		if (!isInsideFolder(path, downapk)) {
			return;
		}
		String filepath = downapk.getAbsolutePath();
		// Installs only when the local APK passes isApkNormal; otherwise the click does nothing.
		if (ApkUtils.isApkNormal(context, filepath)) {
			// 运营点击安装的统计
			StatManager.getInstance(context).sendDialogEvent(context,
					"200003", message.packageName,
					useName, message.getBenifitInfo());
			// The package is registered with DownloadPacksController before the installer is
			// launched.
			DownloadPacksController.getInstance(context)
					.addDialogToInstallPkgName(context, message.packageName);
			ApkUtils.installFileNormal(context, path, apkName);

			return;
		}

		
	}

	/**
	 * Compares canonical paths, which resolves ".." and symbolic links. The trailing separator
	 * keeps "/x/dl" from matching "/x/dl2/a.apk", and an IOException counts as outside.
	 */
	private static boolean isInsideFolder(String folder, File file) {
		try {
			String base = new File(folder, "").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 轮询栈顶应用包名,取不到或出现安装界面时停止,最多15次
	 * @param context
	 * @param filepath
	 * @param params
	 */
	private void startInstallActivityScanner(final Context context,
			final String filepath, final StatManager.BenifitParams params) {
		// Polls the top package up to 15 times, 350 ms apart (about 5 seconds), and stops early
		// when no package name is returned or the package installer is on top.
		new Thread(new Runnable() {

			@Override
			public void run() {
				int count = 1;
				String useName = DexPushSDK.sUseName;
				while (count <= 15) {

					String pkgName = ActivityCommonUtils
							.getTopPkgName(context);
					LogUtil.d("walkfree_action", "pkgName is " + pkgName);
					if (TextUtils.isEmpty(pkgName)
							|| TextUtils.equals(
									"com.android.packageinstaller", pkgName))
						break;

					count++;

					try {
						Thread.sleep(350);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}
}

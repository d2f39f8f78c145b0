package com.dorvito.function.syspermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.dorvito.util.Utils;

/**
 * Window-less screen that asks for the denied permissions of the "permission" extra. Granted: it
 * closes. Refused: a dialog explains and offers the app's system settings, then it closes. The
 * caller retries its action itself.
 */
public class PermissionActivity extends Activity implements PermissionResult {

	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra("permission");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions == null || permissions.length == 0) {
			finish();
			return;
		}
		// A re-created screen already has its request on the way.
		if (savedInstanceState == null) {
			PermissionUtil.requestContactsPermissions(this, permissions, REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_CODE) {
			return;
		}
		if (PermissionUtil.verifyPermissions(grantResults)) {
			success();
		} else {
			fail();
		}
	}

	@Override
	public void success() {
		finish();
	}

	@Override
	public void fail() {
		new AlertDialog.Builder(this)
				.setTitle(Utils.getAppString("tips"))
				.setMessage(Utils.getAppString("permission_denied_tip"))
				.setPositiveButton(Utils.getAppString("permission_to_settings"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", getPackageName(), null));
						startActivity(intent);
					}
				})
				.setNegativeButton(Utils.getAppString("cancel"), null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				})
				.show();
	}
}

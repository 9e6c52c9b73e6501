/*
 * Collects the Wi-Fi name and password for automatic device linking, saves them per network name
 * and starts a device search. On each resume, if the phone is on Wi-Fi, the current network name
 * is read and any stored password for it is prefilled. Back, the home arrow and a successful child
 * result under the same request code each finish this screen with RESULT_OK for the caller.
 */
package com.sybenix.video.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.velravik.common.preference.SsidPrefs;
import com.velravik.common.utils.NetUtil;
import com.sybenix.video.pad.R;
import com.sybenix.video.util.ServiceUtils;

public class AutoLinkActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener  {
	/**
	 * Request code used both to open this screen from a caller and to recognise child results in
	 * onActivityResult.
	 */
	public static final int REQUEST_FOR_RESULT_ADD_RESULT = 3;

	private Button mNextStepBtn;
	private EditText mWlanNameEdit;
	private EditText mWlanPwdEdit;
	private CheckBox mWlanShowPwdCheck;
	private View mWlanSelectLayout;
	
	private String mWifiCapab;

	/**
	 * Opens this screen for a result, so the caller's onActivityResult receives the code above.
	 */
	public static void startActivity(Activity fromActivity) {
		Intent intent = new Intent();
		intent.setClass(fromActivity, AutoLinkActivity.class);
		fromActivity.startActivityForResult(intent, REQUEST_FOR_RESULT_ADD_RESULT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_link);
		mWlanSelectLayout = findViewById(R.id.wlan_select_rl);
		mNextStepBtn = (Button) findViewById(R.id.next_step_btn);
		mWlanNameEdit = (EditText) findViewById(R.id.wlan_content_tv);
		findViewById(R.id.wlan_arrow_img).setVisibility(View.GONE);

		mWlanPwdEdit = (EditText) findViewById(R.id.wlan_password_content_edit);
		mWlanShowPwdCheck = (CheckBox) findViewById(R.id.wlan_show_password_checkbox);

		mNextStepBtn.setOnClickListener(this);
		mWlanShowPwdCheck.setOnCheckedChangeListener(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setTitle(R.string.device_add_auto_link);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The network name is only read when Wi-Fi is active, alone or with mobile data; otherwise
		// the fields keep whatever they held.
		if (NetUtil.getConnType(context) == NetUtil.ConnType.TYPE_WIFI || NetUtil.getConnType(context) == NetUtil.ConnType.TYPE_BOTH) {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			// The platform returns the SSID wrapped in double quotes, so "HomeNet" with quotes
			// becomes HomeNet after stripping.
			String wifiName = connectionInfo.getSSID().replace("\"", "");
			mWifiCapab = NetUtil.getCapabilities(this, wifiName);
			setWifiInfoText(wifiName);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_OK);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child that returns OK under this request code closes this screen too, passing
		// RESULT_OK up the chain.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_FOR_RESULT_ADD_RESULT:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}

	private void setWifiInfoText(String wifiName) {
		// Names containing "unknown" or "ssid" count as no usable network: the name field is
		// blanked and the password field is left as it was.
		if (wifiName != null && !wifiName.contains("<unknown ssid>") && !wifiName.contains("unknown") && !wifiName.contains("ssid")) {
			String pwd = SsidPrefs.getInstance(this).getSsidPwd(wifiName);
			// A saved password for this name is filled in with the cursor at its end; with none
			// saved the field is cleared so a previous network's password does not linger.
			if (pwd != null) {
				mWlanPwdEdit.setText(pwd);
				mWlanPwdEdit.setSelection(pwd.length());
			} else {
				mWlanPwdEdit.setText("");
			}
		} else {
			wifiName = "";
	
		}
		mWlanNameEdit.setText(wifiName);
		mWlanNameEdit.setSelection(wifiName.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:

			// An empty password asks for confirmation first; the dialog's OK button performs the
			// same save and search as the branch below.
			if (TextUtils.isEmpty(mWlanPwdEdit.getText().toString())) {
				showWlanPwdNoticeDialog();
			} else {
				SsidPrefs.getInstance(this).putSsidInfo(mWlanNameEdit.getText().toString(), mWlanPwdEdit.getText().toString());
				ServiceUtils.searchDevice(this);
			}
			break;
		default:
			break;
		}
	}

	private void showWlanPwdNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(android.R.string.dialog_alert_title);
		builder.setMessage(R.string.connect_wlan_without_pwd);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SsidPrefs.getInstance(AutoLinkActivity.this).putSsidInfo(mWlanNameEdit.getText().toString(), mWlanPwdEdit.getText().toString());
				ServiceUtils.searchDevice(AutoLinkActivity.this);
			}
		});
		builder.create().show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Changing the input type moves the cursor, so its position is saved here and restored
			// afterwards; unchecked hides the password, checked shows it.
			int selection = mWlanPwdEdit.getSelectionStart();
			if (!isChecked) {
				mWlanPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				mWlanPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			mWlanPwdEdit.setSelection(selection);
	}
	
}

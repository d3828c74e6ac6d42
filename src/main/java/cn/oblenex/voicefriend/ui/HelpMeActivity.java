/*
 * Lets the user choose male or female help, then routes them by the replies that arrive in
 * onActionResult. Choosing a sex stores it, shows the loading dialog and starts an HttpTask with a
 * HelpCallback for this activity. Action 45 sets the static hasUsedHelp flag and the saved help
 * message. Action 44 then opens the help list, the info editor or the upload screen. Pressing the
 * help button loads location history, and releasing it hides the message layout; onResume clears
 * the location each time the screen returns.
 */
package cn.oblenex.voicefriend.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import cn.ben.util.PrefUtils;
import cn.oblenex.voicefriend.R;
import cn.oblenex.voicefriend.common.ActionListener;
import cn.oblenex.voicefriend.common.ApiRequests;
import cn.oblenex.voicefriend.common.AppConfig;
import cn.oblenex.voicefriend.net.HttpTask;

/*
 * “我要帮忙”
 */
public class HelpMeActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener,ActionListener{
	Context context;
	private RelativeLayout maleLayout;
	private RelativeLayout femaleLayout;
	private TextView helpButton;
	private RelativeLayout helpMsgLayout;
	private TextView maleText;
	private TextView femaleText;
	private String[] maleHints;
	private String[] femaleHints;
	private String sex;
	private String helpContent;
	private Dialog loadingDialog;

	String longitude;
	String latitude;

	private AppConfig appConfig;
	/**
	 * Being static, the flag outlives this instance and is shared by every instance in the
	 * process; action 45 sets it and action 44 reads it.
	 */
	private static boolean hasUsedHelp = false;

	/**
	 * Works like the list screen's version but always shows the default wait text; closing clears
	 * the field so a later open builds a new dialog.
	 */
	private void showLoadingDialog(boolean isShow) {
		if (isShow) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				System.out.println("dialog");
			} else {
				loadingDialog = new Dialog(this, R.style.waiting_dialog);
				View view = View.inflate(this, R.layout.dialog_waiting, null);
				TextView msg_textView = (TextView) view
						.findViewById(R.id.dialog_msg);
				msg_textView.setText("请稍后...");
				loadingDialog.setContentView(view);
				loadingDialog.setCanceledOnTouchOutside(false);
				loadingDialog.setCancelable(false);
				loadingDialog.show();
			}
		} else if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * appConfig must already be set, which onCreate does before calling this.
	 */
	private void initViews() {
		maleLayout = (RelativeLayout) findViewById(R.id.male);
		maleText = (TextView) maleLayout.findViewById(R.id.male_text);
		femaleLayout = (RelativeLayout) findViewById(R.id.female);
		femaleText = (TextView) femaleLayout.findViewById(R.id.female_text);
		//show male hints
		maleHints = TextUtils.split(appConfig.getMaleHints(), "#");
		// Only the first "#"-separated hint is shown; an empty setting or first hint keeps the
		// layout's own text.
		if(maleHints.length > 0 && !TextUtils.isEmpty(maleHints[0])) {
			maleText.setText(maleHints[0]);
		}
		//show female hints
		femaleHints = TextUtils.split(appConfig.getFemaleHints(), "#");
		if(femaleHints.length > 0 && !TextUtils.isEmpty(femaleHints[0])) {
			femaleText.setText(femaleHints[0]);
		}
		helpButton = (TextView) findViewById(R.id.help_me);
		helpMsgLayout = (RelativeLayout) findViewById(R.id.help_msg_layout);
		//注册监听器
		maleLayout.setOnClickListener(this);
		femaleLayout.setOnClickListener(this);

		helpButton.setOnTouchListener(this);
	}

	/**
	 * Passes coordinates and sex; helpContent is left out when null or the text "null", so the
	 * list screen then reads null for it.
	 */
	private void openHelpActivity() {
		Intent intent = new Intent(context, HelpListActivity.class);
		intent.putExtra("longitude",longitude);
		intent.putExtra("latitude",latitude);
		intent.putExtra("sex",sex);

		System.out.println("mHelpContent: "+helpContent );

		if(helpContent != null && !helpContent.equals("null")) {
			intent.putExtra("helpContent",helpContent);
		}

		startActivity(intent);
	}

	@Override
	protected void initTitle() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btn_back).setVisibility(View.GONE);
		findViewById(R.id.btn_home).setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText("速电");
	}

	@Override
	public void onProgress(int action, int status) {

	}

	@Override
	public void onActionResult(int action, Object response) {
		System.out.println("*****************"+response);

		// The dialog closes for every action, including ones not handled below.
		showLoadingDialog(false);

		if(action == 45){
			System.out.println("是否使用过帮帮忙功能: "+response);

			HashMap result = (HashMap) response;
			Integer code = (Integer) result.get("code");
			Integer status = (Integer) result.get("status");

			// Both keys must be present, since comparing a null Integer with 0 unboxes it and
			// throws.
			if(code == 0) {
				if(status == 1) {
					System.out.println("是");
					hasUsedHelp = true;
					// Kept so that openHelpActivity forwards the earlier help message to the list.
					helpContent = (String) result.get("helpMsg");
					helpMsgLayout.setVisibility(View.VISIBLE);
				}else if(status == 0) {
					System.out.println("否");
					hasUsedHelp = false;
					helpMsgLayout.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(context, "查询错误！", Toast.LENGTH_SHORT).show();
			}
		}

		// If help was used before, the list opens at once and code and status are not checked.
		if(action == 44) {
			if(!hasUsedHelp) {
				HashMap result = (HashMap) response;
				System.out.println("result: "+result);

				System.out.println(result.get("code").getClass());
				Integer code = (Integer) result.get("code");
				Integer status = (Integer) result.get("status");

				if(code == 0) {
					if(status == 1) {
						if(appConfig.isInfoCompleted()) {
							openHelpActivity();
						}else {
							// With an incomplete profile, form 2 is used when "hint_type" is "0",
							// the default here; any other value replaces the intent with the
							// dialog-style editor.
							Intent intent = new Intent(context,CompileInfomationActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							intent.putExtra("form", 0);
							if(appConfig.isInfoCompleted()) {
								intent.putExtra("form", 0);
							}else {
								if(PrefUtils.getString(
										context, "hint_type", "0").equals("0")) {
									intent.putExtra("form", 2);
								}else {
									intent = new Intent(context,CompileDialogActivity.class);
								}
							}
							context.startActivity(intent);
						}
					}else if(status == 0){

						// Status 0 sends the coordinates to the upload screen instead of the list.
						Intent intent = new Intent(context,UploadInfoActivity.class);
						intent.putExtra("longitude",longitude);
						intent.putExtra("latitude",latitude);
						startActivity(intent);
					}
				} else {
					Toast.makeText(this, "查询错误", Toast.LENGTH_SHORT).show();
				}
			}else if(hasUsedHelp) {
				openHelpActivity();
			}
		}

		if(action == 42) {
			System.out.println("ACTION_GET_JSON_DATA: "+ response);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two choices differ only in the sex stored; onActionResult closes the dialog opened
		// here.
		case R.id.male:
			sex = "male";
			showLoadingDialog(true);
			new HttpTask(new HelpCallback(this), this.context);
			break;
		case R.id.female:
			sex = "female";
			showLoadingDialog(true);
			new HttpTask(new HelpCallback(this), this.context);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_me);

		context = this;

		this.appConfig = AppConfig.getInstance(getApplication());

		initTitle();
		initViews();
	}

	@Override
	public void onDestroy() {
		// Dismissed so the dialog does not outlive the activity window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs each time the screen comes back to the foreground, not only on first start.
		ApiRequests.clearLocation(context, this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only press and release are handled, and returning true consumes every touch, so the
		// button never receives a click.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			ApiRequests.loadLocationHistory(context, this);
			helpButton.setBackgroundResource(R.drawable.bg_help_pressed);
		}
		else if(event.getAction() == MotionEvent.ACTION_UP) {
			helpMsgLayout.setVisibility(View.GONE);
			helpButton.setBackgroundResource(0);
		}
		return true;
	}
}

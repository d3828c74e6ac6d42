/*
 * Shows nearby users from a location search one at a time, so the user can step through them and
 * call the one on screen. onCreate reads sex, coordinates and help text from the launching intent,
 * binds the views and sends the search. onActionResult appends each returned batch to the dataList
 * queue, then shows the queue head and removes it, keeping it as currentUser. The next button
 * takes the following queued user or searches again when the queue is empty, and the call button
 * passes currentUser to callTa. The loading dialog opens before each request and closes when any
 * result arrives.
 */
package cn.oblenex.voicefriend.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import cn.ben.util.ImageLoader;
import cn.ben.util.PrefUtils;
import cn.oblenex.voicefriend.R;
import cn.oblenex.voicefriend.common.ActionListener;
import cn.oblenex.voicefriend.common.ApiConstants;
import cn.oblenex.voicefriend.common.ApiRequests;
import cn.oblenex.voicefriend.common.AppConfig;

public class HelpListActivity extends Activity implements View.OnClickListener,ActionListener,ApiConstants{
	private Context context;
	private ImageView headImage;
	private TextView nicknameText,signText,distanceText,nameText,phoneText,nextButton,callButton;
	private Dialog loadingDialog;
	private String sex;
	private String longitude;
	private String latitude;
	private String helpContent;
	private AppConfig appConfig;
	private boolean noMoreData = false;
	private ImageLoader imageLoader = new ImageLoader();
	private ArrayList dataList = new ArrayList();
	private HashMap currentUser = new HashMap();

	/**
	 * The phone keeps characters 0–2 and 7–10 with four stars between them, so "13812345678" shows
	 * as "138****5678"; an empty value or the text "null" goes to the view unmasked.
	 */
	private void showUserInfo(HashMap data) {
		// 显示头像
		imageLoader.displayImage(headImage,(String) data.get("head_url"));

		nicknameText.setText((String) data.get("nickname")); // 昵称
		signText.setText((String) data.get("sign")); // 签名
		// 显示附加信息
		nameText.setText((String) data.get("name")); // 名字

		// 号码中间四位打码
		String phone = (String) data.get("phone");
		String maskedPhone = "";
		if(!TextUtils.isEmpty(phone)&&!phone.equals("null")) {
			maskedPhone = phone.substring(0, 3)+"****"+phone.substring(7,11) ;
		}else {
			maskedPhone = phone;
		}
		phoneText.setText(maskedPhone); // 电话
		distanceText.setText((String) data.get("distance")); // 距离
	}

	/**
	 * Opening while a dialog is already showing does nothing, so repeated calls never stack
	 * dialogs. A new dialog cannot be cancelled and shows the stored "hint" preference when
	 * "hint_type" is "2", else a default wait text. Closing also clears the field, so the next
	 * open builds a fresh dialog.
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
				if(PrefUtils.getString(
						this, "hint_type", "1").equals("2")) {
					msg_textView.setText(PrefUtils.getString(this, "hint", ""));
				}else {
					msg_textView.setText("请稍后...");
				}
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
	 * Searches with size 10 and offset 0 at the stored coordinates and help text; the listener is
	 * this activity, whose onActionResult handles action 46 and closes the dialog.
	 */
	private void requestHelpList() {
		showLoadingDialog(true);

		if(!noMoreData) {
			ApiRequests.searchLocationUsers(this, this, "no", 10, 0, this.longitude, this.latitude, this.helpContent);
		}else if(noMoreData) {
			ApiRequests.searchLocationUsers(this, this, "no", 10, 0, this.longitude, this.latitude, this.helpContent);
		}
	}

	private void initViews() {
		ImageView dialButton = (ImageView) findViewById(R.id.dial);

		headImage = (ImageView) findViewById(R.id.head);
		// sex must be non-null here, which onCreate guarantees only when the extra is present; any
		// other value leaves the head background unset.
		if(sex.equals("male")) {
			headImage.setBackgroundResource(R.drawable.bg_accout_boy);
		}else if(sex.equals("female")) {
			headImage.setBackgroundResource(R.drawable.bg_accout_girl);
		}
		nicknameText = (TextView) findViewById(R.id.nickname);
		signText = (TextView) findViewById(R.id.talking);
		distanceText = (TextView) findViewById(R.id.distance);
		nameText = (TextView) findViewById(R.id.name);
		phoneText = (TextView) findViewById(R.id.number);

		nextButton = (TextView) findViewById(R.id.next);
		callButton = (TextView) findViewById(R.id.call);

		nextButton.setOnClickListener(this);
		callButton.setOnClickListener(this);
	}

	protected void initTitle() {
		TextView title_textView = (TextView) findViewById(R.id.tv_title);
		title_textView.setText("帮帮忙");
	}

	@Override
	public void onProgress(int action, int status) {

	}

	@Override
	public void onActionResult(int action, Object response) {
		System.out.println("ACTION_GET_HELP_LIST: "+response);

		showLoadingDialog(false); //close dialog

		if(action == 46){
			HashMap result = (HashMap)response;
			// This counts keys in the response map, not users; more than one key is taken to mean
			// nearby_list is present; with no user in it or queued there is nothing more to show.
			int count = result.size();

			if(count > 1 && dataList.size() + ((ArrayList)result.get("nearby_list")).size() > 0) {
				ArrayList<HashMap> tempData = (ArrayList)result.get("nearby_list");

				System.out.println("tempData "+dataList.size());

				// New users go after those still queued, and the shown head is then removed, so
				// the queue only holds users not yet displayed: 2 queued plus 10 returned gives
				// 12, one is shown, 11 remain.
				int oldSize = dataList.size();
				for(int i=0;i<tempData.size();i++) {
					dataList.add(oldSize+i,tempData.get(i));
				}
				System.out.println("mDataSource"+dataList.get(0));

				showUserInfo((HashMap) dataList.get(0));
				currentUser = (HashMap) dataList.get(0);

				dataList.remove(0);
			}else {
				Toast.makeText(this, "没有更多了！",Toast.LENGTH_SHORT).show();
				nextButton.setClickable(false);
			}

		}
	}

	/**
	 * With a completed profile, currentUser is tagged type "9" (the shared map itself is changed)
	 * and passed to the call screen. Otherwise the info editor opens with form 2 when "hint_type"
	 * is "0", the default here, and the dialog-style editor opens for any other value.
	 */
	public void callTa() {
		Intent intent ;
		if (appConfig.isInfoCompleted()) {
			intent = new Intent(context,CallActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			currentUser.put("type", "9");
			intent.putExtra("who", currentUser);
		}else {
			//打开编辑对话框
			if(PrefUtils.getString(
					context, "hint_type", "0").equals("0")) {
				intent = new Intent(context,CompileInfomationActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra("form", 2);
			}else {
				intent = new Intent(context,CompileDialogActivity.class);
			}
		}
		context.startActivity(intent);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A non-empty queue yields its head as the new currentUser; an empty one sets noMoreData
		// and searches again, and onActionResult refills the queue from that reply.
		case R.id.next :
			int countNum = dataList.size();
			System.out.println("下一个："+dataList+" 剩余："+countNum);
			if(dataList != null && countNum >= 1) {
				System.out.println(countNum/2);
				showUserInfo((HashMap) dataList.get(0));
				currentUser = (HashMap) dataList.get(0);
				dataList.remove(0);
			}
			else {
				noMoreData = true;
				requestHelpList();
			}
			break;

		case R.id.call :
			// currentUser starts as an empty map, so calling only works after some user has been
			// shown.
			if(currentUser.size() >= 1) {
				System.out.println("callTa: "+currentUser);

				callTa();
			}else {
				Toast.makeText(this, "没有更多了！",Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		this.appConfig = AppConfig.getInstance(getApplication());

		Intent intent = getIntent();
		// getExtras() must return a bundle. helpContent may be null, because HelpMeActivity leaves
		// it out when it is absent or "null".
		sex = intent.getExtras().getString("sex");
		longitude = intent.getExtras().getString("longitude");
		latitude = intent.getExtras().getString("latitude");
		helpContent = intent.getExtras().getString("helpContent");

		setContentView(R.layout.activity_help_list);


		initTitle();
		initViews();

		// Sent after initViews because the result handler writes to the views and to nextButton.
		requestHelpList();
	}
}

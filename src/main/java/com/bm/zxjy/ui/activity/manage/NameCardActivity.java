/*
 * Builds a name card from a chosen template and the user's details, previews it, and saves the
 * finished image to the device. Every request first fetches a token; tokenSuccess derives
 * device_code from it and uses net_tag to choose between loading the templates (1) and creating
 * the card (2). A template response fills tempList and selects the first entry. A create response
 * stores cardUrl, and that value unlocks the download. The download runs on a worker thread, then
 * posts to handler, which reports the result and asks the media scanner to index the saved file.
 */
package com.bm.zxjy.ui.activity.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.util.AbDialogUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.bean.NameCardTemplateBean;
import com.bm.zxjy.bean.UploadImgBean;
import com.bm.zxjy.ercode.QRCodeEncoder;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.UploadImgResponse;
import com.bm.zxjy.net.response.manage.CardTempListResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.utils.image.ImageUtil;
import com.bm.zxjy.utils.imagecache.ImageFileCache;
import com.bm.zxjy.utils.imagecache.ImgHttp;
import com.bm.zxjy.widget.CustomWheelView;
import com.bm.zxjy.widget.MyProgressDialog;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 名片制作
 */
@SuppressWarnings("deprecation")
public class NameCardActivity extends BaseFragmentActivity implements View.OnClickListener,
		DataCallback, GetTokenSuccessListener {
	private EditText et_name;
	private EditText et_tel;
	private EditText et_qq;
	private EditText et_address;
	private TextView tv_template;
	private Button bt_preview;
	private Button bt_load;
	private NetRequest request;
	private String templateName;
	/**
	 * Snapshot of the inputs taken when preview is pressed; createCard and genCardSign read these
	 * fields rather than the EditTexts, so the sent and signed values agree.
	 */
	private String name, tel, qq, address;
	private View vCitySelector;
	private CustomWheelView wvProvince;
	private CustomWheelView wvCity;
	private ImageView iv,iv_code;
	/**
	 * Labels "模版1" to "模版N" built from tempList; label index i matches tempList index i.
	 */
	private List<String> templateItem;
	private ArrayList<NameCardTemplateBean> tempList;
	/**
	 * Id of the selected template; it stays null until the template list arrives, and the preview
	 * check depends on that.
	 */
	private String temp_id;
	private RelativeLayout rl_template;
	private String device_code;
	private BMApplication application;
	/**
	 * Set only by a successful create response; while it is null the download button only shows a
	 * hint.
	 */
	private String cardUrl;
	public static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";
	private ImageFileCache fileCache;
	private Bitmap result;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there even though the
	 * worker thread sends the message; a null filePath means the download or the save failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (filePath == null) {
				WidgetTools.WT_Toast.showToast(NameCardActivity.this, "名片下载失败，请稍后再试...", 500);
				return;
			}
			WidgetTools.WT_Toast.showToast(NameCardActivity.this, "名片下载完成，请在相册中查看", 500);
			scanFileAsync(NameCardActivity.this, filePath);
		}
	};
	/**
	 * Written by the download thread and read by handler after the message arrives.
	 */
	private String filePath;

	/**
	 * Asks the media scanner to index this one file so the saved card shows in the gallery.
	 */
	public void scanFileAsync(Context ctx, String filePath) {
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(Uri.fromFile(new File(filePath)));
		ctx.sendBroadcast(scanIntent);
	}

	/**
	 * Same as scanFileAsync, but sends the directory-scan action string for a whole folder.
	 */
	public void scanDirAsync(Context ctx, String dir) {
		Intent scanIntent = new Intent(ACTION_MEDIA_SCANNER_SCAN_DIR);
		scanIntent.setData(Uri.fromFile(new File(dir)));
		ctx.sendBroadcast(scanIntent);
	}

	/**
	 * Read by tokenSuccess to pick the request: 1 loads templates, 2 creates the card; the initial
	 * -1 matches neither case.
	 */
	private int net_tag = -1;
	/**
	 * Shared by a request's parameters and its signature; it is renewed per request, so both carry
	 * the same value.
	 */
	private String timestamp;
	private QRCodeEncoder qrCodeEncoder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BMApplication) getApplication();
		addChildView(R.layout.activity_name_card);
	}

	@Override
	public void initView() {
		rl_template = (RelativeLayout) findViewById(R.id.rl_type);
		bt_preview = (Button) findViewById(R.id.bt_preview);
		bt_load = (Button) findViewById(R.id.bt_load);
		et_name = (EditText) findViewById(R.id.et_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_address = (EditText) findViewById(R.id.et_address);
		tv_template = (TextView) findViewById(R.id.tv_type);
		iv = (ImageView) findViewById(R.id.iv);
		iv_code = (ImageView) findViewById(R.id.iv_code);
		setClick();
		initData();
	}
	@Override
	public void initData() {
		setTitle(R.string.manage_tab_10);
		setImgRight(R.drawable.share);
		// Must be set before the token request, because tokenSuccess reads it when the token comes
		// back.
		net_tag = 1;
		Token.getInstance().getToten(this, this, R.string.loading,true);
		if(application.getUserBean() != null){
			// The QR code encodes the user's proid; without a user bean the code image stays empty
			// and a toast explains why.
			iv_code.setImageBitmap(erCode(application.getUserBean().proid));
		}else{
			WidgetTools.WT_Toast.showToast(this, getString(R.string.no_user), 500);
		}
	}
	@Override
	public void setClick() {
		bt_preview.setOnClickListener(this);
		bt_load.setOnClickListener(this);
		rl_template.setOnClickListener(this);
		ivrightImg.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_preview:// 生成预览
			// All four fields are read before any check, so the snapshot fields always hold the
			// latest input.
			name = et_name.getText().toString();
			tel = et_tel.getText().toString();
			qq = et_qq.getText().toString();
			address = et_address.getText().toString();
			// Checks run in a fixed order (template, name, phone, QQ, address) and stop at the
			// first gap with its own toast; only when all pass does net_tag become 2 and a fresh
			// token trigger createCard.
			if (temp_id == null) {
				WidgetTools.WT_Toast.showToast(this, "名片模板获取失败", 500);
			} else {
				if (name.equals("")) {
					WidgetTools.WT_Toast.showToast(this, "请输入姓名", 500);
				} else {
					if (tel.equals("")) {
						WidgetTools.WT_Toast.showToast(this, "请输入手机号", 500);
					} else {
						if (qq.equals("")) {
							WidgetTools.WT_Toast.showToast(this, "请输入QQ", 500);
						} else {
							if (address.equals("")) {
								WidgetTools.WT_Toast.showToast(this, "请输入详细地址",
										500);
							} else {
								net_tag = 2;
								Token.getInstance().getToten(this, this,
										R.string.str_load, true);
							}
						}
					}
				}
			}
			break;
		case R.id.rl_type:
			showSelectTemplate();
			break;
		case R.id.bt_load:
			if(cardUrl == null){
				WidgetTools.WT_Toast.showToast(this, "请先进行名片生成预览，再进行下载", 500);
			}else{
				WidgetTools.WT_Toast.showToast(this, "正在下载，请稍后...", 500);
				initThread();
			}
			break;
		}
	}

	private void initThread() {
		// Reset first, so a path from an earlier download can't be reported as success for this
		// one.
		filePath = null;
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The file cache is created lazily on the worker thread at the first download.
				if (fileCache == null) {
					fileCache = new ImageFileCache();
				}
				ImgHttp http = new ImgHttp();
				try {
					// If the download returns null or throws, filePath stays null and handler
					// reports failure.
					result = http.downloadBitmap(cardUrl);
					if (result != null) {
						filePath = fileCache.saveBitmap(result, cardUrl);
						http.recy();
						if(result != null){
							// The bitmap is recycled once it is saved, which frees its pixel
							// memory before the thread ends.
							result.recycle();
							result = null;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent whether or not the download worked; handler tells the outcome apart through
				// filePath.
				handler.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	private void showSelectTemplate() {
		// Rebuilds the labels from tempList; if tempList is empty it only shows a toast and leaves
		// templateItem as it was.
		loadTemplateData();
		// no templates loaded yet, nothing to choose from
		if (templateItem == null || templateItem.isEmpty()) {
			return;
		}
		vCitySelector = View.inflate(this, R.layout.view_city_selector, null);
		initWheelViewTemplate();
		AbDialogUtil.showDialog(vCitySelector, Gravity.BOTTOM);
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			// Each token gives a new device_code: DES with the configured key over the token, a
			// fixed digit string and the application's code.
			device_code = DES.encode(ConstantApiUrl.DES_Key, token
					+ "1234567812345678" + application.getCode().code);
			switch (net_tag) {
			case 1:
				cardTemp();
				break;
			case 2:
				createCard();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取名片模板
	 */
	private void cardTemp() {
		if (request == null) {
			request = new NetRequest(this, this);
		}
		// The timestamp is set before genAppSign runs, because the signature includes it.
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("sign", genAppSign());
		MyProgressDialog.setNet(1);
		// Tag 1 comes back as the tag in success, where it picks the template branch.
		request.httpPost("https://api.service.example/user/get_card_temp", params, false,
				CardTempListResponse.class, 1, true, R.string.loading, this);
	}

	private String genAppSign() {
		// MD5 of device_code, timestamp and the sign key joined in that order; the parameter names
		// are concatenated alphabetically.
		String appSign = MD5.getMessageDigest((device_code + timestamp + ConstantApiUrl.Sign_Key)
				.getBytes());
		return appSign;
	}

	/**
	 * 生成名片
	 */
	private void createCard() {
		if (request == null) {
			request = new NetRequest(this, this);
		}
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("name", name);
		params.put("tel", tel);
		params.put("qq", qq);
		params.put("address", address);
		params.put("temp_id", temp_id);
		// Computed after every field above is set, because genCardSign reads the same fields.
		params.put("sign", genCardSign());
		MyProgressDialog.setNet(1);
		// Tag 2 makes success treat the reply as the generated card.
		request.httpPost("https://api.service.example/user/card_done", params, false,
				UploadImgResponse.class, 2, true, R.string.str_load, this);
	}

	private String genCardSign() {
		// Values are joined in the alphabetical order of their parameter names (address,
		// device_code, name, qq, tel, temp_id, timestamp), followed by the sign key.
		String appSign = MD5.getMessageDigest((address + device_code + name + qq
				+ tel + temp_id + timestamp + ConstantApiUrl.Sign_Key).getBytes());
		return appSign;
	}

	@Override
	public void noNet(int flag) {
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_no), 500);
	}

	@Override
	public void noData(int flag) {

	}

	@Override
	public void faild(int flag, BaseResponse response) {
		WidgetTools.WT_Toast.showToast(this, response.info, 500);
	}

	@Override
	public void netExc(int flag) {
		WidgetTools.WT_Toast.showToast(this, getString(R.string.net_error), 500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		CardTempListResponse responseOne;
		UploadImgResponse responseTwo;
		switch (tag) {
		case 1:
			// tempList is created on first use; each template response appends its entries to it.
			if (tempList == null) {
				tempList = new ArrayList<NameCardTemplateBean>();
			}
			responseOne = (CardTempListResponse) baseResponse;
			if (responseOne.data != null && responseOne.data.length > 0) {
				tempList.addAll(Arrays.asList(responseOne.data));
				// The first template is selected automatically, so preview works without opening
				// the picker.
				chooseTemp(0);
			}
			break;
		case 2:
			responseTwo = (UploadImgResponse) baseResponse;
			if (responseTwo.data != null) {
				// Stores the card URL that the download button needs, then shows the same image as
				// the preview.
				cardUrl = responseTwo.data.url;
				ImageLoader.getInstance().displayImage(responseTwo.data.url, iv,
						ImageUtil.getImageOptions(0));
				WidgetTools.WT_Toast.showToast(this, "名片生成成功", 500);
			}
			break;
		}
	}

	private void loadTemplateData() {
		if (tempList == null || tempList.size() == 0) {
			WidgetTools.WT_Toast.showToast(this, "名片模板获取失败，请稍后再试...", 500);
		} else {
			templateItem = new ArrayList<String>();
			// Labels start at 1, so three templates give 模版1, 模版2 and 模版3.
			for (int i = 1; i <= tempList.size(); i++) {
				templateItem.add("模版" + i);
			}
		}
	}

	private void initWheelViewTemplate() {
		int colorGrey = getResources().getColor(R.color.black);
		int colorLightGrey = getResources().getColor(R.color.lightgray); // 浅灰
		// Reuses the city selector layout: the first wheel lists the templates and the second is
		// hidden.
		wvProvince = (CustomWheelView) vCitySelector.findViewById(R.id.wv_province);
		wvCity = (CustomWheelView) vCitySelector.findViewById(R.id.wv_city);
		wvCity.setVisibility(View.GONE);
		wvProvince.setItemTextColor(colorLightGrey);
		wvProvince.setValueTextColor(colorGrey);
		TextView title = (TextView) vCitySelector.findViewById(R.id.tv_title);
		title.setText(getString(R.string.card_choose_temp));
		@SuppressWarnings("static-access") final WindowManager wm = (WindowManager) this
				.getSystemService(this.WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		if (point.x >= 1080) {
			wvProvince.setValueTextSize(40);
		} else {
			wvProvince.setValueTextSize(40);
		}
		AbStringWheelAdapter provinceAdapter = new AbStringWheelAdapter(templateItem);
		wvProvince.setAdapter(provinceAdapter);
		// A saved templateName moves the wheel back to the earlier choice; on the first opening
		// the wheel's current label is saved instead.
		if (!TextUtils.isEmpty(templateName)) {
			int indexOf = templateItem.indexOf(templateName);
			wvProvince.setCurrentItem(indexOf);
		} else {
			templateName = templateItem.get(wvProvince.getCurrentItem());
		}
		View vCanvel = vCitySelector.findViewById(R.id.tv_cancel);
		vCanvel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
			}
		});
		View vComplete = vCitySelector.findViewById(R.id.tv_complete);
		vComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wheel index is also the tempList index, so chooseTemp receives the matching
				// template.
				AbDialogUtil.removeDialog(v.getContext());
				int item = wvProvince.getCurrentItem();
				templateName = templateItem.get(item);
				tv_template.setText(templateName);
				chooseTemp(item);
			}
		});
	}

	/**
	 * item must be a valid index into tempList; the choice sets temp_id and shows that template's
	 * sample card.
	 */
	private void chooseTemp(int item) {
		NameCardTemplateBean bean = tempList.get(item);
		temp_id = bean.id;
		ImageLoader.getInstance().displayImage(bean.card_url, iv, ImageUtil.getImageOptions(0));
	}
	
	/**
	 * The QR size is 7/8 of the smaller screen side, e.g. 1080x1920 gives 1080*7/8 = 945. The
	 * content travels as text in an encode intent given to QRCodeEncoder. On WriterException this
	 * returns null.
	 */
	private Bitmap erCode(String content){
		Bitmap mBitmap=null;
		final String BS_PACKAGE = "com.google.zxing.client.android";
		WindowManager manager = (WindowManager) this
		        .getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
        final Point displaySize = new Point();
        display.getSize(displaySize);
		int width = displaySize.x;
		int height = displaySize.y;
		int smallerDimension = width < height ? width : height;
		smallerDimension = smallerDimension * 7 / 8;
		Intent intent = new Intent();
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setAction(BS_PACKAGE + ".ENCODE");
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
		intent.putExtra("ENCODE_DATA", content);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		boolean useVCard = true;
		try {
			qrCodeEncoder = new QRCodeEncoder(this, intent, smallerDimension, useVCard);
			mBitmap=qrCodeEncoder.encodeAsBitmap();
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the reference to the inflated picker view when the activity is destroyed.
		vCitySelector = null;
	}
}

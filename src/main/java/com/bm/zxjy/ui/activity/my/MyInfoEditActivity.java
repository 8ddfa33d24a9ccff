/*
 * Shows the stored user's profile and lets it switch between viewing and editing, change the
 * avatar, pick a province and city, save changes or log out. Each server action first fetches a
 * token through Token; tokenSuccess then reads the tag field to choose between uploading the
 * avatar (1), saving the profile (2) and logging out (3), and success gets the same number back to
 * update the stored UserBean. The avatar path chains activity results: gallery or camera, then the
 * system crop action, then a PNG saved to cache and uploaded. Province and city names come from an
 * assets JSON file loaded once in initData and shown in two linked wheels.
 */
package com.bm.zxjy.ui.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.wheel.AbStringWheelAdapter;
import com.bm.zxjy.BMApplication;
import com.bm.zxjy.R;
import com.bm.zxjy.bean.Province;
import com.bm.zxjy.bean.UserBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.UploadImgResponse;
import com.bm.zxjy.ui.activity.LoginActivity;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.Tools.T_Intent;
import com.bm.zxjy.utils.WidgetTools.WT_Toast;
import com.bm.zxjy.utils.image.ImageUtil;
import com.bm.zxjy.widget.CustomWheelView;
import com.bm.zxjy.widget.CustomWheelView.AbOnWheelChangedListener;
import com.bm.zxjy.widget.MyProgressDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, network callback and token listener, so clicks, token results
 * and responses all come back into this class.
 */
@SuppressLint("InflateParams")
public class MyInfoEditActivity extends BaseFragmentActivity implements
		OnClickListener, DataCallback, GetTokenSuccessListener {
	private Button bt_logout;
	private BMApplication application;
	private RelativeLayout rl_avatar, rl_password, rl_tel, rl_address;
	private ImageView iv_avatar;

	private EditText et_name, et_qq, et_weixin, et_email;
	private TextView tv_address, tv_tel;

	/** 摄像头返回 */
	public static final int REQUEST_TAKE_PHOTO = 0x1002;
	/** 本地返回 */
	public static final int REQUEST_PICK_IMAGE = 0x1001;
	/** 截取图片 */
	public static final int REQUEST_CROP_IMAGE = 0x1003;
	/** 图片文件 */
	private File imageFile;
	/** Profile Photo Selector */
	private View vPhotoSelector;
	/** City Selector */
	private View vCitySelector;
	/** Picture Width */
	public static final int AVATAR_WIDTH = 200;
	/** Picture Height */
	public static final int AVATAR_HEIGHT = 200;
	/** Bitmap image */
	private Bitmap avatar;
	/** Image file */
	private File avatarFile;

	private NetRequest request;
	/**
	 * Mode that tokenSuccess switches on: 1 uploads the cropped avatar, 2 means editing so the
	 * bottom button saves the profile, 3 means viewing so it logs out; it stays -1 until initData
	 * sets 3. The same numbers are passed as request flags and come back as the tag argument of
	 * success.
	 */
	private int tag = -1;

	/**
	 * DES-encoded token string rebuilt in every tokenSuccess; if encoding throws, the previous
	 * value (null the first time) is sent instead.
	 */
	private String device_code;
	/**
	 * Set right before each request is built, because the same value must appear both as a
	 * parameter and inside the MD5 sign.
	 */
	private String timestamp;

	// Request Parameters
	private String name;
	private String tel;
	private String qq;
	/**
	 * These start empty rather than null so that, while unset, they add nothing to the
	 * concatenated sign string instead of the text null; county keeps this empty value because
	 * nothing here assigns it.
	 */
	private String weixin = "";
	private String province = "";
	private String city = "";
	private String county = "";
	private String site = "";
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (BMApplication) getApplication();
		addChildView(R.layout.activity_my_edit_info);
	}

	@Override
	public void initView() {
		bt_logout = (Button) findViewById(R.id.bt_logout);

		rl_avatar = (RelativeLayout) findViewById(R.id.rl_avatar);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);

		rl_password = (RelativeLayout) findViewById(R.id.rl_password);
		rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);

		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		et_name = (EditText) findViewById(R.id.et_name);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_weixin = (EditText) findViewById(R.id.et_wx);
		et_email = (EditText) findViewById(R.id.et_email);

		// setClick and initData run here, so the city lists exist before any wheel is built.
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.my_info);
		setTitleRight("编辑");
		bt_logout.setText("退出登录");
		// Starts in view mode: the fields are disabled and the bottom button means log out.
		tag = 3;

		et_name.setEnabled(false);
		et_qq.setEnabled(false);
		et_weixin.setEnabled(false);
		et_email.setEnabled(false);
		rl_address.setEnabled(false);

		// Created before loadCityData fills them; if the asset cannot be read they stay empty.
		provinceItem = new ArrayList<String>();
		cityItem = new HashMap<String, List<String>>();
		loadCityData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the screen, including after the phone, password, gallery, camera
		// and crop screens close, so the text fields and tel, city and province are reloaded from
		// the stored UserBean each time.
		setInfo();
	}

	private void setInfo() {
		if (application.getUserBean() == null) {
			WT_Toast.showToast(this, getString(R.string.no_user),
					500);
		} else {
			// tel, city and province are copied into the request fields because the save request
			// sends them even though tel is not edited on this screen; site comes from the bean's
			// domain.
			tel = application.getUserBean().tel;
			city = application.getUserBean().city;
			province = application.getUserBean().province;

			ImageLoader.getInstance().displayImage(
					application.getUserBean().upic, iv_avatar,
					ImageUtil.getCircleImageOptions());

			et_name.setText(application.getUserBean().name);
			et_qq.setText(application.getUserBean().qq);

			if (application.getUserBean().weixin != null) {
				et_weixin.setText(application.getUserBean().weixin);
			}

			et_email.setText(application.getUserBean().email);
			tv_tel.setText(application.getUserBean().tel);
			tv_address.setText(application.getUserBean().city);
			site = application.getUserBean().domain;
		}
	}

	@Override
	public void setClick() {
		tvRightView.setOnClickListener(this);
		rl_avatar.setOnClickListener(this);
		rl_password.setOnClickListener(this);
		rl_tel.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		bt_logout.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void onClick(View v) {
		// Every click is ignored with a toast while no UserBean is stored.
		if (application.getUserBean() == null) {
			WT_Toast.showToast(this, getString(R.string.no_user),
					500);
		} else {
			switch (v.getId()) {
			case R.id.rl_avatar:
				vPhotoSelector = View.inflate(this,
						R.layout.view_photo_selector, null);
				initPhotoView();

				AbDialogUtil.showDialog(vPhotoSelector, Gravity.BOTTOM);
				break;
			case R.id.rl_tel:
				T_Intent.startActivity(this, UpdataTelActivity.class, null);
				break;
			case R.id.rl_password:
				T_Intent.startActivity(this, UpdataPasswordActivity.class, null);
				break;
			case R.id.rl_address:
				vCitySelector = View
						.inflate(this, R.layout.view_city_selector, null);
				initWheelView();

				AbDialogUtil.showDialog(vCitySelector, Gravity.BOTTOM);
				break;
			case R.id.bt_logout:
				// Fields are validated only in edit mode; in view mode the same button goes
				// straight to the token request, which tokenSuccess turns into a logout. For
				// example, a filled name with a blank QQ shows the QQ prompt and stops before any
				// token is fetched.
				if (tag == 2) {
					name = et_name.getText().toString().trim();
					qq = et_qq.getText().toString().trim();
					weixin = et_weixin.getText().toString().trim();
					email = et_email.getText().toString().trim();

					if (name.equals("")) {
						WT_Toast.showToast(this, "请输入姓名", 500);
						break;
					} else if (qq.equals("")) {
						WT_Toast.showToast(this, "请输入QQ", 500);
						break;
					} else if (email.equals("")) {
						WT_Toast.showToast(this, "请输入邮箱", 500);
						break;
					} else if (TextUtils.isEmpty(city)) {
						WT_Toast.showToast(this, "请选择所在地", 500);
						break;
					}
				}

				// The request itself is made later in tokenSuccess, which reads tag to choose save
				// or logout.
				Token.getInstance().getToten(this, this, R.string.str_load,
						true);
				break;
			case R.id.tv_right_text_one:
				// The right title text doubles as the mode flag: while it reads 编辑 a click enters
				// edit mode (tag 2); otherwise the click cancels back to view mode and setInfo
				// replaces the typed values with the stored ones.
				if (tvRightView.getText().toString().equals("编辑")) {
					setTitleRight("取消");
					bt_logout.setText("保存个人信息");
					tag = 2;

					et_name.setEnabled(true);
					et_qq.setEnabled(true);
					et_weixin.setEnabled(true);
					et_email.setEnabled(true);
					rl_address.setEnabled(true);
				} else {
					setTitleRight("编辑");
					bt_logout.setText("退出登录");
					tag = 3;

					et_name.setEnabled(false);
					et_qq.setEnabled(false);
					et_weixin.setEnabled(false);
					et_email.setEnabled(false);
					rl_address.setEnabled(false);
					setInfo();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			device_code = DES.encode(ConstantApiUrl.DES_Key, token
					+ "1234567812345678" + application.getCode().code);
		} catch (Exception e) {
			e.printStackTrace();
		}

		switch (tag) {
		case 1:
			uploadImg();
			// After the upload starts, tag is restored from the title text so the bottom button
			// keeps its meaning: 编辑 shown means view mode (3), anything else means edit mode (2).
			tag = tvRightView.getText().toString().equals("编辑") ? 3 : 2;
			break;
		case 2:
			editInfo();
			break;
		case 3:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * Upload Profile Photo
	 */
	private void uploadImg() {
		// One NetRequest is created lazily and shared by the upload, save and logout calls.
		if (request == null) {
			request = new NetRequest(this, this);
		}

		// The timestamp must be set before genAppSign runs, since the sign reads this field.
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("file", avatarFile);
		params.put("sign", genAppSign());

		MyProgressDialog.setNet(1);
		// Flag 1 makes success treat the reply as an UploadImgResponse and show the new avatar.
		request.httpPost("https://api.service.example/user/upload_img", params,
				false, UploadImgResponse.class, 1, true, R.string.str_load,
				this);
	}

	/**
	 * Logout
	 */
	private void logout() {
		if (request == null) {
			request = new NetRequest(this, this);
		}

		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("sign", genAppSign());

		MyProgressDialog.setNet(1);
		// Logout uses UploadImgResponse as its response type; success for flag 3 does not read the
		// body.
		request.httpPost("https://api.service.example/user/logout", params, false,
				UploadImgResponse.class, 3, true, R.string.str_load, this);
	}

	/**
	 * Generate Upload Profile Photo Signature
	 * 
	 * @return Signature
	 */
	private String genAppSign() {
		// MD5 of device_code, timestamp and Sign_Key joined in that order, which is also the
		// alphabetical order of the two parameter names.
		String appSign = MD5.getMessageDigest((device_code + timestamp + ConstantApiUrl.Sign_Key)
				.getBytes());
		return appSign;
	}

	/**
	 * Edit Information
	 */
	private void editInfo() {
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
		params.put("weixin", weixin);
		params.put("province", province);
		params.put("city", city);
		params.put("county", county);
		params.put("site", site);
		params.put("email", email);
		params.put("sign", genInfoSign());

		MyProgressDialog.setNet(1);
		request.httpPost("https://api.service.example/user/info_done", params, false,
				BaseResponse.class, 2, true, R.string.str_load, this);
	}

	/**
	 * Generate Edit Information Signature
	 * 
	 * @return Signature
	 */
	private String genInfoSign() {
		// Values are joined in alphabetical order of their parameter names (city, county,
		// device_code, email, name, province, qq, site, tel, timestamp, weixin) and then Sign_Key,
		// using the same field values editInfo has just put into the params.
		String appSign = MD5.getMessageDigest((city + county + device_code + email
				+ name + province + qq + site + tel + timestamp + weixin + ConstantApiUrl.Sign_Key)
				.getBytes());
		return appSign;
	}

	@Override
	public void noNet(int flag) {
		WT_Toast.showToast(this, getString(R.string.net_no), 500);
	}

	@Override
	public void noData(int flag) {
	}

	@Override
	public void faild(int flag, BaseResponse response) {
		WT_Toast.showToast(this, response.info, 500);
	}

	@Override
	public void netExc(int flag) {
		WT_Toast.showToast(this, getString(R.string.net_error),
				500);
	}

	@Override
	public void success(BaseResponse baseResponse, int tag) {
		// This tag is the request flag passed to httpPost, not the field; the field is written
		// through this.tag.
		switch (tag) {
		case 1:
			UploadImgResponse responseOne = (UploadImgResponse) baseResponse;

			if (responseOne.data != null && responseOne.data.url != null) {
				ImageLoader.getInstance().displayImage(responseOne.data.url,
						iv_avatar, ImageUtil.getCircleImageOptions());

				WT_Toast.showToast(MyInfoEditActivity.this, "头像上传成功",500);

				// Save user
				UserBean userBean = application.getUserBean();
				// Only upic changes; the bean is written back with setUser so later screens see
				// the new URL.
				userBean.upic = responseOne.data.url;
				application.setUser(userBean);
			} else {
				WT_Toast.showToast(MyInfoEditActivity.this, "头像上传失败",500);
			}
			break;
		case 2:
			WT_Toast.showToast(this, "信息修改成功", 500);

			// Save user
			UserBean userBean = application.getUserBean();
			// Copies the validated values from the save into the stored bean, then returns to view
			// mode the same way the cancel branch of onClick does, but without calling setInfo.
			userBean.name = name;
			userBean.qq = qq;
			userBean.weixin = weixin;
			userBean.email = email;
			userBean.province = province;
			userBean.city = city;
			application.setUser(userBean);

			setTitleRight("编辑");
			bt_logout.setText("退出登录");
			this.tag = 3;

			et_name.setEnabled(false);
			et_qq.setEnabled(false);
			et_weixin.setEnabled(false);
			et_email.setEnabled(false);
			rl_address.setEnabled(false);
			break;
		case 3:
			// Clear user
			application.setUser(null);
			application.setCode(null);

			// The user and code are cleared before LoginActivity opens; with CLEAR_TOP, activities
			// above an existing LoginActivity in the task are closed, and finish() closes this one
			// in any case.
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化头像选择栏
	 */
	private void initPhotoView() {
		// One listener serves all three buttons by checking the clicked view's id; select and take
		// start other activities and leave the dialog open until a crop result arrives.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (R.id.btn_select_photo == id) {
					pickImage();

				} else if (R.id.btn_take_photo == id) {
					takePhoto();

				} else if (R.id.btn_cancel == id) {
					AbDialogUtil.removeDialog(v.getContext());
				}

			}
		};
		Button btnSelect = (Button) vPhotoSelector
				.findViewById(R.id.btn_select_photo);
		btnSelect.setOnClickListener(listener);
		Button btnTake = (Button) vPhotoSelector
				.findViewById(R.id.btn_take_photo);
		btnTake.setOnClickListener(listener);
		Button btnCancel = (Button) vPhotoSelector.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(listener);
	}

	/**
	 * 点击选择照片
	 */
	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		// Cleared first so a failed mount check leaves no earlier capture file behind; the new
		// name is zxjy followed by the millisecond time and .jpg.
		imageFile = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String imagePath = AbFileUtil.getImageDownloadDir(this);
			imageFile = new File(imagePath, "zxjy"
					+ System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the image to imageFile, which onActivityResult
			// later passes to the crop step.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			AbToastUtil.showToast(this, R.string.no_external_storage);
		}
	}

	/**
	 * 调用图片处理应用去截取图片
	 * 
	 * @param uri 图片uri
	 */
	private void cropImage(Uri uri) {
		// Asks for a square 1:1 crop scaled to AVATAR_WIDTH by AVATAR_HEIGHT (200 by 200) and,
		// through return-data, for the result as a Bitmap in the data extra rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", AVATAR_WIDTH);
		intent.putExtra("outputY", AVATAR_HEIGHT);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not OK are ignored, so the photo dialog stays open.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CROP_IMAGE) {
				avatar = null;
				// The cropped bitmap arrives in the data extra requested through return-data;
				// saveAvatar returns null if it is missing or recycled or if the file cannot be
				// written.
				Bundle extras = data.getExtras();
				if (extras != null) {
					avatar = (Bitmap) extras.getParcelable("data");
					avatarFile = saveAvatar(avatar);
				}

				if (avatarFile != null) {
					// tag 1 makes tokenSuccess upload avatarFile; the photo dialog is removed only
					// once a file exists.
					tag = 1;
					Token.getInstance().getToten(this, this, R.string.str_load,
							true);
					AbDialogUtil.removeDialog(vPhotoSelector.getContext());
				}
			} else {
				// Any other OK result is a pick or a capture: a gallery pick carries its Uri in
				// the intent, a camera capture was written to imageFile, and both go on to
				// cropping.
				Uri uri;
				if (requestCode == REQUEST_PICK_IMAGE) {
					uri = data.getData();
				} else {
					uri = Uri.fromFile(imageFile);
				}

				cropImage(uri);
			}

		}
	}

	/**
	 * 保存头像到本地
	 * 
	 * @param bmp 图片
	 * @return file 头像源文件
	 */
	private File saveAvatar(Bitmap bmp) {
		// A null or recycled bitmap cannot be compressed, so no file is made.
		if (bmp == null || bmp.isRecycled()) return null;

		File dir = null;
		// Prefers the external cache when storage is mounted, falling back to the internal cache
		// if that path is null or does not exist.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = getExternalCacheDir();
		}

		if (dir == null || !dir.exists()) {
			dir = getCacheDir();
		}

		File avatarFolder = new File(dir, "avatar");
		boolean isOk = avatarFolder.exists();
		if (!isOk) {
			isOk = avatarFolder.mkdirs();
		}
		// Returns null when the avatar folder neither exists nor can be created.
		if (!isOk) return null;

		// Each crop writes a new file named avatar plus the millisecond time plus .png, so earlier
		// files are not overwritten.
		File avatar = new File(avatarFolder, "avatar"
				+ System.currentTimeMillis() + ".png");

		FileOutputStream os = null;
		try {
			os = new FileOutputStream(avatar);
			// PNG is lossless, so the quality value 100 does not change the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		} finally {
			if (os != null) {
				try {
					// The stream is closed in finally even after a write error; a failure to close
					// is ignored and the file is still returned.
					os.close();
				} catch (IOException e) {
				}
			}
		}

		return avatar;
	}

	// 城市选择器
	private CustomWheelView wvProvince;
	private CustomWheelView wvCity;

	/**
	 * 城市选择器数据
	 */
	protected String mCurrentCityName;
	/**
	 * Kept between openings of the city dialog so the wheels reopen at the last chosen province
	 * and city.
	 */
	protected String mCurrentProviceName;
	/**
	 * Province names in file order; cityItem maps each name to its city names. A repeated province
	 * name would appear twice in this list but keep only its last city list in the map.
	 */
	private List<String> provinceItem;
	private Map<String, List<String>> cityItem;
	/**
	 * 所有省
	 */
	private Province[] provinces;

	/**
	 * Called when the province wheel changes: rebuilds the city wheel from the new province's
	 * list, or an empty list if none, and resets it to the first city.
	 */
	private void updateCities() {
		int pCurrent = wvProvince.getCurrentItem();
		mCurrentProviceName = provinceItem.get(pCurrent);
		List<String> cities = cityItem.get(mCurrentProviceName);
		if (cities == null) {
			cities = new ArrayList<String>();
		}
		wvCity.setAdapter(new AbStringWheelAdapter(cities));
		wvCity.setCurrentItem(0);
	}

	/**
	 * 初始化省市滚轮柱
	 */
	private void initWheelView() {
		int colorGrey = getResources().getColor(R.color.black);
		int colorLightGrey = getResources().getColor(R.color.lightgray);

		wvProvince = (CustomWheelView) vCitySelector
				.findViewById(R.id.wv_province);
		wvProvince.addChangingListener(new AbOnWheelChangedListener() {
			@Override
			public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
				updateCities();
			}
		});

		wvCity = (CustomWheelView) vCitySelector.findViewById(R.id.wv_city);
		wvCity.addChangingListener(new AbOnWheelChangedListener() {
			@Override
			public void onChanged(CustomWheelView wheel, int oldValue, int newValue) {
			}
		});

		wvProvince.setItemTextColor(colorLightGrey);
		wvProvince.setValueTextColor(colorGrey);

		wvCity.setItemTextColor(colorLightGrey);
		wvCity.setValueTextColor(colorGrey);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		// Wider screens get larger wheel text: a 1080-pixel-wide display uses 40, a 720-pixel one
		// uses 30.
		if (point.x >= 1080) {
			wvProvince.setValueTextSize(40);
			wvCity.setValueTextSize(40);
		} else {
			wvProvince.setValueTextSize(30);
			wvCity.setValueTextSize(30);
		}

		AbStringWheelAdapter provinceAdapter = new AbStringWheelAdapter(provinceItem);
		wvProvince.setAdapter(provinceAdapter);
		// Restores the previous province; otherwise the wheel's current item becomes the default
		// province name, which the city lookup below needs.
		if (!TextUtils.isEmpty(mCurrentProviceName)) {
			int indexOf = provinceItem.indexOf(mCurrentProviceName);
			wvProvince.setCurrentItem(indexOf);
		} else {
			mCurrentProviceName = provinceItem.get(wvProvince.getCurrentItem());
		}

		// The province's city list fills the city wheel, whose previous or default city is chosen
		// the same way.
		List<String> cities = cityItem.get(mCurrentProviceName);
		AbStringWheelAdapter cityAdapter = new AbStringWheelAdapter(cities);
		wvCity.setAdapter(cityAdapter);
		if (!TextUtils.isEmpty(mCurrentCityName)) {
			int indexOf = cities.indexOf(mCurrentCityName);
			wvCity.setCurrentItem(indexOf);
		} else {
			mCurrentCityName = cities.get(wvCity.getCurrentItem());
		}

		View vCanvel = vCitySelector.findViewById(R.id.tv_cancel);
		vCanvel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
			}
		});
		View vComplete = vCitySelector.findViewById(R.id.tv_complete);
		vComplete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());

				// On confirm, both wheel positions are turned into names and stored in province
				// and city, the fields the save request sends; only the city name is shown.
				int provinceItem = wvProvince.getCurrentItem();
				int cityItem = wvCity.getCurrentItem();
				mCurrentProviceName = MyInfoEditActivity.this.provinceItem.get(provinceItem);
				mCurrentCityName = MyInfoEditActivity.this.cityItem.get(mCurrentProviceName).get(cityItem);

				province = mCurrentProviceName;
				city = mCurrentCityName;
				tv_address.setText(city);
			}
		});
	}

	/**
	 * 加载所有省市数据
	 */
	private void loadCityData() {
		// Parses cities.json from assets with Gson into Province objects; a read failure leaves
		// provinces null and both collections empty, so the wheels have no entries.
		Gson gson = new Gson();
		Reader reader = null;
		try {
			reader = new InputStreamReader(getAssets().open("cities.json"), "utf-8");
			provinces = gson.fromJson(reader, Province[].class);
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		if (provinces != null) {
			for (int i = 0; i < provinces.length; i++) {
				provinceItem.add(provinces[i].name);
				List<String> cities = new ArrayList<String>();
				for (int j = 0; j < provinces[i].cities.length; j++) {
					cities.add(provinces[i].cities[j].name);
				}
				cityItem.put(provinces[i].name, cities);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the dialog views and the parsed province array when the activity is destroyed.
		vPhotoSelector = null;
		vCitySelector = null;
		provinces = null;
	}

}

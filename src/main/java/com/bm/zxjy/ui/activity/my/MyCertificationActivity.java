/*
 * Drives a real-name verification screen where the user enters a name, picks an ID-card mode or a
 * certificate mode, and attaches a bare-head photo plus one or two document photos. Each photo
 * goes through pick or capture, then crop, then a save to the cache, then a token request, then a
 * multipart upload, and the returned URL lands in head, zm, fm or card according to the shared tag
 * field. Submitting also fetches a token first and then posts all stored URLs. When the user is
 * already marked as authenticated, the screen instead loads the server record and shows it either
 * locked or prefilled for resubmission. Results return through the DataCallback methods, keyed by
 * the flag given to httpPost: 1 for upload, 2 for submit, 3 for info.
 */
package com.bm.zxjy.ui.activity.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbToastUtil;
import com.bm.zxjy.R;
import com.bm.zxjy.bean.AuthInfoBean;
import com.bm.zxjy.bean.UserBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.UploadImgResponse;
import com.bm.zxjy.net.response.my.AuthInfoResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.WidgetTools.WT_Toast;
import com.bm.zxjy.utils.image.ImageUtil;
import com.bm.zxjy.widget.CommonDialog;
import com.bm.zxjy.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 实名认证
 */
public class MyCertificationActivity extends BaseFragmentActivity implements View.OnClickListener,DataCallback,GetTokenSuccessListener {
	public static final int AVATAR_HEIGHT = 200;
	public static final int AVATAR_WIDTH = 200;
	/**
	 * Request codes let onActivityResult tell gallery, camera and crop results apart; the values
	 * only need to differ.
	 */
	public static final int REQUEST_PICK_IMAGE = 0x1001;//相册
	public static final int REQUEST_TAKE_PHOTO = 0x1002;//相机
	public static final int REQUEST_CROP_IMAGE = 0x1003;//裁剪
	
	private View vPhotoSelector;
	/**
	 * avatarFile is the cropped PNG written by saveAvatar and sent by uploadImg; imageFile is the
	 * camera output target set in takePhoto and read back when the camera result arrives.
	 */
	private File avatarFile,imageFile;
	private Bitmap avatar;
	
	private NetRequest request;
	
	private EditText et_name;
	private TextView tv_card,tv_zx;
	private ImageView iv_head,iv_zm,iv_fm;
	private Button bt;
	
	/**
	 * Each request builder assigns timestamp just before generating the sign, so the signature
	 * covers the same value that is sent.
	 */
	private String timestamp;
	private String device_code;

	/**
	 * Selects what the next tokenSuccess does and which slot an upload fills: 1 head, 2 front or
	 * certificate, 3 back, 4 submit, 5 load existing info.
	 */
	private int tag = -1;
	
	/**
	 * Uploaded image URLs; an empty string means "not chosen yet", which the submit validation
	 * checks. type holds "id" or "card".
	 */
	private String head = "",zm = "",fm = "",card = "",type,name;
	
	private int is_auth;
	
	private CommonDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addChildView(R.layout.activity_my_certification);
	}

	@Override
	public void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_zm = (ImageView) findViewById(R.id.iv_zm);
		iv_fm = (ImageView) findViewById(R.id.iv_fm);
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_zx = (TextView) findViewById(R.id.tv_zx);
		bt = (Button) findViewById(R.id.bt);
		setClick();
		initData();
	}

	@Override
	public void initData() {
		setTitle(R.string.my_certification);
		
		// is_auth 0 starts an empty form in ID-card mode, 1 loads the stored record from the
		// server, and any other value leaves the form as laid out.
		is_auth = application.getUserBean().is_auth;
		
		switch (is_auth) {
		case 0:
			type = "id";
			setDetil();
			tv_card.setSelected(true);
			tv_zx.setSelected(false);
			iv_fm.setVisibility(View.VISIBLE);

			break;
		case 1:
			// Tag 5 makes tokenSuccess call authInfo once the token arrives.
			tag = 5;
			Token.getInstance().getToten(this, this, R.string.loading,true);
			break;

		default:
			break;
		}
	}

	@Override
	public void setClick() {
		iv_head.setOnClickListener(this);
		iv_zm.setOnClickListener(this);
		iv_fm.setOnClickListener(this);
		bt.setOnClickListener(this);
		tv_card.setOnClickListener(this);
		tv_zx.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt:
			// Checks run in order and only the first failure is shown; for example, in "card" mode
			// zm and fm are never checked, only card.
			name = et_name.getText().toString().trim();
			if (name.equals("")) {
				WT_Toast.showToast(this, "请输入姓名", 500);
			}else if (head.equals("")) {
				WT_Toast.showToast(this, "请选择免冠照片", 500);
			}else if (type.equals("id") && zm.equals("")) {
				WT_Toast.showToast(this, "请选择身份证正面照片", 500);
			}else if (!type.equals("id") && card.equals("")) {
				WT_Toast.showToast(this, "请选择直销证照片", 500);
			}else if (type.equals("id") && fm.equals("")) {
				WT_Toast.showToast(this, "请选择身份证反面照片", 500);
			}else {
				// Submission waits for a token; tokenSuccess with tag 4 builds device_code and
				// calls auth.
				tag = 4;
				Token.getInstance().getToten(this, this, R.string.str_load,true);
			}
			break;
		case R.id.iv_head:
			// The tag is set before the selector opens so that the later upload result is shown in
			// iv_head and stored in head.
			tag = 1;
			showDialog();
			break;
		case R.id.tv_card:
			type = "id";
			setDetil();
			tv_card.setSelected(true);
			tv_zx.setSelected(false);
			iv_fm.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_zx:
			// Switching mode clears earlier document URLs through setDetil, so a photo uploaded in
			// one mode is not submitted under the other; in this mode iv_zm shows the certificate.
			type = "card";
			setDetil();
			tv_card.setSelected(false);
			tv_zx.setSelected(true);
			iv_fm.setVisibility(View.GONE);
			break;
		case R.id.iv_zm:
			tag = 2;
			showDialog();
			break;
		case R.id.iv_fm:
			tag = 3;
			showDialog();
			break;

		default:
			break;
		}
		
	}
	/**
	 * Resets only the document slots and their images; name and head are kept.
	 */
	private void setDetil() {
		zm = "";
		fm = "";
		card = "";
		iv_zm.setImageDrawable(getResources().getDrawable(R.drawable.add_pic));
		iv_fm.setImageDrawable(getResources().getDrawable(R.drawable.add_pic));
	}
	/**
	 * A fresh selector view is inflated each time, and initPhotoView wires its three buttons.
	 */
	private void showDialog() {
		vPhotoSelector = View.inflate(this, R.layout.view_photo_selector, null);
		initPhotoView();
		AbDialogUtil.showDialog(vPhotoSelector, Gravity.BOTTOM);
	}

	@Override
	public void tokenSuccess(String token) {
		try {
			switch (tag) {
			case 4:
				// For submit and info, device_code is the DES encoding of the token, a fixed
				// literal and the application's code; the default branch used for uploads leaves
				// out the code.
				device_code = DES.encode(ConstantApiUrl.DES_Key, token+"1234567812345678"+application.getCode().code);
				auth();
				break;
			case 5:
				device_code = DES.encode(ConstantApiUrl.DES_Key, token+"1234567812345678"+application.getCode().code);
				authInfo();
				break;

			default:
				device_code = DES.encode(ConstantApiUrl.DES_Key, token+"1234567812345678");
				uploadImg();
				break;
			}
			
		} catch (Exception e) {
			// If encoding throws, the stack trace is printed and no request is sent for this
			// action.
			e.printStackTrace();
		}
		
	}
	private void uploadImg(){
		if(request==null){
			request = new NetRequest(this, this);
		}
		// Must be set before genAppSign, which reads the timestamp field.
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("file",avatarFile);
		params.put("sign", genAppSign());
		MyProgressDialog.setNet(1);
		// Flag 1 routes the response to case 1 of success.
		request.httpPost("https://api.service.example/user/upload_img", params, false, UploadImgResponse.class, 1, true, R.string.upimg,this);
	}
	private void authInfo(){
		if(request==null){
			request = new NetRequest(this, this);
		}
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("sign", genAppSign());
		MyProgressDialog.setNet(1);
		request.httpPost("https://api.service.example/user/get_authinfo", params, false, AuthInfoResponse.class, 3, true, R.string.loading,this);
	}
	private String genAppSign() {
		// MD5 digest of device_code, timestamp and Sign_Key concatenated in that order;
		// genAuthSign uses the same formula.
		String appSign = MD5.getMessageDigest((device_code+timestamp+ConstantApiUrl.Sign_Key).getBytes());
		return appSign;
	}
	
	private void auth(){
		if(request==null){
			request = new NetRequest(this, this);
		}
		timestamp = String.valueOf(DateUtil.timestamp());
		AbRequestParams params = new AbRequestParams();
		params.put("device_code", device_code);
		params.put("timestamp", timestamp);
		params.put("name", name);
		params.put("head", head);
		params.put("type", type);
		params.put("zm", zm);
		params.put("fm", fm);
		params.put("card", card);
		// The sign covers only device_code and timestamp, not the form fields listed above.
		params.put("sign", genAuthSign());
		MyProgressDialog.setNet(1);
		request.httpPost("https://api.service.example/user/auth_done", params, false, BaseResponse.class,2, true, R.string.str_load,this);
	}
	private String genAuthSign() {
		String appSign = MD5.getMessageDigest((device_code+timestamp+ConstantApiUrl.Sign_Key).getBytes());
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
		// Shows the server's own info message from the failed response.
		WT_Toast.showToast(this, response.info, 500);
		
	}

	@Override
	public void netExc(int flag) {
		WT_Toast.showToast(this, getString(R.string.net_error), 500);		
	}

	@Override
	public void success(BaseResponse baseResponse, int netTag) {
		switch (netTag) {
		case 1:
			UploadImgResponse responseOne = (UploadImgResponse) baseResponse;
			
			
			// A missing data or url counts as a failed upload, and the slot keeps its previous
			// value.
			if (responseOne.data!=null&&responseOne.data.url!=null) {
				
				switch (tag) {
				case 1:
					ImageLoader.getInstance().displayImage(responseOne.data.url, iv_head, ImageUtil.getImageOptions(0));
					head = responseOne.data.url;
					break;
				case 2:
					ImageLoader.getInstance().displayImage(responseOne.data.url, iv_zm, ImageUtil.getImageOptions(0));
					// In certificate mode iv_zm holds the certificate, so its URL is stored in
					// card rather than zm.
					if (type.equals("id")) {
						zm = responseOne.data.url;
					}else {
						card = responseOne.data.url;
					}
					break;
				case 3:
					ImageLoader.getInstance().displayImage(responseOne.data.url, iv_fm, ImageUtil.getImageOptions(0));
					fm = responseOne.data.url;
					break;
				}
				WT_Toast.showToast(this, "照片上传成功", 500);
				// Only the bare-head photo (tag 1) becomes the user's upic in the application
				// state.
				if (tag == 1) {	//证件照片不作头像
					UserBean userBean =application.getUserBean();
					userBean.upic = responseOne.data.url;
					application.setUser(userBean);
				}
			}else {
				WT_Toast.showToast(this, "照片上传失败", 500);
			}
			break;
		case 2:
			// Submission succeeded; a one-button notice is shown, and both callbacks just close
			// it.
			dialog = new CommonDialog("审核过程一般会在1-2个工作日完成，请注意查看", "确定", new CommonDialog.DialogClick() {
				
				@Override
				public void confim(int tag) {
					dialog.closeClearDialog();
				}
				
				@Override
				public void cancel(int tag) {
					dialog.closeClearDialog();
				}
			});
			dialog.oneButtonDialog(this);
			dialog.showClearDialog();
						
			break;
		case 3:
			
			AuthInfoResponse authResponse = (AuthInfoResponse) baseResponse;
			
			if(authResponse.data!=null){
				setAuthInfo(authResponse.data);
			}
			
			break;

		default:
			break;
		}
	}
	private void setAuthInfo(AuthInfoBean bean){
		
		String[] img = null;
		
		// card_img is comma-separated: "a.jpg,b.jpg" gives img[0]="a.jpg" (front, or the
		// certificate) and img[1]="b.jpg" (back in ID mode).
		if(bean.card_img!=null){
			img = bean.card_img.split(",");
		}
		
		// Status 0 (pending) and 1 (passed) disable every input; 2 (rejected) leaves inputs
		// enabled and prefills them so the user can replace photos and resubmit.
		switch (bean.status) {
		case 0:		//未审核
			et_name.setEnabled(false);
			tv_card.setEnabled(false);
			tv_zx.setEnabled(false);
			iv_zm.setEnabled(false);
			iv_fm.setEnabled(false);
			iv_head.setEnabled(false);
			bt.setEnabled(false);
			bt.setText("未审核");
			et_name.setText(bean.name);
			ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_AUTH + bean.head_img, iv_head, ImageUtil.getImageOptions(0));
			// Mode is chosen by comparing bean.type with a string resource, not with the literal
			// "id".
			if (bean.type.equals(getString(R.string.my_authentication_card))) {
				tv_card.setSelected(true);
				tv_zx.setSelected(false);
				ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_AUTH+img[0], iv_zm, ImageUtil.getImageOptions(0));
				ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_AUTH+img[1], iv_fm, ImageUtil.getImageOptions(0));
				iv_fm.setVisibility(View.VISIBLE);
			}else {
				tv_card.setSelected(false);
				tv_zx.setSelected(true);
				ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_AUTH+img[0], iv_zm, ImageUtil.getImageOptions(0));
				iv_fm.setVisibility(View.GONE);
			}
			break;
		case 1:		//通过
			bt.setVisibility(View.VISIBLE);
			et_name.setEnabled(false);
			tv_card.setEnabled(false);
			tv_zx.setEnabled(false);
			iv_zm.setEnabled(false);
			iv_fm.setEnabled(false);
			iv_head.setEnabled(false);
			bt.setEnabled(false);
			bt.setText("已通过");
			et_name.setText(bean.name);
			ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_AUTH+bean.head_img, iv_head, ImageUtil.getImageOptions(0));
			if (bean.type.equals(getString(R.string.my_authentication_card))) {
				tv_card.setSelected(true);
				tv_zx.setSelected(false);
				ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_AUTH+img[0], iv_zm, ImageUtil.getImageOptions(0));
				ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_AUTH+img[1], iv_fm, ImageUtil.getImageOptions(0));
				iv_fm.setVisibility(View.VISIBLE);
			}else {
				tv_card.setSelected(false);
				tv_zx.setSelected(true);
				ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_AUTH+img[0], iv_zm, ImageUtil.getImageOptions(0));
				iv_fm.setVisibility(View.GONE);
			}
			break;
		case 2:		//未通过
			bt.setText("未通过，请重新上传");
			et_name.setText(bean.name);
			ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_AUTH+bean.head_img, iv_head, ImageUtil.getImageOptions(0));
			if (bean.type.equals(getString(R.string.my_authentication_card))) {
				tv_card.setSelected(true);
				tv_zx.setSelected(false);
				ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_AUTH+img[0], iv_zm, ImageUtil.getImageOptions(0));
				ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_AUTH+img[1], iv_fm, ImageUtil.getImageOptions(0));
				iv_fm.setVisibility(View.VISIBLE);
				// Prefilling the slots with PATH_AUTH-prefixed paths lets validation pass without
				// re-uploading; these full paths are what auth sends on resubmission.
				zm = ConstantApiUrl.PATH_AUTH+img[0];
				fm = ConstantApiUrl.PATH_AUTH+img[1];
				type = "id";
			}else {
				tv_card.setSelected(false);
				tv_zx.setSelected(true);
				ImageLoader.getInstance().displayImage(ConstantApiUrl.PATH_AUTH+img[0], iv_zm, ImageUtil.getImageOptions(0));
				iv_fm.setVisibility(View.GONE);
				card = ConstantApiUrl.PATH_AUTH+img[0];
				type = "card";
			}
			// head is prefilled the same way, so a resubmission can keep the old photo.
			head = ConstantApiUrl.PATH_AUTH+bean.head_img;
			break;

		default:
			break;
		}
	}
	/**
	 * 初始化头像Views
	 */
	private void initPhotoView() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (R.id.btn_select_photo == id) {
					pickImage();
				} else if (R.id.btn_take_photo == id) {
					takePhoto();
				} else if (R.id.btn_cancel == id) {
					AbDialogUtil.removeDialog(v.getContext());
					// Dropping the reference marks the selector as closed; onActivityResult clears
					// it the same way after a crop.
					vPhotoSelector = null;
				}
			}
		};

		Button btnSelect = (Button) vPhotoSelector.findViewById(R.id.btn_select_photo);
		btnSelect.setOnClickListener(listener);

		Button btnTake = (Button) vPhotoSelector.findViewById(R.id.btn_take_photo);
		btnTake.setOnClickListener(listener);

		Button btnCancel = (Button) vPhotoSelector.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(listener);

	}

	/**
	 * 从相册选择头像作为Icon
	 */
	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	/**
	 * 拍照获得头像
	 */
	private void takePhoto() {
		// Cleared first, so if storage is not mounted no camera is started and no stale file is
		// kept.
		imageFile = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String sdcardPath =  AbFileUtil.getImageDownloadDir(this);
			
			imageFile = new File(sdcardPath,"zxjy" + System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to imageFile, so onActivityResult builds the crop
			// URI from that file rather than from the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			AbToastUtil.showToast(this, R.string.no_external_storage);
		}
	}
	/**
	 * 裁剪头像
	 * @param uri
	 */
	private void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", AVATAR_WIDTH);
		intent.putExtra("outputY", AVATAR_HEIGHT);
		// With return-data true the crop activity returns the bitmap in its extras under "data",
		// which onActivityResult reads.
		intent.putExtra("return-data", true);	//若为false则表示不返回数据
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. A crop result is saved and uploaded, while a gallery or
		// camera result is passed to cropImage, which in turn returns here with
		// REQUEST_CROP_IMAGE.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CROP_IMAGE) {	//截图
				avatar = null;
				Bundle bundle = data.getExtras();
				if(null != bundle) {
					avatar = (Bitmap) bundle.getParcelable("data");
					avatarFile = saveAvatar(avatar);//保存到缓存目录下
				}
				
				if (null != avatarFile) {
					// tag still holds 1, 2 or 3 from the click, so tokenSuccess falls into its
					// default branch and calls uploadImg.
					Token.getInstance().getToten(this, this, R.string.upimg,true);
					//关闭
					AbDialogUtil.removeDialog(vPhotoSelector.getContext());
					vPhotoSelector = null;
				}
			} else {//直接拿相机返回的数据裁剪
				Uri uri;
				if (requestCode == REQUEST_PICK_IMAGE) {	//相册
					uri = data.getData();
				} else {	//相机拍照
					uri = Uri.fromFile(imageFile);
				}
				cropImage(uri);//调用剪切
			}
		}
	}
	/**
	 * 保存头像
	 */
	private File saveAvatar(Bitmap bmp) {
		if (null == bmp || bmp.isRecycled()) {
			return null;
		}
		
		//若存在sdcard，则优先存储到sdcard
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = getExternalCacheDir();
		}
		// Falls back to internal cache when external storage is unmounted or its cache directory
		// is missing.
		if (null == cacheDir || !cacheDir.exists()) {
			cacheDir = getCacheDir();
		}
		
		//avatar目录专门用于存储头像
		File avatarFolder = new File(cacheDir, "avatar");
		if (!avatarFolder.exists()) {
			if (!avatarFolder.mkdirs()) {
				// If the folder cannot be created, null is returned and no upload starts.
				return null;
			}
		}
		
		// A millisecond timestamp in the name gives each crop its own file.
		File outFile = new File(avatarFolder, "avatar" + System.currentTimeMillis() + ".png");
		OutputStream os = null;
		try {
			os = new FileOutputStream(outFile);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);	//采用PNG无损格式
			return outFile;
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (null != os) {
				try {
					os.close();
				} catch (IOException e) {/* Ignore */}
			}
		}
		
		return null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the selector view reference held by the activity.
		vPhotoSelector = null;
	}
	
}

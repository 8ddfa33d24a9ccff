/*
 * Lets the user pick or photograph a picture, crop it to 4:3, optionally stamp watermark text on
 * it, upload it and hand the resulting URL back to the caller. The photo button opens a bottom
 * dialog whose buttons start the gallery or the camera. Both results go through onActivityResult
 * into the system crop, and the cropped bitmap is kept in avatar and written to avatarFile.
 * Preview writes a watermarked copy to photoFile and reset clears it. Upload first requests a
 * token; tokenSuccess builds device_code and posts the file, and success returns a CaseImgBean
 * holding the URL and the typed description, then finishes.
 */
package com.bm.zxjy.ui.activity.manage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ab.http.AbRequestParams;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbToastUtil;
import com.bm.zxjy.R;
import com.bm.zxjy.bean.CaseImgBean;
import com.bm.zxjy.bean.UploadImgBean;
import com.bm.zxjy.finals.ConstantApiUrl;
import com.bm.zxjy.finals.IntentKeys;
import com.bm.zxjy.listeners.GetTokenSuccessListener;
import com.bm.zxjy.net.callback.DataCallback;
import com.bm.zxjy.net.request.NetRequest;
import com.bm.zxjy.net.response.BaseResponse;
import com.bm.zxjy.net.response.UploadImgResponse;
import com.bm.zxjy.ui.base.BaseFragmentActivity;
import com.bm.zxjy.utils.DES;
import com.bm.zxjy.utils.DateUtil;
import com.bm.zxjy.utils.MD5;
import com.bm.zxjy.utils.Token;
import com.bm.zxjy.utils.WidgetTools;
import com.bm.zxjy.widget.MyProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *  案例相关图片上传
 *
 */
public class ManageCaseEditIvActivity extends BaseFragmentActivity implements View.OnClickListener,DataCallback ,GetTokenSuccessListener{
    /**
     * Request codes for the three startActivityForResult calls. onActivityResult handles the crop
     * code separately, treats the pick code as a gallery result and handles any other code as a
     * camera capture into imageFile.
     */
    public static final int REQUEST_PICK_IMAGE = 0x1001;
    public static final int REQUEST_TAKE_PHOTO = 0x1002;
    public static final int REQUEST_CROP_IMAGE = 0x1003;
    /**
     * Shared between uploadImg and genAppSign: the sign is computed from the same timestamp and
     * device_code values that are sent with the request.
     */
    private String timestamp;
    private String device_code;

    /**
     * Crop output size in pixels; 400 by 300 matches the 4:3 aspect passed to the crop intent.
     */
    public static final int AVATAR_WIDTH = 400;
    public static final int AVATAR_HEIGHT = 300;


    private Button bt_preview;
    private Button bt_reset;
    private Button bt_upload;
    private Button bt_photo;

    private EditText et_water;
    private EditText et_iv_describe;

    private ImageView iv;

    private String water;


    /**
     * 拍照相关
     */
    private View vPhotoSelector;
    private NetRequest request;
    /**
     * avatar is the bitmap returned by the last successful crop and stays null until one arrives.
     * avatarFile is that bitmap saved as PNG without a watermark.
     */
    private Bitmap avatar;
    private File imageFile;
    private File avatarFile;

    /**
     * File that upload sends: the watermarked PNG after preview, or avatarFile when this is null
     * at upload time.
     */
    private File photoFile;

    private String picdes="";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (savedInstanceState != null) {
            // The camera may still be writing to this file when the activity is recreated.
            imageFile = (File) savedInstanceState.getSerializable("imageFile");
        }
        addChildView(R.layout.activity_case_send_iv);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target so that, if the activity is recreated while the camera runs, the
        // capture branch of onActivityResult can still build its Uri.
        outState.putSerializable("imageFile", imageFile);
    }

    @Override
    public void initView() {

        bt_preview = (Button) findViewById(R.id.bt_preview);
        bt_reset = (Button) findViewById(R.id.bt_reset);
        bt_upload = (Button) findViewById(R.id.bt_upload);
        bt_photo = (Button) findViewById(R.id.bt_photo);

        et_water=(EditText)findViewById(R.id.et_water);
        et_iv_describe=(EditText)findViewById(R.id.et_iv_describe);

        iv = (ImageView) findViewById(R.id.iv);






        setClick();

        initData();
    }

    @Override
    public void initData() {
        setTitle(R.string.case_edit_title);
    }

    @Override
    public void setClick() {

        bt_preview.setOnClickListener(this);
        bt_reset.setOnClickListener(this);
        bt_upload.setOnClickListener(this);
        bt_photo.setOnClickListener(this);

    }

    @Override
    public void initAdapter() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.bt_preview:// 预览,加上水印

                // Trimmed, so input made only of spaces counts as empty and is rejected below.
                water=et_water.getText().toString().trim();

                if(avatar==null){
                    WidgetTools.WT_Toast.showToast(this, "请选择照片", 500);
                    break;
                }

                if(water.equals("")){
                    WidgetTools.WT_Toast.showToast(this, "请输入水印文字", 500);
                    break;
                }

                // Only text is stamped, because the overlay bitmap is null. The result is saved so
                // that upload sends the watermarked version; if saving fails, photoFile is null
                // and upload falls back to avatarFile.
                Bitmap bitmap = watermarkBitmap(avatar, null, water);
                photoFile=saveAvatar(bitmap);
                iv.setImageBitmap(bitmap);

                break;
            case R.id.bt_reset:// 恢复原图
                // Clearing photoFile makes the next upload send the unwatermarked avatarFile.
                photoFile=null;
                iv.setImageBitmap(avatar);
                break;

            case R.id.bt_upload:// 上传
                if(photoFile==null){
                    photoFile=avatarFile;
                }
                // The upload does not start here; it begins in tokenSuccess, which the Token
                // helper calls with this activity as listener.
                Token.getInstance().getToten(this,this, R.string.upimg,true);
                break;
            case R.id.bt_photo://拍照
                showDialog();

                break;
        }
    }


    private void showDialog() {
        vPhotoSelector = View.inflate(this, R.layout.view_photo_selector, null);
        this.initPhotoView();
        AbDialogUtil.showDialog(vPhotoSelector, Gravity.BOTTOM);
    }


    /**************************************图片上传相关*/

    /**
     * 获取token成功回调  用于生成最终请求所需要加密用的device_code
     * @param token
     */
    @Override
    public void tokenSuccess(String token) {
        try {
            // device_code is the DES encoding, under the app key, of the token followed by a fixed
            // 16-digit suffix. If encoding throws, the stack trace is printed and no upload is
            // made.
            device_code= DES.encode(ConstantApiUrl.DES_Key,token+"1234567812345678");
            uploadImg();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     */
    private void uploadImg(){
        if(request==null){
            request=new NetRequest(this,this);
        }
        // A fresh timestamp for each upload, so each request carries a new sign.
        timestamp=String.valueOf(DateUtil.timestamp());
        AbRequestParams params=new AbRequestParams();
        params.put("device_code", device_code);
        params.put("timestamp", timestamp);
        params.put("file", photoFile);
        params.put("sign", genAppSign());
        MyProgressDialog.setNet(1);
        // Tag 1 sends the parsed UploadImgResponse to case 1 of success.
        request.httpPost("https://api.upload.example/user/upload_img",params,false,UploadImgResponse.class,1,true,R.string.upimg,this);
    }


    /**
     * 生成请求sign值
     * @return
     */
    private String genAppSign(){

        // The sign is the MD5 digest of device_code, timestamp and the sign key joined in that
        // order.
        String appSign = MD5.getMessageDigest((device_code + timestamp + ConstantApiUrl.Sign_Key).getBytes());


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
    public void success(final BaseResponse baseResponse, final int tag) {
        switch (tag) {
            case 1:

                UploadImgResponse responseOne = ( UploadImgResponse) baseResponse;
                // The activity returns only when both data and url are present; otherwise it stays
                // open and shows nothing.
                if(responseOne.data!=null){
                    if(responseOne.data.url!=null){

                        // The launching intent is reused as the result, so its original extras go
                        // back to the caller together with the bean.
                        Intent intent=getIntent();
                        CaseImgBean  bean=new CaseImgBean();
                        bean.picurl=responseOne.data.url;
                        // The description is read when the upload succeeds, so text edited during
                        // the upload is included.
                        picdes = et_iv_describe.getText().toString().trim();
                        bean.picdes = picdes;

                        intent.putExtra(IntentKeys.IntentTag.URL, bean);
                        // The result code is RESULT_CANCELED (0), so the caller has to read the URL
                        // extra without testing for RESULT_OK.
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }


                }
                break;
            default:
                break;
        }

    }

    /**
     * 拍照
     */


    private void initPhotoView() {
        // One listener serves all three dialog buttons and tells them apart by view id.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (R.id.btn_select_photo == id) {
                    pickImage();

                } else if (R.id.btn_take_photo == id) {
                    takePhoto();
                } else if (R.id.btn_cancel == id) {
                    // Cancel closes the dialog and drops the inflated view. After a successful
                    // crop, onActivityResult closes the dialog in the same way.
                    AbDialogUtil.removeDialog(v.getContext());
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


    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Cleared first: when external storage is not mounted it stays null, and only a toast is
        // shown.
        imageFile = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            String imagePath = AbFileUtil.getImageDownloadDir(this);
            // The millisecond timestamp in the name gives each capture its own file.
            imageFile = new File(imagePath, "zxjy"+System.currentTimeMillis()+".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to this file; onActivityResult
            // then crops it from there.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            AbToastUtil.showToast(this, R.string.no_external_storage);
        }
    }

    private void cropImage(Uri uri) {
        // return-data true makes the crop activity return the bitmap in the "data" extra, which
        // onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX",4);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", AVATAR_WIDTH);
        intent.putExtra("outputY", AVATAR_HEIGHT);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CROP_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the previous picture and files stay as they
        // were.
        if (Activity.RESULT_OK == resultCode) {
            if (REQUEST_CROP_IMAGE == requestCode) {
                // Cleared first so that a crop result without extras leaves no old bitmap behind,
                // and so that upload sends the new crop, not an earlier watermarked file.
                avatar = null;
                photoFile = null;
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    avatar = bundle.getParcelable("data");
                    avatarFile = saveAvatar(avatar);
                }
                if (avatarFile != null) {
                    iv.setImageBitmap(avatar);
                    AbDialogUtil.removeDialog(this);
                    vPhotoSelector = null;
                }
            } else {
                Uri uri;
                // A gallery pick returns a content Uri in data; for a capture the image is already
                // in imageFile.
                if (REQUEST_PICK_IMAGE == requestCode) {
                    uri = data.getData();
                } else {
                    uri = Uri.fromFile(imageFile);
                }

                cropImage(uri);
            }
        }
    }

    /**
     * Writes the bitmap as a PNG in an "avatar" folder, using the external cache when storage is
     * mounted and that folder exists, and the internal cache otherwise. It returns null for a null
     * or recycled bitmap, when the folder cannot be created, or when the file cannot be opened.
     * PNG is lossless, so the quality of 100 does not change the output.
     */
    private File saveAvatar(Bitmap bmp) {
        if (null == bmp || bmp.isRecycled()) {
            return null;
        }

        File file = null;
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = this.getExternalCacheDir();
        }

        if (null == dir || !dir.exists()) {
            dir = this.getCacheDir();
        }

        File avatarDir = new File(dir, "avatar");
        boolean rc = avatarDir.exists();
        if (!rc) {
            rc = avatarDir.mkdirs();
        }

        if (rc) {
            // A millisecond timestamp names each file, so preview and crop saves do not overwrite
            // each other.
            file = new File(avatarDir, "avatar"+System.currentTimeMillis()+".png");
            OutputStream os = null;
            try {
                os = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getMessage(), e);
                file = null;
            } finally {
                if (null != os) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return file;
    }


    /**
     * 加水印  src原图，watermark水印图，title标题
     * @param src
     * @param watermark
     * @param title
     * @return
     */
    public static Bitmap watermarkBitmap(Bitmap src, Bitmap watermark,
                                         String title ) {
        // Draws src onto a new ARGB_8888 bitmap of the same size, so src itself is left unchanged.
        // An overlay bitmap goes at its bottom-right corner, shifted 5 px outward: for a 400x300
        // src and a 100x50 overlay it is drawn at (305, 255). Text starts at the centre plus 20
        // px, so for 400x300 its baseline begins at (220, 170).
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src

       Paint paint = new Paint();
        //加入图片
        if (watermark != null) {
            int ww = watermark.getWidth();
            int wh = watermark.getHeight();
            paint.setAlpha(50);//0-255
            cv.drawBitmap(watermark, w - ww + 5, h - wh + 5, paint);// 在src的右下角画入水印
        }
        //加入文字
        if(title!=null)
        {
            String familyName ="宋体";
           Typeface font = Typeface.create(familyName,Typeface.BOLD);

           TextPaint textPaint=new TextPaint();
            textPaint.setColor(Color.BLUE);
            textPaint.setAlpha(100);
            textPaint.setTypeface(font);
            textPaint.setTextSize(30);
            new StaticLayout(title, textPaint,w, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            // The text is drawn with paint, which has alpha 30 out of 255 and size 30.
            paint.setAlpha(30);
            paint.setTextSize(30);
            cv.drawText(title,w/2+20,h/2+20,paint);
        }

        cv.save(Canvas.ALL_SAVE_FLAG);

        cv.restore();

        return newb;

    }
}

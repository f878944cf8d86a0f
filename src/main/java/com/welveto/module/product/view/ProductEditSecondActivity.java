/*
 * Lets the user edit a product's detail images and summary text, then saves the whole product to
 * the server. onCreate reads the previous page's extras, shows the product's existing detail
 * images and wires the listeners. The add button opens a popup for the camera (after a permission
 * check) or a local picker, and every chosen image is decoded, uploaded through ProductManager and
 * reported back to `handler`, which appends the returned URL and a thumbnail. PhotoActivity
 * returns 200 with indices to delete or 201 to clear everything. The field addrs, the children of
 * productImage_inject and the shared counter currentImageSize are kept in step, with four images
 * as the limit. Save runs ProductEditThread, which posts a signed JSON request and reports through
 * MyHandler.
 */
package com.welveto.module.product.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brilevan.common.ImageUtils;
import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.bean.Product;
import com.welveto.common.PhotoFilesUtils;
import com.welveto.common.http.HttpClientUtils;
import com.welveto.module.photograph.view.NativePicActivity;
import com.welveto.module.photograph.view.PhotoActivity;
import com.welveto.module.product.manager.ProductManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品编辑页面
 */
public class ProductEditSecondActivity extends Activity {
    /**
     * Static, so these view references stay set after this instance finishes, until initView of
     * another instance reassigns them.
     */
    public static LinearLayout productImage_inject;
    public static ImageView default_image;

    /**
     * Top image addresses from the previous page; they are never changed here, only joined with
     * '#' into productTop when saving.
     */
    private ArrayList<String> pics1;
    /**
     * Filled by getIntentData and sent unchanged in the save request, together with the fields
     * below.
     */
    private int productId;
    private int branchClassId;
    private String branchClassName;
    private String productName;
    private String productPrice;
    private int productNumber;
    private String productStandard;
    private String description;
    private EditText editTextSummary;

    private ImageButton backButton;
    /**
     * Request code for the camera; the local picker uses 100 and PhotoActivity uses 200, so
     * onActivityResult can tell them apart.
     */
    private static final int TAKE_PICTURE = 2;
    /**
     * "soft_info" preferences; photo() stores the camera output path here under "image_path" so
     * the result handler can find the file.
     */
    private SharedPreferences ferences;
    /**
     * Screen density used to size thumbnails in dp.
     */
    private float density;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private String path = "";
    /**
     * Detail image addresses, in order; index i must match child i of productImage_inject, because
     * deletions remove by the same index from both.
     */
    private ArrayList<String> addrs = new ArrayList<String>();
    private Button saveButton;
    private Product product;
    private String summaryText;
    private static final String TAG = "ProductEditSecondActivity";

    /**
     * Message codes the save thread sends to MyHandler.
     */
    private static final int MSG_PUBLIC_EDIT_SUCCESS = 1;
    private static final int MSG_PUBLIC_EDIT_FAILURE = 2;

    private ProgressDialog progress;
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_edit_second);
        // The Product extra must be present with a non-null detail image list, because initView
        // calls size() on it.
        product = (Product) getIntent().getSerializableExtra("product");

        //数据本地存储
        this.ferences = getSharedPreferences("soft_info", Context.MODE_PRIVATE);
        //获取设备分辨率
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;
        // Must run before initView, which writes description into the summary field.
        getIntentData();
        //初始化控件
        initView();
        //初始化控件事件监听
        setListener();
        // Created last; the save thread sends messages to it only after a click, which cannot
        // happen before onCreate returns.
        mHandler = new MyHandler();
    }

    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        productImage_inject = (LinearLayout) findViewById(R.id.productImage_inject);
        default_image = (ImageView) findViewById(R.id.default_image);
        backButton = (ImageButton) findViewById(R.id.button_back);
        editTextSummary = (EditText) findViewById(R.id.editText_product_summary);
        saveButton = (Button) findViewById(R.id.button_product_save);
        editTextSummary.setText(description);
        // Shows the images the product already has and records their addresses so they are saved
        // again unless the user deletes them.
        if (product.getDetailImagePath().size() > 0) {
            progressDialog = ProgressDialog.show(ProductEditSecondActivity.this, "提示", "正在加载图片，请稍候...");
            progressDialog.setCancelable(true);
            for (int i = 0; i < product.getDetailImagePath().size(); i++) {
                ImageView img = createImageView(i);
                MiaomutongApp.disPlay(product.getDetailImagePath().get(i), img);
                productImage_inject.addView(img);
                // Added in the same order as the views, which keeps index i of addrs matched to
                // child i.
                addrs.add(product.getDetailImagePath().get(i));
                //如果个数等于4，则隐藏默认的添加图片按钮
                if (i == 3) {
                    // i == 3 is the fourth image, so the add button is hidden once the limit of
                    // four is reached.
                    default_image.setVisibility(View.GONE);
                }
                progressDialog.dismiss();
            }
        }
    }

    private void setListener() {
        //左上角返回键返回上一级
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProductEditSecondActivity.this.finish();
            }
        });

        //添加详情图片按钮单击事件
        default_image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sync the shared counter with the list, so the upload handler numbers new
                // thumbnails from it and compares it against four.
                MiaomutongApp.currentImageSize = addrs.size();
                new PopupWindows(ProductEditSecondActivity.this, default_image);
            }
        });

        //保存按钮单击事件
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to stop a second save thread; only the failure path enables it again,
                // while success finishes the activity.
                v.setEnabled(false);
                progress = ProgressDialog.show(ProductEditSecondActivity.this, "编辑产品", "正在保存编辑,请稍候...");
                ProductEditThread thread = new ProductEditThread();
                thread.start();
            }
        });

    }

    /**
     * 获取上一页面的数据
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // getExtras() is assumed non-null; every value below is read from it.
        pics1 = bundle.getStringArrayList("pics1");
        productId = bundle.getInt("productId");
        branchClassId = bundle.getInt("branchClassId");
        branchClassName = bundle.getString("branchClassName");
        productName = bundle.getString("product_name");
        productPrice = bundle.getString("product_price");
        productNumber = bundle.getInt("product_number");
        productStandard = bundle.getString("product_standard");
        description = bundle.getString("description");
    }

    /**
     * 照相
     */
    @SuppressLint("SimpleDateFormat")
    public void photo() {
        String status = Environment.getExternalStorageState();
        // The camera path needs mounted external storage; otherwise only a toast is shown.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(PhotoFilesUtils.SDPATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file name is a timestamp to the second followed by "_1.jpg".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            StringBuffer sb = new StringBuffer();
            sb.append(sdf.format(Calendar.getInstance().getTime()));
            sb.append("_").append("1");
            sb.append(".jpg");
            File file = new File(dir, sb.toString());
            path = file.getPath();
            // commit() writes synchronously before the camera starts, so the path is already
            // stored when the result arrives, even if this activity was recreated meanwhile.
            SharedPreferences.Editor editor = ferences.edit();
            editor.putString("image_path", path);
            editor.commit();
            Uri imageUri = Uri.fromFile(file);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(openCameraIntent, TAKE_PICTURE);
        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_SHORT).show();
        }
    }

    //配备拍摄结果回调函数
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chosen by request code only; resultCode is not checked here, so for the camera the
        // file's existence decides whether anything happens.
        switch (requestCode) {
            //如果是选择本地图片则接收返回的图片地址
            case 100:
                if (data != null) {
                    // This local array hides the field addrs; it holds the file paths the picker
                    // returned under "data".
                    String[] addrs = data.getStringArrayExtra("data");
                    Bitmap bitmap;
                    if (addrs.length > 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        for (int i = 0; i < addrs.length; i++) {
                            // Decode options sized for 768x1024 keep large photos from being
                            // decoded at full resolution before saving and upload.
                            BitmapFactory.Options bfOptions = ImageUtils.setImageOptions(addrs[i], 768, 1024);
                            bitmap = BitmapFactory.decodeFile(addrs[i], bfOptions);
                            // Each decoded image is saved as "d" + i + ".jpg", e.g. d0.jpg and
                            // d1.jpg for two picks, and uploaded on its own; results come back one
                            // by one through handler.
                            if (bitmap != null) {// 如果取出的Bitmap是null,
                                // 则不进行任何操作，否则送往服务器
                                File uploadImage = com.welveto.service.ImageUtils.saveBitmapFile(bitmap, "d" + i + ".jpg");
                                //将图片上传服务器
                                ProductManager.getInstance().uploadImage("PRODUCTDETAIL", uploadImage, handler);
                            }
                        }
                    }
                }
                break;
            //拍摄结果回调
            case TAKE_PICTURE:
                // The path stored by photo(); if the camera was cancelled the file does not exist
                // and nothing is uploaded.
                String image_path = ferences.getString("image_path", null);
                File image = new File(image_path);
                Bitmap bitmap;
                if (image.exists()) {
                    progressBar.setVisibility(View.VISIBLE);
                    BitmapFactory.Options bfOptions = ImageUtils.setImageOptions(image_path, 768, 1024);
                    bitmap = BitmapFactory.decodeFile(image_path, bfOptions);
                    if (bitmap != null) {
                        Bitmap resizeBitmap = bitmap;
                        // Always saved as "p1.jpg", so each capture replaces the previous copy
                        // before upload.
                        File uploadImage = com.welveto.service.ImageUtils.saveBitmapFile(resizeBitmap, "p1.jpg");//保存图片到SD卡
                        ProductManager.getInstance().uploadImage("PRODUCTDETAIL", uploadImage, handler);
                    }
                }
                break;
            default:
                break;
        }
        /*
         * 进入图片一览
         */
        if (resultCode == 200) {
            if (data != null) {
                // Indices from PhotoActivity; intValue() forces List.remove(int), removal by
                // position, rather than remove(Object), and the same index is removed from the
                // view container to keep both aligned.
                ArrayList<Integer> delete = data.getIntegerArrayListExtra("delete");
                for (int i = 0; i < delete.size(); i++) {
                    addrs.remove(delete.get(i).intValue());
                    productImage_inject.removeViewAt(delete.get(i));
                }
                // Below four images the add button is offered again.
                if (addrs.size() < 4) {
                    default_image.setVisibility(View.VISIBLE);
                }
                // After deletions the positions shift, so every remaining thumbnail gets a new
                // listener that carries its current index.
                int vLength = productImage_inject.getChildCount();
                for (int i = 0; i < vLength; i++) {
                    final int index = i;
                    View view = productImage_inject.getChildAt(index);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(ProductEditSecondActivity.this, PhotoActivity.class);
                            intent.setFlags(4);
                            intent.putStringArrayListExtra("addrs", addrs);// 图片数据集合
                            intent.putExtra("ID", index);
                            startActivityForResult(intent, 200);
                        }
                    });
                }
            }
        } else if (resultCode == 201) {
            // 201 means all images were removed: list, views and shared counter are reset
            // together.
            addrs.clear();
            productImage_inject.removeAllViews();
            MiaomutongApp.currentImageSize = 0;
            default_image.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加显示信息图片方法
     *
     * @param current 图片下标
     * @return ImageView
     */
    private ImageView createImageView(final int current) {
        ImageView imageView = new ImageView(ProductEditSecondActivity.this);
        // An 80dp square, e.g. density 2.0 gives 160x160 px; the 5 px side margins are raw pixels,
        // not scaled.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (80 * density), (int) (80 * density));
        params.setMargins(5, 0, 5, 0);
        imageView.setScaleType(ScaleType.CENTER_CROP);
        imageView.setLayoutParams(params);
        // The index is captured when the view is made; the full address list and that position go
        // to PhotoActivity, whose result comes back under request code 200.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ProductEditSecondActivity.this, PhotoActivity.class);
                intent.setFlags(4);
                intent.putStringArrayListExtra("addrs", addrs);// 图片数据集合
                intent.putExtra("ID", current);
                startActivityForResult(intent, 200);
            }
        });
        return imageView;
    }

    /**
     * 界面暂停后会调用
     */
    @Override
    protected void onPause() {
        super.onPause();
        // A loading dialog still showing while the activity pauses is dismissed and dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 界面重新启动时回调
     */
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 界面销毁时回调
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the shared counter so the next screen that uses it starts from zero.
        MiaomutongApp.currentImageSize = 0;
    }

    /**
     * 界面开始时会调用
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 界面停止时回调
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 屏幕方向的变化，即如果手机横向，该函数就会调用
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * @Description 点击弹出窗
     */
    public class PopupWindows extends PopupWindow {
        /**
         * Full-screen popup anchored to the bottom of the parent, with camera, local photo and
         * cancel buttons, each of which dismisses it first.
         */
        public PopupWindows(Context mContext, View parent) {
            super(mContext);
            View view = View.inflate(mContext, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // An empty BitmapDrawable background lets the focusable popup be dismissed by outside
            // touches on older platform versions.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button bt1 = (Button) view
                    .findViewById(R.id.item_popupwindows_camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.item_popupwindows_Photo);
            Button bt3 = (Button) view
                    .findViewById(R.id.item_popupwindows_cancel);
            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    // The camera goes through the permission check, which calls photo() directly
                    // when access is already granted.
                    requestPermission();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                    Intent intent = new Intent();
                    intent.setClass(ProductEditSecondActivity.this, NativePicActivity.class);
                    // Request code 100 matches the picker case in onActivityResult.
                    startActivityForResult(intent, 100);
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Receives upload results: 900 carries the server URL in obj and the local file path under
     * "file"; -1 means failure. The progress bar is hidden for any message.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case 900:
                    String url = msg.obj.toString();
                    addrs.add(url);
                    // The new thumbnail's index is the counter before it is incremented, e.g. with
                    // two images it gets index 2 and the counter becomes 3, which matches its
                    // position in addrs while the two stay equal.
                    ImageView imageView = createImageView(MiaomutongApp.currentImageSize);
                    // The thumbnail is decoded from the local file at about 200x200, not loaded
                    // from the returned URL.
                    BitmapFactory.Options bfOptions = ImageUtils.setImageOptions(msg.getData().getString("file"), 200, 200);
                    Bitmap bitmap = BitmapFactory.decodeFile(msg.getData().getString("file"), bfOptions);
                    imageView.setImageBitmap(bitmap);

                    productImage_inject.addView(imageView);
                    MiaomutongApp.currentImageSize++;
                    //如果个数达到4，则隐藏默认的添加图片按钮
                    if (MiaomutongApp.currentImageSize >= 4) {
                        // At four or more the add button is hidden.
                        default_image.setVisibility(View.GONE);
                    }
                    break;
                case -1:
                    Toast.makeText(ProductEditSecondActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static final int CAMERA_REQ_CODE = 10;

    /**
     * Both branches request the permission; the rationale branch only shows a toast first. The
     * answer arrives in onRequestPermissionsResult.
     */
    public void requestPermission() {
        if (ContextCompat.checkSelfPermission(ProductEditSecondActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(ProductEditSecondActivity.this, Manifest.permission.CAMERA)) {
                Toast.makeText(ProductEditSecondActivity.this, "please give me the permission", Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(ProductEditSecondActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQ_CODE);
            } else {
                ActivityCompat.requestPermissions(ProductEditSecondActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQ_CODE);
            }
        } else {
            photo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case CAMERA_REQ_CODE: {
                // Only one permission was requested, so only the first result is checked; on
                // denial nothing happens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    photo();
                }
                return;
            }
        }
    }

    /**
     * Builds and sends the save request off the main thread and reports only through mHandler.
     */
    class ProductEditThread extends Thread {
        @Override
        public void run() {
            super.run();
            String productTop = "";
            String productDetail = "";

            //将productTop换成以#分隔的格式
            if (pics1 != null) {
                // Joins with '#' between items, e.g. ["a","b","c"] becomes "a#b#c"; a null or
                // empty list leaves "".
                for (int i = 0; i < pics1.size(); i++) {
                    if (i == pics1.size() - 1) {
                        productTop = productTop + pics1.get(i);
                    } else {
                        productTop = productTop + pics1.get(i) + "#";
                    }
                }
            }
            //将productDetail换成以#分隔的格式
            if (addrs != null) {
                // Same joining for the detail images, in display order.
                for (int i = 0; i < addrs.size(); i++) {
                    if (i == addrs.size() - 1) {
                        productDetail = productDetail + addrs.get(i);
                    } else {
                        productDetail = productDetail + addrs.get(i) + "#";
                    }
                }
            }
            summaryText = editTextSummary.getText().toString();
            String currentTime = HttpClientUtils.getTimeString();
            // The signature comes from the time and the method name; the same currentTime goes
            // into "time" so the two match.
            String bodySign = HttpClientUtils.getSign(currentTime, "updatProduct");
            // 构建发送的json
            JSONObject map = new JSONObject();
            // map2 holds the product parameters; map is the envelope with session, method, time,
            // sign and these params.
            JSONObject map2 = new JSONObject();
            try {
                map2.put("id", productId);
                map2.put("name", productName);
                map2.put("newPrice", productPrice);
                map2.put("number", productNumber);
                map2.put("standard", productStandard);
                map2.put("branchClassId", branchClassId);
                map2.put("branchClassName", branchClassName);
                map2.put("productTop", productTop);
                map2.put("productDetail", productDetail);
                map2.put("userInfoId", MiaomutongApp.userInfo.getId());
                map2.put("description", summaryText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                map.put("sid", MiaomutongApp.userInfo.getSid());
                map.put("method", "updatProduct");
                map.put("time", currentTime);
                map.put("params", map2);
                map.put("sign", bodySign);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                // The whole envelope is sent as a single form field named "message".
                nvps.add(new BasicNameValuePair("message", map.toString()));
                String result = HttpClientUtils
                        .uploadHttp(
                                "https://www.shop.example/service/ProductServlet",
                                nvps);
                Log.i(TAG, "请求结果是：" + result);
                // A null response, a resultCode other than "0", or any exception while sending or
                // parsing all count as failure.
                if (result == null) {
                    mHandler.sendEmptyMessage(MSG_PUBLIC_EDIT_FAILURE);
                } else {
                    JSONObject reStr = new JSONObject(result);
                    if (reStr.getString("resultCode")
                            .equals("0")) {
                        mHandler.sendEmptyMessage(MSG_PUBLIC_EDIT_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(MSG_PUBLIC_EDIT_FAILURE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(MSG_PUBLIC_EDIT_FAILURE);
            }

        }

        /**
         * Returns the text between the last '/' and the last '.', e.g. "/sd/img/p1.jpg" gives
         * "p1"; null if either character is missing.
         */
        public String getFileName(String pathandname) {
            int start = pathandname.lastIndexOf("/");
            int end = pathandname.lastIndexOf(".");
            if (start != -1 && end != -1) {
                return pathandname.substring(start + 1, end);
            } else {
                return null;
            }
        }
    }

    /**
     * Created in onCreate on the main thread, so the no-argument constructor binds it to the main
     * looper and handleMessage may touch views.
     */
    class MyHandler extends Handler {

        public MyHandler() {
        }

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PUBLIC_EDIT_FAILURE:
                    // On failure the dialog is closed and the save button is enabled again so the
                    // user can retry.
                    if (progress != null) {
                        progress.dismiss();
                    }
                    saveButton.setEnabled(true);
                    Toast.makeText(ProductEditSecondActivity.this, "保存失败", Toast.LENGTH_SHORT).show();

                    break;


                // Success and any other code close the dialog, finish ProductEditActivity if it
                // still exists, and then finish this page.
                case MSG_PUBLIC_EDIT_SUCCESS:
                default:

                    progress.dismiss();
                    Toast.makeText(ProductEditSecondActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    if (ProductEditActivity.instance != null) {
                        ProductEditActivity.instance.finish();
                    }
                    ProductEditSecondActivity.this.finish();
                    break;
            }
        }
    }
}

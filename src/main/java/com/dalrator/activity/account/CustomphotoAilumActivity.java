/*
 * Lets the user pick JPEG photos from the device's media store in a grid, or take new ones with
 * the camera, and returns the chosen paths to the caller as an activity result. onCreate reads the
 * launch extras to set the limit and the photos already chosen, builds the action bar, then starts
 * a background scan whose Handler message builds the grid adapter. Grid position 0 is a camera
 * cell; in simple-select mode, taking or tapping a photo leads to a 1:1 crop instead of
 * multi-selection. Selection changes arrive as EventBus events and update the finish button, and
 * the activity returns with result code 42, 43 or 49 depending on how selection ended.
 */
package com.dalrator.activity.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dalrator.adapter.PhotoListAdapter;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.ImageRotateHelper;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.EventCustomphotoAilumActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * 自定义相册
 *
 */
@SuppressLint("NewApi")
public class CustomphotoAilumActivity extends Activity {
    private GridView mGirdView;
    private PhotoListAdapter mAdapter;
    private ActionbarDetail actionbar;

    public ArrayList<String> mSelectedImage = new ArrayList<String>();//已选择的路径集合
    private NormalDialog dialog; // 加载图片的loading
    /**
     * Filled once by the scan thread with a null placeholder at index 0, then paths newest first,
     * so a grid position is directly an index into this list.
     */
    private ArrayList<String> mImgs = new ArrayList<String>();// 第0个是打开照相机

    private boolean isSimpleSelect;//是否是拍照获取头授信照片的大图然后裁剪成小图
    private String localCameraPath;//拍摄图像的路径
    /**
     * Holds the scan results before they are reversed; inside onActivityResult the parameter of
     * the same name hides this field.
     */
    private ArrayList<String> data;
    private boolean firstin;
    /**
     * Base name of the head-photo capture, also stored under the CarImage preference so request 22
     * can rebuild the file path if this field was lost.
     */
    private String filename;
    private SharePreferenceUtil sp;
    private String title_state;  //头部text标注

    private int pic_select_count = 0; //外部传进来的需要重新统计的数量
    /**
     * Computed once in onCreate and handed to the adapter, e.g. photo_type 2 with pic_select_count
     * 3 gives 4 - 3 = 1.
     */
    private int can_select_count = 0;//统计当前还能选择的数量
    private int cur_select_count = 0;//统计当前已经选择的数量

    /**
     * Only 1, 2 and 3 set a limit; any other value, including the default -1, leaves select_size
     * at 0, and the camera cell then does nothing in multi-select mode.
     */
    private int photo_type;
    private int select_size;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_photo_ailbum);
        dialog = new NormalDialog(this);
        firstin = true;
        sp = SharePreferenceUtil.getInstance();
        // Clears any name left by an earlier head capture so the request 22 fallback cannot pick
        // up a stale file.
        sp.setValue("CarImage", "");
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            isSimpleSelect = intent.getBooleanExtra("isSimpleSelect", false);
            title_state = intent.getStringExtra("titlebar_centertext");
            photo_type = intent.getIntExtra("photo_type", -1);
            if (photo_type == 1) {
                select_size = 1;
                pic_select_count = 0;
                can_select_count = 1;
            } else if (photo_type == 2) {
                select_size = 4;
                pic_select_count = intent.getIntExtra("pic_select_count", 0);
                // The caller's list, when present, replaces the empty default, so its photos stay
                // in mSelectedImage alongside new picks; the null check keeps later add and size
                // calls working.
                mSelectedImage = intent.getStringArrayListExtra("PicList");
                if (mSelectedImage == null) {
                    mSelectedImage = new ArrayList<String>();
                }
                can_select_count = 4 - pic_select_count;
            } else if (photo_type == 3) {
                select_size = 7;
                pic_select_count = intent.getIntExtra("pic_select_count", 0);
                mSelectedImage = intent.getStringArrayListExtra("PicList");
                if (mSelectedImage == null) {
                    mSelectedImage = new ArrayList<String>();
                }
                can_select_count = 7 - pic_select_count;
            }
        }

        // Must run after the extras are read, because initView reads photo_type and title_state
        // and setFinishTitle needs the actionbar that initView assigns.
        initView();
        setFinishTitle();
        getImages();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Nulling the handler is what the scan thread checks before posting, so a scan that
        // finishes after destruction never builds the grid.
        mHandler.removeMessages(0x110);
        mHandler = null;
        dialog.dismissLoadingdlg();
        dialog.isfinish();
    }

    /**
     * Runs on the main thread when the scan thread posts 0x110, so the adapter is only created
     * once mImgs is fully filled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dialog.dismissLoadingdlg();
            // 为View绑定数据
            data2View();
        }
    };

    /**
     * 为View绑定数据
     */
    private void data2View() {
        mAdapter = new PhotoListAdapter(getApplicationContext(), mImgs, R.layout.grid_item, can_select_count, select_size, mSelectedImage, isSimpleSelect, pic_select_count);
        mGirdView.setAdapter(mAdapter);
        mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 调用相机拍照
                if (position == 0) {
                    // Multi-select camera limit is pic_select_count + cur_select_count against 4
                    // or 7, e.g. 2 passed in plus 1 picked gives 3 < 4, so the camera opens.
                    if (!isSimpleSelect) {
                        if (photo_type == 2) {
                            if (pic_select_count + cur_select_count < 4) {
                                selectImageFromCamera();
                            } else {
                                ToastUtil.showToast("当前已选择4张照片,已达到最大上限!");
                            }
                        } else if (photo_type == 3) {
                            if (pic_select_count + cur_select_count < 7) {
                                selectImageFromCamera();
                            } else {
                                ToastUtil.showToast("当前已选择7张照片,已达到最大上限!");
                            }
                        }
                    } else {
                        changeHeadIamgeByCamera();
                    }
                } else {
                    // In simple mode a tapped photo goes straight to cropping; in multi-select
                    // mode this listener ignores taps beyond position 0.
                    if (isSimpleSelect) {
                        File temp = new File(mImgs.get(position));
                        startPhotoZoom(Uri.fromFile(temp));
                    }
                }
            }
        });
    }

    /**
     * 利用ContentProvider扫描手机中的jpg图片，扫描在子线程中完成
     */
    private void getImages() {
        // 检查当前SD卡是否存在
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Without mounted external storage no scan runs and the grid never gets an adapter.
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // 展示等待dialog
        if (firstin && !isFinishing()) {
            firstin = false;
            dialog.showLoadingdlg("正在加载...");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();
                // The query sorts by DATE_MODIFIED ascending and the list is reversed below, so
                // the newest photos come first.
                data = new ArrayList<String>();
                // 只查询jpeg和jpg的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/jpg"},
                        MediaStore.Images.Media.DATE_MODIFIED);

                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // Also filters on the file extension, so rows whose path does not end in .jpg
                    // or .jpeg (in lower or upper case) are skipped even if their MIME type
                    // matched.
                    if (!path.endsWith(".jpg") && !path.endsWith(".jpeg") && !path.endsWith(".JPG") && !path.endsWith(".JPEG")) {// 判断是否是图片文件
                        continue;
                    }
                    ImageRotateHelper.setImage(path);
                    // 把图片路径添加到列表中
                    data.add(path);
                }
                mCursor.close();
                // The null entry comes first, before the photos, so position 0 is the camera cell.
                mImgs.add(null);// 第一个默认
                // 为了让最新的图片显示在前面
                Collections.reverse(data);
                mImgs.addAll(data);
                // 通知Handler扫描图片完成
                Handler handler = mHandler;
                if (handler != null)
                    handler.sendEmptyMessage(0x110);
            }
        }).start();
    }

    private void initView() {
        actionbar = (ActionbarDetail) findViewById(R.id.actionbar);
        if (photo_type == 1) {
            actionbar.setRightVisibility(false);
        }
        if (title_state != null) {
            actionbar.setTitleText(title_state);
        }
        actionbar.setRightText(getString(R.string.finish));
        // The finish button starts disabled; only setFinishTitle enables it, once the total count
        // is above zero.
        actionbar.getRightTextView().setEnabled(false);
        actionbar.setOnRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's selection (the caller's photos while the scan runs) replaces
                // mSelectedImage and goes back as a String array under pic_select with result code 42.
                if (mAdapter != null)
                    mSelectedImage = mAdapter.getselectImgList();
                int size = mSelectedImage.size();
                String[] arr = mSelectedImage.toArray(new String[size]);
                Intent intent = new Intent();
                intent.putExtra("pic_select", arr);
                setResult(42, intent);
                finish();
            }
        });
        mGirdView = (GridView) findViewById(R.id.id_gridView);

    }


    /**
     * EventBus calls this on the main thread for each add or remove event, so the counter and the
     * button text move by one per selection change.
     */
    public void onEventMainThread(EventCustomphotoAilumActivity event) {
        //判断是增加还是减少
        if (event.isAddPic()) {
            cur_select_count++;
        } else {
            cur_select_count--;
        }
        setFinishTitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The camera app may cause this activity to be recreated, and request 1 needs this path to
        // find the captured file.
        outState.putString("localCameraPath", localCameraPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only fills the path when it is null, so a value set since creation is kept.
        if (localCameraPath == null) {
            localCameraPath = savedInstanceState.getString("localCameraPath");
        }
    }

    /**
     * 启动摄像头
     */
    public void selectImageFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //判断文件夹是否存在,如果不存在就先创建文件夹
        File file = new File(BaseConst.LOCAL_PIC_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file is created before the camera starts so its path exists for EXTRA_OUTPUT; if
        // creation fails, the error is printed and the camera still launches.
        File cameraFile = new File(BaseConst.LOCAL_PIC_PATH, DateUtil.getStringFromDate(new Date()) + ".jpg");
        if (!cameraFile.exists()) {
            try {
                cameraFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        localCameraPath = cameraFile.getPath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        // Request code 1 routes the result to the branch that appends localCameraPath and returns
        // code 43.
        startActivityForResult(intent, 1);
    }

    /**
     * Total selected is pic_select_count + cur_select_count, e.g. 2 + 1 with select_size 4 shows
     * finish(3/4); a zero total shows the plain label.
     */
    private void setFinishTitle() {
        if (pic_select_count + cur_select_count == 0) {
            actionbar.setRightText(getString(R.string.finish));
        } else {
            actionbar.setRightText(getString(R.string.finish) + "(" + (pic_select_count + cur_select_count) + "/" + select_size + ")");
            actionbar.getRightTextView().setEnabled(true);
        }
    }

    /**
     * 获取头像
     */
    private void changeHeadIamgeByCamera() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Date date = new Date();
            // The timestamp becomes both the file name and the CarImage preference value, so
            // onActivityResult can locate the file through either.
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddhhmmss");
            filename = sf.format(date);
            sp.setValue("CarImage", filename);
            // The photo is written as <name>.jpeg in the external storage root, the same path
            // request 22 checks for later.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename + ".jpeg")));
            startActivityForResult(intent, 22);
        }
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // Asks for a square 320 by 320 crop whose result comes back in the result intent because
        // of return-data, handled under request 25.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 25);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the multi-select camera capture started by selectImageFromCamera.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (localCameraPath != null) {
                    ImageRotateHelper.setImage(localCameraPath);
                    // Appends the new photo after the caller's photos and earlier picks, and the
                    // whole list goes back with result code 43.
                    mSelectedImage.add(mSelectedImage.size(), localCameraPath);

                    Intent result = new Intent();
                    result.putExtra("pic_select", mSelectedImage.toArray(new String[mSelectedImage.size()]));
                    setResult(43, result);
                    finish();
                } else {
                    ToastUtil.showToast("获取照片有问题");
                }
            } else {
                // 拍照取消时删除预先创建的空文件
                File file = new File(localCameraPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        if (requestCode == 22) {
            // If the activity was recreated, filename is empty and the name comes back from the
            // CarImage preference.
            if (TextUtils.isEmpty(filename)) {
                filename = SharePreferenceUtil.getInstance().getValue("CarImage", filename);
            }
            File temp = new File(Environment.getExternalStorageDirectory() + "/" + filename + ".jpeg");
            if (temp.exists()) {
                ImageRotateHelper.setImage(temp.getPath());
                startPhotoZoom(Uri.fromFile(temp));
            } else {
                ToastUtil.showToast("获取照片有问题");
            }
        }

        if (requestCode == 25) {
            sp.setValue("CarImage", "");
            // Passes the crop's result intent to the caller unchanged with code 49 and clears the
            // stored name, whatever the crop's result code was.
            setResult(49, data);
            finish();
        }
        //点击确定按钮，将选中的返回给父页面
        if (requestCode == 44 && resultCode == 47 && data != null) {
            // Result 47 under request 44 replaces the selection with the returned select_pic list
            // and ends with code 42, the same code as the finish button.
            mSelectedImage.clear();
            mSelectedImage = data.getStringArrayListExtra("select_pic");
            setResult(42, new Intent().putExtra("pic_select", mSelectedImage.toArray(new String[mSelectedImage.size()])));
            finish();
        }
        //点击重拍，重选的返回给父页面
        if (requestCode == 44 && resultCode == 46 && data != null) {
            // Refreshes in place instead of finishing. The list holds the caller's photos too, so
            // cur_select_count is the list size less those, and the button count and the camera
            // limit follow the new list.
            mSelectedImage.clear();
            mSelectedImage.addAll(data.getStringArrayListExtra("select_pic"));
            mAdapter.notifyDataSetChanged();
            // e.g. 2 caller photos in a returned list of 3 gives cur_select_count 1 and the button
            // shows finish(3/4).
            cur_select_count = mSelectedImage.size() - pic_select_count;
            setFinishTitle();
        }
    }

}

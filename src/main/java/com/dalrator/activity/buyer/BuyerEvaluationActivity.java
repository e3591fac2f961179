/*
 * Lets a buyer rate an order on three star bars, write a comment and attach pictures, then submits
 * the evaluation to the server. The order comes in as a parcelable extra and fills the header
 * views. Pictures chosen in a picker activity come back into evaluate_picList, which showImg maps
 * onto four thumbnail slots. On submit, chosen pictures are compressed and uploaded as one
 * multipart request, and the returned photo identifiers go to requestJudge; with no pictures
 * requestJudge is called directly. A successful post shows a confirmation dialog, marks the order
 * FINISHED and broadcasts it on EventBus.
 */
package com.dalrator.activity.buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.activity.account.CustomphotoAilumActivity;
import com.dalrator.app.BaseApp;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.OrderBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.BitmapHelp;
import com.dalrator.utils.CommonUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.OrderEvent;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyerEvaluationActivity extends Activity implements OnClickListener  {

    /**
     * Order being rated; setData and requestJudge read it without a null check, so the launching
     * intent must carry an "order" parcelable.
     */
    private OrderBean bean;
    private BitmapUtils bitmapHelp;
    /**
     * One dialog helper shared by the upload and judge callbacks: the loading dialog opened by the
     * upload's onStart is only dismissed later, by requestJudge's callbacks or by the upload's
     * onFailure.
     */
    private NormalDialog mDialog;
    // 评价
    private ImageView iv_evaluation;
    private TextView tv_BE_title2, tv_num, tv_orderid;
    private RatingBar rb_star1, rb_star2, rb_star3;
    private EditText et_comment;
    private Button btn_ok;
    /**
     * Slot 1 doubles as the add-picture button while fewer than four pictures are chosen; slots 2
     * to 4 only display pictures.
     */
    private RelativeLayout evaluate_layout01, evaluate_layout02, evaluate_layout03, evaluate_layout04;
    private ImageView evaluate_img1, evaluate_img2, evaluate_img3, evaluate_img4, evaluate_close1, evaluate_close2, evaluate_close3, evaluate_close4;
    /**
     * Chosen picture paths in display order, without duplicates; showImg only handles sizes 0 to
     * 4. On submit, each entry is overwritten with the name of its compressed copy.
     */
    private ArrayList<String> evaluate_picList = new ArrayList<String>();
    /**
     * Count last passed to showImg, sent to the picker as the number already selected.
     */
    private int evaluate_pic_size;
    private DisplayImageOptions options;
    /**
     * Raw picker result, copied from the returned array before duplicates are filtered out.
     */
    private ArrayList<String> name;
    /**
     * Photo identifiers parsed from the upload response; null until an upload succeeds.
     */
    private String[] thumbnails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initviews, because findViewById only finds views once the layout is
        // inflated.
        setContentView(R.layout.activity_buyer_evaluation);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            bean = bundle.getParcelable("order");
        }

        bitmapHelp=BitmapHelp.getBitmapUtils(getApplicationContext());
        mDialog=new NormalDialog(this);
        // The same placeholder drawable covers a missing URI, a failed load and the time while
        // loading, so the header image is never left empty.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).showImageForEmptyUri(R.drawable.orderinfo_good).showImageOnFail(R.drawable.orderinfo_good).showImageOnLoading( R.drawable.orderinfo_good).build();
        // initviews must come first because setData writes into the views it looks up.
        initviews();
        setData();

    }

    private void initviews() {
        //  评价
        iv_evaluation = (ImageView) findViewById(R.id.iv_evaluation);
        tv_BE_title2 = (TextView) findViewById(R.id.tv_BE_title2);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_orderid = (TextView) findViewById(R.id.tv_orderid);

        rb_star1 = (RatingBar) findViewById(R.id.rb_star1);
        rb_star2 = (RatingBar) findViewById(R.id.rb_star2);
        rb_star3 = (RatingBar) findViewById(R.id.rb_star3);
        et_comment = (EditText) findViewById(R.id.et_comment);               // 商品评价编辑框
        btn_ok = (Button) findViewById(R.id.btn_ok);
        // The submit button, add slot and four close icons all share onClick, which dispatches on
        // the view id.
        btn_ok.setOnClickListener(this);

        // 评论图片选择，未选时是一个+号
        evaluate_layout01 = (RelativeLayout) findViewById(R.id.evaluate_layout01);
        evaluate_layout02 = (RelativeLayout) findViewById(R.id.evaluate_layout02);
        evaluate_layout03 = (RelativeLayout) findViewById(R.id.evaluate_layout03);
        evaluate_layout04 = (RelativeLayout) findViewById(R.id.evaluate_layout04);
        evaluate_img1 = (ImageView) findViewById(R.id.evaluate_img1);
        evaluate_img2 = (ImageView) findViewById(R.id.evaluate_img2);
        evaluate_img3 = (ImageView) findViewById(R.id.evaluate_img3);
        evaluate_img4 = (ImageView) findViewById(R.id.evaluate_img4);
        evaluate_close1 = (ImageView) findViewById(R.id.evaluate_close1);
        evaluate_close2 = (ImageView) findViewById(R.id.evaluate_close2);
        evaluate_close3 = (ImageView) findViewById(R.id.evaluate_close3);
        evaluate_close4 = (ImageView) findViewById(R.id.evaluate_close4);
        // Only slot 1 opens the picker; tapping slots 2 to 4 does nothing, and pictures are
        // removed through their close icons.
        evaluate_layout01.setOnClickListener(this);
        evaluate_close1.setOnClickListener(this);
        evaluate_close2.setOnClickListener(this);
        evaluate_close3.setOnClickListener(this);
        evaluate_close4.setOnClickListener(this);
    }

    private void setData() {
        ImageLoader.getInstance().displayImage(bean.getBidThumbnail(), iv_evaluation,options);
        tv_BE_title2.setText(bean.getTitle());
        // Concatenating with "" selects the CharSequence overload; passing the int alone would
        // call setText(int), which treats it as a string resource id.
        tv_num.setText(bean.getAmount()+"");
        tv_orderid.setText("ID "+bean.getOrderId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.evaluate_layout01:
                // Opens the picker with the current count and list so it can show what is already
                // chosen; the result returns to onActivityResult under request code 3.
                Intent intent = new Intent();
                intent.setClass(this, CustomphotoAilumActivity.class);
                intent.putExtra("pic_select_count",evaluate_pic_size);  //已选图片数量
                intent.putExtra("photo_type", 2);   //分类用于判断是哪里调用该Activity
                intent.putExtra("titlebar_centertext", getString(R.string.upload_pic));  //标题
                if(evaluate_picList!=null){
                    intent.putStringArrayListExtra("PicList", evaluate_picList);
                }
                startActivityForResult(intent, 3);
                break;
            // With four pictures, slot N shows list[N-1]; with fewer, slot 1 is the add button and
            // slot N shows list[N-2]. So close1 removes an entry only when all four slots hold
            // pictures, and otherwise just redisplays.
            case R.id.evaluate_close1:
                // Removing a picture frees a place, so slot 1 is made clickable again as the add
                // button.
                evaluate_layout01.setClickable(true);
                if( evaluate_picList.size() == 4) {
                    evaluate_picList.remove(0);
                }
                showImg(evaluate_picList.size());
                break;
            case R.id.evaluate_close2:
                // Example: with three pictures, slot 2 shows list[0], so index 0 is removed here;
                // with four, slot 2 shows list[1].
                if( evaluate_picList.size() == 4) {
                    evaluate_picList.remove(1);
                } else {
                    evaluate_picList.remove(0);
                }
                showImg(evaluate_picList.size());
                break;
            case R.id.evaluate_close3:
                if( evaluate_picList.size() == 4) {
                    evaluate_picList.remove(2);
                } else {
                    evaluate_picList.remove(1);
                }
                showImg(evaluate_picList.size());
                break;
            case R.id.evaluate_close4:
                if( evaluate_picList.size() == 4) {
                    evaluate_picList.remove(3);
                } else {
                    evaluate_picList.remove(2);
                }
                showImg(evaluate_picList.size());
                break;
            case R.id.btn_ok:
                // An empty comment blocks submission with a hint toast; the star ratings are not
                // checked.
                if(TextUtils.isEmpty(et_comment.getText().toString())){
                    ToastUtil.showToast(BaseApp.getAppContext(),getString(R.string.judge_hint));
                }else{
                    if(evaluate_picList.size()>0){
                        for (int i = 0; i < evaluate_picList.size(); i++) {
                            String path = evaluate_picList.get(i);
                            // Each compressed copy gets a name from the COMMENTPIC prefix plus the
                            // current time in milliseconds.
                            String name = BaseConst.COMMENTPIC+System.currentTimeMillis()+".jpg";
                            //压缩图片
                            BitmapHelp.compressPicture(path,name);
                            // The original path is replaced in place, so uploadImage sends the
                            // compressed files rather than the originals.
                            evaluate_picList.set(i,name);
                        }
                        // The upload's success callback calls requestJudge itself with the
                        // returned identifiers, so the evaluation is posted only after the
                        // pictures are stored.
                        uploadImage(evaluate_picList);
                    }else{
                        // Passes whatever thumbnails holds: null unless an earlier upload in this
                        // activity succeeded.
                        requestJudge(thumbnails);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3: // 选择评论图片
                // With no result intent the current list is left as it was.
                if (data!=null) {
                    String[] arr = data.getStringArrayExtra("pic_select");
                    name = new ArrayList<String>();
                    // The picker returns the whole selection, so the list is rebuilt rather than
                    // appended to.
                    evaluate_picList = new ArrayList<String>();

                    for (int i = 0; i < arr.length; i++) {
                        name.add(arr[i]);
                    }
                    // Keeps the first occurrence of each path in picker order; for example, a
                    // result of [a, b, a] becomes [a, b].
                    for (int i = 0; i < name.size(); i++) {
                        String picUrl = name.get(i);
                        boolean containFlag = false;
                        for (int j = 0; j < evaluate_picList.size(); j++) {
                            if (picUrl.equals(evaluate_picList.get(j))) {
                                containFlag = true;
                                break;
                            }
                        }
                        if(!containFlag){
                            evaluate_picList.add(picUrl);
                        }
                    }
                    Log.e("arr", arr.toString());
                    showImg(evaluate_picList.size());
                }
                break;
        }
    }


    /**
     * Builds the JSON body from the three ratings, the comment and any photo identifiers, and
     * posts it for this order.
     */
    private void requestJudge(String[] thumbnails) {
        // 请求参数Json
        JSONObject json = new JSONObject();
        try {
            // The cast truncates the rating, so a half-star bar at 3.5 is sent as 3.
            json.put("descriptionScore", (int)rb_star1.getRating());
            json.put("serviceScore", (int)rb_star2.getRating());
            json.put("shipmentScore", (int)rb_star3.getRating());
            // Emoji are filtered out of the comment before it is sent.
            json.put("comment", CommonUtil.filterEmoji(et_comment.getText().toString()));
            // The photos key is omitted entirely when there are no identifiers.
            if (thumbnails!=null &&  thumbnails.length>0){
                JSONArray thumbnail = new JSONArray();
                for (int i = 0; i < thumbnails.length; i++) {
                    thumbnail.put(thumbnails[i]);
                }
                json.put("photos", thumbnail);
            }

             // The order id is passed to HttpUtil.getURL together with the comment endpoint to
             // build the request URL.
             HttpUtil.getInstance().PostRequest(HttpUtil.getURL("https://pay.shop.example/app-web/orders/#/finishComment", bean.getOrderId()+"",null),json,
                new BaseRequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Closes the loading dialog left open by uploadImage; without an upload no
                        // loading dialog was opened here.
                        mDialog.dismissLoadingdlg();
                        super.onSuccess(responseInfo);
                        String result = responseInfo.result;
                        mDialog.showEvaluationSucdlg(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only dismissing the success dialog returns RESULT_OK and closes
                                // the screen.
                                mDialog.dismissEvaluation();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        // Broadcasts the updated order with state FINISHED so subscribers can
                        // refresh it; opt 3 and state "ALL" are the values this post uses.
                        OrderEvent event = new OrderEvent();
                        bean.setState("FINISHED");
                        List<OrderBean> list=new ArrayList<>();
                        list.add(bean);
                        event.list=list;
                        event.opt = 3;
                        event.state = "ALL";
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mDialog.dismissLoadingdlg();
                        super.onFailure(error, msg);
                    }
                });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 上传多张图片
     *
     * @param picShowList
     */
    private void uploadImage(final List<String> picShowList) {

        RequestParams params = new RequestParams();
        MultipartEntity entity = new MultipartEntity();
        File myFile;
        for (int i =0;i<picShowList.size();i++){
            // Each path is wrapped as a File and checked on disk.
            myFile = new File(picShowList.get(i));
            //更加安全点判断一个文件是否存在
            if (myFile.exists()){
                // Every picture goes in under the same part name "photos", as a JPEG.
                entity.addPart("photos", new FileBody(myFile, "image/jpg"));
            }
        }
        params.setBodyEntity(entity);
        String token = SharePreferenceUtil.getInstance().getValue(
                "Authorization", null);//获得token
        // The stored token is sent only when present and not the literal string "null".
        if (!TextUtils.isEmpty(token) && !"null".equals(token))
            params.setHeader("Authorization", token);
        params.setHeader("Client-Type","BUYER");
        // The push client id is sent in the Device header, together with fixed Client-Type and OS
        // headers.
        String cid =PushManager.getInstance().getClientid(BaseApp.getAppContext());
        params.setHeader("Device", cid);
        params.setHeader("OS", "ANDROID");

        params.setBodyEntity(entity);
        HttpUtil.getInstance().PostRequestJson(
                "https://pay.shop.example/app-web/commentPhotos/upload", params,
                new BaseRequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // This loading dialog stays open through the later requestJudge call and
                        // is closed by its callbacks.
                        mDialog.showLoadingdlg("正在上传数据...");
                        LogUtils.e("uploadImage", "onStart");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Logs progress as a fraction; for example, 512 of 2048 bytes logs 0.25.
                        LogUtils.e("uploadImage", "onLoading" + (double) current / total);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtils.e("uploadImage", result);
                        String reasonPhrase = responseInfo.reasonPhrase;
                        int statusCode = responseInfo.statusCode;

                            try {
                                // The response is read as a JSON array of strings, one identifier
                                // per uploaded picture.
                                JSONArray array = new JSONArray(result);
                                thumbnails = new String[array.length()];
                                for (int i = 0; i < array.length(); i++) {
                                    thumbnails[i] = array.getString(i);
                                }
                                // Chains straight into posting the evaluation; if parsing fails,
                                // requestJudge is not called.
                                requestJudge(thumbnails);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }

                    @Override
                    public void onFailure(HttpException error, String errorMsg) {
                        // Shows a failure toast and closes the loading dialog; the evaluation is
                        // not posted.
                        ToastUtil.showToast(getApplicationContext(),"添加失败！");
                        super.onFailure(error, errorMsg);
                        mDialog.dismissLoadingdlg();
                        LogUtils.e("uploadImage", "failure: "
                                + errorMsg.toString() + " code; "
                                + error.getExceptionCode() + " detial:"
                                + error.getExceptionMessage());
                    }
                });
    }

    // 显示图片
    private void showImg(int size) {
        // Records the count for the next picker launch before any branch runs, so it is updated
        // even for sizes no branch handles.
        evaluate_pic_size=size;
        if(size==0){
            evaluate_close1.setVisibility(View.GONE);
            evaluate_img1.setImageResource(R.drawable.icon_uploading);
            evaluate_layout01.setVisibility(View.VISIBLE);
            evaluate_layout02.setVisibility(View.GONE);
            evaluate_layout03.setVisibility(View.GONE);
            evaluate_layout04.setVisibility(View.GONE);
            evaluate_layout01.setClickable(true);
        } else if(size==1){
            evaluate_close1.setVisibility(View.GONE);
            evaluate_img1.setImageResource(R.drawable.icon_uploading);
            evaluate_layout02.setVisibility(View.VISIBLE);
            evaluate_layout03.setVisibility(View.GONE);
            evaluate_layout04.setVisibility(View.GONE);
            bitmapHelp.display(evaluate_img2, evaluate_picList.get(0));
            evaluate_layout01.setClickable(true);
        } else if(size==2){
            evaluate_close1.setVisibility(View.GONE);
            evaluate_img1.setImageResource(R.drawable.icon_uploading);
            evaluate_layout02.setVisibility(View.VISIBLE);
            evaluate_layout03.setVisibility(View.VISIBLE);

            evaluate_layout04.setVisibility(View.GONE);
            bitmapHelp.display(evaluate_img2, evaluate_picList.get(0));
            bitmapHelp.display(evaluate_img3, evaluate_picList.get(1));
            evaluate_layout01.setClickable(true);
        } else if(size==3){
            evaluate_close1.setVisibility(View.GONE);
            evaluate_img1.setImageResource(R.drawable.icon_uploading);
            bitmapHelp.display(evaluate_img2, evaluate_picList.get(0));
            bitmapHelp.display(evaluate_img3, evaluate_picList.get(1));
            bitmapHelp.display(evaluate_img4, evaluate_picList.get(2));
            evaluate_layout02.setVisibility(View.VISIBLE);
            evaluate_layout03.setVisibility(View.VISIBLE);
            evaluate_layout04.setVisibility(View.VISIBLE);
            evaluate_layout01.setClickable(true);
        } else if(size==4){
            bitmapHelp.display(evaluate_img1, evaluate_picList.get(0));
            bitmapHelp.display(evaluate_img2, evaluate_picList.get(1));
            bitmapHelp.display(evaluate_img3, evaluate_picList.get(2));
            bitmapHelp.display(evaluate_img4, evaluate_picList.get(3));
            evaluate_close1.setVisibility(View.VISIBLE);
            evaluate_close1.setClickable(true);
            evaluate_layout02.setVisibility(View.VISIBLE);
            evaluate_layout03.setVisibility(View.VISIBLE);
            evaluate_layout04.setVisibility(View.VISIBLE);
            evaluate_layout01.setClickable(false);
        }

    }

}

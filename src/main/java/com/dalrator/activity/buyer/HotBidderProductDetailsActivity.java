/*
 * Shows the details of one bid, fetched from the network and laid out as a column of images plus
 * text fields. onCreate reads the bid id and title from the launching intent, prepares the image
 * loader and views, then starts the request. On success the JSON body is parsed into the shared
 * bean field and a Handler message triggers SetData, which fills every view from that bean.
 * SetData therefore runs only after a successful response. Tapping the first image opens a video
 * player when the bid has a video; any other image opens a full-size viewer at its position.
 */
package com.dalrator.activity.buyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.base.BaseConst;
import com.dalrator.bean.BidderDetailBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.BitmapHelp;
import com.dalrator.utils.HttpUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class HotBidderProductDetailsActivity extends Activity
{
    private ActionbarDetail hotbidder_products_actionbarDetail;
    
    private LinearLayout indicator_group;
    private TextView detail_category, tv_label1_detail, tv_label2_detail,
            tv_label3_detail, tv_label4_detail, details, detail_address;
    private List<ImageView> advPics;
    /**
     * Image URLs in display order, with the video thumbnail at index 0 when present; the same list
     * goes to the full-size viewer, so each index matches the tag of the ImageView built for it.
     */
    private ArrayList<String> picShowUrlList;
    private BidderDetailBean bean;
    /**
     * Defaults to 0 when the intent carries no "BidId" extra; it is used both in the request URL
     * and in the local video file name.
     */
    private long BidId;
    private NormalDialog mDialog;
    private BitmapUtils bitmapUtils;
    private String title;

    /**
     * The network callback stores bean and then posts an empty message here, so SetData runs on
     * the thread whose Looper this Handler was created with, which is the thread that constructs
     * the activity.
     */
    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
             SetData();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotbidder_products_detail);
        mDialog = new NormalDialog(this);
        BidId = getIntent().getLongExtra("BidId", 0);
        title = getIntent().getStringExtra("title");
        bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		// The same placeholder drawable is shown while an image loads and when it fails to load.
		bitmapUtils.configDefaultLoadingImage(R.drawable.bitmap_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bitmap_default);
        // Views must be bound, and the title set, before the request starts, because SetData
        // writes into these fields once the response arrives.
        initView();
        requestBidInfo();
    }

    private void initView()
    {

        indicator_group = (LinearLayout) findViewById(R.id.indicator_group);

        detail_category = (TextView) findViewById(R.id.detail_category);
        
        tv_label1_detail = (TextView) findViewById(R.id.tv_label1_detail);
        tv_label2_detail = (TextView) findViewById(R.id.tv_label2_detail);
        tv_label3_detail = (TextView) findViewById(R.id.tv_label3_detail);
        tv_label4_detail = (TextView) findViewById(R.id.tv_label4_detail);

        details = (TextView) findViewById(R.id.details);
        detail_address = (TextView) findViewById(R.id.detail_address);
        hotbidder_products_actionbarDetail = (ActionbarDetail) findViewById(R.id.hotbidder_products_actionbarDetail);
        hotbidder_products_actionbarDetail.setTitleText(title);

    }

    /**
     * Sends a GET to a URL built from a fixed base path and the bid id as a string, and shows a
     * loading dialog for the length of the call.
     */
    public void requestBidInfo()
    {
        HttpUtil
                .getInstance()
                .GetRequest(
                		HttpUtil.getURL("https://pay.example/app-web/purchases/#/bidInfo",
								String.valueOf(BidId), null),
                        new BaseRequestCallBack<String>()
                        {
                            @Override
                            public void onStart()
                            {
                                System.out.println("连接ing");
                                mDialog.showLoadingdlg("正在获取数据...");
                            }

                            @Override
                            public void onLoading(long total, long current,
                                    boolean isUploading)
                            {
                                System.out.println("进度：" + current + "/"
                                        + total);
                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo)
                            {
                                System.out.println("result:"
                                        + responseInfo.result
                                        + ",responseInfo.getFirstHeader:"
                                        + responseInfo
                                                .getFirstHeader("Authorization"));
                                String result = responseInfo.result;
                                Gson gson = new Gson();
                                // The bean is assigned before the message is sent, so SetData
                                // always reads the parsed result of this response.
                                bean = gson.fromJson(result,
                                        BidderDetailBean.class);
                                mDialog.dismissLoadingdlg();
                                // The message's what value is ignored; any message runs SetData.
                                mHandler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onFailure(HttpException error,
                                    String msg)
                            {
                                super.onFailure(error, msg);
                                // Only the dialog is closed on failure; no message is posted, so
                                // SetData never runs and the views keep their layout defaults.
                                mDialog.dismissLoadingdlg();
                                System.out.println("失败,msg：" + msg
                                        + ",error:" + error.getExceptionMessage());
                            }
                        });
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest by adding 0.5 before
     * truncation: at density 2.0, 200dp gives 400.5, which becomes 400.
     */
    public static int dip2px(Context context,float dpValue) 
    { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int)(dpValue * scale + 0.5f); 
    }
    
    /**
     * Rebuilds the whole screen from bean, so it expects bean to be non-null.
     */
    protected void SetData()
	{
    	String[] screenshorts = bean.getScreenshorts();
    	picShowUrlList = new ArrayList<String>();
        for (int i = 0; i < screenshorts.length; i++) {
        	picShowUrlList.add(screenshorts[i]);
		}
        if(bean.getVideoThumbnail()!=null)
        {
        	// Inserting at 0 shifts the screenshots up by one: 3 screenshots plus a thumbnail give
        	// indices 0 to 3, with the screenshots at 1 to 3.
        	picShowUrlList.add(0,bean.getVideoThumbnail());
        }
        advPics = new ArrayList<ImageView>();
		
		// Clearing first keeps a second call from appending duplicate images.
		indicator_group.removeAllViews();
		for (int i = 0; i < picShowUrlList.size(); i++)
		{
			ImageView view = new ImageView(this);
			// The index stored as the tag is read back in the click handler to tell the viewer
			// which image to open first.
			view.setTag(i);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Full width, 200dp tall; the 10 passed to setMargins below is a top margin in pixels,
			// not dp.
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dip2px(this, 200));
			lp.setMargins(0, 10, 0, 0);
			view.setLayoutParams(lp);
			indicator_group.addView(view);
			// The video branch is chosen by getVideo alone, not by whether a thumbnail was
			// inserted; with a video but no thumbnail, the first screenshot gets the video click
			// handler.
			if(i==0&&bean.getVideo()!=null)
	        {
				// This callback sets the loaded bitmap on the view itself; its onLoadFailed does
				// nothing.
				bitmapUtils.display(view, picShowUrlList.get(i), new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						((ImageView)container).setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						
					}
				});
				view.setOnClickListener(new View.OnClickListener() {//图片按钮点击监听
		            
					@Override
		            public void onClick(View v) {
						Intent intent = new Intent(HotBidderProductDetailsActivity.this,ShowVideoActivity.class);
	                	// The local path is the base directory plus the bid id plus ".mp4", so bid
	                	// 42 gives the base path followed by "42.mp4"; the remote URL is passed
	                	// alongside it.
	                	intent.putExtra("localpath", BaseConst.LOCAL_VIDEO_PATH+BidId+".mp4");
	                	intent.putExtra("remotepath", bean.getVideo());
	                    startActivity(intent);
		            }
		        });
	        }
			else
			{
				bitmapUtils.display(view, picShowUrlList.get(i));
				view.setOnClickListener(new View.OnClickListener() {//图片按钮点击监听
		            
					@Override
		            public void onClick(View v) {
		            	Intent intent=new Intent(HotBidderProductDetailsActivity.this,BigImgActivity.class);
						// Passes this image's index and the full URL list so the viewer opens on
						// the tapped image.
						intent.putExtra("good_img_posion",((Integer)view.getTag()).intValue());
						intent.putStringArrayListExtra("img_list", picShowUrlList);
						startActivity(intent);
					}
		        });
			}
			
		}
		    
		// Counts 1 to 4 reveal that many label views and fill them in order; a count of 0 or above
		// 4 matches no branch, so every label keeps the visibility set by the layout.
		int count = bean.getLabels().length;
		    if (count == 1) {
		        tv_label1_detail.setVisibility(View.VISIBLE);
		        tv_label1_detail.setText(bean.getLabels()[0]);
		    } else if(count == 2){
		    	tv_label1_detail.setVisibility(View.VISIBLE);
		        tv_label2_detail.setVisibility(View.VISIBLE);
		        tv_label1_detail.setText(bean.getLabels()[0]);
		        tv_label2_detail.setText(bean.getLabels()[1]);
		    }else if(count == 3){
		    	tv_label1_detail.setVisibility(View.VISIBLE);
		        tv_label2_detail.setVisibility(View.VISIBLE);
		        tv_label3_detail.setVisibility(View.VISIBLE);
		        tv_label1_detail.setText(bean.getLabels()[0]);
		        tv_label2_detail.setText(bean.getLabels()[1]);
		        tv_label3_detail.setText(bean.getLabels()[2]);
		    }else if(count == 4){
		    	tv_label1_detail.setVisibility(View.VISIBLE);
		        tv_label2_detail.setVisibility(View.VISIBLE);
		        tv_label3_detail.setVisibility(View.VISIBLE);
		        tv_label4_detail.setVisibility(View.VISIBLE);
		        tv_label1_detail.setText(bean.getLabels()[0]);
		        tv_label2_detail.setText(bean.getLabels()[1]);
		        tv_label3_detail.setText(bean.getLabels()[2]);
		        tv_label4_detail.setText(bean.getLabels()[3]);
		    }
		    
		    details.setText(bean.getDetail());
		    // The address is shown as province, city and county joined with no separator.
		    if(bean.getAddress()!=null&&!bean.getAddress().equals("null"))
		    	detail_address.setText(bean.getAddress().getProvince()+bean.getAddress().getCity()+bean.getAddress().getCounty());
		    detail_category.setText(bean.getCategory());
		 
	}

}

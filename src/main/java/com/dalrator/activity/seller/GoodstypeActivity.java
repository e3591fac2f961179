/*
 * Shows a dialog-style category picker with two grids: hot categories, downloaded on every create,
 * and the full category list, read from the "Categories" preference or downloaded when that
 * preference is empty. Both grids share one click flow. When the "type" extra is nonzero, the
 * picked name and id go back to the caller as the result; when it is zero, they are forwarded to
 * EditReleaseActivity. The adapters read the activity's list fields directly, so a list is
 * replaced first and a new adapter is set after it.
 */
package com.dalrator.activity.seller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.activity.buyer.EditReleaseActivity;
import com.dalrator.adapter.AsynRequestHolder;
import com.dalrator.bean.GoodsTypeBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoodstypeActivity extends Activity{
    private GridView gv_goodstype;
    private GridView gv_goodstype_hot;
    private MyAdapter myAdapter;
    private MyAdapterHot myAdapterHot;
    /**
     * Reset to a new empty map each time a MyAdapter is constructed.
     */
    private HashMap<BaseRequestCallBack<File>, SoftReference<AsynRequestHolder>> map;
    private String type;
    private ImageLoader imageLoader;
    private DisplayImageOptions options ;
    /**
     * Both lists start empty so getCount returns 0 until data arrives; they are replaced whole,
     * never appended to.
     */
    private List<GoodsTypeBean> hot_goodsTypeBeans= new ArrayList<GoodsTypeBean>();
    private List<GoodsTypeBean> goodsTypeBeans= new ArrayList<GoodsTypeBean>();
    private SharePreferenceUtil sp;
    private ImageView iv_X;
    /**
     * Copy of the "type" extra, default 0: zero means open the release editor, any other value
     * means return the pick to the caller.
     */
    private int mType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodstype);
        imageLoader=ImageLoader.getInstance();
        // Icons are cached on disk, and an item with an empty icon URI shows the icon_user
        // drawable instead.
        options=new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.icon_user).build();
        sp = SharePreferenceUtil.getInstance();
        // When the activity is shown as a dialog, a touch outside its window closes it.
        setFinishOnTouchOutside(true);
        gv_goodstype= (GridView) findViewById(R.id.gv_goodstype);
        // Must run before the hot grid's listener is attached below, because it is what assigns
        // gv_goodstype_hot.
        inithotCategories();
        iv_X = (ImageView) findViewById(R.id.iv_X);
        mType=getIntent().getIntExtra("type", 0);
        gv_goodstype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: launched with type=1, tapping position 2 returns goodsTypeBeans[2]'s
                // name and id through setResult, and no new screen opens.
                if(mType!=0) {
                    Intent intent = new Intent();
                    intent.putExtra("goodstype", goodsTypeBeans.get(position).getName());
                    intent.putExtra("id", goodsTypeBeans.get(position).getId());
                    setResult(RESULT_OK, intent);
                }else {
                    // With type 0 the editor is started with the same two extras, and the same
                    // intent is also set as the result.
                    Intent intent = new Intent(GoodstypeActivity.this, EditReleaseActivity.class);
                    intent.putExtra("goodstype", goodsTypeBeans.get(position).getName());
                    intent.putExtra("id", goodsTypeBeans.get(position).getId());
                    startActivity(intent);
                    setResult(RESULT_OK, intent);
                }
                // Both branches end here, so the picker closes after exactly one pick.
                finish();
            }
        });
        // Same flow as the full grid, but it indexes the hot list, so positions refer to
        // hot_goodsTypeBeans.
        gv_goodstype_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mType!=0) {
                    Intent intent = new Intent();
                    intent.putExtra("goodstype", hot_goodsTypeBeans.get(position).getName());
                    intent.putExtra("id", hot_goodsTypeBeans.get(position).getId());
                    setResult(RESULT_OK, intent);
                }else {
                    Intent intent = new Intent(GoodstypeActivity.this, EditReleaseActivity.class);
                    intent.putExtra("goodstype", hot_goodsTypeBeans.get(position).getName());
                    intent.putExtra("id", hot_goodsTypeBeans.get(position).getId());
                    startActivity(intent);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        iv_X.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Categories are cached in preferences after the first download
        String SP_Categories = sp.getValue("Categories", "");
        // An empty string is the default for a missing key, so it means nothing has been cached
        // yet and the list must be downloaded.
        if(SP_Categories.equals("")){
            requestCategories();
        }else{
            Gson gson=new Gson();
            // The cached string is the response body saved by requestCategories, so it parses the
            // same way as a fresh download.
            goodsTypeBeans=gson.fromJson(SP_Categories, new TypeToken<ArrayList<GoodsTypeBean>>(){}.getType());
            myAdapter = new MyAdapter(GoodstypeActivity.this);
            gv_goodstype.setAdapter(myAdapter);
        }
    }
    /**
     * Binds the hot grid's view, then starts its asynchronous load.
     */
    private void inithotCategories(){
        gv_goodstype_hot= (GridView) findViewById(R.id.gv_goodstype_hot);
        GetHotCategories();

    }
    /**
     * Fetches the hot categories with a GET request; the callback takes the "hotCategories" array
     * from the response body and binds a fresh adapter. Nothing is cached, so this request is made
     * on every create.
     */
    public void GetHotCategories() {
        HttpUtil http = HttpUtil.getInstance();
        http.GetRequest("https://pay.shop.example/biniu-web/hot/categories", new BaseRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                hot_goodsTypeBeans = JsonUtil.getJsonList(result,"hotCategories", GoodsTypeBean.class);
                myAdapterHot = new MyAdapterHot(GoodstypeActivity.this);
                gv_goodstype_hot.setAdapter(myAdapterHot);
            }

            @Override
            public void onFailure(HttpException error, String msg){
                // On failure no adapter is set, so the hot grid stays empty.
                System.out.println("GetHotCategories 失败,msg："+msg+",error:"+error.getExceptionMessage());
            }
        });
    }
    private void requestCategories(){
        HttpUtil http= HttpUtil.getInstance();
        http.GetRequest("https://pay.shop.example/biniu-web/categories", new BaseRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("result:" + responseInfo.result);
                // The whole body is parsed as the category list, unlike the hot request, which
                // reads a named field.
                goodsTypeBeans = JsonUtil.getCategories(responseInfo.result);
                // The body is saved only once it reads as a list, so the next launch of either
                // picker can skip this request. Any other body leaves the list empty.
                if (goodsTypeBeans == null) {
                    goodsTypeBeans = new ArrayList<GoodsTypeBean>();
                } else {
                    sp.setValue("Categories", responseInfo.result);
                }
                // The adapter is built only after the list field is replaced, because it reads
                // that field on every call.
                myAdapter = new MyAdapter(GoodstypeActivity.this);
                gv_goodstype.setAdapter(myAdapter);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Nothing is stored on failure, so the preference stays empty and the next create
                // downloads again.
                System.out.println("失败,msg：" + msg+",error:"+error.getExceptionMessage());
            }

        });
    }
    /**
     * Adapter for the full grid; it holds no copy of the data and indexes goodsTypeBeans live.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private TextView tv_type;

        private MyAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            map = new HashMap<>();
        }

        @Override
        public int getCount() {
            return goodsTypeBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsTypeBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so the click handlers rely on position, not on id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag viewTag;
            // A cell is inflated only when no recycled view is offered; reused cells get their
            // views back from the tag instead of calling findViewById again.
            if (convertView == null) {
                viewTag = new ViewTag();
                convertView = inflater.inflate(R.layout.item_goodstype, null);
                viewTag.tv_type= (TextView) convertView.findViewById(R.id.tv_types);
                viewTag.iv_goodstype= (ImageView) convertView.findViewById(R.id.iv_goodstype);
                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }
            viewTag.tv_type.setText(goodsTypeBeans.get(position).getName());
            // The icon loads asynchronously into the recycled ImageView, with the options set in
            // onCreate.
            imageLoader.displayImage(goodsTypeBeans.get(position).getIcon(),viewTag.iv_goodstype,options);
            return convertView;
        }
    }

    /**
     * Same cell layout and binding as MyAdapter, but it reads hot_goodsTypeBeans.
     */
    private class MyAdapterHot extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private TextView tv_type;

        private MyAdapterHot(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return hot_goodsTypeBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return hot_goodsTypeBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag viewTag;
            if (convertView == null) {
                viewTag = new ViewTag();
                convertView = inflater.inflate(R.layout.item_goodstype, null);
                viewTag.tv_type= (TextView) convertView.findViewById(R.id.tv_types);
                viewTag.iv_goodstype= (ImageView) convertView.findViewById(R.id.iv_goodstype);
                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }
            viewTag.tv_type.setText(hot_goodsTypeBeans.get(position).getName());
            imageLoader.displayImage(hot_goodsTypeBeans.get(position).getIcon(),viewTag.iv_goodstype,options);
            return convertView;
        }
    }
    /**
     * View holder stored as a cell's tag so a recycled cell can be refilled without looking its
     * views up again.
     */
    private class ViewTag {
        private TextView tv_type;
        private ImageView iv_goodstype;
    }
}

/*
 * Shows the full category list in a ListView, filled from the "Categories" preference when set,
 * otherwise from a download whose body is then saved under that key. A tap either returns the
 * picked name and id to the caller when the "type" extra is nonzero, or opens EditReleaseActivity
 * when it is zero, passing the ismyrelease_ flag on when it is set. The activity finishes after
 * each pick. The adapter reads the goodsTypeBeans field directly, so that list is replaced before
 * a new adapter is bound.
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
import android.widget.ImageView;
import android.widget.ListView;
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

public class Goodstype_listActivity extends Activity{
    private ListView gv_goodstype;
    private MyAdapter myAdapter;
    private HashMap<BaseRequestCallBack<File>, SoftReference<AsynRequestHolder>> map;
    private String type;
    private ImageLoader imageLoader;
    private DisplayImageOptions options ;
    private List<GoodsTypeBean> goodsTypeBeans= new ArrayList<GoodsTypeBean>();
    private SharePreferenceUtil sp;
    private ImageView iv_back;
    private int mType;
    /**
     * Read from the launching intent (default false) and passed to the editor only when true.
     */
    private boolean ismyrelease_;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodstype_list);
        imageLoader=ImageLoader.getInstance();
        options=new DisplayImageOptions.Builder().cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.icon_user).build();
        ismyrelease_ = getIntent().getBooleanExtra("ismyrelease_",false);
        sp = SharePreferenceUtil.getInstance();
        gv_goodstype= (ListView) findViewById(R.id.gv_goodstype_list);
        mType=getIntent().getIntExtra("type", 0);
        gv_goodstype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nonzero "type": the pick is only returned through setResult and no other screen
                // opens.
                if(mType!=0) {
                    Intent intent = new Intent();
                    intent.putExtra("goodstype", goodsTypeBeans.get(position).getName());
                    intent.putExtra("id", goodsTypeBeans.get(position).getId());
                    setResult(RESULT_OK, intent);
                }else {
                    Intent intent = new Intent(Goodstype_listActivity.this, EditReleaseActivity.class);
                    intent.putExtra("goodstype", goodsTypeBeans.get(position).getName());
                    intent.putExtra("id", goodsTypeBeans.get(position).getId());
                    // The extra is added only when true, so in every other case the editor gets no
                    // such extra at all.
                    if(ismyrelease_)
                    intent.putExtra("ismyrelease_",true);
                    startActivity(intent);
                    setResult(RESULT_OK, intent);
                }
                // Both branches end here, so the list closes after a single pick.
                finish();
            }
        });
        // Categories are cached in preferences after the first download
        String SP_Categories = sp.getValue("Categories", "");
        // An empty default means no cached list yet, so a download is made; otherwise the saved
        // body is parsed.
        if(SP_Categories.equals("")){
            requestCategories();
        }else{
            Gson gson=new Gson();
            // The saved body is parsed straight into the list type with Gson, so no request is
            // made.
            goodsTypeBeans=gson.fromJson(SP_Categories, new TypeToken<ArrayList<GoodsTypeBean>>(){}.getType());
            myAdapter = new MyAdapter(this);
            gv_goodstype.setAdapter(myAdapter);
        }
    }

    /**
     * Downloads the whole category list; on success the list is replaced, the body is saved only
     * if parsing gave a list, and the adapter is rebound.
     */
    private void requestCategories(){
        HttpUtil http= HttpUtil.getInstance();
        http.GetRequest("https://pay.shop.example/biniu-web/categories", new BaseRequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("result:" + responseInfo.result);
                goodsTypeBeans = JsonUtil.getCategories(responseInfo.result);
                // Saved only once it reads as a list, so later launches of either picker skip the
                // request. Any other body leaves the list empty and is asked for again next launch.
                if (goodsTypeBeans == null) {
                    goodsTypeBeans = new ArrayList<GoodsTypeBean>();
                } else {
                    sp.setValue("Categories", responseInfo.result);
                }
                myAdapter = new MyAdapter(Goodstype_listActivity.this);
                gv_goodstype.setAdapter(myAdapter);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // The failure is only printed; the list stays empty and the preference unset, so
                // the next create tries again.
                System.out.println("失败,msg：" + msg+",error:"+error.getExceptionMessage());
            }

        });
    }
    /**
     * Rows use item_goodstypelist rather than the grid cell layout, but they are bound from the
     * same bean fields.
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
            // The id is the position, so clicks look items up by position in goodsTypeBeans.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag viewTag;
            // A row is inflated only when no recycled view is offered; otherwise its holder is
            // taken back from the tag.
            if (convertView == null) {
                viewTag = new ViewTag();
                convertView = inflater.inflate(R.layout.item_goodstypelist, null);
                viewTag.tv_type= (TextView) convertView.findViewById(R.id.tv_types);
                viewTag.iv_goodstype= (ImageView) convertView.findViewById(R.id.iv_goodstype);
                convertView.setTag(viewTag);
            } else {
                viewTag = (ViewTag) convertView.getTag();
            }
            viewTag.tv_type.setText(goodsTypeBeans.get(position).getName());
            // The icon request targets the reused ImageView, and an empty icon URI shows the
            // icon_user drawable.
            imageLoader.displayImage(goodsTypeBeans.get(position).getIcon(),viewTag.iv_goodstype,options);
            return convertView;
        }
    }

    private class ViewTag {
        private TextView tv_type;
        private ImageView iv_goodstype;
    }
}

/*
 * Binds a list of EvaluateBean reviews to rows showing time, purchaser id, score as stars and as
 * text, comment, three tags, product name and up to four photos. Photos load through xUtils
 * BitmapUtils, which the constructor sets up with one placeholder for loading and failure. Tapping
 * photo slot k opens BigImgActivity with index k and the review's full list of photo URLs.
 * updataList replaces the data and addList appends to it, but neither notifies the view, so the
 * caller has to trigger the redraw.
 */
package com.dalrator.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.activity.buyer.BigImgActivity;
import com.dalrator.bean.EvaluateBean;
import com.dalrator.utils.BitmapHelp;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class EvaluateAdapter extends BaseAdapter {

    private Context context;
    /**
     * The empty list is replaced by the constructor's argument; if that argument is null, getCount
     * reports 0 rows.
     */
    private List<EvaluateBean> mDatas = new ArrayList<EvaluateBean>();
    BitmapUtils bitmapUtils;

    public EvaluateAdapter(Context context, List<EvaluateBean> list) {
        super();
        this.context = context;
        this.mDatas = list;
        bitmapUtils = BitmapHelp.getBitmapUtils(context);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_good_defult);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_good_defult);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Swaps the reference, so the adapter then reads and later appends to the caller's own list
     * object.
     */
    public void updataList(List<EvaluateBean> list) {
        this.mDatas = list;

    }

    /**
     * Appends into the current list object, which is the one passed in; with a null mDatas this
     * throws NullPointerException.
     */
    public void addList(List<EvaluateBean> list) {
        this.mDatas.addAll(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and its ViewHolder is saved as the tag; a recycled row
        // reuses that holder.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_all_evaluate, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EvaluateBean bean = mDatas.get(position);
        // Purchaser id and score are turned into strings by appending "", and the score also sets
        // the rating bar.
        holder.item_evaluate_tv_time.setText(bean.getTime().toString());
        holder.item_evaluate_tv_id.setText(bean.getPurchaserId() + "");
        holder.item_evaluate_rb_grade.setRating(bean.getScore());
        holder.item_evaluate_tv_grade.setText(bean.getScore() + "");
        holder.item_evaluate_tv_describe.setText(bean.getComment());
        holder.item_evaluate_tv_tag1.setText(bean.getTag1());
        holder.item_evaluate_tv_tag2.setText(bean.getTag2());
        holder.item_evaluate_tv_tag3.setText(bean.getTag3());

        // The photos are copied into an ArrayList because putStringArrayListExtra requires one; it
        // is final so the click listeners below can capture it.
        final ArrayList<String> picShowUrlList = new ArrayList<String>();
        String[] photos = bean.getPhotos();

        if (photos != null) {
            for (int i = 0; i < photos.length; i++) {
                picShowUrlList.add(photos[i]);
            }
        }
        // 隐藏所有图片
        holder.item_evaluate_iv_img1.setVisibility(View.GONE);
        holder.item_evaluate_iv_img2.setVisibility(View.GONE);
        holder.item_evaluate_iv_img3.setVisibility(View.GONE);
        holder.item_evaluate_iv_img4.setVisibility(View.GONE);
        // 控制每个图片显示
        if (photos != null && photos.length > 0) {
            // With at least one photo, all slots become INVISIBLE to keep their space, then the
            // first photos.length are made visible and loaded. For example, 2 photos show img1 and
            // img2 while img3 and img4 keep blank space.
            holder.item_evaluate_iv_img1.setVisibility(View.INVISIBLE);
            holder.item_evaluate_iv_img2.setVisibility(View.INVISIBLE);
            holder.item_evaluate_iv_img3.setVisibility(View.INVISIBLE);
            holder.item_evaluate_iv_img4.setVisibility(View.INVISIBLE);

            for (int i = 0; i < photos.length; i++) {
                switch (i) {
                case 0:
                    holder.item_evaluate_iv_img1.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.item_evaluate_iv_img1, photos[i]);
                    break;
                case 1:
                    holder.item_evaluate_iv_img2.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.item_evaluate_iv_img2, photos[i]);
                    break;
                case 2:
                    holder.item_evaluate_iv_img3.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.item_evaluate_iv_img3, photos[i]);
                    break;
                case 3:
                    holder.item_evaluate_iv_img4.setVisibility(View.VISIBLE);
                    bitmapUtils.display(holder.item_evaluate_iv_img4, photos[i]);
                    break;
                // Photos past the fourth get no slot, yet picShowUrlList still holds them, so
                // BigImgActivity receives every URL.
                default:
                    break;
                }
            }
        }
        holder.item_evaluate_iv_goodname.setText(bean.getProductName());

        // Each slot sends its fixed index (0 to 3) into picShowUrlList; the index of a visible
        // slot always matches its photo's position.
        holder.item_evaluate_iv_img1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The application context only names the target class; the start still goes
                // through the adapter's context.
                intent.setClass(context.getApplicationContext(), BigImgActivity.class);
                intent.putExtra("good_img_posion", 0);
                intent.putStringArrayListExtra("img_list", picShowUrlList);
                context.startActivity(intent);
            }
        });
        holder.item_evaluate_iv_img2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context.getApplicationContext(), BigImgActivity.class);
                intent.putExtra("good_img_posion", 1);
                intent.putStringArrayListExtra("img_list", picShowUrlList);
                context.startActivity(intent);
            }
        });
        holder.item_evaluate_iv_img3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context.getApplicationContext(), BigImgActivity.class);
                intent.putExtra("good_img_posion", 2);
                intent.putStringArrayListExtra("img_list", picShowUrlList);
                context.startActivity(intent);
            }
        });
        holder.item_evaluate_iv_img4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context.getApplicationContext(), BigImgActivity.class);
                intent.putExtra("good_img_posion", 3);
                intent.putStringArrayListExtra("img_list", picShowUrlList);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views, each looked up once by id when the row is inflated.
     */
    private class ViewHolder {

        public TextView
        item_evaluate_tv_time,        //时间
        item_evaluate_tv_id;            //用户id
           public RatingBar item_evaluate_rb_grade;
        public TextView
                item_evaluate_tv_describe,    //描述
        item_evaluate_tv_tag1,        //标签
        item_evaluate_tv_tag2,        //标签
        item_evaluate_tv_tag3,
                item_evaluate_iv_goodname,
                 item_evaluate_tv_grade;
           public ImageView item_evaluate_iv_img1,   //图片
        item_evaluate_iv_img2,        //图片
        item_evaluate_iv_img3,        //图片
                item_evaluate_iv_img4;

        ViewHolder(View convertView) {
            item_evaluate_tv_time = (TextView) convertView.findViewById(R.id.item_evaluate_tv_time);
            item_evaluate_tv_id = (TextView) convertView.findViewById(R.id.item_evaluate_tv_id);
            item_evaluate_rb_grade = (RatingBar) convertView.findViewById(R.id.item_evaluate_rb_grade);
            item_evaluate_tv_describe = (TextView) convertView.findViewById(R.id.item_evaluate_tv_describe);
            item_evaluate_tv_tag1 = (TextView) convertView.findViewById(R.id.item_evaluate_tv_tag1);
            item_evaluate_tv_tag2 = (TextView) convertView.findViewById(R.id.item_evaluate_tv_tag2);
            item_evaluate_tv_tag3 = (TextView) convertView.findViewById(R.id.item_evaluate_tv_tag3);
            item_evaluate_iv_img1 = (ImageView) convertView.findViewById(R.id.item_evaluate_iv_img1);
            item_evaluate_iv_img2 = (ImageView) convertView.findViewById(R.id.item_evaluate_iv_img2);
            item_evaluate_iv_img3 = (ImageView) convertView.findViewById(R.id.item_evaluate_iv_img3);
            item_evaluate_iv_img4 = (ImageView) convertView.findViewById(R.id.item_evaluate_iv_img4);
            item_evaluate_iv_goodname = (TextView) convertView.findViewById(R.id.item_evaluate_iv_goodname);
            item_evaluate_tv_grade = (TextView) convertView.findViewById(R.id.item_evaluate_tv_grade);
        }

    }
}

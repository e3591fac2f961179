/*
 * Lists products with a thumbnail, a name, up to three labels and a check box. A click toggles one
 * product's check flag and clears all the others, so at most one product is checked. getChecked
 * later reports that product's index. A nonzero type hides the check box on every row. updatalist
 * replaces the backing list and addList appends to it.
 */
package com.dalrator.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.bean.ProductBean;
import com.dalrator.utils.BitmapHelp;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class SelectQuoteAdapter extends BaseAdapter {

    private Context context;
    private List<ProductBean> mList;
    private BitmapUtils bitmapUtils;
    /**
     * Read in getView: any nonzero value makes each row's check box invisible.
     */
    private int type = 0;//0->默认,其他->隐藏选择框


    /**
     * Leaves type at 0, so check boxes are shown. Both constructors set the placeholder for
     * loading and for failed images.
     */
    public SelectQuoteAdapter(Context context, List<ProductBean> list) {
        super();
        this.context = context;
        this.mList = list;
        bitmapUtils = BitmapHelp.getBitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_good_defult);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_good_defult);

    }

    public SelectQuoteAdapter(Context context, List<ProductBean> list, int type) {
        super();
        this.context = context;
        this.mList = list;
        this.type = type;
        this.mList = list;
        bitmapUtils = BitmapHelp.getBitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_good_defult);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_good_defult);

    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView and getItem are not reached while it is null.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only swaps the reference without calling notifyDataSetChanged, so the caller must trigger
     * the redraw.
     */
    public void updatalist(List<ProductBean> mList) {
        this.mList = mList;
    }

    /**
     * Appends into the current list object, which may be the one the caller passed in, and throws
     * NullPointerException if that list is null.
     */
    public void addList(List<ProductBean> mList) {
        this.mList.addAll(mList);

    }

    /**
     * Returns the live list, not a copy, so changes through it affect the rows and the check
     * flags.
     */
    public List<ProductBean> getmList() {
        return mList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_quote, null);
            viewHolder.pro_icon = (ImageView) convertView.findViewById(R.id.item_selectquate_iv);
            viewHolder.tv_lable1 = (TextView) convertView.findViewById(R.id.item_selectquate_tv_lable1);
            viewHolder.tv_lable2 = (TextView) convertView.findViewById(R.id.item_selectquate_tv_lable2);
            viewHolder.tv_lable3 = (TextView) convertView.findViewById(R.id.item_selectquate_tv_lable3);
            viewHolder.tv_lable4 = (TextView) convertView.findViewById(R.id.item_selectquate_tv_lable4);

            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.item_selectquate_tv_name);

            viewHolder.cb_select = (CheckBox) convertView.findViewById(R.id.item_selectquate_rb_select);
            // The four label views in order, so labels can be filled by index.
            viewHolder.tvs = new TextView[4];
            viewHolder.tvs[0] = viewHolder.tv_lable1;
            viewHolder.tvs[1] = viewHolder.tv_lable2;
            viewHolder.tvs[2] = viewHolder.tv_lable3;
            viewHolder.tvs[3] = viewHolder.tv_lable4;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ProductBean bean = mList.get(position);
        viewHolder.tv_title.setText(bean.getName());
        // Only the first thumbnail is displayed, and only when it is non-empty; otherwise the
        // default product image.
        if (bean.getThumbnails() != null && bean.getThumbnails().length > 0
                && !TextUtils.isEmpty(bean.getThumbnails()[0])) {
            bitmapUtils.display(viewHolder.pro_icon, bean.getThumbnails()[0]);
        } else {
            viewHolder.pro_icon.setImageResource(R.drawable.icon_good_defult);
        }
        // 显示标签的地方
        String[] labels = bean.getLabels();

        // Every label is hidden first, so a recycled row keeps none of the previous product's
        // labels.
        for (TextView tv : viewHolder.tvs) {
            tv.setVisibility(View.INVISIBLE);
        }

        if (labels != null && labels.length > 0) {
            // At most three labels are shown, because index 3 is set to GONE. With five labels,
            // labels 0 to 2 are shown, the fourth view collapses and the rest are ignored. With
            // fewer than four labels, the fourth view stays INVISIBLE and keeps its space.
            for (int i = 0; i < labels.length && i < viewHolder.tvs.length; i++) {
                if (i == 3) {
                    viewHolder.tvs[i].setVisibility(View.GONE);
                } else {
                    viewHolder.tvs[i].setVisibility(View.VISIBLE);
                    viewHolder.tvs[i].setText(labels[i]);
                }

            }
        }
        // The position rides on the view's tag so the click reads the row this check box is bound
        // to now.
        viewHolder.cb_select.setTag(position);
        viewHolder.cb_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                boolean check;
                // Toggles the clicked product. Clicking the checked product therefore leaves none
                // checked, since all flags are cleared next.
                if (mList.get(position).isCheck()) {
                    check = false;
                } else {
                    check = true;
                }
                for (ProductBean productBean : mList) {
                    productBean.setCheck(false);
                }

                mList.get(position).setCheck(check);
                notifyDataSetChanged();

            }
        });
        // Reflects the product's flag after the listener is set, so the box matches the data on
        // each bind.
        viewHolder.cb_select.setChecked(bean.isCheck());
        // Nothing sets the box back to visible, but type never changes after construction, so all
        // rows get the same state.
        if (type != 0) {
            viewHolder.cb_select.setVisibility(View.INVISIBLE);

        }
        return convertView;
    }

    private class ViewHolder {
        ImageView pro_icon;
        TextView tv_title;
        TextView tv_lable1;
        TextView tv_lable2;
        TextView tv_lable3;
        TextView tv_lable4;
        TextView[] tvs;
        CheckBox cb_select;
    }

    /**
     * Returns the index of the first checked product, or -1 when none is checked or the list is
     * empty.
     */
    public int getChecked() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isCheck()) {
                return i;
            }
        }
        return -1;
    }
}

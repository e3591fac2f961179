/*
 * Edits an existing second-hand purchase request. The form is filled from the PurchasesDetailBean
 * passed in the intent. The user can then change the category through GoodstypeActivity (request
 * 19), the date range through GradCalendarActivity (request 18) and the area through AreaWheelPop.
 * Those results are kept in the category, beginTime/endTime and place_* fields. On save, the form
 * and those fields are copied into a PurchasesBean, serialised to JSON with Gson and posted. The
 * activity finishes only when the post succeeds.
 */
package com.dalrator.activity.buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.activity.seller.GoodstypeActivity;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.GoodsTypeBean;
import com.dalrator.bean.PurchasesBean;
import com.dalrator.bean.PurchasesDetailBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.impl.OnCompleteListener;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.dialog.AreaWheelPop;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 二手回收，单个详情页代理界面
 */
public class EditSecondHandConditioningActivity extends Activity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    // 二手回收，单个详情页 代理界面的视图布局（）
    private ImageView hand_edit_back;
    private TextView hand_edit_save;
    // 物品信息布局
    private EditText hand_edit_name, hand_edit_unit, hand_edit_num,
            hand_edit_descrip;
    private TextView hand_type;
    // 分类返回类别
    private String type;
    // 商品分类id：原有的或新选的分类，找不到时为1
    private long category = 1;

    // 截止时间布局
    private RelativeLayout hand_time;
    // 是否需要发票
    private RadioButton hand_getinvoice_yes, hand_getinvoice_no;
    private RadioButton hand_get_myself, hand_get_seller;
    // 送货地址布局
    private RelativeLayout hand_address;
    private TextView hand_address_detail;
    /**
     * Root layout that is handed to AreaWheelPop when it is built, so it must be found before the
     * pop is created.
     */
    private LinearLayout hand;
    // 数据的成员变量
    private String name, num, descrip, beginTime, endTime, date;
    // 收货地址布局内部变量控制
    private AreaWheelPop mPop;
    /**
     * Shared preferences source for the user type, the cached category list and the stored
     * coordinates.
     */
    private SharePreferenceUtil sp;
    // 是否需要发票、代提货
    private boolean invoice, ship;
    /**
     * Shows the range as "begin至end" when first filled and "begin~end" after a new pick; the
     * request sends beginTime and endTime, not this text.
     */
    private TextView edit_date;
    // 用户类型
    private int userType;
    /** 以下变量为发布二手中的变量 **/
    private String place_province, place_city, place_county;

    /**
     * Must be present in the intent under "bean": findId dereferences it right away to fill the
     * form.
     */
    private PurchasesDetailBean edit_bean;
    // 商品id变量
    private Long purchaseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editsecondhandconditioning);
        sp = SharePreferenceUtil.getInstance();
        userType = sp.getValue("user_type", 0);
        // Defaults to 0 when the extra is missing, and that value is sent as the id of the update.
        purchaseId = this.getIntent().getLongExtra("purchaseId", 0);
        edit_bean = (PurchasesDetailBean) getIntent().getSerializableExtra(
                "bean");

        // Runs before AreaWheelPop is created because the pop needs the hand layout that findId
        // looks up.
        findId();
        // 初始化收货地址
        mPop = new AreaWheelPop(EditSecondHandConditioningActivity.this,
                hand, new OnCompleteListener() {
                    @Override
                    public void OnCompleteListener(String pro, String city,
                            String area) {
                        // Shows the picked area as "province-city-county" in the address row.
                        hand_address_detail.setText(pro + "-" + city + "-"
                                + area);

                        // The place fields stay null until an area is picked here, and
                        // requestPurchaseUpdate sends them as they are.
                        place_province = pro;
                        place_city = city;
                        place_county = area;

                    }
                });
    }

    /**
     * @category 初始化布局的视图
     */
    private void findId() {
        hand = (LinearLayout) findViewById(R.id.hand);
        // 顶部标题
        hand_edit_back = (ImageView) findViewById(R.id.hand_edit_back);
        hand_edit_save = (TextView) findViewById(R.id.hand_edit_save);
        // 物品信息编辑
        hand_edit_name = (EditText) findViewById(R.id.hand_edit_name);
        hand_edit_unit = (EditText) findViewById(R.id.hand_edit_unit);
        hand_type = (TextView) findViewById(R.id.hand_type);
        hand_edit_num = (EditText) findViewById(R.id.hand_edit_num);
        hand_edit_descrip = (EditText) findViewById(R.id.hand_edit_descrip);
        // 截止时间布局
        hand_time = (RelativeLayout) findViewById(R.id.hand_time);
        edit_date = (TextView) findViewById(R.id.edit_date);

        // 发票与提货方式
        hand_getinvoice_yes = (RadioButton) findViewById(R.id.hand_getinvoice_yes);
        hand_getinvoice_no = (RadioButton) findViewById(R.id.hand_getinvoice_no);
        hand_get_myself = (RadioButton) findViewById(R.id.hand_get_myself);
        hand_get_seller = (RadioButton) findViewById(R.id.hand_get_seller);
        // 送货地址布局
        hand_address = (RelativeLayout) findViewById(R.id.hand_address);
        hand_address_detail = (TextView) findViewById(R.id.hand_address_detail);

        // 注册界面的事件监听器
        hand_edit_back.setOnClickListener(this);
        hand_edit_save.setOnClickListener(this);
        hand_type.setOnClickListener(this);
        hand_time.setOnClickListener(this);
        hand_address.setOnClickListener(this);
        // 获取商品时间
        beginTime = DateUtil.getDateFormat("yyyy-MM-dd", edit_bean.getBegin());
        endTime = DateUtil.getDateFormat("yyyy-MM-dd", edit_bean.getEnd());
        // 初始化选择
        invoice = edit_bean.isNeedInvoice();
        ship = edit_bean.isNeedShipment();
        // Exactly one button in each pair starts checked, so the save can infer the answer from a
        // single button per pair.
        if (invoice == true) {
            hand_getinvoice_yes.setChecked(true);
        } else {
            hand_getinvoice_no.setChecked(true);
        }
        if (ship == true) {
            hand_get_seller.setChecked(true);
        } else {
            hand_get_myself.setChecked(true);

        }
        // 初始化物品信息
        hand_edit_name.setText(edit_bean.getTitle());
        // Concatenating with "" turns the numeric amount into text for the EditText.
        hand_edit_num.setText(edit_bean.getAmount() + "");
        hand_type.setText(edit_bean.getCategory());
        // 原分类的id取自缓存的分类列表
        List<GoodsTypeBean> goodsTypeBeans = JsonUtil.getCategories(sp.getValue("Categories", ""));
        // The bean only carries the category name, so its id is looked up in the cached list. A
        // null list skips the lookup. The loop has no break, so the last matching name wins; with
        // no match category stays 1.
        if (goodsTypeBeans != null) {
            for (GoodsTypeBean bean : goodsTypeBeans) {
                if (bean.getName().equals(edit_bean.getCategory())) {
                    category = bean.getId();
                }
            }
        }
        hand_edit_descrip.setText(edit_bean.getDetail());
        edit_date.setText(beginTime + "至" + endTime);

    }

    /**
     * 事件监听
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.hand_edit_back:
            this.finish();
            break;
        // Stores the trimmed form text in the fields, then submits; requestPurchaseUpdate reads
        // the same views again itself.
        case R.id.hand_edit_save:
            // 获取物品信息
            name = hand_edit_name.getText().toString().trim();
            num = hand_edit_num.getText().toString().trim();
            // 描述
            descrip = hand_edit_descrip.getText().toString().trim();
            // 截止时间
            date = edit_date.getText().toString().trim();

            requestPurchaseUpdate();
            break;
        case R.id.hand_type: // 货物类型
            intent = new Intent();
            intent.putExtra("type", 2);
            intent.setClass(this, GoodstypeActivity.class);
            // Request code 19 must match the case in onActivityResult that reads the category.
            startActivityForResult(intent, 19);
            break;
        case R.id.hand_time: // 截止时间
            intent = new Intent(this, GradCalendarActivity.class);
            // Request code 18 pairs with the case in onActivityResult that reads "begin" and
            // "end".
            startActivityForResult(intent, 18);
            break;
        case R.id.hand_address: // 送货地址
            mPop.showPop();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as backing out of the picker, leaves category and dates as
        // they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 19: // 获取货物分类类型
                type = data.getStringExtra("goodstype");
                // The id arrives as an int extra with default 1 and is widened into the long
                // category field.
                category = data.getIntExtra("id", 1);
                hand_type.setText(type);
                break;
            case 18:// 获取时间传值结果回调
                beginTime = data.getStringExtra("begin");
                endTime = data.getStringExtra("end");
                // Only the display changes format here; the raw beginTime and endTime strings are
                // what get submitted.
                edit_date.setText(beginTime + "~" + endTime);
                break;
            default:
                break;
            }
        }

    }

    // 提交修改后的求购信息
    public void requestPurchaseUpdate() {

        // The request parameters come from HttpUtil; only their body entity is set below.
        RequestParams params = HttpUtil.getInstance().getParams();// 创建Request对象

        try {
            PurchasesBean purchasesBean = new PurchasesBean();
            // The fields are read again so the method also works when it is called without going
            // through onClick.
            name = hand_edit_name.getText().toString().trim();
            num = hand_edit_num.getText().toString().trim();
            // 描述
            descrip = hand_edit_descrip.getText().toString().trim();
            // 截止时间
            date = edit_date.getText().toString().trim();

            purchasesBean.setId(purchaseId);
            purchasesBean.setTitle(name);// 商品名称
            // parseInt throws NumberFormatException on "" or on text such as "3.5" or "abc". The
            // handler below then shows a toast and returns before any request.
            purchasesBean.setAmount(Integer.parseInt(num));// 商品数量
            purchasesBean.setCategory(category);// 商品所属商品类型
            purchasesBean.setDetail(descrip);// 商品描述
            purchasesBean.setBegin(beginTime);// 开始时间
            purchasesBean.setEnd(endTime);// 截止时间
            // Invoice is sent as true unless "no" is checked, so if neither button were checked
            // the request would still ask for an invoice.
            purchasesBean.setNeedInvoice(!hand_getinvoice_no.isChecked());// 是否需要发票
            // Shipment is true only when the seller button is checked.
            purchasesBean.setNeedShipment(hand_get_seller.isChecked());// 是否需要代提货
            purchasesBean.setProvince(place_province);// 省
            purchasesBean.setCity(place_city);// 市
            purchasesBean.setCounty(place_county);// 县 区
            // Coordinates are stored as strings and parsed here. The default is the BaseConst
            // value turned into text. A stored value that doesn't parse also lands in the
            // NumberFormatException handler below.
            purchasesBean.setLongitude(Double.parseDouble(SharePreferenceUtil
                    .getInstance().getValue("Mylongitude",
                            BaseConst.LONGITUDE + "")));// 经度
            purchasesBean.setLatitude(Double.parseDouble(SharePreferenceUtil
                    .getInstance().getValue("Mylatitude",
                            BaseConst.LATITUDE + "")));// 纬度
            Gson gson = new Gson();
            String json = gson.toJson(purchasesBean);

            System.out.println("json:" + json);

            // The JSON is encoded as UTF-8 so Chinese titles and details reach the server intact.
            StringEntity entity = new StringEntity(json, "UTF-8");

            params.setBodyEntity(entity);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // 数量为空
            ToastUtil.showToast("商品数量为空，请重新输入!");
            return;
        }

        String url = "https://api.market.example/biniu-web/purchases/modify";
        // The post is made after the try block, so it is sent even when encoding the body failed;
        // an empty quantity returns before it.
        HttpUtil.getInstance().PostRequestJson(url, params,
                new BaseRequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        System.out.println("连接ing");
                    }

                    @Override
                    public void onLoading(long total, long current,
                            boolean isUploading) {
                        System.out.println("进度：" + current + "/" + total);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Any success callback counts as saved: the response body is only printed,
                        // then the activity closes.
                        System.out.println("result:" + responseInfo.result);
                        ToastUtil.showToast(
                                EditSecondHandConditioningActivity.this
                                        .getApplicationContext(), "保存成功!");
                        finish();

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failure is only logged; the activity stays open with the form intact,
                        // so the user can press save again.
                        super.onFailure(error, msg);
                        System.out.println("失败,msg：" + msg + ",error:"
                                + error.getExceptionMessage());
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps each pair exclusive: checking one invoice button unchecks the other, and the same
        // holds for the two pickup buttons.
        switch (buttonView.getId()) {
        case R.id.hand_getinvoice_yes:
            hand_getinvoice_yes.setChecked(true);
            if (hand_getinvoice_no.isChecked()) {
                hand_getinvoice_no.setChecked(false);
            }
            break;
        case R.id.hand_getinvoice_no:
            hand_getinvoice_no.setChecked(true);
            if (hand_getinvoice_yes.isChecked()) {
                hand_getinvoice_yes.setChecked(false);
            }
            break;
        case R.id.hand_get_myself:
            if (hand_get_seller.isChecked()) {
                hand_get_seller.setChecked(false);
            }
            break;
        case R.id.hand_get_seller:
            if (hand_get_myself.isChecked()) {
                hand_get_myself.setChecked(false);
            }
            break;
        default:
            break;
        }

    }

}

/*
 * Collects a buyer's purchase request (category, title, quantity, unit, description, grab period,
 * region, delivery and invoice choices, and pictures) and submits it either as a new request or as
 * an edit of an existing one. onCreate reads the intent extras, resolves the category id, starts
 * an asynchronous unit lookup and, depending on bean_type, refills the form. Picked dates,
 * categories and pictures come back through onActivityResult, while the area and unit pop-ups
 * write into the fields through callbacks. Submitting runs as a fixed chain: onClick validates,
 * commitImage compresses local pictures, uploadImage posts them, and its success callback passes
 * the merged picture addresses to setData, which builds the bean and hands it to ReleaseAdd. The
 * loading dialog opened in commitImage is closed by the callbacks of the later steps, or at once
 * when there is no network.
 */
package com.dalrator.activity.buyer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.activity.account.CustomphotoAilumActivity;
import com.dalrator.activity.seller.Goodstype_listActivity;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.GoodsTypeBean;
import com.dalrator.bean.PurchasesBean;
import com.dalrator.bean.PurchasesDetailBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.impl.DialogImpl;
import com.dalrator.impl.OnCompleteListener;
import com.dalrator.utils.BitmapHelp;
import com.dalrator.utils.CommonUtil;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.dialog.AreaWheelPop;
import com.dalrator.views.dialog.NormalDialog;
import com.dalrator.views.dialog.UnitWheelPop;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布/编辑-求购界面
 *
 */
public class EditReleaseActivity extends Activity implements View.OnClickListener {
    /**
     * Request code for the picture picker. The date picker and the category list use 1 and 2, so
     * the three codes must stay distinct for onActivityResult to route each result to the right
     * branch.
     */
    private final int REQUEST_CODE_CHOOSEPICTURE = 5;// 选择图片界面
    // 页面基本组件
    private ActionbarDetail titlebar_edit_release;
    private Button editrelease_btn_sure;//发布求购按钮

    // 输入信息控件
    private TextView editrelease_tv_goodstype;//求购分类
    private TextView editrelease_tv_area;//所在地区
    private EditText editrelease_et_title;//求购标题
    private EditText editrelease_et_num;//求购数量
    private EditText editrelease_et_describe;//商品描述
    private TextView tv_GradCalendar;//抢单周期
    private LinearLayout ll_GradCalendar, ll_releaseEdit_area;//抢单周期、地区布局区域
    // 信息发布选择控件
    private TextView editrelease_rb_delivery1, editrelease_rb_delivery2, editrelease_rb_bill_y, editrelease_rb_bill_n;

    // 图片控件
    private RelativeLayout editrelease2_layout, editrelease3_layout, editrelease4_layout;
    private RelativeLayout editrelease_img;
    private ImageView editrelease_iv_img1, editrelease_iv_img2, editrelease_iv_img3, editrelease_iv_img4;
    private ImageView editrelease_iv_close1, editrelease_iv_close2, editrelease_iv_close3, editrelease_iv_close4;
    private TextView tv_cover1, tv_cover2, tv_cover3, tv_cover4;//标识封面

    // 编辑时载入的原求购信息
    private PurchasesDetailBean edit_bean;
    /**
     * Thumbnail addresses of the request being edited. They are copied into picShowList so they
     * are shown and later kept as already-uploaded entries.
     */
    private String[] edit_url;
    /**
     * Invoice and shipment flags of the edited request, used only in onCreate to preselect the two
     * toggle groups.
     */
    private boolean edit_needInvoice, edit_needShipment;
    private String edit_province, edit_city, edit_county;
    /**
     * -1 when the extra is absent, 1 for editing an existing request (edit_bean must then be
     * present), and 2 for refilling a form after a failed submit; onCreate fills nothing for any
     * other value.
     */
    private int bean_type;

    /**
     * Category name shown in the category field. It becomes null in onCreate when the intent
     * carries no "goodstype" extra.
     */
    private String goodstype = "";
    /**
     * false highlights the first delivery option and true the second; the value is sent as
     * needShipment. initviews switches it to true before the user touches anything.
     */
    private Boolean delivery_method = false;
    /**
     * Sent as needInvoice; true highlights the "yes" option.
     */
    private Boolean bill_method = true;
    /**
     * Read from the inputs each time the submit button is pressed. num stays text until setData
     * parses it.
     */
    private String title, num, unit;
    private String describe;
    private String time;
    /**
     * begin and end are full timestamps sent to the server. begin_tv and end_tv are date-only
     * strings used only for the edit-mode display.
     */
    private String begin, end, begin_tv, end_tv;//抢单发布时间
    /**
     * Category id sent with the request. It starts as the intent extra (default 1) and is then
     * replaced by the name lookup in onCreate or by the category picker.
     */
    private int id;
    /**
     * Id returned by the create request. It is used only to open the detail screen for a newly
     * created request.
     */
    private long purchaseId;
    /**
     * Raw picture paths returned by the picker, before duplicates are removed.
     */
    private ArrayList<String> name;// 选择图片的查询路径取名
    /**
     * Ordered picture list. Entries starting with "http" are treated as already on the server; all
     * others are local file paths that are compressed and uploaded on submit.
     */
    private ArrayList<String> picShowList = new ArrayList<String>();// 图片路径取值展示
    // 地区省市信息
    private String place_province;
    private String place_city;
    private String place_county;
    // 传图
    private PreferencesCookieStore preferencesCookieStore;
    /**
     * Loading dialog shared by every step of the submit chain.
     */
    private NormalDialog mDialog;
    // 提交失败后传回的原填写内容
    private String success_title;
    private int success_num;
    private String success_province;
    private String success_city;
    private String success_county;
    // 编辑时原求购的ID
    private long edit_purchaseId;
    // 全局参数
    private boolean ismyrelease_; //判断求购是否从我的求购开启
    // 支持图片属性
    private BitmapUtils bitmapHelp;
    /**
     * Units of the current category, filled by getunitlists. The same list instance is handed to
     * the unit pop-up in onCreate.
     */
    private List<String> list_unit = new ArrayList<String>();
    /**
     * Category cache decoded from preferences, used only to map the category name to its id.
     */
    private List<GoodsTypeBean> goodsTypeBeans = new ArrayList<GoodsTypeBean>();
    private UnitWheelPop mPop_unit;// 弹出底部界面——单位选择
    private AreaWheelPop mPop_area;// 地区选择
    /**
     * layout_condition is the collapsible section that opens and closes when
     * layout_condition_click is tapped.
     */
    private View layout_condition, layout_condition_click;// 点击出现规格下拉
    private LinearLayout unit_select;// 单位下拉选择
    /**
     * Holds the chosen unit. The pop-up or getunitlists fills it, and it is read on submit.
     */
    private EditText editrelease_et_unit;
    private ImageView iv_arrow;// 规格旋转
    /**
     * Preference store used for the category cache, the auth token and the stored coordinates.
     */
    private SharePreferenceUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_release);
        // true when the screen was opened from the user's own request list. It decides which
        // refresh event is posted after a successful submit.
        ismyrelease_ = this.getIntent().getBooleanExtra("ismyrelease_", false);
        // Image loader that shows picture paths and addresses in the slots.
        bitmapHelp = BitmapHelp.getBitmapUtils(this.getApplicationContext());
        View view = findViewById(R.id.rl_edit_release);
        mDialog = new NormalDialog(this);
        // 获取传入的数据
        goodstype = this.getIntent().getStringExtra("goodstype");
        this.success_title = this.getIntent().getStringExtra("success_title");
        this.success_num = this.getIntent().getIntExtra("success_num", 0);
        this.success_province = this.getIntent().getStringExtra("success_province");
        this.success_city = this.getIntent().getStringExtra("success_city");
        this.success_county = this.getIntent().getStringExtra("success_county");
        // 获取编辑类型
        edit_bean = (PurchasesDetailBean) this.getIntent().getSerializableExtra("bean");
        bean_type = this.getIntent().getIntExtra("bean_type", -1);
        this.edit_purchaseId = this.getIntent().getLongExtra("purchaseId", 0);
        // 接到商品分类ID
        id = this.getIntent().getIntExtra("id", 1);

        // Area callback that stores the three parts and shows them joined by "-". For example,
        // picking A, B and C shows "A-B-C" and sets place_province, place_city and place_county to
        // A, B and C.
        mPop_area = new AreaWheelPop(this, view, new OnCompleteListener() {

            @Override
            public void OnCompleteListener(String pro, String city, String area) {
                editrelease_tv_area.setText(pro + "-" + city + "-" + area);
                place_province = pro;
                place_city = city;
                place_county = area;
            }
        });

        // The unit callback only writes the text field. The unit is read back from that field on
        // submit.
        mPop_unit = new UnitWheelPop(this, view, new UnitWheelPop.OnCompleteListener() {

            @Override
            public void onComplete(String unit) {
                editrelease_et_unit.setText(unit);
            }
        }, list_unit);
        // Both pop-ups are built before the unit request starts, because its response calls
        // mPop_unit.setList.
        sp = SharePreferenceUtil.getInstance();
        // 初始化UI
        initviews();

        // 显示活动取得的信息
        this.editrelease_tv_goodstype.setText(goodstype);
        // When a category name came in, the id is replaced by the id of the cached entry with that
        // name. The loop does not break, so the last match wins. With no cache or no match, the id
        // from the intent stays.
        if (goodstype != null) {
            String SP_Categories = sp.getValue("Categories", "");
            if (!SP_Categories.equals("")) {
                Gson gson = new Gson();
                goodsTypeBeans = gson.fromJson(SP_Categories, new TypeToken<ArrayList<GoodsTypeBean>>() {
                }.getType());
                for (int i = 0; i < goodsTypeBeans.size(); i++) {
                    if (goodsTypeBeans.get(i).getName().equals(goodstype)) {
                        id = goodsTypeBeans.get(i).getId();
                    }
                }
            }

        }
        // Marks the first unit load so getunitlists may restore the edited request's unit. A later
        // category change passes false instead.
        isOnCreateinit = true;
        // Asynchronous: the unit field is set when the response arrives, which may be after the
        // fields below have been filled.
        GetCategoriesUnits(id, isOnCreateinit);
        // 这一部分，针对于提交失败后，重新部分展示原来填写的数据
        if (bean_type == 2) {
            // Refill after a failed submit. success_num defaults to 0, so the quantity field shows
            // "0" when that extra is missing. If any region part is missing, the fixed default
            // region text is shown, but place_* stay unset until setData applies the same
            // defaults.
            this.editrelease_et_title.setText(success_title);
            this.editrelease_et_num.setText(success_num + "");
            if (success_province != null && success_city != null && success_county != null)
                this.editrelease_tv_area.setText(success_province + "-" + success_city + "-" + success_county);
            else {//如果地址为空,给定格式做处理
                this.editrelease_tv_area.setText("上海-上海市-徐汇区");
            }
        }       // 点修改换上原有的数据
        else if (bean_type == 1) {
            // Edit mode: hides the title-bar action, relabels the button as save, and loads every
            // field from edit_bean, so edit_bean must not be null here.
            this.titlebar_edit_release.setRightVisibility(false);
            this.editrelease_btn_sure.setText("保存");

            edit_needInvoice = edit_bean.isNeedInvoice();
            edit_needShipment = edit_bean.isNeedShipment();

            this.editrelease_et_title.setText(edit_bean.getTitle());
            this.editrelease_et_num.setText(edit_bean.getAmount() + "");
            this.editrelease_tv_goodstype.setText(edit_bean.getCategory());
            this.editrelease_et_describe.setText(edit_bean.getDetail());

            // The full timestamps are submitted unchanged if the user does not pick new dates. The
            // date-only forms are shown as "begin~end".
            begin = DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", edit_bean.getBegin());
            end = DateUtil.getDateFormat("yyyy-MM-dd HH:mm:ss", edit_bean.getEnd());
            begin_tv = DateUtil.getDateFormat("yyyy-MM-dd", edit_bean.getBegin());
            end_tv = DateUtil.getDateFormat("yyyy-MM-dd", edit_bean.getEnd());

            tv_GradCalendar.setText(begin_tv + "~" + end_tv);
            // 默认地址处理
            edit_province = place_province = edit_bean.getAddress().getProvince();
            edit_city = place_city = edit_bean.getAddress().getCity();
            edit_county = place_county = edit_bean.getAddress().getCounty();
            // Because the region was also copied into place_*, saving without reopening the area
            // pop-up resends the original region.
            if (edit_province != null && edit_city != null && edit_county != null)
                this.editrelease_tv_area.setText(edit_province + "-" + edit_city + "-" + edit_county);
            else {//如果地址为空,给定格式做处理
                this.editrelease_tv_area.setText("上海-上海市-徐汇区");
            }

            // Preselects both toggle groups from the edited request, overriding the defaults
            // applied in initviews.
            if (edit_needInvoice)
                check_bill(true);
            else
                check_bill(false);

            if (edit_needShipment)
                check(true);
            else
                check(false);


            // Each stored address goes into picShowList as it is. Entries starting with "http" are
            // skipped by commitImage and uploadImage and kept in the final thumbnail list.
            edit_url = edit_bean.getThumbnails();

            for (int i = 0; i < edit_url.length; i++) {
                picShowList.add(edit_url[i]);
            }

            // Edit mode replaces the empty list, so the slots show the stored thumbnails in order.
            showImg(picShowList.size());

        }
    }

    /**
     * 初始化组件
     */
    private void initviews() {
        // Binds the views and routes most clicks to onClick. It must run before anything in
        // onCreate touches the view fields.
        titlebar_edit_release = (ActionbarDetail) findViewById(R.id.titlebar_edit_release);
        editrelease_btn_sure = (Button) findViewById(R.id.editrelease_btn_sure);
        // 填写求购信息
        editrelease_tv_goodstype = (TextView) findViewById(R.id.editrelease_tv_goodstype);
        editrelease_tv_goodstype.setOnClickListener(this);
        editrelease_tv_area = (TextView) findViewById(R.id.editrelease_tv_area);
        editrelease_et_title = (EditText) findViewById(R.id.editrelease_et_title);
        editrelease_et_num = (EditText) findViewById(R.id.editrelease_et_num);
        editrelease_et_describe = (EditText) findViewById(R.id.editrelease_et_describe);
        tv_GradCalendar = (TextView) findViewById(R.id.tv_GradCalendar);
        ll_GradCalendar = (LinearLayout) findViewById(R.id.ll_GradCalendar);
        ll_releaseEdit_area = (LinearLayout) findViewById(R.id.ll_releaseEdit_area);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);

        editrelease_et_unit = (EditText) findViewById(R.id.editrelease_et_unit);
        unit_select = (LinearLayout) findViewById(R.id.unit_select);
        layout_condition = findViewById(R.id.layout_condition);
        layout_condition_click = findViewById(R.id.layout_condition_click);
        unit_select.setOnClickListener(this);
        layout_condition_click.setOnClickListener(this);
        editrelease_btn_sure.setOnClickListener(this);
        ll_GradCalendar.setOnClickListener(this);
        ll_releaseEdit_area.setOnClickListener(this);

        // 填写求购信息
        editrelease_rb_delivery1 = (TextView) findViewById(R.id.editrelease_rb_delivery1);
        editrelease_rb_delivery2 = (TextView) findViewById(R.id.editrelease_rb_delivery2);
        editrelease_rb_bill_y = (TextView) findViewById(R.id.editrelease_rb_bill_y);
        editrelease_rb_bill_n = (TextView) findViewById(R.id.editrelease_rb_bill_n);
        editrelease_rb_delivery1.setOnClickListener(this);
        editrelease_rb_delivery2.setOnClickListener(this);
        editrelease_rb_bill_y.setOnClickListener(this);
        editrelease_rb_bill_n.setOnClickListener(this);
        // 图片
        editrelease_img = (RelativeLayout) findViewById(R.id.editrelease_img);
        editrelease_img.setOnClickListener(this);
        editrelease_iv_img1 = (ImageView) findViewById(R.id.editrelease_iv_img1);
        editrelease_iv_img2 = (ImageView) findViewById(R.id.editrelease_iv_img2);
        editrelease_iv_img3 = (ImageView) findViewById(R.id.editrelease_iv_img3);
        editrelease_iv_img4 = (ImageView) findViewById(R.id.editrelease_iv_img4);
        editrelease2_layout = (RelativeLayout) findViewById(R.id.editrelease2_layout);
        editrelease3_layout = (RelativeLayout) findViewById(R.id.editrelease3_layout);
        editrelease4_layout = (RelativeLayout) findViewById(R.id.editrelease4_layout);
        editrelease2_layout.setOnClickListener(this);
        editrelease3_layout.setOnClickListener(this);
        editrelease4_layout.setOnClickListener(this);
        editrelease_iv_close1 = (ImageView) findViewById(R.id.editrelease_iv_close1);
        editrelease_iv_close2 = (ImageView) findViewById(R.id.editrelease_iv_close2);
        editrelease_iv_close3 = (ImageView) findViewById(R.id.editrelease_iv_close3);
        editrelease_iv_close4 = (ImageView) findViewById(R.id.editrelease_iv_close4);
        editrelease_iv_close1.setOnClickListener(this);
        editrelease_iv_close2.setOnClickListener(this);
        editrelease_iv_close3.setOnClickListener(this);
        editrelease_iv_close4.setOnClickListener(this);

        tv_cover1 = (TextView) findViewById(R.id.tv_cover1);
        tv_cover2 = (TextView) findViewById(R.id.tv_cover2);
        tv_cover3 = (TextView) findViewById(R.id.tv_cover3);
        tv_cover4 = (TextView) findViewById(R.id.tv_cover4);

        // titlebar按钮事件
        titlebar_edit_release.setOnRightClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title-bar action opens the release notes screen; edit mode hides it.
                startActivity(new Intent(EditReleaseActivity.this, ReleaseNotesActivity.class));
            }

        });

        //初始化按钮选取状态
        if (!delivery_method)
            check(true);
        else
            check(false);

        // delivery_method starts false, so the branch above calls check(true), leaving the second
        // delivery option selected and delivery_method true. bill_method starts true, so
        // check_bill(true) preselects "yes".
        if (bill_method)
            check_bill(true);
        else
            check_bill(false);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code, and a null data Intent changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                // The date picker returns two date strings. The display keeps them as they are,
                // while the stored values get times appended so the period runs from the start of
                // the first day to the end of the last. For example, begin "D1" becomes "D1
                // 00:00:00" and end "D2" becomes "D2 23:59:59".
                case 1: //选择抢单时间
                    begin = data.getStringExtra("begin");
                    end = data.getStringExtra("end");
                    //保留显示用的日期
                    String begin_show = begin;
                    String end_show = end;
                    //补全时分秒
                    begin += " " + "00:00:00";
                    end += " " + "23:59:59";
                    tv_GradCalendar.setText(begin_show + "~" + end_show);
                    break;
                // New category: the id defaults to 1 if the extra is absent. Passing false stops
                // getunitlists from restoring the edited request's unit, so the first unit of the
                // new category is shown.
                case 2: //选择商品分类
                    goodstype = data.getStringExtra("goodstype");
                    id = data.getIntExtra("id", 1);
                    this.editrelease_tv_goodstype.setText(goodstype);
                    isOnCreateinit = false;
                    GetCategoriesUnits(id, isOnCreateinit);
                    break;
                // The returned selection replaces picShowList rather than adding to it.
                case REQUEST_CODE_CHOOSEPICTURE://选择图片
                    if (data != null) {
                        String[] arr = data.getStringArrayExtra("pic_select");
                        name = new ArrayList<String>();
                        picShowList = new ArrayList<String>();
                        for (int i = 0; i < arr.length; i++) {
                            name.add(arr[i]);
                        }
                        // 去除选择结果中重复的图片
                        for (int i = 0; i < name.size(); i++) {
                            // Keeps the first occurrence of each path in its original order. For
                            // example, [a, b, a, c] becomes [a, b, c].
                            String picUrl = name.get(i);
                            boolean containFlag = false;
                            for (int j = 0; j < picShowList.size(); j++) {
                                if (picUrl.equals(picShowList.get(j))) {
                                    containFlag = true;
                                    break;
                                }
                            }
                            if (!containFlag)
                                picShowList.add(picUrl);
                        }
                        Log.e("arr", arr.toString());
                        showImg(picShowList.size());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Number of pictures last shown, passed to the picker as "pic_select_count".
     */
    private int pic_size;

    /**
     * Lays out four slots. With fewer than four pictures, slot 1 is the upload button with its
     * placeholder, and the pictures fill slots 2 to 4 in order. At exactly four, slot 1 shows the
     * first picture, gets its delete icon and stops opening the picker. For example, with two
     * pictures, slots 2 and 3 show them and slot 4 is hidden.
     */
    private void showImg(int length) {
        pic_size = length;
        // With no pictures only the upload button is visible. INVISIBLE rather than GONE keeps the
        // other slots' positions in the layout.
        if (length == 0) {
            editrelease_iv_close1.setVisibility(View.GONE);
            editrelease_iv_img1.setImageResource(R.drawable.icon_uploading);
            editrelease_img.setVisibility(View.VISIBLE);
            editrelease2_layout.setVisibility(View.INVISIBLE);
            editrelease3_layout.setVisibility(View.INVISIBLE);
            editrelease4_layout.setVisibility(View.INVISIBLE);
            editrelease_img.setClickable(true);
        } else if (length == 1) {
            editrelease_iv_close1.setVisibility(View.GONE);
            editrelease_iv_img1.setImageResource(R.drawable.icon_uploading);
            editrelease2_layout.setVisibility(View.VISIBLE);
            editrelease3_layout.setVisibility(View.INVISIBLE);
            editrelease4_layout.setVisibility(View.INVISIBLE);
            bitmapHelp.display(editrelease_iv_img2, picShowList.get(0));
            editrelease_img.setClickable(true);
        } else if (length == 2) {
            editrelease_iv_close1.setVisibility(View.GONE);
            editrelease_iv_img1.setImageResource(R.drawable.icon_uploading);
            editrelease2_layout.setVisibility(View.VISIBLE);
            editrelease3_layout.setVisibility(View.VISIBLE);
            editrelease4_layout.setVisibility(View.INVISIBLE);
            bitmapHelp.display(editrelease_iv_img2, picShowList.get(0));
            bitmapHelp.display(editrelease_iv_img3, picShowList.get(1));
            editrelease_img.setClickable(true);
        } else if (length == 3) {
            editrelease_iv_close1.setVisibility(View.GONE);
            editrelease_iv_img1.setImageResource(R.drawable.icon_uploading);
            bitmapHelp.display(editrelease_iv_img2, picShowList.get(0));
            bitmapHelp.display(editrelease_iv_img3, picShowList.get(1));
            bitmapHelp.display(editrelease_iv_img4, picShowList.get(2));
            editrelease2_layout.setVisibility(View.VISIBLE);
            editrelease3_layout.setVisibility(View.VISIBLE);
            editrelease4_layout.setVisibility(View.VISIBLE);
            editrelease_img.setClickable(true);
        } else if (length == 4) {
            bitmapHelp.display(editrelease_iv_img1, picShowList.get(0));
            bitmapHelp.display(editrelease_iv_img2, picShowList.get(1));
            bitmapHelp.display(editrelease_iv_img3, picShowList.get(2));
            bitmapHelp.display(editrelease_iv_img4, picShowList.get(3));
            editrelease_iv_close1.setVisibility(View.VISIBLE);
            editrelease_iv_close1.setClickable(true);
            editrelease2_layout.setVisibility(View.VISIBLE);
            editrelease3_layout.setVisibility(View.VISIBLE);
            editrelease4_layout.setVisibility(View.VISIBLE);
            editrelease_img.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The checks run in this order. The first failure shows a toast and leaves the switch,
            // so nothing is uploaded. The limits are: title at least 4 characters, quantity at
            // most 6 characters (so "1000000" is rejected), description at least 10 characters,
            // and a grab period set either by the picker or by edit mode. Unit and region are not
            // checked here; setData supplies defaults for them.
            case R.id.editrelease_btn_sure://发布求购
                title = this.editrelease_et_title.getText().toString().trim();
                num = editrelease_et_num.getText().toString().trim();
                describe = this.editrelease_et_describe.getText().toString().trim();
                unit = this.editrelease_et_unit.getText().toString().trim();
                time = this.tv_GradCalendar.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.showToast("商品名称为空，请重新输入!");
                    break;
                }
                if (title.length() < 4) {
                    ToastUtil.showToast("商品名称不能少于4个字，请重新输入!");
                    break;
                }
                if (TextUtils.isEmpty(num)) {
                    ToastUtil.showToast("商品数量为空，请重新输入!");
                    break;
                }
                if (num.length() > 6) {
                    ToastUtil.showToast("商品数量应小于7位数，请重新输入!");
                    break;
                }
                if (TextUtils.isEmpty(describe)) {
                    ToastUtil.showToast("商品描述为空，请重新输入!");
                    break;
                }
                if (describe.length() < 10) {
                    ToastUtil.showToast("商品描述小于10个字，请重新输入!");
                    break;
                }
                if (TextUtils.isEmpty(begin) || TextUtils.isEmpty(end)) {
                    ToastUtil.showToast("抢单周期为空，请选择抢单周期");
                    break;
                }
                commitImage();
                break;
            case R.id.editrelease_tv_goodstype://商品分类按钮
                // Opens the category list with type 1; its result arrives under request code 2.
                Intent intent_goodstype = new Intent(this, Goodstype_listActivity.class);
                intent_goodstype.putExtra("type", 1);
                startActivityForResult(intent_goodstype, 2);
                break;
            case R.id.unit_select:
                // The pop-up lists the units loaded for the current category.
                mPop_unit.showPop();
                break;
            case R.id.editrelease_img: //上传图片按钮
                // Passes the current count, a title text, photo type 2 and the current list to the
                // picker, whose result returns under REQUEST_CODE_CHOOSEPICTURE.
                Intent intent1 = new Intent();
                intent1.setClass(this, CustomphotoAilumActivity.class);
                intent1.putExtra("pic_select_count", pic_size);
                intent1.putExtra("titlebar_centertext", getString(R.string.product_pic_choose));
                intent1.putExtra("photo_type", 2);
                if (picShowList != null)
                    intent1.putStringArrayListExtra("PicList", picShowList);
                startActivityForResult(intent1, REQUEST_CODE_CHOOSEPICTURE);
                break;
            // Slot 1 shows a picture and its delete icon only when four pictures are present, so
            // only then is index 0 removed. Re-enabling the upload button lets the picker open
            // again.
            case R.id.editrelease_iv_close1: //删除图片
                this.editrelease_img.setClickable(true);
                if (picShowList.size() == 4)
                    picShowList.remove(0);
                showImg(picShowList.size());
                break;
            // Slot N holds index N-1 when four pictures are shown and index N-2 otherwise, because
            // slot 1 is then the upload button. For example, with three pictures the icon in slot
            // 2 removes index 0.
            case R.id.editrelease_iv_close2: //删除图片
                if (picShowList.size() == 4)
                    picShowList.remove(1);
                else
                    picShowList.remove(0);
                showImg(picShowList.size());
                break;
            case R.id.editrelease_iv_close3:
                if (picShowList.size() == 4)
                    picShowList.remove(2);
                else
                    picShowList.remove(1);
                showImg(picShowList.size());
                break;
            case R.id.editrelease_iv_close4:
                if (picShowList.size() == 4)
                    picShowList.remove(3);
                else
                    picShowList.remove(2);
                showImg(picShowList.size());
                break;
            case R.id.ll_GradCalendar://选择抢单周期按钮
                Intent intent = new Intent(this, GradCalendarActivity.class);
                startActivityForResult(intent, 1);
                break;
            // Toggles the collapsible section, turning the arrow 90 degrees while it is open and
            // back to 0 when closed.
            case R.id.layout_condition_click:
                if (layout_condition.getVisibility() == View.VISIBLE) {
                    layout_condition.setVisibility(View.GONE);
                    iv_arrow.setRotation(0);
                } else {
                    layout_condition.setVisibility(View.VISIBLE);
                    iv_arrow.setRotation(90);
                }
                break;
            // The first option stores false and the second stores true in delivery_method.
            case R.id.editrelease_rb_delivery1:
                check(false);
                break;
            case R.id.editrelease_rb_delivery2:
                check(true);
                break;
            case R.id.editrelease_rb_bill_y:
                check_bill(true);
                break;
            case R.id.editrelease_rb_bill_n:
                check_bill(false);
                break;
            case R.id.ll_releaseEdit_area://选择商品交易地区按钮
                mPop_area.showPop();
                break;
            default:
                break;
        }
    }

    /**
     * 发布/编辑求购按钮事件触发后动作，将其抽离出来单独处理
     */
    private void commitImage() { //压缩本地图片后上传
        // Opens the loading dialog that the later steps close. The folder is created first so the
        // compressed copies can be written into it.
        mDialog.showLoadingdlg("正在上传数据...");
        if (!new File(BaseConst.PURCHARSEPIC).exists()) {// 判断文件夹是否存在
            new File(BaseConst.PURCHARSEPIC).mkdirs();// 新建文件夹
        }
        for (int i = 0; i < picShowList.size(); i++) {
            String temp = picShowList.get(i);
            if (!temp.startsWith("http")) {
                // The copy is named after the current time in milliseconds and placed in the
                // PURCHARSEPIC folder.
                String fileName = BaseConst.PURCHARSEPIC + System.currentTimeMillis() + ".jpg";
                BitmapHelp.compressPicture(temp, fileName);
                // The entry is replaced by the compressed copy's path, so uploadImage sends the
                // copy and not the original file.
                picShowList.set(i, fileName);
            }
        }
        // Passes picShowList itself, now holding remote addresses and compressed file paths.
        uploadImage(picShowList);
    }

    /**
     * 上传本地图片
     *
     * @param picShowList
     */
    private void uploadImage(List<String> picShowList) {
        // Uploads only when a network is available; otherwise it closes the dialog and shows a
        // toast.
        if (HttpUtil.getInstance().checkNetworkState(this)) {
            String url = "https://app.example/biniu-web/purchaseThumbnails/upload";

            // Cookies kept in preferences are attached to this request through configCookieStore
            // below.
            preferencesCookieStore = new PreferencesCookieStore(this);

            RequestParams params = new RequestParams();

            List<File> files = new ArrayList<File>();
            JSONArray array = new JSONArray();
            MultipartEntity entity = new MultipartEntity();    //获取entity写对象multipart
            // Each local file that exists becomes one "photos" part. Missing files and remote
            // addresses are left out, so the request may carry no parts at all.
            for (int i = 0; i < picShowList.size(); i++) {
                if (!picShowList.get(i).startsWith("http")) {
                    File myFile = new File(picShowList.get(i));
                    files.add(myFile);
                    if (myFile.exists()) {
                        array.put(myFile);
                        entity.addPart("photos", new FileBody(myFile, "image/jpg"));
                    }
                }
            }
            params.setBodyEntity(entity);

            // The stored token is sent as the Authorization header unless it is empty or the
            // literal text "null".
            String token = sp.getValue("Authorization", null);

            if (!TextUtils.isEmpty(token) && (!"null".equals(token))) {
                params.setHeader("Authorization", token);
            }

            HttpUtils http = new HttpUtils();
            //将cookie存加进去
            http.configCookieStore(preferencesCookieStore);
            http.send(HttpRequest.HttpMethod.POST, url,
                    params,
                    new BaseRequestCallBack<String>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            LogUtils.e("uploadImage", "onStart");
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                            LogUtils.e("uploadImage", "onLoading" + (double) current / total);
                        }

                        // The response body must be a JSON array of addresses for the uploaded
                        // files. Remote entries come first, in list order, followed by the
                        // returned addresses in response order. For example, the list [R1, L1, R2]
                        // with the response [U1] gives [R1, R2, U1]. If the body is not a JSON
                        // array, the exception is printed and nothing is submitted.
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            LogUtils.e("uploadImage", result);
                            String reasonPhrase = responseInfo.reasonPhrase;
                            int statusCode = responseInfo.statusCode;


                            mDialog.dismissLoadingdlg();
                            JSONArray array;
                            try {
                                array = new JSONArray(result);

                                List<String> mlist = new ArrayList<String>();

                                for (int i = 0; i < picShowList.size(); i++) {
                                    if (picShowList.get(i).startsWith("http"))
                                        mlist.add(picShowList.get(i));
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    mlist.add(array.getString(i));
                                }
                                String[] thumbnails = new String[mlist.size()];
                                mlist.toArray(thumbnails);
                                setData(thumbnails);//将数据请求部分模块化
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Upload failure ends the chain with a toast. The form keeps its content,
                        // but the local entries in picShowList now point to the compressed copies.
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            int exceptionCode = error.getExceptionCode();
                            mDialog.dismissLoadingdlg();
                            ToastUtil.showToast(EditReleaseActivity.this.getApplicationContext(), "添加失败！");
                            LogUtils.e("uploadImage", "failure: " + msg.toString() + " code; " + error.getExceptionCode() + " detial:" + error.getExceptionMessage());
                        }

                    });
        } else {
            // No network: the dialog opened in commitImage is closed here because no callback will
            // run.
            mDialog.dismissLoadingdlg();
            ToastUtil.showToast("没有网络连接");
        }

    }

    /**
     * 上传文本
     *
     * @param thumbnails
     */
    private void setData(String[] thumbnails) {
        // Each empty region part falls back to its own default, so a partly set region is
        // completed part by part.
        if (TextUtils.isEmpty(place_province))
            place_province = "上海";
        if (TextUtils.isEmpty(place_city))
            place_city = "上海市";
        if (TextUtils.isEmpty(place_county))
            place_county = "徐汇区";
        PurchasesBean purchasesBean = new PurchasesBean();
        //除去标题中的特殊字符
        String mTitle = CommonUtil.StringFilter(title);
        purchasesBean.setTitle(mTitle);
        // num has passed the non-empty and six-character checks, so its digits fit in an int.
        purchasesBean.setAmount(Integer.parseInt(num));
        purchasesBean.setCategory(id);

        // A null or empty unit is sent as the default unit "个".
        if (unit == null || unit.equals("")) {
            purchasesBean.setUnit("个");
        } else
            purchasesBean.setUnit(unit);

        purchasesBean.setDetail(describe);

        // begin and end already carry times, either from the date picker or from edit mode.
        purchasesBean.setBegin(begin);
        purchasesBean.setEnd(end);
        if (bean_type == 1)
            purchasesBean.setId(edit_purchaseId);
        purchasesBean.setNeedInvoice(bill_method);
        purchasesBean.setNeedShipment(delivery_method);

        purchasesBean.setProvince(place_province);
        purchasesBean.setCity(place_city);
        purchasesBean.setCounty(place_county);

        purchasesBean.setThumbnails(thumbnails);
        // Coordinates come from the stored preferences, with the BaseConst constants as fallback
        // when none are saved.
        purchasesBean.setLatitude(Double.parseDouble(SharePreferenceUtil.getInstance().getValue("Mylatitude", BaseConst.LATITUDE + "")));
        purchasesBean.setLongitude(Double.parseDouble(SharePreferenceUtil.getInstance().getValue("Mylongitude", BaseConst.LONGITUDE + "")));

        // bean_type 1 sends the bean to the modify endpoint; any other value creates a new
        // request.
        if (bean_type == 1)
            ReleaseAdd(purchasesBean, "https://app.example/biniu-web/purchases/modify");
        else
            ReleaseAdd(purchasesBean, "https://app.example/biniu-web/purchases");
    }

    /**
     * 上传文字信息
     *
     * @param purchasesBean
     */
    private void ReleaseAdd(final PurchasesBean purchasesBean, String url) {

        // Serialises the bean field by field into JSON. The id is included only in edit mode.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray thumbnails = new JSONArray();
            String[] urls = purchasesBean.getThumbnails();
            thumbnails = new JSONArray();
            for (int i = 0; i < urls.length; i++) {
                thumbnails.put(purchasesBean.getThumbnails()[i]);
            }
            if (bean_type == 1)
                jsonObject.put("id", purchasesBean.getId());
            jsonObject.put("thumbnails", thumbnails);
            jsonObject.put("title", CommonUtil.filterEmoji(purchasesBean.getTitle()));
            jsonObject.put("amount", purchasesBean.getAmount());
            jsonObject.put("category", purchasesBean.getCategory());
            jsonObject.put("unit", purchasesBean.getUnit());
            jsonObject.put("detail", purchasesBean.getDetail());

            jsonObject.put("begin", purchasesBean.getBegin());
            jsonObject.put("end", purchasesBean.getEnd());

            jsonObject.put("needInvoice", purchasesBean.isNeedInvoice());
            jsonObject.put("needShipment", purchasesBean.isNeedShipment());

            jsonObject.put("province", purchasesBean.getProvince());
            jsonObject.put("city", purchasesBean.getCity());
            jsonObject.put("county", purchasesBean.getCounty());

            jsonObject.put("longitude", purchasesBean.getLongitude());
            jsonObject.put("latitude", purchasesBean.getLatitude());

            // On success the dialog closes, one of two refresh events is posted depending on where
            // the screen was opened from, and a success dialog offers two ways to continue.
            HttpUtil.getInstance().PostRequest(url, jsonObject, new BaseRequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    // purchaseId is read from the response but is used only for new requests,
                    // since edit mode reuses edit_purchaseId.
                    purchaseId = JsonUtil.getJsonLong("purchaseId", result);
                    LogUtils.e("uploadImage", result);
                    mDialog.dismissLoadingdlg();
                    if (ismyrelease_)
                        EventBus.getDefault().post(new FinsihEvent("刷新地址"));
                    else
                        EventBus.getDefault().post(new FinsihEvent("刷新地址_"));
                    System.out.println("response:" + responseInfo.result);

                    new NormalDialog(EditReleaseActivity.this).showReleaseSucdlg(new DialogImpl() {

                        // Confirm opens the buyer home screen and closes this one.
                        @Override
                        public boolean determine(Object objs) {
                            startActivity(new Intent(EditReleaseActivity.this, BuyerActivity.class));
                            finish();
                            return false;
                        }

                        // Cancel posts an update event, then opens the detail screen for the saved
                        // request with zero bidders and closes this screen.
                        @Override
                        public boolean cancel(Object objs) {
                            Intent intent = new Intent();
                            intent.setClass(EditReleaseActivity.this, ReleaseDetailsActivity.class);
                            if (bean_type == 1)
                                intent.putExtra("purchaseId", edit_purchaseId);
                            else {
                                intent.putExtra("purchaseId", purchaseId);
                            }
                            intent.putExtra("bidders_num", 0);

                            EventBus.getDefault().post(new FinsihEvent("求购更新"));
                            startActivity(intent);
                            finish();
                            return false;
                        }
                    });
                }

                // Failure shows a toast and closes the dialog; the form keeps its content so the
                // user can try again.
                @Override
                public void onFailure(HttpException error, String msg) {
                    ToastUtil.showToast("发布失败");
                    super.onFailure(error, msg);
                    mDialog.dismissLoadingdlg();
                    System.out.println("失败,msg：" + msg + ",error:" + error.getExceptionMessage());
                }
            });
        } catch (JSONException e) {
            // If building the JSON fails, the exception is only printed and the request is not
            // sent.
            e.printStackTrace();
        }
    }

    /**
     * true only for the unit load started by onCreate; it is set false when the category changes.
     */
    private boolean isOnCreateinit;

    /**
     * 1.根据选取的商品类型获取商品单位信息并展示
     *
     * @param isOnCreateinit
     */
    private void GetCategoriesUnits(int categoriesid, final boolean isOnCreateinit) {
        // Builds the units URL from the template and the category id. Failures are only logged,
        // leaving the current units unchanged.
        String url = HttpUtil.getURL("https://app.example/biniu-web/categories/#/units", categoriesid + "", null);
        HttpUtil.getInstance().GetRequest(url, new BaseRequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("GetCategoriesUnits:" + responseInfo.result);
                String string = responseInfo.result;
                // A null body or the text "null" leaves the current unit list and field as they
                // are.
                if (string != null && !string.equals("null")) {
                    getunitlists(string, isOnCreateinit);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                System.out.println("GetCategoriesUnits失败,msg：" + msg + ",error:" + error.getExceptionMessage());
            }
        });
    }

    /**
     * 商品单位字符串解析
     */
    private void getunitlists(String string, boolean isOnCreateinit) {
        // Parses the body as a flat list rather than as JSON: quotes and square brackets are
        // removed and the rest is split at commas. For example, ["box","kg"] becomes box and kg.
        if (string != null) {
            list_unit.clear();
            String[] strings = string.replaceAll("\"", "").replaceAll("\\[", "").replaceAll("\\]", "").trim().split(",");
            list_unit.addAll(Arrays.asList(strings));
            mPop_unit.setList(list_unit);
            // split always returns at least one element, so get(0) has an entry even for an empty
            // body. The first unit becomes the default shown.
            this.editrelease_et_unit.setText(list_unit.get(0));
            // Only on the first load in edit mode is the default replaced by the edited request's
            // unit, or by "个" when that unit is null.
            if (bean_type == 1 && isOnCreateinit) {
                unit = edit_bean.getUnit();
                if (unit != null)
                    this.editrelease_et_unit.setText(unit);
                else
                    this.editrelease_et_unit.setText("个");
            }
        }
    }

    /**
     * 设置配送数据处理
     *
     * @param delivery_method
     */
    private void check(boolean delivery_method) {
        // Stores the choice and swaps background and text colour so the selected option stands
        // out: false highlights the first option and true the second.
        this.delivery_method = delivery_method;
        if (!this.delivery_method) {
            this.editrelease_rb_delivery1.setBackgroundResource(R.drawable.btn_blue_rectangle);
            this.editrelease_rb_delivery1.setTextColor(getResources().getColor(R.color.textview_blue1));

            this.editrelease_rb_delivery2.setBackgroundResource(R.drawable.btn_cancel_bg);
            this.editrelease_rb_delivery2.setTextColor(getResources().getColor(R.color.textview_color_black));
        } else {
            this.editrelease_rb_delivery1.setBackgroundResource(R.drawable.btn_cancel_bg);
            this.editrelease_rb_delivery1.setTextColor(getResources().getColor(R.color.textview_color_black));

            this.editrelease_rb_delivery2.setBackgroundResource(R.drawable.btn_blue_rectangle);
            this.editrelease_rb_delivery2.setTextColor(getResources().getColor(R.color.textview_blue1));
        }
    }

    /**
     * 设置开票展示
     *
     * @param bill_method
     */
    private void check_bill(boolean bill_method) {
        // Stores the choice and highlights "yes" for true and "no" for false, using the same two
        // styles as the delivery toggles.
        this.bill_method = bill_method;
        if (this.bill_method) {
            this.editrelease_rb_bill_y.setBackgroundResource(R.drawable.btn_blue_rectangle);
            this.editrelease_rb_bill_y.setTextColor(getResources().getColor(R.color.textview_blue1));

            this.editrelease_rb_bill_n.setBackgroundResource(R.drawable.btn_cancel_bg);
            this.editrelease_rb_bill_n.setTextColor(getResources().getColor(R.color.textview_color_black));
        } else {
            this.editrelease_rb_bill_y.setBackgroundResource(R.drawable.btn_cancel_bg);
            this.editrelease_rb_bill_y.setTextColor(getResources().getColor(R.color.textview_color_black));

            this.editrelease_rb_bill_n.setBackgroundResource(R.drawable.btn_blue_rectangle);
            this.editrelease_rb_bill_n.setTextColor(getResources().getColor(R.color.textview_blue1));
        }
    }
}

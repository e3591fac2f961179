/*
 * Searches the seller's products by keyword and keeps a search history. When the intent carries
 * totalRecords greater than 0, all products are fetched in one request of page 1 with that size.
 * The history is read from preferences as a ';'-joined string and written back in onDestroy.
 * Typing filters the loaded list by name, pinyin or pinyin initials. The list shows the matches
 * when there are any and the history otherwise, and tapping a match opens ProductDetailActivity.
 */
package com.dalrator.activity.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.adapter.FilterAdapter;
import com.dalrator.bean.ProductBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductFilterActivity extends Activity implements View.OnClickListener{

	private Button btn_clear;
	private SharePreferenceUtil sp;
	private EditText et_serach;
	/**
	 * Kept in insertion order; onDestroy joins it with ';' for storage.
	 */
	private List<String>list_history;
	private FilterAdapter adapter;
	private TextView tv_history;
	/**
	 * Kept as the same instance for the adapter, and cleared and refilled in place instead of
	 * replaced.
	 */
	private List<ProductBean>order_filter_list;
	/**
	 * Replaced whole by the list response; searches made before it arrives match nothing.
	 */
	private List<ProductBean>order_list;

	private NormalDialog dialog;
	
	/**
	 * The lists are created here so they exist before onCreate and before any response arrives.
	 */
	public ProductFilterActivity() {
		order_list = new ArrayList<ProductBean>();
		order_filter_list = new ArrayList<ProductBean>();
		list_history = new ArrayList<String>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_filter);
		Long totalRecords = getIntent().getLongExtra("totalRecords", 0);
		if(totalRecords > 0){
			// The page size equals the total count, so one page holds everything: 57 records give
			// page 1 with size 57.
			requestData(1,totalRecords);
		}
		dialog = new NormalDialog(this);
		sp = SharePreferenceUtil.getInstance();
		String history = sp.getValue("serch_history", null);
		if(!TextUtils.isEmpty(history)){
			// The trailing ';' written by onDestroy leaves no empty last entry, since split drops
			// trailing empty strings.
			String[] his = history.split(";");
			for (int i = 0; i < his.length; i++) {
				list_history.add(his[i]);
			}
		}

		initView();
	}

	private void initView() {
		et_serach = (EditText) findViewById(R.id.product_f_et_search);
		TextView tvback = (TextView) findViewById(R.id.product_f_tvback);
		tvback.setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.product_f_list);
		adapter = new FilterAdapter(this,order_filter_list,list_history);
		listView.setAdapter(adapter);

		tv_history = (TextView) findViewById(R.id.product_f_tv_history);

		btn_clear = (Button) findViewById(R.id.product_f_clear);
		btn_clear.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The list shows either search results or history. A non-empty result list means
				// position indexes results; otherwise it indexes history.
				if(order_filter_list.size() > 0){
					ProductBean bean = order_filter_list.get(position);
					Intent intent = new Intent(ProductFilterActivity.this, ProductDetailActivity.class);
					intent.putExtra("title", bean.getName());
					intent.putExtra("id", bean.getId());
					String his = et_serach.getText().toString();
					// The query is added only once, however many results are opened from it.
					if(!list_history.contains(his)){
						list_history.add(et_serach.getText().toString());
					}
					startActivity(intent);
				}else{
					// Putting the history entry into the field fires afterTextChanged, which runs
					// the search.
					et_serach.setText(list_history.get(position));
				}
				
			}
		});
		
		et_serach.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String filer = s.toString();
				// The history header and clear button show only when the field is empty.
				if(TextUtils.isEmpty(filer)){
					tv_history.setVisibility(View.VISIBLE);
					btn_clear.setVisibility(View.VISIBLE);
				}else{
					tv_history.setVisibility(View.GONE);
					btn_clear.setVisibility(View.GONE);
				}
				filterSearch(filer);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the field triggers afterTextChanged and filterSearch(""), so the screen returns
		// to the history view.
		et_serach.setText("");
		adapter.updataList(null, list_history);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// For example, ["tea", "rice"] is stored as "tea;rice;"; an empty history stores "".
		if(list_history != null && list_history.size() > 0){
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < list_history.size(); i++) {
				builder.append(list_history.get(i)+";");
			}
			sp.setValue("serch_history", builder.toString());
		}else{
			sp.setValue("serch_history","");
		}
	}

	/**
	 * 根据关键字筛选商品
	 * @param keyword
	 */
	public void filterSearch(String keyword) {
		if(!TextUtils.isEmpty(keyword)){
			List<ProductBean> result = new ArrayList<ProductBean>();
			for (ProductBean bn : order_list) {
				// Name matching is case-sensitive, while both pinyin fields are compared with the
				// lowercased keyword; continue keeps one product from being added twice.
				if(bn.getName().indexOf(keyword) > -1){
					result.add(bn);
					continue;
				}
				if(bn.getPinyin().indexOf(keyword.toLowerCase()) > -1){
					result.add(bn);
					continue;
				}
				if(bn.getPinyin_first().indexOf(keyword.toLowerCase()) > -1){
					result.add(bn);
					continue;
				}
			}
			order_filter_list.clear();
			order_filter_list.addAll(result);
			adapter.updataList(order_filter_list, null);
			adapter.notifyDataSetChanged();
		}else{
			order_filter_list.clear();
			adapter.updataList(order_filter_list, list_history);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_f_tvback:
			finish();
			break;
		case R.id.product_f_clear:
			list_history.clear();
			// Both lists are passed as null, so the list is left empty until the text changes.
			adapter.updataList(null, null);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取所有的商品
	 */
	private void requestData(int page,long size) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("page", page+"");
		map.put("size", size+"");
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.shop.example/store-web/products/list", null, map), new BaseRequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				LogUtils.e("productlist", result);
				// Records are read from the "records" array of the JSON response.
				order_list= JsonUtil.getJsonList(result,"records",ProductBean.class);
				if(order_list != null && order_list.size()> 0){
					for (int i = 0; i < order_list.size(); i++) {
						ProductBean product = order_list.get(i);
						// Copies each record's id into its productId.
						product.setProductId(product.getId());
						product.setName(product.getName());
						order_list.set(i, product);
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				LogUtils.e("productlist", "failure: "+msg.toString());
			}
		});
	}
}

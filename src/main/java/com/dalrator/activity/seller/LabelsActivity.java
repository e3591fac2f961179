/*
 * Lets the user pick labels from a grid and returns the picked ones to the caller. onCreate builds
 * the label list from the saved preference string, or from the built-in array when nothing is
 * saved, then marks the labels the caller passed in as selected. The adapter toggles selection on
 * tap, and the shared selcetCount enforces the limit. The confirm button sends the selected label
 * texts back under "labels", and the add button appends new labels that are not already present.
 * onDestroy saves the whole list, added labels included, so it is restored on the next launch.
 */
package com.dalrator.activity.seller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrator.bean.LabelBean;
import com.dalrator.impl.DialogImpl;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.LabelDialog;
import com.bdcluster.biniu.buyer.R;

import java.util.ArrayList;
import java.util.List;

public class LabelsActivity extends Activity {
	/**
	 * Upper bound on labels in total; the labels the caller already holds (label_select_count) are
	 * subtracted from it to get can_selcetCount.
	 */
	private static final int MAX = 4;
	private GridView gridview_label;
	private Button btn_sure;
	private TextView btn_cancle;
	private LabelAdapter mLabelAdapter;

	private Context context;
	private List<LabelBean> labels_list = new ArrayList<LabelBean>();
	private ArrayList<String> addLabels = new ArrayList<String>();
	private TextView add_new_label;
	private SharePreferenceUtil sp;
	/**
	 * Number of labels currently selected on this screen; it starts at the size of the passed-in
	 * selection and each accepted tap in the adapter raises or lowers it by one.
	 */
	private int selcetCount = 0;
	private int label_select_count;
	String label_text;
	private int can_selcetCount;

	// 静态标签

	String label_arrs[] = { "全新", "九成新", "八成新", "七成新", "正品", "专柜", "原装进口", "特惠",
			"限量", "新品", "绿色", "健康","无添加剂" ,"产地直销","3C认证","ISO认证", "实木",
			"纯棉", "环保", "节能", "新鲜","保湿", "保修","有发票","三证齐全",
			"上门服务", "速度快", "质量优", "专业", "疫苗齐全", "纯种健康", "高品质" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_labels);
		context = LabelsActivity.this;
		Intent intent = getIntent();
		sp = SharePreferenceUtil.getInstance();
		label_select_count=intent.getIntExtra("label_select_count", 0);
		ArrayList<String> lables_select = intent.getStringArrayListExtra("lables");
		// Example: the caller holds 1 label, so can_selcetCount is 3 and at most three labels can
		// be selected here.
		can_selcetCount=MAX-label_select_count;
		gridview_label = (GridView) findViewById(R.id.gridview_label);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_cancle = (TextView) findViewById(R.id.btn_cancle);
		add_new_label = (TextView) findViewById(R.id.add_new_label);
		LabelBean labelBean;
		int count = label_arrs.length;
		// onDestroy joins the labels with "@", so splitting restores them in the same order; a
		// label whose text contains "@" comes back as two labels.
		String lables = sp.getValue("sp_lable", null);
		if (lables != null) {
			String[] label_as = lables.split("@");
			for (int i = 0; i < label_as.length; i++) {
				labelBean = new LabelBean();
				labelBean.label = label_as[i];
				labels_list.add(labelBean);
			}
		} else {
			for (int i = 0; i < count; i++) {
				labelBean = new LabelBean();
				labelBean.label = label_arrs[i];
				labels_list.add(labelBean);
			}
		}
		if (lables_select != null) {
			// Counts every passed label, including any whose text matches no entry in the list and
			// so stays unselected.
			selcetCount = lables_select.size();
			for (int i = 0; i < lables_select.size(); i++) {
				for (int j = 0; j < labels_list.size(); j++) {
					LabelBean bean = labels_list.get(j);
					// Only the first bean with equal text is marked, since the inner loop breaks
					// on a match.
					if (bean.label.equals(lables_select.get(i))) {
						bean.select = true;
						labels_list.set(j, bean);
						break;
					}
				}
			}

		}

		mLabelAdapter = new LabelAdapter(labels_list, LabelsActivity.this);
		gridview_label.setAdapter(mLabelAdapter);
		btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilt on each click so it holds exactly the currently selected labels, in list
				// order.
				addLabels.clear();
				for (int i = 0; i < labels_list.size(); i++) {
					if (labels_list.get(i).select) {
						addLabels.add(labels_list.get(i).label);
					}
				}
				Intent intent = new Intent();
				intent.putStringArrayListExtra("labels", addLabels);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		btn_cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		add_new_label.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LabelDialog dlg = new LabelDialog(context);
				dlg.showLabelDialog(new DialogImpl() {

					@Override
					public boolean determine(Object result) {
						// compare against the label text of each existing bean
						boolean exists = false;
						// The duplicate check compares exact, case-sensitive text; an existing
						// label only shows a toast and nothing is added.
						for (LabelBean bean : labels_list) {
							if (result.toString().equals(bean.label)) {
								exists = true;
								break;
							}
						}
						if (exists) {
							ToastUtil.showToast(getApplicationContext(),"标签已存在，请勿重复添加");
						} else {
							LabelBean labelBean = new LabelBean();
							labelBean.label = result.toString();
							// New labels start unselected and go at the end; notifyDataSetChanged
							// redraws the grid so the new cell appears.
							labels_list.add(labelBean);
							mLabelAdapter.notifyDataSetChanged();
						}
						return false;
					}

					@Override
					public boolean cancel(Object cancel) {

						return false;
					}
				});

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes every label, selected or not, in list order, separated by "@"; onCreate reads
		// this back instead of the built-in array.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < labels_list.size(); i++) {
			if (buffer.length() > 0) {
				buffer.append("@");
			}
			buffer.append(labels_list.get(i).label);
		}
		sp.setValue("sp_lable", buffer.toString());
	}

	/**
	 * The adapter shares the activity's labels_list, so the selection flags it changes are the
	 * ones the confirm button reads.
	 */
	class LabelAdapter extends BaseAdapter {

		private List<LabelBean> list;
		private Context context;

		public LabelAdapter(List<LabelBean> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Cells are recycled: the holder is created once per inflated view and found again
			// through the view's tag.
			if (null == convertView) {
				convertView = (View) LayoutInflater.from(LabelsActivity.this).inflate(R.layout.item_label, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.label);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LabelBean bean = list.get(position);
			holder.label.setText(bean.label);
			holder.label.setSelected(bean.select);
			// A new listener is set on each bind because a recycled view may now show a different
			// position.
			holder.label.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Selecting needs a free slot: with can_selcetCount 3, taps are accepted while
					// selcetCount is 0, 1 or 2 and refused at 3. Deselecting is always allowed and
					// frees a slot.
					boolean isSelect = list.get(position).select;
					if (!isSelect) {
						if (selcetCount > (can_selcetCount - 1)) {
							ToastUtil.showToast(context, "最多添加4条标签");
						} else {
							// The cell's state is flipped directly, so the tap needs no
							// notifyDataSetChanged.
							holder.label.setSelected(!list.get(position).select);
							LabelBean bean = list.get(position);
							bean.select = bean.select ? false : true;
							list.set(position, bean);
							selcetCount += 1;
						}
					} else {
						holder.label.setSelected(!list.get(position).select);
						LabelBean bean = list.get(position);
						bean.select = bean.select ? false : true;
						list.set(position, bean);
						selcetCount -= 1;
					}

				}
			});
			return convertView;
		}

	}

	class ViewHolder {
		TextView label;
	}

}

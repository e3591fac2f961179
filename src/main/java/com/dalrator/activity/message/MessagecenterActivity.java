/*
 * Builds a two-row summary of notifications from CacheManager: one row per kind, with a title, an
 * icon, the first stored notice's text and time, and an unread count. The rows are rebuilt on
 * every resume. Tapping a row opens SystemNotificationActivity filtered to that kind. KINDS,
 * TITLES and ICONS are parallel arrays that must stay in the same order and length.
 */
package com.dalrator.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrator.bean.MessagecenterBean;
import com.dalrator.bean.NotificationBean;
import com.dalrator.manager.CacheManager;
import com.dalrator.utils.baseadapterhelper.CommonAdapter;
import com.dalrator.utils.baseadapterhelper.ViewHolder;
import com.dalrator.views.ActionbarDetail;
import com.bdcluster.biniu.buyer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per notification kind with its latest notice and unread count (from CacheManager); a row
 * opens SystemNotificationActivity with that kind in the "action" list extra.
 */
public class MessagecenterActivity extends Activity {
	/**
	 * Index i of KINDS matches TITLES[i] and ICONS[i]; the list position is that same index.
	 */
	private static final NotificationBean.actionType[] KINDS = { NotificationBean.actionType.PURCHASE_BIDDED_COMMAND,
			NotificationBean.actionType.ORDER_OVERDUE_COMMAND };
	private static final String[] TITLES = { "报价通知", "订单通知" };
	private static final int[] ICONS = { R.drawable.bidder01, R.drawable.order_pay };
	private CommonAdapter<MessagecenterBean> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagecenter);
		((ActionbarDetail) findViewById(R.id.messagecenter_actionbar)).setTitleText("消息中心");
		ListView listView = (ListView) findViewById(R.id.messagecenter_list);
		// Starts empty; onResume fills it.
		mAdapter = new CommonAdapter<MessagecenterBean>(this, new ArrayList<MessagecenterBean>(), R.layout.item_messagecenter) {
			@Override
			public void convert(ViewHolder helper, MessagecenterBean item, int position) {
				helper.setImageResource(R.id.item_msgcenter_icon, item.iconRes);
				helper.setText(R.id.item_msgcenter_title, item.title);
				helper.setText(R.id.item_msgcenter_msg, item.msg);
				helper.setText(R.id.item_msgcenter_time, item.time);
				helper.setText(R.id.item_msgcenter_count, item.count + "");
				// The badge hides when the count is 0, so kinds with nothing unread show no
				// number.
				helper.getView(R.id.item_msgcenter_count).setVisibility(item.count > 0 ? View.VISIBLE : View.GONE);
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list extra lets the notification screen take several kinds; a row sends just
				// one.
				ArrayList<String> action = new ArrayList<String>();
				action.add(KINDS[position].toString());
				startActivity(new Intent(MessagecenterActivity.this, SystemNotificationActivity.class)
						.putStringArrayListExtra("action", action));
			}
		});
	}

	/** Recounts on every return, since SystemNotificationActivity marks what it showed as read. */
	@Override
	protected void onResume() {
		super.onResume();
		CacheManager cm = CacheManager.getInstance();
		List<MessagecenterBean> rows = new ArrayList<MessagecenterBean>();
		// One row per kind, always, even when a kind has no notices.
		for (int i = 0; i < KINDS.length; i++) {
			// Stored actions write "_" as "/_", as SystemNotificationActivity queries them.
			String action = KINDS[i].toString().replace("_", "/_");
			List<NotificationBean> all = cm.queryListByAction(action);
			MessagecenterBean row = new MessagecenterBean();
			row.iconRes = ICONS[i];
			row.title = TITLES[i];
			// With no stored notices the row shows a placeholder and an empty time instead of
			// failing on get(0).
			row.msg = all.isEmpty() ? "暂无消息" : all.get(0).getDescription();
			row.time = all.isEmpty() ? "" : all.get(0).getDate();
			// Counts the results of the two-argument query with false, a separate query from the
			// one that supplies the text.
			row.count = cm.queryListByAction(action, false).size();
			rows.add(row);
		}
		// Replaces all rows at once, so counts from the previous visit don't linger.
		mAdapter.updataList(rows);
	}
}

/*
 * Shows the user's own releases as three tabs (a bidding list, a trading list and an all list),
 * each backed by its own fragment and paged through a ViewPager tied to the TabHost by
 * TabsAdapter. The title bar shows a count pushed in by a broadcast. MyBroastCastReceiver stores
 * the count in bid_size and posts message 11 to mHandler, which writes "title(count)" into the
 * bar. The receiver is registered in onCreate and unregistered in onDestroy. The title bar's right
 * button opens the goods type list with a flag marking the call as coming from this screen.
 */
package com.dalrator.activity.buyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrator.activity.seller.GoodstypeActivity;
import com.dalrator.activity.seller.Goodstype_listActivity;
import com.dalrator.adapter.TabsAdapter;
import com.dalrator.fragment.MyreleaseBidAllFragment;
import com.dalrator.fragment.MyreleaseBidSucFragment;
import com.dalrator.fragment.MyreleaseBiddingFragment;
import com.dalrator.manager.CacheManager;
import com.dalrator.views.ActionbarDetail;
import com.bdcluster.biniu.buyer.R;

/**
 * 我的信息发布Acitivity
 *
 */
public class MyreleaseActivity extends FragmentActivity {

    /**
     * Last count taken from the broadcast. It is -1 when the broadcast lacks the extra, and the
     * title then reads "(-1)".
     */
    private long bid_size;
    private CacheManager cm;
    private ActionbarDetail titlebar_myrelease;
    private MyBroastCastReceiver receiver;
    private TextView realese_size;

    /**
     * Only message code 11 is acted on. It rebuilds the title from the string resource plus
     * bid_size, e.g. a count of 5 gives "title(5)".
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    titlebar_myrelease.setTitleText(getResources().getString(R.string.myrelease_title)+"("+bid_size+")");
                    break;
                default:
                    break;
            }
        }
    };
    TabHost mTabHost;
    ViewPager mViewPager;
    TabsAdapter mTabsAdapter;
    /**
     * With three tabs, a limit of 3 keeps every page alive while the user swipes.
     */
    private static final int DEFAULT_OFFSCREEN_PAGES = 3;
    private int fragment_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrelease);
        // The extra selects the opening tab in initView. It defaults to -1 when absent.
        fragment_type = getIntent().getIntExtra("fragment_type",-1);
        receiver = new MyBroastCastReceiver();
        // Registered before initView, so a count broadcast can arrive as soon as the activity
        // exists. It is paired with the unregister in onDestroy.
        registerReceiver(receiver, new IntentFilter("com.beeniu.setCount"));
        cm = CacheManager.getInstance();
        initView();
    }

    private void initView() {
        titlebar_myrelease = (ActionbarDetail) findViewById(R.id.titlebar_myrelease);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found with findViewById must have setup() called before any tab is added to
        // it.
        mTabHost.setup();
        mViewPager = (ViewPager) findViewById(R.id.myrelease_pager);
        mViewPager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
        mTabsAdapter = new TabsAdapter(getSupportFragmentManager(), this,
                mTabHost, mViewPager);
        // The three indicators share one style, padding and selector background. They differ only
        // in label and are built before being passed to addTab.
        TextView textView = new TextView(this);
        textView.setTextAppearance(this, R.style.cb_select_style);
        textView.setText("比价中");
        textView.setPadding(10, 20, 10, 20);
        TextView textView1 = new TextView(this);
        textView1.setTextAppearance(this, R.style.cb_select_style);
        textView1.setText("交易中");
        textView1.setPadding(10, 20, 10, 20);
        TextView textView2 = new TextView(this);
        textView2.setTextAppearance(this, R.style.cb_select_style);
        textView2.setText("全部");
        textView2.setPadding(10, 20, 10, 20);
        textView1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        textView1.setBackgroundResource(R.drawable.cb_bg_selector);
        textView.setBackgroundResource(R.drawable.cb_bg_selector);
        textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);


        textView2.setBackgroundResource(R.drawable.cb_bg_selector);
        textView2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        // Tabs are added in this order, so index 0 is the bidding fragment, 1 the success fragment
        // and 2 the all fragment. The fragment_type mapping below relies on that order.
        mTabsAdapter.addTab(mTabHost.newTabSpec("myrealse1").setIndicator(textView),
                MyreleaseBiddingFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec("myrealse2").setIndicator(textView1),
                MyreleaseBidSucFragment.class, null);
        mTabsAdapter.addTab(mTabHost.newTabSpec("myrealse3").setIndicator(textView2),
                MyreleaseBidAllFragment.class, null);
        // fragment_type 1 opens the all tab (index 2) and 2 opens the second tab (index 1). Any
        // other value leaves the tab selection untouched.
        if (fragment_type == 1){
            mTabHost.setCurrentTab(2);
        }else if (fragment_type == 2){
            mTabHost.setCurrentTab(1);
        }
        // Only the Goodstype_listActivity intent carrying "ismyrelease_" true is started.
        titlebar_myrelease.setOnRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyreleaseActivity.this, GoodstypeActivity.class);
                startActivity(new Intent(MyreleaseActivity.this,
                        Goodstype_listActivity.class).putExtra(
                        "ismyrelease_", true));
            }
        });

    }

    /**
     * Gives callers whatever TabsAdapter.getItem yields for the tab index, using the order set in
     * initView.
     */
    public Fragment getFragment(int tabIndex) {
        return mTabsAdapter.getItem(tabIndex);
    }


    private class MyBroastCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the action even though the filter already limits it to this one action.
            if (intent.getAction().equals("com.beeniu.setCount")) {
                bid_size = intent.getLongExtra("BEENIUCOUNT", -1);
                mHandler.sendEmptyMessage(11);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The null check and reset stop a second unregister from throwing if onDestroy runs again.
        if(receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }
}

/*
 * Runs a screen that manages a list of membership price plans, each a month count and an amount.
 * The list comes from the starting intent's "dataList" parcelable extra and is shown in an
 * ExListView. The add button opens a charge dialog, and its callback either replaces the plan for
 * the same month or appends a new one. Row delete buttons remove plans after a confirmation
 * dialog. The title bar's right text returns the adapter's list as the result, which is the same
 * list object the activity received.
 */
package com.jalvilio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lizhiweike.R;
import com.jalvilio.util.DialogUtils;
import com.jalvilio.util.LogUtils;
import com.jalvilio.model.ChannelTimeChargeInfo;
import com.jalvilio.widget.ExListView.ExListView;

import java.util.ArrayList;

public class ClassChannelTimeChargeActivity extends BaseTitleActivity {
    View addButton;
    ExListView chargeListView;

    /**
     * Same list object the adapter mutates and the confirm action returns.
     */
    ArrayList<ChannelTimeChargeInfo> chargeList;

    private Context context;
    ChargeInfoAdapter adapter;

    /**
     * Only configures the title bar, so it can run before findViews.
     */
    private void initViews(){
        setTitleText("收费条件管理");
        setRightIconVisible(false);
        setRightText("确定");
        setRightViewVisible(true);
        setRightTextOrIcon(true);
    }

    private void findViews(){
        addButton = findViewById(R.id.activity_channel_time_charge_add);
        chargeListView = (ExListView) findViewById(R.id.activity_channel_time_charge_list);
    }

    private void bindListeners(){
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.createChargeDialog(context, false, new DialogUtils.ChargeListener() {
                    @Override
                    public void onCharge(int month, int money) {
                        // Replace the plan with the same month if there is one, otherwise append.
                        int position = -1;
                        // Linear scan by month. With plans for months 1, 3 and 12, a new 3-month
                        // price gives position 1 and replaces that plan. A 6-month price finds no
                        // match and is appended.
                        for (int i = 0, n = adapter.getItems().size(); i < n; i ++) {
                            if (adapter.getItems().get(i).getMonth() == month) {
                                position = i;
                                break;
                            }
                        }
                        if (position > -1) {
                            adapter.updateItem(position,new ChannelTimeChargeInfo(month,money));
                        } else {
                            adapter.addItem(new ChannelTimeChargeInfo(month,money));
                        }
                    }
                });
            }
        });

        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Returns the adapter's list, the same ArrayList that came in through the intent,
                // with its edits applied.
                intent.putParcelableArrayListExtra("dataList",adapter.getItems());
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }

    private void setupList(){
        // Pulling to refresh or load more is turned off; the list only shows the plans held here.
        chargeListView.setPullRefreshEnable(false);
        chargeListView.setPullLoadEnable(false);

        adapter = new ChargeInfoAdapter(context,chargeList);
        chargeListView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflateContent(R.layout.activity_channel_time_charge);

        context = this;

        // Without the extra the screen starts with no plans.
        if(getIntent().hasExtra("dataList")){
            chargeList = getIntent().getExtras().getParcelableArrayList("dataList");
        }
        else{
            chargeList = new ArrayList<>();
        }

        initViews();
        findViews();
        bindListeners();
        // setupList runs last and creates the adapter. The add button's callback reads it, which
        // can only happen after a click, once onCreate has finished.
        setupList();
    }

    class ChargeInfoAdapter extends BaseAdapter{

        private Context context;
        private ArrayList<ChannelTimeChargeInfo> items;

        public ChargeInfoAdapter(Context context,ArrayList<ChannelTimeChargeInfo> dataList){
            this.context = context;
            this.items = dataList;

            notifyDataSetChanged();
        }

        public ArrayList<ChannelTimeChargeInfo> getItems(){
            return items;
        }

        /**
         * Removing and then inserting at the same index keeps plan order. The bounds check reads
         * the list through the activity's adapter field, which is this adapter. An index not below
         * the size is ignored.
         */
        public void updateItem(int position,ChannelTimeChargeInfo timeChargeInfo){
            LogUtils.logError("timeChargeInfo -- " + timeChargeInfo);
            if(position < adapter.getItems().size()){
                items.remove(position);
                items.add(position,timeChargeInfo);
                notifyDataSetChanged();
            }
        }

        public void addItem(ChannelTimeChargeInfo timeChargeInfo){
            items.add(timeChargeInfo);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ChargeViewHolder holder;
            if(view == null){
                holder = new ChargeViewHolder();
                view = View.inflate(context, R.layout.item_class_channel_time_charge,null);
                holder.contentText = (TextView) view.findViewById(R.id.item_class_channel_time_charge_content);
                holder.deleteText = (TextView) view.findViewById(R.id.item_class_channel_time_charge_delete);
                view.setTag(holder);
            }
            else{
                holder = (ChargeViewHolder) view.getTag();
            }

            // Numbers plans from 1 by list position; for example, position 0 with 3 months and 30
            // shows plan 1 as a 3-month channel membership at 30 yuan.
            holder.contentText.setText("套餐" + (position + 1) + ": 频道"+ items.get(position).getMonth() +"个月会员" +"， " + items.get(position).getMoney() + "元");
            holder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtils.createConfirmDialog(ChargeInfoAdapter.this.context, "删除", "是否删除该条收费方式？", false, "删除", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Removes by the index captured at bind time. After the refresh, the
                            // later plans move up and their labels renumber.
                            items.remove(position);
                            notifyDataSetChanged();

                            dialogInterface.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                }
            });

            return view;
        }

        /**
         * Caches the two TextViews in the view's tag so recycled rows skip findViewById.
         */
        class ChargeViewHolder{
            TextView contentText;
            TextView deleteText;
        }
    }
}

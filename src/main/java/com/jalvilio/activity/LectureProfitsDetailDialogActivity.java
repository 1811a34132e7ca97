/*
 * Shows one lecture's earnings from the LectureProfitsItem in the "data" serializable extra: the
 * name, the total, the lecture-sale and reward amounts, and a list of who rewarded how much. Every
 * amount is in fen and is divided by 100 and printed with two decimals. onCreate fills the fixed
 * views once. RewardAdapter renders the item's reward list directly, reusing row views through a
 * ViewHolder kept in each row's tag.
 */
package com.jalvilio.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lizhiweike.R;
import com.jalvilio.model.LectureProfitsItem;

import java.util.List;

/**
 * 单堂收益详情的弹窗：data 为 LectureProfitsItem，显示总收益、课程收入、打赏收入（分）和打赏列表。
 */
public class LectureProfitsDetailDialogActivity extends Activity {

    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lecture_profits_detail);
        context = this;
        // A missing extra closes the dialog before the item or any view is touched.
        if (!getIntent().hasExtra("data")) {
            finish();
            return;
        }
        LectureProfitsItem item = (LectureProfitsItem) getIntent().getSerializableExtra("data");
        TextView nameView = (TextView) findViewById(R.id.dialog_lecture_profits_detail_name);
        TextView sumView = (TextView) findViewById(R.id.dialog_lecture_profits_detail_sum);
        TextView payLectureView = (TextView) findViewById(R.id.dialog_lecture_profits_detail_pay_lecture);
        TextView rewardView = (TextView) findViewById(R.id.dialog_lecture_profits_detail_reward);
        ListView listView = (ListView) findViewById(R.id.dialog_lecture_profits_detail_list);

        nameView.setText(item.getLec_name());
        // Example: a sum of 12345 becomes "123.45", which goes into the total_profits format
        // string. The next two lines apply the same conversion. %.2f follows the default locale,
        // so the decimal separator can differ by device.
        sumView.setText(String.format(getResources().getString(R.string.total_profits), String.format("%.2f", item.getSum() / 100d)));
        payLectureView.setText(String.format(getResources().getString(R.string.pay_lecture_profits), String.format("%.2f", item.getPay_lecture() / 100d)));
        rewardView.setText(String.format(getResources().getString(R.string.reward_profits), String.format("%.2f", item.getReward() / 100d)));
        // The adapter keeps the item's own list; no copy is made.
        listView.setAdapter(new RewardAdapter(item.getLec_reward_list()));
    }

    /**
     * Only the close view is handled.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_lecture_profits_detail_close:
                finish();
                break;
        }
    }

    /**
     * getCount reads the list's size directly, so the reward list passed in must not be null.
     */
    class RewardAdapter extends BaseAdapter {
        List<LectureProfitsItem.LectureReward> rewards;

        public RewardAdapter(List<LectureProfitsItem.LectureReward> rewards) {
            this.rewards = rewards;
        }

        @Override
        public int getCount() {
            return rewards.size();
        }

        @Override
        public Object getItem(int position) {
            return rewards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since rewards carry no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused. A reused row takes its ViewHolder from the tag
            // instead of looking up its child views again.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_lecture_profits_reward, null);
                holder = new ViewHolder();
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_lecture_profits_reward_headimg);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_lecture_profits_reward_name);
                holder.moneyView = (TextView) convertView.findViewById(R.id.item_lecture_profits_reward_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every field is set again on each bind, so a reused row keeps no value from an
            // earlier reward.
            LectureProfitsItem.LectureReward reward = rewards.get(position);
            holder.nameView.setText(reward.getName());
            // Example: a money value of 550 shows as "5.50" followed by the yuan suffix.
            holder.moneyView.setText(String.format("%.2f", reward.getMoney() / 100d) + getResources().getString(R.string.yuan));
            holder.avatar.setImageURI(Uri.parse(reward.getImgurl()));
            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView avatar;
            TextView nameView;
            TextView moneyView;
        }
    }
}

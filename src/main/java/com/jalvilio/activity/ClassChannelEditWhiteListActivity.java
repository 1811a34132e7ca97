/*
 * Runs a screen that edits a list of text entries and an on/off switch, both read from the
 * starting intent's "dataList" and "isOpen" extras. onCreate reads the extras, then sets up the
 * title bar, finds the views, binds the listeners and fills the views, in that order. The adapter
 * works on the same list object the activity holds. Row text watchers, the add button and the row
 * delete buttons all change that list in place. The title bar's right text then sends the list and
 * the switch state back as the result.
 */
package com.jalvilio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.lizhiweike.R;
import com.jalvilio.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassChannelEditWhiteListActivity extends BaseTitleActivity {
    Switch enableSwitch;
    ListView listView;
    Button addButton;
    View contentLayout;

    /**
     * Shared with the adapter: rows write their text into this list by index, and add and delete
     * change it in place, so it holds the edited rows when the result is built.
     */
    List<String> whiteList;
    /**
     * Stays false unless the caller passed "isOpen"; it is only read in initViews to set the
     * switch's starting state.
     */
    boolean whiteListOpen;

    private Context context;
    WhiteListAdapter adapter;

    /**
     * Needs findViews to have run first. bindListeners runs before this, so setChecked may also
     * fire the switch listener. Both paths set the same visibility, and the explicit branch covers
     * the case where the state does not change and no callback fires.
     */
    private void initViews(){
        enableSwitch.setChecked(whiteListOpen);
        if(enableSwitch.isChecked()){
            contentLayout.setVisibility(View.VISIBLE);
        }
        else{
            contentLayout.setVisibility(View.GONE);
        }

        // The adapter receives whiteList itself, not a copy, so row edits flow back into the
        // field.
        adapter = new WhiteListAdapter(context,whiteList);
        listView.setAdapter(adapter);
    }

    private void bindListeners(){
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only hides the content; whiteList keeps its entries and they are still returned,
                // with isOpen false.
                if(isChecked){
                    contentLayout.setVisibility(View.VISIBLE);
                }
                else{
                    contentLayout.setVisibility(View.GONE);
                }
            }
        });


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends an empty entry; the new row's text watcher fills it in as the user
                // types.
                adapter.addItem("");
            }
        });

        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the edited list and the switch back to the new-channel screen, which
                // passes them in again next time.
                Intent intent = new Intent();
                // whiteList is typed as List, so it is copied into an ArrayList to fit
                // putStringArrayListExtra.
                intent.putStringArrayListExtra("dataList", new ArrayList<>(whiteList));
                intent.putExtra("isOpen", enableSwitch.isChecked());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void setupTitleBar(){
        setRightViewVisible(true);
        setRightTextOrIcon(true);
        setRightText("确定");
        setTitleText("白名单设置");
        setRightIconVisible(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.acitvity_white_list);

        context = this;

        // Without the extra the screen starts with an empty list.
        if(getIntent().hasExtra("dataList")){
            whiteList = getIntent().getExtras().getStringArrayList("dataList");
        }
        else{
            whiteList = new ArrayList<>();
        }

        if(getIntent().hasExtra("isOpen")){
            whiteListOpen = getIntent().getExtras().getBoolean("isOpen",false);
        }

        // findViews must come before bindListeners and initViews, which both use the view fields.
        // initViews also creates the adapter that the add button's listener uses.
        setupTitleBar();

        findViews();
        bindListeners();

        initViews();
    }

    private void findViews(){
        enableSwitch = (Switch) findViewById(R.id.activity_white_list_switch);
        listView = (ListView) findViewById(R.id.activity_white_list_content_list);
        addButton = (Button) findViewById(R.id.activity_white_list_content_list_btn);
        contentLayout = findViewById(R.id.activity_white_list_content_layout);
    }

    class WhiteListAdapter extends BaseAdapter{
        private Context context;
        private List<String> items;

        /**
         * Index of the row whose EditText was last touched, or -1 before any touch; getView uses
         * it to decide which recycled row takes focus.
         */
        private int selectedPosition = -1;

        /**
         * Keeps the caller's list rather than copying it, so changes made here are visible to the
         * activity.
         */
        public WhiteListAdapter(Context context,List<String> dataList){
            this.context = context;
            this.items = dataList;

            notifyDataSetChanged();
        }

        public void addItem(String string){
            items.add(string);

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
            ViewHolder holder;
            // A row view is inflated once and its EditText gets one watcher for its whole life;
            // recycled views reuse both through the tag.
            if(view == null){
                holder  = new ViewHolder();
                view = View.inflate(context, R.layout.item_white_list,null);
                holder.editText = (EditText) view.findViewById(R.id.item_white_list_edit);
                holder.deleteButton = (Button) view.findViewById(R.id.item_white_list_btn);
                holder.watcher = new ItemTextWatcher();
                holder.editText.addTextChangedListener(holder.watcher);
                view.setTag(holder);
            }
            else{
                holder = (ViewHolder) view.getTag();
            }

            // Repointing the watcher must come before setText, because setText triggers
            // afterTextChanged. Done first, that write puts the item's own text back into its own
            // index. For example, a view moving from row 0 to row 3 writes items[3] into items[3]
            // and leaves items[0] intact.
            holder.bindPosition(position);

            holder.editText.setText(items.get(position));

            holder.editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false lets the EditText still handle the touch normally, so this
                    // only records the row.
                    selectedPosition = position;
                    return false;
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtils.createConfirmDialog(context, "删除条件", "是否删除条件信息？", false, "删除", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // position is the index captured when this row was last bound. Later
                            // entries shift down one, and notifyDataSetChanged rebinds the rows to
                            // their new indices.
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

            // Rows are recycled, so focus is restored only on the row the user last touched.
            if(selectedPosition == position){
                holder.editText.requestFocus();
                // Places the cursor at the end of the restored text.
                holder.editText.setSelection(holder.editText.getText().length());
            }
            else{
                holder.editText.clearFocus();
            }

            return view;
        }
        class ViewHolder{
            EditText editText;
            Button deleteButton;

            ItemTextWatcher watcher;

            /**
             * Called on every bind so the row's single watcher writes to the item now displayed.
             */
            public void bindPosition(int position){
                watcher.setPosition(position);
            }
        }

        class ItemTextWatcher implements TextWatcher{
            private int position;

            public void setPosition(int position){
                this.position = position;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Writes the whole current text into the bound index; for example, typing "ab" in
                // row 2 sets items[2] to "ab".
                items.set(position,editable.toString());
            }
        }
    }
}

/*
 * Inflates a search header that holds a SearchView and a RadioGroup. It exposes the SearchView so
 * callers can attach query handling, and it passes a caller's checked-change listener on to the
 * group. SearchType pairs each search category with the lowercase string returned by getValue.
 */
package com.jalvilio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SearchView;

import com.lizhiweike.R;

public class SearchHeaderView extends LinearLayout {
    private Context context;
    SearchView searchView;
    private RadioGroup radioGroup;

    public enum SearchType {
        USER("user"), LECTURE("lecture"), LIVEROOM("liveroom");

        private String value;

        SearchType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public SearchHeaderView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_search_header, this);
        searchView = (SearchView) findViewById(R.id.view_search_header_search);
        radioGroup = (RadioGroup) findViewById(R.id.view_search_header_radiogroup);
        // Shows the search field expanded from the start, instead of as an icon that must be
        // tapped to open it.
        searchView.setIconifiedByDefault(false);
    }

    public SearchView getSearchView() {
        return searchView;
    }

    /**
     * Replaces any listener set earlier. The callback receives the group and the id of the newly
     * checked button.
     */
    public void setRadioGroupListener(RadioGroup.OnCheckedChangeListener listener) {
        radioGroup.setOnCheckedChangeListener(listener);
    }

}

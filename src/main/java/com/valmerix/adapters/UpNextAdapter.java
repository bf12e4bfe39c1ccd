/*
 * Feeds an AdapterView from a list of ContentPageList items, reusing item_up_next rows. A nonzero
 * conId marks a row as a document; zero marks it as a test, which gets a detail line built from
 * its question count and duration.
 */
package com.valmerix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmerix.class7.R;
import com.valmerix.datamodels.contentPage.ContentPageList;

import java.util.ArrayList;

/**
 * Rows of the up-next sheet: each next content item with its kind (test or document) and, for a
 * test, its question count and duration. Taps are handled by the list's item click listener.
 */
public class UpNextAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ContentPageList> contents;
    private Listener listener;

    /** Callbacks of the sheet's rows; the screen needs none beyond the list's item clicks. */
    public interface Listener {
    }

    public UpNextAdapter(Context context, ArrayList<ContentPageList> contents) {
        this.context = context;
        this.contents = contents;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public ContentPageList getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_up_next, parent, false);
        }
        ContentPageList content = contents.get(position);
        ((TextView) view.findViewById(R.id.tvUpNextTitle)).setText(content.getTitle());
        TextView typeText = view.findViewById(R.id.tvUpNextType);
        TextView detailText = view.findViewById(R.id.tvUpNextDetail);
        // Both branches set the detail line's visibility, so a recycled row never keeps the other
        // kind's detail.
        if (content.getConId() != 0) {
            typeText.setText(R.string.doc);
            detailText.setVisibility(View.GONE);
        } else {
            typeText.setText(R.string.test);
            // Examples: count "20" with duration "30" gives "20 ques · 30 min"; no count with
            // duration "30" gives "30 min"; neither gives "", which hides the line.
            String detail = TextUtils.isEmpty(content.getQuestionCount()) ? "" : content.getQuestionCount() + " ques";
            if (!TextUtils.isEmpty(content.getDuration())) {
                // A duration of exactly "518400" shows the no_time_limit string in place of
                // minutes; the separator is added only when a count came first.
                detail += (detail.isEmpty() ? "" : " · ") + ("518400".equals(content.getDuration())
                        ? context.getString(R.string.no_time_limit) : content.getDuration() + " min");
            }
            detailText.setText(detail);
            detailText.setVisibility(detail.isEmpty() ? View.GONE : View.VISIBLE);
        }
        return view;
    }
}

/*
 * Feeds a ListView from a list of RecentChatInfo, choosing one view template per row through
 * RecentTemplates. A new row builds a view handle from its template, binds it and stores it in the
 * row view's tag. A recycled row takes the handle back from the tag and rebinds it, so each row
 * view gets exactly one handle.
 */
package com.bradatro.oa.im.recentchat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class RecentChatAdapter extends BaseAdapter {

    /**
     * Held by reference as given, so adapter positions index straight into the caller's list.
     */
    private List<RecentChatInfo> mRecentChatInfos;

    private Activity activity;

    private RecentTemplates mRecentTemplates;

    public RecentChatAdapter(List<RecentChatInfo> mRecentChatInfos, Activity activity) {
        this.mRecentChatInfos = mRecentChatInfos;
        this.mRecentTemplates = new RecentTemplates();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return mRecentChatInfos.size();
    }

    @Override
    public RecentChatInfo getItem(int position) {
        return mRecentChatInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The view type is the index of the first template that accepts the row, and getViewTypeCount
     * is the template array length, so ListView only hands back a recycled view built by the same
     * template.
     */
    @Override
    public int getItemViewType(int position) {
        RecentChatInfo recentChatInfo = mRecentChatInfos.get(position);

        return mRecentTemplates.getRecentChatViewType(recentChatInfo);
    }

    @Override
    public int getViewTypeCount() {
        return mRecentTemplates.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RecentChatInfo recentChatInfo = mRecentChatInfos.get(position);

        if (convertView == null) {

            RecentChatViewTemplate recentChatViewTemplate = mRecentTemplates.getRecentChatViewTemplate(recentChatInfo);
            RecentChatViewHandle recentChatViewHandle = recentChatViewTemplate.newRecentChatViewHandle(activity);
            recentChatViewHandle.bindInfo(recentChatInfo);

            convertView = recentChatViewHandle.getView();
            convertView.setTag(recentChatViewHandle);
        } else {

            // The cast holds because every view this method returns has its handle stored as its
            // tag.
            RecentChatViewHandle handle = (RecentChatViewHandle) convertView.getTag();
            handle.bindInfo(recentChatInfo);

        }
        return convertView;
    }
}

/*
 * Shows the recent-chat list. onCreate creates the service. onCreateView inflates the layout,
 * loads up to 100 recent chats, expands each into a RecentChatInfo and hands the result to a
 * RecentChatAdapter on the ListView. All of this loading runs on the thread that calls
 * onCreateView.
 */
package com.bradatro.oa.im.recentchat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bradatro.oa.R;
import com.bradatro.oa.im.improvider.RecentChat;

import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends Fragment {

    private RecentChatService recentChatService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recentChatService = RecentChatService.newInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_recent, container, false);

        List<RecentChat> recentChatList = recentChatService.getAllRecentChats();

        List<RecentChatInfo> recentChatInfoList = new ArrayList<>();
        for (RecentChat recentChat : recentChatList) {
            if (recentChat != null) {
                try {
                    RecentChatInfo recentChatInfo = recentChatService.getRecentChatInfo(recentChat);

                    // Only message type 0, which getRecentChatInfo classifies as SingleChat, is
                    // kept. SingleRecentChatTemplate is the only template that RecentTemplates
                    // registers.
                    if (recentChatInfo.getImMessage().getMsgType() == 0) {
                        recentChatInfoList.add(recentChatInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        RecentChatAdapter recentChatAdapter = new RecentChatAdapter(recentChatInfoList, getActivity());

        ListView mListView = (ListView)view.findViewById(R.id.activity_recent_listView);

        mListView.setAdapter(recentChatAdapter);

        return view;
    }
}

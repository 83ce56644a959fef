/*
 * Renders a list of posts in two row layouts, one for shared links and one for text with an
 * optional image grid. getView picks the layout from each item's type, reuses the holder kept in
 * the row's tag, and fills the author, group label, text, date, address, delete button, likes,
 * comments, and the link preview or image grid. The adapter is itself the click and long-click
 * listener for many child views: it dispatches on view id and reads the post or user id stored
 * earlier in that view's tag. Liking, unliking, deleting, replying and opening the comment dialog
 * are passed to the FlushListView given to the constructor. The PopupWindow given to the
 * constructor is shared by every row as the like/comment menu.
 */
package com.eltetec.chat.zone.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetec.chat.zone.GxZoneType;
import com.eltetec.chat.zone.ZoneContentTool;
import com.eltetec.chat.zone.ZoneService;
import com.eltetec.chat.zone.activitys.FixGridLayout;
import com.eltetec.chat.zone.activitys.GxZoneActivity;
import com.eltetec.chat.zone.activitys.GxZoneImagePagerActivity;
import com.eltetec.chat.zone.activitys.GxZoneMyActivity;
import com.eltetec.chat.zone.activitys.GxZoneSnapshot;
import com.eltetec.chat.zone.activitys.NineGridView;
import com.eltetec.entity.GxZoneFileManage;
import com.eltetec.entity.Reply;
import com.eltetec.entity.ZoneItemContent;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.bradatro.oa.im.imutil.FaceConversionUtil;
import com.bradatro.oa.util.PxUtil;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareService;
import com.eltetec.widgets.CollapsibleTextView;
import com.eltetec.widgets.CustomDialog;

import java.util.List;

/**
 * 信息发布适配器
 */
public class GxZoneActivityAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Posts to display, kept by reference from setData; getCount and getItem treat null as an
     * empty list.
     */
    private List<ZoneItemContent> zoneList;
    /**
     * A single popup shared by all rows; showDialog re-tags its like, unlike and comment buttons
     * with the tapped post each time it opens.
     */
    private PopupWindow window;
    private Activity activity;
    private EltetecApplication application;
    /**
     * Receives post and reply actions; the constructor stores a GxZoneActivity.Myflush here, so
     * that type implements this interface.
     */
    private FlushListView flush;
    /**
     * Replaced on every text/image bind, so it only refers to the grid adapter of the row bound
     * last.
     */
    private GxZoneNineGridAdapter nineGridAdapter;
    /**
     * View type ids returned by getItemViewType; the list widget requires them to lie in
     * 0..TYPE_COUNT-1, so a new layout needs a new id and a larger TYPE_COUNT.
     */
    public static final int SHARE_LINK = 0;
    public static final int TEXT_IMAGE = 1;
    public static final int TYPE_COUNT = 2;

    /**
     * The cast requires the activity's Application to be an EltetecApplication; otherwise it
     * throws ClassCastException here.
     */
    public GxZoneActivityAdapter(Activity activity, PopupWindow window, GxZoneActivity.Myflush flush) {
        this.window = window;
        this.activity = activity;
        this.flush = flush;
        application = (EltetecApplication) activity.getApplication();
    }

    /**
     * Stores the list without copying it and does not call notifyDataSetChanged, so the caller
     * must notify to refresh the rows.
     */
    public void setData(List<ZoneItemContent> list) {
        this.zoneList = list;
    }

    @Override
    public int getCount() {
        return zoneList == null ? 0 : zoneList.size();
    }

    @Override
    public Object getItem(int position) {
        return zoneList == null ? null : zoneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A post whose zone type equals GxZoneType.SHARE_LINK maps to 0 (SHARE_LINK layout); any
        // other type, including text/image, maps to 1 (TEXT_IMAGE layout).
        return GxZoneType.SHARE_LINK == zoneList.get(position).getZoneType() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type decides both which layout is inflated and which holder class is cast from a
        // recycled view's tag, so the two switches below must agree.
        int type = getItemViewType(position);
        ViewHolderTextImg holderTextImg = null;
        ViewHolderLink holderLink = null;
        // A new row is inflated without a parent and given its holder as tag, so later recycles
        // skip the findViewById lookups.
        if (convertView == null) {
            switch (type) {
                case SHARE_LINK:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.gx_zone_content_link_item, null);
                    holderLink = getViewHolderLink(convertView);
                    convertView.setTag(holderLink);
                    break;
                case TEXT_IMAGE:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.gx_zone_content_image_item, null);
                    holderTextImg = getViewHolderTextImg(convertView);
                    convertView.setTag(holderTextImg);
                    break;
            }
        } else {
            // The list widget only recycles a view into a row of the same view type, so the tag
            // holds the holder class that matches this type.
            switch (type) {
                case SHARE_LINK:
                    holderLink = (ViewHolderLink) convertView.getTag();
                    break;
                case TEXT_IMAGE:
                    holderTextImg = (ViewHolderTextImg) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case SHARE_LINK:
                if (zoneList != null) {
                    // Records the row's current position on the post itself before binding.
                    zoneList.get(position).position = position;
                    // The row id is the post's zoneId parsed as an int; a zoneId whose string is
                    // not a valid int throws NumberFormatException here.
                    convertView.setId(Integer.parseInt(zoneList.get(position).getZoneId().toString()));
                    bindDataLink(holderLink, zoneList.get(position));
                }
                break;
            case TEXT_IMAGE:
                if (zoneList != null) {
                    zoneList.get(position).position = position;
                    convertView.setId(Integer.parseInt(zoneList.get(position).getZoneId().toString()));
                    bindDataTextImg(holderTextImg, zoneList.get(position));
                }
                break;
        }
        return convertView;
    }

    /**
     * Fills a shared-link row: the common author, text, date, address, delete, like and comment
     * parts, then the link title, description and preview image. Each part is reset on every bind
     * because the holder may come from a recycled row.
     */
    private void bindDataLink(ViewHolderLink holder, final ZoneItemContent zoneItemContent) {
        //头像
        application.getIconService().getIconLoader().requestIcon(zoneItemContent.getCreateUserId(), holder.photo);
        // The user id in the tag is what onClick reads to open that user's zone page.
        holder.photo.setTag(zoneItemContent.getCreateUserId());
        //头像跳转
        holder.photo.setOnClickListener(this);

        //联系人名称
        String name = application.getContactService().getContactShowName(zoneItemContent.getCreateUserId());
        // Falls back to the raw user id when the contact service has no display name for it.
        if (TextUtils.isEmpty(name)) {
            holder.name.setText(zoneItemContent.getCreateUserId());
        } else {
            holder.name.setText(name);
        }
        holder.name.setTag(zoneItemContent.getCreateUserId());
        holder.name.setOnClickListener(this);
        //判断来源
        holder.groupName.setVisibility(View.GONE);
        // The group label appears only for posts sent to a group, and only when this activity was
        // not opened for one group; onClick adds the "groupId" extra when a group label is tapped,
        // so the label is hidden on that group's own page.
        if (zoneItemContent.getToType().equals("GROUP") &&
                !activity.getIntent().hasExtra("groupId")) {
            holder.groupName.setVisibility(View.VISIBLE);
            holder.groupName.setText("·" + application.getGroupService().getGroupName(zoneItemContent.getToTypeId()));
            holder.groupName.setTag(zoneItemContent.getToTypeId());
            holder.groupName.setOnClickListener(this);
        }
        //发送内容
        if (!TextUtils.isEmpty(zoneItemContent.getContentText())) {
            holder.contentText.setVisibility(View.VISIBLE);
            // The post is tagged on the inner text view because onLongClick reads it from there to
            // share the text.
            holder.contentText.getContentTextView().setTag(zoneItemContent);
            holder.contentText.setContentText(activity, zoneItemContent.getContentText(), 24);
            holder.contentText.getContentTextView().setOnLongClickListener(this);
        } else {
            holder.contentText.setVisibility(View.GONE);
        }
        //发送日期
        holder.sendDate.setText(ZoneContentTool.handTime(zoneItemContent.getCreateDate()));
        //发送位置
        if (!TextUtils.isEmpty(zoneItemContent.getAddress())) {
            holder.sendAddress.setText(zoneItemContent.getAddress());
            holder.sendAddress.setVisibility(View.VISIBLE);
        } else {
            holder.sendAddress.setVisibility(View.GONE);
        }
        //删除
        holder.delText.setTag(zoneItemContent.getZoneId());
        holder.delText.setOnClickListener(this);
        // Delete is shown only when the current user's IM number equals the post author's id.
        if (!application.getContactService().getMyImNumber().equals(zoneItemContent.getCreateUserId())) {
            holder.delText.setVisibility(View.GONE);
        } else {
            holder.delText.setVisibility(View.VISIBLE);
        }
        //点赞评论
        holder.replyIcon.setTag(zoneItemContent);
        holder.replyIcon.setOnClickListener(this);
        //展示评论
        holder.replyContentAllLayout.setVisibility(View.GONE);
        // && binds tighter than ||, so the section shows when either the like list or the comment
        // list is non-null and non-empty.
        if (zoneItemContent.replyUpList != null && zoneItemContent.replyUpList.size() > 0 || zoneItemContent.replyList != null && zoneItemContent.replyList.size() > 0) {
            holder.replyContentAllLayout.setVisibility(View.VISIBLE);
            //赞
            if (zoneItemContent.replyUpList != null && zoneItemContent.replyUpList.size() > 0) {
                // Old names are cleared because the grid may still hold views from the post this
                // row showed before.
                holder.favourName.removeAllViews();
                holder.favourNameLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < zoneItemContent.replyUpList.size(); i++) {
                    final Reply re = zoneItemContent.replyUpList.get(i);
                    TextView textView = new TextView(activity);
                    // Every name except the last gets a trailing ", ", so likers A, B and C read
                    // "A, ", "B, ", "C".
                    if (zoneItemContent.replyUpList.size() - 1 == i) {
                        textView.setText(re.createUserName);
                    } else {
                        textView.setText(re.createUserName + ", ");
                    }
                    textView.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.zone_up));
                    textView.setBackgroundResource(R.drawable.syrenia_press_bg);
                    // Each liker's user id is kept in the tag and read by the click handler below
                    // to open that user's page.
                    textView.setTag(re.createUserId);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, GxZoneMyActivity.class);
                            intent.putExtra("imNumber", (String) v.getTag());
                            activity.startActivity(intent);
                        }
                    });
                    holder.favourName.addView(textView);
                }
            } else {
                holder.favourNameLayout.setVisibility(View.GONE);
            }
            // Comments are cleared and hidden on each bind, then rebuilt only if this post has
            // some.
            holder.replyContent.removeAllViews();
            holder.replyContent.setVisibility(View.GONE);
            //评论
            if (zoneItemContent.replyList != null && zoneItemContent.replyList.size() > 0) {
                holder.replyContent.setVisibility(View.VISIBLE);
                // The whole comment list is kept on the container's tag.
                holder.replyContent.setTag(zoneItemContent.replyList);
                for (int i = 0; i < zoneItemContent.replyList.size(); i++) {
                    final Reply re = zoneItemContent.replyList.get(i);
                    TextView replyContent = new TextView(activity);
                    replyContent.setBackgroundResource(R.drawable.syrenia_press_bg);
                    // LinkMovementMethod is needed so the ClickableSpans built by
                    // addClickablePart2Reply receive taps on the names.
                    replyContent.setMovementMethod(LinkMovementMethod.getInstance());
                    replyContent.setText(addClickablePart2Reply(re), TextView.BufferType.SPANNABLE);
                    replyContent.setPadding(2, 3, 3, 3);
                    replyContent.setTag(re);
                    // A tap outside the name spans passes the comment to flush.handReply.
                    replyContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            flush.handReply((Reply) v.getTag());
                        }
                    });
                    holder.replyContent.addView(replyContent);
                }
            }
        } else {
            holder.replyContentAllLayout.setVisibility(View.GONE);
        }
        //分享链接
        holder.linkTitle.setText(zoneItemContent.getShareTitle());
        holder.linkDescription.setText(zoneItemContent.getShareDesc());
        // The first attached file is used as the preview snapshot; with no files the default link
        // image is shown instead.
        if (zoneItemContent.getFileList() != null && zoneItemContent.fileList.size() > 0) {
            GxZoneSnapshot.newInstance(activity).getSnapshot(holder.linkImg, zoneItemContent.getFileList().get(0));
        } else {
            holder.linkImg.setImageDrawable(activity.getApplicationContext().getResources().getDrawable(R.drawable.zone_link_default));
        }
        // The link card carries the post: a click opens its URL in a browser and a long click
        // shares it.
        holder.shareLink.setTag(zoneItemContent);
        holder.shareLink.setOnClickListener(this);
        holder.shareLink.setOnLongClickListener(this);
    }

    /**
     * Fills a text/image row with the same author, text, date, address, delete, like and comment
     * parts as bindDataLink, but shows an image grid in place of a link preview.
     */
    private void bindDataTextImg(ViewHolderTextImg holder, final ZoneItemContent zoneItemContent) {
        //头像
        application.getIconService().getIconLoader().requestIcon(zoneItemContent.getCreateUserId(), holder.photo);
        holder.photo.setTag(zoneItemContent.getCreateUserId());
        //头像跳转
        holder.photo.setOnClickListener(this);

        //联系人名称
        String name = application.getContactService().getContactShowName(zoneItemContent.getCreateUserId());
        if (TextUtils.isEmpty(name)) {
            holder.name.setText(zoneItemContent.getCreateUserId());
        } else {
            holder.name.setText(name);
        }
        holder.name.setTag(zoneItemContent.getCreateUserId());
        holder.name.setOnClickListener(this);
        //判断来源
        holder.groupName.setVisibility(View.GONE);
        // As in link rows, the group label is hidden on the single-group page opened with a
        // "groupId" extra.
        if (zoneItemContent.getToType().equals("GROUP") &&
                !activity.getIntent().hasExtra("groupId")) {
            holder.groupName.setVisibility(View.VISIBLE);
            holder.groupName.setText("·" + application.getGroupService().getGroupName(zoneItemContent.getToTypeId()));
            holder.groupName.setTag(zoneItemContent.getToTypeId());
            holder.groupName.setOnClickListener(this);
        }
        //发送内容
        if (!TextUtils.isEmpty(zoneItemContent.getContentText())) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.getContentTextView().setTag(zoneItemContent);
            holder.contentText.setContentText(activity, zoneItemContent.getContentText(), 24);
            holder.contentText.getContentTextView().setOnLongClickListener(this);
        } else {
            holder.contentText.setVisibility(View.GONE);
        }
        //发送日期
        holder.sendDate.setText(ZoneContentTool.handTime(zoneItemContent.getCreateDate()));
        //发送位置
        if (!TextUtils.isEmpty(zoneItemContent.getAddress())) {
            holder.sendAddress.setText(zoneItemContent.getAddress());
            holder.sendAddress.setVisibility(View.VISIBLE);
        } else {
            holder.sendAddress.setVisibility(View.GONE);
        }
        //删除
        holder.delText.setTag(zoneItemContent.getZoneId());
        holder.delText.setOnClickListener(this);
        // Delete is visible only on the current user's own posts.
        if (!application.getContactService().getMyImNumber().equals(zoneItemContent.getCreateUserId())) {
            holder.delText.setVisibility(View.GONE);
        } else {
            holder.delText.setVisibility(View.VISIBLE);
        }
        //点赞评论
        holder.replyIcon.setTag(zoneItemContent);
        holder.replyIcon.setOnClickListener(this);
        //展示评论
        holder.replyContentAllLayout.setVisibility(View.GONE);
        // The likes and comments section shows when at least one of the two lists has entries.
        if (zoneItemContent.replyUpList != null && zoneItemContent.replyUpList.size() > 0 || zoneItemContent.replyList != null && zoneItemContent.replyList.size() > 0) {
            holder.replyContentAllLayout.setVisibility(View.VISIBLE);
            //赞
            if (zoneItemContent.replyUpList != null && zoneItemContent.replyUpList.size() > 0) {
                holder.favourName.removeAllViews();
                holder.favourNameLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < zoneItemContent.replyUpList.size(); i++) {
                    final Reply re = zoneItemContent.replyUpList.get(i);
                    TextView textView = new TextView(activity);
                    // The last liker gets no trailing separator.
                    if (zoneItemContent.replyUpList.size() - 1 == i) {
                        textView.setText(re.createUserName);
                    } else {
                        textView.setText(re.createUserName + ", ");
                    }
                    textView.setTextColor(activity.getApplicationContext().getResources().getColor(R.color.zone_up));
                    textView.setBackgroundResource(R.drawable.syrenia_press_bg);
                    textView.setTag(re.createUserId);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, GxZoneMyActivity.class);
                            intent.putExtra("imNumber", (String) v.getTag());
                            activity.startActivity(intent);
                        }
                    });
                    holder.favourName.addView(textView);
                }
            } else {
                holder.favourNameLayout.setVisibility(View.GONE);
            }
            holder.replyContent.removeAllViews();
            holder.replyContent.setVisibility(View.GONE);
            //评论
            if (zoneItemContent.replyList != null && zoneItemContent.replyList.size() > 0) {
                holder.replyContent.setVisibility(View.VISIBLE);
                holder.replyContent.setTag(zoneItemContent.replyList);
                // One TextView per comment, each tagged with its Reply for the handReply callback.
                for (int i = 0; i < zoneItemContent.replyList.size(); i++) {
                    final Reply re = zoneItemContent.replyList.get(i);
                    TextView replyContent = new TextView(activity);
                    replyContent.setBackgroundResource(R.drawable.syrenia_press_bg);
                    replyContent.setMovementMethod(LinkMovementMethod.getInstance());
                    replyContent.setText(addClickablePart2Reply(re), TextView.BufferType.SPANNABLE);
                    replyContent.setPadding(2, 3, 3, 3);
                    replyContent.setTag(re);
                    replyContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            flush.handReply((Reply) v.getTag());
                        }
                    });
                    holder.replyContent.addView(replyContent);
                }
            }
        } else {
            holder.replyContentAllLayout.setVisibility(View.GONE);
        }
        // The grid shows only when the post's type is TEXT_IMAGE, its file count is above zero,
        // and its file list is non-null and non-empty; in every other case it is hidden.
        if (zoneItemContent.getZoneType().equals(GxZoneType.TEXT_IMAGE) && zoneItemContent.getFileNum() > 0
                && zoneItemContent.getFileList() != null && zoneItemContent.fileList.size() > 0) {
            // A new grid adapter is built over the post's files on every bind.
            nineGridAdapter = new GxZoneNineGridAdapter(activity, zoneItemContent.getFileList());
            holder.images.setAdapter(nineGridAdapter);
            // The grid is tagged with the post, and the item listener reads the post back from the
            // tag.
            holder.images.setTag(zoneItemContent);
            holder.images.setVisibility(View.VISIBLE);
            holder.images.setOnItemClickListerner(new NineGridView.OnItemClickListerner() {
                @Override
                public void onItemClick(NineGridView nineGridView, View view, int position) {
                    // setLocal is called with the post before the pager opens. Passing the post as
                    // the "image_urls" extra requires ZoneItemContent to be Serializable or
                    // Parcelable; "image_index" is the tapped cell's position.
                    ZoneContentTool.newInstance(activity).setLocal((ZoneItemContent) nineGridView.getTag());
                    Intent intent = new Intent(activity, GxZoneImagePagerActivity.class);
                    intent.putExtra("image_urls", (ZoneItemContent) nineGridView.getTag());
                    intent.putExtra("image_index", position);
                    activity.startActivity(intent);
                }
            });
        } else {
            holder.images.setVisibility(View.GONE);
        }
    }

    /**
     * 处理评论点击事件
     */
    private SpannableStringBuilder addClickablePart2Reply(final Reply re) {
        // Builds the text of one comment: a clickable author name, then, if present, a fixed word
        // plus a clickable name of the user replied to, then ":" and the comment body with
        // emoticons converted. Example: author "Ann", reply target "Bob", body "hi" gives "Ann",
        // the word, "Bob", ":" and the converted "hi      "; with no reply target it is "Ann:hi
        // ".
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString createUserName = new SpannableString(re.createUserName);
        SpannableString replyUserName =
                new SpannableString(TextUtils.isEmpty(re.replyUserName) ? "" : re.replyUserName);
        // Tapping the author's name opens that author's zone page with their id as "imNumber".
        ClickableSpan clickCreateUser = new ClickableSpan() { // 单击事件
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, GxZoneMyActivity.class);
                intent.putExtra("imNumber", re.createUserId);
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The link is drawn in the zone_up color without an underline, so it matches the
                // like names.
                super.updateDrawState(ds);
                ds.setColor(activity.getApplicationContext().getResources().getColor(R.color.zone_up));
                ds.setUnderlineText(false); // 去掉下划线
            }
        };
        // The span covers the whole name, from 0 to its length.
        createUserName.setSpan(clickCreateUser, 0, createUserName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.append(createUserName);
        if (!TextUtils.isEmpty(re.replyUserName)) {
            ssb.append("回复");
            ClickableSpan clickReplyUser = new ClickableSpan() { // 单击事件
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(activity, GxZoneMyActivity.class);
                    intent.putExtra("imNumber", re.replyUserId);
                    activity.startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getApplicationContext().getResources().getColor(R.color.zone_up));
                    ds.setUnderlineText(false); // 去掉下划线
                }
            };
            replyUserName.setSpan(clickReplyUser, 0, replyUserName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.append(replyUserName);
        }
        ssb.append(":");
        // Six spaces are added to the body before the emoticon conversion, which is passed 16.
        return ssb.append(FaceConversionUtil.getInstace(activity).getExpressionString(activity, re.getContentText() + "      ", 16));
    }

    /**
     * Long clicks are told apart by view id: the post text view shares its text, and the link card
     * shares a LinkShareInfo built from the post's share fields.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.tv_context) {
            ShareService.newShareService(activity).shareZoneTxt(((ZoneItemContent) v.getTag()).getContentText());
        } else if (v.getId() == R.id.share_link) {
            LinkShareInfo info = new LinkShareInfo();
            ZoneItemContent content = (ZoneItemContent) v.getTag();
            info.setContent(content.getShareDesc());
            info.setSubject(content.getShareTitle());
            info.setUrl(content.getShareURL());
            // The share image is the first file's thumbnail path; with no files none is set.
            if (content.getFileList() != null && content.getFileList().size() > 0) {
                info.setImgLocalUrl(content.getFileList().get(0).getThumbnailPath());
            }
            ShareService.newShareService(activity).shareZoneLink(info);
        }

        // Returning true consumes the long press, so the framework does not also deliver a click
        // afterwards.
        return true;
    }

    /**
     * Runs once per inflated text/image row and collects its child views so later binds can skip
     * the lookups.
     */
    private ViewHolderTextImg getViewHolderTextImg(View convertView) {
        ViewHolderTextImg holder = new ViewHolderTextImg();

        holder.content = (LinearLayout) convertView.findViewById(R.id.content);
        holder.photo = (ImageView) convertView.findViewById(R.id.photo);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
        holder.contentText = (CollapsibleTextView) convertView.findViewById(R.id.content_tv);
        holder.images = (NineGridView) convertView.findViewById(R.id.image_content);
        holder.sendAddress = (TextView) convertView.findViewById(R.id.send_add);
        holder.sendDate = (TextView) convertView.findViewById(R.id.date);
        holder.delText = (TextView) convertView.findViewById(R.id.delete);
        holder.replyIcon = (ImageView) convertView.findViewById(R.id.reply_icon);
        holder.favourName = (FixGridLayout) convertView.findViewById(R.id.favour_name);
        holder.favourNameLayout = (LinearLayout) convertView.findViewById(R.id.favour_name_ll);
        holder.replyContent = (LinearLayout) convertView.findViewById(R.id.reply_content);
        holder.replyContentAllLayout = (LinearLayout) convertView.findViewById(R.id.reply_content_all);

        return holder;
    }

    /**
     * Same as getViewHolderTextImg, plus the link card, its image, title and description.
     */
    private ViewHolderLink getViewHolderLink(View convertView) {
        ViewHolderLink holder = new ViewHolderLink();

        holder.content = (LinearLayout) convertView.findViewById(R.id.content);
        holder.shareLink = (RelativeLayout) convertView.findViewById(R.id.share_link);
        holder.photo = (ImageView) convertView.findViewById(R.id.photo);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
        holder.contentText = (CollapsibleTextView) convertView.findViewById(R.id.content_tv);
        holder.linkImg = (ImageView) convertView.findViewById(R.id.link_img);
        holder.linkTitle = (TextView) convertView.findViewById(R.id.link_title);
        holder.linkDescription = (TextView) convertView.findViewById(R.id.link_description);
        holder.images = (NineGridView) convertView.findViewById(R.id.image_content);
        holder.sendAddress = (TextView) convertView.findViewById(R.id.send_add);
        holder.sendDate = (TextView) convertView.findViewById(R.id.date);
        holder.delText = (TextView) convertView.findViewById(R.id.delete);
        holder.replyIcon = (ImageView) convertView.findViewById(R.id.reply_icon);
        holder.favourName = (FixGridLayout) convertView.findViewById(R.id.favour_name);
        holder.favourNameLayout = (LinearLayout) convertView.findViewById(R.id.favour_name_ll);
        holder.replyContent = (LinearLayout) convertView.findViewById(R.id.reply_content);
        holder.replyContentAllLayout = (LinearLayout) convertView.findViewById(R.id.reply_content_all);

        return holder;
    }

    /**
     * 文字评论
     */
    static class ViewHolderText {
        LinearLayout txt_layout;
        TextView txt_msg_content;
    }

    /**
     * Cached child views of one shared-link row, stored as that row's tag.
     */
    static class ViewHolderLink {
        private LinearLayout content;
        private RelativeLayout shareLink;
        private ImageView photo;
        private TextView name;
        private TextView groupName;
        private CollapsibleTextView contentText;
        private ImageView linkImg;
        private TextView linkTitle;
        private TextView linkDescription;
        private NineGridView images;
        private TextView sendAddress;
        private TextView sendDate;
        private TextView delText;
        private ImageView replyIcon;
        private FixGridLayout favourName;
        private LinearLayout favourNameLayout;
        private LinearLayout replyContent;
        private LinearLayout replyContentAllLayout;
    }

    /**
     * Cached child views of one text/image row, stored as that row's tag.
     */
    static class ViewHolderTextImg {
        private LinearLayout content;
        private ImageView photo;
        private TextView name;
        private TextView groupName;
        private CollapsibleTextView contentText;
        private NineGridView images;
        private TextView sendAddress;
        private TextView sendDate;
        private TextView delText;
        private ImageView replyIcon;
        private FixGridLayout favourName;
        private LinearLayout favourNameLayout;
        private LinearLayout replyContent;
        private LinearLayout replyContentAllLayout;
    }

    /**
     * Callbacks for changes to posts and replies. Within this adapter, handReply,
     * showDiscussDialog, delReplyUp, addTrendParise and delTrendById are called.
     */
    public interface FlushListView {
        void delTrendById(Long trendId);

        void getReplyByTrendId(Object trendId);

        void saveReply(Reply reply);

        void flush();

        void handReply(Reply reply);

        void delReply(Reply reply);

        void addTrendParise(Long trendId);

        void delReplyUp(ZoneItemContent zoneItemContent);

        void getViewPosition(int position);

        void showDiscussDialog(View v);
    }

    /**
     * Opens the shared popup near the tapped reply icon and points its comment, like and unlike
     * buttons at the post in the icon's tag.
     */
    private void showDialog(View v) {
        int width = v.getWidth();
        int location[] = new int[2];
        v.getLocationInWindow(location);
        // Places the popup to the left of the icon. Example: location[0]=900, width=100 and dip2px
        // returning 200 give x = 900-200-100-150 = 450; y is 10 above the icon's top.
        int x = location[0] - PxUtil.dip2px(activity, width) - width - 150;
        int y = location[1] - 10;
        View v2 = window.getContentView();
        TextView discuss = (TextView) v2.findViewById(R.id.discuss);
        TextView favour = (TextView) v2.findViewById(R.id.favuor);
        TextView favourCancel = (TextView) v2.findViewById(R.id.favuor_cancle);

        // The popup is reused, so it is reset to show "like" before the post's own state is
        // applied.
        favour.setVisibility(View.VISIBLE);
        favourCancel.setVisibility(View.GONE);
        favourCancel.setOnClickListener(this);
        discuss.setOnClickListener(this);
        favour.setOnClickListener(this);
        // All three buttons take the post so onClick knows which post the menu acts on.
        discuss.setTag(v.getTag());
        favour.setTag(v.getTag());
        favourCancel.setTag(v.getTag());

        // The popup is shown first; if the post is already liked, the like button is then swapped
        // for the unlike button.
        window.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
        ZoneItemContent zone = (ZoneItemContent) v.getTag();
        if (zone.isFavour) {
            favourCancel.setVisibility(View.VISIBLE);
            favour.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches clicks by view id. Name and photo views carry a user id, the group label carries
     * a group id, delete carries a Long zoneId, and the popup buttons, reply icon and link card
     * carry the whole post.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.name || v.getId() == R.id.photo) {
            //头像与昵称单机事件
            Intent intent = new Intent(activity, GxZoneMyActivity.class);
            intent.putExtra("imNumber", (String) v.getTag());
            activity.startActivity(intent);
        } else if (v.getId() == R.id.group_name) {
            // Opens this same activity for one group; the "groupId" extra is also what hides group
            // labels on that page.
            Intent intentGroupName = new Intent(activity, GxZoneActivity.class);
            intentGroupName.putExtra("groupId", (String) v.getTag());

            activity.startActivity(intentGroupName);
            //点赞评论
        } else if (v.getId() == R.id.reply_icon) {
            showDialog(v);
            //删除动态
        } else if (v.getId() == R.id.delete) {
            // The tag was set from getZoneId in the bind methods and is read back as a Long.
            showDeletedialog((Long) v.getTag());
            //点击评论动态
        } else if (v.getId() == R.id.discuss) {
            flush.showDiscussDialog(v);
            //点击取消赞
        } else if (v.getId() == R.id.favuor_cancle) {
            // The popup is dismissed after unlike and like, but not after comment, which passes
            // the view to showDiscussDialog.
            flush.delReplyUp((ZoneItemContent) v.getTag());
            window.dismiss();
            //点赞
        } else if (v.getId() == R.id.favuor) {
            flush.addTrendParise(((ZoneItemContent) v.getTag()).getZoneId());
            window.dismiss();
            //分享链接
        } else if (v.getId() == R.id.share_link) {
            final String url = ((ZoneItemContent) v.getTag()).getShareURL();
            // Opens the post's share URL through ZoneService.
            ZoneService.startBrowserActivity(url, activity);
        }
    }

    /**
     * 删除 dialog
     */
    private void showDeletedialog(final Long trendId) {
        final CustomDialog dialogView = new CustomDialog(activity, R.layout.dialog_view, R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle("提示");
        dialogView.getTextTitle().setText("是否删除该动态?");
        dialogView.setCancelable(true);
        dialogView.showD();
        dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the delete is requested.
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }
                flush.delTrendById(trendId);
            }
        });

        dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
    }
}

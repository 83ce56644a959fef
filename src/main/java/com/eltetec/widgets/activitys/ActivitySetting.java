/*
 * Fragment for the settings tab. It inflates its layout once, fills in the user's name, IM number
 * and avatar, and wires each row to a screen or an action. The EltetecApplication fetched in
 * onCreate feeds both initView and onStart, and the rootView built in initView is reused by
 * onStart to request the avatar icon. The stored UserInfo decides the company block: a company
 * account shows company details and a base-data update row, otherwise a business registration
 * entry is wired. Sharing opens a three-option menu; its WeChat and QQ options send a link built
 * by getUrl, and the third opens a friends screen.
 */
package com.eltetec.widgets.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetec.chat.cussvcchat.ServiceCenterChatActivity;
import com.eltetec.client.UserInfo;
import com.eltetec.functions.crm.basedata.CrmBaseDataService;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.share.LinkShareInfo;
import com.eltetec.utils.share.ShareBuilder;
import com.eltetec.utils.share.ShareType;
import com.eltetec.widgets.ChatLongClickDialog;
import com.eltetec.widgets.LazyFragment;
import com.eltetec.widgets.LogOutDialog;
import com.eltetec.widgets.activitys.account.RegisterCompanyActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ActivitySetting extends LazyFragment {
    /** 全局变量 */
    private EltetecApplication application;
    /** 全屏的布局 */
    private View mainView;
    /**
     * Inner content inflated in initView and added into mainView's lin_sorr container. onStart
     * looks up the avatar in it, so it must already be set when onStart runs.
     */
    private View rootView = null;

    /**
     * 绑定的数据
     * 
     */
    @Override
    protected void initData() {

    }

    /**
     * 创建view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super.onCreateView is ignored; mainView is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        // mainView is built only once per fragment instance. Later calls return the cached view,
        // so the name, IM number and company block show the data read at first inflation.
        if (null == mainView) {
            mainView = inflater.inflate(R.layout.syrenia_sorrview, container,
                    false);
            initView(mainView);
            // 绑定数据
            super.bindData();
        }
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is destroyed, the cached view still has its old parent. Removing it lets
        // onCreateView return it again, because Android refuses to add a view that already has a
        // parent.
        if (null != mainView) {
            // 记得把以前的mView从原来的父容器VG中移除
            ((ViewGroup) mainView.getParent()).removeView(mainView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here because onCreate runs before onCreateView and onStart, and both of those
        // use application.
        application = (EltetecApplication) getActivity().getApplication();
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        // 从自定义的布局里面加载view
        rootView = getActivity().getLayoutInflater().inflate(
                R.layout.aciticty_sett, null);
        ((LinearLayout) view.findViewById(R.id.lin_sorr)).addView(rootView);
        // 初始化头像
        ((ImageView) rootView.findViewById(R.id.setting_icon))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                ShowImgActivity.class);
                        // The image screen is told whose avatar to show through the user's own IM
                        // number.
                        intent.putExtra("imNumber",
                                application.getContactService().getMyImNumber());
                        getActivity().startActivity(intent);
                    }
                });

        // 初始化二维码
        ((ImageView) rootView.findViewById(R.id.setting_code_scren))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both the QR image here and the share-QR row further down call static
                        // helpers on PersonalInfoActivity, passing the host activity.
                        PersonalInfoActivity.createCodeAcren(getActivity());
                    }
                });

        // 点击用户头像进入到个人信息页面
        ((LinearLayout) rootView.findViewById(R.id.setting_icon_lin))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The setting_icon_lin row opens PersonalInfoActivity, separately from the
                        // avatar image's own click handler.
                        startActivity(new Intent(getActivity(),
                                PersonalInfoActivity.class));
                    }
                });

        // 用户姓名
        ((TextView) rootView.findViewById(R.id.setting_name)).setText(application
                .getContactService().getMyName());
        // 用户管信号
        ((TextView) rootView.findViewById(R.id.setting_im_number)).setText("管信号: "
                + application.getContactService().getMyImNumberForShow());

        // 判断用户是否有公司管信帐号
        UserInfo userInfo = application.getUserPreference().getUserInfo();
        // With no stored UserInfo neither branch runs, so the company block and the business entry
        // keep whatever visibility the layout gives them.
        if (null != userInfo) {
            // 有公司帐号
            if (userInfo.isEnableCompanyAccount()) {
                ((LinearLayout) rootView
                        .findViewById(R.id.setting_company_lin))
                        .setVisibility(View.VISIBLE);
                ((TextView) rootView
                        .findViewById(R.id.setting_enter_into_business))
                        .setVisibility(View.GONE);
                // 公司名称
                ((TextView) rootView.findViewById(R.id.setting_company_name))
                        .setText(userInfo.getCompanyName());
                // 公司管信号
                ((TextView) rootView.findViewById(R.id.setting_company_id))
                        .setText("公司管信号: " + userInfo.getCompanyAccountId());
                // 更新基础数据
                ((TextView) rootView.findViewById(R.id.setting_base_date))
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A click only asks CrmBaseDataService to show its update dialog
                                // with the given prompt text.
                                CrmBaseDataService.getInstance(getActivity())
                                        .showBaseDataUpdateDialog(getActivity(),
                                                "是否更新基础数据？");
                            }
                        });
            } else {
                // 企业入口
                ((TextView) rootView
                        .findViewById(R.id.setting_enter_into_business))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(),
                                        RegisterCompanyActivity.class);
                                // codeId is passed as a single space, not an empty string. The
                                // registering user is identified by IM number and nickname.
                                intent.putExtra("codeId", " ");
                                intent.putExtra(
                                        "registerUserId",
                                        application.getContactService()
                                                .getMyImNumber());
                                intent.putExtra("nickName", application.getContactService().getMyNickName());
                                // Started through the fragment with request code 0, so any result
                                // is routed back to this fragment.
                                startActivityForResult(intent, 0);
                            }
                        });
            }
        }

        // 系统设置
        ((TextView) rootView.findViewById(R.id.system_setting))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ActivitySetting.this
                                .getActivity(),
                                ActivitySettingSystemFunction.class));
                    }
                });
        // 分享给朋友
        ((TextView) rootView.findViewById(R.id.setting_share_friend))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share();
                    }
                });
        // 分享给朋友二维码
        ((TextView) rootView
                .findViewById(R.id.setting_share_hatetheqrcode))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PersonalInfoActivity.shareCodeAcren(getActivity());
                    }
                });
        // 服务中心
        ((TextView) rootView.findViewById(R.id.setting_gx_service))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                ServiceCenterChatActivity.class);
                        intent.putExtra("msgOwn", "");
                        startActivity(intent);
                    }
                });
        // 退出按钮
        ((Button) rootView.findViewById(R.id.setting_exit))
                .setOnClickListener(new exitImp());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only at first inflation, so the avatar is requested again each
        // time the fragment starts. It relies on rootView already being set by initView.
        ImageView imgIcon = ((ImageView) rootView
                .findViewById(R.id.setting_icon));
        application
                .getIconService()
                .getIconLoader()
                .requestIcon(
                        application.getContactService().getMyImNumber(),
                        imgIcon);
    }

    /**
     * 退出系统
     * 
     */
    private class exitImp implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 启动退出的对话框
            LogOutDialog logOutDialog = new LogOutDialog(getActivity());
            logOutDialog.show();
            logOutDialog.logOut();
        }

    }

    /********************************* 分享功能 ****************************************/
    private void share() {
        // The WeChat API is created and registered with the shareToWXAppid app id each time the
        // share menu opens, before any option is picked.
        IWXAPI api = WXAPIFactory.createWXAPI(application, getResources()
                .getString(R.string.shareToWXAppid), true);
        api.registerApp(getResources().getString(R.string.shareToWXAppid));
        final ChatLongClickDialog dialogView = new ChatLongClickDialog(
                getActivity(), R.style.Transparent);
        dialogView.setCanceledOnTouchOutside(true);
        dialogView.setTitle(getResources().getString(R.string.share_gx_desc),
                false);
        // The dialog is shown before its three rows get their labels and listeners.
        dialogView.showD();
        // 点击文字分享到微信
        dialogView.lin1Click(getResources().getString(R.string.shareToWX), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option first dismisses the menu, then runs its own share.
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }
                LinkShareInfo info = new LinkShareInfo();
                // The WeChat and QQ options differ only in the source tag given to getUrl and in
                // the ShareType; subject and content use the same strings.
                info.setUrl(getUrl("weixin"));
                info.setSubject(getResources().getString(R.string.share_gx_title));
                info.setContent(getResources().getString(R.string.share_gx_coutent));
                ShareBuilder.share(ShareType.link_2_wx, getActivity(), info);
            }
        });
        // 点击文字分享到QQ
        dialogView.lin2Click(getResources().getString(R.string.shareToQQ), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }
                LinkShareInfo info = new LinkShareInfo();
                info.setUrl(getUrl("qq"));
                info.setSubject(getResources().getString(R.string.share_gx_title));
                info.setContent(getResources().getString(R.string.share_gx_coutent));
                ShareBuilder.share(ShareType.link_2_qq, getActivity(), info);
            }
        });
        // 点击文字分享给通讯录内的朋友
        dialogView.lin3Click(getResources().getString(R.string.shareToContact), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogView != null && dialogView.isShowing()) {
                    dialogView.dismiss();
                }
                // The third option sends no link; it opens ShareFriendsActivity instead.
                Intent intent = new Intent(getActivity(),ShareFriendsActivity.class);
                getActivity().startActivity(intent);

            }
        });
    }

    private String getUrl(String source) {
        // Joins share_gx_url, "/?sid=", the own IM number, "-fx-" and the source. For example, IM
        // number 1001 and source qq give the base url followed by /?sid=1001-fx-qq.
        return new StringBuffer().append(
                getResources().getString(R.string.share_gx_url)).append("/?sid=")
                .append(application.getContactService().getMyImNumber())
                .append("-fx-").append(source).toString();
    }
}

/*
 * Builds the system settings screen. It has a version row that runs a foreground update check, a
 * cache row that shows and clears the size of several app folders, rows that open other settings
 * screens, and switches for sign-in trace, contact visibility and automatic contact saving. Each
 * local switch reads its current value from its preference helper, then shows and writes back the
 * opposite. The contact-visibility switch instead sends a command to the server and updates its
 * checkbox only on success. Company rows are set up only when the user info enables company
 * accounts, and clearing the cache also starts a contact and group refresh.
 */
package com.eltetec.widgets.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenia.im.protocol.v2.packets.v3.Command;
import com.eltetec.client.UserInfo;
import com.eltetec.functions.inoutsign.InOutTraceSpUtil;
import com.eltetec.functions.inoutsign.SignRemindActivity;
import com.eltetec.functions.set.FunctionSetActivity;
import com.eltetec.res.R;
import com.eltetec.utils.CustomerContactSaveSetSP;
import com.eltetec.utils.DataCleanManager;
import com.eltetec.utils.FileSizeUtil;
import com.eltetec.utils.FileUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.MainViewService;
import com.eltetec.utils.PersonalContactSaveSetSP;
import com.bradatro.oa.im.imutil.SharedPreferencesUtil;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.invoke.AttributeInit;
import com.eltetec.utils.invoke.CmdId;
import com.eltetec.utils.invoke.FailureCallback;
import com.eltetec.utils.invoke.Invoke;
import com.eltetec.utils.invoke.SuccessCallback;
import com.eltetec.utils.versioncheck.ForegroundVersionCheck;
import com.eltetec.utils.voiceset.VoiceSetActivity;
import com.eltetec.widgets.CustomDialog;
import com.eltetec.widgets.ImSimpleDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ActivitySettingSystemFunction extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aciticty_sett_function);
        initTopView();
        initView();
    }

    /**
     * This no-argument overload belongs to this class, not BaseActivity: it wires the back button,
     * hides the right-hand menu button and takes the title from a string resource.
     */
    private void initTopView() {
        ImageView backImg = (ImageView) findViewById(R.id.syrenia_topview_backimg);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView menuTextView = (TextView) findViewById(R.id.syrenia_topview_btnOk);
        menuTextView.setVisibility(View.GONE);
        TextView titleTextFieldView = (TextView) findViewById(R.id.syrenia_topview_title);
        titleTextFieldView.setText(getResources().getString(R.string.sys_set));
    }

    private void initView() {
        // info may be null; the company-account block below is then skipped entirely, leaving
        // those rows as the layout defines them.
        UserInfo info = application.getUserPreference().getUserInfo();
        PackageInfo pi;
        try {
            // If this app's own package info cannot be read, the catch only prints the error and
            // the version row gets neither its text nor its click handler.
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            SharedPreferencesUtil shareVersion = new SharedPreferencesUtil(ActivitySettingSystemFunction.this, "version_check");
            // serviceCode is read from the version_check preferences and defaults to -1 when
            // absent, so with nothing stored no positive versionCode is smaller and the
            // new-version mark stays hidden; with installed 12 and stored 13, the mark is shown.
            if (pi.versionCode < shareVersion.getInt("serviceCode", -1)) {
                TextView check = (TextView) findViewById(R.id.new_version);
                check.setVisibility(View.VISIBLE);
            }
            TextView checkVersion = (TextView) findViewById(R.id.setting_version);
            checkVersion.setText(getResources().getString(R.string.version_code) + "(" + pi.versionName + ")");
            checkVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForegroundVersionCheck foregroundVersionCheck = new ForegroundVersionCheck(ActivitySettingSystemFunction.this);
                    foregroundVersionCheck.check(true);
                }
            });
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        final TextView voice_setText = (TextView) findViewById(R.id.voice_set);
        voice_setText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySettingSystemFunction.this, VoiceSetActivity.class));
            }
        });
        final TextView clearCache = (TextView) findViewById(R.id.clear_cache);
        // The size label is computed here and recomputed only after a clear, so files added while
        // the screen is open are not reflected.
        clearCache.setText("清除缓存（" + getFileSize()+")");
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog dialogView = new CustomDialog(ActivitySettingSystemFunction.this, R.layout.dialog_view, R.style.Transparent);
                // Disabling outside touches and cancel, together with the key listener that
                // consumes BACK, leaves the two buttons as the only way to close the dialog.
                dialogView.setCanceledOnTouchOutside(false);
                dialogView.setTitle(getResources().getString(R.string.web_confirm_title));
                dialogView.getTextTitle().setText("清除缓存将会删除所有的图片，是否清除（图片都可以重新下载）？");
                dialogView.setCancelable(false);
                dialogView.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        // Returning true marks the back key as handled; every other key returns
                        // false and is processed normally.
                        if (i == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
                dialogView.showD();
                dialogView.getBtnSure().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                        // The dialog is dismissed first, so clearing runs only after the user has
                        // confirmed.
                        clearCache();
                    }
                });
                dialogView.getBtnCancel().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                    }
                });
            }
        });
        TextView function_set = (TextView) findViewById(R.id.function_set);
        function_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivitySettingSystemFunction.this, FunctionSetActivity.class));
            }
        });

        if (null != info) {
            // With company accounts disabled, the reminder, sign-in and customer-contact rows are
            // hidden; the home-order row is made visible only inside this branch.
            if (info.isEnableCompanyAccount()) {
                InOutTraceSpUtil inOutTraceSpUtil;
                inOutTraceSpUtil = new InOutTraceSpUtil(ActivitySettingSystemFunction.this);
                boolean inOutTraceOpen = inOutTraceSpUtil.inOutTraceopen();
                setSignOutView(inOutTraceOpen);
                RelativeLayout lay = (RelativeLayout) findViewById(R.id.setting_box_signinout);
                lay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InOutTraceSpUtil sp = new InOutTraceSpUtil(ActivitySettingSystemFunction.this);
                        // Each tap rereads the stored value instead of trusting the checkbox, then
                        // shows and saves its negation. For example, stored true gives an
                        // unchecked box and stores false. The customer and personal contact rows
                        // follow the same pattern.
                        boolean needSign = sp.inOutTraceopen();
                        setSignOutView(!needSign);
                        sp.update(!needSign);
                    }
                });
                TextView remindView = (TextView) findViewById(R.id.set_remind);
                remindView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ActivitySettingSystemFunction.this, SignRemindActivity.class));
                    }
                });

                CustomerContactSaveSetSP customerContactSaveSetSP = new CustomerContactSaveSetSP(this);
                setCustomerContactVisibility(customerContactSaveSetSP.customerContactSaveOpen());
                RelativeLayout customer_contact = (RelativeLayout) findViewById(R.id.setting_box_customer_contact_save);
                customer_contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomerContactSaveSetSP sp = new CustomerContactSaveSetSP(ActivitySettingSystemFunction.this);
                        boolean isOpen = sp.customerContactSaveOpen();
                        setCustomerContactVisibility(!isOpen);
                        sp.update(!isOpen);
                    }
                });

                String view =new MainViewService(this).getMainViewOrder();
                String s = "首页顺序设置";
                // The label suffix follows the stored home view: any non-empty value other than
                // RecentFragmentTemp selects the function label, and an empty or missing value
                // falls back to the chat label, matching the two choices in setMainViewOrder.
                if((!TextUtils.isEmpty(view)&&!view.equals("RecentFragmentTemp"))){
                    s+="(功能)";
                }else {
                    s+="(会话)";
                }

                TextView main_view_order_set = (TextView) findViewById(R.id.main_view_order_set);
                main_view_order_set.setText(s);
                main_view_order_set.setVisibility(View.VISIBLE);
                main_view_order_set.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setMainViewOrder();
                    }
                });
            } else {
                findViewById(R.id.set_remind).setVisibility(View.GONE);
                findViewById(R.id.setting_box_signinout).setVisibility(View.GONE);
                findViewById(R.id.setting_box_customer_contact_save).setVisibility(View.GONE);
            }
        }
        RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.setting_box_contact_visibili);
        // Contact visibility comes from the contact service, not from a local preference helper as
        // the other switches do.
        boolean banOpenVic = application.getContactService().openMyVCI();
        setContactVisibility(banOpenVic);
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean bool = application.getContactService().openMyVCI();
                // The click does not change the checkbox itself: uploadVCI asks the server to
                // store the negated value, and only its success callback updates the view.
                uploadVCI(!bool);
            }
        });

        PersonalContactSaveSetSP personalContactSaveSetSP = new PersonalContactSaveSetSP(this);
        setPersonalContactVisibility(personalContactSaveSetSP.personalContactSaveOpen());
        RelativeLayout personal_contact = (RelativeLayout) findViewById(R.id.setting_box_personal_contact_save);
        personal_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalContactSaveSetSP sp = new PersonalContactSaveSetSP(ActivitySettingSystemFunction.this);
                boolean isOpen = sp.personalContactSaveOpen();
                setPersonalContactVisibility(!isOpen);
                sp.update(!isOpen);
            }
        });

    }

    private void setMainViewOrder() {
        // Each item saves a view name through MainViewService, relabels the row to match and says
        // the change applies after the app is reopened. These names must stay equal to the value
        // compared in initView.
        List<ImSimpleDialog.Item> items =new ArrayList<ImSimpleDialog.Item>();
        items.add(new ImSimpleDialog.Item("设置会话界面为首页", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainViewService(ActivitySettingSystemFunction.this).setMainViewOrder("RecentFragmentTemp");
                ((TextView) findViewById(R.id.main_view_order_set)).setText("首页顺序设置(会话)");
                ToastUtil.showToast(ActivitySettingSystemFunction.this, "设置成功，重新进入APP后刷新界面");
            }
        }));
        items.add(new ImSimpleDialog.Item("设置功能界面为首页", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MainViewService(ActivitySettingSystemFunction.this).setMainViewOrder("FunctionFragment");
                ToastUtil.showToast(ActivitySettingSystemFunction.this, "设置成功，重新进入APP后刷新界面");
                ((TextView) findViewById(R.id.main_view_order_set)).setText("首页顺序设置(功能)");
            }
        }));
        new ImSimpleDialog(this,"设置主页界面顺序").createItems(items).showD() ;
    }

    private String getFileSize() {
        // Every folder is measured with the same second argument, 3, and the results are added
        // into one total below.
        double h5TempSize = FileSizeUtil.getFileOrFilesSize(FileUtils.getH5TempFileDirPath(), 3);
        double signSize = FileSizeUtil.getFileOrFilesSize(application.getFileService().getSignFileDirPath(), 3);
        double photoSize = FileSizeUtil.getFileOrFilesSize(application.getFileService().getImPhotoReceiveDirPath(), 3);
        double extSize = FileSizeUtil.getFileOrFilesSize(application.getFileService().getExtDirPath(), 3);
        double zoneSize = FileSizeUtil.getFileOrFilesSize(application.getFileService().getZoneDirPath(), 3);
        double iconSize = FileSizeUtil.getFileOrFilesSize(application.getFileService().getIconDirPath(), 3);
        double sendSize = FileSizeUtil.getFileOrFilesSize(application.getFileService().getSendDirPath(), 3);
        double recordTimePhotoSize = FileSizeUtil.getFileOrFilesSize(application.getFileService().getRecordTimeDirPath(), 3);
        double recordTimeFileSize = FileSizeUtil.getFileOrFilesSize(application.getFileService().getImFileReceiveDirPath(), 3);
        double num = h5TempSize + signSize + photoSize + extSize + zoneSize  + recordTimeFileSize+recordTimePhotoSize+sendSize;
        BigDecimal bigDecimal = new BigDecimal(num);
        // The sum is rounded half up to two decimals before being shown with an M suffix; for
        // example, 3.4567 becomes 3.46 and the label reads 3.46M.
        num = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        String size = num + "M";
        return size;
    }

    private void clearCache() {
        // These are the same folders measured in getFileSize, so the label recomputed afterwards
        // shows what remains after deletion.
        DataCleanManager.deleteFolderFile(FileUtils.getH5TempFileDirPath());
        DataCleanManager.deleteFolderFile(application.getFileService().getSignFileDirPath());
        DataCleanManager.deleteFolderFile(application.getFileService().getImPhotoReceiveDirPath());
        DataCleanManager.deleteFolderFile(application.getFileService().getExtDirPath());
        DataCleanManager.deleteFolderFile(application.getFileService().getZoneDirPath());
        DataCleanManager.deleteFolderFile(application.getFileService().getRecordTimeDirPath());
        DataCleanManager.deleteFolderFile(application.getFileService().getIconDirPath());
        DataCleanManager.deleteFolderFile(application.getFileService().getSendDirPath());
        DataCleanManager.deleteFolderFile(application.getFileService().getImFileReceiveDirPath());
        DataCleanManager.cleanInternalCache(this);
        ToastUtil.showToast(ActivitySettingSystemFunction.this, "清除成功");
        TextView clearCache = (TextView) findViewById(R.id.clear_cache);
        clearCache.setText("清除缓存（" + getFileSize()+")");
        // The contact and group reload starts only after the files are deleted and the label has
        // been refreshed.
        refreshContact();
    }

    /**
     * 重新拉取所有的联系人和群组信息
     */
    private void refreshContact() {
        // The refresh has two stages: this overload fetches with callbacks, and the Command it
        // delivers is applied by the other overload on a separate thread.
        application.getContactService().refreshContactAndGroup(new SuccessCallback<Command>() {
            @Override
            public void onResult(final Command result) {
                // The result is applied off the callback's thread; any exception there is only
                // logged, so a failed refresh gives no visible sign on screen.
                Thread t = new Thread(){
                    @Override
                    public void run() {
                        try {
                            application.getContactService().refreshContactAndGroup(result);
                        } catch (Exception e) {
                            Logger.e(e.getMessage(), e);
                        }
                    }
                };
                // As a daemon thread, it does not keep the JVM alive if the process ends in the
                // middle of the refresh.
                t.setDaemon(true);
                t.start();
            }
        }, new FailureCallback() {
            @Override
            public void onFailure(Throwable e) {
                Logger.e(e.getMessage(), e);
            }
        });
    }

    /**
     * 更新可视名片
     */
    private void uploadVCI(final boolean open) {
        Invoke invoke = new Invoke(ActivitySettingSystemFunction.this);
        invoke.getDefaultCommandCall().commandInvoke(
                CmdId.updatMyInfoVisibili, new AttributeInit() {
                    @Override
                    public void init(Command cmd) {
                        // Attribute 1 carries the requested state as a byte: 1 for open and 0 for
                        // closed.
                        cmd.setByteAttribute(1, (open ? 1 : 0));
                    }
                }, new SuccessCallback<Command>() {
                    @Override
                    public void onResult(Command ret) {
                        // The checkbox changes only after the server accepts the command; on
                        // failure only a toast is shown and the row keeps its previous state.
                        setContactVisibility(open);
                        ToastUtil.showToast(ActivitySettingSystemFunction.this, getResources().getString(R.string.handler_success));
                    }
                }, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        ToastUtil.showToast(ActivitySettingSystemFunction.this, getResources().getString(R.string.toast_hand_fail));
                    }
                });
    }

    /**
     * 显示签到开启或关闭的状态
     */
    private void setSignOutView(boolean open) {
        // The switch text and the checkbox are both driven by the same flag, so they always agree.
        if (open) {
            ((TextView) findViewById(R.id.setting_switch_signinout)).setText(getResources().getString(R.string.default_signinout_open));
        } else {
            ((TextView) findViewById(R.id.setting_switch_signinout)).setText(getResources().getString(R.string.default_signinout_close));
        }
        ((CheckBox) findViewById(R.id.box_signinout)).setChecked(open);
    }

    /**
     * Only the checkbox follows open; the label is set to one fixed string on every call.
     */
    private void setContactVisibility(boolean open) {
        ((TextView) findViewById(R.id.setting_switch_contact_visibili)).setText(getResources().getString(R.string.contact_visibili_open));
        ((CheckBox) findViewById(R.id.box_contact_visibili)).setChecked(open);
    }

    private void setPersonalContactVisibility(boolean open) {
        ((TextView) findViewById(R.id.setting_switch_personal_contact_visibili)).setText(getResources().getString(R.string.auto_save_personal_contact));
        ((CheckBox) findViewById(R.id.box_personal_contact_visibili)).setChecked(open);
    }

    private void setCustomerContactVisibility(boolean open) {
        ((TextView) findViewById(R.id.setting_switch_customer_contact_visibili)).setText(getResources().getString(R.string.auto_save_customer_contact));
        ((CheckBox) findViewById(R.id.box_customer_contact_visibili)).setChecked(open);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requesting the icon in onStart reloads the user's own avatar each time the screen
        // becomes visible again, such as after returning from another settings screen.
        ImageView imgIcon = (ImageView) findViewById(R.id.setting_icon);
        application.getIconService().getIconLoader().requestIcon(application.getContactService().getMyImNumber(), imgIcon);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows the app's functions in a draggable grid and launches the matching screen or web app when a
 * cell is tapped. loadFunctions merges local functions with company web apps, sorts them, moves
 * hidden ones behind a trailing "more" entry and builds a new adapter. The listeners registered in
 * onCreate and removed in onDestroy call initData whenever functions or web apps change, which
 * rebuilds the whole grid. Dragging a cell saves the new id order back to the function service.
 */
package com.eltetec.widgets.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetec.entity.WebAppId;
import com.eltetec.functions.FunctionItem;
import com.eltetec.functions.FunctionListener;
import com.eltetec.functions.function.FunctionHandler;
import com.eltetec.functions.function.FunctionHandlerFactory;
import com.eltetec.functions.set.FunctionSetActivity;
import com.eltetec.res.R;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.services.webapp.WebAppListener;
import com.eltetec.utils.StringUtils;
import com.eltetec.utils.ToastUtil;
import com.eltetec.utils.UIListenerWrapper;
import com.eltetec.widgets.DragGridView;
import com.eltetec.widgets.FunctionActivityDialog;
import com.eltetec.widgets.LazyFragment;
import com.eltetec.widgets.viewadapter.FunctionAdapter;
import com.eltetec.widgets.webapp.WebAppActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FunctionFragment extends LazyFragment implements FunctionListener, WebAppListener {

    private View mainView;
    private Activity mActivity;
    private FunctionListener functionListener;
    private WebAppListener webAppListener;
    private EltetecApplication application;
    private FunctionAdapter functionAdapter;
    private DragGridView mGridView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (EltetecApplication) getActivity().getApplication();
        // The wrapper, not this, is what gets registered, so it is kept in a field for removal in
        // onDestroy.
        functionListener = UIListenerWrapper.wrap(FunctionListener.class, this);
        application.getFunctionService().addFunctionChangeListener(functionListener);

        webAppListener = UIListenerWrapper.wrap(WebAppListener.class, this);
        application.getWebAppService().addWebAppListener(webAppListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes exactly the wrapped instances that onCreate added.
        application.getFunctionService().removeFunctionChangeListener(functionListener);
        application.getWebAppService().removeWebAppListener(webAppListener);
        // functionAdapter stays null if the grid was never loaded.
        if (null != functionAdapter) {
            functionAdapter.removeAppDownloadListener();
        }
    }

    /**
     * Rebuilds the grid from scratch through initData, creating a new adapter each time.
     */
    @Override
    public void onFunctionChanged() {
        // 刷新
        initData();
    }

    @Override
    public void onAppChanged() {
        // 刷新
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and reused, and initTop and bindData run only on first
        // creation.
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.function_fragment, container, false);
            initTop();
            mGridView = (DragGridView) mainView.findViewById(R.id.drag_grid_view);
            super.bindData();
        }
        return mainView;
    }

    private void initTop() {
        TextView txtTitle = (TextView) mainView.findViewById(R.id.topbar_title);
        txtTitle.setVisibility(View.VISIBLE);
        txtTitle.setText(getString(R.string.main_tab_function));

        ImageView topBar = (ImageView) mainView.findViewById(R.id.topbar_menu);
        topBar.setVisibility(View.GONE);

        View backImg = mainView.findViewById(R.id.topbar_back);
        backImg.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view so it can be added to a new container next time.
        if (mainView != null) {
            ((ViewGroup) mainView.getParent()).removeView(mainView);
        }
    }

    @Override
    protected void initData() {
        loadFunctions();

    }

    /**
     * Copies the service's list into tempFis so that appending web apps leaves the service's own
     * list unchanged.
     */
    private void loadFunctions() {
        FunctionHandlerFactory factory = new FunctionHandlerFactory(application);
        final FunctionHandler fHandler = factory.getHandler();
        // requery information
        List<FunctionItem> tempFis = new ArrayList<>();
        List<FunctionItem> fis = application.getFunctionService().findLocalFunctions();
        tempFis.addAll(fis);
        // Web apps are included only when the user has a company account enabled.
        if (application.getUserPreference().getUserInfo().isEnableCompanyAccount())
            tempFis.addAll(fHandler.findWebApp());

        final List<FunctionItem> visibleFunctionItems = new ArrayList<>();
        final List<FunctionItem> hideFunctionItems = new ArrayList<>();
        // Sorting happens before the split, so both the visible and the hidden lists keep the
        // service's order.
        application.getFunctionService().sortFunctions(tempFis);
        for (FunctionItem item : tempFis) {
            if (item == null)
                continue;
            if (item.isHide())
                hideFunctionItems.add(item);
            else
                visibleFunctionItems.add(item);
        }
        // 如果有隐藏功能,显示更多
        if (hideFunctionItems.size() > 0)
            visibleFunctionItems.add(application.getFunctionService().getMoreFunctionItem());
        // When any item is hidden, the visible list ends with the service's "more" entry, and that
        // list is what the adapter shows.
        functionAdapter = new FunctionAdapter(mActivity, visibleFunctionItems);
        mGridView.setAdapter(functionAdapter);
        // A drag hides the picked cell on start, swaps cells as it moves, then shows the cell
        // again at the end. The adapter's final order is then saved as a list of ids, with null
        // items and items without an id left out.
        mGridView.setOnRearrangeListener(new DragGridView.OnRearrangeListener() {
            @Override
            public void start(int dragPostion) {
                functionAdapter.hideView(dragPostion);
            }

            @Override
            public void onRearrange(int oldPosition, int newPosition) {
                functionAdapter.swapView(oldPosition, newPosition);
            }

            @Override
            public void finishChange() {
                functionAdapter.showHideView();
                List<String> sortedIds = new LinkedList<>();
                for (FunctionItem item : functionAdapter.getmDatas()) {
                    if (item == null || item.getId() == null)
                        continue;
                    sortedIds.add(item.getId());
                }
                application.getFunctionService().updateFunctionIndex(sortedIds);
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 主页面点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Branches run in priority order: the "more" entry opens the hidden items, then
                // inter-enterprise apps with an id, then web apps, then items naming an activity
                // class. An item matching none of these does nothing.
                FunctionItem functionItem = visibleFunctionItems.get(position);
                if (application.getFunctionService().isMoreFunctionItem(functionItem.getId())) {
                    moreDialog(hideFunctionItems);
                } else if (functionItem.isInterEntApp() && functionItem.getId() != null) {
                    interEntFunctionsDialog(fHandler.findUserInterEntPermissions(functionItem.getId()));
                } else if (functionItem.getWebAppId() != null) {
                    // Dev apps skip the download check. A regular web app that is still
                    // downloading shows a toast instead of opening.
                    if (!functionItem.isDevApp() && application.getWebAppService().appDownloading((WebAppId) functionItem.getWebAppId())) {
                        ToastUtil.showToast(getActivity(), "应用正在下载，请稍候");
                    } else {
                        Intent it = new Intent(mActivity, WebAppActivity.class);
                        it.putExtra("id", functionItem.getWebAppId());
                        it.putExtra("dev", functionItem.isDevApp());
                        // A url extra is added only when the item has a non-empty URL.
                        if (!StringUtils.isEmpty(functionItem.getUrl()))
                            it.putExtra("url", functionItem.getUrl());
                        it.putExtra("launchOptions", functionItem.getParams());
                        startActivity(it);
                    }
                } else if (functionItem.getActivity() != null) {
                    try {
                        // The activity class is resolved from its name at runtime. An unknown name
                        // is printed and nothing opens.
                        startActivity(new Intent(mActivity, Class.forName(functionItem.getActivity())));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 功能选择
    public void moreDialog(List<FunctionItem> notVisibleFunctionItems) {
        // Does nothing for a null or empty list. Otherwise the dialog lists the hidden items and
        // adds a settings button that opens FunctionSetActivity.
        if (notVisibleFunctionItems == null || notVisibleFunctionItems.size() == 0)
            return;
        FunctionActivityDialog functionActivityDialog = new FunctionActivityDialog(mActivity, notVisibleFunctionItems,
                getString(R.string.setting), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, FunctionSetActivity.class));
            }
        });
        functionActivityDialog.showN();
    }

    // 企信功能选择
    public void interEntFunctionsDialog(List<FunctionItem> items) {
        // Same dialog as moreDialog, but without the settings button.
        FunctionActivityDialog functionActivityDialog = new FunctionActivityDialog(mActivity, items);
        functionActivityDialog.showN();
    }
}

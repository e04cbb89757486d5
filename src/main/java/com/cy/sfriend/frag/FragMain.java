/*
 * Shows the goods list for the current brand and selected column, fetched page by page through
 * NetUtil, with a horizontal column strip above it. Results arrive through the DataListener
 * callbacks, which post them to a Handler so that handleMessage updates the lists, the empty state
 * and the columns on the handler's thread. Two list views share one adapter: the XListView shows
 * the two-column FallWall layout and the PullDownUpListView shows the Big and Normal layouts, and
 * only one is visible at a time. curTypeIndex, curColumn and pageTag decide the next layout and
 * request.
 */
package com.cy.sfriend.frag;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.sfriend.MainActivity;
import com.cy.sfriend.R;
import com.cy.sfriend.UserInfoSetActivity;
import com.cy.sfriend.WebViewActivity;
import com.cy.sfriend.adapter.GoodsAdapter;
import com.cy.sfriend.adapter.RecycleAdapter;
import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.BrandData;
import com.cy.sfriend.bean.ColumnData;
import com.cy.sfriend.bean.GoodsData;
import com.cy.sfriend.bean.UserData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.listener.DataListener;
import com.cy.sfriend.service.NetUtil;
import com.cy.sfriend.util.L;
import com.cy.sfriend.util.Shake;
import com.cy.sfriend.util.ShareUtil;
import com.cy.sfriend.view.CyButton;
import com.cy.sfriend.view.CySheetDialog;
import com.cy.sfriend.view.PopColumnSelect;
import com.cy.sfriend.view.PullDownUpListView;
import com.cy.sfriend.wallfall.PLA_AdapterView;
import com.cy.sfriend.wallfall.XListView;

import cy.lib.imageloader.CyLibImageLoaderHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragMain extends BaseFragment implements XListView.IXListViewListener,
        DataListener, Handler.Callback, Shake.ShakeListener, PullDownUpListView.OnRefreshOrLoadListener {

    /**
     * Order matters: curTypeIndex indexes values(), and res holds one button icon per value in the
     * same order.
     */
    public enum ListType {
        FallWall, Big, Normal
    }

    private XListView mListView = null;
    private PullDownUpListView mListNormal = null;
    private GoodsAdapter mAdapter = null;

    private CyButton btnRight;

    private NetUtil netUtil;
    /**
     * Goods shown in both lists; they are appended page by page and handed to the adapter after
     * each reply.
     */
    private List<GoodsData> datas;

    /**
     * Index into ListType.values(). It starts at 0 (FallWall) and is kept across views because the
     * instance is shared.
     */
    private int curTypeIndex;
    private ImageView img;
    private int[] res;

    /**
     * Paging cursor sent with each request: "0" for the first page, then the tag of the last goods
     * item received.
     */
    private String pageTag;
    /**
     * Type of the selected column; an empty value is sent as column "0".
     */
    private String curColumn;
    private ImageView imgEmpty;

    private ImageView imageBrand;
    private TextView txtTitle;

    private List<ColumnData> columnDatas;
    private RecyclerView recyclerView;
    private RecycleAdapter recycleAdapter;

    private static BaseFragment frag;

    private Shake mShake;

    /**
     * Created with the fragment, so it is bound to the Looper of the creating thread, and
     * handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler(this);

    /**
     * Returns one shared static instance, cleared when it is destroyed with its screen, so every
     * later call until then returns the same object and its fields.
     */
    public static BaseFragment newInstance() {
        if (frag == null) {
            frag = new FragMain();
        }
        return frag;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every reply ends the progress started by onRefresh, whatever its type.
        dismissProgress();
        switch (msg.what) {
        case DONE_GOODS_LIST:
            GoodsData[] result = (GoodsData[]) msg.obj;
            for (int i = 0, length = result.length; i < length; i++) {
                // Duplicates are dropped through contains, so GoodsData equality decides what
                // counts as already shown.
                if (!datas.contains(result[i])) {
                    datas.add(result[i]);
                }
                // The last item of the batch gives the cursor for the next page; for example,
                // three items set pageTag from result[2]. An empty batch leaves pageTag unchanged.
                if (i == length - 1) {
                    pageTag = result[i].getPageTag();
                }
            }
            // Both lists end their refresh and load-more states, because either list may have
            // started the request.
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListNormal.onFinishLoad();
            mListNormal.onFinishRefresh();
            mAdapter.setDatas(datas);

            boolean isEmpty = datas.size() == 0;

            imgEmpty.setVisibility(View.GONE);

            try {
                if (isEmpty) {
                    mListNormal.setBackgroundResource(R.drawable.empty2);
                    mListView.setBackgroundResource(R.drawable.empty2);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mListView.setBackgroundDrawable(null);
                    mListNormal.setBackgroundDrawable(null);
                } else {
                    mListView.setBackground(null);
                    mListNormal.setBackground(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!isEmpty) {
                // The layout is rechecked only when there is data, because the choice depends on
                // the item count.
                initListType();
            }

            break;
        case ERROR_GOODS_LIST:
            mListView.stopRefresh();
            mListView.stopLoadMore();
            mListNormal.onFinishLoad();
            mListNormal.onFinishRefresh();
            // With no goods at all, both lists are hidden and the empty image is shown; otherwise
            // the lists stay visible and the image is hidden.
            mListView.setVisibility(datas.size() == 0 ? View.GONE : View.VISIBLE);
            mListNormal.setVisibility(datas.size() == 0 ? View.GONE
                    : View.VISIBLE);
            imgEmpty.setVisibility(datas.size() == 0 ? View.VISIBLE: View.GONE);
            // When a message is present it is toasted and the method falls through to return
            // false; without a message it returns true.
            if (msg.obj != null) {
                toast(msg.obj.toString());
                break;
            }
            return true;
        case DONE_COLUMNS:
            L.i(">>>>columnDatas:"+columnDatas.size());
            // The existing list is emptied and refilled rather than replaced, so position lookups
            // in the click listeners match the new columns.
            columnDatas.clear();
            ColumnData[] columnData = (ColumnData[]) msg.obj;
            for (int i = 0, length = columnData.length; i < length; i++) {
                columnDatas.add(columnData[i]);
            }
            recycleAdapter.setDatas(columnDatas);
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // NetUtil is given this fragment, which implements DataListener.
        netUtil = new NetUtil(this);

        mShake = new Shake(getActivity(), this);

        // Icons follow ListType order (FallWall, Big, Normal); the button shows the icon of the
        // type the next tap switches to.
        res = new int[] { R.drawable.list_fallwall, R.drawable.list_big,
                R.drawable.list_normal };

        // Sets the host activity's own title view, if it has one, to the current brand name.
        if (getActivity() != null) {
            TextView txtBrand = ((TextView) getActivity().findViewById(
                    R.id.txtTitle));
            if (txtBrand != null && Config.getIns().curBrand != null) {
                txtBrand.setText(Config.getIns().curBrand.brandName);
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Shake detection runs while the view is shown; onPause, onFragPause and onDestroy stop
        // it.
        mShake.start();

        View v = inflater.inflate(R.layout.frag_main, container, false);
        setShakeEnable(true);

        txtTitle = (TextView) v.findViewById(R.id.txtTitle);
        imageBrand = (ImageView) v.findViewById(R.id.imgBrand);
        btnRight = (CyButton) v.findViewById(R.id.btnRight);

        img = (ImageView) v.findViewById(R.id.btnLeft);
        ((MainActivity) getActivity()).setDrawerArrow(img);

        mListView = (XListView) v.findViewById(R.id.list);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        imgEmpty = (ImageView) v.findViewById(R.id.imgEmpty);

        mListNormal = (PullDownUpListView) v.findViewById(R.id.listNormal);
        mListNormal.setOnRefreshOrLoadListener(this);
        // A new list is made for each view. Because one adapter is bound to both lists, switching
        // layout only changes the list type and which list is visible.
        datas = new ArrayList<GoodsData>();

        mAdapter = new GoodsAdapter(getActivity(), mListView);

        mListView.setAdapter(mAdapter);
        mListNormal.setAdapter(mAdapter);

        // Restores the last chosen layout, since curTypeIndex survives on the shared instance.
        mAdapter.setListType(ListType.values()[curTypeIndex]);

        columnDatas = new ArrayList<ColumnData>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);

        // 设置横向滑动
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recycleAdapter = new RecycleAdapter(getActivity(), columnDatas);

        recyclerView.setAdapter(recycleAdapter);

        // Choosing a column selects it and scrolls to it, then reloads from the first page of that
        // column.
        recycleAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                curColumn = columnDatas.get(position).type;
                recyclerView.scrollToPosition(position);
                recycleAdapter.setSelected(position);
                onRefresh();
            }
        });

        ((MainActivity) getActivity()).setIgnoredView(recyclerView);

        mListNormal.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // List positions are one past the datas index, so position 1 opens datas.get(0).
                // The page URL is the web base plus product/<id>? followed by the NetUtil
                // parameters; for example, id 42 gives …product/42?<params>.
                GoodsData data = datas.get(position - 1);
                Intent intentCash = new Intent(getActivity(),
                        WebViewActivity.class);
                intentCash.putExtra("data", data);
                intentCash.putExtra(WebViewActivity.INTENT_TITLE, data.name);
                intentCash.putExtra(WebViewActivity.INTENT_URL, Config.getIns()
                        .getWebUrl()
                        + "product/"
                        + data.id
                        + "?"
                        + netUtil.getParams());
                startActivity(intentCash);
            }
        });

        mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                    int position, long id) {
                // Uses the same position mapping and URL as the PullDownUpListView handler above.
                GoodsData data = datas.get(position - 1);
                Intent intentCash = new Intent(getActivity(),
                        WebViewActivity.class);
                intentCash.putExtra("data", data);
                intentCash.putExtra(WebViewActivity.INTENT_TITLE, data.name);
                intentCash.putExtra(WebViewActivity.INTENT_URL, Config.getIns()
                        .getWebUrl()
                        + "product/"
                        + data.id
                        + "?"
                        + netUtil.getParams());
                startActivity(intentCash);
            }

        });

        // Loads the first page and fills the title and logo as soon as the view exists.
        onRefresh();
        fragShowing();
        return v;
    }

    private void fragShowing() {
        // Fills the brand title and logo only for a logged-in user while the fragment is attached,
        // passing Constant.PATH_IMG to the image loader.
        if (UserData.getIns().isLogin && getActivity() != null) {
            if (txtTitle != null && Config.getIns().curBrand != null) {
                txtTitle.setText(Config.getIns().curBrand.brandName);
            }

            if (imageBrand != null && Config.getIns().curBrand != null) {
                String logoUrl = Config.getIns().curBrand.logoUrl;
                new CyLibImageLoaderHelper(getActivity()).loadImage(
                        -1, imageBrand, logoUrl, Constant.PATH_IMG);
            }
        }
    }

    @Override
    public void onReshow() {
        // FragManager calls onReshow when this existing fragment is shown again. It refreshes the
        // brand views, restarts shake detection and hands the left button back to MainActivity's
        // drawer.
        fragShowing();

        mShake.start();
        ((MainActivity) getActivity()).setDrawerArrow(img);
    }

    public void setShakeEnable(boolean enable) {
        // Needs mShake, which is built in onCreate, so this must not be called before onCreate.
        mShake.setShakeEnable(enable);
    }

    @Override
    public void onFragPause() {
        mShake.stop();
    }

    @Override
    public void onResume() {
        fragShowing();

        mShake.start();
        super.onResume();
    }

    @Override
    public void onPause() {
        mShake.stop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mShake.stop();
        // Clearing the static instance makes the next newInstance call build a new fragment.
        frag = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnRight:
            changeListType();
            break;
        case R.id.btnInvi:
            // With no current brand there is no QR code to show, so the tap is ignored.
            if (Config.getIns().curBrand == null) {
                break;
            }
            Intent intentQRCode = new Intent(getActivity(),
                    UserInfoSetActivity.class);
            intentQRCode.putExtra("ACTION_TYPE",
                    Constant.ActionType.QRCode);
            intentQRCode.putExtra("ACTION_CONDITION",
                    Config.getIns().curBrand.qrCode);

            startActivity(intentQRCode);
            break;
        case R.id.btnShare:
            // Dialog positions follow this order: 0 WeChat friends, 1 WeChat Moments, 2 QQ
            // friends, 3 Qzone, 4 Sina Weibo. The switch below uses the same indices.
            String[] shareTargets = new String[] { "微信好友", "朋友圈", "QQ好友", "QQ空间",
                    "新浪微博" };
            CySheetDialog popView = new CySheetDialog.Builder(getActivity())
                    .setTitle("分享商城首页到").setDatas(shareTargets)
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            // With no current brand, choosing a share target does nothing.
                            if (Config.getIns().curBrand != null) {
                                BrandData brandData = Config.getIns().curBrand;
                                // Local copy of the logo: PATH_IMG + separator + last path
                                // segment, e.g. ".../img/logo.png" gives PATH_IMG/logo.png. With
                                // no "/", lastIndexOf is -1 and the whole string is used. QQ and
                                // Qzone are given the remote logoUrl instead.
                                String imgPath = Constant.PATH_IMG
                                        + File.separator
                                        + brandData.logoUrl
                                                .substring(brandData.logoUrl
                                                        .lastIndexOf("/") + 1);
                                switch (position) {
                                case 0:
                                    ShareUtil.share2WeChat(getActivity(),
                                            brandData.shareDes, imgPath,
                                            brandData.shareUrl);
                                    break;
                                case 1:
                                    ShareUtil.share2WeiXin(getActivity(),
                                            brandData.shareDes, imgPath,
                                            brandData.shareUrl);
                                    break;
                                case 2:
                                    ShareUtil.share2QQ(getActivity(),
                                            brandData.shareDes,
                                            brandData.logoUrl,
                                            brandData.shareUrl);
                                    break;
                                case 3:
                                    ShareUtil.share2Qzone(getActivity(),
                                            brandData.shareDes,
                                            brandData.logoUrl,
                                            brandData.shareUrl);
                                    break;
                                case 4:
                                    ShareUtil.share2Sina(getActivity(),
                                            brandData.shareDes, imgPath,
                                            brandData.shareUrl);
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                    }).create();
            popView.show();
            break;
        case R.id.btnMore:
            // Picking a column in the popup has the same effect as tapping it in the strip; the
            // popup opens with the current column.
            PopColumnSelect pop = new PopColumnSelect(getActivity());
            pop.setOnColumnBackListener(new PopColumnSelect.OnColumnBackListener() {
                @Override
                public void onColumnBack(int position) {
                    curColumn = columnDatas.get(position).type;
                    recyclerView.scrollToPosition(position);
                    recycleAdapter.setSelected(position);
                    onRefresh();
                }
            });
            pop.show(curColumn, columnDatas);

            break;
        default:
            break;
        }
    }

    /**
     * Fixes the layout after data arrives. With fewer than 10 goods, FallWall falls back to Big
     * (index 1). The button icon is for the next type, so offset is normally 1; for example, Big
     * (1) shows res[2]. Normal (2) with fewer than 10 goods uses offset 2 and shows res[1],
     * because changeListType would skip FallWall.
     */
    private void initListType() {
        int offset = 1;

        ListType tempType = ListType.values()[curTypeIndex];
        if (datas.size() < 10 && tempType == ListType.FallWall) {
            tempType = ListType.Big;
            curTypeIndex = 1;
            mAdapter.setListType(tempType);
        }
        if (datas.size() < 10 && tempType == ListType.Normal) {
            offset++;
        }

        btnRight.setBackgroundResource(res[(curTypeIndex + offset)
                % ListType.values().length]);

        // FallWall uses the XListView; the other types use the PullDownUpListView.
        mListView.setVisibility(tempType == ListType.FallWall ? View.VISIBLE
                : View.GONE);
        mListNormal.setVisibility(tempType != ListType.FallWall ? View.VISIBLE
                : View.GONE);

    }

    private void changeListType() {
        curTypeIndex++;
        // Steps to the next type modulo 3, so 2 wraps to 0.
        curTypeIndex %= ListType.values().length;

        L.e(">>>>>changeListType:" + curTypeIndex);
        // FallWall is skipped when there are fewer than 10 goods. The recursive call then lands on
        // index 1, so it recurses at most once.
        if (curTypeIndex == 0 && datas.size() < 10) {
            changeListType();
        } else {
            ListType curType = ListType.values()[curTypeIndex];
            // FallWall shows two columns; the other types show one.
            mListView.setShowColumnCount(curType == ListType.FallWall ? 2 : 1);
            int offset = 1;
            if (datas.size() < 10 && curType == ListType.Normal) {
                offset++;
            }
            btnRight.setBackgroundResource(res[(curTypeIndex + offset)
                    % ListType.values().length]);
            mAdapter.setListType(curType);
            // Sets the adapter on both lists again so their rows are rebuilt for the new type.
            mListView.setAdapter(mAdapter);
            mListNormal.setAdapter(mAdapter);
            mListView.setVisibility(curType == ListType.FallWall ? View.VISIBLE
                    : View.GONE);
            mListNormal
                    .setVisibility(curType != ListType.FallWall ? View.VISIBLE
                            : View.GONE);
        }
    }

    public void getDataFromSer() {
        if (TextUtils.isEmpty(curColumn)) {
            curColumn = "0";
        }
        // Requests one page of 10 goods for curColumn, after pageTag. This is the same 10 that the
        // layout checks compare the item count against.
        netUtil.getGoodsList(getActivity(), curColumn, pageTag, 10);
    }

    @Override
    public void onRefresh() {
        // Starts over: shows progress, drops the current goods and resets the cursor to "0" before
        // fetching, so handleMessage adds the first page to an empty list.
        showProgress();
        datas.clear();
        pageTag = "0";
        getDataFromSer();
    }

    @Override
    public void onLoadMore() {
        // Continues from the pageTag of the last reply, keeping the goods already loaded.
        getDataFromSer();
    }

    @Override
    public void onDataFinish(int type, String msg, Bundle extra,
            BaseData... data) {
        super.onDataFinish(type, msg, extra, data);
        // The type becomes msg.what and the BaseData array becomes msg.obj, which handleMessage
        // reads according to the type.
        mHandler.obtainMessage(type, data).sendToTarget();
    }

    @Override
    public void onDataFail(int type, String msg, Bundle extra) {
        // The base class first shows the dialog for a network error; the message text then goes to
        // the handler as msg.obj for the toast.
        super.onDataFail(type, msg, extra);
        mHandler.obtainMessage(type, msg).sendToTarget();
    }

    @Override
    public void onShake() {
        // Shaking the phone cycles the layout, just like the right button.
        changeListType();
    }

}

/*
 * Shows a bottom-anchored, full-width dialog that lists either the configured channels or the
 * user's brands, and applies the entry the user taps. The constructor inflates the layout and
 * builds the dialog. show(type) fills the list from Config's channelList or UserData's brandList.
 * It also installs a click handler that writes the choice into Config, saves its fields through
 * SPUtil, notifies the OnPopBackListener with null and dismisses. After layout, the panel height
 * is capped at three quarters of the second value from DensityUtil.getSize.
 */
package com.cy.sfriend.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.sfriend.R;
import com.cy.sfriend.adapter.ListAdapter;
import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.BrandData;
import com.cy.sfriend.bean.ChannelData;
import com.cy.sfriend.bean.UserData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.listener.PopBackListener.OnPopBackListener;
import com.cy.sfriend.listener.PopBackListener.PopType;
import com.cy.sfriend.util.DensityUtil;
import com.cy.sfriend.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class PopChannelSelect {
    private Context mContext;
    private Dialog dialog;
    private View mainView;
    private LinearLayout layAll;
    private ListView listView;
    private TextView txtTitle;
    /**
     * Optional; when it is null a tap still applies the choice, saves it and dismisses.
     */
    private OnPopBackListener listener;


    public PopChannelSelect(Context context) {
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        if(dialog == null) {
            mainView = LayoutInflater.from(context).inflate(R.layout.pop_channel_select, null);
            dialog = new Dialog(context, R.style.PopDialog);
            dialog.setContentView(mainView);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.AnimationPop);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The first element of DensityUtil.getSize sets the width; the height is left to the
            // content and adjusted later in show.
            lp.width =DensityUtil.getSize(mContext)[0];
            window.setAttributes(lp);//将属性设置给窗体
        }

        // These lookups depend on mainView, which is only assigned inside the branch above.
        listView = (ListView)mainView.findViewById(R.id.listView);
        layAll = (LinearLayout)mainView.findViewById(R.id.layAll);
        txtTitle = (TextView)mainView.findViewById(R.id.txtTitle);
    }

    public void setOnPopBackListener(OnPopBackListener listener) {
        this.listener = listener;
    }

    /**
     * type chooses the source list here and, in the click handler, which list the tapped position
     * indexes; any value other than Channel takes the brand path.
     */
    public void show(final PopType type){
        dialog.show();

        List<BaseData> datas = new ArrayList<>();
        if (type == PopType.Channel) {
            txtTitle.setText("请选择专属通道");
            // Items are copied into a List<BaseData> so one ListAdapter type can show either
            // ChannelData or BrandData.
            for (ChannelData item : Config.getIns().channelList){
                datas.add(item);
            }
        }else{
            txtTitle.setText("请选择代理品牌");
            for (BrandData item : UserData.getIns().brandList){
                datas.add(item);
            }
        }

        ListAdapter adapter = new ListAdapter(mContext,datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == PopType.Channel) {
                    // position indexes channelList directly, so that list must still hold the same
                    // items in the same order as when the adapter was built, or a different
                    // channel is applied.
                    String url = Config.getIns().channelList.get(position).url;
                    String weburl = Config.getIns().channelList.get(position).weburl;
                    // The chosen channel's addresses take effect in Config at once and are also
                    // written to SP_SER_URL and SP_WEB_URL.
                    Config.getIns().setSerUrl(url);
                    Config.getIns().setWebUrl(weburl);
                    Config.getIns().serName = Config.getIns().channelList.get(position).name;

                    SPUtil.saveStringToSpByName(mContext,
                            "SP_SFRIEND_NOMAL","SP_SER_URL", url);
                    SPUtil.saveStringToSpByName(mContext,
                            "SP_SFRIEND_NOMAL","SP_WEB_URL", weburl);
                }else {
                    // The chosen brand becomes Config.curBrand, and its id and storeId are written
                    // under SP_S_ID and SP_STORE_ID.
                    BrandData data = UserData.getIns().brandList.get(position);
                    Config.getIns().curBrand = data;

                    SPUtil.saveStringToSpByName(mContext,
                            "SP_SFRIEND_NOMAL","SP_S_ID", data.id);
                    SPUtil.saveStringToSpByName(mContext,
                            "SP_SFRIEND_NOMAL","SP_STORE_ID", data.storeId);

                    SPUtil.saveStringToSpByName(mContext,
                            "SP_SFRIEND_NOMAL","SP_S_ID", data.id);
                    SPUtil.saveStringToSpByName(mContext,
                            "SP_SFRIEND_NOMAL","SP_STORE_ID", data.storeId);
                }
                // The listener gets null instead of a PopType, so the choice itself is only
                // available through Config and the saved values.
                if (listener != null)
                    listener.onPopBack(null);
                dialog.dismiss();
            }
        });

        //根据控件高度设置最佳的显示高度
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layAll.getLayoutParams();
        // The height is reset to WRAP_CONTENT first so that the height measured in onGlobalLayout
        // reflects the current list and not a cap left by an earlier show.
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layAll.setLayoutParams(params);
        layAll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once so the clamp runs a single time per layout
                // pass; each show call registers a fresh one.
                layAll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)layAll.getLayoutParams();
                int h = layAll.getHeight();
                // Example: if the second size value is 1920, maxHeight is 1440, so a measured 1600
                // becomes 1440 while 900 is kept.
                int maxHeight = (int)(DensityUtil.getSize(mContext)[1]*0.75);
                if (h > maxHeight) {
                    h = maxHeight;
                }
                params.height = h;
                layAll.setLayoutParams(params);
            }
        });
    }
}

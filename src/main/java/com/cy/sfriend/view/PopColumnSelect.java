/*
 * Shows a right-anchored side dialog that lists ColumnData entries with one marked as selected,
 * and reports the index of the entry the user taps. The constructor builds the dialog. Each show
 * call rebuilds the adapter from the given list, passes it the selected column, and replaces the
 * click handler. That handler calls OnColumnBackListener with the position and then dismisses.
 */
package com.cy.sfriend.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cy.sfriend.R;
import com.cy.sfriend.adapter.ListAdapter;
import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.ColumnData;
import com.cy.sfriend.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PopColumnSelect {
    private Context mContext;
    private Dialog dialog;
    private View mainView;
    private ListView listView;
    private OnColumnBackListener listener;

    /**
     * The position matches the index into the datas list given to show, because the items are
     * copied in their original order.
     */
    public interface OnColumnBackListener{
        public void onColumnBack(int position);
    }

    public PopColumnSelect(Context context) {
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        if(dialog == null) {
            mainView = LayoutInflater.from(context).inflate(R.layout.pop_column_select, null);
            dialog = new Dialog(context, R.style.PopDialog);
            dialog.setContentView(mainView);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.RIGHT);
            window.setWindowAnimations(R.style.AnimationPopH);
            WindowManager.LayoutParams lp = window.getAttributes();
            int[] screenSize = DensityUtil.getSize(mContext);
            // The panel is sized from the two screen values: with 1080 by 1920 it is 378 wide and
            // 1536 tall.
            lp.width = (int)(screenSize[0] * 0.35);
            lp.height =(int)( screenSize[1] * 0.8);
            window.setAttributes(lp);
        }

        listView = (ListView)mainView.findViewById(R.id.listView);
    }

    public void setOnColumnBackListener(OnColumnBackListener listener) {
        this.listener = listener;
    }

    public void show(String selectedColumn,List<ColumnData> datas){
        dialog.show();

        // Copying into a List<BaseData> lets the shared ListAdapter take ColumnData.
        List<BaseData> items = new ArrayList<>();
        for (ColumnData item : datas){
            items.add(item);
        }

        ListAdapter adapter = new ListAdapter(mContext,items);
        listView.setAdapter(adapter);
        adapter.setSelectedColumn(selectedColumn);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onColumnBack(position);
                }
                // The dialog closes on every tap, even when no listener is set.
                dialog.dismiss();
            }
        });
    }
}

/*
 * Bottom-sheet dialog built by its Builder. create() inflates custom_pop and shows the title row
 * only for a non-empty title. It fills the body with either a list of strings or a caller-supplied
 * view, then sizes the window from screen fractions. In list mode a tap calls the caller's
 * listener and then dismisses the dialog.
 */
package com.cy.sfriend.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.sfriend.R;
import com.cy.sfriend.util.DensityUtil;

public class CySheetDialog extends Dialog {

	public CySheetDialog(Context context, int theme) {
		super(context, theme);
	}

	public boolean isKeyBackEnable() {
		return keyBackEnable;
	}

	public void setKeyBackEnable(boolean keyBackEnable) {
		this.keyBackEnable = keyBackEnable;
	}

	private boolean keyBackEnable;

	public static class Builder {
		private String title;
		private int gravity;
		private float widthPercent;
		/**
		 * With 1f the window keeps its default height; any other value sets the height to that
		 * fraction of index 1 of DensityUtil.getSize.
		 */
		private float heightPercent;// if defult ,it's default height of window
		private Context mContext;
		private String[] datas;
		private OnItemClickListener onItemClickListener;
		/**
		 * Holds the dialog from the latest create() call; the list click handler dismisses it
		 * through this field.
		 */
		private CySheetDialog pop;
		private int style;
		private View contentView;

		public Builder(Context context) {
			mContext = context;
			gravity = Gravity.BOTTOM;
			widthPercent = 1f;
			heightPercent = 1f;
			style = R.style.PopDialog;
		}

		public Builder setContentView(View v) {
			contentView = v;
			return this;
		}

		public Builder setStyle(int style) {
			this.style = style;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setDatas(String... datas) {
			this.datas = datas;
			return this;
		}

		public Builder setOnItemClickListener(
				OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
			return this;
		}

		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder setWidthPercent(float widthPercent) {
			this.widthPercent = widthPercent;
			return this;
		}

		public Builder setHeightPercent(float heightPercent) {
			this.heightPercent = heightPercent;
			return this;
		}

		/**
		 * Returns a new, unshown dialog on each call. Throws RuntimeException when neither
		 * setContentView nor setDatas was used.
		 */
		public CySheetDialog create() {
			pop = new CySheetDialog(mContext, style);
			View v = LayoutInflater.from(mContext).inflate(
					R.layout.custom_pop, null);

			View layTitle = v.findViewById(R.id.layTitle);
			layTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE
					: View.VISIBLE);
			TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
			txtTitle.setText(title);

			FrameLayout layContent = (FrameLayout) v
					.findViewById(R.id.layContent);

			final ListView listView = (ListView) v.findViewById(R.id.list);
			listView.setVisibility(contentView == null ? View.VISIBLE
					: View.GONE);

			if (contentView == null) {
				if (datas == null) {
					throw new RuntimeException(
							"datas can't be null,use setDatas() to set data");
				}
				CustomAdapter adapter = new CustomAdapter(mContext, datas);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(parent, view, position,
									id);
						}
						// Runs even without a listener, so every tap closes the sheet.
						pop.dismiss();
					}
				});

				// cap the list height at 75% of the screen height
				ViewTreeObserver vto = listView.getViewTreeObserver();
				// Removes itself on its first call, so the cap runs once, after the list has been
				// measured. For example, with 1920 at index 1 of getSize the cap is 1440, so a
				// 2000 px list becomes 1440 while a 600 px list keeps 600.
				vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						listView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						// Assumes the list's parent in custom_pop is a FrameLayout; any other
						// parent would make this cast fail.
						LayoutParams params = (LayoutParams) listView
								.getLayoutParams();
						int ownHeight = listView.getHeight();
						int height = (int) (DensityUtil.getSize(mContext)[1] * 0.75);
						if (ownHeight <= height) {
							height = ownHeight;
						}
						params.height = height;
						listView.setLayoutParams(params);
					}
				});// end vto
			} else {
				// Clears layContent first so the supplied view is its only child.
				layContent.removeAllViews();
				layContent.addView(contentView, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}

			pop.setContentView(v);
			Window window = pop.getWindow();
			window.setGravity(gravity);
			window.setWindowAnimations(R.style.AnimationPop);

			WindowManager.LayoutParams lp = window.getAttributes();
			int[] size = DensityUtil.getSize(mContext);
			// Width always follows widthPercent, e.g. 0.8 of 1080 gives 864 px. Height changes
			// only when heightPercent is not 1f, e.g. 0.5 of 1920 gives 960.
			lp.width = (int) (size[0] * widthPercent);
			if (heightPercent != 1f) {
				lp.height = (int) (size[1] * heightPercent);
			}

			window.setAttributes(lp);
			return pop;
		}

		class CustomAdapter extends BaseAdapter {
			private String[] datas;
			private Context mContext;

			public CustomAdapter(Context mContext, String[] datas) {
				this.datas = datas;
				this.mContext = mContext;
			}

			@Override
			public int getCount() {
				return datas == null ? 0 : datas.length;
			}

			@Override
			public Object getItem(int position) {
				// getItem returns null and getItemId returns 0, so listeners should identify the
				// tapped entry by position.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				ViewHolder holder = null;
				// Inflates a row and caches its TextView in the tag only when no recycled view is
				// given.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.custom_pop_item, null);
					holder.txt = (TextView) convertView.findViewById(R.id.txt);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.txt.setText(datas[position]);
				return convertView;
			}

			class ViewHolder {
				TextView txt;
			}

		}
	}// end of builder

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With keyBackEnable false, every key is reported as handled without calling super, so
		// back never reaches Dialog's own key handling. With true, Dialog's normal handling
		// applies.
		return !keyBackEnable ? true : super.onKeyDown(keyCode, event);
	}

}

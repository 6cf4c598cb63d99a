/*
 * Adapts a list of RecommendApp entries for the exit-dialog grid, where each cell shows only the
 * app's icon at a fixed size. Positions index straight into the list passed in, which
 * createGridView's click handler also reads, so each cell matches the entry it opens.
 */
package cnm;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cnm.JEngine.RecommendApp;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListAdapter extends BaseAdapter {
	private List<RecommendApp> mList;
	private Context mContext;
	public static final int ICON_SIZE_DP = 60;
	/**
	 * The starting values of 40 and 1 are replaced in the constructor.
	 */
	int mIconSize = 40;
	int mMargin = 1;

	public ListAdapter(Context context, List<RecommendApp> list) {
		mList = list;
		mContext = context;
		// 60 dp for the icon and 5 dp for the margin, both converted to pixels by Density.dip2px.
		mIconSize = Density.dip2px(mContext, ICON_SIZE_DP);
		mMargin = Density.dip2px(mContext, 5);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The item id is just the position.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = mContext;
		// A new layout is built on every call, and convertView is never reused.
		LinearLayout llayout = new LinearLayout(context);
		llayout.setOrientation(LinearLayout.HORIZONTAL);
		llayout.setBackgroundColor(Color.TRANSPARENT);

		// add image view
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams imgllp = new LinearLayout.LayoutParams(mIconSize, mIconSize);
		imgllp.setMargins(mMargin, mMargin, mMargin, mMargin);
		llayout.addView(imageView, imgllp);
		RecommendApp model = mList.get(position);
		// An entry without an icon URL keeps an empty image view of the same size, so the grid
		// spacing stays even.
		if (!TextUtils.isEmpty(model.iconUrl)) {
			ImageLoader.getInstance().displayImage(model.iconUrl, imageView);
		}

		return llayout;
	}
}

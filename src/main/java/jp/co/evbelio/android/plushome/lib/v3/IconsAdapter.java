/*
 * Supplies square image cells for a grid of icons whose drawable names come from a string-array
 * resource. The constructor resolves the names to drawable ids once. getView shows the drawable
 * for a position, and getItem decodes a fresh Bitmap of it, which PacksActivity requests when an
 * icon is picked.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.co.evbelio.android.plushome.lib.v3.util.Log;

/**
 * アイコン一覧のアダプタ
 */
class IconsAdapter extends BaseAdapter {
    public static final String TAG = IconsAdapter.class.getName();

    @NonNull
    private final Context mContext;
    @NonNull
    private final ArrayList<Integer> mThumbnailIds;
    private int mIconSize;

    IconsAdapter(@NonNull Context context, int iconSize, @ArrayRes int iconListResourceId) {
        Log.d(TAG);

        mContext = context;
        mIconSize = iconSize;
        mThumbnailIds = new ArrayList<>();
        loadIcons(iconListResourceId);
    }

    @Override
    public int getCount() {
        return mThumbnailIds.size();
    }

    @Override
    public Object getItem(int position) {
        // A new ARGB_8888 bitmap is decoded on every call and nothing is cached, so each caller
        // gets its own bitmap.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(mContext.getResources(),
                mThumbnailIds.get(position), o);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG);

        ImageView imageView;
        // A recycled view is reused as it is; the size is set only on new views, and all of them
        // share mIconSize.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(mIconSize, mIconSize));
        } else {
            imageView = (ImageView) convertView;
        }
        imageView.setImageResource(mThumbnailIds.get(position));
        imageView.setContentDescription("icon" + position);
        return imageView;
    }

    private void loadIcons(@ArrayRes int iconListResourceId) {
        Log.d(TAG);

        final Resources resources = mContext.getResources();
        final String packageName = mContext.getPackageName();

        addIcons(resources, packageName, iconListResourceId);
    }

    private void addIcons(@NonNull Resources resources, @NonNull String packageName,
                               @ArrayRes int iconsResourceId) {
        Log.d(TAG);

        final String[] iconNames = resources.getStringArray(iconsResourceId);
        for (String s : iconNames) {
            final int resourceId = resources.getIdentifier(s, "drawable", packageName);
            // getIdentifier returns 0 for a name with no matching drawable, and such names are
            // skipped, so positions count only resolved icons. Example: the names [a, missing, b]
            // give two items, with b at position 1.
            if (resourceId != 0) {
                mThumbnailIds.add(resourceId);
            }
        }
    }
}

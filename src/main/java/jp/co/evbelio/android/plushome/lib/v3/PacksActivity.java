/*
 * Shows a grid of icons from a string-array resource and returns the tapped icon to the calling
 * activity as a Bitmap. A subclass must call setIconListResourceId before super.onCreate, because
 * onCreate passes mIconListResourceId to IconsAdapter right away. A tap ends the activity with
 * RESULT_OK and the bitmap in the 'icon' extra, or with RESULT_CANCELED when no bitmap could be
 * obtained.
 */
package jp.co.evbelio.android.plushome.lib.v3;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import jp.co.evbelio.android.plus_theme.R;
import jp.co.evbelio.android.plushome.lib.v3.util.Log;

/**
 * アイコン設定ダイアログ
 *
 * @usage
 *      public class YourPacks extends PacksActivity {
 *          @Override
 *          protected void onCreate(Bundle savedInstanceState) {
 *              Log.d(TAG);
 *
 *              setIconListResourceId(R.array.your_icon_list);
 *
 *              super.onCreate(savedInstanceState);
 *          }
 *      }
 */
public class PacksActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = PacksActivity.class.getName();

    /** 列間のスペースサイズの分母 */
    // NOTE: Vertical spacing size = Divided icon size / Denominator
    //       縦間のスペースサイズ = アイコンサイズ ÷ 分母
    private static final int VERTICAL_SPACING_SIZE_DENOMINATOR = 3;

    /** Icon List ID */
    @ArrayRes
    private int mIconListResourceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_iconpack);

        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowTitleEnabled(true);

        final GridView gridView = (GridView) findViewById(R.id.icon_grid);
        gridView.setNumColumns(GridView.AUTO_FIT);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.icon_size_medium);
        gridView.setColumnWidth(iconSize);
        gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        // Columns fill the width with the spacing stretched evenly, and the vertical gap is a
        // third of the icon size: a 96 px icon gives 32 px.
        gridView.setVerticalSpacing(iconSize / VERTICAL_SPACING_SIZE_DENOMINATOR);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(new IconsAdapter(this, iconSize, mIconListResourceId));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Log.d(TAG);

        final Intent intent = new Intent();
        final Bitmap result;
        try {
            // The bitmap is decoded here by IconsAdapter.getItem; any failure, including a failed
            // cast, is logged and the activity ends as cancelled.
            result = (Bitmap) parent.getAdapter().getItem(position);
        } catch (Exception e) {
            Log.e(TAG, e);
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }
        if (result == null) {
            setResult(RESULT_CANCELED, intent);
        } else {
            intent.putExtra("icon", result);
            setResult(RESULT_OK, intent);
        }
        // Every path finishes the activity, so a single tap always ends the picker.
        finish();
    }

    /**
     * アイコン一覧のリソースIDを登録します
     * @param iconListResourceId アイコン一覧のリソースID
     */
    protected void setIconListResourceId(@ArrayRes final int iconListResourceId) {
        Log.d(TAG);

        // A call made after onCreate has built the adapter does not change the grid.
        mIconListResourceId = iconListResourceId;
    }
}

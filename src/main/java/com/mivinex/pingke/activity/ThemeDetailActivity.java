/*
 * Shows one style's details, lets the user buy it, downloads its theme zip and applies it. The
 * style comes from a local store, looked up by the id passed in the launch intent. onCreate runs
 * loadIntentData, then initViews, then refreshStatus. refreshStatus picks the status button's look
 * and click action from the style's status, its expiry time, buyType, and whether the zip on disk
 * matches the expected size and MD5. The purchase task, the download threads and the preview
 * loaders report back through the handler's message codes so view changes run on the main thread.
 * Preview bitmaps are collected as they load and recycled in onDestroy.
 */
package com.mivinex.pingke.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.pingke.R;
import com.mivinex.pingke.appwidget.fragment.MainTabsPage;
import com.mivinex.pingke.appwidget.view.HorizontalListView;
import com.mivinex.pingke.appwidget.view.guide.GuideStepOne;
import com.mivinex.pingke.appwidget.view.guide.GuideStepThree;
import com.mivinex.pingke.appwidget.view.guide.GuideStepTwo;
import com.mivinex.pingke.common.StoragePaths;
import com.mivinex.pingke.common.image.ImageLoader;
import com.mivinex.pingke.common.log.AppLogger;
import com.mivinex.pingke.common.util.BitmapLoader;
import com.mivinex.pingke.common.util.FileDownloader;
import com.mivinex.pingke.common.util.LaunchStatsStore;
import com.mivinex.pingke.common.util.Md5Utils;
import com.mivinex.pingke.common.util.ProgressDialogHelper;
import com.mivinex.pingke.common.util.StyleTaskManager;
import com.mivinex.pingke.common.util.UiUtils;
import com.mivinex.pingke.common.util.download.DownloadTaskManager;
import com.mivinex.pingke.db.StyleDao;
import com.mivinex.pingke.db.UserDao;
import com.mivinex.pingke.model.vo.StyleDetail;
import com.mivinex.pingke.statistics.StatsAgent;
import com.mivinex.plugin.call.CallPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 风格详情页
 */
public class ThemeDetailActivity extends BaseTitleActivity implements OnClickListener {

    /**
     * Log tag for the AppLogger calls in the download paths.
     */
    static final String TAG = ThemeDetailActivity.class.getName();

    protected UserDao userDao = null;

    /**
     * Source of the shown style and of the hot-style list; created in onCreate before
     * loadIntentData reads from it.
     */
    StyleDao styleStore = null;

    /**
     * Filled by getHotStyles(8); only the first five entries feed the like thumbnails.
     */
    List<StyleDetail> hotStyles = null;

    /**
     * The style being shown, looked up by the intent's id. initViews guards against null, but
     * refreshStatus reads it directly, so a missing style ends there in its catch block.
     */
    StyleDetail styleDetail;

    private HorizontalListView previewList;
    private TextView titleText;
    private TextView typeText;
    private RatingBar levelBar;
    private TextView freeDaysText;
    private TextView priceText;
    private TextView originalPriceText;
    private LinearLayout statusLayout;
    private TextView statusText;
    private TextView sizeText;
    /**
     * Screen height minus 255dp, set in initViews; it sizes the preview list, each preview item
     * and the guide overlay's positions.
     */
    private int previewHeight;
    private RelativeLayout descriptionLayout;

    private ImageView likeView1;
    private ImageView likeView2;
    private ImageView likeView3;
    private ImageView likeView4;
    private ImageView likeView5;

    private Intent intent;

    private PreviewAdapter previewAdapter;
    /**
     * Preview image URLs parsed from the style's pictureUrl JSON array; the adapter's count and
     * items come from this list.
     */
    private List<String> pictureUrls;

    /**
     * First picture of each of up to five hot styles, shown in order in likeView1 to likeView5.
     */
    private ArrayList<String> thumbnailUrls;

    /**
     * Every bitmap handed back by a PreviewImageTask, null ones included; onDestroy recycles the
     * non-null ones.
     */
    private List<Bitmap> bitmaps = null;

    private int screenWidth;

    /**
     * Pixel height of the default display, captured in onCreate and used to derive previewHeight.
     */
    private int screenHeight;

    /**
     * Converts dp to pixels for this activity's display through UiUtils.
     */
    private int dpToPx(int dp) {
        return UiUtils.dpToPx(this, dp);
    }

    public ThemeDetailActivity() {
        super();
    }

    /**
     * What codes for the handler below. Its switch has cases for 1 to 6 and 9.
     */
    protected final int MESSAGE_BOUGHT = 2;
    private final int MESSAGE_OPEN_PREVIEW = 4;
    protected final int MESSAGE_BUY_FAILED = 3;
    protected final int MESSAGE_THEME_APPLIED = 1;
    private final int MESSAGE_SHOW_BACK_ONLY = 5;
    protected final int MESSAGE_REFRESH_STATUS = 6;
    private final int MESSAGE_CODE_SEVEN = 7;
    protected final int MESSAGE_CODE_EIGHT = 8;
    private final int MESSAGE_HIDE_TITLE_BUTTONS = 9;


    /**
     * Applies a downloaded theme. It is called from the download thread in ThemeDownloadRunnable.
     * It logs the event, hands CallPlugin the local zip path, built as themeDir plus the zip URL's
     * file name as everywhere else here, and saves the style id as current. refreshStatus compares
     * against that saved id to show the "in use" state.
     */
    private void applyTheme(StyleDetail styleDetail) {

        if (null != styleDetail) {
            StatsAgent.onEvent(this, "use_theme", styleDetail.serverId,
                    null);
            CallPlugin.getInstance(this).setStyle(
                    styleDetail.serverId,
                    StoragePaths.themeDir
                            + FileDownloader.getFileName(styleDetail.zipUrl));
            LaunchStatsStore.saveCurrentStyleId(this, styleDetail.serverId);
        }
        // Sent even when the detail is null, so the title and status still refresh on the main
        // thread.
        this.handler.sendEmptyMessage(MESSAGE_THEME_APPLIED);

    }


    /**
     * Created on the main thread with the no-argument constructor, so it handles messages on the
     * main looper. Background threads post here instead of touching views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A successful purchase lands here with the style as msg.obj. It is forwarded as a
                // second message, so the preview opens on a later pass of the queue.
                case MESSAGE_BOUGHT: {
                    // A message with no detail is dropped, so the cast in MESSAGE_OPEN_PREVIEW
                    // never sees null.
                    if (null != msg.obj) {
                        Message message = new Message();
                        message.obj = msg.obj;
                        message.what = MESSAGE_OPEN_PREVIEW;
                        handler.sendMessage(message);
                    }
                }
                break;
                // Hides both title buttons, then redraws the status button from the current style
                // data.
                case MESSAGE_BUY_FAILED: {
                    backButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                    refreshStatus();
                }
                break;
                case MESSAGE_THEME_APPLIED: {
                    // Title becomes the formatted choice string with the app's name inserted.
                    titleBar.setTitleText(getString(R.string.choice_something, getText(R.string.app_chinese_name)));
                    refreshStatus();
                    // Confirms the applied theme after 1400 ms.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(ThemeDetailActivity.this, R.string.theme_is_used, Toast.LENGTH_SHORT).show();
                        }
                    }, 1400);
                    // The extra tip is queued for 3000 ms, after the first toast, and only while
                    // shouldShowDetailGuide is true at this moment.
                    if (LaunchStatsStore.shouldShowDetailGuide(ThemeDetailActivity.this)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ThemeDetailActivity.this, R.string.magic_tips, Toast.LENGTH_SHORT).show();
                            }
                        }, 3000);
                    }
                }
                break;
                case MESSAGE_OPEN_PREVIEW: {
                    StyleDetail styleDetail = (StyleDetail) msg.obj;
                    Intent intent = new Intent(ThemeDetailActivity.this, ThemePreviewActivity.class);
                    // The zip path is derived the same way as in applyTheme. These extra keys must
                    // match what ThemePreviewActivity reads from its intent.
                    intent.putExtra("theme_path", StoragePaths.themeDir + FileDownloader.getFileName(styleDetail.zipUrl));
                    intent.putExtra("empty_perview", true);
                    startActivity(intent);
                }
                break;
                // Shows the back button and hides the right one.
                case MESSAGE_SHOW_BACK_ONLY: {
                    backButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.GONE);
                }
                break;
                case MESSAGE_REFRESH_STATUS: {

                    refreshStatus();
                }
                break;
                // Sent by ThemePreviewRunnable just before it opens the preview screen.
                case MESSAGE_HIDE_TITLE_BUTTONS: {
                    rightButton.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                }
                break;

                default:
                    break;
            }
        }

    };

    /**
     * Wraps a style as msg.obj so the handler can read it on the main thread; the purchase path
     * uses it for MESSAGE_BOUGHT.
     */
    private void postDetailMessage(StyleDetail styleDetail, int whatMsg) {
        Message msg = new Message();
        msg.obj = styleDetail;
        msg.what = whatMsg;
        handler.sendMessage(msg);
    }

    OnClickListener onClickListener1 = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
        }
    };
    OnClickListener onClickListener2 = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
        }
    };
    /**
     * Defaults to 0; loadIntentData copies the "buyType" extra here. Only the value 1 changes
     * refreshStatus. It enables the charisma label for type 1 styles and the download and expiry
     * handling for owned styles. Any other value falls back to the plain price or free labels.
     */
    int buyType = 0;
    OnClickListener onClickListener3 = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
        }
    };


    OnClickListener onClickListener4 = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
        }
    };
    OnClickListener onClickListener5 = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
        }
    };
    OnClickListener onClickListener6 = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
        }
    };
    OnClickListener likeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            refreshStatus();
        }
    };


    /**
     * Sets the status button's background, label and click action. When status is 0, the style is
     * free for type 0, shows a charisma requirement for type 1 with buyType 1, shows a price when
     * price is above 0, and is free otherwise. When status is 1, the result depends on
     * expiredTime. A future time is timed ownership, a past positive time means expired, and 0
     * means no expiry. Any other status, or a negative expiredTime, leaves the button as it was.
     * Every exception is caught at the end, so a failure leaves whatever was set before it.
     */
    final void refreshStatus() {

        try {

            userDao.getUser(LaunchStatsStore
                    .getUserId(ThemeDetailActivity.this));

            // Resets the default white text and shadow on every refresh. The "in use" branches
            // switch to text_use_bg and clear the shadow, so without this reset a later state
            // would keep that look.
            statusText.setTextColor(Color.parseColor("#ffffff"));
            statusText.setShadowLayer(1, 1, 1, Color.parseColor("#55000000"));

            if (styleDetail.status == 0) {

                if (styleDetail.type == 0) {
                    showFreeStatus();
                } else if (styleDetail.type == 1 && buyType == 1) {
                    statusLayout.setBackgroundResource(R.drawable.select_btn_red2);
                    statusText.setText(">" + styleDetail.minCharisma + getString(R.string.meili));
                    statusText.setTextSize(9);
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_charm);
                    // setCompoundDrawables draws with the drawable's own bounds, so the bounds are
                    // set to its minimum size first; without them the icon would have no size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    statusText.setCompoundDrawables(drawable, null, null, null);

                    // setFlags replaces all paint flags, leaving only strike-through and
                    // anti-aliasing on the original price.
                    originalPriceText.getPaint().setFlags(
                            Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    updateSizeText();
                    freeDaysText.setText(getString(R.string.limit_use) + styleDetail.freeTime + getString(R.string.tian));
                    // Forwards to the activity's onClick; the clicked view's id is theme_status,
                    // so this starts a purchase.
                    statusLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            ThemeDetailActivity.this.onClick(view);
                        }
                    });

                } else if (styleDetail.price > 0) {
                    showPriceStatus();

                } else {
                    showFreeStatus();
                }


            } else if (styleDetail.status == 1) {

                // Timed ownership that has not yet expired.
                if (styleDetail.expiredTime > System.currentTimeMillis()) {
                    if (buyType == 1) {

                        // The zip counts as downloaded only when it exists, its length is at least
                        // themeZipSize and its MD5 equals the server's code. If getFileMd5 throws
                        // IOException, isMd5Success stays false.
                        boolean hasDownloaded = false;
                        boolean isMd5Success = false;
                        final File file = new File(StoragePaths.themeDir
                                + FileDownloader.getFileName(styleDetail.zipUrl));
                        try {
                            String md5File = Md5Utils.getFileMd5(file);
                            String md5Server = styleDetail.themeMd5Code;
                            if (md5File.equals(md5Server)) {
                                isMd5Success = true;
                            }

                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        if (file.exists()) {
                            if (file.length() >= styleDetail.themeZipSize && isMd5Success) {
                                hasDownloaded = true;
                            }

                        }
                        if (hasDownloaded) {
                            // Compared against the id applyTheme saved, to tell "in use" from
                            // "ready to use".
                            if (styleDetail.serverId.equals(LaunchStatsStore
                                    .getCurrentStyleId(ThemeDetailActivity.this))) {
                                statusLayout.setBackgroundResource(R.drawable.btn_status_white2);
                                // Remaining days plus one; for example, if toDays returns 2 for
                                // the remaining time, the label shows 3 days.
                                long days = FileDownloader.toDays(styleDetail.expiredTime
                                        - System.currentTimeMillis());
                                days++;
                                // The theme already in use gets no click action.
                                statusLayout.setOnClickListener(null);
                                statusText.setText(getString(R.string.have_use)
                                        + days + getString(R.string.tian));
                                originalPriceText.getPaint().setFlags(
                                        Paint.STRIKE_THRU_TEXT_FLAG
                                                | Paint.ANTI_ALIAS_FLAG);
                                freeDaysText.setText(getString(R.string.limit_use)
                                        + styleDetail.freeTime
                                        + getString(R.string.tian));
                                statusText.setTextColor(getResources().getColor(
                                        R.color.text_use_bg));
                                statusText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                            } else {
                                statusLayout
                                        .setBackgroundResource(R.drawable.select_btn_green);
                                long days = FileDownloader.toDays(styleDetail.expiredTime
                                        - System.currentTimeMillis());
                                days++;
                                statusText.setText(getString(R.string.use_remain)
                                        + days + getString(R.string.tian));
                                originalPriceText.getPaint().setFlags(
                                        Paint.STRIKE_THRU_TEXT_FLAG
                                                | Paint.ANTI_ALIAS_FLAG);
                                freeDaysText.setText(getString(R.string.limit_use)
                                        + styleDetail.freeTime
                                        + getString(R.string.tian));
                                // Opens the preview for the local zip, without the empty_perview
                                // extra that the post-purchase path adds.
                                statusLayout.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View arg0) {

                                        Intent intent = new Intent(
                                                ThemeDetailActivity.this,
                                                ThemePreviewActivity.class);
                                        intent.putExtra("theme_path", StoragePaths.themeDir
                                                + FileDownloader.getFileName(styleDetail.zipUrl));
                                        startActivity(intent);

                                    }
                                });
                            }
                        } else {

                            // Shows the downloading state and disables clicks. A new download
                            // thread starts only when the file is absent. A file that exists but
                            // fails the size or MD5 check is treated as a download already in
                            // progress, and only a log line is written.
                            try {
                                statusLayout
                                        .setBackgroundResource(R.drawable.btn_status_download);
                                statusText.setText(getString(R.string.downloading));
                                statusLayout.setClickable(false);
                                statusLayout.setFocusable(false);
                                if (!file.exists()) {
                                    Thread thread = new Thread(
                                            new ThemeDownloadRunnable(styleDetail));
                                    // As a daemon thread it does not keep the process's JVM alive
                                    // on exit.
                                    thread.setDaemon(true);
                                    thread.start();
                                } else {
                                    AppLogger.log(TAG, "downloading");
                                }
                                // Shared static flag; ThemeDownloadRunnable clears it through
                                // DownloadTaskManager after a successful download.
                                MainTabsPage.isDownloading = true;

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {

                        // Without buyType 1, an owned timed style still shows only the free or
                        // price label.
                        if (styleDetail.price == 0) {
                            showFreeStatus();
                        } else {
                            showPriceStatus();
                        }


                    }
                } else if (0 < styleDetail.expiredTime
                        && styleDetail.expiredTime < System.currentTimeMillis()) {
                    if (buyType == 1) {
                        statusLayout
                                .setBackgroundResource(R.drawable.select_btn_orange);
                        // Renewal label, for example price 30 gives "30" followed by the
                        // coin_have_date string; a click starts a purchase.
                        statusText.setText(styleDetail.price
                                + getString(R.string.coin_have_date));

                        statusLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                ThemeDetailActivity.this.onClick(arg0);
                            }
                        });
                    } else {
                        showPriceStatus();

                    }
                } else if (styleDetail.expiredTime == 0) {

                    boolean hasDownloaded = false;
                    boolean isMd5Success = false;
                    final File file = new File(StoragePaths.themeDir
                            + FileDownloader.getFileName(styleDetail.zipUrl));
                    try {
                        String md5File = Md5Utils.getFileMd5(file);
                        String md5Server = styleDetail.themeMd5Code;
                        if (md5File.equals(md5Server)) {
                            isMd5Success = true;
                        }

                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    if (file.exists()) {
                        if (file.length() >= styleDetail.themeZipSize && isMd5Success) {
                            hasDownloaded = true;

                        }

                    }
                    if (hasDownloaded) {
                        if (styleDetail.serverId.equals(LaunchStatsStore
                                .getCurrentStyleId(ThemeDetailActivity.this))) {
                            statusLayout.setBackgroundResource(R.drawable.btn_status_white2);
                            statusLayout.setOnClickListener(null);
                            // Same "in use" look as the timed branch, with a label that carries no
                            // day count.
                            statusText.setText(getString(R.string.have_use2));
                            statusText.setTextColor(getResources().getColor(
                                    R.color.text_use_bg));
                            statusText.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                        } else {
                            statusLayout
                                    .setBackgroundResource(R.drawable.select_btn_green);
                            statusText.setText(getString(R.string.use));

                            statusLayout.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

                                    Intent intent = new Intent(
                                            ThemeDetailActivity.this,
                                            ThemePreviewActivity.class);
                                    intent.putExtra("theme_path", StoragePaths.themeDir
                                            + FileDownloader.getFileName(styleDetail.zipUrl));
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {

                        // Same download start as the timed branch: the button is disabled, and a
                        // thread runs only when the file is absent.
                        try {
                            statusLayout
                                    .setBackgroundResource(R.drawable.btn_status_download);
                            statusText.setText(getString(R.string.downloading));
                            statusLayout.setClickable(false);
                            statusLayout.setFocusable(false);
                            if (!file.exists()) {
                                Thread thread = new Thread(new ThemeDownloadRunnable(
                                        styleDetail));
                                thread.setDaemon(true);
                                thread.start();
                            } else {
                                AppLogger.log(TAG, "downloading");
                            }
                            MainTabsPage.isDownloading = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Orange price button, for example price 30 gives "30" followed by the coin string. It also
     * shows the zip size, and a click starts a purchase through onClick.
     */
    private void showPriceStatus() {

        statusLayout.setBackgroundResource(R.drawable.select_btn_orange);
        updateSizeText();
        statusText.setText(styleDetail.price + getString(R.string.coin));

        statusLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ThemeDetailActivity.this.onClick(arg0);
            }
        });

    }

    /**
     * Red free button with the zip size shown; a click also goes through onClick's purchase path,
     * since the view's id is theme_status.
     */
    private void showFreeStatus() {

        statusLayout.setBackgroundResource(R.drawable.select_btn_red2);
        statusText.setText(getString(R.string.free));
        updateSizeText();
        statusLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ThemeDetailActivity.this.onClick(arg0);
            }
        });

    }

    /**
     * Reads the launch extras, loads the style and the hot styles, and builds the lists and
     * adapter. It must run before initViews, which reads pictureUrls, thumbnailUrls and
     * previewAdapter.
     */
    private void loadIntentData() {

        intent = getIntent();

        // Without the extra, buyType keeps its default of 0.
        if (intent.hasExtra("buyType")) {
            buyType = intent.getIntExtra("buyType", 0);
        }

        String styleDetailId = intent.getStringExtra("styleDetailId");
        StatsAgent.onEvent(this, "page_theme_detail", styleDetailId,
                null);
        // If no style matches the id, pictureUrls stays empty and initViews skips the text fields.
        styleDetail = styleStore.getStyle(styleDetailId);

        previewAdapter = new PreviewAdapter();

        pictureUrls = new ArrayList<String>();
        bitmaps = new ArrayList<Bitmap>();

        try {

            // pictureUrl holds a JSON array of URL strings. A parse error is printed and keeps
            // whatever entries were added before it.
            if (styleDetail != null
                    && !TextUtils.isEmpty(styleDetail.pictureUrl)) {
                JSONArray array = new JSONArray(styleDetail.pictureUrl);

                for (int i = 0; i < array.length(); i++) {
                    pictureUrls.add(array.getString(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        hotStyles = styleStore.getHotStyles(8);

        thumbnailUrls = new ArrayList<String>();

        // The loop runs at most five times and only when the list is non-empty. With fewer than
        // five hot styles, get(i) throws at i equal to size, and each such pass is caught and adds
        // nothing. For example, three hot styles give three thumbnails.
        for (int i = 0; i < 5 && hotStyles != null && hotStyles.size() > 0; i++) {

            try {
                if (hotStyles.get(i).pictureUrl !=null){
                    JSONArray array = new JSONArray(hotStyles.get(i).pictureUrl);

                    thumbnailUrls.add(array.getString(0));
                }else {
                    // A hot style without pictureUrl gets a fixed image address, so its like slot
                    // still shows something.
                    thumbnailUrls.add("http://file.example/img/avatar/85750760221121981261368322197783.jpg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds the views and fills the texts from the style. It sizes the preview list from
     * previewHeight and wires the preview, back and like clicks. It also starts loading the
     * hot-style thumbnails.
     */
    private void initViews() {

        titleBar.setTitleText(getString(R.string.detail));
        titleText = (TextView) findViewById(R.id.theme_title);
        titleText.getPaint().setFakeBoldText(true);
        TextView titleTxt = (TextView) findViewById(R.id.theme_title_tv);
        titleTxt.getPaint().setFakeBoldText(true);


        typeText = (TextView) findViewById(R.id.theme_type);
        levelBar = (RatingBar) findViewById(R.id.theme_level);
        freeDaysText = (TextView) findViewById(R.id.theme_freedays);
        priceText = (TextView) findViewById(R.id.theme_price);
        originalPriceText = (TextView) findViewById(R.id.theme_price_none);
        statusLayout = (LinearLayout) findViewById(R.id.theme_status);
        statusText = (TextView) findViewById(R.id.theme_status_txt);
        sizeText = (TextView) findViewById(R.id.theme_size);
        descriptionLayout = (RelativeLayout) findViewById(R.id.description);

        if (null != styleDetail) {

            // Shows the reward charisma at first; some refreshStatus branches later replace this
            // text with the limited-use days.
            freeDaysText.setText("+" + styleDetail.rewardCharisma + getString(R.string.meili));
            titleText.setText(styleDetail.title + "");
            // optType must be a valid index into StoragePaths.optTypeNames; otherwise the array
            // access throws during onCreate.
            typeText.setText(StoragePaths.optTypeNames[styleDetail.optType]);
            levelBar.setRating(styleDetail.level);
            priceText.setText(styleDetail.price + "");

            // A type 1 style priced 0 keeps "0" instead of the free label.
            if (styleDetail.price == 0 && styleDetail.type != 1) {
                priceText.setText(getString(R.string.free));
            }

        }

        previewList = (HorizontalListView) findViewById(R.id.previews);
        // For example, a 1920 px tall screen at density 3 gives 1920 - 765 = 1155 px.
        previewHeight = screenHeight - dpToPx(255);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, previewHeight);
        previewList.setPadding(0, 0, 0, 0);

        previewList.setLayoutParams(params);
        // The adapter is attached only when there are pictures, so an empty list shows no items.
        if (pictureUrls.size() > 0) {
            previewList.setAdapter(previewAdapter);
        }

        // A tap on any preview, whatever its position, starts ThemePreviewRunnable on a daemon
        // thread to fetch the zip and then open the preview.
        previewList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Thread thread = new Thread(new ThemePreviewRunnable(styleDetail));
                thread.setDaemon(true);
                thread.start();
            }
        });
        // onClick finishes the activity when the clicked view's id is R.id.back.
        backButton.setOnClickListener(this);
        rightButton.setVisibility(View.GONE);
        likeView1 = (ImageView) findViewById(R.id.like_1);
        likeView2 = (ImageView) findViewById(R.id.like_2);
        likeView3 = (ImageView) findViewById(R.id.like_3);
        likeView4 = (ImageView) findViewById(R.id.like_4);
        likeView5 = (ImageView) findViewById(R.id.like_5);

        likeView1.setOnClickListener(likeClickListener);
        likeView2.setOnClickListener(likeClickListener);
        likeView3.setOnClickListener(likeClickListener);
        likeView4.setOnClickListener(likeClickListener);
        likeView5.setOnClickListener(likeClickListener);

        // Thumbnails map in order onto like views 1 to 5; views without a URL keep their layout
        // image.
        if (thumbnailUrls != null && thumbnailUrls.size() > 0) {
            ImageLoader.getInstance().displayImage(thumbnailUrls.get(0),
                    likeView1, 3);

            if (thumbnailUrls.size() > 1) {
                ImageLoader.getInstance().displayImage(thumbnailUrls.get(1),
                        likeView2, 3);
            }
            if (thumbnailUrls.size() > 2) {
                ImageLoader.getInstance().displayImage(thumbnailUrls.get(2),
                        likeView3, 3);
            }
            if (thumbnailUrls.size() > 3) {
                ImageLoader.getInstance().displayImage(thumbnailUrls.get(3),
                        likeView4, 3);
            }
            if (thumbnailUrls.size() > 4) {
                ImageLoader.getInstance().displayImage(thumbnailUrls.get(4),
                        likeView5, 3);
            }
        }

    }

    /**
     * Dispatches by view id. The status button starts a purchase with a progress dialog, and the
     * back id closes the screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.theme_status) {
            // The dialog is shown here on the main thread. The task dismisses it after buyStyle
            // returns.
            ProgressDialogHelper.getInstance().show(this,
                    getString(R.string.buying), true);
            StyleTaskManager.getInstance()
                    .execute(new Runnable() {

                        @Override
                        public void run() {

                            // The purchase runs on StyleTaskManager's thread, so each result code
                            // is turned into a handler message. Code 1 goes on to open the preview
                            // through BOUGHT then OPEN_PREVIEW. Codes 40001, 40100 and any other
                            // non-positive code except -13 hide the title buttons and refresh.
                            // 40002 and -13 only refresh.
                            try {
                                int code = StyleTaskManager.getInstance().buyStyle(styleDetail);
                                ProgressDialogHelper.getInstance().dismiss();
                                if (code == 1) {

                                    postDetailMessage(styleDetail,
                                            MESSAGE_BOUGHT);

                                } else if (code == 40001) {
                                    handler.sendEmptyMessage(MESSAGE_BUY_FAILED);
                                } else if (code == 40002) {
                                    handler.sendEmptyMessage(MESSAGE_REFRESH_STATUS);
                                } else if (code == 40003) {
                                    handler.sendEmptyMessage(MESSAGE_CODE_SEVEN);
                                } else if (code == 40004) {
                                    handler.sendEmptyMessage(MESSAGE_CODE_EIGHT);
                                } else if (code == 40100) {
                                    handler.sendEmptyMessage(MESSAGE_BUY_FAILED);
                                } else if (code > 0) {
                                    // other positive codes need no reaction
                                } else {
                                    if (code == -13) {
                                        handler.sendEmptyMessage(MESSAGE_REFRESH_STATUS);
                                    } else {
                                        handler.sendEmptyMessage(MESSAGE_BUY_FAILED);
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else if (id == R.id.back) {
            finish();
        }
    }

    /**
     * The order matters. The layout must exist before views are found, and the screen height
     * before previewHeight. The stores must exist before loadIntentData, and the data before
     * initViews and refreshStatus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_them_details);
        // Unpauses the shared image loader so the like thumbnails load on this screen.
        ImageLoader.getInstance().setPaused(false);
        // Pixel size of the default display, read through the Display getters.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        userDao = new UserDao(this);
        styleStore = new StyleDao(this);

        loadIntentData();

        initViews();

        refreshStatus();
    }


    /**
     * Cancels unfinished preview tasks before recycling bitmaps. A cancelled AsyncTask does not
     * run onPostExecute, so it can no longer set or collect a bitmap after this point.
     */
    @Override
    protected void onDestroy() {


        if (!previewTasks.isEmpty()) {
            PreviewImageTask previewTask = null;

            for (int i = 0; i < previewTasks.size(); i++) {

                previewTask = previewTasks.get(i);

                if (previewTask != null && !previewTask.isCancelled()) {
                    previewTask.cancel(true);
                }

            }

        }

        // Skips null entries, which are added when a preview failed to load, and bitmaps that are
        // already recycled.
        if (!bitmaps.isEmpty()) {

            Bitmap bitmap = null;
            for (int i = 0; i < bitmaps.size(); i++) {
                bitmap = bitmaps.get(i);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }

        super.onDestroy();
    }

    GuideStepOne guideStepOne;

    GuideStepTwo guideStepTwo;

    GuideStepThree guideStepThree;

    /**
     * Runs on both gaining and losing focus. When the detail guide is due, it shows the overlay
     * and records that through setDetailGuideShown.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (LaunchStatsStore.shouldShowDetailGuide(this)) {
            this.showGuide();

            LaunchStatsStore.setDetailGuideShown(this);
        }
    }

    /**
     * Builds the tap-to-dismiss guide overlay. Its hand and arrow are positioned relative to the
     * first preview item. Nothing is added when the preview list has no child yet, for example
     * when there were no pictures and no adapter was set.
     */
    private void showGuide() {

        final RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.guide_detail, null);
        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ViewGroup parent = (ViewGroup) layout.getParent();
                if (null != parent) {
                    parent.removeView(layout);
                }
            }
        });

        View childAt = previewList.getChildAt(0);
        if (null != childAt) {

            ImageView hand = (ImageView) layout.findViewById(R.id.guide_hand);
            RelativeLayout.LayoutParams handParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // For example, previewHeight 1155 gives a top margin of 808 px plus 90dp.
            handParams.topMargin = (int) (previewHeight * 0.7)
                    + FileDownloader.dpToPx(this, 90);
            handParams.leftMargin = childAt.getWidth() / 2
                    - FileDownloader.dpToPx(this, 15);
            hand.setLayoutParams(handParams);

            ImageView arrowRight = (ImageView) layout.findViewById(R.id.guide_arrow_right);
            RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Places the right arrow below the first preview item, near its right edge.
            arrowParams.topMargin = childAt.getHeight() + FileDownloader.dpToPx(this, 95);
            arrowParams.leftMargin = childAt.getWidth() - FileDownloader.dpToPx(this, 35);
            arrowRight.setLayoutParams(arrowParams);

            // The overlay is added at full size; a tap on it removes it from its parent.
            addOverlay(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

        }

    }

    /**
     * One item per preview URL. Each item is sized from previewHeight, and its image is loaded by
     * a PreviewImageTask.
     */
    private class PreviewAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public PreviewAdapter() {
            inflater = LayoutInflater.from(ThemeDetailActivity.this);
        }

        public String getUrl(int position) {
            return pictureUrls.get(position);
        }

        @Override
        public int getCount() {
            return pictureUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return getUrl(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView img = null;

            // A new item view is inflated only when no recycled view is offered. Its ImageView is
            // kept in the tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_style_previews,
                        parent, false);

                RelativeLayout imgBg = (RelativeLayout) convertView
                        .findViewById(R.id.theme_image_pa);
                img = (ImageView) convertView.findViewById(R.id.theme_image);

                // For example, previewHeight 1155 gives a frame 1155 px minus 4dp tall and (int)
                // 748.44 = 748 px wide.
                int height = previewHeight
                        - dpToPx(4);
                int width = (int) (previewHeight * 0.648);
                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                int px = UiUtils.floatDpToPx(
                        ThemeDetailActivity.this, 4.0F);
                imgParams.setMargins(px, px, px, px);
                img.setLayoutParams(imgParams);
                img.setScaleType(ImageView.ScaleType.FIT_XY);

                LinearLayout.LayoutParams imgBgParams = new LinearLayout.LayoutParams(
                        width, height);
                imgBgParams.setMargins(0, dpToPx(4), 0,
                        0);

                imgBg.setLayoutParams(imgBgParams);

                convertView.setTag(img);
            } else {
                img = (ImageView) convertView.getTag();
            }

            // Every getView call starts a new task, including rebinding a recycled view, and
            // records it so onDestroy can cancel it.
            if (img != null) {
                PreviewImageTask previewImageTask = new PreviewImageTask(
                        ThemeDetailActivity.this, img);
                previewImageTask.execute(getUrl(position));
                previewTasks.add(previewImageTask);

            }
            return convertView;
        }
    }

    /**
     * Every task the adapter started; the list only grows, and onDestroy cancels whatever has not
     * finished.
     */
    ArrayList<PreviewImageTask> previewTasks = new ArrayList<PreviewImageTask>();

    /**
     * Loads one preview bitmap off the main thread. It holds the target ImageView directly and the
     * activity through a weak reference. The String result is always null, and the bitmap travels
     * in the field instead.
     */
    static final class PreviewImageTask extends
            AsyncTask<String, Integer, String> {
        Bitmap bitmap = null;
        ImageView imageView = null;
        WeakReference<ThemeDetailActivity> activityRef = null;

        public PreviewImageTask(ThemeDetailActivity activity, ImageView imageView) {

            this.imageView = imageView;
            this.activityRef = new WeakReference<ThemeDetailActivity>(activity);
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            return loadPreview(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onPreviewLoaded(result);
        }

        /**
         * Uses the cached file in previewDir, named after the URL's file name, when present, and
         * decodes it through UiUtils with the arguments shown. Otherwise it downloads the image
         * and saves it under that name for the next time. An empty URL leaves bitmap null.
         */
        protected String loadPreview(String... params) {

            if (!TextUtils.isEmpty(params[0])) {

                String thumbnailPath = StoragePaths.previewDir
                        + FileDownloader.getFileName(params[0]);
                File thumbNailFile = new File(thumbnailPath);

                if (thumbNailFile.exists()) {
                    bitmap = UiUtils.decodeBitmap(
                            thumbnailPath, 4, 300, 465);
                } else {
                    bitmap = BitmapLoader.download(params[0]);
                    BitmapLoader.save(bitmap, StoragePaths.previewDir, FileDownloader
                            .getFileName(params[0]));

                }

            }
            return null;
        }

        /**
         * Runs on the main thread. It sets the image only when loading succeeded, but adds the
         * bitmap, null or not, to the activity's list for recycling.
         */
        protected void onPreviewLoaded(String result) {

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            activityRef.get().bitmaps.add(bitmap);

        }

    }

    /**
     * Shows the zip size in kilobytes by integer division. For example, 250000 bytes gives
     * "(244kb)", while anything under 1024 bytes gives 0 and an empty text.
     */
    private void updateSizeText() {
        sizeText.setVisibility(View.VISIBLE);
        int themeZipSize = 0;

        if (styleDetail != null) {
            themeZipSize = styleDetail.themeZipSize / 1024;
        }
        String sizeTxt = themeZipSize != 0 ? "(" + themeZipSize + "kb)"
                : "";
        sizeText.setText(sizeTxt);
    }


    /**
     * Downloads the theme zip on its own thread and applies it once done. On a positive result, it
     * clears the shared isDownloading flag through DownloadTaskManager. It then applies the theme,
     * which messages the handler to refresh. Finally it removes the task entry keyed by the zip
     * URL. Any other result or an exception changes nothing, so the button keeps its downloading
     * state.
     */
    class ThemeDownloadRunnable implements Runnable {

        private StyleDetail detail = null;

        public ThemeDownloadRunnable(StyleDetail styleDetail) {
            detail = styleDetail;
        }

        @Override
        public void run() {

            try {

                long result = FileDownloader.download(ThemeDetailActivity.this,
                        detail.zipUrl, detail.themeMd5Code);
                if (result > 0) {

                    DownloadTaskManager.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            MainTabsPage.isDownloading = false;
                        }
                    });
                    applyTheme(detail);
                    DownloadTaskManager.getInstance().remove(
                            detail.zipUrl);

                }

            } catch (Exception e) {

                e.printStackTrace();

            }

        }

    }

    /**
     * Fetches the theme zip off the main thread, then opens the preview. On a positive status, it
     * hides the title buttons through the handler and starts ThemePreviewActivity with the local
     * zip path. Otherwise it only logs the status.
     */
    class ThemePreviewRunnable implements Runnable {

        private StyleDetail detail = null;

        public ThemePreviewRunnable(StyleDetail styleDetail) {
            detail = styleDetail;
        }

        @Override
        public void run() {

            try {

                long status = FileDownloader.download(
                        ThemeDetailActivity.this, detail.zipUrl,
                        detail.themeMd5Code);
                AppLogger.d(TAG, "status==>" + status);
                if (status > 0) {
                    Message msg = new Message();
                    // Routed through the handler so the title buttons are changed on the main
                    // thread.
                    msg.what = MESSAGE_HIDE_TITLE_BUTTONS;
                    handler.sendMessage(msg);
                    String path = StoragePaths.themeDir
                            + FileDownloader.getFileName(detail.zipUrl);
                    Intent intent = new Intent(ThemeDetailActivity.this,
                            ThemePreviewActivity.class);
                    intent.putExtra("theme_path", path);
                    startActivity(intent);
                }

            } catch (Exception e) {

                e.printStackTrace();

            }

        }
    }


}

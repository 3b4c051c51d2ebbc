/*
 * Shows a bar with four controls: a comprehensive-sort dropdown, a channel dropdown, a sold-count
 * button and a price button that toggles direction. Whenever the sort or channel changes, it
 * reports both to one listener, passing the channel as null when it is the combined
 * online-and-offline key. Both dropdowns share one ListView and adapter. showSortList loads a map
 * into the adapter and slides the list down, and hideList slides it back up, both moving
 * translationY in 16 ms steps posted to one Handler. mSortType says which sort mode is active, and
 * mListType says which dropdown is open.
 */
package com.evrolio.android.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.ui.adapter.IndustrySortAdapter;
import com.evrolio.android.util.StringUtils2;

import java.util.LinkedHashMap;

public class SortAndFilterServiceBar extends FrameLayout {

    /**
     * Values of mListType: which dropdown fills the shared list, with LIST_TYPE_NONE meaning the
     * list is closed or closing.
     */
    public static final int LIST_TYPE_COMPREHENSIVE_SORT = 1;
    public static final int LIST_TYPE_CHANNEL_SORT = 2;
    public static final int LIST_TYPE_NONE = -1;

    /**
     * Keys sent to the listener. The first group are sort keys and the channel keys are sent as
     * serviceType; the maps below pair each with the label shown for it.
     */
    private static final String SORT_KEY_COMPREHENSIVE = "default";
    private static final String SORT_KEY_NEW_FIRST = "update_time";
    private static final String SORT_KEY_HIGHEST_SCORE = "rate";
    private static final String SORT_KEY_MOST_FAVORITE = "favorite";
    private static final String SORT_KEY_LEAST_DISTANCE = "leastDistance";
    private static final String SORT_KEY_ON_AND_OFFLINE = "both";
    private static final String SORT_KEY_ONLINE = "online";
    private static final String SORT_KEY_OFFLINE = "offline";
    private static final String SORT_KEY_SOLD_NUM = "finish_order_num";
    private static final String SORT_KEY_PRICE = "price";

    /**
     * Labels for the dropdown rows and headers; the item click handler tests the combined-channel
     * row by equality with SORT_VALUE_ON_AND_OFFLINE and shows SORT_VALUE_ON_AND_OFFLINE_SHOW in
     * its place.
     */
    private static final String SORT_VALUE_COMPREHENSIVE = "综合排序";
    private static final String SORT_VALUE_NEW_FIRST = "新品优先";
    private static final String SORT_VALUE_HIGHEST_SCORE = "评分最高";
    private static final String SORT_VALUE_SOLD_NUM = "销量";
    private static final String SORT_VALUE_MOST_FAVORITE = "收藏最多";
    private static final String SORT_VALUE_LEAST_DISTANCE = "距离最近";
    private static final String SORT_VALUE_ON_AND_OFFLINE = "线上+线下 (默认)";
    public static final String SORT_VALUE_OFFLINE = "线下服务";
    private static final String SORT_VALUE_ONLINE = "线上服务";
    private static final String SORT_VALUE_PRICE = "价格";
    private static final String SORT_VALUE_ON_AND_OFFLINE_SHOW = "线上+线下";

    /**
     * Sort keys for the price button; mIsFromLowToHigh picks which one is sent.
     */
    private static final String PRICE_DESC = "price_desc";
    private static final String PRICE_ASC = "price_asc";


    /**
     * Values of mSortType; exactly one mode is active, and it decides which control is painted
     * blue.
     */
    public static final int SORT_TYPE_COMPREHENSIVE_SORT = 1;
    public static final int SORT_TYPE_SOLD_NUM = 2;
    public static final int SORT_TYPE_PRICE = 3;

    private ImageView mComprehensiveSortIcon;
    private TextView mComprehensiveSortText;
    private View mComprehensiveSort;
    private View mSortListViewContainer;
    private View mChannelContainer;
    private TextView mChannelText;
    private ImageView mChannelIcon;
    /**
     * One adapter serves both dropdowns; showSortList swaps its data and selected key whenever a
     * different list opens.
     */
    private IndustrySortAdapter mSortAdapter = new IndustrySortAdapter();
    private ListView mSortListView;
    private TextView mSoldNumText;
    private View mSoldNumContainer;
    /**
     * Price direction. It flips only when price is clicked while price sort is already active, and
     * it is kept while other sorts are active.
     */
    private boolean mIsFromLowToHigh = true;
    private TextView mPriceText;
    private View mPriceContainer;
    private ImageView mPriceDownIcon;
    private ImageView mPriceUpIcon;

    private int mSortType = SORT_TYPE_COMPREHENSIVE_SORT;
    private int mListType = LIST_TYPE_NONE;
    /**
     * Key marked in the comprehensive dropdown; setComprehensiveSortSelected(false) clears it to
     * an empty string when sold-count or price takes over.
     */
    private String mSelectedSort = SORT_KEY_COMPREHENSIVE;
    /**
     * Channel key last picked; it starts as the combined key, which the listener receives as null.
     */
    private String mChannel = SORT_KEY_ON_AND_OFFLINE;
    /**
     * Sort key last sent to the listener: a comprehensive key, the sold-count key or a price key.
     */
    private String mSort = SORT_KEY_COMPREHENSIVE;

    /**
     * Runs the slide frames for both showList and hideList, so clearing its queue stops whichever
     * slide is in progress.
     */
    private Handler mHandler = new Handler();
    public OnSortAndFilterChangedListener mListener;
    private boolean mIsSoldNumSelected;
    private boolean mIsPriceSelected;

    /**
     * Insertion-ordered, so the dropdown rows appear in the order initComprehensiveMap and
     * initChannelMap put them.
     */
    private LinkedHashMap<String, String> mComprehensiveMap = new LinkedHashMap<>();
    private LinkedHashMap<String, String> mChannelMap = new LinkedHashMap<>();

    public SortAndFilterServiceBar(Context context) {
        super(context);
        init(context);
    }


    public SortAndFilterServiceBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SortAndFilterServiceBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the bar's layout with this view as parent, so the layout's children hang directly
     * under this FrameLayout.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sort_and_filter_service_bar, this);
    }

    private void initComprehensiveMap() {
        mComprehensiveMap.put(SORT_KEY_COMPREHENSIVE, SORT_VALUE_COMPREHENSIVE);
        mComprehensiveMap.put(SORT_KEY_NEW_FIRST, SORT_VALUE_NEW_FIRST);
        mComprehensiveMap.put(SORT_KEY_HIGHEST_SCORE, SORT_VALUE_HIGHEST_SCORE);
        mComprehensiveMap.put(SORT_KEY_MOST_FAVORITE, SORT_VALUE_MOST_FAVORITE);
    }

    private void initChannelMap() {
        mChannelMap.put(SORT_KEY_ON_AND_OFFLINE, SORT_VALUE_ON_AND_OFFLINE);
        mChannelMap.put(SORT_KEY_ONLINE, SORT_VALUE_ONLINE);
        mChannelMap.put(SORT_KEY_OFFLINE, SORT_VALUE_OFFLINE);
    }

    /**
     * The maps are filled before initView attaches the click listeners, so a header tap finds its
     * rows already present.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initComprehensiveMap();
        initChannelMap();
        initView();
    }

    /**
     * Looks up each child and wires its click. The two headers only open a list, while the
     * sold-count and price buttons change the sort, close any open list and notify the listener at
     * once.
     */
    private void initView() {
        mComprehensiveSortIcon = (ImageView) findViewById(R.id.comprehensive_sort_icon);
        mComprehensiveSort = findViewById(R.id.comprehensive_sort);
        mComprehensiveSortText = (TextView) findViewById(R.id.comprehensive_sort_text);
        mComprehensiveSort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortList(LIST_TYPE_COMPREHENSIVE_SORT);
            }
        });
        mChannelIcon = (ImageView) findViewById(R.id.channel_icon);
        mChannelContainer = findViewById(R.id.channel_container);
        mChannelText = (TextView) findViewById(R.id.service_channel);
        mChannelContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortList(LIST_TYPE_CHANNEL_SORT);
            }
        });

        mSoldNumContainer = findViewById(R.id.sold_num_container);
        mSoldNumText = (TextView) findViewById(R.id.sold_num_text);
        mSoldNumContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mSortType is set before hideList because hideList repaints the comprehensive
                // header from mSortType and must already see it as not selected.
                mSortType = SORT_TYPE_SOLD_NUM;
                mSort = SORT_KEY_SOLD_NUM;
                hideList();
                mIsPriceSelected = false;
                mIsSoldNumSelected = true;
                setComprehensiveSortSelected(false);
                setSoldNumSelected(true);
                setPriceSelected(false);
                if (mListener != null) {
                    // The combined channel goes out as null and any other as its key; e.g.
                    // mChannel "online" with sold-count sends ("finish_order_num", "online").
                    mListener.onSortAndFilterChanged(mSort, SORT_KEY_ON_AND_OFFLINE.equals(mChannel) ? null : mChannel);
                }
            }
        });

        mPriceUpIcon = (ImageView) findViewById(R.id.price_up_icon);
        mPriceDownIcon = (ImageView) findViewById(R.id.price_down_icon);
        mPriceContainer = findViewById(R.id.price_container);
        mPriceText = (TextView) findViewById(R.id.price_text);
        mPriceContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideList();
                // A first click on price keeps the current direction and later clicks flip it.
                // E.g. on a fresh bar: price sends price_asc, price again sends price_desc, then
                // after sold-count, price sends price_desc again.
                if (mSortType == SORT_TYPE_PRICE) {
                    mIsFromLowToHigh = !mIsFromLowToHigh;
                } else {
                    mSortType = SORT_TYPE_PRICE;
                }
                mSort = mIsFromLowToHigh ? PRICE_ASC : PRICE_DESC;
                mIsPriceSelected = true;
                mIsSoldNumSelected = false;
                setComprehensiveSortSelected(false);
                setSoldNumSelected(false);
                // Called after mIsFromLowToHigh is updated, since it picks the blue arrow from
                // that flag.
                setPriceSelected(true);
                if (mListener != null) {
                    mListener.onSortAndFilterChanged(mSort, SORT_KEY_ON_AND_OFFLINE.equals(mChannel) ? null : mChannel);
                }
            }
        });

        mSortListView = (ListView) findViewById(R.id.sort_list_view);
        mSortListViewContainer = findViewById(R.id.sort_list_container);
        // Tapping the container outside the rows closes the list.
        mSortListViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideList();
            }
        });
        mSortListView.setAdapter(mSortAdapter);
    }


    /**
     * Only the text colour marks sold-count: blue when active, grey otherwise.
     */
    private void setSoldNumSelected(boolean b) {
        if (b) {
            mSoldNumText.setTextColor(0xFF0D80F5);
        } else {
            mSoldNumText.setTextColor(0xFF666666);
        }
    }

    /**
     * When price is active, turns the arrow matching mIsFromLowToHigh blue and the other grey;
     * otherwise both arrows and the label are grey.
     */
    private void setPriceSelected(boolean b) {
        if (b) {
            if (mIsFromLowToHigh) {
                mPriceUpIcon.setImageResource(R.drawable.industry_icon_blue_up);
                mPriceDownIcon.setImageResource(R.drawable.industry_icon_gray_down);
            } else {
                mPriceUpIcon.setImageResource(R.drawable.industry_icon_gray_up);
                mPriceDownIcon.setImageResource(R.drawable.industry_icon_blue_down);
            }
            mPriceText.setTextColor(0xFF0D80F5);
        } else {
            mPriceText.setTextColor(0xFF666666);
            mPriceUpIcon.setImageResource(R.drawable.industry_icon_gray_up);
            mPriceDownIcon.setImageResource(R.drawable.industry_icon_gray_down);
        }
    }

    /**
     * Does nothing if the requested list is already open, so a second tap on the same header
     * leaves it open. A tap on the other header swaps the content and restarts the slide.
     * mListType is set first because both header painters pick up or down arrows from it.
     */
    private void showSortList(int listType) {
        if (mListType != listType) {
            mListType = listType;
            setComprehensiveSortSelected(mSortType == SORT_TYPE_COMPREHENSIVE_SORT);
            setChannelSelected(true);
            if (listType == LIST_TYPE_COMPREHENSIVE_SORT) {
                mSortAdapter.setData(mComprehensiveMap);
                mSortAdapter.setSelectedKey(mSelectedSort);
            } else {
                mSortAdapter.setData(mChannelMap);
                mSortAdapter.setSelectedKey(mChannel);
            }
            // The listener checks mListType when a row is clicked, not the listType argument, and
            // both branches end in hideList.
            mSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A comprehensive row becomes the active sort. The sold-count and price
                    // highlights are cleared, and its key is sent with the current channel.
                    if (mListType == LIST_TYPE_COMPREHENSIVE_SORT) {
                        mSelectedSort = mSortAdapter.getKey(position);
                        mSort = mSelectedSort;
                        mComprehensiveSortText.setText(((String) mSortAdapter.getItem(position)));
                        mIsPriceSelected = false;
                        mIsSoldNumSelected = false;
                        mSortType = SORT_TYPE_COMPREHENSIVE_SORT;
                        setComprehensiveSortSelected(true);
                        setSoldNumSelected(false);
                        setPriceSelected(false);
                        mSortAdapter.setSelectedKey(mSelectedSort);
                        if (mListener != null) {
                            mListener.onSortAndFilterChanged(mSort, SORT_KEY_ON_AND_OFFLINE.equals(mChannel) ? null : mChannel);
                        }
                    } else {
                        // A channel pick changes only mChannel; mSort and the active sort mode
                        // stay, so the listener gets the previous sort with the new channel.
                        mChannel = mSortAdapter.getKey(position);
                        mSortAdapter.setSelectedKey(mChannel);
                        String sortValue = (String) mSortAdapter.getItem(position);
                        if (SORT_VALUE_ON_AND_OFFLINE.equals(sortValue)) {
                            mChannelText.setText(SORT_VALUE_ON_AND_OFFLINE_SHOW);
                        } else {
                            mChannelText.setText(sortValue);
                        }
                        if (mListener != null) {
                            mListener.onSortAndFilterChanged(mSort, SORT_KEY_ON_AND_OFFLINE.equals(mChannel) ? null : mChannel);
                        }
                    }
                    // Resets mListType to none, so the next header tap opens a list again.
                    hideList();
                }
            });
            showList();
        }
    }

    /**
     * Leaves the channel label grey in both cases; the arrow points up only while the channel list
     * is open.
     */
    private void setChannelSelected(boolean b) {
        if (b) {
            mChannelText.setTextColor(0xFF666666);
            if (mListType == LIST_TYPE_CHANNEL_SORT) {
                mChannelIcon.setImageResource(R.drawable.industry_icon_gray_up);
            } else {
                mChannelIcon.setImageResource(R.drawable.industry_icon_gray_down);
            }
        } else {
            mChannelText.setTextColor(0xFF666666);
            if (mListType == LIST_TYPE_CHANNEL_SORT) {
                mChannelIcon.setImageResource(R.drawable.industry_icon_gray_up);
            } else {
                mChannelIcon.setImageResource(R.drawable.industry_icon_gray_down);
            }
        }
    }

    /**
     * Paints the comprehensive header from two inputs: selected chooses blue or grey, and
     * mListType chooses the up arrow while this list is open, down otherwise. Deselecting also
     * restores the default label and empties mSelectedSort, so the next open passes an empty
     * selected key to the adapter.
     */
    private void setComprehensiveSortSelected(boolean selected) {
        if (selected) {
            mComprehensiveSortText.setTextColor(0xFF0D80F5);
        } else {
            mSelectedSort = "";
            mComprehensiveSortText.setTextColor(0xFF666666);
            mComprehensiveSortText.setText(SORT_VALUE_COMPREHENSIVE);
        }
        if (selected) {
            if (mListType == LIST_TYPE_COMPREHENSIVE_SORT) {
                mComprehensiveSortIcon.setImageResource(R.drawable.industry_icon_blue_up);
            } else {
                mComprehensiveSortIcon.setImageResource(R.drawable.industry_icon_blue_down);
            }
        } else {
            if (mListType == LIST_TYPE_COMPREHENSIVE_SORT) {
                mComprehensiveSortIcon.setImageResource(R.drawable.industry_icon_gray_up);
            } else {
                mComprehensiveSortIcon.setImageResource(R.drawable.industry_icon_gray_down);
            }
        }
    }

    /**
     * Places the list one full height above its spot, then moves it down by height/12.5 per 16 ms
     * frame and snaps to 0 when the next step would reach it. E.g. a 480 px list moves 38 px per
     * frame and, after 12 steps at -24, snaps to 0, taking about 200 ms.
     */
    private void showList() {
        // A slide-out still running must not hide the container after this open.
        mHandler.removeCallbacksAndMessages(null);
        int listViewHeight = mSortListView.getHeight();
        // Before its first layout the list has no measured height, so the height is estimated as
        // 48 dp per adapter row.
        if (listViewHeight == 0) {
            listViewHeight = mSortAdapter.getCount() * StringUtils2.dpToPx(48.0F);
        }
        mSortListView.setTranslationY(-listViewHeight);
        final int perScrollPixel = (int) (listViewHeight / 12.5f);
        mSortListViewContainer.setVisibility(View.VISIBLE);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSortListView.getTranslationY() + perScrollPixel < 0) {
                    mSortListView.setTranslationY(mSortListView.getTranslationY() + perScrollPixel);
                    mHandler.postDelayed(this, 16);
                } else {
                    mSortListView.setTranslationY(0);
                }
            }
        });
    }

    /**
     * Does nothing if no list is open, so the sold-count and price buttons can call it either way.
     * It clears mListType before repainting so both headers show down arrows.
     */
    private void hideList() {
        if (mListType != LIST_TYPE_NONE) {
            mListType = LIST_TYPE_NONE;
            setComprehensiveSortSelected(mSortType == SORT_TYPE_COMPREHENSIVE_SORT);
            setChannelSelected(true);
            // Slides up by the same height/12.5 step until the next step would pass -height, then
            // snaps there and hides the container.
            final int listViewHeight = mSortListView.getHeight();
            final int perScrollPixel = (int) (listViewHeight / 12.5f);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSortListView.getTranslationY() - perScrollPixel > -listViewHeight) {
                        mSortListView.setTranslationY(mSortListView.getTranslationY() - perScrollPixel);
                        mHandler.postDelayed(this, 16);
                    } else {
                        mSortListView.setTranslationY(-listViewHeight);
                        mSortListViewContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Only one listener is held; a later call replaces it, and null silences every notify site,
     * since each checks for null.
     */
    public void setListener(OnSortAndFilterChangedListener listener) {
        mListener = listener;
    }

    /**
     * sort is one of the sort keys; serviceType is null for the combined channel, else the channel
     * key.
     */
    public interface OnSortAndFilterChangedListener {
        void onSortAndFilterChanged(String sort, String serviceType);
    }

}

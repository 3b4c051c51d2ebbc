/*
 * Runs a search screen with a keyword box and a type selector that swaps a services result
 * fragment and a users result fragment in one container. The starting keyword, industry and type
 * come from the intent, and the fragments can read the current keyword and industry id back
 * through the IndustryKeywordSource methods. After recreation the fragments are found again by
 * tag, and the one that is visible decides the type. Submitting from the keyboard records the
 * keyword in recent-search history, stores it, and asks the fragment that matches the selector
 * label to search again. The selector opens a dropdown dialog under the search bar, and picking an
 * entry calls switchFragment and updates the label.
 */
package com.evrolio.android.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.application.EvroLio;
import com.evrolio.android.network.result.Industry;
import com.evrolio.android.searchhistory.RecentSearchDao;
import com.evrolio.android.ui.fragment.SearchResultFragment;
import com.evrolio.android.ui.fragment.SearchUserFragment;
import com.evrolio.android.ui.fragment.callback.IndustryKeywordSource;
import com.evrolio.android.ui.util.ClearButtonBinder;
import com.evrolio.android.ui.util.ImmersiveStatusBar;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

public class SearchResultActivity extends BaseActivity implements IndustryKeywordSource {
  /**
   * getIntentData reads these extras. The search type extra takes FRAGMENT_SERVICE or
   * FRAGMENT_USER and falls back to FRAGMENT_SERVICE when it is absent.
   */
  public static final String INTENT_KEY_INDUSTRY = "industry";
  public static final String INTENT_KEY_KEYWORD = "keyword";
  public static final String INTENT_KEY_SEARCH_TYPE = "search_type";

  /**
   * switchFragment and initView treat any value other than FRAGMENT_SERVICE as the user type.
   */
  public static final int FRAGMENT_SERVICE = 1;
  public static final int FRAGMENT_USER = 2;

  /**
   * The fragments are added under these tags so that onCreate can find them again after the
   * activity is recreated.
   */
  private static final String TAG_SERVICE_FRAGMENT = "search_service_fragment";
  private static final String TAG_USER_FRAGMENT = "search_user_fragment";

  private Industry mIndustry = null;
  private String mKeyword = null;
  private View mSearchIcon;
  private EditText mEditText;
  /**
   * Set from the intent and then overridden on restore by whichever fragment is not hidden. It
   * picks the first fragment and the selector label, but it is not changed when the user switches
   * type in the dialog.
   */
  private int mSearchType;
  private SearchUserFragment mShopFragment;
  private SearchResultFragment mServiceFragment;

  private View mChooseSearchType;
  private TextView mSearchTypeText;
  private ImageView mSearchTypeIcon;
  private View mSearchBar;

  /**
   * The editor action compares the selector's text against these labels to choose which fragment
   * to refresh. They must stay equal to the text set in initView and in the dialog.
   */
  private String SEARCH_TYPE_SERVICE = "服务";
  private String SEARCH_TYPE_USER = "行家";
  private View mDelete;
  private ClearButtonBinder mDeleteEditTextSetter;
  private TextView mCancelText;

  private boolean isPause = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_result);
    setWindowBackgroundTransparent();
    fixFocusedViewLeak(EvroLio.application);
    mStatusBarSetter = ImmersiveStatusBar.create(this, true);
    mStatusBarSetter.apply();
    // Intent data is read before the fragments are restored, so a restored visible fragment can
    // override the intent's search type.
    getIntentData();
    // If the user fragment is visible it wins, otherwise a visible service fragment does. If both
    // are hidden or missing, the type from the intent stays.
    if (savedInstanceState != null) {
      mServiceFragment = (SearchResultFragment) getSupportFragmentManager().findFragmentByTag(TAG_SERVICE_FRAGMENT);
      mShopFragment = (SearchUserFragment) getSupportFragmentManager().findFragmentByTag(TAG_USER_FRAGMENT);
      if (mShopFragment != null && !mShopFragment.isHidden()) {
        mSearchType = FRAGMENT_USER;
      } else if (mServiceFragment != null && !mServiceFragment.isHidden()) {
        mSearchType = FRAGMENT_SERVICE;
      }
    }
    initView();
  }

  /**
   * mIndustry is null when no industry was passed, and getIndustryId then reports -1.
   */
  private void getIntentData() {
    mIndustry = getIntent().getParcelableExtra(INTENT_KEY_INDUSTRY);
    mKeyword = getIntent().getStringExtra(INTENT_KEY_KEYWORD);
    mSearchType = getIntent().getIntExtra(INTENT_KEY_SEARCH_TYPE, FRAGMENT_SERVICE);
  }

  private void initView() {
    // On first creation the fragment is new, so no search or reload call is made here. Restored
    // fragments keep their own state and visibility.
    if (mServiceFragment == null && mShopFragment == null) {
      switchFragment(mSearchType);
    }
    mSearchIcon = findViewById(R.id.search_back_icon);
    mSearchIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UiUtils.hideKeyboard(SearchResultActivity.this, v);
        onBackPressed();
      }
    });
    mCancelText = (TextView) findViewById(R.id.cancel_text);
    mCancelText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UiUtils.hideKeyboard(SearchResultActivity.this, v);
        onBackPressed();
      }
    });
    mEditText = (EditText) findViewById(R.id.search_edit);
    // Only the keyboard's search action is handled and consumed. Other actions return false and
    // keep their default handling.
    mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consumed = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          String keyword = mEditText.getEditableText().toString();
          // An empty entry only shows a toast, and the keyword, the history and the results stay
          // unchanged.
          if (StringUtils2.isEmpty(keyword)) {
            UiUtils.showToast(SearchResultActivity.this, R.string.please_input_search_content);
          } else {
            UiUtils.hideKeyboard(SearchResultActivity.this, mEditText);
            // A keyword not yet in recent-search history is added, and a known one goes through
            // updateKeyword instead of addKeyword.
            if (!RecentSearchDao.getInstance(EvroLio.application).hasKeyword(keyword)) {
              RecentSearchDao.getInstance(getApplicationContext()).addKeyword(keyword);
            } else {
              RecentSearchDao.getInstance(getApplicationContext()).updateKeyword(keyword);
            }
            // mKeyword is updated before the fragment refresh, and it is the value getKeyword
            // returns.
            mKeyword = mEditText.getEditableText().toString();
            // The fragment is chosen by the label text rather than by mSearchType. If the matching
            // fragment does not exist yet, nothing is refreshed.
            if (SEARCH_TYPE_SERVICE.equals(mSearchTypeText.getText()) && mServiceFragment != null) {
              mServiceFragment.search();
            } else if (SEARCH_TYPE_USER.equals(mSearchTypeText.getText()) && mShopFragment!= null) {
              mShopFragment.reloadWithKeyword();
            }
          }
          consumed = true;
        }
        return consumed;
      }
    });
    mSearchBar = findViewById(R.id.search_bar);
    mChooseSearchType = findViewById(R.id.choose_search_type);
    mChooseSearchType.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A new dialog is built on each tap. The arrow icon points up while the dialog is open,
        // and the dismiss listener turns it back down.
        final Dialog dialog = createChooseTypeActvity();
        mSearchTypeIcon.setImageResource(R.drawable.search_type_up);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            mSearchTypeIcon.setImageResource(R.drawable.search_type_down);
          }
        });
        dialog.show();
      }
    });
    mSearchTypeText = (TextView) findViewById(R.id.search_type_text);
    mSearchTypeIcon = (ImageView) findViewById(R.id.search_type_icon);

    // Any type other than FRAGMENT_SERVICE shows the user label, which matches the branch taken in
    // switchFragment.
    if (mSearchType == FRAGMENT_SERVICE) {
      mSearchTypeText.setText(SEARCH_TYPE_SERVICE);
    } else {
      mSearchTypeText.setText(SEARCH_TYPE_USER);
    }

    mDelete = findViewById(R.id.edit_delete_icon);
    mDeleteEditTextSetter = new ClearButtonBinder(mEditText, mDelete);
    mDeleteEditTextSetter.setFocusOnClear(true);
    // An industry from the intent takes precedence over the keyword for the starting text, and
    // mKeyword keeps the intent value. The cursor goes to the end of the text, for example index 6
    // for a six-character name, or to 0 when the text is empty or null.
    if (mIndustry != null) {
      mEditText.setText(mIndustry.getName());
      mEditText.setSelection(StringUtils2.isEmpty(mIndustry.getName()) ? 0 : mIndustry.getName().length());
    } else {
      mEditText.setText(mKeyword);
      mEditText.setSelection(StringUtils2.isEmpty(mKeyword) ? 0 : mKeyword.length());
    }
  }

  /**
   * Shows the fragment for the given type and hides the other one, each in its own committed
   * transaction. A fragment created here for the first time is only added. One that already exists
   * is shown and asked to search again, through search() or reloadWithKeyword().
   */
  private void switchFragment(int searchType) {
    if (searchType == FRAGMENT_SERVICE) {
      if (mServiceFragment == null) {
        mServiceFragment = new SearchResultFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.search_result_container, mServiceFragment, TAG_SERVICE_FRAGMENT).commit();
      } else {
        getSupportFragmentManager().beginTransaction().show(mServiceFragment).commit();
        mServiceFragment.search();
      }
      if (mShopFragment != null) {
        getSupportFragmentManager().beginTransaction().hide(mShopFragment).commit();
      }
    } else {
      if (mShopFragment == null) {
        mShopFragment = new SearchUserFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.search_result_container, mShopFragment, TAG_USER_FRAGMENT).commit();
      } else {
        getSupportFragmentManager().beginTransaction().show(mShopFragment).commit();
        mShopFragment.reloadWithKeyword();
      }
      if (mServiceFragment != null) {
        getSupportFragmentManager().beginTransaction().hide(mServiceFragment).commit();
      }
    }
  }

  /**
   * Builds a dropdown dialog without showing it and pins it to the top-left, 48dp from the left
   * edge. Its y offset is the search bar's bottom in the window plus 5dp, minus the status bar
   * height. For example, a bar bottom of 200px, with 5dp as 15px and a 72px status bar, gives y =
   * 200 + 15 - 72 = 143.
   */
  public Dialog createChooseTypeActvity() {
    final Dialog dialog = new Dialog(this, R.style.dialog);
    dialog.setContentView(R.layout.dialog_choose_search_type);
    dialog.setCanceledOnTouchOutside(true);
    Window window = dialog.getWindow();
    // The fully transparent background, together with the zero dimAmount below, leaves the screen
    // behind the dialog undimmed.
    window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
    window.setGravity(Gravity.TOP | Gravity.LEFT);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.x = StringUtils2.dpToPx(48.0f);
    lp.dimAmount = 0f;
    lp.y = UiUtils.getBottomInWindow(mSearchBar) + StringUtils2.dpToPx(5.0f) - StringUtils2.getStatusBarHeight(this);
    window.setAttributes(lp);
    // Each entry switches the fragment, sets the label that the editor action later compares, and
    // dismisses the dialog. Dismissing also resets the arrow icon through the listener the caller
    // added.
    dialog.findViewById(R.id.service_type).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchFragment(FRAGMENT_SERVICE);
        mSearchTypeText.setText(SEARCH_TYPE_SERVICE);
        dialog.dismiss();
      }
    });
    dialog.findViewById(R.id.shop_type).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switchFragment(FRAGMENT_USER);
        mSearchTypeText.setText(SEARCH_TYPE_USER);
        dialog.dismiss();
      }
    });
    return dialog;
  }

  @Override
  public int getIndustryId() {
    // -1 stands for no industry.
    return mIndustry == null ? -1 : mIndustry.getIndustry_id();
  }

  @Override
  public String getKeyword() {
    // Starts as the intent keyword, which may be null, and is replaced on each non-empty search
    // submit.
    return mKeyword;
  }

  @Override
  protected void onPause() {
    super.onPause();
    isPause = true;
    // Hides the soft keyboard whenever the activity leaves the foreground.
    UiUtils.hideKeyboard(this, mEditText);
  }

  @Override
  protected void onResume() {
    super.onResume();
    isPause = false;
  }

  /**
   * The back key, the back icon and the cancel text all end up here and start HomeActivity instead
   * of taking the default back behavior.
   */
  @Override
  public void onBackPressed() {
    Intent intent = new Intent(this, HomeActivity.class);
    startActivity(intent);
  }

  /**
   * Does nothing before initView has assigned mEditText.
   */
  public void showKeyboard() {
    if (mEditText != null) {
      UiUtils.showKeyboard(mEditText);
      mEditText.requestFocus();
    }
  }
}

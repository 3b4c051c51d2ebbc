/*
 * Shows the buyer's and the seller's reviews of one order, starting on the other party's review
 * and letting the user flip to their own with a button at the bottom. start packs the order number
 * and role into the intent, and onCreate reads them back. onCreate then fetches the order comment,
 * and the success or failure callback builds the two CommentDetailFragments. Only the other
 * party's fragment is added at first. switchFragment pushes the own fragment onto the back stack
 * or pops it, and animates the button label while clicks are blocked. mWhich records which
 * fragment is showing and must stay in step with the back stack.
 */
package com.evrolio.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.OrderComment;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.ui.fragment.CommentDetailFragment;
import com.evrolio.android.ui.listener.AnimationEndListener;

public class CheckOrderCommentActivity extends BaseTitleActivity {
    /**
     * Two distinct ids used only as values of mWhich; they are only ever compared with each other.
     */
    public static final int FRAGMENT_OWN = 0x00001111;
    public static final int FRAGMENT_THE_OTHER = 0x00001112;

    private long mOrderNo;
    private TextView mTheOtherComment;
    private CommentDetailFragment mOwnFragment;
    private OrderComment mOrderComment;
    private CommentDetailFragment mTheOtherFragment;
    /**
     * Starts as FRAGMENT_THE_OTHER because both bind paths put the other party's fragment in the
     * container first; FRAGMENT_OWN means the own fragment's transaction sits on the back stack.
     */
    private int mWhich = FRAGMENT_THE_OTHER;
    private View mTheOtherCommentContainer;
    private static final String INTENT_KEY_IS_BUYER = "is_buyer";
    private static final String INTENT_KEY_ORDER_NO = "order_no";
    private boolean mIsBuyer;

    @Override
    public void onBackPressed() {
        // Closes the screen directly rather than popping the back stack, so Back while the own
        // review shows leaves the activity instead of returning to the other review.
        finish();
    }

    /**
     * isBuyer decides which side of the order comment counts as "own" in bindData.
     */
    public static void start(Context context, long orderNo, boolean isBuyer) {
        Intent intent = new Intent(context, CheckOrderCommentActivity.class);
        intent.putExtra(INTENT_KEY_ORDER_NO, orderNo);
        intent.putExtra(INTENT_KEY_IS_BUYER, isBuyer);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_order_comment);
        setTitle();
        // Must run before getCommentDetail so mOrderNo is set for the request, and initView must
        // run before any result binds into mTheOtherComment.
        getIntentData();
        initView();
        getCommentDetail();
    }

    private void setTitle() {
        setIcon(1);
        setIconFinishClickListener();
        setLeftText("双方评价");
    }

    private void getIntentData() {
        // Missing extras fall back to order number 0 and the buyer role.
        mOrderNo = getIntent().getLongExtra(CheckOrderCommentActivity.INTENT_KEY_ORDER_NO, 0L);
        mIsBuyer = getIntent().getBooleanExtra(CheckOrderCommentActivity.INTENT_KEY_IS_BUYER, true);
    }

    private void initView() {
        mTheOtherComment = ((TextView) findViewById(R.id.check_the_other_comment));
        mTheOtherCommentContainer = findViewById(R.id.check_the_other_comment_container);
        mTheOtherCommentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWhich == FRAGMENT_OWN) {
                    switchFragment(FRAGMENT_THE_OTHER);
                } else {
                    switchFragment(FRAGMENT_OWN);
                }
            }
        });
        initStateView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry action of the state view simply repeats the whole fetch.
                getCommentDetail();
            }
        });
    }

    public void getCommentDetail() {
        showPageLoading();
        // Both outcomes switch the page to its success state, so a failed request still shows the
        // fragments, built with empty data, rather than the fail page.
        HttpManager.getInstance().getApiManagerProxy().getOrderComment(UserManager.getInstance().getUserToken(), mOrderNo).subscribe(new LifecycleSubscriber<BaseResult<OrderComment>>(this) {
            @Override
            public void onNext(BaseResult<OrderComment> checkOrderCommentEntity) {
                super.onNext(checkOrderCommentEntity);
                showPageSuccess();
                mOrderComment = checkOrderCommentEntity.getData();
                bindData();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                showPageSuccess();
                bindDataError();
            }
        });
    }

    private void bindData() {
        // Clearing first and resetting the label and mWhich means a refetch always starts from the
        // other party's review.
        clearFragmentContainer();
        mTheOtherComment.setText("我的评价");
        mWhich = FRAGMENT_THE_OTHER;
        // For a buyer, own is buyer_rate and other is seller_rate, and the seller branch mirrors
        // this; each fragment's last argument is the isRated flag of the opposite rate.
        if (mIsBuyer) {
            if (mOwnFragment != null || mTheOtherComment != null) {
                // Removes the fragment instances from an earlier load before the fields are
                // pointed at new ones.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (mOwnFragment != null) {
                    transaction.remove(mOwnFragment);
                }
                if (mTheOtherFragment != null) {
                    transaction.remove(mTheOtherFragment);
                }
                transaction.commit();
            }
            mOwnFragment = CommentDetailFragment.newInstance(true, mOrderComment.getBuyer_rate(), true, mOrderComment.getSeller_rate().isRated());
            mTheOtherFragment = CommentDetailFragment.newInstance(true, mOrderComment.getSeller_rate(), false, mOrderComment.getBuyer_rate().isRated());
            // The own fragment is only created here; it is attached later when switchFragment
            // replaces the container with it.
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mTheOtherFragment).commit();
        } else {
            if (mOwnFragment != null || mTheOtherComment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (mOwnFragment != null) {
                    transaction.remove(mOwnFragment);
                }
                if (mTheOtherFragment != null) {
                    transaction.remove(mTheOtherFragment);
                }
                transaction.commit();
            }
            mOwnFragment = CommentDetailFragment.newInstance(false, mOrderComment.getSeller_rate(), true, mOrderComment.getBuyer_rate().isRated());
            mTheOtherFragment = CommentDetailFragment.newInstance(false, mOrderComment.getBuyer_rate(), false, mOrderComment.getSeller_rate().isRated());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mTheOtherFragment).commit();
        }
    }

    private void clearFragmentContainer() {
        FragmentManager fm = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once, then any fragment
        // still in the container, such as one restored by the FragmentManager, is removed too.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment restored = fm.findFragmentById(R.id.fragment_container);
        if (restored != null) {
            fm.beginTransaction().remove(restored).commit();
        }
    }

    /**
     * Same layout as bindData, but with null rates and both rated flags false.
     */
    private void bindDataError() {
        clearFragmentContainer();
        mTheOtherComment.setText("我的评价");
        if (mIsBuyer) {
            mOwnFragment = CommentDetailFragment.newInstance(true, null, true, false);
            mTheOtherFragment = CommentDetailFragment.newInstance(true, null, false, false);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mTheOtherFragment).commit();
        } else {
            mOwnFragment = CommentDetailFragment.newInstance(false, null, true, false);
            mTheOtherFragment = CommentDetailFragment.newInstance(false, null, false, false);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mTheOtherFragment).commit();
        }
    }

    public void switchFragment(int which) {
        // A request for the fragment already showing does nothing.
        if (which != mWhich) {
            mWhich = which;
            // Blocked until the label's in-animation ends, so a second tap can't start another
            // switch halfway through.
            mTheOtherCommentContainer.setClickable(false);
            Animation outAnim = AnimationUtils.loadAnimation(CheckOrderCommentActivity.this, R.anim.check_order_comment_bottom_btn_out);
            outAnim.setRepeatCount(0);
            outAnim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The label names the view a tap will switch to: "my review" while the other
                    // party's shows, "their review" while one's own shows.
                    if (mWhich == FRAGMENT_THE_OTHER) {
                        mTheOtherComment.setText("我的评价");
                    } else {
                        mTheOtherComment.setText("Ta的评价");
                    }
                    Animation inAmin = AnimationUtils.loadAnimation(CheckOrderCommentActivity.this, R.anim.check_order_comment_bottom_btn_in);
                    inAmin.setAnimationListener(new AnimationEndListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mTheOtherCommentContainer.setClickable(true);
                        }
                    });
                    mTheOtherComment.startAnimation(inAmin);
                }
            });
            mTheOtherComment.startAnimation(outAnim);
            // Going back pops the replace transaction, which plays the pop animations; going to
            // the own review replaces the container and pushes the step with enter, exit,
            // pop-enter and pop-exit animations.
            if (mWhich == FRAGMENT_THE_OTHER) {
                getSupportFragmentManager().popBackStack();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.check_order_comment_fragment_in, R.anim.check_order_comment_fragment_out, R.anim.check_order_comment_fragment_pop_in, R.anim.check_order_comment_fragment_pop_out)
                        .replace(R.id.fragment_container, mOwnFragment)
                        .addToBackStack("add_other_fragment").commit();
            }
        }
    }

}

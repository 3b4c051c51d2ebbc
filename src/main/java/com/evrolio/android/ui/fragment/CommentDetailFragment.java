/*
 * Shows one side of an order's two-way rating: either a rating with efficiency and consistency
 * stars plus up to nine photo thumbnails, or a rating with a single score row. newInstance packs
 * the role flags and the CommentDetail into the arguments, and onCreate unpacks them before any
 * view exists. onCreateView then picks a layout and looks up its views, and onActivityCreated
 * binds data to them. Both methods use the same role test, so the bind method always matches the
 * views that were looked up. A null detail shows a retry view; a rating of zero shows a waiting
 * message chosen from the flags.
 */
package com.evrolio.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evrolio.android.R;
import com.evrolio.android.network.result.CommentDetail;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.CheckOrderCommentActivity;
import com.evrolio.android.ui.activity.ServiceEvaluateImagesViewActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.util.StringUtils2;

import java.util.ArrayList;

public class CommentDetailFragment extends BaseLoadingFragment {

    private View commentImageContainer;
    private View haveComment, noComment, loadFail;
    private TextView whoseComment, whoseComment2;
    private TextView commentContent;
    private ImageView commentImage1_1, commentImage1_2, commentImage1_3;
    private ImageView commentImage2_1, commentImage2_2, commentImage2_3;
    private ImageView commentImage3_1, commentImage3_2, commentImage3_3;
    private View commentImageContainer1, commentImageContainer2, commentImageContainer3;
    /**
     * Side length in pixels of each square photo thumbnail. It is set only in initBuyerViews and
     * stays 0 in the other layout, where showPhotos is never reached.
     */
    private int imageSize;
    private TextView sellerDescription, efficiencyDescription, consistencyDescription;
    private TextView noCommentText;
    /**
     * These three flags default to true and keep that value only when the fragment has no
     * arguments bundle. In that case the first layout is used and, with commentDetail null, only
     * the retry view shows.
     */
    private boolean isBuyer = true;
    private CommentDetail commentDetail;
    private boolean isOwn = true;
    private boolean isTheOtherRated = true;

    /**
     * The init methods fill these five-slot star arrays. Index i is the (i+1)th star, so a rating
     * r lights slots 0 to r-1.
     */
    private ImageView[] efficiencyStars = new ImageView[5];
    private ImageView[] consistencyStars = new ImageView[5];
    private static final int[] starDrawables = new int[]{R.drawable.comment_star1, R.drawable.comment_star2, R.drawable.comment_star3,
            R.drawable.comment_star4, R.drawable.comment_star5};
    /**
     * commentStars is looked up in both layouts, but only bindSellerRating sets its images.
     */
    private ImageView[] commentStars = new ImageView[5];
    /**
     * The three label arrays hold five labels each, from lowest to highest. Each is read at index
     * rating - 1, so only ratings 1 to 5 have a label: a rating of 3 reads index 2.
     */
    private static final String[] efficiencyTexts = new String[]{"非常慢", "慢", "一般", "快", "非常快"};
    private static final String[] consistencyTexts = new String[]{"非常差", "差", "一般", "好", "非常好"};
    private static final String[] scoreTexts = new String[]{"非常差", "差", "一般", "好", "非常好"};

    /**
     * The keys written here must match the ones onCreate reads. The detail is stored as a
     * Parcelable, so it is restored from the arguments when the fragment is recreated.
     */
    public static CommentDetailFragment newInstance(boolean isBuyer, CommentDetail commentDetail,
                                                    boolean isOwn, boolean isTheOtherRated){
        Bundle args = new Bundle();
        args.putBoolean("is_buyer", isBuyer);
        args.putParcelable("comment_detail", commentDetail);
        args.putBoolean("is_own", isOwn);
        args.putBoolean("is_the_other_rated", isTheOtherRated);
        CommentDetailFragment fragment = new CommentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The first layout is chosen when the viewer is the buyer looking at their own rating, or the
     * seller looking at the other side's rating. Both cases show the rating the buyer wrote. For
     * example, isBuyer=false with isOwn=false takes the first layout; isBuyer=true with
     * isOwn=false takes the seller layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if ((isBuyer && isOwn) || (!isBuyer && !isOwn)) {
            view = inflater.inflate(R.layout.order_comment_buyer_comment_layout, container, false);
            initBuyerViews(view);
        } else {
            view = inflater.inflate(R.layout.order_comment_seller_comment_layout, container, false);
            initSellerViews(view);
        }
        return view;
    }

    /**
     * Runs before onCreateView, so the role flags read here decide which layout gets inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            isBuyer = bundle.getBoolean("is_buyer");
            commentDetail = bundle.getParcelable("comment_detail");
            isOwn = bundle.getBoolean("is_own");
            isTheOtherRated = bundle.getBoolean("is_the_other_rated");
        }
    }

    /**
     * This test must stay identical to the one in onCreateView. bindBuyerRating uses views that
     * initSellerViews never looks up, and the reverse holds for sellerDescription.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ((isBuyer && isOwn) || (!isBuyer && !isOwn)) {
            bindBuyerRating();
        } else {
            bindSellerRating();
        }
    }

    /**
     * Fills the first layout. It shows exactly one of three panels: the retry view when the detail
     * is missing, the full rating when efficiency is positive, or a waiting message otherwise.
     */
    private void bindBuyerRating() {
        // A null detail means the data failed to load, so both content panels are hidden behind
        // the retry view.
        if (null == commentDetail) {
            haveComment.setVisibility(View.GONE);
            noComment.setVisibility(View.GONE);
            loadFail.setVisibility(View.VISIBLE);
            // Tapping retry asks the host to fetch the detail again, but only when the host is a
            // CheckOrderCommentActivity. Under any other host the tap does nothing.
            loadFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentActivity activity = CommentDetailFragment.this.getActivity();
                    if (activity instanceof CheckOrderCommentActivity) {
                        ((CheckOrderCommentActivity) activity).getCommentDetail();
                    }
                }
            });
            return;
        }
        // An efficiency above zero counts as "rated". Consistency is then read as 1 to 5 as well,
        // because it indexes consistencyTexts directly.
        if (commentDetail.getEfficiency() > 0) {
            haveComment.setVisibility(View.VISIBLE);
            noComment.setVisibility(View.GONE);
            loadFail.setVisibility(View.GONE);
            // With isBuyer true this layout shows the viewer's own rating, so the label reads as
            // "mine". For the seller it reads as the other party's.
            whoseComment.setText(isBuyer ? "我的评价" : "Ta的评价");
            commentContent.setText(commentDetail.getComment());
            efficiencyDescription.setVisibility(View.VISIBLE);
            // Efficiency 4 picks index 3 for the label, and the loop below lights stars 0 to 3 and
            // clears star 4.
            efficiencyDescription.setText(efficiencyTexts[commentDetail.getEfficiency() - 1]);
            for (int i = 0; i < 5; i++) {
                if (i < commentDetail.getEfficiency()) {
                    efficiencyStars[i].setImageResource(R.drawable.buyer_rate_score_selected);
                } else {
                    efficiencyStars[i].setImageResource(R.drawable.buyer_rate_score_not_selected);
                }
            }
            // Same scheme for consistency. A value of 2 shows the second label and lights stars 0
            // and 1.
            consistencyDescription.setVisibility(View.VISIBLE);
            consistencyDescription.setText(consistencyTexts[commentDetail.getConsistency() - 1]);
            for (int i = 0; i < 5; i++) {
                if (i < commentDetail.getConsistency()) {
                    consistencyStars[i].setImageResource(R.drawable.buyer_rate_score_selected);
                } else {
                    consistencyStars[i].setImageResource(R.drawable.buyer_rate_score_not_selected);
                }
            }
            // Photos exist only in this layout. showPhotos relies on the thumbnail views and the
            // imageSize set in initBuyerViews.
            showPhotos(commentDetail.getPhoto_list());
        } else {
            // Not yet rated. The waiting text depends on the viewer's role, on isTheOtherRated,
            // and on the detail's isRated flag.
            haveComment.setVisibility(View.GONE);
            noComment.setVisibility(View.VISIBLE);
            loadFail.setVisibility(View.GONE);
            whoseComment2.setText(isBuyer ? "我的评价" : "Ta的评价");
            if (isTheOtherRated) {
                //对方给自己评价了
                if (!isBuyer && !commentDetail.isRated()) {
                    noCommentText.setText("对方评价后，即可展示评价内容");
                } else {
                    noCommentText.setText("您暂未评价，完成评价后即可展示对方评价");
                }
            } else {
                // When the other side has not rated, the buyer and seller branches each choose
                // between two messages by isRated.
                if (isBuyer) {
                    if (commentDetail.isRated()) {
                        noCommentText.setText("对方评价后，即可展示评价内容");
                    } else {
                        noCommentText.setText("双方互评后，即可展示评价内容");
                    }
                } else {
                    if (commentDetail.isRated()) {
                        noCommentText.setText("对方已评价，互评后即可展示评价内容");
                    } else {
                        noCommentText.setText("双方互评后，即可展示评价内容");
                    }
                }

            }
        }
    }

    /**
     * Mirrors bindBuyerRating for the seller layout, using getScore and a single star row. The
     * "mine" and "theirs" labels are the reverse of the first layout, because here the buyer is
     * looking at the other side's rating.
     */
    private void bindSellerRating() {
        if (null == commentDetail) {
            haveComment.setVisibility(View.GONE);
            noComment.setVisibility(View.GONE);
            loadFail.setVisibility(View.VISIBLE);
            // Same retry path as in bindBuyerRating: the tap only reloads when the host is a
            // CheckOrderCommentActivity.
            loadFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentActivity activity = CommentDetailFragment.this.getActivity();
                    if (activity instanceof CheckOrderCommentActivity) {
                        ((CheckOrderCommentActivity) activity).getCommentDetail();
                    }
                }
            });
            return;
        }
        // A score above zero counts as rated. It must then be 1 to 5, because it indexes
        // scoreTexts.
        if (commentDetail.getScore() > 0) {
            haveComment.setVisibility(View.VISIBLE);
            noComment.setVisibility(View.GONE);
            whoseComment.setText(isBuyer ? "Ta的评价" : "我的评价");
            commentContent.setText(commentDetail.getComment());
            sellerDescription.setVisibility(View.VISIBLE);
            // A score of 5 reads index 4, and the loop lights all five of the commentStars.
            sellerDescription.setText(scoreTexts[commentDetail.getScore() - 1]);
            for (int i = 0; i < 5; i++) {
                if (i < commentDetail.getScore()) {
                    commentStars[i].setImageResource(R.drawable.buyer_rate_score_selected);
                } else {
                    commentStars[i].setImageResource(R.drawable.buyer_rate_score_not_selected);
                }
            }
        } else {
            haveComment.setVisibility(View.GONE);
            noComment.setVisibility(View.VISIBLE);
            whoseComment2.setText(isBuyer ? "Ta的评价" : "我的评价");
            // Here the isTheOtherRated branch depends on the role alone and ignores isRated. The
            // branch without it still checks isRated for each role.
            if (isTheOtherRated) {
                //对方给自己评价了
                if (isBuyer) {
                    noCommentText.setText("对方评价后，即可展示评价内容");
                } else {
                    noCommentText.setText("您暂未评价，完成评价后即可展示对方评价");
                }
            } else {
                if (isBuyer) {
                    if (commentDetail.isRated()) {
                        noCommentText.setText("对方已评价，互评后即可展示评价内容");
                    } else {
                        noCommentText.setText("双方互评后，即可展示评价内容");
                    }
                } else {
                    if (commentDetail.isRated()) {
                        noCommentText.setText("对方评价后，即可展示评价内容");
                    } else {
                        noCommentText.setText("双方互评后，即可展示评价内容");
                    }
                }

            }
        }
    }

    /**
     * Looks up every view bindBuyerRating and showPhotos touch, and sizes the nine thumbnails. It
     * must run before those methods, because they read the fields set here.
     */
    private void initBuyerViews(View view) {
        // Three thumbnails share the screen width after a 70dp allowance. On a 1080px screen at
        // density 3, that is (1080 - 210) / 3 = 290px per side.
        imageSize = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(70.0F)) / 3;
        whoseComment = (TextView) view.findViewById(R.id.whose_comment);
        commentContent = (TextView) view.findViewById(R.id.comment_content);
        commentStars[0] = (ImageView) view.findViewById(R.id.comment_star1);
        commentStars[1] = (ImageView) view.findViewById(R.id.comment_star2);
        commentStars[2] = (ImageView) view.findViewById(R.id.comment_star3);
        commentStars[3] = (ImageView) view.findViewById(R.id.comment_star4);
        commentStars[4] = (ImageView) view.findViewById(R.id.comment_star5);
        efficiencyStars[0] = (ImageView) view.findViewById(R.id.efficiency_star1);
        efficiencyStars[1] = (ImageView) view.findViewById(R.id.efficiency_star2);
        efficiencyStars[2] = (ImageView) view.findViewById(R.id.efficiency_star3);
        efficiencyStars[3] = (ImageView) view.findViewById(R.id.efficiency_star4);
        efficiencyStars[4] = (ImageView) view.findViewById(R.id.efficiency_star5);
        consistencyStars[0] = (ImageView) view.findViewById(R.id.consistency_star1);
        consistencyStars[1] = (ImageView) view.findViewById(R.id.consistency_star2);
        consistencyStars[2] = (ImageView) view.findViewById(R.id.consistency_star3);
        consistencyStars[3] = (ImageView) view.findViewById(R.id.consistency_star4);
        consistencyStars[4] = (ImageView) view.findViewById(R.id.consistency_star5);
        consistencyDescription = (TextView) view.findViewById(R.id.consistency_description);
        efficiencyDescription = (TextView) view.findViewById(R.id.efficiency_description);
        commentImageContainer = view.findViewById(R.id.comment_image_container);
        commentImageContainer1 = view.findViewById(R.id.comment_image_container1);
        commentImage1_1 = (ImageView) view.findViewById(R.id.comment_image1_1);
        commentImage1_2 = (ImageView) view.findViewById(R.id.comment_image1_2);
        commentImage1_3 = (ImageView) view.findViewById(R.id.comment_image1_3);
        // Each thumbnail is sized right after lookup, so imageSize must already be computed above.
        setImageSize(commentImage1_1);
        setImageSize(commentImage1_2);
        setImageSize(commentImage1_3);
        commentImageContainer2 = view.findViewById(R.id.comment_image_container2);
        commentImage2_1 = (ImageView) view.findViewById(R.id.comment_image2_1);
        commentImage2_2 = (ImageView) view.findViewById(R.id.comment_image2_2);
        commentImage2_3 = (ImageView) view.findViewById(R.id.comment_image2_3);
        setImageSize(commentImage2_1);
        setImageSize(commentImage2_2);
        setImageSize(commentImage2_3);
        commentImageContainer3 = view.findViewById(R.id.comment_image_container3);
        commentImage3_1 = (ImageView) view.findViewById(R.id.comment_image3_1);
        commentImage3_2 = (ImageView) view.findViewById(R.id.comment_image3_2);
        commentImage3_3 = (ImageView) view.findViewById(R.id.comment_image3_3);
        setImageSize(commentImage3_1);
        setImageSize(commentImage3_2);
        setImageSize(commentImage3_3);
        // The three panel views are shared by both layouts and are switched by the bind methods.
        haveComment = view.findViewById(R.id.have_comment);
        noComment = view.findViewById(R.id.no_comment);
        loadFail = view.findViewById(R.id.load_fail);
        whoseComment2 = (TextView) view.findViewById(R.id.whose_comment2);
        noCommentText = (TextView) view.findViewById(R.id.no_comment_text);
    }

    /**
     * Changes the layout params the view already has from inflation and reapplies them, which
     * turns the thumbnail into an imageSize by imageSize square.
     */
    private void setImageSize(ImageView imageView) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Looks up only the views bindSellerRating uses. The efficiency, consistency and photo fields
     * stay null in this layout.
     */
    private void initSellerViews(View view) {
        whoseComment = (TextView) view.findViewById(R.id.whose_comment);
        commentContent = (TextView) view.findViewById(R.id.comment_content);
        commentStars[0] = (ImageView) view.findViewById(R.id.comment_star1);
        commentStars[1] = (ImageView) view.findViewById(R.id.comment_star2);
        commentStars[2] = (ImageView) view.findViewById(R.id.comment_star3);
        commentStars[3] = (ImageView) view.findViewById(R.id.comment_star4);
        commentStars[4] = (ImageView) view.findViewById(R.id.comment_star5);
        sellerDescription = (TextView) view.findViewById(R.id.seller_description);
        haveComment = view.findViewById(R.id.have_comment);
        noComment = view.findViewById(R.id.no_comment);
        loadFail = view.findViewById(R.id.load_fail);
        whoseComment2 = (TextView) view.findViewById(R.id.whose_comment2);
        noCommentText = (TextView) view.findViewById(R.id.no_comment_text);
    }


    /**
     * Shows up to nine photos in a three-by-three grid, filled row by row. Each thumbnail opens
     * the full list at its own index when tapped.
     */
    private void showPhotos(final ArrayList<String> photos) {
        // When ListUtils reports the list empty, the whole photo area is hidden and no thumbnail
        // is touched.
        if (ListUtils.isEmpty(photos)) {
            commentImageContainer.setVisibility(View.GONE);
            return;
        }
        commentImageContainer.setVisibility(View.VISIBLE);
        // Every slot is hidden first, so binding fewer photos than a previous bind leaves no old
        // thumbnails visible.
        hideImageContainers();
        final Context context = commentImageContainer.getContext();
        // cases fall through so that every photo up to the count is shown
        switch (photos.size()) {
            // Nine photos enters here and falls through all cases. A size above nine matches no
            // case, so the outer container shows with every slot still hidden.
            case 9:
                commentImage3_3.setVisibility(View.VISIBLE);
                // The thumbnail URL is the photo string with the small-image suffix appended.
                // Picasso crops it to the square slot size and shows the placeholder while it
                // loads.
                Picasso.with(context).load(photos.get(8) + OssImageUrls.commentSmallImage()).centerCrop().resize(imageSize, imageSize)
                        .placeholder(R.drawable.small_default_image).into(commentImage3_3);
                commentImage3_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer gets the whole list plus this slot's index, so it can open at
                        // the tapped photo. The index matches the photos.get position used for the
                        // slot.
                        ServiceEvaluateImagesViewActivity.start(context, photos, 8, false);
                    }
                });
            case 8:
                commentImage3_2.setVisibility(View.VISIBLE);
                Picasso.with(context).load(photos.get(7) + OssImageUrls.commentSmallImage()).centerCrop().resize(imageSize, imageSize)
                        .placeholder(R.drawable.small_default_image).into(commentImage3_2);
                commentImage3_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServiceEvaluateImagesViewActivity.start(context, photos, 7, false);
                    }
                });
            case 7:
                commentImage3_1.setVisibility(View.VISIBLE);
                // Row 3 is shown at its first slot, which every size of 7 or more passes through.
                commentImageContainer3.setVisibility(View.VISIBLE);
                Picasso.with(context).load(photos.get(6) + OssImageUrls.commentSmallImage()).centerCrop().resize(imageSize, imageSize)
                        .placeholder(R.drawable.small_default_image).into(commentImage3_1);
                commentImage3_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServiceEvaluateImagesViewActivity.start(context, photos, 6, false);
                    }
                });
            case 6:
                commentImage2_3.setVisibility(View.VISIBLE);
                Picasso.with(context).load(photos.get(5) + OssImageUrls.commentSmallImage()).centerCrop().resize(imageSize, imageSize)
                        .placeholder(R.drawable.small_default_image).into(commentImage2_3);
                commentImage2_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServiceEvaluateImagesViewActivity.start(context, photos, 5, false);
                    }
                });
            case 5:
                commentImage2_2.setVisibility(View.VISIBLE);
                Picasso.with(context).load(photos.get(4) + OssImageUrls.commentSmallImage()).centerCrop().resize(imageSize, imageSize)
                        .placeholder(R.drawable.small_default_image).into(commentImage2_2);
                commentImage2_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServiceEvaluateImagesViewActivity.start(context, photos, 4, false);
                    }
                });
            case 4:
                commentImage2_1.setVisibility(View.VISIBLE);
                // Row 2 is shown at its first slot, which every size of 4 or more passes through.
                commentImageContainer2.setVisibility(View.VISIBLE);
                Picasso.with(context).load(photos.get(3) + OssImageUrls.commentSmallImage()).centerCrop().resize(imageSize, imageSize)
                        .placeholder(R.drawable.small_default_image).into(commentImage2_1);
                commentImage2_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServiceEvaluateImagesViewActivity.start(context, photos, 3, false);
                    }
                });
            case 3:
                commentImage1_3.setVisibility(View.VISIBLE);
                Picasso.with(context).load(photos.get(2) + OssImageUrls.commentSmallImage()).centerCrop().resize(imageSize, imageSize)
                        .placeholder(R.drawable.small_default_image).into(commentImage1_3);
                commentImage1_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServiceEvaluateImagesViewActivity.start(context, photos, 2, false);
                    }
                });
            case 2:
                commentImage1_2.setVisibility(View.VISIBLE);
                Picasso.with(context).load(photos.get(1) + OssImageUrls.commentSmallImage()).centerCrop().resize(imageSize, imageSize)
                        .placeholder(R.drawable.small_default_image).into(commentImage1_2);
                commentImage1_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServiceEvaluateImagesViewActivity.start(context, photos, 1, false);
                    }
                });
            case 1:
                commentImage1_1.setVisibility(View.VISIBLE);
                // Row 1 is shown here, which every size from 1 to 9 passes through.
                commentImageContainer1.setVisibility(View.VISIBLE);
                Picasso.with(context).load(photos.get(0) + OssImageUrls.commentSmallImage()).centerCrop().resize(imageSize, imageSize)
                        .placeholder(R.drawable.small_default_image).into(commentImage1_1);
                commentImage1_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ServiceEvaluateImagesViewActivity.start(context, photos, 0, false);
                    }
                });
            // A size that matches no case lands here and does nothing.
            default:
        }
    }

    /**
     * Resets the grid: hides all three row containers and all nine slots. showPhotos then turns
     * back on only the rows and slots the photo count reaches.
     */
    private void hideImageContainers() {
        commentImageContainer1.setVisibility(View.GONE);
        commentImageContainer2.setVisibility(View.GONE);
        commentImageContainer3.setVisibility(View.GONE);
        commentImage1_1.setVisibility(View.GONE);
        commentImage1_2.setVisibility(View.GONE);
        commentImage1_3.setVisibility(View.GONE);
        commentImage2_1.setVisibility(View.GONE);
        commentImage2_2.setVisibility(View.GONE);
        commentImage2_3.setVisibility(View.GONE);
        commentImage3_1.setVisibility(View.GONE);
        commentImage3_2.setVisibility(View.GONE);
        commentImage3_3.setVisibility(View.GONE);
    }

}

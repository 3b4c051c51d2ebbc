/*
 * Drives a list of user comments, one row per Comment, with each row's views cached in a holder
 * stored as the row's tag. The holder's bindViews must run before bind, because it computes
 * imageSize, which both the thumbnail layout sizes and the image loads use. bind fills the avatar,
 * name, date, text, like state and up to nine thumbnails in a three-by-three grid. Tapping the
 * like area opens login for a signed-out user; otherwise it sends a like-toggle request whose
 * response changes the Comment in place, posts a CommentFavorite event, and redraws the row only
 * if that row still shows the same comment.
 */
package com.evrolio.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrolio.android.R;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.event.comment.CommentFavorite;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.Comment;
import com.evrolio.android.network.result.CommentLikeResult;
import com.evrolio.android.network.subscriber.LifecycleSubscriber;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.activity.ViewCommentImagesActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.util.LoadingManager;
import com.evrolio.android.ui.util.UiUtils;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CommentAdapter2 extends BaseAdapter {
	/**
	 * Held by reference and replaced wholesale by setComments, which also triggers a redraw.
	 */
	private List<Comment> comments;

	public void setComments(List<Comment> comments) {
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override public int getCount() {
		return ListUtils.getSize(comments);
	}

	/**
	 * Returns null only when no list has been set; otherwise an out-of-range position throws from
	 * List.get.
	 */
	@Override public Object getItem(int position) {
		return comments == null ? null : comments.get(position);
	}

	/**
	 * The id is just the position, so ids do not follow a comment when setComments changes the
	 * list order.
	 */
	@Override public long getItemId(int position) {
		return position;
	}

	/**
	 * A row is inflated and given a holder only when nothing is recycled; a recycled row reuses
	 * the holder in its tag. The final position is bound with isLastIndex true so its divider is
	 * hidden.
	 */
	@Override public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView =
					LayoutInflater.from(parent.getContext()).inflate(R.layout.service_comment_item, parent,
					                                                 false);
			CommentViewHolder cvh = new CommentViewHolder();
			cvh.bindViews(convertView);
			convertView.setTag(cvh);
		}
		CommentViewHolder cvh = (CommentViewHolder) convertView.getTag();
		cvh.bind(comments.get(position), position == getCount() - 1);
		return convertView;
	}

	/**
	 * Caches one row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private static class CommentViewHolder {
		private ImageView avatar;
		private TextView userName;
		private TextView timeText;
		private TextView contentText;
		private View likeContainer;
		private ImageView likeIcon;
		private TextView likeText;

		//image
		private View imageGroup;
		private View imageRow1;
		private ImageView image1;
		private ImageView image2;
		private ImageView image3;
		private View imageRow2;
		private ImageView image4;
		private ImageView image5;
		private ImageView image6;
		private View imageRow3;
		private ImageView image7;
		private ImageView image8;
		private ImageView image9;

		/**
		 * Side length in pixels of every thumbnail slot, computed once in bindViews.
		 */
		private int imageSize;
		private View divider;
		/**
		 * The comment this recycled row currently shows, used to drop like responses meant for an
		 * earlier comment.
		 */
		private Comment boundComment;

		/**
		 * Resets all three rows and nine slots to GONE so a recycled row never keeps thumbnails
		 * from the comment it showed before; bindImages then reveals only the slots it needs.
		 */
		private void hideAllImages() {
			imageRow1.setVisibility(View.GONE);
			imageRow2.setVisibility(View.GONE);
			imageRow3.setVisibility(View.GONE);
			image1.setVisibility(View.GONE);
			image2.setVisibility(View.GONE);
			image3.setVisibility(View.GONE);
			image4.setVisibility(View.GONE);
			image5.setVisibility(View.GONE);
			image6.setVisibility(View.GONE);
			image7.setVisibility(View.GONE);
			image8.setVisibility(View.GONE);
			image9.setVisibility(View.GONE);
		}

		/**
		 * Shows the loading indicator, then sends likeComment with the comment's rate id and the
		 * user token. The subscriber is tied to the activity found from userName, cast to
		 * BaseActivity, and both the success and error paths dismiss the indicator.
		 */
		private void voteComment(final View view, final Comment comment) {
			LoadingManager.getInstance().show(UiUtils.findActivity(view));
			HttpManager.getInstance().getApiManagerProxy().likeComment(comment.getRate_id(),
			                                                           UserManager.getInstance().getUserToken())
			           .subscribe(
					           new LifecycleSubscriber((BaseActivity)
							                                                                  UiUtils
									                                                                  .findActivity(userName)) {
						           // A non-null result with isType() true is applied: act "add"
						           // means the comment is now liked, so vote_num goes up by one,
						           // e.g. 4 becomes 5 and the event carries (rate id, true, 5);
						           // any other act lowers it by one and clears the flag. Any other
						           // result only dismisses the indicator.
						           public void handleLikeResult(BaseResult<CommentLikeResult>
						                                                              result) {
							           super.onNext(result);
							           LoadingManager.getInstance().dismiss(UiUtils.findActivity(view));
							           if (result != null && result.isType()) {
								           if (result.getData().getAct().equals("add")) {
									           comment.setVote_num(comment.getVote_num() + 1);
									           comment.setIs_voted(true);
									           EventBus.getDefault().post(new CommentFavorite(comment.getRate_id(), true,
									                                                     comment.getVote_num()));
								           } else {
									           comment.setVote_num(comment.getVote_num() - 1);
									           comment.setIs_voted(false);
									           EventBus.getDefault().post(new CommentFavorite(comment.getRate_id(), false,
									                                                     comment.getVote_num()));
								           }
								           // Reference comparison: if the row has since been
								           // rebound to another comment, the Comment object is
								           // still updated but this row's views are left alone.
								           if (boundComment == comment) {
									           updateLikeState(result.getData().getAct().equals("add"), comment);
								           }
							           }
						           }

						           @Override public void onError(Throwable e) {
							           super.onError(e);
							           LoadingManager.getInstance().dismiss(UiUtils.findActivity(view));
						           }

						           @Override public void onNext(Object data) {
							           handleLikeResult((BaseResult<CommentLikeResult>) data);
						           }
					           } );
		}

		/**
		 * Only a newly voted state plays the like animation. The text is the vote string whenever
		 * voted; when not voted, a zero count shows the fixed prompt label instead of the number.
		 * The colour is blue when voted and grey otherwise.
		 */
		private void updateLikeState(boolean voted, Comment comment) {
			likeIcon.setImageResource(
					voted ? R.drawable.service_detail_like_comment_icon_clicked
							: R.drawable.service_detail_new_comment_favorite_icon);
			if (voted) {
				Animation anim = AnimationUtils.loadAnimation(likeIcon.getContext(),
				                                              R.anim.comment_liked_anim);
				likeIcon.setAnimation(anim);
				anim.start();
			}
			likeText.setText(
					voted ? comment.getVoteString()
							: comment.getVote_num() == 0 ? "点赞" : comment.getVoteString());
			likeText.setTextColor(
					voted ? Color.parseColor("#29a4fb") : Color.parseColor("#9e9e9e"));
		}

		/**
		 * Looks up the grid container, its three rows and nine slots, and forces each slot to the
		 * square imageSize; imageSize must already be set when this runs.
		 */
		private void bindImageViews(View convertView) {
			imageGroup = convertView.findViewById(R.id.comment_image_container);

			//row1
			imageRow1= convertView.findViewById(R.id.comment_image_container1);
			image1 = (ImageView) convertView.findViewById(R.id.comment_image1_1);
			image2 = (ImageView) convertView.findViewById(R.id.comment_image1_2);
			image3 = (ImageView) convertView.findViewById(R.id.comment_image1_3);
			setImageSize(image1);
			setImageSize(image2);
			setImageSize(image3);

			//row2
			imageRow2 = convertView.findViewById(R.id.comment_image_container2);
			image4 = (ImageView) convertView.findViewById(R.id.comment_image2_1);
			image5 = (ImageView) convertView.findViewById(R.id.comment_image2_2);
			image6 = (ImageView) convertView.findViewById(R.id.comment_image2_3);
			setImageSize(image4);
			setImageSize(image5);
			setImageSize(image6);

			//row3
			imageRow3 = convertView.findViewById(R.id.comment_image_container3);
			image7 = (ImageView) convertView.findViewById(R.id.comment_image3_1);
			image8 = (ImageView) convertView.findViewById(R.id.comment_image3_2);
			image9 = (ImageView) convertView.findViewById(R.id.comment_image3_3);
			setImageSize(image7);
			setImageSize(image8);
			setImageSize(image9);
		}

		public void bindViews(View convertView) {
			// Thumbnails share the screen width minus 88dp, split three ways with integer
			// division; for example, a 1080 px screen where dpToPx(88) returns 264 gives 816 / 3 =
			// 272 px per slot.
			int availableScreenWidth = (StringUtils2.getScreenWidth() - StringUtils2.dpToPx(88.0F));
			imageSize = availableScreenWidth / 3;

			avatar = (ImageView) convertView.findViewById(R.id.comment_user_avatar);
			userName = (TextView) convertView.findViewById(R.id.comment_user);
			timeText = (TextView) convertView.findViewById(R.id.comment_time);
			contentText = (TextView) convertView.findViewById(R.id.comment_content);

			likeContainer = convertView.findViewById(R.id.like_container);
			likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
			likeText = (TextView) convertView.findViewById(R.id.like_text);
			divider = convertView.findViewById(R.id.comment_divider);

			bindImageViews(convertView);
		}

		/**
		 * Changes the layout params the inflated view already carries and reapplies them so the
		 * new size takes effect.
		 */
		public void setImageSize(ImageView imageView) {
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			lp.width = imageSize;
			lp.height = imageSize;
			imageView.setLayoutParams(lp);
		}

		/**
		 * The avatar URL is the buyer's face URL with the OSS face suffix appended. Every bind
		 * resets the divider, listener, like state and images, so nothing from a previous comment
		 * survives recycling.
		 */
		public void bind(final Comment comment, boolean isLastIndex) {
			boundComment = comment;
			if (isLastIndex) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}
			com.squareup.picasso.Picasso.with(avatar.getContext())
			       .load(
					       comment.getBuyer().getFace() + OssImageUrls.serviceRateUserFace())
			       .into(avatar);
			userName.setText(comment.getBuyer().getNickname());
			Calendar calendar = Calendar.getInstance();
			// rate_time is in seconds, so it is scaled to milliseconds; the 1000L literal keeps
			// the product in long.
			calendar.setTimeInMillis(comment.getRate_time() * 1000L);
			// Calendar.MONTH is zero-based, so one is added before padding; for example, index 2
			// is written as month 3 via formatTwoDigits.
			int month = calendar.get(Calendar.MONTH) + 1;
			int date = calendar.get(Calendar.DAY_OF_MONTH);
			timeText.setText(calendar.get(Calendar.YEAR) + "-" + StringUtils2.formatTwoDigits(month) + "-"
					                 + StringUtils2.formatTwoDigits(date));
			contentText.setText(comment.getComment().trim());
			// The listener captures this bind's comment and is replaced on every bind, so a tap
			// always acts on the comment currently shown. A signed-out user is sent to login and
			// no request is made.
			likeContainer.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (!UserManager.getInstance().isLoggedIn()) {
						StringUtils2.startLogin(UiUtils.findActivity(v));
						return;
					}
					voteComment(v, comment);
				}
			});
			updateLikeState(comment.is_voted(), comment);
			bindImages(comment.getPhoto_list(), comment.getComment());
		}

		/**
		 * The switch enters at the image count and falls through every lower case, so N images
		 * fill slots N down to 1. For example, 5 images run cases 5 to 1, which shows slots 1 to 5
		 * and rows 1 and 2 while row 3 stays hidden. Each thumbnail loads the small-image URL, is
		 * centre-cropped to an imageSize square with a placeholder, and opens
		 * ViewCommentImagesActivity with the full list, its zero-based index and the comment text.
		 */
		public void bindImages(final ArrayList<String> images, final String comment) {
			if (ListUtils.isEmpty(images)) {
				imageGroup.setVisibility(View.GONE);
			} else {
				//初始化不可见
				imageGroup.setVisibility(View.VISIBLE);
				hideAllImages();

				final Context context = imageGroup.getContext();
				// more than nine images: nothing is shown
				switch (images.size()) {
					// No break statements anywhere in this switch: every case falls through to the
					// ones below it.
					case 9:
						image9.setVisibility(View.VISIBLE);
						com.squareup.picasso.Picasso.with(context)
						       .load(
								       images.get(8) + OssImageUrls.commentSmallImage())
						       .centerCrop()
						       .resize(imageSize, imageSize)
						       .placeholder(R.drawable.small_default_image)
						       .into(image9);
						image9.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								ViewCommentImagesActivity.start(context, images, 8, comment);
							}
						});
					case 8:
						image8.setVisibility(View.VISIBLE);
						com.squareup.picasso.Picasso.with(context)
						       .load(
								       images.get(7) + OssImageUrls.commentSmallImage())
						       .centerCrop()
						       .resize(imageSize, imageSize)
						       .placeholder(R.drawable.small_default_image)
						       .into(image8);
						image8.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								ViewCommentImagesActivity.start(context, images, 7, comment);
							}
						});
					case 7:
						image7.setVisibility(View.VISIBLE);
						// Each row is made visible in the case for its first slot (7, 4, 1), which
						// every larger count also passes through.
						imageRow3.setVisibility(View.VISIBLE);
						com.squareup.picasso.Picasso.with(context)
						       .load(
								       images.get(6) + OssImageUrls.commentSmallImage())
						       .centerCrop()
						       .resize(imageSize, imageSize)
						       .placeholder(R.drawable.small_default_image)
						       .into(image7);
						image7.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								ViewCommentImagesActivity.start(context, images, 6, comment);
							}
						});
					case 6:
						image6.setVisibility(View.VISIBLE);
						com.squareup.picasso.Picasso.with(context)
						       .load(
								       images.get(5) + OssImageUrls.commentSmallImage())
						       .centerCrop()
						       .resize(imageSize, imageSize)
						       .placeholder(R.drawable.small_default_image)
						       .into(image6);
						image6.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								ViewCommentImagesActivity.start(context, images, 5, comment);
							}
						});
					case 5:
						image5.setVisibility(View.VISIBLE);
						com.squareup.picasso.Picasso.with(context)
						       .load(
								       images.get(4) + OssImageUrls.commentSmallImage())
						       .centerCrop()
						       .resize(imageSize, imageSize)
						       .placeholder(R.drawable.small_default_image)
						       .into(image5);
						image5.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								ViewCommentImagesActivity.start(context, images, 4, comment);
							}
						});
					case 4:
						image4.setVisibility(View.VISIBLE);
						imageRow2.setVisibility(View.VISIBLE);
						com.squareup.picasso.Picasso.with(context)
						       .load(
								       images.get(3) + OssImageUrls.commentSmallImage())
						       .centerCrop()
						       .resize(imageSize, imageSize)
						       .placeholder(R.drawable.small_default_image)
						       .into(image4);
						image4.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								ViewCommentImagesActivity.start(context, images, 3, comment);
							}
						});
					case 3:
						image3.setVisibility(View.VISIBLE);
						com.squareup.picasso.Picasso.with(context)
						       .load(
								       images.get(2) + OssImageUrls.commentSmallImage())
						       .centerCrop()
						       .resize(imageSize, imageSize)
						       .placeholder(R.drawable.small_default_image)
						       .into(image3);
						image3.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								ViewCommentImagesActivity.start(context, images, 2, comment);
							}
						});
					case 2:
						image2.setVisibility(View.VISIBLE);
						com.squareup.picasso.Picasso.with(context)
						       .load(
								       images.get(1) + OssImageUrls.commentSmallImage())
						       .centerCrop()
						       .resize(imageSize, imageSize)
						       .placeholder(R.drawable.small_default_image)
						       .into(image2);
						image2.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								ViewCommentImagesActivity.start(context, images, 1, comment);
							}
						});
					case 1:
						image1.setVisibility(View.VISIBLE);
						imageRow1.setVisibility(View.VISIBLE);
						com.squareup.picasso.Picasso.with(context)
						       .load(
								       images.get(0) + OssImageUrls.commentSmallImage())
						       .centerCrop()
						       .resize(imageSize, imageSize)
						       .placeholder(R.drawable.small_default_image)
						       .into(image1);
						image1.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								ViewCommentImagesActivity.start(context, images, 0, comment);
							}
						});
				}
			}
		}
	}
}

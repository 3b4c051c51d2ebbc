package com.evrolio.android.ui.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.evrolio.android.R;
import com.evrolio.android.event.message.MessageCountChangeEvent;
import com.evrolio.android.network.result.CustomerService;
import com.evrolio.android.network.result.MessageInitInfo;
import com.evrolio.android.nim.cache.UserInfoCache;
import com.evrolio.android.nim.ui.activity.ChatActivity;
import com.evrolio.android.oss.OssImageUrls;
import com.evrolio.android.ui.activity.ActivityNotificationActivity;
import com.evrolio.android.ui.activity.SystemNotificationActivity;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.widget.SwipeListView;
import com.evrolio.android.util.StringUtils2;
import com.evrolio.android.util.TimeUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Home message list. Position 0 is a fixed header holding the customer service, system
 * notification and activity notification entries. Every later position shows one entry of release,
 * so the count is always release size plus one, even when release is null or empty.
 */
public class MessageListAdapter extends BaseAdapter{
    /**
     * These are the rows of the list. setContacts sorts them newest first in place. recentContacts
     * is used only to pick the header's latest contact.
     */
    private List<RecentContact> release;
    private CustomerService customerService;
    private MessageInitInfo messageInitInfo;
    private List<RecentContact> recentContacts;
    private RecentContact latestContact = null;
    /**
     * Main-looper handler for the one-shot timers that refresh relative times. The posted
     * runnables write to views, so they have to run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Redraws the whole list whenever cached user info changes, so rows bound before a name or
     * avatar was cached pick it up.
     */
    private UserInfoCache.UserInfoChangeListener userInfoListener = new UserInfoCache.UserInfoChangeListener() {
        @Override
        public void onUserInfoChanged(List<NimUserInfo> list) {
            notifyDataSetChanged();
        }
    };
    /**
     * Registers with the UserInfoCache singleton. release() is what undoes this registration.
     */
    public MessageListAdapter() {
        super();
        UserInfoCache.getInstance().addUserInfoChangeListener(userInfoListener);
    }

    // Newest conversations first
    private void sortContacts() {
        // Sorts the list the caller passed in, not a copy, so the caller's list is reordered too.
        // Null or empty lists are left alone.
        if (!ListUtils.isEmpty(release)) {
            Collections.sort(release, new Comparator<RecentContact>() {
                private int compareTime(RecentContact r1, RecentContact r2) {
                    // Only the sign of the difference is returned, because casting a long
                    // difference to int could overflow and flip the order. For r1 at 1000 and r2
                    // at 5000 the difference is 4000, and 1 places r1 after r2.
                    long time = r2.getTime() - r1.getTime();
                    if (time == 0) {
                        return 0;
                    }
                    return time > 0 ? 1 : -1;
                }

                @Override
                public int compare(RecentContact o1, RecentContact o2) {
                    return compareTime(o1, o2);
                }
            });
        }
    }

    /**
     * Keeps the contact with the greatest time. On a tie the one earlier in the list stays. Null
     * or empty input leaves latestContact null, which blanks the header's last message and hides
     * its time.
     */
    private void findLatestContact() {
        latestContact = null;
        if (!ListUtils.isEmpty(recentContacts)) {
            for (RecentContact recentContact : recentContacts) {
                if (latestContact == null) {
                    latestContact = recentContact;
                } else if (latestContact.getTime() < recentContact.getTime()) {
                    latestContact = recentContact;
                }
            }
        }
    }

    /**
     * Unregisters the listener added in the constructor.
     */
    public void release() {
        UserInfoCache.getInstance().removeUserInfoChangeListener(userInfoListener);
    }

    /**
     * Removes the contact only from release. recentContacts and latestContact stay as setContacts
     * left them, so the header keeps showing its last message until the next setContacts.
     */
    public void removeContact(RecentContact recentContact) {
        release.remove(recentContact);
        notifyDataSetChanged();
    }

    /**
     * Does not redraw, because the value is read only when the customer service entry is clicked.
     * A click before it is set opens nothing.
     */
    public void setCustomerService(CustomerService customerService) {
        this.customerService = customerService;
    }

    public void setMessageInitInfo(MessageInitInfo messageInitInfo) {
        this.messageInitInfo = messageInitInfo;
        notifyDataSetChanged();
    }

    /**
     * Order matters here. release is sorted before the redraw, and latestContact has to be
     * recomputed from the new recentContacts before getView reads it.
     */
    public void setContacts(List<RecentContact> release, List<RecentContact> recentContacts) {
        this.release = release;
        sortContacts();
        this.recentContacts = recentContacts;
        findLatestContact();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The extra position is the header, which is present even when there are no contacts.
        return ListUtils.size(release) + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header has no item and yields null. Rows map to release index position minus one.
        return position == 0 ? null : ListUtils.getItem(release, position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 is a conversation row. The same values are stored under
        // swipe_list_item_view_type so recycled views can be told apart.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            MessageItemHolder.SystemHolder viewHolder = null;
            // Any recycled view not tagged as a row is reused as the header. Otherwise a new
            // header is inflated.
            if (convertView != null && (Integer) convertView.getTag(R.id.swipe_list_item_view_type) != 1) {
                viewHolder = (MessageItemHolder.SystemHolder)convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_message_system_region,
                        parent, false);
                // The header is tagged with should_scroll false and view type 0. Row views are
                // tagged type 1.
                convertView.setTag(R.id.swipe_list_item_should_scroll, false);
                convertView.setTag(R.id.swipe_list_item_view_type, 0);
                viewHolder = new MessageItemHolder.SystemHolder();
                viewHolder.customerServiceView = convertView.findViewById(R.id.customer_service);
                viewHolder.systemNotificationView = convertView.findViewById(R.id.system_notification);
                viewHolder.systemNotificationTime = (TextView) convertView.findViewById(R.id.system_notification_time);
                viewHolder.systemNotificationLast = (TextView) convertView.findViewById(R.id.system_notification_last);
                viewHolder.activityNotificationView = convertView.findViewById(R.id.activity_notification);
                viewHolder.activityNotificationTime =
                        (TextView) convertView.findViewById(R.id.activity_notification_time);
                viewHolder.activityNotificationLast = (TextView) convertView.findViewById(R.id.activity_notification_last);

                viewHolder.customerServiceLastMessage = (TextView) convertView.findViewById(R.id.customer_service_last_message);
                viewHolder.customerServiceLastTime = (TextView) convertView.findViewById(R.id.customer_service_last_message_time);
                viewHolder.newMessageIcon = (ImageView) convertView.findViewById(R.id.new_message_icon);
                viewHolder.newMessageText = (TextView) convertView.findViewById(R.id.new_message_text);

                viewHolder.systemNewMessageIcon = (ImageView) convertView.findViewById(R.id.system_new_message_icon);
                viewHolder.systemNewMessageText = (TextView) convertView.findViewById(R.id.system_new_message_text);
                viewHolder.activityNewMessageIcon = (ImageView) convertView.findViewById(R.id.activity_new_message_icon);
                viewHolder.activityNewMessageText = (TextView) convertView.findViewById(R.id.activity_new_message_text);

                convertView.setTag(viewHolder);
            }
            // Listeners are reattached on every bind and capture this holder, so the badges they
            // hide belong to the view currently shown.
            final MessageItemHolder.SystemHolder finalViewHolder = viewHolder;
            viewHolder.customerServiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MessageListAdapter.this.customerService != null) {
                        Intent intent = new Intent(parent.getContext(), ChatActivity.class);
                        intent.putExtra("identify", MessageListAdapter.this.customerService.getAccid());
                        parent.getContext().startActivity(intent);
                    }
                }
            });
            viewHolder.systemNotificationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the system count locally and passes an event carrying system count 0
                    // and the unchanged activity count. The notification screen is started even
                    // when there are no unread stats.
                    if (messageInitInfo != null && messageInitInfo.getUnread_stats() != null) {
                        messageInitInfo.getUnread_stats().setSystem_num(0);
                        EventBus.getDefault().post(new MessageCountChangeEvent(0, messageInitInfo.getUnread_stats().getSpread_num()));
                        finalViewHolder.systemNewMessageIcon.setVisibility(View.INVISIBLE);
                        finalViewHolder.systemNewMessageText.setVisibility(View.INVISIBLE);
                    }
                    SystemNotificationActivity.start(v.getContext());
                }
            });
            viewHolder.activityNotificationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the system entry: the activity count is cleared and the system count
                    // is carried over unchanged.
                    if (messageInitInfo != null && messageInitInfo.getUnread_stats() != null) {
                        messageInitInfo.getUnread_stats().setSpread_num(0);
                        EventBus.getDefault().post(new MessageCountChangeEvent(messageInitInfo.getUnread_stats().getSystem_num(), 0));
                        finalViewHolder.activityNewMessageIcon.setVisibility(View.INVISIBLE);
                        finalViewHolder.activityNewMessageText.setVisibility(View.INVISIBLE);
                    }
                    ActivityNotificationActivity.start(v.getContext());
                }
            });


            // Times younger than a minute (or in the future) get refreshed once the minute has passed
            final long now = System.currentTimeMillis();
            if (messageInitInfo != null && messageInitInfo.getLastest_message() != null
                    && messageInitInfo.getLastest_message().getSystem() != null) {
                viewHolder.systemNotificationTime.setVisibility(View.VISIBLE);
                viewHolder.systemNotificationLast.setVisibility(View.VISIBLE);
                viewHolder.systemNotificationTime.setText(
                        TimeUtil.formatRelativeDate(messageInitInfo.getLastest_message().getSystem().getSend_time() * 1000L));

                // send_time is in seconds, so it is multiplied by 1000 before comparing with
                // currentTimeMillis. If the time is at least a minute old, any pending refresher
                // is cancelled and none is scheduled.
                if (messageInitInfo.getLastest_message().getSystem().getSend_time() * 1000L <= now &&
                        now - messageInitInfo.getLastest_message().getSystem().getSend_time() * 1000L >= 60 * 1000) {
                    if (systemTimeRefresher != null) {
                        handler.removeCallbacks(systemTimeRefresher);
                    }
                    systemTimeRefresher = null;
                } else {
                    // Cancels the old refresher before replacing it, so at most one system
                    // refresher is ever pending.
                    if (systemTimeRefresher != null) {
                        handler.removeCallbacks(systemTimeRefresher);
                    }

                    // This is one-shot and does not reschedule itself. It reads messageInitInfo
                    // when it runs, so a replaced info shows its own time. Clearing the field lets
                    // the next bind schedule again.
                    systemTimeRefresher = new Runnable() {
                        @Override
                        public void run() {
                            if (messageInitInfo != null) {
                                finalViewHolder.systemNotificationTime.setText(
                                        TimeUtil.formatRelativeDate(messageInitInfo.getLastest_message()
                                                .getSystem().getSend_time() * 1000L));
                            }
                            systemTimeRefresher = null;
                        }
                    };

                    // Fires one second after the time turns a minute old. Sent 20 s ago: 60000 -
                    // 20000 + 1000 = 41000 ms. A time 5 s in the future gives 60000 + 5000 + 1000
                    // = 66000 ms.
                    handler.postDelayed(systemTimeRefresher, 60 * 1000 -
                            (now - messageInitInfo.getLastest_message().getSystem().getSend_time() * 1000L) + 1000);
                }
                viewHolder.systemNotificationLast.setText(messageInitInfo.getLastest_message().getSystem().getTitle());
            } else {
                viewHolder.systemNotificationTime.setVisibility(View.INVISIBLE);
                viewHolder.systemNotificationLast.setVisibility(View.INVISIBLE);
            }
            if (messageInitInfo != null && messageInitInfo.getLastest_message() != null
                    && messageInitInfo.getLastest_message().getSpread() != null) {
                viewHolder.activityNotificationTime.setVisibility(View.VISIBLE);
                viewHolder.activityNotificationLast.setVisibility(View.VISIBLE);
                viewHolder.activityNotificationTime.setText(
                        TimeUtil.formatRelativeDate(messageInitInfo.getLastest_message().getSpread().getSend_time() * 1000L));
                // Same timing rules as the system entry, using its own refresher field.
                if (messageInitInfo.getLastest_message().getSpread().getSend_time() * 1000L <= now &&
                        now - messageInitInfo.getLastest_message().getSpread().getSend_time() * 1000L >= 60 * 1000) {
                    if (spreadTimeRefresher != null) {
                        handler.removeCallbacks(spreadTimeRefresher);
                    }
                    spreadTimeRefresher = null;
                } else {
                    if (spreadTimeRefresher != null) {
                        handler.removeCallbacks(spreadTimeRefresher);
                    }

                    spreadTimeRefresher = new Runnable() {
                        @Override
                        public void run() {
                            if (messageInitInfo != null) {
                                finalViewHolder.activityNotificationTime.setText(
                                        TimeUtil.formatRelativeDate(messageInitInfo.getLastest_message()
                                                .getSpread().getSend_time() * 1000L));
                            }
                            spreadTimeRefresher = null;
                        }
                    };

                    handler.postDelayed(spreadTimeRefresher, 60 * 1000 -
                            (now - messageInitInfo.getLastest_message().getSpread().getSend_time() * 1000L) + 1000);
                }
                viewHolder.activityNotificationLast.setText(messageInitInfo.getLastest_message().getSpread().getTitle());
            } else {
                viewHolder.activityNotificationTime.setVisibility(View.INVISIBLE);
                viewHolder.activityNotificationLast.setVisibility(View.INVISIBLE);
            }
            // Shows the newest entry of recentContacts as found by findLatestContact. Its time is
            // already in milliseconds.
            if (latestContact != null) {
                viewHolder.customerServiceLastMessage.setText(latestContact.getContent());
                viewHolder.customerServiceLastTime.setVisibility(View.VISIBLE);
                viewHolder.customerServiceLastTime.setText(TimeUtil.formatRelativeDate(latestContact.getTime()));
                if (latestContact.getTime() <= now &&
                        now - latestContact.getTime() >= 60 * 1000) {
                    if (contactTimeRefresher != null) {
                        handler.removeCallbacks(contactTimeRefresher);
                    }

                    contactTimeRefresher = null;
                } else {
                    if (contactTimeRefresher != null) {
                        handler.removeCallbacks(contactTimeRefresher);
                    }

                    contactTimeRefresher = new Runnable() {
                        @Override
                        public void run() {
                            if (latestContact != null) {
                                finalViewHolder.customerServiceLastTime.setText(
                                        TimeUtil.formatRelativeDate(latestContact.getTime()));
                            }
                            contactTimeRefresher = null;
                        }
                    };

                    // Same delay formula as above, without the seconds-to-milliseconds conversion.
                    handler.postDelayed(contactTimeRefresher, 60 * 1000 -
                            (now - latestContact.getTime()) + 1000);
                }
            } else {
                // GONE rather than INVISIBLE, so the time takes no space when there is no contact.
                viewHolder.customerServiceLastMessage.setText("");
                viewHolder.customerServiceLastTime.setVisibility(View.GONE);
            }

            // Counts up to 99 show the number on a 16 dp icon with a 4 dp right margin. Above 99,
            // a 24 dp icon shows max_message_count with no margin. The layout params are cast to
            // FrameLayout's, so the badge views must sit in a FrameLayout.
            if (messageInitInfo != null && messageInitInfo.getUnread_stats() != null
                    && messageInitInfo.getUnread_stats().getSystem_num() > 0) {
                viewHolder.systemNewMessageIcon.setVisibility(View.VISIBLE);
                viewHolder.systemNewMessageText.setVisibility(View.VISIBLE);
                if (messageInitInfo.getUnread_stats().getSystem_num() <= 99) {
                    FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) viewHolder.systemNewMessageIcon.getLayoutParams();
                    iconLayoutParams.width = StringUtils2.dpToPx(16);
                    viewHolder.systemNewMessageIcon.setImageResource(R.drawable.new_message_icon);
                    viewHolder.systemNewMessageIcon.setLayoutParams(iconLayoutParams);
                    FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) viewHolder.systemNewMessageText.getLayoutParams();
                    textLayoutParams.rightMargin = StringUtils2.dpToPx(4);
                    viewHolder.systemNewMessageText.setLayoutParams(textLayoutParams);
                    viewHolder.systemNewMessageText.setText(String.valueOf(messageInitInfo.getUnread_stats().getSystem_num()));
                } else {
                    FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) viewHolder.systemNewMessageIcon.getLayoutParams();
                    iconLayoutParams.width = StringUtils2.dpToPx(24);
                    viewHolder.systemNewMessageIcon.setImageResource(R.drawable.new_message_more_icon);
                    viewHolder.systemNewMessageIcon.setLayoutParams(iconLayoutParams);
                    FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) viewHolder.systemNewMessageText.getLayoutParams();
                    textLayoutParams.rightMargin = 0;
                    viewHolder.systemNewMessageText.setLayoutParams(textLayoutParams);
                    viewHolder.systemNewMessageText.setText(R.string.max_message_count);
                }
            } else {
                viewHolder.systemNewMessageIcon.setVisibility(View.INVISIBLE);
                viewHolder.systemNewMessageText.setVisibility(View.INVISIBLE);
            }

            // Same badge rules, applied to the activity count.
            if (messageInitInfo != null && messageInitInfo.getUnread_stats() != null &&
                    messageInitInfo.getUnread_stats().getSpread_num() > 0) {
                viewHolder.activityNewMessageIcon.setVisibility(View.VISIBLE);
                viewHolder.activityNewMessageText.setVisibility(View.VISIBLE);
                if (messageInitInfo.getUnread_stats().getSpread_num() <= 99) {
                    FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) viewHolder.activityNewMessageIcon.getLayoutParams();
                    iconLayoutParams.width = StringUtils2.dpToPx(16);
                    viewHolder.activityNewMessageIcon.setImageResource(R.drawable.new_message_icon);
                    viewHolder.activityNewMessageIcon.setLayoutParams(iconLayoutParams);
                    FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) viewHolder.activityNewMessageText.getLayoutParams();
                    textLayoutParams.rightMargin = StringUtils2.dpToPx(4);
                    viewHolder.activityNewMessageText.setLayoutParams(textLayoutParams);
                    viewHolder.activityNewMessageText.setText(String.valueOf(messageInitInfo.getUnread_stats().getSpread_num()));
                } else {
                    FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) viewHolder.activityNewMessageIcon.getLayoutParams();
                    iconLayoutParams.width = StringUtils2.dpToPx(24);
                    viewHolder.activityNewMessageIcon.setImageResource(R.drawable.new_message_more_icon);
                    viewHolder.activityNewMessageIcon.setLayoutParams(iconLayoutParams);
                    FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) viewHolder.activityNewMessageText.getLayoutParams();
                    textLayoutParams.rightMargin = 0;
                    viewHolder.activityNewMessageText.setLayoutParams(textLayoutParams);
                    viewHolder.activityNewMessageText.setText(R.string.max_message_count);
                }
            } else {
                viewHolder.activityNewMessageIcon.setVisibility(View.INVISIBLE);
                viewHolder.activityNewMessageText.setVisibility(View.INVISIBLE);
            }

            // Same badge rules, applied to the latest contact's unread count.
            if (latestContact != null && latestContact.getUnreadCount() > 0) {
                viewHolder.newMessageIcon.setVisibility(View.VISIBLE);
                viewHolder.newMessageText.setVisibility(View.VISIBLE);
                if (latestContact.getUnreadCount() <= 99) {
                    FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) viewHolder.newMessageIcon.getLayoutParams();
                    iconLayoutParams.width = StringUtils2.dpToPx(16);
                    viewHolder.newMessageIcon.setImageResource(R.drawable.new_message_icon);
                    viewHolder.newMessageIcon.setLayoutParams(iconLayoutParams);
                    FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) viewHolder.newMessageText.getLayoutParams();
                    textLayoutParams.rightMargin = StringUtils2.dpToPx(4);
                    viewHolder.newMessageText.setLayoutParams(textLayoutParams);
                    viewHolder.newMessageText.setText(String.valueOf(latestContact.getUnreadCount()));
                } else {
                    FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) viewHolder.newMessageIcon.getLayoutParams();
                    iconLayoutParams.width = StringUtils2.dpToPx(24);
                    viewHolder.newMessageIcon.setImageResource(R.drawable.new_message_more_icon);
                    viewHolder.newMessageIcon.setLayoutParams(iconLayoutParams);
                    FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) viewHolder.newMessageText.getLayoutParams();
                    textLayoutParams.rightMargin = 0;
                    viewHolder.newMessageText.setLayoutParams(textLayoutParams);
                    viewHolder.newMessageText.setText(R.string.max_message_count);
                }
            } else {
                viewHolder.newMessageIcon.setVisibility(View.INVISIBLE);
                viewHolder.newMessageText.setVisibility(View.INVISIBLE);
            }
        } else {
            MessageItemHolder viewHolder = null;
            // Only views tagged as rows are reused here. parent is cast to SwipeListView, so this
            // adapter works only inside one. A recycled row goes through resetSwipe before it is
            // rebound.
            if (convertView != null && (Integer) convertView.getTag(R.id.swipe_list_item_view_type) == 1) {
                ((SwipeListView) parent).resetSwipe(convertView);
                viewHolder = (MessageItemHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_message_list_item,
                        parent, false);
                convertView.setTag(R.id.swipe_list_item_view_type, 1);
                viewHolder = new MessageItemHolder();
                viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.user_avatar);
                viewHolder.verifiedIcon = (ImageView) convertView.findViewById(R.id.user_verified);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.user_name);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.last_message_time);
                viewHolder.lastMessageText = (TextView) convertView.findViewById(R.id.last_message);
                viewHolder.deleteText = (TextView) convertView.findViewById(R.id.delete_conversion);
                viewHolder.newMessageIcon = (ImageView) convertView.findViewById(R.id.new_message_icon);
                viewHolder.newMessageText = (TextView) convertView.findViewById(R.id.new_message_text);
                viewHolder.topDivider = convertView.findViewById(R.id.top_divider);
                convertView.setTag(viewHolder);
            }
            // Position 1 maps to release index 0, which is the only row that shows the top
            // divider.
            if (release != null) {
                viewHolder.bind(release.get(position - 1), this, handler,
                        position - 1 == 0);
            }
        }
        return convertView;
    }

    /**
     * One pending refresher per header entry. The header is a single view, so fields on the
     * adapter are enough.
     */
    private Runnable systemTimeRefresher = null;
    private Runnable spreadTimeRefresher = null;
    private Runnable contactTimeRefresher = null;

    /**
     * Row holder. refreshRunnable lives on the holder because holders are recycled. Cancelling it
     * on rebind stops a timer for a previous contact from writing into this row.
     */
    private static class MessageItemHolder {
        private ImageView avatarView;
        private ImageView verifiedIcon;
        private TextView nameText;
        private TextView timeText;

        private TextView lastMessageText;
        private TextView deleteText;
        private ImageView newMessageIcon;
        private TextView newMessageText;
        private View topDivider;

        private Runnable refreshRunnable;

        /**
         * Binds one conversation to this row. topHome is true only for the first row.
         */
        private void bind(final RecentContact recentContact, final MessageListAdapter adapter, Handler handler,
                          boolean topHome) {
            if (topHome) {
                topDivider.setVisibility(View.VISIBLE);
            } else {
                topDivider.setVisibility(View.GONE);
            }

            // User info may not be cached yet. Name and avatar then fall back to empty text and
            // the default drawable until the change listener triggers a redraw.
            UserInfo userInfo = UserInfoCache.getInstance().getUserInfo(recentContact.getContactId(), null);

            if (userInfo != null && !StringUtils2.isEmpty(userInfo.getAvatar())) {
                com.squareup.picasso.Picasso.with(avatarView.getContext()).load(userInfo.getAvatar() + OssImageUrls.editUserInfoUserFace())
                        .placeholder(R.drawable.square_user_defaule_avatar).into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.square_user_defaule_avatar);
            }

            if (userInfo != null && !StringUtils2.isEmpty(userInfo.getName())) {
                nameText.setText(userInfo.getName());
            } else {
                nameText.setText("");
            }

            timeText.setText(TimeUtil.formatRelativeDate(recentContact.getTime()));
            final long now = System.currentTimeMillis();
            // RecentContact time is in milliseconds. A time at least a minute old needs no
            // refresh, so any pending one is cancelled.
            if (recentContact.getTime() <= now &&
                    now - recentContact.getTime() >= 60 * 1000) {
                if (refreshRunnable != null) {
                    handler.removeCallbacks(refreshRunnable);
                }

                refreshRunnable = null;
            } else {
                if (refreshRunnable != null) {
                    handler.removeCallbacks(refreshRunnable);
                }

                refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        timeText.setText(TimeUtil.formatRelativeDate(recentContact.getTime()));
                        refreshRunnable = null;
                    }
                };

                // A future time waits a flat minute instead of using the formula. Otherwise, for a
                // message sent 45 s ago: 60000 - 45000 + 1000 = 16000 ms.
                if (now < recentContact.getTime()) {
                    handler.postDelayed(refreshRunnable, 60 * 1000);
                } else {
                    handler.postDelayed(refreshRunnable, 60 * 1000 -
                            (now - recentContact.getTime()) + 1000);
                }
            }
            lastMessageText.setText(recentContact.getContent());
            // Deletes through both MsgService calls, then drops the row locally without waiting
            // for any result.
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NIMClient.getService(MsgService.class).deleteRecentContact2(recentContact.getContactId(), SessionTypeEnum.P2P);
                    NIMClient.getService(MsgService.class).deleteRecentContact(recentContact);

                    adapter.removeContact(recentContact);
                }
            });

            if (recentContact.getUnreadCount() > 0) {
                newMessageIcon.setVisibility(View.VISIBLE);
                newMessageText.setVisibility(View.VISIBLE);
                if (recentContact.getUnreadCount() <= 99) {
                    FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) newMessageIcon.getLayoutParams();
                    iconLayoutParams.width = StringUtils2.dpToPx(16);
                    newMessageIcon.setImageResource(R.drawable.new_message_icon);
                    newMessageIcon.setLayoutParams(iconLayoutParams);
                    FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) newMessageText.getLayoutParams();
                    textLayoutParams.rightMargin = StringUtils2.dpToPx(4);
                    newMessageText.setLayoutParams(textLayoutParams);
                    newMessageText.setText(String.valueOf(recentContact.getUnreadCount()));
                } else {
                    FrameLayout.LayoutParams iconLayoutParams = (FrameLayout.LayoutParams) newMessageIcon.getLayoutParams();
                    iconLayoutParams.width = StringUtils2.dpToPx(24);
                    newMessageIcon.setImageResource(R.drawable.new_message_more_icon);
                    newMessageIcon.setLayoutParams(iconLayoutParams);
                    FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) newMessageText.getLayoutParams();
                    textLayoutParams.rightMargin = 0;
                    newMessageText.setLayoutParams(textLayoutParams);
                    newMessageText.setText(R.string.max_message_count);
                }
            } else {
                newMessageIcon.setVisibility(View.INVISIBLE);
                newMessageText.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Views of the fixed header, with one instance per inflated header.
         */
        private static class SystemHolder {
            private View customerServiceView;
            private TextView customerServiceLastMessage;
            private TextView customerServiceLastTime;
            private ImageView newMessageIcon;
            private TextView newMessageText;

            private View systemNotificationView;
            private TextView systemNotificationTime;
            private TextView systemNotificationLast;

            private View activityNotificationView;
            private TextView activityNotificationTime;
            private TextView activityNotificationLast;

            private ImageView systemNewMessageIcon;
            private TextView systemNewMessageText;
            private ImageView activityNewMessageIcon;
            private TextView activityNewMessageText;
        }
    }
}

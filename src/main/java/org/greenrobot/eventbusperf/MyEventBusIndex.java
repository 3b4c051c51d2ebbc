/*
 * Supplies EventBus with a precomputed table of subscriber handlers, so registering an object can
 * look its handlers up by class instead of scanning its methods. A static initializer builds one
 * SimpleSubscriberInfo per subscriber class and stores it in a shared map through putIndex. Each
 * entry lists handler method names, the event type each takes and the thread it runs on. Once
 * class initialization ends, the map is only read, and getSubscriberInfo answers EventBus's
 * per-class queries from it. The table takes effect only when the index is added to the EventBus
 * builder; a class it does not list gets null.
 */
package org.greenrobot.eventbusperf;

import com.evrolio.android.event.comment.CommentFavorite;
import com.evrolio.android.event.comment.CommentRefreshEvent;
import com.evrolio.android.event.deposit.DepositWithdrawEvent;
import com.evrolio.android.event.favorite.ServiceFavoriteCountChangedEvent;
import com.evrolio.android.event.favorite.ShopFavoriteChangeEvent;
import com.evrolio.android.event.history.DeleteHistoryEvent;
import com.evrolio.android.event.login.LoginEvent;
import com.evrolio.android.event.message.MessageCountChangeEvent;
import com.evrolio.android.event.network.NetworkStateEvent;
import com.evrolio.android.event.notification.NewNotificationEvent;
import com.evrolio.android.event.order.ChangePriceEvent;
import com.evrolio.android.event.order.CheckoutOrderEvent;
import com.evrolio.android.event.order.ConfirmReceiveGoodsEvent;
import com.evrolio.android.event.order.OrderConfirmFinishEvent;
import com.evrolio.android.event.order.OrderReceiveEvent;
import com.evrolio.android.event.order.PayEvent;
import com.evrolio.android.event.order.RatedEvent;
import com.evrolio.android.event.order.ShutdownOrderEvent;
import com.evrolio.android.event.order.refund.AgreeRefundEvent;
import com.evrolio.android.event.order.refund.ApplyInterveneEvent;
import com.evrolio.android.event.order.refund.ApplyRefundEvent;
import com.evrolio.android.event.order.refund.CancelRefundEvent;
import com.evrolio.android.event.order.refund.ChangeRefundAmountEvent;
import com.evrolio.android.event.order.refund.DisagreeRefundEvent;
import com.evrolio.android.event.order.refund.RefundChangedEvent;
import com.evrolio.android.event.proof.ProofUploadProgressChanged;
import com.evrolio.android.event.service.ReportEvent;
import com.evrolio.android.event.service.ServiceOffShelfEvent;
import com.evrolio.android.event.service.ServiceUpShelfEvent;
import com.evrolio.android.event.share.ShareResultEvent;
import com.evrolio.android.event.user.UserAvatarChangedEvent;
import com.evrolio.android.event.user.UserNameChangedEvent;
import com.evrolio.android.event.verify.VerifyResultEvent;
import com.evrolio.android.ui.adapter.BuyerCommentAdapter;
import com.evrolio.android.ui.adapter.CommentListAdapter;
import com.evrolio.android.ui.activity.DepositActivity;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.android.ui.activity.IndustryActivity;
import com.evrolio.android.ui.activity.OrderDetailActivity;
import com.evrolio.android.ui.activity.RefundDetailActivity;
import com.evrolio.android.ui.activity.ServiceDetailActivity;
import com.evrolio.android.ui.activity.SettingActivity;
import com.evrolio.android.ui.activity.UserDataActivity;
import com.evrolio.android.ui.activity.UserInfoActivity;
import com.evrolio.android.ui.activity.VerifyCenterActivity;
import com.evrolio.android.ui.fragment.FavoriteServiceFragment;
import com.evrolio.android.ui.fragment.FavoriteShopFragment;
import com.evrolio.android.ui.fragment.MessageFragment;
import com.evrolio.android.ui.fragment.HomePageFragment;
import com.evrolio.android.ui.fragment.MyServiceFragment;
import com.evrolio.android.ui.fragment.SearchResultFragment;
import com.evrolio.android.ui.fragment.OrderListFragment2;
import com.evrolio.android.ui.fragment.UserCenterFragment;
import com.evrolio.android.ui.fragment.OrderListFragment;
import com.evrolio.android.ui.refund.holder.ProofImageViewHolder;
import com.evrolio.android.ui.comment.CommentVoteHolder;
import com.evrolio.android.ui.banner.ServiceCommentViewHolder;
import com.evrolio.android.ui.banner.ServiceInfoHolder;
import com.evrolio.android.ui.viewholder.CommentViewHolder;
import com.evrolio.android.ui.viewholder.CommentLikeViewHolder;
import com.evrolio.android.oss.OssUploader;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.callback.ShareHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Implements the single lookup method of EventBus's index interface. All data sits in a static
 * map, so every instance gives the same answers.
 */
public class MyEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber Class. It holds 30 entries, all with distinct keys, so no put
     * replaces another. A repeated key would silently drop the earlier entry, because putIndex
     * uses a plain put.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX = new HashMap<>();

    static {

        // Pattern for every entry: the key class, then true so EventBus goes on to that class's
        // superclasses, then one SubscriberMethodInfo per handler. At registration EventBus
        // resolves each name with getDeclaredMethod on the key class and the listed event type.
        // Renaming a handler, changing its parameter type or moving it into a superclass without
        // updating this table makes registration throw. Example: IndustryActivity itself must
        // declare onMessage(ServiceFavoriteCountChangedEvent).
        putIndex(new SimpleSubscriberInfo(IndustryActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", ServiceFavoriteCountChangedEvent.class, ThreadMode.MAIN),
        }));

        // Two onMessage overloads in one class are told apart only by event type. Each line binds
        // to the one method whose parameter is exactly that class.
        putIndex(new SimpleSubscriberInfo(HomePageFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", LoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ServiceFavoriteCountChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(MessageFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", LoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", NewNotificationEvent.class, ThreadMode.MAIN),
        }));

        // CommentVoteHolder and CommentLikeViewHolder list the same two events. A posted
        // CommentFavorite reaches registered instances of both, and of every other class below
        // that lists it.
        putIndex(new SimpleSubscriberInfo(CommentVoteHolder.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", CommentFavorite.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", CommentRefreshEvent.class, ThreadMode.MAIN),
        }));

        // MAIN runs the NetworkStateEvent handler on the Android main thread, whatever thread
        // posted the event. If the poster is already on the main thread, EventBus calls the
        // handler directly.
        putIndex(new SimpleSubscriberInfo(OssUploader.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", NetworkStateEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FavoriteServiceFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", ServiceFavoriteCountChangedEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(CommentLikeViewHolder.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", CommentFavorite.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", CommentRefreshEvent.class, ThreadMode.MAIN),
        }));

        // Mixes two method names. Four refund events go to onMessageEvent overloads and
        // ChangeRefundAmountEvent goes to onMessage, so each name here must match the method
        // declared for that event type.
        putIndex(new SimpleSubscriberInfo(RefundDetailActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessageEvent", RefundChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessageEvent", ApplyRefundEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessageEvent", ApplyInterveneEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessageEvent", DisagreeRefundEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ChangeRefundAmountEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(UserDataActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", UserAvatarChangedEvent.class, ThreadMode.MAIN),
        }));

        // Fourteen onMessage overloads on one class, each resolved separately by its event type.
        // Adding an event here also needs a matching overload declared in UserCenterFragment
        // itself.
        putIndex(new SimpleSubscriberInfo(UserCenterFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", LoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", VerifyResultEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", UserAvatarChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", UserNameChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", OrderReceiveEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ShutdownOrderEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", OrderConfirmFinishEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", CheckoutOrderEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", PayEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ConfirmReceiveGoodsEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", RatedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ServiceFavoriteCountChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ShopFavoriteChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", DeleteHistoryEvent.class, ThreadMode.MAIN),
        }));

        // The key is the CommentViewHolder imported from the viewholder package, not
        // CommentListAdapter.CommentViewHolder, which has its own entry further down.
        putIndex(new SimpleSubscriberInfo(CommentViewHolder.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", CommentFavorite.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(SettingActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", LoginEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(VerifyCenterActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", VerifyResultEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", LoginEvent.class, ThreadMode.MAIN),
        }));

        // The two nested holder classes are different keys. Each needs its own entry, and a
        // subclass of either is not covered by it.
        putIndex(new SimpleSubscriberInfo(BuyerCommentAdapter.ServiceCommentViewHolder.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", CommentFavorite.class, ThreadMode.MAIN),
        }));

        // Both shelf events and favorite-count changes go to separate onMessage overloads, each
        // with its own event parameter.
        putIndex(new SimpleSubscriberInfo(MyServiceFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", ServiceOffShelfEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ServiceUpShelfEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ServiceFavoriteCountChangedEvent.class, ThreadMode.MAIN),
        }));

        // This key is the top-level ServiceCommentViewHolder from the banner package, not the
        // nested class in BuyerCommentAdapter listed above.
        putIndex(new SimpleSubscriberInfo(ServiceCommentViewHolder.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", CommentFavorite.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DepositActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", DepositWithdrawEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(FavoriteShopFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", ShopFavoriteChangeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(OrderListFragment2.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", ChangePriceEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", OrderReceiveEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ShutdownOrderEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", OrderConfirmFinishEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", LoginEvent.class, ThreadMode.MAIN),
        }));

        // HomeActivity and MessageFragment both list NewNotificationEvent, so one posted
        // notification can reach both when both are registered.
        putIndex(new SimpleSubscriberInfo(HomeActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", MessageCountChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", NewNotificationEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", LoginEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(ServiceInfoHolder.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", ServiceFavoriteCountChangedEvent.class, ThreadMode.MAIN),
        }));

        // LoginEvent has the widest reach in this table: ten classes list a handler for it. Each
        // registered instance among them receives a posted LoginEvent on the main thread.
        putIndex(new SimpleSubscriberInfo(NimLoginManager.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", LoginEvent.class, ThreadMode.MAIN),
        }));

        // Separate from BuyerCommentAdapter.ServiceCommentViewHolder even though the event is the
        // same. The map lookup uses the exact Class object.
        putIndex(new SimpleSubscriberInfo(CommentListAdapter.CommentViewHolder.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", CommentFavorite.class, ThreadMode.MAIN),
        }));

        // Twelve handlers. Eight of their events are also listed by OrderListFragment,
        // OrderListFragment2 or UserCenterFragment, so one posted order event can update several
        // of these subscribers at once.
        putIndex(new SimpleSubscriberInfo(OrderDetailActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", ApplyRefundEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ConfirmReceiveGoodsEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", RatedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", RefundChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ChangePriceEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", DisagreeRefundEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", OrderConfirmFinishEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", OrderReceiveEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ShutdownOrderEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", PayEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", CancelRefundEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", AgreeRefundEvent.class, ThreadMode.MAIN),
        }));

        // MAIN hands ProofUploadProgressChanged events from any posting thread to the main thread
        // before this holder's handler runs.
        putIndex(new SimpleSubscriberInfo(ProofImageViewHolder.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", ProofUploadProgressChanged.class, ThreadMode.MAIN),
        }));

        // Seven order and login events. Every one is an onMessage overload that OrderListFragment
        // must declare itself.
        putIndex(new SimpleSubscriberInfo(OrderListFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", ApplyRefundEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ShutdownOrderEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", CheckoutOrderEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", PayEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ConfirmReceiveGoodsEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", RatedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", LoginEvent.class, ThreadMode.MAIN),
        }));

        // The ShareResultEvent handler runs on the main thread, like every other entry except the
        // two ReportEvent lines.
        putIndex(new SimpleSubscriberInfo(ShareHelper.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", ShareResultEvent.class, ThreadMode.MAIN),
        }));

        // The ReportEvent line uses the two-argument constructor, which defaults to
        // ThreadMode.POSTING, priority 0 and not sticky. That handler runs on whichever thread
        // posts the event, unlike the three MAIN handlers above it.
        putIndex(new SimpleSubscriberInfo(ServiceDetailActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", LoginEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ServiceFavoriteCountChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", CommentFavorite.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ReportEvent.class),
        }));

        putIndex(new SimpleSubscriberInfo(SearchResultFragment.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", ServiceFavoriteCountChangedEvent.class, ThreadMode.MAIN),
        }));

        // CommentFavorite runs on the main thread, while ReportEvent runs on the posting thread
        // through the two-argument default, the same split as in ServiceDetailActivity.
        putIndex(new SimpleSubscriberInfo(UserInfoActivity.class, true, new SubscriberMethodInfo[] {
                new SubscriberMethodInfo("onMessage", CommentFavorite.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onMessage", ReportEvent.class),
        }));

    }

    /**
     * Called only from the static initializer, so every write finishes during class
     * initialization, before getSubscriberInfo can run. The key is read from the info object
     * itself, so it always matches the class the entry describes.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this for a registered object's class and, because every entry sets the
     * superclass flag, for that class's superclasses as well. The match is on the exact Class: a
     * subclass or anonymous subclass of a listed class gets null.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // Returns the stored entry, or null for a class the table does not list. On null, EventBus
        // asks any other registered indexes and otherwise falls back to reflection for that class.
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}

package com.evrolio.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.evrolio.android.R;
import com.evrolio.android.event.login.LoginEvent;
import com.evrolio.android.event.message.MessageCountChangeEvent;
import com.evrolio.android.event.notification.NewNotificationEvent;
import com.evrolio.android.manager.UserManager;
import com.evrolio.android.network.HttpManager;
import com.evrolio.android.network.error.IgnoreException;
import com.evrolio.android.network.result.BaseResult;
import com.evrolio.android.network.result.CustomerService;
import com.evrolio.android.network.result.MessageInitInfo;
import com.evrolio.android.network.result.UnReadNotificationCount;
import com.evrolio.android.network.subscriber.FragmentLifecycleSubscriber;
import com.evrolio.android.nim.chat.NimLoginManager;
import com.evrolio.android.ui.activity.BaseActivity;
import com.evrolio.android.ui.activity.NewLoginActivity;
import com.evrolio.android.ui.adapter.MessageListAdapter;
import com.evrolio.android.ui.listener.EmptyClickListener;
import com.evrolio.android.ui.util.ListUtils;
import com.evrolio.android.ui.widget.SwipeListView;
import com.evrolio.android.util.StringUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息标签（首页第 3 个标签）。列表头部是客服、系统通知、活动推广三个入口，下面是最近的聊天会话，
 * 左滑一行可删除会话。客服的会话不单列一行，显示在头部的客服入口里。
 * 未登录时只显示登录提示。
 */
public class MessageFragment extends BaseLoadingFragment implements NimLoginManager.ChatListener,
        NimLoginManager.SessionListener {

    private SwipeListView mListView;
    private View mNotLoggedInContainer;
    private MessageListAdapter mAdapter;
    private MessageInitInfo mMessageInitInfo;
    private CustomerService mCustomerService;

    /**
     * 列表里的会话（不含客服），交给 adapter 后由它排序、删除
     */
    private List<RecentContact> mContacts = new ArrayList<>();
    /**
     * 与客服的会话，头部的客服入口显示其中最新的一条
     */
    private List<RecentContact> mCustomerServiceContacts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initViews(view);
        // 空白处的点击不穿透到下面的标签页
        view.setOnClickListener(new EmptyClickListener());
        return view;
    }

    private void initViews(View view) {
        mListView = (SwipeListView) view.findViewById(R.id.message_list);
        mAdapter = new MessageListAdapter();
        mListView.setAdapter(mAdapter);
        // 点一行会话打开聊天；头部（position 0）的三个入口各自处理点击
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentContact contact = (RecentContact) mAdapter.getItem(position);
                if (contact != null) {
                    NimLoginManager.getInstance().openChatByAccid((BaseActivity) getActivity(), contact.getContactId());
                }
            }
        });
        mNotLoggedInContainer = view.findViewById(R.id.message_not_logged_in);
        view.findViewById(R.id.message_login_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewLoginActivity.start(getActivity(), false, -1);
            }
        });
        setupLoadingViews(view, mListView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMessageInitInfo(true);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        // addChatListener 立即交来已有的最近会话
        NimLoginManager.getInstance().addSessionListener(this);
        NimLoginManager.getInstance().addChatListener(this);
        updateLoginState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从通知列表或聊天回来时，未读数可能已变
        if (!isHidden() && UserManager.getInstance().isLoggedIn() && mMessageInitInfo != null) {
            refreshUnreadStats();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && UserManager.getInstance().isLoggedIn()) {
            if (mMessageInitInfo == null) {
                loadMessageInitInfo(true);
            } else {
                refreshUnreadStats();
            }
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        NimLoginManager.getInstance().removeChatListener(this);
        NimLoginManager.getInstance().removeSessionListener(this);
        mAdapter.release();
        super.onDestroyView();
    }

    /**
     * 登录后加载消息入口的信息和客服；未登录时清空列表，只显示登录提示。
     */
    private void updateLoginState() {
        if (UserManager.getInstance().isLoggedIn()) {
            mNotLoggedInContainer.setVisibility(View.GONE);
            loadMessageInitInfo(true);
            loadCustomerService();
        } else {
            mMessageInitInfo = null;
            mContacts = new ArrayList<>();
            mCustomerServiceContacts = new ArrayList<>();
            mAdapter.setMessageInitInfo(null);
            mAdapter.setContacts(mContacts, mCustomerServiceContacts);
            mListView.setVisibility(View.GONE);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            loadFailView.setVisibility(View.GONE);
            mNotLoggedInContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 读取未读数和系统通知、活动推广的最新一条。showPage 为 true 时整页显示加载中，
     * 结果决定整页是成功还是失败；为 false 时只在后台刷新，失败不提示。
     */
    private void loadMessageInitInfo(final boolean showPage) {
        if (showPage) {
            showPageLoading();
        }
        HttpManager.getInstance().getApiManagerProxy()
                .getMessageInitInfo(UserManager.getInstance().getUserToken())
                .subscribe(new FragmentLifecycleSubscriber<BaseResult<MessageInitInfo>>(this) {
                    @Override
                    public void onNext(BaseResult<MessageInitInfo> result) {
                        super.onNext(result);
                        mMessageInitInfo = result.getData();
                        mAdapter.setMessageInitInfo(mMessageInitInfo);
                        postMessageCount();
                        if (showPage) {
                            showPageSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (showPage) {
                            super.onError(e);
                            showPageFail();
                        } else {
                            super.onError(new IgnoreException());
                        }
                    }
                });
    }

    /**
     * 只刷新系统通知和活动推广的未读数
     */
    private void refreshUnreadStats() {
        HttpManager.getInstance().getApiManagerProxy()
                .getUnReadNotificationCount(UserManager.getInstance().getUserToken())
                .subscribe(new FragmentLifecycleSubscriber<BaseResult<UnReadNotificationCount>>(this) {
                    @Override
                    public void onNext(BaseResult<UnReadNotificationCount> result) {
                        super.onNext(result);
                        if (mMessageInitInfo != null) {
                            mMessageInitInfo.setUnread_stats(result.getData());
                            mAdapter.setMessageInitInfo(mMessageInitInfo);
                            postMessageCount();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(new IgnoreException());
                    }
                });
    }

    /**
     * 客服入口打开客服列表中的第一位
     */
    private void loadCustomerService() {
        HttpManager.getInstance().getApiManagerProxy()
                .getCustomerServiceList()
                .subscribe(new FragmentLifecycleSubscriber<BaseResult<List<CustomerService>>>(this) {
                    @Override
                    public void onNext(BaseResult<List<CustomerService>> result) {
                        super.onNext(result);
                        if (!ListUtils.isEmpty(result.getData())) {
                            mCustomerService = result.getData().get(0);
                            mAdapter.setCustomerService(mCustomerService);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(new IgnoreException());
                    }
                });
    }

    /**
     * 让首页的消息标签按最新的未读数显示角标
     */
    private void postMessageCount() {
        if (mMessageInitInfo != null && mMessageInitInfo.getUnread_stats() != null) {
            EventBus.getDefault().post(new MessageCountChangeEvent(mMessageInitInfo.getUnread_stats().getSystem_num(),
                    mMessageInitInfo.getUnread_stats().getSpread_num()));
        }
    }

    private boolean isCustomerServiceContact(RecentContact recentContact) {
        return StringUtils2.isCustomerService(recentContact.getContactId())
                || (mCustomerService != null && recentContact.getContactId().equals(mCustomerService.getAccid()));
    }

    /**
     * 最近会话变了：客服的会话放到头部，其余的作为列表行。列表用新的 list，
     * 不改 NimLoginManager 手里的那份。
     */
    @Override
    public void onRecentContactsChanged(List<RecentContact> recentContacts) {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        mContacts = new ArrayList<>();
        mCustomerServiceContacts = new ArrayList<>();
        if (recentContacts != null) {
            for (RecentContact recentContact : recentContacts) {
                if (isCustomerServiceContact(recentContact)) {
                    mCustomerServiceContacts.add(recentContact);
                } else {
                    mContacts.add(recentContact);
                }
            }
        }
        mAdapter.setContacts(mContacts, mCustomerServiceContacts);
    }

    /**
     * 会话被删除（本界面左滑删除，或别处删除）：按会话的账号从两份列表里去掉
     */
    @Override
    public void onRecentContactDeleted(RecentContact recentContact) {
        removeContact(mContacts, recentContact.getContactId());
        removeContact(mCustomerServiceContacts, recentContact.getContactId());
        mAdapter.setContacts(mContacts, mCustomerServiceContacts);
    }

    private static void removeContact(List<RecentContact> contacts, String contactId) {
        for (Iterator<RecentContact> iterator = contacts.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getContactId().equals(contactId)) {
                iterator.remove();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(LoginEvent event) {
        updateLoginState();
    }

    /**
     * 收到新通知，或通知列表已读过：重新读取未读数和最新一条通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(NewNotificationEvent event) {
        if (UserManager.getInstance().isLoggedIn()) {
            loadMessageInitInfo(false);
        }
    }
}

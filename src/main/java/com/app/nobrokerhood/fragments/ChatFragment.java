/*
 * Hosts the society's forum, chat list, polls and an optional web feed as pages of one ViewPager
 * under a TabLayout. It adds a search bar that filters the visible list and a floating button that
 * starts a new forum, chat or poll. onCreateView reads the arguments, then builds the tabs and
 * ChatPagerAdapter from the same feature checks in the same order, so tab i shows page i. It then
 * picks the starting tab, clears chat and forum notifications and may open one poll by id.
 * EventBus events, received only between onStart and onStop, rebuild the pages after chat sign-in
 * or reload the poll page after a poll is created.
 */
package com.app.nobrokerhood.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.R;
import com.app.nobrokerhood.activities.ActivityCreatePolls;
import com.app.nobrokerhood.activities.HybridGenericActivity;
import com.app.nobrokerhood.activities.SelectContactActivity;
import com.app.nobrokerhood.activities.StartNewForumActivity;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.models.ChatConfiguration;
import com.app.nobrokerhood.models.MyEvent;
import com.app.nobrokerhood.models.Response;
import com.app.nobrokerhood.models.SocietyFeatureEnum;
import com.app.nobrokerhood.models.StartChatModel;
import com.app.nobrokerhood.models.UserContact;
import com.app.nobrokerhood.utilities.ApiUrls;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ChatLoginManager;
import com.app.nobrokerhood.utilities.Logger;
import com.app.nobrokerhood.utilities.views.ApiService;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.orm.SugarRecord;

public class ChatFragment extends BaseFragment implements View.OnClickListener, AppUtils.BooleanResultCallback {

    private View rootView;
    private FloatingActionButton addFloatingButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RelativeLayout searchLayout;
    private TextView titleTextView;
    private EditText searchEditText;
    private ImageView searchIcon;
    private ChatPagerAdapter pagerAdapter;
    private HybridWebFragment pollFragment;
    /**
     * Defaults to "FORUM", so with no feature_name argument and no pending ids, selectInitialTab
     * settles on page 0.
     */
    private String featureName = "FORUM";
    /**
     * Filled from preferences in onCreateView before initViews, because the adapter constructor
     * passes it to the poll page; openPollFromArguments may later replace it with a URL for a
     * single poll.
     */
    private String pollUrl;
    private ChatConfiguration chatConfiguration;
    private String pollId;

    public ChatFragment() {
        // Read once per instance; it decides whether the extra web feed tab and page exist.
        chatConfiguration = AppUtils.getChatConfiguration();
    }

    /**
     * Choose the starting tab. A pending thread id picks the chat tab and a pending forum id
     * picks the forum tab, ahead of the requested feature. The hard-coded 0, 1 and 2 only match
     * Forum, Chats and Polls when all three are enabled.
     */
    private void selectInitialTab() {
        if (DoorAppController.getInstance().getMultipleMessages()) {
            Logger.verbose("chat_notification", "ChatFrag Multiple message available");

            if (!TextUtils.isEmpty(DoorAppController.getInstance().getPendingThreadId())) {
                viewPager.setCurrentItem(1);
            } else if (!TextUtils.isEmpty(DoorAppController.getInstance().getPendingForumId())) {
                viewPager.setCurrentItem(0);
            }
            // These values are cleared after one use, so a later open of this screen falls back to
            // the forum id or the feature name.
            DoorAppController.getInstance().setMultipleMessages(false);
            DoorAppController.getInstance().setPendingThreadId("");
        } else {
            // The single-message path checks the ids in the same order but clears nothing, then
            // falls back to featureName.
            if (!TextUtils.isEmpty(DoorAppController.getInstance().getPendingThreadId())) {
                viewPager.setCurrentItem(1);
            } else if (!TextUtils.isEmpty(DoorAppController.getInstance().getPendingForumId())) {
                viewPager.setCurrentItem(0);
            } else {

                if (!TextUtils.isEmpty(featureName)) {
                    if ("FORUM".equalsIgnoreCase(featureName)) {
                        viewPager.setCurrentItem(0);
                    } else if ("CHATS".equalsIgnoreCase(featureName)) {
                        viewPager.setCurrentItem(1);
                    } else if ("POLLS".equalsIgnoreCase(featureName) || SocietyFeatureEnum.POLL_FEATURE.name().equalsIgnoreCase(featureName)) {
                        viewPager.setCurrentItem(2);
                    }
                }

            }
        }
    }

    /**
     * Cancels every active notification tagged chat_tag or forum_tag, ignoring case, and skips
     * untagged ones. getActiveNotifications needs API 23, so older devices keep theirs. Any
     * exception, such as one from a missing activity, is logged and swallowed.
     */
    private void cancelChatNotifications() {
        try {
            NotificationManager notifManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notifManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarNotification[] notifications = notifManager.getActiveNotifications();
                String tag;
                for (StatusBarNotification notification : notifications) {
                    tag = notification.getTag();
                    int id = notification.getId();
                    if (tag == null) continue;
                    if (tag.equalsIgnoreCase("chat_tag") ||
                            tag.equalsIgnoreCase("forum_tag"))
                        notifManager.cancel(tag, id);
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void clearSearch() {
        // Text is reset only when it holds non-blank characters. Setting it to "" fires
        // afterTextChanged with an empty query, which resets the filter on the current page.
        if (!searchEditText.getText().toString().trim().equalsIgnoreCase("")) {
            searchEditText.setText("");
        }
        searchLayout.setVisibility(View.GONE);
        AppUtils.hideKeyboard(getActivity());
    }

    /**
     * Every tab change drops the current search. Page 2 gets no search icon, since the TextWatcher
     * only forwards queries to chat and forum pages.
     */
    private void updateSearchIcon(int index) {
        clearSearch();
        if (index == 2)
            searchIcon.setVisibility(View.GONE);
        else searchIcon.setVisibility(View.VISIBLE);
    }

    private void initNotificationHelper() {
        new ApiService().getPollsMenu(getActivity());
    }

    /**
     * Runs after initViews, so viewPager and pollFragment already exist. When a non-empty poll_id
     * is present and both poll checks pass, it builds a URL for that poll, jumps to page 2 and
     * loads the URL into the existing poll page. If the key is absent, pollId keeps its value,
     * because the current value is also the default.
     */
    private void openPollFromArguments() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("poll_id")) {
            pollId = bundle.getString("poll_id", pollId);
            if (!TextUtils.isEmpty(pollId) && PreferenceStore.getInstance().getBoolean(getContext(), "POLLS_ENABLE", !AppUtils.isPollsDisabledByDefault()) &&
                    AppUtils.isFeatureEnabled(SocietyFeatureEnum.POLL_FEATURE.name(), !AppUtils.isPollsDisabledByDefault())) {
                pollUrl = "https://www.society-portal.example/app-webview/poll?id=" + pollId + "&openInHybrid=true";
                viewPager.setCurrentItem(2);
                if (pollFragment != null) {
                    pollFragment.loadUrl(pollUrl);
                }

            }
        }
    }

    private void initViews() {
        setupViews();
    }

    /**
     * Must run before selectInitialTab and openPollFromArguments, which both use viewPager.
     */
    private void setupViews() {
        addFloatingButton = (FloatingActionButton) rootView.findViewById(R.id.addFloatingButton);
        addFloatingButton.setOnClickListener(this);
        View pollButton = rootView.findViewById(R.id.pollFloatingButton);

        // The separate poll button is always hidden; polls are started through
        // handleStartChatModel instead.
        pollButton.setVisibility(View.GONE);
        searchLayout = rootView.findViewById(R.id.searchRelativeLayout);
        titleTextView = rootView.findViewById(R.id.title_2);
        ImageView backImageView = rootView.findViewById(R.id.backImageView);
        backImageView.setOnClickListener(this);
        searchIcon = rootView.findViewById(R.id.add_image_view);
        searchIcon.setVisibility(View.VISIBLE);
        searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_black_24dp));
        searchIcon.setOnClickListener(this);
        titleTextView.setText(AppUtils.getInstance().getSelectedSocietyName(getActivity()));
        // Adding Tabs
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Tabs are added in the order forum, chats, polls, feed, using the same conditions as
        // ChatPagerAdapter so tab positions match page positions.
        boolean showChatFeature = AppUtils.isFeatureEnabled(SocietyFeatureEnum.CHAT_FEATURE.name(), true);

        if (AppUtils.isFeatureEnabled(SocietyFeatureEnum.FORUM_FEATURE.name(), showChatFeature)) {
            TabLayout.Tab tabForum = tabLayout.newTab();
            tabForum.setText(ChatTab.FORUM.toString());
            tabLayout.addTab(tabForum);
        }
        if (showChatFeature) {
            TabLayout.Tab tabChat = tabLayout.newTab();
            tabChat.setText(ChatTab.CHATS.toString());
            tabLayout.addTab(tabChat);
        }

        if (isPollsEnabled()) {
            TabLayout.Tab tabPolls = tabLayout.newTab();
            tabPolls.setText(ChatTab.POLLS.toString());
            tabLayout.addTab(tabPolls);
        }

        if (chatConfiguration != null && chatConfiguration.getChatTile() != null && chatConfiguration.getChatTile().isVisibility()) {
            TabLayout.Tab feedTab = tabLayout.newTab();
            feedTab.setText(chatConfiguration.getChatTile().getTitle());
            tabLayout.addTab(feedTab);
        }

        // With a single tab the strip is hidden and the title comes from ChatTab. A lone web tab
        // whose text is not an enum name keeps its own text as the title.
        if (tabLayout.getTabCount() == 1) {
            tabLayout.setVisibility(View.GONE);
            String singleTabText = tabLayout.getTabAt(0).getText().toString();
            String singleTabTitle = singleTabText;
            for (ChatTab chatTab : ChatTab.values()) {
                if (chatTab.name().equals(singleTabText)) {
                    singleTabTitle = chatTab.getTitle();
                }
            }
            titleTextView.setText(singleTabTitle);
            // Example: a lone tab with text "POLLS" matches ChatTab.POLLS, so the title becomes
            // "Polls" and the add button is hidden. A lone FORUM tab takes the society name as its
            // title and keeps the button.
            if (titleTextView.getText().toString().equalsIgnoreCase("Polls")) {
                addFloatingButton.setVisibility(View.GONE);
            } else {
                addFloatingButton.setVisibility(View.VISIBLE);
            }
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Initializing ViewPager
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);

        // Creating TabPagerAdapter adapter
        pagerAdapter = new ChatPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Pages within two positions of the current one stay created, so moving among forum, chats
        // and polls does not rebuild them.
        viewPager.setOffscreenPageLimit(2);
        // The page listener moves the tab strip on swipe, and the tab listener below moves the
        // pager on tap, which keeps the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                trackTabSelection(tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());
                updateSearchIcon(tab.getPosition());
                // The button is hidden at position 2 or on any tab whose text is POLLS. This
                // covers a polls tab that lands at another position when other tabs are disabled.
                if (tab.getPosition() != 2 && !((String) tab.getText()).equalsIgnoreCase("POLLS")) {
                    addFloatingButton.show();
                } else {
                    addFloatingButton.hide();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        searchEditText = rootView.findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // getItem returns the adapter's stored instance, so the query reaches the page on
                // screen. Web pages are neither type and ignore it.
                Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                if (fragment != null && fragment instanceof ChatListFragment) {
                    ((ChatListFragment) fragment).filterThreads(s.toString());
                } else if (fragment != null && fragment instanceof ForumFragment) {
                    ((ForumFragment) fragment).applySearch(s.toString());
                }
            }
        });
    }

    /**
     * Opens the poll editor in create mode, not edit mode.
     */
    private void openCreatePollScreen() {
        Intent intent = new Intent(getContext(), ActivityCreatePolls.class);
        intent.putExtra("bundle_is_edit", false);
        startActivity(intent);
    }

    /**
     * Logs by position only: 1 is chat, 0 is forum, and every other position, including the polls
     * page, is logged as ToggleWeb.
     */
    private void trackTabSelection(int position) {
        if (position == 1) {
            AppUtils.getInstance().logAnalyticsEvent("Chat", "ToggleChat", new HashMap<String, Object>());
        } else if (position == 0) {
            AppUtils.getInstance().logAnalyticsEvent("Chat", "ToggleForum", new HashMap<String, Object>());
        } else {
            AppUtils.getInstance().logAnalyticsEvent("Chat", "ToggleWeb", new HashMap<String, Object>());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_chat_new, container, false);
        AppUtils.getInstance().logAnalyticsEvent("PageOpen", "Chat", new HashMap<String, Object>());
        Logger.verbose("processing_time_noti", "ChatFragment onCreateView");
        try {
            // The stored UserContact count is only logged; it does not change the flow.
            int contactCount = (int) SugarRecord.count(UserContact.class);
            if (contactCount == 0) {
                Logger.verbose("contact_not_saved", "not before contact::" + contactCount);
            } else {
                Logger.verbose("contact_not_saved", "already saved contact:" + contactCount);
            }
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("feature_name")) {
                featureName = bundle.getString("feature_name");
            }
            // The stored poll URL must be set before initViews, because the adapter constructor
            // hands pollUrl to the poll page.
            pollUrl = PreferenceStore.getInstance().getString(getContext(), "POLLS_URL", ApiUrls.DEFAULT_POLLS_URL);
            // Views come first, then the initial tab. openPollFromArguments runs after that and
            // may override the tab with page 2. An exception in any step is logged, and rootView
            // is still returned, possibly only partly set up.
            initViews();
            selectInitialTab();
            cancelChatNotifications();
            openPollFromArguments();
            initNotificationHelper();

            // Registers as the feature listener; onBooleanResult is empty, so the callbacks have
            // no effect here.
            AppUtils.getInstance().setFeatureListener(this);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MyEvent event) {
        if (event != null && event.getKey() != null) {
            if (event.getKey().equalsIgnoreCase("auth_success")) {
                Logger.verbose("contact_not_saved", "ChatFrag Auth success:::");
                if (pagerAdapter != null) {
                    // Combined with getItemPosition returning POSITION_NONE, this makes the pager
                    // treat every page as changed and re-instantiate it after chat sign-in.
                    pagerAdapter.notifyDataSetChanged();
                    Logger.verbose("contact_not_saved", "ChatFrag Auth success:::notify");
                } else {
                    Logger.verbose("contact_not_saved", "ChatFrag Auth success:::not able to notify");
                }
            } else if (event.getKey().equalsIgnoreCase("POLL_CREATE") && viewPager.getCurrentItem() == 2 && pollFragment != null) {
                if (pollFragment.webView != null) {
                    pollFragment.webView.reload();
                }
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Clearing on pause means the lists are unfiltered when the screen returns.
            clearSearch();
        } catch (Exception e) {
            Logger.logException(e);
        }
        Logger.verbose("processing_time_noti", "ChatFragment onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        // A one-shot flag on DoorAppController: when set, it is reset at once and the pager
        // returns to page 0, so this happens only on the first resume after the flag is set.
        if (DoorAppController.getInstance().flag) {
            DoorAppController.getInstance().flag = false;
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        }

        if (getActivity() != null) {
            // Both notification badges are cleared on every resume with an activity. A Response
            // carrying that status value is then posted on the default EventBus for other
            // subscribers.
            PreferenceStore.getInstance().putBoolean(getActivity(), "forumNotificationBadge", false);
            PreferenceStore.getInstance().putBoolean(getActivity(), "chatNotificationBadge", false);

            Response res = new Response();
            res.setSts(2023);
            EventBus.getDefault().post(res);


        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so events reach this fragment
        // only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.addFloatingButton:
                showStartForumOptions();
                break;
            case R.id.backImageView:
                clearSearch();
                break;
            case R.id.add_image_view:
                // The hint is set only for pages 1 and 0; other pages keep whatever hint was last
                // set.
                searchLayout.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                AppUtils.hideKeyboard(getActivity());
                if (viewPager.getCurrentItem() == 1)
                    searchEditText.setHint("Search in chat");
                else if (viewPager.getCurrentItem() == 0)
                    searchEditText.setHint("Search in forum");
                break;

        }

    }

    @Override
    public void onBooleanResult(boolean b) {

    }

    /**
     * Needs a network connection and then a Firebase login through ChatLoginManager before the
     * StartForumSheet opens. Otherwise the user sees a no-internet toast or the chat auth failure
     * message.
     */
    public void showStartForumOptions() {
        if (!AppUtils.getInstance().isNetworkConnected(getActivity())) {
            AppUtils.getInstance().showToast(getString(R.string.internet_not_available), getActivity());
            return;
        }

        if (ChatLoginManager.getInstance(getActivity()).isFirebaseLoggedIn()) {
            StartForumSheet bottomSheetFragment = new StartForumSheet();
            bottomSheetFragment.show(getFragmentManager(), "StartForumBottomSheetFragment");
        } else {
            AppUtils.getInstance().showChatAuthFailure(getActivity());
        }
    }

    /**
     * Both the stored POLLS_ENABLE preference and the poll feature check must be true. Each
     * defaults to the opposite of isPollsDisabledByDefault.
     */
    public boolean isPollsEnabled() {
        return PreferenceStore.getInstance().getBoolean(getContext(), "POLLS_ENABLE", !AppUtils.isPollsDisabledByDefault()) &&
                AppUtils.isFeatureEnabled(SocietyFeatureEnum.POLL_FEATURE.name(), !AppUtils.isPollsDisabledByDefault());
    }

    public void handleStartChatModel(StartChatModel item) {
        // A page index is set before opening each flow. The chat page is looked up; the others
        // are hard-coded, with the same position assumptions as selectInitialTab.
        if (item.getId().equals("FORUM_FEATURE")) {
            viewPager.setCurrentItem(0);
            openNewForum();
        } else if (item.getId().equals("CHAT_FEATURE")) {
            // Example: with the forum disabled, the chat list is at page 0. The loop finds it
            // there; 1 is used only if no chat page exists.
            int chatIndex = 1;
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                if (pagerAdapter.getItem(i) instanceof ChatListFragment) {
                    chatIndex = i;
                    break;
                }
            }
            viewPager.setCurrentItem(chatIndex);
            openNewChat();
        } else if (item.getId().equals("START_POLLS")) {
            viewPager.setCurrentItem(2);
            openCreatePollScreen();
        } else if (!TextUtils.isEmpty(item.getUrl())) {
            HybridGenericActivity.openFromContext(getContext(), item.getUrl());
        }
    }

    private void openNewForum() {
        Intent intent = new Intent(getActivity(), StartNewForumActivity.class);
        startActivity(intent);
        AppUtils.getInstance().logAnalyticsEvent("Chat", "NewForum", new HashMap<>());

    }

    /**
     * Reads the thread list from the page on screen, so the current page must be the
     * ChatListFragment; handleStartChatModel moves there first. A fresh list in
     * DoorAppController.threadDetails holds a copy of the threads for SelectContactActivity to
     * read.
     */
    public void openNewChat() {

        int currentItem = viewPager.getCurrentItem();

        AppUtils.getInstance().logAnalyticsEvent("Chat", "NewChat", new HashMap<String, Object>());

        ChatListFragment fragment = (ChatListFragment) pagerAdapter.getItem(currentItem);
        Intent intent = new Intent(getActivity(), SelectContactActivity.class);
        DoorAppController.getInstance().threadDetails = new ArrayList<>();
        DoorAppController.getInstance().threadDetails.addAll(fragment.getThreadList());
        getActivity().startActivity(intent);
    }

    /**
     * name() is the tab text, and getTitle is the heading used when only one tab exists. As enum
     * constants are built when the class initialises, FORUM's title is the society name selected
     * at that moment.
     */
    private enum ChatTab {
        POLLS("Polls"), FORUM(AppUtils.getInstance().getSelectedSocietyName(DoorAppController.getInstance())), CHATS("Chats");
        private String title;

        ChatTab(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Builds the page list once in its constructor, in the same order and under the same
     * conditions as the tabs. It also stores the poll page in pollFragment, so that events and
     * openPollFromArguments can reach it.
     */
    class ChatPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments = new ArrayList<>();

        public ChatPagerAdapter(FragmentManager fm) {
            super(fm);

            boolean showChatFeature = AppUtils.isFeatureEnabled(SocietyFeatureEnum.CHAT_FEATURE.name(), true);
            if (AppUtils.isFeatureEnabled(SocietyFeatureEnum.FORUM_FEATURE.name(), showChatFeature)) {
                fragments.add(new ForumFragment());
            }
            if (showChatFeature) {
                fragments.add(new ChatListFragment());
            }
            if (PreferenceStore.getInstance().getBoolean(getContext(), "POLLS_ENABLE", !AppUtils.isPollsDisabledByDefault()) &&
                    AppUtils.isFeatureEnabled(SocietyFeatureEnum.POLL_FEATURE.name(), !AppUtils.isPollsDisabledByDefault())) {
                // Uses pollUrl as it stands when the adapter is built, which is the stored URL set
                // in onCreateView.
                pollFragment = HybridWebFragment.newInstance(pollUrl);
                fragments.add(pollFragment);
            }

            if (chatConfiguration != null && chatConfiguration.getChatTile() != null && chatConfiguration.getChatTile().isVisibility()) {
                HybridWebFragment feedFragment = HybridWebFragment.newInstance(chatConfiguration.getChatTile().getUrl());
                fragments.add(feedFragment);
            }

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every page count as changed on notifyDataSetChanged,
            // which is what lets the auth_success event refresh them.
            return POSITION_NONE;
        }
    }
}

/*
 * Builds the first home tab: a three-page ViewPager of child fragments kept in step with a radio
 * group, plus two header icons. One icon opens a personal-info screen, and the other fetches
 * customer-service group details and offers to join the group in QQ. The constructor inflates the
 * layout, and only the first onAttached call builds the page list, adapter and listeners. Swiping
 * and tapping both end in switchPage: a newly selected page checks its radio button, and a checked
 * button moves the pager and restyles the tabs. The pager adapter hides and re-shows page
 * fragments rather than removing them.
 */
package com.telralor.stamp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telralor.jiyou.chongnengbase.JsonUtil;
import com.telralor.jiyou.chongnengbase.ToastUtil;
import com.telralor.stamp.R;
import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.framework.FragmentDelegate;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.network.ApiRequest;
import com.telralor.stamp.ui.attention.AnimalProjectFragment;
import com.telralor.stamp.ui.infomationfragment.NewsFlashFragment;
import com.telralor.stamp.ui.component.ConfirmPopup;
import com.telralor.stamp.ui.minefragment.PersonerInfoFragment;
import com.telralor.stamp.ui.wallet.FirstAllBaseFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class FirstHomePageTab extends FragmentDelegate implements View.OnClickListener {
    /**
     * Page fragments in pager order. They are built in initViews and read by the adapter and
     * switchPage, and the list stays null until the first attach.
     */
    private ArrayList<FragmentRoot> fragments;

    private ViewPager viewPager;
    /**
     * Set on the first onAttached so that views and listeners are wired only once per instance.
     */
    private boolean initialized3 = false;

    private  RadioButton homeRadio;
    private  RadioButton welfareRadio;
    private  RadioButton infoRadio;



    /**
     * Index n here is page n.
     */
    private int[] tabIds = {R.id.rbHome, R.id.rbFuLi, R.id.rbInfomation};

    /**
     * Inflates the layout at construction so that view exists before onAttached reads it.
     */
    public FirstHomePageTab(FragmentRoot fragment) {
        super(fragment);
        createView();
    }

    @Override
    public void onAttached() {
        // Later attaches only call onStateChanged(0), which is empty here, so the current page and
        // tab state stay as the user left them.
        if (initialized3 == false) {
            initialized3 = true;
            initViews();
        } else {
            onStateChanged(0);
        }
    }

    @Override
    public View createView() {
        if (view == null) {
            // Inflated once, with no parent; later calls return the cached view.
            view = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.fragment_first_home, null);
        }

        return view;
    }

    private void initViews() {
        fragments = new ArrayList<>();
        FragmentRoot allBaseFragment = new FirstAllBaseFragment();
        FragmentRoot animalProjectFragment = new AnimalProjectFragment();
        fragments.add(allBaseFragment);
        fragments.add(animalProjectFragment);
        fragments.add(new NewsFlashFragment());
        ImageView iv_customerService = (ImageView) view.findViewById(R.id.iv_customerService);
        ImageView iv_mine = (ImageView) view.findViewById(R.id.iv_mine);
        iv_customerService.setOnClickListener(this);
        iv_mine.setOnClickListener(this);
        final RadioGroup radipGroup = (RadioGroup) view.findViewById(R.id.rgAllFirstHome);
        homeRadio = (RadioButton) view.findViewById(R.id.rbHome);
        welfareRadio = (RadioButton) view.findViewById(R.id.rbFuLi);
        infoRadio = (RadioButton) view.findViewById(R.id.rbInfomation);
        viewPager = (ViewPager) view.findViewById(R.id.mFirstHomePager);
        // The child fragment manager keeps the page fragments nested inside the host fragment.
        FirstHomePagerAdapter pagerAdapter = new FirstHomePagerAdapter(fragment.getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // getCount is fragments.size(), so tabIds[i] stays in bounds.
                RadioButton rb = (RadioButton) radipGroup.findViewById(tabIds[i]);
                // Checking the button fires the group listener below, which calls switchPage with
                // the same index. setCurrentItem on the item already shown raises no new page
                // selection, so the two listeners do not loop. Example: swiping to page 2 checks
                // rbInfomation, the loop finds it at index 2, and only the tab styles are applied.
                rb.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        radipGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps the checked id back to its page index by a linear search of tabIds. An id
                // that is not in the array never reaches switchPage.
                for(int n = 0; n < tabIds.length; ++n) {
                    if ( tabIds[n] == i ) {
                        switchPage(n);
                        break;
                    }
                }
            }
        });
        // Runs after both listeners are set, so the pager and the tab styling start together on
        // page 0.
        switchPage(0);
    }

    private void switchPage(int nTabIndex) {
        // Guards against an id with no page.
        if (nTabIndex < 0 || nTabIndex >= fragments.size()) {
            return;
        }

        // When the index differs from the current page, this raises onPageSelected, which checks
        // the matching radio button.
        viewPager.setCurrentItem(nTabIndex);
        updateTabStyles(nTabIndex);
    }

    private void updateTabStyles(int nTabIndex) {
        // Exactly one button gets the highlight background and white text, and the other two lose
        // their background and turn grey. Any index other than 0, 1 or 2 changes nothing.
        if (nTabIndex == 0){
            homeRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            homeRadio.setTextColor(Color.WHITE);
            welfareRadio.setTextColor(Color.parseColor("#979797"));
            welfareRadio.setBackground(null);
            infoRadio.setTextColor(Color.parseColor("#979797"));
            infoRadio.setBackground(null);
        }else if (nTabIndex == 1){
            homeRadio.setBackground(null);
            welfareRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            welfareRadio.setTextColor(Color.WHITE);
            homeRadio.setTextColor(Color.parseColor("#979797"));
            infoRadio.setTextColor(Color.parseColor("#979797"));
            infoRadio.setBackground(null);
        }else if (nTabIndex == 2){
            homeRadio.setBackground(null);
            infoRadio.setBackgroundResource(R.drawable.fash_daliy_day_switch_bg);
            infoRadio.setTextColor(Color.WHITE);
            homeRadio.setTextColor(Color.parseColor("#979797"));
            welfareRadio.setTextColor(Color.parseColor("#979797"));
            welfareRadio.setBackground(null);
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        switch (v.getId()) {
            case R.id.iv_mine:
                // Opens the personal-info fragment, named by its class, inside
                // CommonFragmentActivity.
                intent = CommonFragmentActivity.createIntent(fragment.getActivity(), PersonerInfoFragment.class.getName());
                fragment.startActivity(intent);
                break;

            case R.id.iv_customerService:
                openCustomerService();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStateChanged(int nState) {
    }

    // 获取客服QQ群信息并弹窗确认加群
    private void openCustomerService() {

        // The request URL is the API host followed by a fixed path.
        String url = String.format("%s/appqq/get_pifa_qq_group", ApiRequest.apiHost);
        final ApiRequest apiRequest = new ApiRequest(url, 0);

        apiRequest.execute(new ApiRequest.ApiCallback() {

            @Override
            public boolean checkStatus() {
                // Reports the host fragment's view-created state to ApiRequest.
                return fragment.isViewCreated();
            }

            @Override
            public void onResult(Object target, String strResult, JSONObject jsonResult, boolean bSuccess) {
                if (bSuccess) {
                    String strQQGroup = JsonUtil.getString(jsonResult, "qq_group");
                    String strTitle = JsonUtil.getString(jsonResult, "msg_title");
                    String strMessage = JsonUtil.getString(jsonResult, "msg_content");
                    // Declared final so that the anonymous confirm listener can capture it.
                    final String strQQUrl = JsonUtil.getString(jsonResult, "qq_url");
                    // The popup text is msg_content and it is shown over this tab's root view.
                    // Confirming passes qq_url to openQqChat as the group key, and cancelling does
                    // nothing.
                    new ConfirmPopup(fragment.getActivity(), strMessage, new ConfirmPopup.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            openQqChat(strQQUrl);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show(view);

                } else {
                    // The toast text comes from ApiRequest.getMessage, built from the parsed JSON
                    // and the raw result, with a fixed fallback string.
                    String strMsg = ApiRequest.getMessage(jsonResult, strResult, "未知错误");
                    ToastUtil.show(fragment.getActivity(), strMsg);
                }
            }
        });

    }

    /**
     * 打开qq加群窗口
     *
     * @param strChatNumber qq群二维码的key
     * @return 成功或失败
     */
    public boolean openQqChat(String strChatNumber) {
        // Builds an mqqopensdkapi URI whose url parameter is a percent-encoded qm.qq.com link
        // ending in k=. strChatNumber becomes that link's k value and is appended as given, with
        // no further encoding.
        Intent intent = new Intent();
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + strChatNumber));
        boolean ret = false;
        // startActivity throws ActivityNotFoundException when no installed app handles the scheme.
        // That exception is caught and reported as false instead of crashing the tab.
        try {
            fragment.startActivity(intent);
            ret = true;
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }


    /**
     * Adapter over the fragments list that keeps page fragments alive: destroyItem hides a page
     * instead of calling super, and instantiateItem shows it again.
     */
    private class FirstHomePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The same manager that is passed to super, used here for the show and hide transactions.
         */
        private FragmentManager fragmentManager;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return showItem(container, position);
        }

        private FirstHomePagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public Fragment showItem(ViewGroup container, int position) {
            // super.instantiateItem supplies the fragment for this position. The extra show
            // transaction undoes a hide left by destroyItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Takes the fragment from the list rather than from object. Because super is not
            // called, the fragment is only hidden and stays in the manager.
            Fragment fragment = (Fragment) fragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commit();
        }

    }

}

/*
 * Hosts four child fragments in one container and switches between them by hiding every created
 * child and then showing or lazily adding the chosen one, all in a single transaction. A click on
 * any of the four tab layouts restyles the tabs and then passes an index from 0 to 3 to
 * setSelection. The search row opens SearchActivity. The child fields are shared by setSelection,
 * hideAllFragments and onAttachFragment: a null field means that child has not been created or
 * attached yet, and setSelection sets the field before the add is committed.
 */
package com.obmeria.zdmfxs.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmeria.zdmfxs.R;
import com.obmeria.zdmfxs.ui.activity.SearchActivity;

/**
 * @desc 书城
 */

public class BookStoreFragment extends Fragment {

    private LinearLayout searchLayout;

    /**
     * Each tab has a layout that takes the click, a text whose typeface marks the selected tab,
     * and an indicator view that is visible only under the selected tab.
     */
    private LinearLayout tab1Layout;

    private TextView tab1Text;

    private View tab1Indicator;

    private LinearLayout tab2Layout;

    private TextView tab2Text;

    private View tab2Indicator;

    private LinearLayout tab3Layout;

    private TextView tab3Text;

    private View tab3Indicator;

    private LinearLayout tab4Layout;

    private TextView tab4Text;

    private View tab4Indicator;

    /**
     * Created the first time its tab is selected and kept afterwards, so switching back to a tab
     * shows the same instance with its state instead of building a new one.
     */
    private StoreJXFragment jxFragment;

    private StoreNanFragment nanFragment;

    private StoreNvFragment nvFragment;

    private StoreWBFragment wbFragment;

    /**
     * The child manager of this fragment, so the store pages belong to it; it must be set before
     * the first setSelection call.
     */
    private FragmentManager childFragmentManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the container's layout params are not applied to the root
        // of the layout.
        View view = inflater.inflate(R.layout.fragment_book_store, null);

        searchLayout = (LinearLayout) view.findViewById(R.id.layout_search);

        tab1Layout = (LinearLayout) view.findViewById(R.id.layout_tab1);
        tab2Layout = (LinearLayout) view.findViewById(R.id.layout_tab2);
        tab3Layout = (LinearLayout) view.findViewById(R.id.layout_tab3);
        tab4Layout = (LinearLayout) view.findViewById(R.id.layout_tab4);

        tab1Text = (TextView) view.findViewById(R.id.tv_tab1);
        tab2Text = (TextView) view.findViewById(R.id.tv_tab2);
        tab3Text = (TextView) view.findViewById(R.id.tv_tab3);
        tab4Text = (TextView) view.findViewById(R.id.tv_tab4);

        tab1Indicator = view.findViewById(R.id.indicator_tab1);
        tab2Indicator = view.findViewById(R.id.indicator_tab2);
        tab3Indicator = view.findViewById(R.id.indicator_tab3);
        tab4Indicator = view.findViewById(R.id.indicator_tab4);

        childFragmentManager = getChildFragmentManager();

        // Shows the first page on start; only the content is switched here, and the tab styling
        // stays as inflated.
        setSelection(0);

        //tab点击监听
        tab1Layout.setOnClickListener(tabClickListener);

        tab2Layout.setOnClickListener(tabClickListener);

        tab3Layout.setOnClickListener(tabClickListener);

        tab4Layout.setOnClickListener(tabClickListener);

        //搜索
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Resets all four tabs to normal text and invisible indicators, then marks only the clicked
     * one; INVISIBLE keeps each indicator's space in the layout. A click on tab 3, for example,
     * bolds tab3Text, shows tab3Indicator and calls setSelection(2).
     */
    private View.OnClickListener tabClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            tab1Text.setTypeface(Typeface.DEFAULT);
            tab2Text.setTypeface(Typeface.DEFAULT);
            tab3Text.setTypeface(Typeface.DEFAULT);
            tab4Text.setTypeface(Typeface.DEFAULT);

            tab1Indicator.setVisibility(View.INVISIBLE);
            tab2Indicator.setVisibility(View.INVISIBLE);
            tab3Indicator.setVisibility(View.INVISIBLE);
            tab4Indicator.setVisibility(View.INVISIBLE);

            switch (v.getId()) {
                case R.id.layout_tab1:

                    tab1Text.setTypeface(Typeface.DEFAULT_BOLD);
                    tab1Indicator.setVisibility(View.VISIBLE);

                    setSelection(0);
                    break;
                case R.id.layout_tab2:

                    tab2Text.setTypeface(Typeface.DEFAULT_BOLD);
                    tab2Indicator.setVisibility(View.VISIBLE);

                    setSelection(1);
                    break;
                case R.id.layout_tab3:

                    tab3Text.setTypeface(Typeface.DEFAULT_BOLD);
                    tab3Indicator.setVisibility(View.VISIBLE);

                    setSelection(2);
                    break;
                case R.id.layout_tab4:

                    tab4Text.setTypeface(Typeface.DEFAULT_BOLD);
                    tab4Indicator.setVisibility(View.VISIBLE);

                    setSelection(3);
                    break;
            }
        }
    };

    /**
     * Builds one transaction that hides every created child and then adds or shows the child for
     * index i, so for i from 0 to 3 exactly one page is visible after the commit. The first
     * selection of an index creates its fragment and adds it to fl_container; later selections
     * only show it. An index outside 0 to 3 only hides all pages.
     */
    private void setSelection(int i) {

        FragmentTransaction transaction = childFragmentManager.beginTransaction();

        hideAllFragments(transaction);

        switch (i) {
            case 0: {

                if (jxFragment == null) {
                    jxFragment = new StoreJXFragment();
                    transaction.add(R.id.fl_container, jxFragment);
                } else {
                    transaction.show(jxFragment);
                }
            }
            break;

            case 1: {

                if (nanFragment == null) {
                    nanFragment = new StoreNanFragment();
                    transaction.add(R.id.fl_container, nanFragment);
                } else {
                    transaction.show(nanFragment);
                }
            }
            break;
            case 2: {

                if (nvFragment == null) {
                    nvFragment = new StoreNvFragment();
                    transaction.add(R.id.fl_container, nvFragment);
                } else {
                    transaction.show(nvFragment);
                }
            }
            break;
            case 3: {

                if (wbFragment == null) {
                    wbFragment = new StoreWBFragment();
                    transaction.add(R.id.fl_container, wbFragment);
                } else {
                    transaction.show(wbFragment);
                }
            }
            break;

        }

        // commit is asynchronous: the hide, add and show steps run together later on the main
        // thread, not before this method returns.
        transaction.commit();
    }

    /**
     * Only children that have already been created are hidden; a null field means nothing has been
     * added for that tab yet.
     */
    private void hideAllFragments(FragmentTransaction transaction) {

        if (jxFragment != null) {
            transaction.hide(jxFragment);
        }

        if (nanFragment != null) {
            transaction.hide(nanFragment);
        }

        if (nvFragment != null) {
            transaction.hide(nvFragment);
        }

        if (wbFragment != null) {
            transaction.hide(wbFragment);
        }
    }

    /**
     * Fills a still-null field when the child manager attaches a matching child that did not come
     * from setSelection, such as one restored with saved state. Later switches then show and hide
     * that instance instead of adding a second copy. Children added by setSelection already have
     * their field set, so the null check skips them.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);

        if (jxFragment == null && childFragment instanceof StoreJXFragment) {
            jxFragment = (StoreJXFragment) childFragment;
        } else if (nanFragment == null && childFragment instanceof StoreNanFragment) {
            nanFragment = (StoreNanFragment) childFragment;
        } else if (nvFragment == null && childFragment instanceof StoreNvFragment) {
            nvFragment = (StoreNvFragment) childFragment;
        } else if (wbFragment == null && childFragment instanceof StoreWBFragment) {
            wbFragment = (StoreWBFragment) childFragment;
        }
    }
}

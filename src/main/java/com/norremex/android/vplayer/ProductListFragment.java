/*
 * Shows the products tied to one video in a vertical RecyclerView and switches to an empty-text
 * view when there are none. setProducts refills the products field, which is the same list handed
 * to the adapter and the one item clicks index into, and then refreshes the product tab title. The
 * scroll listener watches the first visible row: at the top it gives touch scrolling back to the
 * hosting VideoDetailActivity and turns nested scrolling off, and deeper in the list it keeps
 * touch scrolling in the list. Views and the scroll listener are built in initViews from
 * onActivityCreated, so onResume and scrollToItem depend on that having run.
 */
package com.norremex.android.vplayer;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.PublicFunction;
import com.norremex.android.R;
import com.norremex.android.list.adapter.ProductAdapter;
import com.norremex.android.list.listener.EndlessScrollListener;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.Product;
import com.norremex.android.parser.ProductResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ToastUtil;

import java.util.ArrayList;

public class ProductListFragment extends Fragment implements VideoIdListener {

    private final String logTag = "ProductRecylerViewFragment";

    private RecyclerView recyclerView;

    private RelativeLayout productLayout;

    private ProductAdapter productAdapter;

    private LinearLayoutManager layoutManager;

    private TextView emptyText;

    private EndlessScrollListener scrollListener;

    /**
     * -1 means no video is set, and loadProducts refuses to request anything while it holds that
     * value.
     */
    private long videoId = -1;

    private ArrayList<Product> products = new ArrayList<Product>();

    /**
     * Static, so every instance shares it; initViews and onResume both set it back to 0.
     */
    public static int scrollOffset = 0;

    /**
     * Mirrors the last value passed to setScrollEnabled.
     */
    private boolean scrollingEnabled = false;

    private TabPagerAdapter tabListener;

    /**
     * True after setProducts received a null or empty list, which makes scrollToItem always leave
     * touch scrolling with the activity.
     */
    private boolean emptyState = false;

    /**
     * Refreshed on every scroll event; starting at 1 means scrollToItem treats the list as not at
     * the top until the first scroll is reported.
     */
    int firstVisibleItem= 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_recyclerview, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent, so arguments without "videoId" give 0
        // rather than the -1 "unset" value.
        if (getArguments() != null) {
            videoId = getArguments().getLong("videoId");
        }

        // getView() is non-null here because onCreateView already returned the inflated layout.
        initViews();
        CommonUtils.logDebug(logTag,"onActivityCreated");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CommonUtils.logDebug(logTag,"onSaveInstanceState");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs scrollListener from initViews, which runs earlier in onActivityCreated.
        scrollListener.reset(0, true);
        scrollOffset = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setVideoId(long videoId) {
        // May be called before the views exist, which is why resetScroll checks scrollListener for
        // null.
        this.videoId = videoId;
        resetScroll();
    }

    public void setTabListener(TabPagerAdapter tabListener){
        this.tabListener = tabListener;
    }

    private void resetScroll() {
        if (scrollListener != null) scrollListener.reset(0, true);
    }

    private void initViews() {
        productLayout = (RelativeLayout)getView().findViewById(R.id.recycelr_product_layout);
        recyclerView = (RecyclerView) getView().findViewById(R.id.product_recyclerView);
        emptyText = (TextView) getView().findViewById(R.id.product_empty_text);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Starts fixed-size; on API levels above 19 setScrollEnabled later switches this along
        // with nested scrolling.
        recyclerView.setHasFixedSize(true);

        productAdapter = new ProductAdapter(getActivity(), products);
        productAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked row carries its position as the tag stored under key -1, and that
                // position indexes the products field.
                Product product = products.get((Integer) v.getTag(-1));
                PublicFunction.openProductWebPage(getActivity(), product.urlKey, product.name, null);
            }
        });

        // Created on the main thread in onActivityCreated, so messages from the adapter are
        // handled there; what == -300 only triggers a tab title refresh.
        productAdapter.setHandler(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (-300 == msg.what){
                    updateTabTitle();
                }
            }
        });
        recyclerView.setAdapter(productAdapter);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {

            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int l) {
                super.onScrolled(recyclerView, i, l);
                ProductListFragment.this.firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // At the top row the activity may scroll by touch again; above API 19 nested
                // scrolling is also switched off so the list stops taking the gesture.
                if (ProductListFragment.this.firstVisibleItem == 0) {
                    if (Build.VERSION.SDK_INT > 19) {
                        // API 19(4.4) 초과
                        ((VideoDetailActivity) getActivity()).touchScrollEnabled = true;
                        setScrollEnabled(false);
                    } else {
                        ((VideoDetailActivity) getActivity()).touchScrollEnabled = true;
                    }
                    CommonUtils.logDebug(TAG, "test1234 : product : ");
                } else {
                    ((VideoDetailActivity) getActivity()).touchScrollEnabled = false;
                }

                CommonUtils.logDebug(TAG, "test1234 firstVisibleItem :  " + ProductListFragment.this.firstVisibleItem);
                // Subtracts each vertical delta, so scrolling down by 30 px lowers the shared
                // CommonUtils offset by 30.
                CommonUtils.scrollOffsetY -= l;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int i) {
                super.onScrollStateChanged(recyclerView, i);
            }

        };
        CommonUtils.logDebug(logTag," test1234 Product state : " +recyclerView.getScrollState());
        scrollOffset = 0;
        // The list starts unfocusable with nested scrolling off until scrollToItem enables it.
        setScrollEnabled(false);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * The argument is a pixel distance for smoothScrollBy, not an item index. The activity flag is
     * first set true, then false when scrolling up while not at the top, e.g. -50 with
     * firstVisibleItem 3, and finally forced true in the empty state.
     */
    public void scrollToItem(int position) {
        setScrollEnabled(true);
         recyclerView.smoothScrollBy(0, position);
        ((VideoDetailActivity) getActivity()).touchScrollEnabled = true;
        if (position < 0 && firstVisibleItem != 0) {
            ((VideoDetailActivity) getActivity()).touchScrollEnabled = false;
        }

        if(emptyState){
            ((VideoDetailActivity) getActivity()).touchScrollEnabled = true;
        }
    }

    /**
     * Toggles the container's focusability every time, but nested scrolling and fixed size only on
     * API levels above 19.
     */
    public void setScrollEnabled(boolean enabled) {
        this.productLayout.setFocusableInTouchMode(enabled);
        this.productLayout.setFocusable(enabled);
        if (Build.VERSION.SDK_INT > 19) {
            recyclerView.setNestedScrollingEnabled(enabled);
            recyclerView.setHasFixedSize(enabled);
        }
        scrollingEnabled = enabled;
    }

    /**
     * Posts videoId to the product endpoint and appends any returned products through the adapter;
     * a null parse result or an error leaves the list unchanged.
     */
    private void loadProducts() {
        if (-1 == videoId){
            CommonUtils.logDebug(logTag,"err id : " + videoId);
            return;
        }

        HttpRequest httpRequest = new HttpRequest(getActivity());
        httpRequest.addParam("videoId", String.valueOf(videoId));
        String targetUrl = "https://api.shop.example/api/v1/shop/video/products";
        httpRequest.start(targetUrl,
                HttpRequest.RequestMethod.SEND_POST,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        ProductResponse response = VGsonParser.parse(result, ProductResponse.class);
                        if (response != null) {
                            if (VGsonParser.checkResult(response)) {
                                // This local list shadows the field and goes only to the adapter's
                                // addProducts, not into the field.
                                ArrayList<Product> products = response.resultData.products;
                                if (products != null && !products.isEmpty()) {
                                    productAdapter.addProducts(products);
                                }
                            } else {
                                // A response that fails checkResult shows its server message as a
                                // toast instead of adding products.
                                ToastUtil.showToast(getActivity(), response.message);
                            }
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                    }
                }
        );
    }

    /**
     * Views are null-checked because this can run before initViews. A null or empty argument
     * clears the list and shows the empty text, otherwise its items are copied in and the adapter
     * is notified.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products.clear();
        if(products == null || products.isEmpty()) {
            if(emptyText != null) emptyText.setVisibility(View.VISIBLE);
            if(recyclerView != null) recyclerView.setVisibility(View.GONE);
            emptyState = true;
        }else{
            this.products.addAll(products);
            if(emptyText != null) emptyText.setVisibility(View.GONE);
            if(recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
            if(productAdapter != null) productAdapter.notifyDataSetChanged();
            emptyState = false;
        }

        updateTabTitle();
    }

    /**
     * 상품수 정보를 탭 타이틀에 반영
     */
    private void updateTabTitle() {
        // Only runs for the ko_KR locale; any exception is printed and swallowed so callers are
        // never interrupted.
        try {
            if ("ko_KR".equals(CommonUtils.getLocaleString())) {
                int productCount = products.size();

                // A trailing null entry is left out of the count, e.g. five entries ending in null
                // gives "(4)".
                if (productCount > 0 && products.get(products.size() - 1) == null) {
                    --productCount;
                }

                String title;
                if (tabListener != null && productCount > 0) {
                    title = getString(R.string.detail_vv_tab_product) + "(" + productCount + ")";
                } else {
                    title = getString(R.string.detail_vv_tab_product);
                }
                tabListener.updateTitle(1, title);
                tabListener.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

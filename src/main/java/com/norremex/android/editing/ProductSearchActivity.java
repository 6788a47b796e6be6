/*
 * Lets the user search products by keyword and return one chosen product to the caller. onCreate
 * binds the views through relogin and reads the "position" and "product_type" extras. The IME
 * search action clears the shared products list and posts the query; a non-empty response fills
 * the list shown by ProductSearchAdapter, and otherwise the no-result layout appears. The adapter
 * reports selection to selectionHandler, which switches between the apply and clear buttons, and
 * editing the text resets the selection. Apply packs the selected product into the result intent.
 */
package com.norremex.android.editing;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.editing.view.adapter.ProductSearchAdapter;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.Product;
import com.norremex.android.parser.ProductResponse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.LoadingDialog;

import java.util.ArrayList;

public class ProductSearchActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "ProductSearchActivity";
    public final static int REQUEST_CODE_PRODUCT = 1;

    private ImageView backButton = null;
    private EditText searchInput = null;
    private ImageView clearButton = null;
    private TextView applyButton = null;
    private LinearLayout mainLayout = null;
    private LinearLayout resultLayout = null;
    private LinearLayout noResultLayout = null;

    private LoadingDialog loadingDialog = null;
    private RecyclerView resultList = null;
    private ProductSearchAdapter productAdapter = null;
    /**
     * Shared by reference with the adapter; results are appended to it before
     * notifyDataSetChanged, and clearing it before each search keeps the indices in step with
     * adapter positions.
     */
    private ArrayList<Product> products = new ArrayList<Product>();

    /**
     * Echoed back unchanged in the result intent.
     */
    private int position = -1;
    private int productType = -1;
    private String keyword = "";
    /**
     * -1 means no selection; apply acts only when this is not -1.
     */
    private int selectedIndex = -1;

    /**
     * Receives selection changes from the adapter: what 1 carries the selected index in arg1, with
     * -1 for none.
     */
    @SuppressLint("HandlerLeak")
    private Handler selectionHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    selectedIndex = msg.arg1;

                    // With no selection, apply hides and clear shows only if there is text; with a
                    // selection, apply shows and clear hides.
                    if (selectedIndex == -1) {
                        applyButton.setVisibility(View.GONE);
                        if ("".equals(searchInput.getText().toString())){
                            clearButton.setVisibility(View.GONE);
                        }else {
                            clearButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        applyButton.setVisibility(View.VISIBLE);
                        clearButton.setVisibility(View.GONE);
                    }

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);
        relogin();

        // Both default to -1 when the extras are absent; a productType of -1 falls through to
        // layerImageUrl1 on apply.
        position = getIntent().getIntExtra("position", -1);
        productType = getIntent().getIntExtra("product_type", -1);
    }

    public void relogin() {
        loadingDialog = new LoadingDialog(this);
        backButton = (ImageView) findViewById(R.id.product_search_back_btn);
        searchInput = (EditText) findViewById(R.id.product_search_title_edit_text);
        clearButton = (ImageView) findViewById(R.id.product_search_keyword_clear_btn);
        applyButton = (TextView) findViewById(R.id.product_search_apply_btn);
        mainLayout = (LinearLayout) findViewById(R.id.product_search_main_layout);
        resultLayout = (LinearLayout) findViewById(R.id.product_search_result_layout);
        noResultLayout = (LinearLayout) findViewById(R.id.product_search_noresult_layout);

        mainLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.GONE);

        // The list is built in code and added to resultLayout at full size.
        resultList = new RecyclerView(this);
        resultList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        resultList.setVerticalFadingEdgeEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        llm.scrollToPosition(0);
        resultList.setLayoutManager(llm);

        // The adapter shares the products list and reports selection through selectionHandler.
        productAdapter = new ProductSearchAdapter(this, products);
        productAdapter.setActionHandler(selectionHandler);
        resultList.setAdapter(productAdapter);
        resultLayout.addView(resultList);

        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            // Captured before each edit so that afterTextChanged can ignore changes that leave the
            // content the same.
            String previousText;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                previousText = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable text) {
                // A real change resets the selection, so apply cannot send a product chosen for an
                // earlier query; non-empty text shows clear and hides apply.
                keyword = text.toString();
                if(!previousText.equals(keyword)){
                    if(text.toString().equals("")) {
                        clearButton.setVisibility(View.GONE);
                    } else{
                        clearButton.setVisibility(View.VISIBLE);
                        applyButton.setVisibility(View.GONE);
                    }
                    selectedIndex = -1;
                    productAdapter.setSelectedPosition(selectedIndex);
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action with non-blank text starts a request and consumes the
                // event; blank input returns false. All three layouts are hidden, the list is
                // emptied and the selection is reset before the query, which is sent untrimmed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchInput.getText().toString().trim().equals("")) {
                        mainLayout.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.GONE);
                        noResultLayout.setVisibility(View.GONE);
                        products.clear();
                        selectedIndex = -1;
                        productAdapter.setSelectedPosition(selectedIndex);
                        applyButton.setVisibility(View.GONE);
                        clearButton.setVisibility(View.VISIBLE);
                        searchProducts(searchInput.getText().toString());
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.product_search_back_btn:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.product_search_keyword_clear_btn:
                // Emptying the field goes through the text watcher, which hides clear and resets
                // the selection.
                searchInput.setText("");
                break;
            case R.id.product_search_apply_btn:
                // The apply button shows only with a selection, and this guard covers a click that
                // arrives anyway.
                if(selectedIndex!=-1) {
                    Product product = products.get(selectedIndex);

                    Intent intent = new Intent();
                    intent.putExtra("id", product.id);
                    intent.putExtra("sku", product.sku);
                    intent.putExtra("name", product.name);
                    intent.putExtra("price", product.price);
                    intent.putExtra("brand", product.brand);
                    intent.putExtra("manufacturer", product.manufacturer);
                    intent.putExtra("visibility", product.visibility);
                    intent.putExtra("status", product.status);
                    intent.putExtra("imageUrl", product.imageUrl);
                    intent.putExtra("layerImageUrl1", product.layerImageUrl1);
                    intent.putExtra("layerImageUrl2", product.layerImageUrl2);
                    intent.putExtra("layerImageUrl3", product.layerImageUrl3);
                    intent.putExtra("layerImageUrl4", product.layerImageUrl4);
                    intent.putExtra("layerImageUrl5", product.layerImageUrl5);
                    // The product type picks which of the five layer images becomes
                    // "layerImageUrl": 3–4 gives image 2, 5–6 gives image 3, 7–8 gives image 4,
                    // 9–10 gives image 5, and any other type gives image 1, so type 6 maps to
                    // layerImageUrl3.
                    if (productType == 1 || productType == 1) {
                        intent.putExtra("layerImageUrl", product.layerImageUrl1);
                    } else if (productType == 3 || productType == 4) {
                        intent.putExtra("layerImageUrl", product.layerImageUrl2);
                    } else if (productType == 5 || productType == 6) {
                        intent.putExtra("layerImageUrl", product.layerImageUrl3);
                    } else if (productType == 7 || productType == 8) {
                        intent.putExtra("layerImageUrl", product.layerImageUrl4);
                    } else if (productType == 9 || productType == 10) {
                        intent.putExtra("layerImageUrl", product.layerImageUrl5);
                    } else {
                        intent.putExtra("layerImageUrl", product.layerImageUrl1);
                    }
                    intent.putExtra("urlKey", product.urlKey);
                    // Returns the caller's slot with the product so the caller knows where to
                    // apply it.
                    intent.putExtra("position", position);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Shows the loading dialog and POSTs the query; a parsed, successful, non-empty response is
     * shown as results, while a null parse, a failed check or an empty list shows the no-result
     * layout. Both callbacks dismiss the dialog.
     */
    private void searchProducts(String query) {
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.addParam("query", query);
        httpRequest.start("https://api.clipmaker.example/api/v1/shop/searchProduct", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                ProductResponse productResponse = VGsonParser.parse(content, ProductResponse.class);

                if (productResponse != null) {
                    if (VGsonParser.checkResult(productResponse)) {
                        if (productResponse.resultData != null && productResponse.resultData.products != null && productResponse.resultData.products.size() > 0) {
                            mainLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            noResultLayout.setVisibility(View.GONE);
                            // Appended to the list that the search action has already cleared.
                            for (int i = 0; i < productResponse.resultData.products.size(); i++) {
                                products.add(productResponse.resultData.products.get(i));
                            }
                            productAdapter.notifyDataSetChanged();
                        } else {
                            mainLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.GONE);
                            noResultLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mainLayout.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.GONE);
                        noResultLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    mainLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                super.onSuccess(content);
            }

            @Override
            public void onError(String error) {
                // On error, the list area stays blank, because the search action has already
                // hidden all three layouts.
                super.onError(error);

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}

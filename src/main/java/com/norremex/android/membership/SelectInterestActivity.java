/*
 * Shows the interest catalogue in a two-column grid for the user number passed as the "uno" extra,
 * and saves the chosen interests. onCreate builds the RecyclerView and adapter around an initially
 * empty list, then loadInterests fetches the catalogue and hands it to the adapter. Item clicks
 * read the adapter's selected-ids text to show or hide the OK button. OK sends that same text with
 * the user number to the save request and finishes the activity when the save is accepted. Both
 * requests share one loading dialog and one network error layout, whose refresh listener is
 * re-pointed to whichever request ran last.
 */
package com.norremex.android.membership;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norremex.android.BaseActivity;
import com.norremex.android.R;
import com.norremex.android.list.adapter3.FavoriteRecyclerViewAdapter;
import com.norremex.android.list.adapter3.SpacingItemDecoration;
import com.norremex.android.network.HttpRequest;
import com.norremex.android.network.HttpResponseHandler;
import com.norremex.android.parser.FindInterestResponse;
import com.norremex.android.parser.InterestInfo;
import com.norremex.android.parser.SaveInterestRespnse;
import com.norremex.android.parser.VGsonParser;
import com.norremex.android.util.CommonUtils;
import com.norremex.android.util.ComponentNetworkErrLayout;
import com.norremex.android.util.DialogHelper;
import com.norremex.android.util.DisplayUtil;
import com.norremex.android.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectInterestActivity extends BaseActivity
{
    private final String TAG = this.getClass().getSimpleName();

    private ComponentNetworkErrLayout networkErrorLayout;

    private LoadingDialog loadingDialog;
    private RelativeLayout listArea;
    private TextView okButton;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private FavoriteRecyclerViewAdapter adapter = null;
    private final int wideSpanCount = 4;
    /**
     * Column count of the grid; ordinary items take one column each, so two items sit on each row.
     */
    private final int spanCount = 2;

    /**
     * Starts empty so the adapter can be built before any data arrives; loadInterests later points
     * this field at the server list.
     */
    private ArrayList<InterestInfo> interests = new ArrayList<InterestInfo>();
    private List<Integer> selectedIds = null;

    /**
     * Holds the adapter's selected-ids text; the empty string means nothing is selected and is the
     * only value that blocks saving.
     */
    private String selectedInterestId = "";

    private String userNo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_interest);

        // Passed unchanged as the "uno" parameter of both requests.
        userNo = getIntent().getStringExtra("uno");

        // Views and the adapter must exist before loadInterests, because its callbacks use the
        // adapter, the loading dialog and the error layout.
        relogin();
        loadInterests();
    }

    private void relogin()
    {
        networkErrorLayout = (ComponentNetworkErrLayout) findViewById(R.id.select_interest_network_error_layout);
        listArea = (RelativeLayout) findViewById(R.id.select_interest_list_area);
        okButton = (TextView) findViewById(R.id.select_interest_ok);

        networkErrorLayout.setVisibility(View.GONE);

        // 4dp is converted to pixels for the current screen density before it is used as the gap
        // between cells.
        SpacingItemDecoration decoration = new SpacingItemDecoration((int) DisplayUtil.dpToPx(SelectInterestActivity.this, 4));  // 4dp
        layoutManager = new GridLayoutManager(SelectInterestActivity.this, spanCount, GridLayoutManager.VERTICAL, false);
        // The RecyclerView is created in code rather than inflated, and it is attached to listArea
        // only after its adapter, decoration and footer are set.
        recyclerView = new RecyclerView(SelectInterestActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new FavoriteRecyclerViewAdapter(SelectInterestActivity.this, interests);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(decoration);

        // Example with spanCount 2: an ordinary item returns 1 and shares its row with the next
        // item, while an item of either listed view type returns 2 and fills a row alone.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // the two special view types take the full row
                switch (adapter.getItemViewType(position))
                {
                    case Integer.MIN_VALUE:
                    case Integer.MIN_VALUE + 1:
                        return spanCount;
                    default:
                        return 1;
                }
            }
        });

        // An empty frame, 56dp high and full width, is handed to the adapter as its footer view.
        FrameLayout footViewLayout = new FrameLayout(SelectInterestActivity.this);
        footViewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtil.dpToPx(SelectInterestActivity.this, 56)));
        adapter.addFooterView(footViewLayout);

        listArea.addView(recyclerView);

        // Recomputes the selection text on every item click, so the OK button is visible exactly
        // when that text is non-empty.
        adapter.setOnItemClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectedInterestId = adapter.getSelectedIdsText();

                if (!"".equals(selectedInterestId))
                    okButton.setVisibility(View.VISIBLE);
                else
                    okButton.setVisibility(View.GONE);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the selection again instead of trusting the cached field. Only a non-empty
                // selection is saved; an empty one is just logged.
                selectedInterestId = adapter.getSelectedIdsText();

                if (!"".equals(selectedInterestId))
                {
                    saveInterests();
                }
                else
                {
                    CommonUtils.logDebug(TAG, "한개이상 선택해야함");
                }
            }
        });
    }

    /**
     * Posts the user number and fills the grid from the reply; on a transport error the activity
     * closes through the alert's listener.
     */
    private void loadInterests()
    {
        HttpRequest request = new HttpRequest(SelectInterestActivity.this);
        request.addParam("uno", userNo);

        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(SelectInterestActivity.this);
        loadingDialog.show();

        // Registering the refresh listener here makes a retry repeat this load; saveInterests
        // later overwrites it with its own retry.
        networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadInterests();
            }
        });

        request.start("https://api.appservice.example/api/v1/interest/findAllInterests", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler()
        {
            @Override
            public void onSuccess(String response)
            {
                // Dismissed before parsing, so every onSuccess path clears the dialog.
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                FindInterestResponse interestResponse = VGsonParser.parse(response, FindInterestResponse.class);
                if (VGsonParser.checkResult(interestResponse))
                {
                    CommonUtils.logDebug(TAG, "관심분야 조회");
                    // The field now points at the server list, but the adapter still holds the
                    // list it was built with and learns of the new items only through
                    // addInterests.
                    interests = interestResponse.resultData.interestInfo;

                    if (adapter != null)
                    {
                        adapter.addInterests(interests);
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // A rejected result shows the server message in an alert and leaves the screen
                    // open with whatever the grid already held, which is empty on the first load.
                    CommonUtils.logDebug(TAG, "관심분야 조회 에러 : " + interestResponse.code + ", " + interestResponse.message);
                    DialogHelper.showAlert(
                            SelectInterestActivity.this
                            , ""
                            , interestResponse.message
                            , ""
                            , null
                    );
                }

                networkErrorLayout.setVisibility(View.GONE);

                super.onSuccess(response);
            }

            @Override
            public void onError(String errorMsg)
            {
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                CommonUtils.logDebug(TAG, "관심분야 조회 onFailure : " + errorMsg);

                // Unlike a rejected result, a transport error ends this screen: the alert's
                // listener finishes the activity when the dialog invokes it.
                DialogHelper.showAlert(
                        SelectInterestActivity.this
                        , ""
                        , errorMsg
                        , ""
                        , new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                finish();
                            }
                        }
                );

                super.onError(errorMsg);
            }
        });
    }

    private void saveInterests()
    {
        HttpRequest request = new HttpRequest(SelectInterestActivity.this);
        request.addParam("uno", userNo);
        // interestId carries the whole selection text in one parameter, in whatever format
        // getSelectedIdsText produces.
        request.addParam("interestId", selectedInterestId);

        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(SelectInterestActivity.this);
        loadingDialog.show();

        networkErrorLayout.setOnClickRefreshListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveInterests();
            }
        });

        request.start("https://api.appservice.example/api/v1/interest/saveInterest", HttpRequest.RequestMethod.SEND_POST, new HttpResponseHandler()
        {
            @Override
            public void onSuccess(String response)
            {
                SaveInterestRespnse saveResponse = VGsonParser.parse(response, SaveInterestRespnse.class);
                // An accepted save closes the screen. A rejected one keeps it open with the server
                // message, so the user can change the selection and press OK again.
                if (VGsonParser.checkResult(saveResponse))
                {
                    finish();
                }
                else
                {
                    DialogHelper.showAlert(
                            SelectInterestActivity.this
                            , ""
                            , saveResponse.message
                            , getString(R.string.alert_ok)
                            , null
                    );
                }

                networkErrorLayout.setVisibility(View.GONE);

                super.onSuccess(response);

                // On this path the dialog is dismissed last, after the base handler, whichever
                // branch ran.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }

            @Override
            public void onError(String errorMsg)
            {
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                // A failed save only shows an alert; the screen stays open and OK can be pressed
                // again.
                DialogHelper.showAlert(SelectInterestActivity.this, "", errorMsg, "", null);

                super.onError(errorMsg);
            }
        });
    }
}

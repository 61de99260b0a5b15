/*
 * Lists banners for one account in a vertical RecyclerView and loads them from the server a page
 * at a time as the user scrolls. The scroll listener advances currentPage and calls fetchbanner,
 * and updateui parses the response with Gson and appends it to the adapter. isLoading and
 * isLastPage gate further requests. A failed page closes the host activity, and a result with
 * request code 1 resets paging and reloads from the first page.
 */
package fenravik.com.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import fenravik.com.admin.Adapters.BannerAdapter;
import fenravik.com.admin.data.Banner;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.PaginationScrollListener;
import fenravik.com.admin.helpingclasses.functionhelper;

public class HomeBannersFragment extends Fragment {
    RecyclerView mrecyclerview;
    BannerAdapter madapter;
    LinearLayoutManager linearLayoutManager;
    ProgressBar loadMoreProgressBar;

    /**
     * isLoading keeps the scroll listener from asking for another page while one is in flight.
     * isLastPage stops it once an empty page arrives, until a reload from the first page.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private static final int PAGE_START = 0;
    private int currentPage = PAGE_START;

    String accountid;
    // The page request last sent; a reload or the fragment's end cancels its answer.
    StringRequest mrequest;

    // The fragment manager recreates the fragment with this constructor and the arguments it kept.
    public HomeBannersFragment() {
    }

    /**
     * Stores the account id in the arguments rather than a field, so onCreateView can read it
     * after the fragment is recreated.
     */
    public HomeBannersFragment(String accountid) {
        Bundle args = new Bundle();
        args.putString("accountid", accountid);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homebanners, container, false);
        accountid = getArguments().getString("accountid");

        loadMoreProgressBar = view.findViewById(R.id.loadMoreProgressBar);

        mrecyclerview = view.findViewById(R.id.rview);
        initRecyclerView();

        return view;
    }

    private void initRecyclerView() {
        madapter = new BannerAdapter(new ArrayList<Banner>(), getContext());
        mrecyclerview.setAdapter(madapter);
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mrecyclerview.setLayoutManager(linearLayoutManager);
        // loadMoreItems sets isLoading and advances the page before fetching, so pages run 0, 1, 2
        // and no second call comes while one is pending.
        mrecyclerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                currentPage += 1;

                fetchbanner();
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        // Loads the first page, with currentPage at 0.
        fetchbanner();
    }

    private void fetchbanner() {
        loadMoreProgressBar.setVisibility(View.VISIBLE);

        // The URL comes from functionhelper.getbannerurl with the "getbanner" action and the
        // current page number.
        StringRequest request = new StringRequest(functionhelper.getbannerurl(getContext(), accountid, "getbanner", currentPage), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if(obj.getInt("success")==1) {
                        updateui(obj.getString("list"));
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    }
                    else {
                        functionhelper.failedtoast(getContext());
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                        // Any failed page closes the whole host activity, not only the list.
                        getActivity().finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(getContext());
                    loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    getActivity().finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                functionhelper.failedtoast(getContext());
                loadMoreProgressBar.setVisibility(View.INVISIBLE);
                getActivity().finish();
            }
        });
        MySingletonQueue.getInstance(getContext()).addToRequestQueue(request);
        // Kept so onActivityResult and onDestroy can cancel it.
        mrequest = request;
    }

    /**
     * The "list" value arrives as a JSON array string, which Gson maps to Banner objects. An empty
     * page marks the end. Each banner's classesfor value is rewritten through
     * functionhelper.getclassesforstring before the batch is appended.
     */
    private void updateui(String jsonArrayList) {
        Gson gson = new GsonBuilder().create();
        List<Banner> banners = gson.fromJson(jsonArrayList, new TypeToken<List<Banner>>(){}.getType());
        isLoading = false;
        if(banners.size()==0) isLastPage = true;
        for(int i=0; i<banners.size(); i++) {
            banners.get(i).setClassesfor(functionhelper.getclassesforstring(banners.get(i).getClassesfor()));
        }
        madapter.addAll(banners);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 reloads from page 0 into an emptied list and clears the end marker so
        // scrolling can page again.
        if(requestCode == 1) {
            currentPage = PAGE_START;
            isLastPage = false;
            // A page still on its way belongs to the old list.
            mrequest.cancel();
            madapter.clearList();
            fetchbanner();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An answer after the fragment has gone would find no activity to show it in.
        if(mrequest != null) mrequest.cancel();
    }
}

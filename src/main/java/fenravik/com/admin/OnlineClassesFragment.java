/*
 * Lists online classes for one account page by page. Each page is requested through the shared
 * Volley queue, and the parsed OnlineClass objects are appended to an OnlineClassesAdapter.
 * onCreateView reads the account and viewing type from the fragment arguments, then
 * initRecyclerView requests page 0 and installs a scroll listener for the pages after it. The
 * isLoading, isLastPage and currentPage fields are shared between that listener, fetchClasses and
 * updateui. A result with request code 2, forwarded by the host activity, cancels the pending
 * request and reloads from page 0.
 */
package fenravik.com.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import fenravik.com.admin.Adapters.OnlineClassesAdapter;
import fenravik.com.admin.data.OnlineClass;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.PaginationScrollListener;
import fenravik.com.admin.helpingclasses.functionhelper;

public class OnlineClassesFragment extends Fragment {


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_onlineclasses,container,false);
        // Reads the values the two-argument constructor stored as arguments, which survive
        // recreation where plain fields would not.
        accountid=getArguments().getString("accountid");
        viewingtype=getArguments().getString("viewingtype");
        mrecyclerview=v.findViewById(R.id.rview);
        loadMoreProgressBar =v.findViewById(R.id.loadMoreProgressBar);
        // Must follow the findViewById calls, because initRecyclerView sends a request at once and
        // fetchClasses uses loadMoreProgressBar.
        initRecyclerView();
        return v;
    }
    RecyclerView mrecyclerview;
    OnlineClassesAdapter monlineclassesadapter;


    //For Pagination
    private static final int PAGE_START = 0;
    /**
     * isLoading is true from the scroll listener's request until updateui parses the answer, and
     * isLastPage becomes true on the first empty page.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int currentPage = PAGE_START;
    ProgressBar loadMoreProgressBar;
    // The page request last sent; a reload or the fragment's end cancels its answer.
    StringRequest mrequest;


    String accountid,viewingtype;
    LinearLayoutManager linearLayoutManager;
    // The fragment manager recreates the fragment with this constructor and the arguments it kept.
    public OnlineClassesFragment()
    {
    }
    /**
     * Stores the values as arguments rather than fields, which is why onCreateView reads them from
     * getArguments().
     */
    public OnlineClassesFragment(String accountid,String viewingtype)
    {
        Bundle args=new Bundle();
        args.putString("accountid",accountid);
        args.putString("viewingtype",viewingtype);
        setArguments(args);
    }
    private void initRecyclerView() {
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mrecyclerview.setLayoutManager(linearLayoutManager);
        monlineclassesadapter =new OnlineClassesAdapter(new ArrayList<>(),getContext(),viewingtype,accountid);
        mrecyclerview.setAdapter(monlineclassesadapter);
        mrecyclerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                isLoading = true;
                // currentPage is bumped before fetchClasses builds its URL, so scrolling asks for
                // page 1 and then 2 after the initial page 0.
                currentPage += 1;
                fetchClasses();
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
        fetchClasses();
    }

    private void fetchClasses() {
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        // The URL comes from functionhelper.getOnlineclassurl with the "getclass" action and the
        // current page. A success value of 1 passes the "list" string to updateui; any other
        // value, unparsable JSON or a network error shows the failure toast and finishes the host
        // activity.
        StringRequest request = new StringRequest(functionhelper.getOnlineclassurl(getContext(),accountid,"getclass",currentPage), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj=new JSONObject(response);
                    if(jobj.getInt("success")==1)
                    {
                        updateui(jobj.getString("list"));
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    }
                    else {
                        functionhelper.failedtoast(getContext());
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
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
        // Only the latest request is kept, so a cancel reaches the page most recently asked for.
        mrequest=request;
    }

    private void updateui(String list) {
        Gson gson=new GsonBuilder().create();
        ArrayList<OnlineClass> onlineClassList= gson.fromJson(list,new TypeToken<List<OnlineClass>>(){}.getType());
        isLoading = false;
        // Only an empty page ends paging; a short page still allows another request.
        if (onlineClassList.size()==0)
            isLastPage = true;

        // Each class's classesfor value is rewritten in place by
        // functionhelper.getclassesforstring before the adapter sees it.
        for(int i=0;i<onlineClassList.size();i++)
        {
            onlineClassList.get(i).setClassesfor(functionhelper.getclassesforstring(onlineClassList.get(i).getClassesfor()));
        }

        monlineclassesadapter.addAll(onlineClassList);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the one OnlineClassesActivity uses for the class creation screen. The page and
        // flag are reset before the clear and fetch, so the new list starts at page 0 and
        // scrolling can load again.
        if(requestCode==2)
        {
            currentPage=PAGE_START;
            isLastPage = false;
            // A page still on its way belongs to the old list.
            mrequest.cancel();
            monlineclassesadapter.clearList();
            fetchClasses();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An answer after the fragment has gone would find no activity to show it in.
        if(mrequest!=null) mrequest.cancel();
    }
}

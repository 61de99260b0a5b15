/*
 * Shows a paged list of live classes for one account and loads more pages from the server as the
 * list is scrolled. The account id and viewing type travel in the fragment arguments, are read
 * back in onCreateView, and are handed to the adapter before the first page is requested. The
 * scroll listener and the network callbacks share currentPage, isLoading and isLastPage: a page
 * fetch sets isLoading, updateui clears it and appends the parsed rows, and an empty page ends
 * paging. A request error or an unexpected answer shows a toast and closes the hosting activity,
 * and a result with request code 3 clears the list and reloads from the first page.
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

import fenravik.com.admin.Adapters.LiveClassesAdapter;
import fenravik.com.admin.data.LiveClass;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.PaginationScrollListener;
import fenravik.com.admin.helpingclasses.functionhelper;

public class LiveClassesFragment extends Fragment {

    String accountid;
    String viewingtype;

    // The fragment manager recreates the fragment with this constructor and the arguments it kept.
    public LiveClassesFragment() {
    }

    /**
     * The values go into the arguments bundle rather than into fields, so onCreateView can read
     * them back even after the fragment has been recreated.
     */
    public LiveClassesFragment(String accountid, String viewingtype) {
        Bundle args=new Bundle();
        args.putString("accountid",accountid);
        args.putString("viewingtype",viewingtype);
        setArguments(args);
    }

    RecyclerView mrecyclerview;
    LinearLayoutManager linearLayoutManager;
    LiveClassesAdapter madapter;
    /**
     * Pages are counted from 0, and loadMoreItems increments the counter before fetching, so the
     * first extra page requested is page 1.
     */
    private static final int PAGE_START = 0;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int currentPage = PAGE_START;
    ProgressBar loadMoreProgressBar;
    // The page request last sent; a reload or the fragment's end cancels its answer.
    StringRequest mrequest;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_onlineclasses,container,false);
        // This needs the arguments set by the two-argument constructor; with no arguments,
        // getArguments() returns null and this line throws.
        accountid=getArguments().getString("accountid");
        viewingtype=getArguments().getString("viewingtype");
        loadMoreProgressBar=view.findViewById(R.id.loadMoreProgressBar);
        mrecyclerview=view.findViewById(R.id.rview);
        // This must come after the fields above are set, because the adapter receives accountid
        // and viewingtype and fetchclasses shows loadMoreProgressBar.
        initRecyclerView();

        return view;
    }


    private void initRecyclerView(){

        madapter=new LiveClassesAdapter(new ArrayList<LiveClass>(),getContext(),viewingtype,accountid);
        mrecyclerview.setAdapter(madapter);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mrecyclerview.setLayoutManager(linearLayoutManager);
        // The overrides feed the listener the shared flags, so it reads isLoading and isLastPage
        // at the moment it checks them.
        mrecyclerview.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // isLoading stays true until updateui runs; a failed page leaves it set, but every
                // failure path also finishes the activity.
                isLoading = true;
                currentPage += 1;
                fetchclasses();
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

        // This requests page 0; later pages come only through loadMoreItems.
        fetchclasses();

    }


    private void fetchclasses(){
        // The bar is shown for every page request and is hidden again in each branch of both
        // callbacks.
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        //download query from server
        StringRequest request = new StringRequest(functionhelper.getOnlineclassurl(getContext(),accountid,"getliveclass",currentPage), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject obj=new JSONObject(response);
                    // On success, "list" holds a JSON array of classes as text, which updateui
                    // parses.
                    if(obj.getInt("success")==1){
                        updateui(obj.getString("list"));
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    }
                    else{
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
        //add query to queue
        MySingletonQueue.getInstance(getContext()).addToRequestQueue(request);
        // The reference is replaced on every call, so only the newest request can be cancelled
        // later.
        mrequest=request;


    }

    /**
     * Gson turns the JSON text into LiveClass objects, then the paging flags are updated before
     * the rows are added.
     */
    private void updateui(String jsonarray){
        Gson gson=new GsonBuilder().create();
        List<LiveClass> liveClassList=gson.fromJson(jsonarray,new TypeToken<List<LiveClass>>(){}.getType());
        isLoading = false;

        // Only an empty page ends paging, so the end is found with one extra request. For example,
        // if pages 0 and 1 have rows, page 2 comes back empty and sets isLastPage.
        if (liveClassList.size()==0) {
            isLastPage = true;
        }
        for(int i=0;i<liveClassList.size();i++){
            // The raw classesfor value is replaced with the text functionhelper builds from it
            // before the adapter sees the row.
            liveClassList.get(i).setClassesfor(functionhelper.getclassesforstring(liveClassList.get(i).getClassesfor()));
        }
        // Rows are appended, so a reload must clear the adapter first, as onActivityResult does.
        madapter.addAll(liveClassList);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 3 starts a reload; other results are ignored.
        if(requestCode==3){
            // Resetting the page and the last-page flag lets the reloaded list start at page 0 and
            // page again.
            currentPage=PAGE_START;
            isLastPage = false;
            // A page still on its way belongs to the old list.
            mrequest.cancel();
            // The list is cleared before fetching so page 0 is not added after the old rows.
            madapter.clearList();

            fetchclasses();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An answer after the fragment has gone would find no activity to show it in.
        if(mrequest!=null) mrequest.cancel();
    }
}

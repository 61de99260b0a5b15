/*
 * Shows the photos of one album in a two-column grid. onCreate reads the album id and name from
 * the launching intent, builds the request URL and calls fetchjson, which shows the progress
 * dialog and queues a Volley request through the shared queue. On a response whose "success" is 1,
 * the "list" JSON goes to updateui, which builds the adapter. Any other response, a parse error or
 * a network error shows a toast and closes the screen. A result for request code 1 that reports
 * "change" fetches the album again.
 */
package fenravik.com.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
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

import fenravik.com.admin.Adapters.photosAdapter;
import fenravik.com.admin.data.Photo;
import fenravik.com.admin.helpingclasses.MySingletonQueue;
import fenravik.com.admin.helpingclasses.functionhelper;
import fenravik.com.admin.helpingclasses.variableinfo;

public class PhotosActivity extends AppCompatActivity {

	RecyclerView mrecyclerview;
	ArrayList<Photo> mphotos;
	/**
	 * Public static, so it holds the dialog of the most recently created instance of this screen.
	 */
	public static ProgressDialog pd;
	private String url;
	public static RelativeLayout mdeletescreen;
	public static RelativeLayout mpagerparent;
	photosAdapter madapter;
	int albumid;
	String heading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTheme(variableinfo.apptheme);
		setContentView(R.layout.activity_photos);
		// The URL ends with "albumid=", so each fetch appends the id; album 7 gives a URL ending
		// "&albumid=7".
		url = variableinfo.domain+"photovideoapi.php/?servername="+variableinfo.getsServerName(this)+"&albumid=";
		findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mrecyclerview = findViewById(R.id.photosrview);
		mdeletescreen = findViewById(R.id.deletescreen);
		mpagerparent = findViewById(R.id.pagerparentview);
		pd = new ProgressDialog(this);
		pd.setMessage("Loading...");
		pd.setCanceledOnTouchOutside(false);

		// A missing "albumid" int key yields 0 rather than an error, but the extras bundle itself
		// must be present.
		albumid = getIntent().getExtras().getInt("albumid");
		heading = getIntent().getExtras().getString("albumname");
		((TextView)findViewById(R.id.toolbarname)).setText(heading);

		fetchjson(url+albumid);

	}


	private void fetchjson(String url) {

		pd.show();
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							//converting response to json object
							JSONObject obj = new JSONObject(response);
							// A missing "success" key throws JSONException, which is handled in
							// the catch below exactly like a failed response.
							int success = obj.getInt("success");
							if(success==1){
								updateui(obj.getString("list"));
								pd.cancel();
							}else{
								functionhelper.failedtoast(PhotosActivity.this);
								pd.cancel();
								finish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							functionhelper.failedtoast(PhotosActivity.this);
							pd.cancel();
							finish();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						functionhelper.failedtoast(PhotosActivity.this);
						pd.cancel();
						finish();
					}
				});

		//adding our stringrequest to queue
		MySingletonQueue.getInstance(this).addToRequestQueue(stringRequest);
	}

	private void updateui(String list) {
		Gson gson = new GsonBuilder().create();
		// The "list" string must be a JSON array of Photo objects; each call builds a new list, so
		// a reload replaces the whole adapter.
		mphotos = gson.fromJson(list, new TypeToken<List<Photo>>(){}.getType());

		madapter = new photosAdapter(mphotos, this, albumid,variableinfo.accountid, heading);
		mrecyclerview.setAdapter(madapter);
		mrecyclerview.setLayoutManager(new GridLayoutManager(this,2));

	}

	@Override
	public void onBackPressed() {

		// A back press first hides the pager overlay if it is visible, so leaving the screen takes
		// a second press.
		if(mpagerparent.getVisibility()==View.VISIBLE){
			mpagerparent.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 1){
			if(resultCode == RESULT_OK){

				// Only an OK result whose "datachange" extra equals "change" refetches the album;
				// any other result leaves the grid unchanged.
				if(data.getStringExtra("datachange").equals("change")){
					fetchjson(url+albumid);
				}
			}
		}
	}



}

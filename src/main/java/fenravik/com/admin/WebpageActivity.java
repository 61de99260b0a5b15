/*
 * Opens a server page in a WebView and passes the current session, account and server details as
 * query parameters. A progress dialog covers the load until the page finishes, and a failure of
 * the page itself closes the screen.
 */
package fenravik.com.admin;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fenravik.com.admin.helpingclasses.variableinfo;

public class WebpageActivity extends AppCompatActivity {
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(variableinfo.apptheme);

        setContentView(R.layout.activity_webpage);

        pd=new ProgressDialog(WebpageActivity.this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        //Toolbar
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText(getIntent().getStringExtra("activityname"));

        final WebView webview =findViewById(R.id.webview);
        // JavaScript, database and DOM storage are switched on so the page's scripts can run and
        // keep local data.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient(){

            // This overload is only called from API 23. When the page itself fails to load the view
            // is blanked and the screen closes; a failed image or script leaves the page as it is.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                super.onReceivedError(view, request, error);
                if(!request.isForMainFrame())
                    return;
                webview.loadUrl("about:blank");
                pd.cancel();
                finish();

            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Cancelling a dialog that is already closed does nothing, so a repeated finish
                // callback is harmless.
                pd.cancel();
            }
        });

        String redirecturl=getIntent().getStringExtra("redirecturl");
        // Parameters are appended with "&", so the redirecturl extra must already hold a query
        // string with at least one parameter.
        redirecturl=redirecturl+"&companyid="+variableinfo.getCurrsession(this)+"&accountid="+variableinfo.accountid+"&servername="+variableinfo.getsServerName(this)+"&serverurl="+variableinfo.getdomain(this);
        // The dialog is shown before loading; onPageFinished or a main-frame error cancels it.
        pd.show();
        webview.loadUrl(redirecturl);

    }
}

/*
 * Hosts a WebView that loads the URL passed to newInstance, and reports page start and end to
 * MobclickAgent on resume and pause. Its WebViewClient routes every navigation. http and https
 * links containing "target=new" open in a new WebviewActivity, while other web links load in
 * place. "unbindaccount:" links call the host's WebviewFragmentListener, and any other scheme is
 * handed to the system as an ACTION_VIEW intent. setCallbackListener must be called before an
 * unbind link is followed, and canGoBack and goBack need onCreateView to have run.
 */
package com.renmevia.shangcheng;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renmevia.shangcheng.webview.WebviewActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class WebviewFragment extends Fragment {
    private static final String ARG_TARGET_URL = "targetURL";

    private WebView _webview;
    private String targetURL;
    WebviewFragmentListener callback;
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart("webview");
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("webview");
    }
    public void setCallbackListener(Activity activity)
    {
        // The activity must implement WebviewFragmentListener, or this cast throws
        // ClassCastException.
        callback = (WebviewFragmentListener) activity;
    }
    /**
     * The URL is stored in the arguments bundle, so it survives when the system re-creates the
     * fragment through the empty constructor.
     */
    public static WebviewFragment newInstance(String targetURL) {
        WebviewFragment fragment = new WebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TARGET_URL, targetURL);
        fragment.setArguments(args);
        return fragment;
    }

    public WebviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, targetURL stays null.
        if (getArguments() != null) {
            targetURL = getArguments().getString(ARG_TARGET_URL);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layoutview = inflater.inflate(R.layout.fragment_webview, container, false);
        _webview = (WebView) layoutview.findViewById(R.id.webview);
        _webview.getSettings().setJavaScriptEnabled(true);
        _webview.setWebViewClient(new MyWebViewClient());
        _webview.getSettings().setJavaScriptEnabled(true);
        // Clears the cache, including disk files, each time the view is created, so pages are
        // fetched again.
        _webview.clearCache(true);
        _webview.loadUrl(targetURL);
        return layoutview;
    }
    private Map<String, String> getCustomHeaders() {
        Map<String, String> aValue = new HashMap<String, String>();
        aValue.put("User-Agent", "android iphone");
        return aValue;
    }
    public interface WebviewFragmentListener{
        public void unbindUserAccount();
    }
    /**
     * _webview is null until onCreateView runs.
     */
    public boolean canGoBack(){
        return _webview.canGoBack();
    }
    public void goBack(){
        _webview.goBack();
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            // isNetworkUrl matches http and https URLs; returning false lets the WebView load the
            // page itself.
            if(URLUtil.isNetworkUrl(url)){
                // The text may appear anywhere in the URL, e.g. "...page?target=new".
                if(url.contains("target=new")){
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("targetURL", url);
                    getActivity().startActivity(intent);
                    return true;
                }else {
                    return false;
                }
            }else{
                if(url.startsWith("unbindaccount:")){
                    callback.unbindUserAccount();
                }else {
                    try {
                        // Schemes such as tel: or mailto: go to another app; if no app can handle
                        // one, the exception is printed and the link is ignored.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException activityNotFoundException) {
                        activityNotFoundException.printStackTrace();
                    }
                }
                // Every non-web URL is consumed here, so the WebView never tries to load it.
                return true;
            }


        }
    }

}

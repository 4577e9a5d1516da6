package com.renmevia.shangcheng.toutiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.Sxitem;
import com.renmevia.shangcheng.front.ToutiaoData;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.MySingleton;
import com.renmevia.shangcheng.webview.WebviewActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages locally over a JSON array that has already been fetched. Each "load more" shows
 * limitPerPage more items from that array, and nothing new is requested.
 */
public class FragmentToutiao extends Fragment implements ToutiaoData.listener{
    private static String TAG = "FragmentToutiao";
    private boolean mRender = false;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private ToutiaolListAdapter mAdapter = null;
    private View mView = null;
    private JSONArray toutiaoJsonArray = null;
    private Activity mActivity;
    private View loadMoreView;

    public boolean isLoading = false;
    public int last_index;
    public int total_index;
    /**
     * Items added per page. render() always shows the first page*limitPerPage items.
     */
    private int limitPerPage = 7;
    private boolean hasMoreData = true;
    private int page = 1;
    /**
     * Holds the post ids the server reports as unread. Any id not in this list is drawn as read.
     */
    private ArrayList<Integer> unreadPostIDAry = new ArrayList<Integer>();
    private ListView listView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_toutiao, container, false);
        this.mView = view;
        this.swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.toutiao_swipe);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        loadMoreView = inflater.inflate(R.layout.loading_pane, null);
        loadMoreView.setVisibility(View.VISIBLE);

        listView = (ListView) view.findViewById(R.id.listview_toutiao);
        // The footer is added as not selectable, so tapping it never reaches the item click
        // handler.
        listView.addFooterView(loadMoreView, null, false);
        listView.setDivider(null);
        listView.setDividerHeight(0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // This cast relies on the footer being unclickable: every position that can reach
                // this handler is an adapter row holding an Sxitem.
                Sxitem item = (Sxitem) listView.getItemAtPosition(position);
                // The click report is fire-and-forget. The unread dot stays until the next unread
                // fetch re-renders the list.
                recordClick(item.getId());

                Intent intent = new Intent(FragmentToutiao.this.getActivity(), WebviewActivity.class);
                intent.putExtra("targetURL", item.getTargeturl());
                FragmentToutiao.this.startActivity(intent);
            }
        });
        listView.setOnScrollListener(this.onScrollListener);
        ToutiaoData td = ToutiaoData.getInstance();
        // The first render happens in onGetToutiaoDataDone, which then requests the unread ids.
        td.get_data(this.mActivity, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the unread fetch until the first load has set the array, because render() reads
        // it.
        if(toutiaoJsonArray != null){
            ToutiaoData td = ToutiaoData.getInstance();
            td.get_remote_unread_data(mActivity, this);
        }
        MobclickAgent.onPageStart("front");
    }


    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("front");
    }

    /**
     * Rebuilds the whole list from index 0, not only the new page. For example, page 2 with 7 per
     * page gives items 0..13. The start value only serves to bound the loop.
     */
    public void render(int page, View view){

        this.page = page;
        int start = (page-1)*this.limitPerPage;
        ArrayList<Sxitem> toutiaoList = new ArrayList<Sxitem>();

        try{
            // Stops at the array length, so the last page may be shorter than limitPerPage.
            for(int i=0; i<toutiaoJsonArray.length() && i<start+this.limitPerPage; i++){
                JSONObject jsonObject = toutiaoJsonArray.getJSONObject(i);
                int id = jsonObject.optInt("id");
                Sxitem sxitem = new Sxitem();
                sxitem.setTitle(jsonObject.optString("title"));
                sxitem.setTargeturl(jsonObject.optString("url"));
                sxitem.setSrc(jsonObject.optString("image"));
                sxitem.setId(id);

                boolean read_status = !this.unreadPostIDAry.contains(id);
                sxitem.setRead(read_status);
                toutiaoList.add(sxitem);
            }
        }catch (JSONException e){
            // One malformed entry aborts the whole render and leaves the previous list on screen.
            e.printStackTrace();
            return;
        }

        //如果为空，则新建
        if(mAdapter == null){
            mAdapter = new ToutiaolListAdapter(this.mActivity, toutiaoList);
            this.listView.setAdapter(mAdapter);
        }else{
            mAdapter.setListData(toutiaoList);
            mAdapter.notifyDataSetChanged();
        }
        // With 15 items, page 3 gives 21 >= 15, so paging stops and the footer is hidden. A
        // longer list rendered later pages on again.
        if(this.page*this.limitPerPage >= toutiaoJsonArray.length()){
            this.hasMoreData = false;
            this.loadMoreView.setVisibility(View.GONE);
        }else{
            this.hasMoreData = true;
            this.loadMoreView.setVisibility(View.VISIBLE);
        }
    }

    public void recordClick(int id){
        User user = User.getInstance(this.mActivity);
        String deviceID = user.getDeviceID();
        String urlStr = "https://www.shop.example/app/yunyin/toutiaoReadStats.php?deviceid="+deviceID+"&postid="+id;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, urlStr, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // Add the request to the queue
        MySingleton.getInstance(MyApplication.getInstance()).getRequestQueue().add(jsonObjectRequest);
    }

    public void refreshData(){
        // The spinner is stopped in onRefreshToutiaoDataDone.
        this.swipeRefreshLayout.setRefreshing(true);
        ToutiaoData td = ToutiaoData.getInstance();
        td.refresh_data(this.mActivity, this);

    }


    @Override
    public void onGetToutiaoDataDone(JSONArray root) {
        // A full load resets to page 1. Read marks arrive in a second render once the unread ids
        // come back.
        toutiaoJsonArray = root;
        this.render(1, this.mView);
        ToutiaoData td = ToutiaoData.getInstance();
        td.get_remote_unread_data(this.mActivity, this);
    }

    @Override
    public void onRefreshToutiaoDataDone(JSONArray newJsonRoot) {
        // The spinner is stopped before the checks, so it also stops when the refresh returns
        // nothing.
        this.swipeRefreshLayout.setRefreshing(false);
        if(newJsonRoot == null || newJsonRoot.equals("")){
            return;
        }
        // Before the initial load has set toutiaoJsonArray the refresh renders. Comparing the
        // serialized text avoids a re-render, and the jump back to page 1, when nothing changed.
        if(this.toutiaoJsonArray == null || !newJsonRoot.toString().equals(this.toutiaoJsonArray.toString())){
            this.toutiaoJsonArray = newJsonRoot;
            this.render(1, mView);
        }
    }

    @Override
    public void onGetUnreadPostDone(JSONArray root){
        if(root == null){
            return;
        }
        // The unread list is replaced, not merged. The re-render keeps the current page, so the
        // visible depth is preserved.
        this.unreadPostIDAry.clear();
        int len = root.length();
        if(len > 0){
            for (int i=0; i < len; i++){
                this.unreadPostIDAry.add(root.optInt(i));
            }
        }
        this.render(this.page, this.mView);
    }

    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Loading more fires only when the last visible row is the last row, meaning the
            // footer has been scrolled into view, and scrolling has stopped.
            if(FragmentToutiao.this.last_index == FragmentToutiao.this.total_index) {
                if(scrollState == SCROLL_STATE_IDLE){
                    if(FragmentToutiao.this.isLoading == false && hasMoreData){
                        // Set before the delay so further idle events during that second cannot
                        // queue a second page.
                        FragmentToutiao.this.isLoading = true;
                        FragmentToutiao.this.loadMoreView.setVisibility(View.VISIBLE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                render(FragmentToutiao.this.page+1, FragmentToutiao.this.mView);
                                FragmentToutiao.this.isLoading = false;
                            }
                        }, 1000); // 延时1秒
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // This is the index just past the last visible row. For example, first 10 plus 5
            // visible gives 15, which equals total 15 at the bottom.
            FragmentToutiao.this.last_index = firstVisibleItem + visibleItemCount;
            FragmentToutiao.this.total_index = totalItemCount;

            // getChildAt takes a child index, not an adapter position. The two coincide only when
            // firstVisibleItem is 0, which is the only case tested below.
            View firstView = view.getChildAt(firstVisibleItem);
            // Pull-to-refresh is enabled only when the list is exactly at the top, so it does not
            // steal upward scrolls elsewhere.
            if(firstVisibleItem==0 && (firstView==null || firstView.getTop()==0)){
                FragmentToutiao.this.swipeRefreshLayout.setEnabled(true);
            }else{
                FragmentToutiao.this.swipeRefreshLayout.setEnabled(false);
            }
        }
    };

}

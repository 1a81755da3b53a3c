/*
 * Lists the signed-in user's reviews, fetched by page into a list that backs the adapter. onCreate
 * creates that list and adapter, shows the spinner and loads the first page; a swipe reloads page
 * 1 and replaces the contents. mIsLoading is set while a request is out and cleared by either
 * callback, so a swipe during a request is ignored.
 */
package com.brivebex;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivebex.adapters.UserReviewsAdapter;
import com.brivebex.animmation.RootActivity;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.Review;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import butterknife.ButterKnife;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReviewActivity extends RootActivity {

    ListView reviews;
	ProgressBar loading;
	SwipeRefreshLayout swipeContainer;
	Toolbar mToolbar;
	RelativeLayout emptyReviewList;
    /**
     * The adapter gets this same list object, so changes here show after notifyDataSetChanged. It
     * is created in onCreate before the first fetch, which writes into it.
     */
    private ArrayList<Review> reviewsArray = null;
	private boolean mIsLoading = false;
    private UserReviewsAdapter adapter = null;
    private int page = 1;

    private void fetchData(final int next_page, final boolean drop) {
		// If the device is offline or no user is signed in, no request is made and the progress
		// indicators stop.
		if (AppStatus.getInstance(this).isOnline() && Util.currentUser != null) {
			// Set only when a request is actually sent. The offline branch leaves it as it was, so
			// a later swipe can retry.
			mIsLoading = true;

			BriveBexHttpClient
					.getApiService("https://rides.example/", this)
					.getUserReviews(Util.currentUser.getUserId(),
							String.valueOf(next_page),Util.currentUser.getToken(),
							new retrofit.Callback<String>() {
								@Override
								public void success(String pData,
										Response response) {

									mIsLoading = false;
									JSONObject jobject;
									try {
										jobject = new JSONObject(pData);
										// The array is read before the clear, so a reply without
										// user_reviews throws first and a refresh keeps the old
										// reviews.
										JSONArray jreviews = jobject
												.getJSONArray("user_reviews");

										if (drop)
											reviewsArray.clear();

										for (int i = 0; i < jreviews.length(); i++) {
											Review review = Util
													.createReviewFromJson(jreviews
															.getJSONObject(i));
											reviewsArray.add(review);
										}
										adapter.notifyDataSetChanged();
										swipeContainer.setRefreshing(false);
										loading.setVisibility(View.GONE);

										// The empty-state view changes only after a fully parsed
										// reply; after a failure it keeps its earlier visibility.
										if (reviewsArray.isEmpty()){
											emptyReviewList.setVisibility(View.VISIBLE);
										}
										else{
											emptyReviewList.setVisibility(View.GONE);
										}
									} catch (JSONException e) {
										// Parse errors are only printed; the list shows what was
										// added and the spinners stop.
										e.printStackTrace();
										adapter.notifyDataSetChanged();
										swipeContainer.setRefreshing(false);
										loading.setVisibility(View.GONE);
									}
								}

								@Override
								public void failure(
										RetrofitError pRetrofitError) {
									mIsLoading = false;
									swipeContainer.setRefreshing(false);
									loading.setVisibility(View.GONE);
								}
							});
		} else {
			swipeContainer.setRefreshing(false);
			loading.setVisibility(View.GONE);
		}
	}
	
	private void setSupportToolbar() {
		// Binding happens here rather than in onCreate, so this call must come right after
		// setContentView and before anything uses the bound fields.
		ButterKnife.bind(this);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		setSupportToolbar();
        reviewsArray = new ArrayList<>();
        adapter = new UserReviewsAdapter(this, reviewsArray);
        reviews.setAdapter(adapter);
		loading.setVisibility(View.VISIBLE);
		swipeContainer
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh always asks for page 1 and drops the current items once the
						// reply parses.
						if (!mIsLoading)
							fetchData(1,true);
					}
				});

        // page is 1 here, and drop is false because the list is still empty.
        fetchData(page, false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		default:
			toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}
}

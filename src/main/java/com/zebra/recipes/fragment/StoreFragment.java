/*
 * Shows store categories in a grid that fills in page by page as the user scrolls. Setup creates a
 * StoreManager and loads the first page on a worker thread. The worker reports back by message
 * code, 0 for success and 1 for failure, to a Handler that binds the adapter and hides the
 * spinner. Reaching the grid's end starts a further page load, and update() resets the store and
 * repeats the first load.
 */
package com.zebra.recipes.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.zebra.recipes.Debug;
import com.zebra.recipes.R;
import com.zebra.recipes.Values;
import com.zebra.recipes.adapter.StoreAdapter;
import com.zebra.recipes.model.IUpdateableFragment;
import com.zebra.recipes.model.StoreManager;

public class StoreFragment extends Fragment implements IUpdateableFragment {

	private GridView gvStore;
	private ProgressBar pbLoadMore,pbFirstLoad;
	private StoreManager store;
	private StoreAdapter adapter;
	/**
	 * Set by loadMore and cleared only when handlerLoadMore gets its result, so the scroll
	 * listener starts no second page request while one is running.
	 */
	private boolean isLoadingMore; // one page at a time

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_store, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		this.gvStore = (GridView) view.findViewById(R.id.gv_store);
		this.gvStore.setNumColumns(Values.numColumnsStore);
		this.pbLoadMore = (ProgressBar) view.findViewById(R.id.pb_loadmore);
		this.pbFirstLoad = (ProgressBar) view.findViewById(R.id.pb_firstload);
		// The paging spinner stays hidden until the scroll listener starts a page load.
		this.pbLoadMore.setVisibility(View.GONE);

		this.store = new StoreManager();
		this.onGridViewScrollListener();
		this.onGridViewItemClickListener();

		// first load
		this.pbFirstLoad.setVisibility(View.VISIBLE);
		Thread threadLoadCategory = new Thread() {
			@Override
			public void run() {
				// Here init runs before loadCategory on the worker thread, whereas update calls
				// init on the calling thread and then repeats only the load.
				store.init();
				store.loadCategory();

				if (store.isLoadCategoryOK()) {
					handlerFirstLoad.sendEmptyMessage(0);
				} else {
					handlerFirstLoad.sendEmptyMessage(1);
				}
			}
		};
		threadLoadCategory.start();
	}

	private void onGridViewScrollListener() {
		gvStore.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last visible cell reaches the end: for example, first visible 10
				// plus 6 visible covers a total of 16. The non-empty check keeps an empty grid
				// from paging, and the other two flags wait for a good first load and block
				// overlapping loads.
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount
						&& totalItemCount > 0 && store.isLoadCategoryOK() && !isLoadingMore) {
					pbLoadMore.setVisibility(View.VISIBLE);
					loadMore();
				}
			}
		});
	}

	private void onGridViewItemClickListener() {

		this.gvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Position indexes straight into the store's category list, the same list the
				// adapter was built from.
				DialogCategoryDetailFragment dialog = DialogCategoryDetailFragment
						.newInstance(store.getListCategoryObject().get(position));
				dialog.show(getActivity().getSupportFragmentManager(), "");
			}
		});
	}

	/**
	 * This is for threading assignments.
	 */

	Handler handlerFirstLoad = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created without a Looper, so it handles messages on the thread that
			// built the fragment, which lets the worker threads update views through it. Code 0
			// binds a new adapter over the loaded list, and code 1 only hides the spinner.
			switch (msg.what) {
			case 0:
				// SUCCESS
				adapter = new StoreAdapter(getActivity(),
						store.getListCategoryObject());
				gvStore.setAdapter(adapter);

				pbFirstLoad.setVisibility(View.GONE);
				break;
			case 1:
				// FAIL
				pbFirstLoad.setVisibility(View.GONE);
				break;
			}
		}
	};

	Handler handlerLoadMore = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Cleared before either outcome is handled, so after a failed page the next scroll to
			// the end can try again.
			isLoadingMore = false;
			switch (msg.what) {
			// On success the existing adapter is told to refresh rather than being replaced.
			case 0:
				// SUCCESS
				adapter.notifyDataSetChanged();
				pbLoadMore.setVisibility(View.GONE);
				break;
			case 1:
				// FAIL
				pbLoadMore.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * The result comes back through handlerLoadMore, and success is judged by the same
	 * isLoadCategoryOK check as the first load.
	 */
	private void loadMore() {
		isLoadingMore = true;
		Thread threadLoadMore = new Thread() {
			@Override
			public void run() {
				store.loadMore();
				if (store.isLoadCategoryOK()) {
					handlerLoadMore.sendEmptyMessage(0);
				} else {
					handlerLoadMore.sendEmptyMessage(1);
				}
			}
		};
		threadLoadMore.start();
	}

	@Override
	public void update() {
		// Resets the store, then binds an adapter over its list at once, so the grid shows the
		// reset state while the reload runs.
		this.store.init();

		// load ui again
		this.adapter = new StoreAdapter(this.getActivity(),
				store.getListCategoryObject());
		this.gvStore.setAdapter(adapter);

		// show progress while loading
		this.pbFirstLoad.setVisibility(View.VISIBLE);

		Debug.log("update", "adapter.notifyDataSetChanged()");

		// Uses the same worker pattern and message codes as the first load, but without calling
		// init a second time.
		Thread threadLoadCategory = new Thread() {
			@Override
			public void run() {
				store.loadCategory();

				if (store.isLoadCategoryOK()) {
					handlerFirstLoad.sendEmptyMessage(0);
				} else {
					handlerFirstLoad.sendEmptyMessage(1);
				}
			}
		};
		threadLoadCategory.start();
	}
	
}

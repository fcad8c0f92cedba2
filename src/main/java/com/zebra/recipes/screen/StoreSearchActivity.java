/*
 * Runs the store search for the query extra on a background thread, then on the main thread fills
 * the grid with StoreManager's search results and hides the first-load progress bar. The load-more
 * bar is hidden from the start because results arrive in one batch. Tapping a cell opens a
 * category detail dialog for that result.
 */
package com.zebra.recipes.screen;

import android.app.SearchManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.zebra.recipes.MainActionBarActivity;
import com.zebra.recipes.R;
import com.zebra.recipes.Values;
import com.zebra.recipes.adapter.StoreAdapter;
import com.zebra.recipes.fragment.DialogCategoryDetailFragment;
import com.zebra.recipes.model.StoreManager;

/*
 * The searchable activity: the store's categories matching the query of Home's search box
 */
public class StoreSearchActivity extends MainActionBarActivity {

    private GridView gvStore;
    private ProgressBar pbFirstLoad;
    private StoreManager store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.fragment_store);

	final String query = getIntent().getStringExtra(SearchManager.QUERY);
	getSupportActionBar().setTitle(query);

	gvStore = (GridView) findViewById(R.id.gv_store);
	// The column count comes from the shared value, so it matches the store grid.
	gvStore.setNumColumns(Values.numColumnsStore);
	pbFirstLoad = (ProgressBar) findViewById(R.id.pb_firstload);
	findViewById(R.id.pb_loadmore).setVisibility(View.GONE);

	store = new StoreManager();
	gvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The tapped position indexes the same search list the grid adapter shows.
		DialogCategoryDetailFragment.newInstance(store.getListCategorySearch().get(position))
			.show(getSupportFragmentManager(), "");
	    }
	});

	// search runs off the main thread; the grid is touched only from handlerSearch after it
	// finishes.
	new Thread() {
	    @Override
	    public void run() {
		store.search(query);
		handlerSearch.sendEmptyMessage(0);
	    }
	}.start();
    }

    /**
     * Created during construction on the main thread, so its messages are handled there, where
     * views may be changed.
     */
    Handler handlerSearch = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    gvStore.setAdapter(new StoreAdapter(StoreSearchActivity.this,
		    store.getListCategorySearch()));
	    pbFirstLoad.setVisibility(View.GONE);
	}
    };
}

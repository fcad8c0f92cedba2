/*
 * Lists the entries of MyFoodManager.listMyFood through a MyFoodAdapter kept in the static
 * MyFoodManager.adapter. Tapping an entry whose status is IN_MY_FOOD_DB stores it in
 * RecipesManager.selectedCat and opens RecipesActivity, while any other status shows a wait
 * message. Each time the view is created, a DownloadFile task starts for every entry still marked
 * IN_DOWNLOAD_DB.
 */
package com.zebra.recipes.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zebra.recipes.R;
import com.zebra.recipes.adapter.MyFoodAdapter;
import com.zebra.recipes.download.DownloadFile;
import com.zebra.recipes.model.MyFoodManager;
import com.zebra.recipes.model.RecipesManager;
import com.zebra.recipes.object.CategoryObject;
import com.zebra.recipes.screen.RecipesActivity;

public class MyFoodFragment extends Fragment {

	private ListView lvMyFood;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater
				.inflate(R.layout.fragment_myfood, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		lvMyFood = (ListView) view.findViewById(R.id.lv_myfood);
		MyFoodManager.adapter = new MyFoodAdapter(getActivity());
		lvMyFood.setAdapter(MyFoodManager.adapter);
		lvMyFood.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (MyFoodManager.listMyFood.get(position).getDownloadStatus() == MyFoodManager.IN_MY_FOOD_DB) {
					Intent intent = new Intent(getActivity(),
							RecipesActivity.class);
					// Set before startActivity, so the chosen category is already in place when
					// the activity starts.
					RecipesManager.selectedCat = MyFoodManager.listMyFood
							.get(position);
					startActivity(intent);
				} else
					Toast.makeText(getActivity(),
							"Please wait while downloading.",
							Toast.LENGTH_LONG).show();
			}
		});

		continueDownload();
	}

	private void continueDownload() {
		for (int i = 0; i < MyFoodManager.listMyFood.size(); i++) {
			// Only entries still marked IN_DOWNLOAD_DB get a task.
			if (MyFoodManager.listMyFood.get(i).getDownloadStatus() == MyFoodManager.IN_DOWNLOAD_DB) {
				CategoryObject food = MyFoodManager.listMyFood.get(i);
				DownloadFile download = new DownloadFile(food);
				// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool
				// lets several downloads run together. Each task gets a single empty-string
				// argument.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					download.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
				else
					download.execute(new String[] { "" });
			}
		}
	}
}

package com.zebra.recipes.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zebra.recipes.App;
import com.zebra.recipes.R;
import com.zebra.recipes.database.DatabaseManager;
import com.zebra.recipes.download.DownloadFile;
import com.zebra.recipes.model.MyFoodManager;
import com.zebra.recipes.object.CategoryObject;
import com.zebra.recipes.utils.CommonUtils;
import com.zebra.recipes.utils.ImageLoader;

/*
 * Show detail of category
 * Starting download process (UI phase) after pressing Download button
 */
public class DialogCategoryDetailFragment extends DialogFragment {

	private TextView tvTitle;
	private TextView tvDescription;
	private TextView tvRecipeNumber;
	private TextView tvDownloadStatus;
	private ImageLoader imageLoader;
	private CategoryObject cat;

	/*
	 * Static factory method to create the dialog for a category
	 */
	public static DialogCategoryDetailFragment newInstance(CategoryObject cat) {

		DialogCategoryDetailFragment f = new DialogCategoryDetailFragment();
		Bundle bd = new Bundle();
		// The key must match the one read back in onCreate.
		bd.putSerializable("CATEGORY_KEY", cat);
		f.setArguments(bd);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The category comes from the arguments set in newInstance, not from a field set by the
		// caller.
		cat = (CategoryObject) getArguments().getSerializable("CATEGORY_KEY");

		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		imageLoader = new ImageLoader(getActivity());

		// use Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(cat.getTitle());

		// Inflate the layout, null as parent because it goes in the dialog layout
		View v = inflater.inflate(R.layout.fragment_dialog_category_detail, null);

		// View: Accesssing UI elements
		ImageView ivThumbnail = (ImageView) v.findViewById(R.id.iv_thumbnail);
		tvTitle = (TextView) v.findViewById(R.id.tv_category_title);
		tvRecipeNumber = (TextView) v.findViewById(R.id.tv_category_recipe_number);
		tvDownloadStatus = (TextView) v.findViewById(R.id.tv_download_status);
		tvDescription = (TextView) v.findViewById(R.id.tv_category_description);

		// Fill data to UI
		// ImageLoader loads the thumbnail
		ivThumbnail.setTag(cat.getThumbnail());
		imageLoader.DisplayImage(cat.getThumbnail(), getActivity(), ivThumbnail);
		tvTitle.setText(cat.getTitle());
		tvRecipeNumber.setText(String.valueOf(cat.getRecipeCount()) + " recipes");
		tvDescription.setText(cat.getDescription());

		// Set the layout for the dialog
		builder.setView(v);

		// Add action buttons
		builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				//download
				CommonUtils common = new CommonUtils(getActivity());
				if(common.isOnline()){
					//get instance of MyDatabase
					DatabaseManager db = new DatabaseManager(App.getContext());
					// The download table holds one row per active package; rows are removed only
					// when a package reaches my food.
					if (db.countDownload() >= 3) {
						Toast.makeText(getActivity(),"Please wait. Downloading maximum 3 packages concurrently.", Toast.LENGTH_LONG).show();
						db.close();
					} else {
						// Order matters: the row and the listMyFood entry exist before
						// DownloadFile starts, because its onPreExecute looks cat up in
						// listMyFood.
						db.addDownload(cat);
						db.close();
						cat.setDownloadStatus(MyFoodManager.IN_DOWNLOAD_DB);
						MyFoodManager.listMyFood.add(cat);
						DownloadFile download = new DownloadFile(cat);
							// The thread pool lets up to three packages download in parallel
							// rather than one after another.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "" });
							else
								download.execute(new String[] { "" });
							Toast.makeText(getActivity(), "Please wait. Downloading \" " + cat.getTitle() + " \" ...", Toast.LENGTH_LONG).show();	
					}
				}else{
					Toast.makeText(getActivity(), "Check your device connection, please.", Toast.LENGTH_LONG).show();
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// DOING NOTHING
			}
		});

		// Create the AlertDialog object and return it
		return builder.create();
	}
	 
	public void setTitle(String title) {
		// getDialog() is only set once the dialog has been created.
		getDialog().setTitle(title);
	}
	
	@Override
    public void onStart() {
        // super.onStart shows the dialog, and the AlertDialog buttons are only available after
        // that, so this call must come first.
        super.onStart();

        AlertDialog d = (AlertDialog) getDialog();
     
        //get instance of MyDatabase
        DatabaseManager db = new DatabaseManager(App.getContext());

        //check if the package is downloaded or downloading
        tvDownloadStatus.setText("");
        
        
        // Download is hidden when the package is already in my food or still downloading, so the
        // same package cannot be queued twice from here.
        if(db.existMyFood(cat.getId())){	// in my food
        	d.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        }else if(db.existDownload(cat.getId())){  //in downloading
        	tvDownloadStatus.setText("Downloading ...");
        	d.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.GONE);
        }else{ //not in my food nor downloading
        	d.getButton(Dialog.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        }
        db.close();
    }

}

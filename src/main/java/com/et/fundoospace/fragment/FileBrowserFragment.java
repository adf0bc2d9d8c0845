/*
 * List fragment for picking files. When the activity is created it reads the arguments "files" (a
 * JSON array of already chosen FileVO), "size" and "file_limit". It then either loads every file
 * on a background task or shows an empty list when FileHandler reports no SD card.
 * generateFileList builds the FileBrowserAdapter and marks entries whose url matches a chosen
 * file. loadFilesFromDirectory later swaps the adapter data for one directory's listing, headed by
 * a back entry. The host must implement FileSelectedListener, which is handed to the adapter.
 */
package com.et.fundoospace.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.et.fundoospace.R;
import com.et.fundoospace.activity.BaseActivity;
import com.et.fundoospace.adapter.FileBrowserAdapter;
import com.et.fundoospace.components.MimeType;
import com.et.fundoospace.util.FileHandler;
import com.et.fundoospace.util.Util;
import com.et.fundoospace.vo.FileVO;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserFragment extends ListFragment {

	private static final String				ROOT	= "/";

	/**
	 * This field is static, so its value is shared by every instance. It holds the url the current
	 * back entry points to and is updated only by loadFilesFromDirectory.
	 */
	public static String					currentParentURL;
	public boolean							isDisplayed;
	private BaseActivity					mActivity;
	private ListView						mListView;
	private FileBrowserAdapter				mFileBrowserAdapter;
	private FileSelectedListener			mFileSelectedListener;
	/**
	 * Holds the "size" argument; -1 is treated as no size given.
	 */
	private long							remainingSize;
	/**
	 * Never null after onActivityCreated. It is matched against list entries by exact url string.
	 */
	private FileVO[]						selectedFiles;
	private int								attachmentLimit	= 0;

	public interface FileSelectedListener {
		public void onFileSelectedListener(FileVO fileVO, boolean isChecked, int size);

		public void onDirectorySelectedListener(FileVO fileVO);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast sits inside try so that a failure is rethrown with the host's name in the
			// message.
			mFileSelectedListener = (FileSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FileSelectedListener");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		mActivity = (BaseActivity) getActivity();
		
		mActivity.setTitle("File Selection");
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mLayoutParams.setMargins(15, 15, 15, 15);
		mListView = getListView();
		mListView.setPadding(2, 5, 2, 5);
		mListView.setLayoutParams(mLayoutParams);
		mListView.setBackgroundColor(getResources().getColor(R.color.white));
		mListView.setCacheColorHint(0);
		mListView.setScrollingCacheEnabled(false);
		// The ListView shows this text whenever the adapter is empty, including when a successful
		// load returns no files.
		mListView.setEmptyView(getEmptyView("No SD-Card found."));

		Gson gson = new Gson();
		// Arguments must already be set. getInstance supplies only "num", so a missing "size"
		// reads as 0 and a missing "files" falls to the empty selection.
		String filesSelectedJSON = getArguments().getString("files");
		remainingSize = getArguments().getLong("size");

		if (filesSelectedJSON != null) {
			selectedFiles = gson.fromJson(filesSelectedJSON, FileVO[].class);
		} else {
			// "file_limit" is read only when no selection JSON is passed; otherwise
			// attachmentLimit stays 0.
			selectedFiles = new FileVO[0];
			attachmentLimit = getArguments().getInt("file_limit");
		}
		if (remainingSize != -1) {
			float remainingSizeInMb = remainingSize / 1024L / 1024.0F;
		}

		// Without an SD card the adapter is still created, empty, so that later calls to
		// mFileBrowserAdapter have an object to use.
		if (FileHandler.getSDCardStatus())
			new FileListLoaderTask().execute();
		else
			setEmptyAdapter();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// Home removes this fragment. The method returns true for every item, so all menu
				// selections are consumed here.
				mActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
				break;
		}

		return true;
	}

	@Override
	public void onStart() {
		
		super.onStart();
		
		isDisplayed = true;
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		isDisplayed = false;
	}

	private void setEmptyAdapter() {
		generateFileList(new ArrayList<FileVO>());
	}

	public void loadFilesFromDirectory(FileVO parentFileVO, FileVO[] selectedFiles) {

		final ArrayList<FileVO> fileVOs = FileHandler.getFileListFromDirectory(parentFileVO.getUrl());

		// For an ordinary directory, a back entry pointing at its parent url goes first. When the
		// tapped item is itself a back entry, its url is listed and a new back entry points one
		// level up, unless that url is "/". Example: if a back entry has url /sdcard,
		// File.getParent gives "/", so the new back entry leads to root, and listing "/" adds
		// none.
		if (parentFileVO.getMimeType() != MimeType.NAV_BACK) {
			FileVO fileVO = new FileVO(parentFileVO.getParentUrl(), MimeType.NAV_BACK, getString(R.string.back));
			fileVOs.add(0, fileVO);
			currentParentURL = parentFileVO.getParentUrl();
		} else if (parentFileVO.getUrl() != null && !parentFileVO.getUrl().equals(ROOT)) {

			File file = new File(parentFileVO.getUrl());
			if (file != null && file.exists() && file.isDirectory()) {
				FileVO upOneLevelVO = new FileVO(file.getParent(), MimeType.NAV_BACK, getString(R.string.back));
				fileVOs.add(0, upOneLevelVO);
				currentParentURL = file.getParent();
			}
		}

		for (FileVO childFileVO : fileVOs) {
			// Each mismatch resets the flag and a match breaks out of the loop, so the flag ends
			// true only if some chosen url matches. With an empty selection the flag is left
			// untouched.
			for (int i = 0; i < selectedFiles.length; i++) {
				Log.d("FundooSpaceRevised", "Comparing: " + selectedFiles[i].getUrl() + " with " + childFileVO.getUrl());
				if (selectedFiles[i].getUrl().contentEquals(childFileVO.getUrl())) {
					childFileVO.setSelected(true);
					Log.d("FundooSpaceRevised", "File found selected");
					break;
				} else {
					childFileVO.setSelected(false);
				}

			}
		}

		// The listing is read on the calling thread, but the adapter update is posted to the UI
		// thread so callers need not be on it.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFileBrowserAdapter.setData(fileVOs);
				// Scrolls to the top, where the back entry sits at position 0.
				mListView.setSelection(0);
			}
		});
	}

	private void generateFileList(ArrayList<FileVO> fileVOs) {

		// Same matching rule as in loadFilesFromDirectory: the flag is true only when some chosen
		// url equals the entry's url.
		for (FileVO childFileVO : fileVOs) {
			for (int i = 0; i < selectedFiles.length; i++) {
				if (selectedFiles[i].getUrl().contentEquals(childFileVO.getUrl())) {
					childFileVO.setSelected(true);
					break;
				} else {
					childFileVO.setSelected(false);
				}
			}
		}
		// A new adapter is built on each call. It receives the listener and attachmentLimit so
		// that checking a file can be reported and capped.
		mFileBrowserAdapter = new FileBrowserAdapter(mActivity, fileVOs, mFileSelectedListener, R.layout.file_browser_layout,
				attachmentLimit);
		mListView.setAdapter(mFileBrowserAdapter);
	}

	private TextView getEmptyView(String message) {
		TextView emptyTView = new TextView(getActivity());
		emptyTView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		emptyTView.setTextColor(getResources().getColor(R.color.black));
		emptyTView.setText(message);
		emptyTView.setTextSize(18);
		emptyTView.setVisibility(View.GONE);
		// The view starts hidden; the ListView toggles it. It is added to the list's parent
		// because an empty view must be in the view hierarchy to be drawn.
		emptyTView.setGravity(Gravity.CENTER);
		((ViewGroup) getListView().getParent()).addView(emptyTView);

		return emptyTView;
	}

	/**
	 * Only "num" is stored, so callers must add "files" and "size" themselves before
	 * onActivityCreated reads them.
	 */
	public static FileBrowserFragment getInstance(int num) {
		FileBrowserFragment fragment = new FileBrowserFragment();
		Bundle args = new Bundle();
		args.putInt("num", num);
		fragment.setArguments(args);
		return fragment;
	}

	private class FileListLoaderTask extends AsyncTask<Void, Void, ArrayList<FileVO>> {
		@Override
		protected ArrayList<FileVO> doInBackground(Void... params) {
			return Util.getAllTheFiles(mActivity);
		}

		@Override
		protected void onPostExecute(ArrayList<FileVO> result) {
			super.onPostExecute(result);

			// isDisplayed is true from onStart until onDestroy, so the list is revealed only while
			// the fragment is live. The adapter is still built regardless.
			if (isDisplayed)
				setListShown(true);

			generateFileList(result);
		}
	}
}

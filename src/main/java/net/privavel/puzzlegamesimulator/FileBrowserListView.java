/*
 * Lists one directory at a time as a clickable ListView: non-hidden subdirectories first, then
 * files ending in a filter suffix, each group sorted ignoring case. setPath normalizes the path
 * and calls init, which fills two parallel lists through getFileList. mFileList holds raw names
 * used to resolve clicks, and mFileListShow holds labels with "/" on directories and backs the
 * adapter. Clicking a directory or ".." rewrites mPath and rebuilds both lists and the adapter,
 * and clicking a file reports its position to the listener.
 */
package net.privavel.puzzlegamesimulator;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.privavel.Util;
import net.privavel.windowmanager.wminterface.IOnCallBackListener;

//ファイルブラウザ
public class FileBrowserListView extends ListView {
	private Activity mActivity;               //アクティビティ
	private ArrayAdapter<String> mAdapter;    //アダプタ
	private String mFilterFiles[];            //フィルタするファイルの種類を記憶
	private String mPath;                     //現在いるパスを記憶
	/**
	 * Shares indices with mFileListShow, so a click position is looked up here.
	 */
	private List<String> mFileList = new ArrayList<String>();              //セパレータを含むファイルリストを記憶
	private List<String> mFileListShow = new ArrayList<String>();          //表示用のファイルリストを記憶
	private Sort mSort = new Sort();                                       //ソート用obj
	private IOnCallBackListener mListener;                                   //Activityからのリスナー

	public FileBrowserListView(Activity activity, String filterFiles[], IOnCallBackListener listener) {
		super(activity);
		mFilterFiles = filterFiles;    //フィルタリングするファイルを記憶しておく
		mActivity = activity;          //アクティビティを記憶しておく
		mListener = listener;          //アクティビティからのリスナーを記憶する
	}

	public void setPath(String path) {    //パスの設定
		mPath = addSlash(path);
		init();
	}

	/**
	 * If the path doesn't exist, no adapter or click listener is set and the view stays empty.
	 */
	private void init() {    //リスト(ファイラー)の初期化
		File fp = new File(mPath);    //パスのオブジェを作る
		if (fp.exists()) {         //そのパスが本当にあるか?
			mFileList = getFileList(mPath, fp.list());    //ファイルリストの取得
			mAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, mFileListShow);
			//クリックされたとき
			this.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					String filename = mFileList.get(position);    //クリック箇所のファイル名を取得
					if (!filename.equals(".")) {    //クリック箇所が".(カレントディレクトリ)"か?
						if (filename.equals("..")) {    //クリック箇所が"..(親ディレクトリ)"か?
							// Cuts the last directory name and its slash: in "/sdcard/a/b/" the
							// current name is "b", so length 12 minus 2 leaves "/sdcard/a/".
							mPath = mPath.subSequence(0, mPath.length() - getCurrentDirName(mPath).length() - 1).toString();
						} else {
							if (isDirectory(mPath + filename)) {    //クリック箇所の名前がディレクトリかを判定する
								mPath += filename + "/";
							} else {
								if (mListener != null) {
									// The position counts the "." and ".." rows when present, so
									// it indexes mFileList, not the raw directory listing.
									mListener.onCallBack(position);    //Activityに入力されたことを通知
								}
								return;
							}
						}
						mAdapter.clear();
						File fp = new File(mPath);
						mFileList = getFileList(mPath, fp.list());    //ファイルリストの取得
						mAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, mFileListShow);
						FileBrowserListView.this.setAdapter(mAdapter);
					}
				}
			});
			this.setAdapter(mAdapter);
		}
	}

	// 外部ストレージのルートにいるかをチェック
	private boolean isExternalStorageRootDir(String path) {
		String[] tmpStrings;
		tmpStrings = path.split(Util.mExternalStorage);
		if (tmpStrings.length < 2 || tmpStrings[1].equals("/"))
			return true;
		else
			return false;
	}

	// 現在のディレクトリ名を取得
	private String getCurrentDirName(String path) {
		String[] tmpStrings, d;
		tmpStrings = path.split("/");
		if (tmpStrings[tmpStrings.length - 1].equals("/")) {
			d = tmpStrings[tmpStrings.length - 2].split("/");
		} else {
			d = tmpStrings[tmpStrings.length - 1].split("/");
		}
		return d[0];
	}

	// 末尾の文字が"/"でなければ付け足す
	private String addSlash(String str) {
		if (!str.subSequence(str.length() - 1, str.length()).equals("/")) {
			return str + "/";
		}
		return str;
	}

	// フィルタリング
	private boolean filter(String filename) {
		// Directories always pass, tested under the name as it is on disk, and an empty filter
		// list passes everything. A name must be longer than the suffix, so a file named only
		// ".xxx" is dropped. The name is lowercased for the suffix test, so suffixes must be
		// lowercase to match.
		if (isDirectory(mPath + filename)) return true;
		if (mFilterFiles.length == 0) return true;
		filename = filename.toLowerCase();
		for (int i = 0; i < mFilterFiles.length; i++) {
			if (filename.length() <= mFilterFiles[i].length()) continue;
			String sub = filename.subSequence(filename.length() - mFilterFiles[i].length(), filename.length()).toString();
			if (sub.equals(mFilterFiles[i])) return true;
		}
		return false;
	}

	// ファイルリストの取得（lsコマンドのようなもの）
	private List<String> getFileList(String path, String[] filelist) {
		// Refills both member lists in place and returns the same mFileList object, so the
		// adapter's list changes with them.
		mFileList.clear();
		mFileListShow.clear();
		path = addSlash(path);
		// Outside the storage root, "." and ".." lead both lists, so a click at position 1 goes up
		// one level.
		if (!isExternalStorageRootDir(path)) {
			mFileList.add(".");
			mFileList.add("..");
			mFileListShow.add("./"); mFileListShow.add("../");
		}
		// A null or empty listing leaves only the dot entries.
		if (filelist == null || filelist.length < 1) return mFileList;
		Arrays.sort(filelist, mSort);
		int i;
		// The first pass adds subdirectories and skips names starting with "."; the second adds
		// non-directories that pass the filter, e.g. "save.XXX" with ".xxx".
		for (i = 0; i < filelist.length; i++) {
			if (!filter(filelist[i])) continue;
			if (!filelist[i].startsWith(".") && isDirectory(mPath + filelist[i])) {
				mFileList.add(filelist[i]); mFileListShow.add(filelist[i] + "/");
			}
		}
		for (i = 0; i < filelist.length; i++) {
			if (!filter(filelist[i])) continue;
			if (!isDirectory(mPath + filelist[i])) {
				mFileList.add(filelist[i]); mFileListShow.add(filelist[i]);
			}
		}
		return mFileList;
	}

	private boolean isDirectory(String path) {
		File f = new File(path);
		if(f.isDirectory()) return true;
		return false;
	}
	
	/**
	 * Orders names ignoring case, so "b", "A", "c" sort as "A", "b", "c".
	 */
	private class Sort implements Comparator<String> {
		@Override
		public int compare(String lhs, String rhs) {
			return lhs.toLowerCase() != rhs.toLowerCase() ? lhs.toLowerCase().compareTo(rhs.toLowerCase()) : 0;
		}
	}
}

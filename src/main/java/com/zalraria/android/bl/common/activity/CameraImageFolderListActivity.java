/*
 * Image picker screen: onCreate scans the public Pictures and DCIM folders recursively, sorts the
 * paths newest first and shows them in a grid whose check boxes mirror selectedItems. Tapping a
 * cell toggles its path within the limit and redraws the grid; the title's right button returns
 * the current selection, possibly empty, as the selectedItems string list.
 */
package com.zalraria.android.bl.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bitmap.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 相册选择：列出手机图片文件夹（Pictures、DCIM）中的图片，最多勾选canSelectMax张，
 * 确定后以RESULT_OK返回所选路径的列表selectedItems
 */
public class CameraImageFolderListActivity extends WithBackFunActivity {

	private int canSelectMax;

	private List<String> imagePathList = new ArrayList<String>();

	private ArrayList<String> selectedItems = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.common_camera_image_folder_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.common_camera_image_folder_list_title);

		// Defaults to 9 when the caller passes no limit.
		canSelectMax = getIntent().getIntExtra("canSelectMax", 9);

		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		// 新的在前
		Collections.sort(imagePathList, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// The long difference is reduced to a sign instead of cast to int, which could
				// overflow; equal times fall back to path order.
				long diff = new File(b).lastModified() - new File(a).lastModified();
				return diff != 0 ? (diff > 0 ? 1 : -1) : a.compareTo(b);
			}
		});

		final BaseAdapter adapter = new BaseAdapter() {
			public int getCount() {
				return imagePathList.size();
			}

			public Object getItem(int position) {
				return imagePathList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(CameraImageFolderListActivity.this).inflate(
							R.layout.common_camera_image_folder_list_item, parent, false);
				}
				String path = imagePathList.get(position);
				ImageView imageView = (ImageView) view.findViewById(R.id.imageViewItem);
				// Each bind decodes to at most 200x200 and then crops a centred 100x100 thumbnail;
				// a file that fails to decode shows no image.
				Bitmap bitmap = BitmapUtils.tryGetBitmap(path, 200, 200);
				imageView.setImageBitmap(bitmap == null ? null
						: ThumbnailUtils.extractThumbnail(bitmap, 100, 100));
				((CheckBox) view.findViewById(R.id.checkBoxItem)).setChecked(selectedItems
						.contains(path));
				return view;
			}
		};
		GridView gridView = (GridView) findViewById(R.id.gridViewImages);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = imagePathList.get(position);
				if (selectedItems.contains(path)) {
					// path is a String, so this is remove(Object), taking the entry out by value.
					selectedItems.remove(path);
				} else if (selectedItems.size() < canSelectMax) {
					selectedItems.add(path);
				} else {
					// At the limit a new pick is refused with a toast.
					Toast.makeText(CameraImageFolderListActivity.this,
							"最多只能选择" + canSelectMax + "张图片", Toast.LENGTH_SHORT).show();
				}
				// Redraws every cell so check boxes follow selectedItems.
				adapter.notifyDataSetChanged();
			}
		});

		TextView textViewBtnRight = (TextView) findViewById(R.id.textViewBtnRight);
		textViewBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Sends the paths in the order they were selected.
				intent.putStringArrayListExtra("selectedItems", selectedItems);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	// 递归找出文件夹中的图片文件
	private void findImages(File dir) {
		// listFiles returns null for a missing or unreadable folder, which is skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				findImages(file);
			} else if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)")) {
				imagePathList.add(file.getAbsolutePath());
			}
		}
	}
}

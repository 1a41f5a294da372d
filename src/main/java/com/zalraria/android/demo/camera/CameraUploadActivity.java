/*
 * Demo screen that gathers images from an in-app picker or the camera, shows them as a grid, and
 * uploads them in one request. selectedImgPathlist is the shared state: the adapter draws from it,
 * tapping an image offers to remove it, onActivityResult appends returned paths, and the upload
 * thread turns the list into a file map. The camera flow needs addPicture to set mfile before
 * onActivityResult reads it, so mfile and the list are written in onSaveInstanceState and read
 * back in onCreate. Each append or removal is followed by notifyDataSetChanged to redraw the grid.
 */
package com.zalraria.android.demo.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.http.HttpWithSession;

import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bitmap.BitmapUtils;
import com.zalraria.android.bl.common.activity.CameraImageFolderListActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 附件上传的Demo画面
 *
 */
public class CameraUploadActivity extends WithBackFunActivity {
    //最大上传9张图片
    private static final int maxUploadFiles = 9;
    //摄像头拍摄图片的RequestCode
    private static final int REQUEST_CAMERA = 2;
    //图片选择(多张)，选择结束返回的RequestCode
    private static final int REQUEST_File_Multi = 1;
    //图片选择(单张)，选择结束返回的RequestCode
    private static final int REQUEST_File_One = 0;
    //已选择的图片路径列表
    private List<String> selectedImgPathlist = new ArrayList<String>();
    // 自定义控件图片列表
    private GridView mGridView;
    //点击已选图片时的弹出菜单,0==删除,1==取消
    private String options[] = new String[]{"删除","取消"};
    /**
     * Set before the camera is launched and read back in onActivityResult. It is kept in the saved
     * state with the list, so a recreated activity still finds the photo.
     */
    private File mfile;
    /**
     * Restores state first, then requests the custom title feature before setContentView, which
     * Android requires; the title layout is applied once the content is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // onSaveInstanceState always writes "selected", so a restored bundle replaces the
            // empty default with the saved list; mfile is written only when set, hence the null
            // check.
            selectedImgPathlist = savedInstanceState.getStringArrayList("selected");
            if (savedInstanceState.getString("mfile") != null)
                mfile = new File(savedInstanceState.getString("mfile"));
        }
        //设置头部标题
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        //导入视图文件
        setContentView(R.layout.demo_camera_upload);
        // 实现自定义的带返回按钮的头部标题栏
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_withbackbth_title);
        //画面初始化
        mGridView = (GridView) findViewById(R.id.selected_files_grid);
        // Each getView builds a new ImageView, ignores convertView and decodes the image again, so
        // scrolling repeats the file reads.
        final BaseAdapter adapter = new BaseAdapter() {
            // E.g. 3 paths give 4 cells, 8 give 9, and 9 give 9 with no add cell.
            public int getCount() {
                //未满9张时多出一格用于添加图片
                if (selectedImgPathlist.size() < maxUploadFiles)
                    return selectedImgPathlist.size() + 1;
                else
                    return selectedImgPathlist.size();
            }

            // Returns the position, not the path; the click handler works from the position alone.
            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = new ImageView(CameraUploadActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                try {
                    //设置格子图片大小
                    imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    //已选图片显示缩略图
                    if (position < selectedImgPathlist.size()) {
                        // Loads the image through BitmapUtils.tryGetBitmap with 200 by 200, then
                        // ThumbnailUtils scales and center-crops it to 100 by 100.
                        Bitmap myBitmap = BitmapUtils.tryGetBitmap(selectedImgPathlist.get(position), 200, 200);
                        myBitmap = ThumbnailUtils.extractThumbnail(myBitmap, 100, 100);
                        imageView.setImageBitmap(myBitmap);
                    }
                    //最后一格显示添加图片用的图标
                    else {
                        // The add icon is a drawable from the Baidu navigation SDK's resources,
                        // and the cast assumes a BitmapDrawable.
                        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_fullview_off_night);
                        Bitmap myBitmap = ThumbnailUtils.extractThumbnail(bd.getBitmap(), 100, 100);
                        imageView.setImageBitmap(myBitmap);
                    }
                } catch (Exception e) {
                    // Any failure, including the cast above, is logged and the ImageView is still
                    // returned empty, so the grid keeps the cell count it expects.
                    Log.e("CameraUploadActivity", "图片文件读取异常", e);
                }
                return imageView;
            }
        };

        mGridView.setAdapter(adapter);
        //添加点击事件
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A position equal to the list size is the add cell, which exists only below nine
                // images; any smaller position is an image.
                if (selectedImgPathlist.size() == position) { // 点击增加图片
                    addPicture();
                } else { // 选择 图片，删除功能
                    //弹出图片删除弹出框
                    new AlertDialog.Builder(CameraUploadActivity.this).setTitle("删除图片")
                            .setItems(options, new DialogInterface.OnClickListener() {
                                // which indexes options: 0 removes the tapped path and redraws,
                                // anything else just closes. position was fixed when the cell was
                                // tapped, and removal shifts later paths down by one.
                                public void onClick(DialogInterface dialog,int which) {
                                    // 删除
                                    if (which == 0) {
                                        selectedImgPathlist.remove(position);
                                        //重新绘制数据列表
                                        ((BaseAdapter)mGridView.getAdapter()).notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                    // 取消
                                    else {
                                        dialog.dismiss();
                                    }
                                }
                            }).show();
                }
            }
        });
        //上传测试
        Button button;
        button = (Button)findViewById(R.id.btnSend);
        // This listener instance owns the dialog, Handler and Runnable; each tap shows a new
        // dialog and starts a new thread running the same Runnable.
        button.setOnClickListener(new View.OnClickListener(){
            ProgressDialog progressDialog  = null;
            // Created while onCreate runs on the main thread, so handleMessage runs there and may
            // touch the dialog and show a toast, which the worker thread can't do.
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Bundle data = msg.getData();
                    // Null only before the first tap creates a dialog.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Toast.makeText(CameraUploadActivity.this, data.getString("result"), Toast.LENGTH_SHORT).show();
                }
            };
            // Runs off the main thread because the upload blocks until the server answers.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Map<String,String> paramsMap = new HashMap<String,String>();
                    Map<String,File> fileMap = new HashMap<String,File>();
                    // Form names follow list order: three paths give file0, file1 and file2;
                    // paramsMap stays empty.
                    for (int i = 0; i < selectedImgPathlist.size(); i++) {
                        fileMap.put("file" + i, new File(selectedImgPathlist.get(i)));
                    }
                    // The result text travels in the message's data Bundle under "result", which
                    // handleMessage reads.
                    Message msg = handler.obtainMessage();
                    try {
                        // The reply is parsed as ResponseCls<Integer>, and its data is shown as
                        // the uploaded count; e.g. data 3 appears as 3 within the success text.
                        ResponseCls<Integer> response = HttpWithSession.PostWithFiles(CameraUploadActivity.this,
                                getString(R.string.cst_url_upload), paramsMap, fileMap,
                                new TypeToken<ResponseCls<Integer>>(){}.getType());
                        msg.getData().putString("result", "已上传" + response.getData() + "张图片");
                    } catch (IOException e) {
                        msg.getData().putString("result", "上传失败");
                    }
                    // Sent after success or an IOException, so in those cases the handler closes
                    // the dialog.
                    handler.sendMessage(msg);
                }
            };

            @Override
            public void onClick(View v) {
                // The dialog is shown on the main thread before the worker starts, so it exists by
                // the time the handler dismisses it.
                progressDialog  = ProgressDialog.show(CameraUploadActivity.this,
                        "请稍后...", "正在加载...");
                new Thread(runnable).start();
            }
        });

    }

    /**
     * Dispatches on requestCode: REQUEST_File_One appends one path from the returned URI,
     * REQUEST_CAMERA appends mfile, and of the other codes only REQUEST_File_Multi is handled.
     * Failures in each branch are caught and logged.
     */
    protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        Uri uri;
        //单选照片回来时，仅仅取得当前选择的文件一个，追加到图片列表中
        if (requestCode == REQUEST_File_One) {
            try {
                // A pick that returns no intent ends here without changes.
                if (data == null){
                    return;
                }
                uri = data.getData();
                // The stored path is File(uri.toString()).getAbsolutePath(), built from the URI
                // text rather than resolved through a ContentResolver.
                File myfile = new File(uri.toString());
                String img_path = myfile.getAbsolutePath();
                //追加到图片列表中
                selectedImgPathlist.add(img_path);
                //重新绘制数据列表
                ((BaseAdapter)mGridView.getAdapter()).notifyDataSetChanged();
            } catch (Exception e) {
                Log.e("CameraUpload",e.getMessage());
            }
        } else if(requestCode == REQUEST_CAMERA){
            // On cancel, the empty file created in addPicture is removed.
            if (resultCode != RESULT_OK){
                if (mfile != null) mfile.delete();
                // mfile keeps pointing at the deleted file until addPicture replaces it.
                return;
            }

            try {
                // 检验图片是否存在
                if (mfile != null && mfile.exists()){
                    // The path added is the one passed to the camera as EXTRA_OUTPUT.
                    selectedImgPathlist.add(mfile.getPath());
                    ((BaseAdapter)mGridView.getAdapter()).notifyDataSetChanged();
                } else{
                    Toast.makeText(this
                            , "照片不存在"
                            , Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e("CameraUpload",e.getMessage());
            }
        } else {
            try {
                //多张照片选择完返回时
                if (requestCode == REQUEST_File_Multi) {
                    Bundle bundle = null;
                    //当结果us为ok时，才返回当前的数据
                    if (resultCode == RESULT_OK) {
                        // bundle is filled only on RESULT_OK, so it acts as the success flag for
                        // the block below.
                        bundle = data.getExtras();
                    }
                    //如果返回时正常的时，追加返回的数据到当前的图片列表中
                    if (bundle != null) {
                        // The list is read from the intent itself, not from bundle. If the extra
                        // is missing, addAll throws on null before changing the list, and the
                        // catch below logs it.
                        final ArrayList<String> selectedURIList = data.getStringArrayListExtra("selectedItems");
                        selectedImgPathlist.addAll(selectedURIList);
                        //重新绘制数据列表
                        ((BaseAdapter)mGridView.getAdapter()).notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                Log.e("CameraUpload",e.getMessage());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copied into a new ArrayList because putStringArrayList takes an ArrayList while the
        // field is declared as a List.
        outState.putStringArrayList("selected", new ArrayList<String>(selectedImgPathlist));
        // Skipped when no camera file is pending; onCreate checks for the missing key.
        if (mfile != null) outState.putString("mfile", mfile.getPath());
    }

    /**
     * 添加图片方法
     */
    public void addPicture() {
        // The indices match the dialog rows: 0 opens the in-app picker and 1 the camera.
        final CharSequence[] items = { "相册", "拍照" };
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle("选择图片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // 这里item是根据选择的方式,
                        // 在items数组里面定义了两种方式, 拍照的下标为1
                        if (item == 1) {
                            String state = Environment.getExternalStorageState();
                            // The photo is written to external storage, so the camera path needs
                            // it mounted; otherwise only a toast is shown.
                            if (state.equals(Environment.MEDIA_MOUNTED)) {
                                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                filePath += "/DCIM";
                                File DCIMpath = new File(filePath);
                                if (!DCIMpath.exists()){
                                    // mkdir creates one level at a time, so DCIM is made first,
                                    // then its zrk subfolder.
                                    DCIMpath.mkdir();
                                }
                                filePath += "/zrk";
                                DCIMpath = new File(filePath);
                                if (!DCIMpath.exists()){
                                    DCIMpath.mkdir();
                                }
                                // The name is a random integer's absolute value plus .jpg;
                                // Math.abs(Integer.MIN_VALUE) stays negative, so in that one case
                                // the name has a minus sign.
                                mfile = new File(filePath,Math.abs(new Random().nextInt()) + ".jpg");
                                // 删除这个文件 保证路径里面不能存在这个文件
                                mfile.delete();
                                // After the delete the file is normally absent, so createNewFile
                                // leaves an empty file for the camera to fill; if creation throws,
                                // a toast is shown and the camera isn't launched.
                                if(!mfile.exists())
                                {
                                    try {
                                        mfile.createNewFile();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Toast.makeText(CameraUploadActivity.this , "无法保存照片"
                                                , Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                // 跳转摄像头拍照
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The photo is found later through mfile, not through the intent
                                // the camera returns.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mfile));
                                startActivityForResult(intent, REQUEST_CAMERA);
                            } else {
                                Toast.makeText(CameraUploadActivity.this, "请插入SD卡"
                                        , Toast.LENGTH_LONG).show();
                            }
                        } else if (item == 0) {
                            //新规一个画面跳转
                            Intent getImage = new Intent(CameraUploadActivity.this,CameraImageFolderListActivity.class);
                            // Passes the number of slots left under the nine-image cap; e.g. 4
                            // selected gives 5. The chosen paths come back under
                            // REQUEST_File_Multi.
                            getImage.putExtra("canSelectMax",maxUploadFiles - selectedImgPathlist.size());
                            startActivityForResult(getImage,REQUEST_File_Multi);
                        }
                    }
                }).create();
        dlg.show();
    }
}

/*
 * Lists script or plugin files for one target package and returns the chosen file to the caller as
 * a TempFileInfo. onCreate reads the package name and type from the intent and finishes at once if
 * the name is empty. loadFiles then turns each found File into a TempFileInfo with its extension
 * stripped, and shows either the list or the empty state. Only when a row is tapped does
 * onFileSelected compute the MD5 and size, so only the picked file is hashed. The filled object
 * goes back with RESULT_OK.
 */
package com.melvabex.dualapp.extension.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvabex.dualapp.FileHashUtil;
import com.melvabex.dualapp.R;
import com.melvabex.dualapp.RoutePath;
import com.melvabex.dualapp.base.BaseActivity;
import com.melvabex.dualapp.plugin.PluginFileFinder;
import com.melvabex.dualapp.plugin.gameassistant.AssistantScriptFiles;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@RoutePath(path = "ExtensionSelectedFileScriptActivity")
public class ExtensionSelectedFileScriptActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private ListView fileListView;
    private ImageView emptyImage;
    private TextView emptyText;

    private String packageName;
    private int packageType;
    private List<TempFileInfo> fileList;

    private void onFileSelected(int position) {
        // fileList shares positions with FileAdapter, which reads the same list.
        TempFileInfo fileInfo = fileList.get(position);

        File file = new File(fileInfo.filePath);
        // MD5 and size are written into the list entry itself just before it is returned.
        fileInfo.md5 = FileHashUtil.getMd5(file);
        // File.length() returns a long byte count, which is narrowed to int to fit fileSize.
        fileInfo.fileSize = (int) file.length();

        Intent intent = new Intent();
        // TempFileInfo implements Serializable, which lets the whole object travel as one intent
        // extra under the key fileInfo.
        intent.putExtra("fileInfo", fileInfo);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    public void loadFiles() {
        // The list is replaced on each call rather than appended to.
        fileList = new ArrayList<>();
        // Type 1 lists assistant scripts, any other type lists plugin files
        List<File> files = packageType == 1 ?
                AssistantScriptFiles.listScriptFiles(packageName) :
                PluginFileFinder.listPluginsForTarget(packageName);
        for (File file : files) {
            String fileName = file.getName();
            // Only the last extension is stripped: game.lua becomes game and a.b.txt becomes a.b.
            // A name whose only dot is the first character, such as .cfg, becomes empty. Names
            // without a dot are kept whole.
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }

            // The absolute path is kept so onFileSelected can open the same file later for hashing
            // and sizing.
            fileList.add(new TempFileInfo(fileName, file.getAbsolutePath()));
        }

        // With no files, no adapter or click handler is attached and only the empty image and text
        // are shown.
        if (fileList.size() == 0) {
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.INVISIBLE);
            emptyText.setVisibility(View.INVISIBLE);

            // An empty View is appended as a footer below the last row, before the adapter is
            // attached.
            fileListView.addFooterView(new View(getContext2()));
            fileListView.setAdapter(new FileAdapter());
            fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onFileSelected(position);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extension_activity_add_file_layout);

        packageName = getIntent().getStringExtra("pkg_name_tag");
        // A missing type extra defaults to 1, so the script list is shown unless the caller passes
        // another value.
        packageType = getIntent().getIntExtra("pkg_type_tag", 1);
        // An empty or absent package name ends the screen before any view lookup, so loadFiles
        // never runs without a target package.
        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }

        backButton = findViewById(R.id.iv_back);
        fileListView = findViewById(R.id.lv_content);
        emptyImage = findViewById(R.id.iv_empty);
        emptyText = findViewById(R.id.tv_empty);
        backButton.setOnClickListener(this);
        loadFiles();
    }

    /**
     * fileName and filePath are set when the list is built. fileSize and md5 stay at 0 and null
     * until the entry is selected.
     */
    public static class TempFileInfo implements Serializable {

        public String fileName;
        public String filePath;

        public int fileSize;
        public String md5;

        public TempFileInfo(String fileName, String filePath) {
            this.fileName = fileName;
            this.filePath = filePath;
        }
    }

    public class FileAdapter extends BaseAdapter {

        public TempFileInfo getFileInfo(int position) {
            return fileList.get(position);
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Object getItem(int position) {
            return getFileInfo(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // Rows are inflated only when none can be recycled, and the ViewHolder in the tag
            // avoids repeated view lookups on reuse.
            if (convertView == null) {
                convertView = View.inflate(getContext2(), R.layout.extension_activity_add_file_item_layout, null);
                mViewHolder = new ViewHolder();
                mViewHolder.iconView = convertView.findViewById(R.id.iv_app_show);
                mViewHolder.nameView = convertView.findViewById(R.id.tv_app_name);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            TempFileInfo fileInfo = getFileInfo(position);
            // Each row shows the stripped fileName, not the full path.
            mViewHolder.nameView.setText(fileInfo.fileName);

            return convertView;
        }
    }

    public class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
    }
}

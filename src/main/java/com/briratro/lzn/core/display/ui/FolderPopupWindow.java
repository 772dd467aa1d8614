/*
 * Shows a list of image folders in a focusable popup and reports the tapped folder to a listener.
 * BasePopupWindow's constructor stores the folder list and then calls initView, initListener and
 * initData in that order, so the ListView and its adapter exist before the click handler is
 * attached to it.
 */
package com.briratro.lzn.core.display.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briratro.lzn.R;
import com.briratro.lzn.core.display.adapter.BaseListAdapter;
import com.briratro.lzn.core.display.adapter.ViewHolder;
import com.briratro.lzn.core.display.model.ImageFolderModel;

import java.util.List;

public class FolderPopupWindow extends BasePopupWindow<ImageFolderModel>
{
    /**
     * dirList is set inside initView, which the base constructor calls before this class's field
     * initializers run; giving this field an initializer would reset it after construction.
     */
    private ListView dirList;
    private OnDirSelectedListener dirSelectedListener;

    public FolderPopupWindow(int width, int height, List<ImageFolderModel> datas,
                             View anchorView) {
        // This five-argument base constructor passes an empty options array, so setOptions is not
        // reached from here and the listener has to be set afterwards with
        // setOnDirSelectedListener.
        super(anchorView, width, height, true,datas);
    }

    public interface OnDirSelectedListener
    {
        void onDirSelected(ImageFolderModel folder);
    }

      /**
       * 设置监听事件
       * @param dirSelectedListener
       *       监听事件
       */
    public void setOnDirSelectedListener(OnDirSelectedListener dirSelectedListener)
    {
        this.dirSelectedListener = dirSelectedListener;
    }

    @Override
    public void initView() {
        // The base findViewById searches anchorView, so R.id.id_list_dir must be inside the
        // anchor's view hierarchy.
        dirList = (ListView) findViewById(R.id.id_list_dir);
        dirList.setAdapter(new BaseListAdapter<ImageFolderModel>(context, dataList, R.layout.list_dir_item) {
            @Override
            public void convert(ViewHolder viewHolder, ImageFolderModel item, int position) {
                // A name of "/DCIM" is shown as "DCIM", and a count of 12 is shown as "(12)".
                viewHolder.setText2(R.id.id_dir_item_name, item.getName().replace("/", ""));

                viewHolder.loadImage(R.id.id_dir_item_image, item.getThumbnail());
                viewHolder.setText2(R.id.id_dir_item_count, "(" + item.getCount() + ")");
            }
        });
    }

    /**
     * Takes the OnDirSelectedListener among the options (ImgSelectActivity passes itself).
     */
    @Override
    public void setOptions(Object... options) {
        for (Object option : options) {
            if (option instanceof OnDirSelectedListener) {
                setOnDirSelectedListener((OnDirSelectedListener) option);
            }
        }
    }

    @Override
    public void initListener() {
        dirList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dirSelectedListener != null)
                {
                    // position indexes dataList, the same list the adapter was built from, so it
                    // maps to the tapped row.
                    dirSelectedListener.onDirSelected(dataList.get(position));
                }
            }

        });

    }

    @Override
    public void initData() {

    }
}

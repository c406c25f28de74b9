/*
 * Holds one folder name with the paths of the image files found in it, and can travel in a Parcel.
 * writeToParcel writes the name, then the path list. CREATOR reads them back in that same order.
 */
package com.landatro.tiantanmrb.common.engine;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描本地文件管理类
 */
public class FileTraversal implements Parcelable {
    public String dirName; //文件夹名字
    /**
     * Starts empty; MediaImageLoader.groupImagesByDir appends every image whose parent folder name
     * equals dirName.
     */
    public List<String> filePaths; //文件夹下所有文件路径

    public FileTraversal() {
        filePaths = new ArrayList<String>();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 序列化对象
     * 当前对象必须实现parcelable接口
     * 这个接口会自动封装序列化的工作
     * 调用这方法就可以序列化
     * 序列化对象必须实现这个方法
     *
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dirName);
        // The write order must match the read order in readFromParcel, name first, then list.
        dest.writeList(filePaths);
    }

    /**
     * 反序列化时用到的常量
     */
    public static final Creator<FileTraversal> CREATOR = new Creator() {
        // 反序列化对象
        //Inflate an instance of the Parcelable class from a Parcel.
        @Override
        public FileTraversal createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public FileTraversal[] newFileTraversalArray(int size) {
            return null;
        }

        public FileTraversal readFromParcel(Parcel source) {
            FileTraversal ft = new FileTraversal();
            ft.dirName = source.readString();
            // Replaces the empty list made by the constructor with the list read from the parcel.
            ft.filePaths = source.readArrayList(FileTraversal.class.getClassLoader());
            return ft;
        }

        @Override
        public Object[] newArray(int i) {
            return newFileTraversalArray(i);
        }
    };

}

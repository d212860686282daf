/*
 * Shows the user's chosen images and videos as grid cells, plus "add" cells that open the photo
 * picker or the short-video recorder. Files returned by PhotoHelper or MyShortVideoDialog are
 * appended to one V1Adapter list. resetData then regroups that list into images first, then add
 * cells and videos, and refreshes the grid. Item_Click stores the tapped add cell's position in
 * fileIndex before opening a picker, and that index is passed to MultipleFileListener when a file
 * comes back. Callers read results with getFileList or the joined path strings, and fill in
 * uploaded URLs with updateRemoteFile.
 */
package Fast.View;

import Fast.Adapter.V1Adapter;
import Fast.Adapter.ViewHolder;
import Fast.Config.AppConfig;
import Fast.Dialog.MyShortVideoDialog;
import Fast.Helper.BitmapHelper;
import Fast.Helper.FileHelper;
import Fast.Helper.MediaMetadataHepler;
import Fast.Helper.PhotoHelper;
import Fast.Helper.StrHelper;
import Fast.Helper.UtilHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.beltadex.R;

import java.util.ArrayList;
import java.util.List;

public class MyMultipleFile extends MyGridView {

    public enum UploadState {None, Ready, Start, Uploading, Success, Fail}
    public enum FileType {Video, Audio, Image}
    /**
     * One grid cell; isAdd marks a placeholder that opens a picker instead of holding a file, and
     * isHttp decides whether Item_View loads fileRemoteAddress through the adapter's image helper
     * or decodes fileLocalAddress from disk.
     */
    public class FileModel {
        public boolean isAdd = false;
        public boolean isHttp = false;
        public String fileLocalAddress = "";
        public String fileRemoteAddress = "";
        public FileType fileType = FileType.Image;
        /**
         * Yields an image model with empty addresses that is not an add cell.
         */
        public FileModel() {
            fileType = FileType.Image;
        }
        /**
         * 源图片(文件地址)
         *
         * @param fileAddress
         */
        public FileModel(String fileAddress, FileType fileType, boolean isHttp) {
            // The address always lands in fileLocalAddress, whatever isHttp is; fileRemoteAddress
            // stays empty until updateRemoteFile sets it.
            this.fileLocalAddress = fileAddress;
            this.fileType = fileType;
            this.isHttp = isHttp;
        }
        /**
         * For add cells, fileType picks the action on tap: Image opens mPhoto, Video opens
         * mShortVideoDlg.
         */
        public FileModel(boolean isAdd, FileType fileType) {
            this.isAdd = isAdd;
            this.fileType = fileType;
        }
    }

    public interface MultipleFileListener {
        /**
         * fileIndex is the adapter position of the add cell that was tapped to start this
         * selection, not the position of the new file.
         */
        boolean onSelected(FileType fileType, int listIndex, String fileLocalPath);
    }

    private Context mContext;
    private V1Adapter<FileModel> mFileData;
    private MultipleFileListener mMultipleFileListener;
    public PhotoHelper mPhoto;//相册模块
    public MyShortVideoDialog mShortVideoDlg;//录视频模块
    /**
     * Read only in normal mode, where it makes resetData append a video add cell while no video
     * exists.
     */
    private boolean isAddVideo = false;//是否添加视频入口
    /**
     * resetData stops adding the image add cell once this many images are in the list.
     */
    private int mMaxImageFileCount = 9;
    /**
     * Applied to every cell's imageText view on each bind, alongside mVideoTextVisible for
     * videoText.
     */
    private int mImageTextVisible = View.GONE;
    private int mVideoTextVisible = View.GONE;
    private String mImageText = "添加图片";
    private String mVideoText = "添加视频";
    /**
     * When true, images and video are exclusive: the image add cell appears only while there is no
     * video, and notSelected refuses a video once an image exists.
     */
    private boolean mMode2to1 = false;

    public MyMultipleFile(Context context) {
        super(context);
        initThis(context);
    }

    public MyMultipleFile(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThis(context);
    }

    public MyMultipleFile(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initThis(context);
    }

    private void initThis(Context context) {
        mContext = context;
        // In the layout editor nothing is bound, so no helper, dialog or adapter is created there.
        if (!isInEditMode()) {
            bindPhoto();
            bindShortVideoDialog();
            // bindMultipleFile creates mFileData, which the callbacks set up just above rely on;
            // those callbacks only fire later on user action, so running it last still works.
            bindMultipleFile();

            this.setHorizontalSpacing(0);
            this.setVerticalSpacing(0);
        }
    }

    public void setMultipleFileListener(MultipleFileListener listener) {
        mMultipleFileListener = listener;
    }

    /**
     * 设置图片最大的数量
     * @param maxImageFileCount
     */
    public void setMaxImageFileCount(int maxImageFileCount) {
        // Non-positive values fall back to 4, not to the field's starting 9; for example 0 gives
        // 4. The new limit only shows at the next resetData.
        mMaxImageFileCount = maxImageFileCount <= 0 ? 4 : maxImageFileCount;
    }
    /**
     * These text and visibility setters do not refresh the grid; they take effect when cells are
     * next bound.
     */
    public void setImageTextVisibility(int visibility) {
        mImageTextVisible = visibility;
    }
    public void setImageText(String text) {
        mImageText = text;
    }
    public void setVideoTextVisibility(int visibility) {
        mVideoTextVisible = visibility;
    }
    public void setVideoText(String text) {
        mVideoText = text;
    }
    public void setPhotoDlgVideoVisibility(int visibility){
        mPhoto.setVideoVisibility(visibility);
    }
    /**
     * Takes effect at the next resetData, since only resetData reads the mode when laying out
     * cells.
     */
    public void setMode2to1(boolean mode2to1) {
        mMode2to1 = mode2to1;
    }

    private void bindPhoto(){
        mPhoto = PhotoHelper.getInstance(mContext);
        mPhoto.setOnVideoListener(new PhotoHelper.OnVideoListener() {
            @Override
            public void onSelected(String thumbnailPath, String filePath) {
                mPhoto.hide();
                // A local add does not rebuild the list, so resetData is called here to regroup it
                // and recompute the add cells before the listener runs.
                addVideoFile(filePath, false);
                resetData();

                if (mMultipleFileListener != null) {
                    if (!mMultipleFileListener.onSelected(FileType.Video, fileIndex, filePath)) {

                    }
                }
            }

            @Override
            public boolean notSelected() {
                // Returning true blocks the video selection; that only happens in 2-to-1 mode once
                // an image has been added.
                boolean isNotSel = false;
                if (mMode2to1) {
                    if (isHasImage()) {
                        isNotSel = true;
                        UtilHelper.showToast(mContext, "已添加图片,不可添加短视频");
                    }
                }
                return isNotSel;
            }
        });
        mPhoto.setOnPhotoListener(new PhotoHelper.OnPhotoListener() {
            @Override
            public void onSelected(String filePath) {
                mPhoto.hide();
                addImageFile(filePath, false);
                resetData();

                if (mMultipleFileListener != null) {
                    if (!mMultipleFileListener.onSelected(FileType.Image, fileIndex, filePath)) {

                    }
                }
            }
        });
    }

    private void bindShortVideoDialog(){
        mShortVideoDlg = new MyShortVideoDialog(mContext);
        // The random file name is generated once, when the view is built, not per recording.
        mShortVideoDlg.setVideoDir(
            AppConfig.get(mContext).getCurrCameraDir(),
            FileHelper.getRndName() + ".mp4");
        mShortVideoDlg.setVideoRecordListener(new MyShortVideoDialog.MyShortVideoListener() {
            @Override
            public void onSuccess(String videoThumbnailPath, String videoPath) {
                mShortVideoDlg.hide();
                addVideoFile(videoPath, false);
                resetData();

                if (mMultipleFileListener != null) {
                    if (!mMultipleFileListener.onSelected(FileType.Video, fileIndex, videoPath)) {

                    }
                }
            }

            @Override
            public void onFail(String err) {
                // A failed recording only shows the error; the list is left unchanged.
                UtilHelper.showToast(mContext, err);
            }
        });
    }

    /**
     * Unlike the other option setters, this one rebuilds the grid at once.
     */
    public void setAddVideo(boolean flag){ isAddVideo = flag; resetData(); }
    /**
     * For local files the list is not regrouped here, so the new item stays behind the add cells
     * until resetData runs; the picker callbacks call it right after.
     */
    public void addImageFile(String fileAddress, boolean isHttp){
        FileModel fileModel = new FileModel(fileAddress, FileType.Image, isHttp);
        mFileData.add(fileModel);
        if (isHttp) {
            resetData();
        }
    }
    public void addVideoFile(String fileAddress, boolean isHttp){
        FileModel fileModel = new FileModel(fileAddress, FileType.Video, isHttp);
        mFileData.add(fileModel);
        if (isHttp) {
            resetData();
        }
    }
    /**
     * position indexes the adapter list, add cells included; after resetData images come first, so
     * with two images they sit at 0 and 1 and the image add cell at 2.
     */
    public void updateRemoteFile(int position, String fileUrl){
        if (mFileData.get(position) != null) {
            mFileData.get(position).fileRemoteAddress = fileUrl;
        }
    }
    /**
     * All files are removed, and resetData rebuilds the add cells and refreshes the grid.
     */
    public void clearFile(){
        mFileData.clear();
        resetData();
    }
    /**
     * Skips add cells and keeps grid order, so images come before videos.
     */
    public List<FileModel> getFileList(){
        List<FileModel> list = new ArrayList<FileModel>();
        FileModel fileModel;
        for(int i = 0; i < mFileData.getList().size(); i++) {
            fileModel = mFileData.getList().get(i);
            if (!fileModel.isAdd) {
                list.add(fileModel);
            }
        }
        return list;
    }
    /**
     * Each address is prefixed with split and the leading character is cut off at the end; with
     * "," and remote addresses a and b this builds ",a,b" and returns "a,b", and with no files it
     * returns "".
     */
    public String getFileRemoteStrArray(String split){
        String strArray = "";
        FileModel fileModel;
        for(int i = 0; i < mFileData.getList().size(); i++) {
            fileModel = mFileData.getList().get(i);
            if (!fileModel.isAdd) {
                strArray += split + fileModel.fileRemoteAddress;
            }
        }
        return (!StrHelper.isEmpty(strArray)) ? strArray.substring(1, strArray.length()) : "";
    }
    /**
     * Same joining as getFileRemoteStrArray, over local addresses instead.
     */
    public String getFileLocalStrArray(String split){
        String strArray = "";
        FileModel fileModel;
        for(int i = 0; i < mFileData.getList().size(); i++) {
            fileModel = mFileData.getList().get(i);
            if (!fileModel.isAdd) {
                strArray += split + fileModel.fileLocalAddress;
            }
        }
        return (!StrHelper.isEmpty(strArray)) ? strArray.substring(1, strArray.length()) : "";
    }

    /**
     * Drops all add cells, splits the files into images and videos, then rebuilds the list for the
     * current mode; Audio models match no case and are left out of the rebuilt list.
     */
    private void resetData(){
        List<FileModel> tempImageList = new ArrayList<>();
        List<FileModel> tempVideoList = new ArrayList<>();
        FileModel fileModel;

        for(int i = 0; i < mFileData.getList().size(); i++) {
            fileModel = mFileData.getList().get(i);
            if (fileModel.isAdd) {
                continue;
            }
            switch (fileModel.fileType) {
                case Image:{
                    tempImageList.add(fileModel);
                    break;
                }
                case Video:{
                    tempVideoList.add(fileModel);
                    break;
                }
            }
        }
        // The rebuilt order is images, then the image add cell if room remains, then videos or the
        // video add cell.
        mFileData.clear();
        mFileData.add(tempImageList);
        // Example: three images, max 9, no video gives the three images plus one image add cell;
        // with a video present the list holds the images and the video and no add cell at all.
        if (mMode2to1) {
            //没有视频,添加图片入口
            if (tempVideoList.size()==0 &&
                tempImageList.size() < mMaxImageFileCount) {
                mFileData.add(new FileModel(true, FileType.Image));
            }
            if (tempVideoList.size() > 0){
                mFileData.add(tempVideoList);
            }
        }else{
            // Example: with max 9, nine images leave no image add cell; the video add cell appears
            // only when there is no video and isAddVideo is true, otherwise the videos (possibly
            // none) are appended.
            if (tempImageList.size() < mMaxImageFileCount) {
                mFileData.add(new FileModel(true, FileType.Image));
            }
            if (tempVideoList.size()==0 && isAddVideo) {
                mFileData.add(new FileModel(true, FileType.Video));
            }else{
                mFileData.add(tempVideoList);
            }
        }
        mFileData.notifyDataSetChanged();
    }
    private void bindMultipleFile(){
        // Each cell uses the item layout, and bindTo attaches the adapter to this grid.
        mFileData = new V1Adapter<FileModel>(mContext, R.layout.fast_view_mymultiplefile_item);
        mFileData.bindTo(this);
        mFileData.bindListener(new V1Adapter.V1AdapterListener<FileModel>() {
            @Override
            public void Item_View(ViewHolder view, FileModel src, final int position) {
                // Every part is hidden first and only the parts for this model are shown, so a
                // cell's look depends only on src, whatever the holder showed before.
                view.hide("addImage");
                view.hide("addVideo");
                view.hide("video");
                view.hide("del");
                view.hide("image");
                view.get("imageText").setVisibility(mImageTextVisible);
                view.get("videoText").setVisibility(mVideoTextVisible);
                view.setText("imageText", mImageText);
                view.setText("videoText", mVideoText);

                ImageView image = view.getImage(R.id.image);
                Bitmap localImage;//本地路径

                switch (src.fileType) {
                    case Video: {
                        if (src.isAdd) {
                            view.show("addVideo");
                        } else {
                            view.show("video");
                            view.show("image");
                            if (src.isHttp) {
                                mFileData.imageHelper.displayImage(image, src.fileRemoteAddress);
                            } else {
                                // The thumbnail of a local video, and below the bitmap of a local
                                // image (with 300 by 300 passed to BitmapHelper), are produced
                                // from the file on every bind.
                                localImage = MediaMetadataHepler.getVideoThumbnail(src.fileLocalAddress);
                                image.setImageBitmap(localImage);
                            }
                        }
                        break;
                    }
                    case Image: {
                        if (src.isAdd) {
                            view.show("addImage");
                        } else {
                            view.show("image");
                            if (src.isHttp) {
                                mFileData.imageHelper.displayImage(image, src.fileRemoteAddress);
                            } else {
                                localImage = BitmapHelper.getBitmap(src.fileLocalAddress, 300, 300);
                                image.setImageBitmap(localImage);
                            }
                        }
                        break;
                    }

                }
                if (!src.isAdd) {
                    view.show("del");
                    view.get("del").setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes by the position captured when this cell was bound, then
                            // resetData regroups the files and brings back any add cell the
                            // removal makes room for.
                            mFileData.remove(position);
                            resetData();
                        }
                    });
                }
            }

            @Override
            public void Item_Click(ViewHolder view, FileModel src, int position) {
                // Only add cells react to a tap; their position is kept in fileIndex for the
                // picker callbacks.
                if (src.isAdd && src.fileType == FileType.Image) {
                    fileIndex = position;
                    mPhoto.show();
                }
                if (src.isAdd && src.fileType == FileType.Video) {
                    fileIndex = position;
                    mShortVideoDlg.show();
                }
            }
        });

        // At this point the list is empty, the mode is normal and isAddVideo is false, so the grid
        // starts with just one image add cell.
        resetData();
    }


    /**
     * Shared between Item_Click, which writes it, and the picker and recorder callbacks, which
     * report it; it starts at 0.
     */
    private int fileIndex = 0;

    /**
     * 是否存在视频
     *
     * @return
     */
    public boolean isHasVideo() {
        // Add cells are skipped, so a video add cell alone does not count as a video.
        boolean state = false;
        for (FileModel fileModel : mFileData.getList()) {
            if (!fileModel.isAdd && fileModel.fileType == FileType.Video) {
                state = true;
                break;
            }
        }
        return state;
    }

    /**
     * 是否存在图片
     * @return
     */
    public boolean isHasImage() {
        // Same scan as isHasVideo, for images; notSelected uses it to enforce 2-to-1 mode.
        boolean state = false;
        for (FileModel fileModel : mFileData.getList()) {
            if (!fileModel.isAdd && fileModel.fileType == FileType.Image) {
                state = true;
                break;
            }
        }
        return state;
    }
}

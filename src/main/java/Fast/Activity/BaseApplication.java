/*
 * Holds app-wide configuration and the list of open activities. onCreate loads the address data,
 * runs the subclass's _OnInit, and then publishes the instance for getInstance. Activities added
 * through registerActivity can later be finished together by logoutActivity or exitActivity. Every
 * directory getter builds on getCurrAppDir, which is the external storage path plus the app name.
 * Each getter creates its folder on every call, and the database file sits in the Db folder under
 * that directory.
 */
package Fast.Activity;

import Fast.Const.Alipay;
import Fast.Const.QQ;
import Fast.Const.SinaWeiBo;
import Fast.Const.SystemFont;
import Fast.Const.WeiXin;
import Fast.Helper.AddressHelper;
import Fast.Helper.FileHelper;
import Fast.Helper.MobileHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/*******************************************************************
 * 内容： 对Application类的封装，及应用程序配置
 *******************************************************************/
public abstract class BaseApplication  extends Application{

	// 数据库存放位置
	public enum DbFrom {
		/**
		 * getSqliteDbFrom and setSqliteDbFrom map SYSTEM_DIR to 0 and SD_RIR to 1.
		 */
		SYSTEM_DIR, SD_RIR
	};

	/**
	 * Assigned only at the end of onCreate, so getInstance returns null until then, including
	 * while _initData and _OnInit run.
	 */
	private static BaseApplication mInstance = null;
	/**
	 * Created in the constructor. It holds activities in registration order, with no duplicates.
	 */
	private List<Activity> mActivits = null;

	/* 注册访问服务器网址及应用名 */
	private String mHost ="http://192.168.1.49:8012";
	/* 注册应用程序文件夹的名称 */
	private String mAppName = "com.Fast";
	/* 注册应用程序文件夹的说明 */
	private String mAppCaption = "Fast应用";
	/* 数据库版本号 */
	private int mDbVer = 3;
	/* 默认数据库的名字 */
	private String mDbName = "Fast";
	/* 默认数据库的存放位置 */
	private DbFrom mDbFrom = DbFrom.SD_RIR;

	/*QQ登陆配置*/
	public QQ QQ = new QQ();
	/*新浪微博*/
	public SinaWeiBo SinaWeiBo = new SinaWeiBo();
	/*个人微信*/
	public WeiXin WeiXin = new WeiXin();
	/*支付宝*/
	public Alipay Alipay = new Alipay();
	/*默认字体*/
	public SystemFont SystemFont = new SystemFont();


	/***************************************************************************
	 * 纯虚方法实现，具体派生类要实现的函数
	 **************************************************************************/

	// 初始化时执行
	protected abstract void _OnInit();

	public BaseApplication(){
		mActivits = new LinkedList<Activity>();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this._initData();
		this._OnInit();
		mInstance =this;
	}

	private void _initData(){
		// 初始城市的数据
		AddressHelper.initAddress();
	}

	public static BaseApplication getInstance() {
		return mInstance;
	}

	/*
	 * 注册activity,用于统一关闭
	 */
	public void registerActivity(Context context){
		// The context must be an Activity, or the cast throws. Finishing activities are dropped
		// and an activity already in the list is not added again.
		Activity activity = (Activity)context;
		// The loop walks backwards so that removing an entry does not shift entries that have not
		// been checked yet.
		for(int i=this.mActivits.size()-1;i >= 0;i--){
			if(this.mActivits.get(i).isFinishing()){
				this.mActivits.remove(i);
			}
		}
		// Activity does not override equals, so this checks for the same instance.
		if(!this.mActivits.contains(activity)){
			this.mActivits.add(activity);
		}
	}

	/*
	 * 完全退出app
	 */
	public void exitActivity(){
		// Calls finish on every registered activity and then ends the whole process. Nothing after
		// this call runs in the caller.
		for(int i=0;i < this.mActivits.size();i++){
			((Activity)this.mActivits.get(i)).finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/*
	 * 关闭所有已注册的activity
	 */
	public void logoutActivity(){
		// Finishes every registered activity but keeps the process alive and leaves them in the
		// list. They are pruned the next time registerActivity runs, because they are then
		// finishing.
		for(int i=0;i < this.mActivits.size();i++){
			((Activity)this.mActivits.get(i)).finish();
		}
	}

	/*
	 * 获取数据Host
	 */
	public String getHost() {
		return mHost;
	}

	/*
	 * 修改数据库位置，1是在SD卡中，0及其他值是在系统中
	 */
	public void setSqliteDbFrom(int fromId){
		// Example: 1 selects SD_RIR. Both 0 and 2 select SYSTEM_DIR, so a later getSqliteDbFrom
		// returns 0 for them.
		switch (fromId) {
		case 0:
			mDbFrom = DbFrom.SYSTEM_DIR;
			break;
		case 1:
			mDbFrom = DbFrom.SD_RIR;
			break;
		default:
			mDbFrom = DbFrom.SYSTEM_DIR;
			break;
		}
	}

	/*
	 * 获取数据库位置
	 */
	public int getSqliteDbFrom(){
		int fromId = 0;
		// The switch covers both enum values, so the initial 0 is always overwritten.
		switch (mDbFrom) {
		case SYSTEM_DIR:
			fromId = 0;
			break;
		case SD_RIR:
			fromId = 1;
			break;
		}
		return fromId;
	}

	/*
	 * 获取当前数据库版本号
	 */
	public int getSqliteDbVer(){
		return mDbVer;
	}

	/*
	 * 修改当前数据库版本号
	 */
	public void setSqliteDbVer(int mDbVer) {
		this.mDbVer = mDbVer;
	}

	/*
	 * 获取数据库的名字
	 */
	public String getSqliteDbName() {
		return mDbName;
	}

	/*
	 * 修改当前数据库名字
	 */
	public void setSqliteDbName(String mDbName) {
		this.mDbName = mDbName;
	}

	/*
	 * 获取当前数据库文件
	 */
	public File getCurrDbFile(){
		// The Db folder is created first. The .db file itself is not created here, and its name
		// comes from mDbName, so setSqliteDbName changes the file returned by later calls.
		String dirPath = this.getCurrAppDir() + "/Db/";
		FileHelper.MkDirs(dirPath);
		File dataFile = new File(dirPath + "/" + mDbName + ".db");
		dataFile.exists();
		return dataFile;
	}

	/*
	 * 获取当前App主目录
	 */
	public String getCurrAppDir() {
		// Example: with mAppName "com.Fast", the result is the storage path followed by
		// "/com.Fast/". The path is recomputed on every call, so setAppName moves every later
		// path.
		String fileDir = MobileHelper.getSDPath() + "/" + mAppName + "/";
		FileHelper.MkDirs(fileDir);
		return fileDir;
	}

	/*
	 * 获取当前App的Url缓存目录
	 */
	public String getCurrUrlDir() {
		// getCurrAppDir already ends in a slash, so the returned path contains a doubled slash, as
		// in "…/com.Fast//UrlCache/".
		String fileDir = this.getCurrAppDir() + "/UrlCache/";
		FileHelper.MkDirs(fileDir);
		return fileDir;
	}

	/*
	 * 获取当前App的Camera目录
	 */
	public String getCurrCameraDir() {
		String fileDir = this.getCurrAppDir() + "/CameraCache/";
		FileHelper.MkDirs(fileDir);
		return fileDir;
	}

	/*
	 * 获取当前App的Image目录
	 */
	public String getCurrImageDir() {
		String fileDir = this.getCurrAppDir() + "/ImageCache/";
		FileHelper.MkDirs(fileDir);
		return fileDir;
	}

	/*
	 * 获取当前App的WritePad目录
	 */
	public String getCurrWritePadDir() {
		String fileDir = this.getCurrAppDir() + "/WritePadCache/";
		FileHelper.MkDirs(fileDir);
		return fileDir;
	}

	/*
	 * 获取当前App的DownLoad目录
	 */
	public String getCurrDownLoadDir() {
		String fileDir = this.getCurrAppDir() + "/DownLoadCache/";
		FileHelper.MkDirs(fileDir);
		return fileDir;
	}

	/*
	 * 获取当前App的Media目录
	 */
	public String getCurrMediaDir() {
		String fileDir = this.getCurrAppDir() + "/MediaCache/";
		FileHelper.MkDirs(fileDir);
		return fileDir;
	}

	/*
	 * 获取当前App的Audio目录
	 */
	public String getCurrAudioADir() {
		String fileDir = this.getCurrAppDir() + "/AudioCache/";
		FileHelper.MkDirs(fileDir);
		return fileDir;
	}

	/*
	 * 获取当前App的Crash目录
	 */
	public String getCurrCrashDir() {
		String fileDir = this.getCurrAppDir() + "/CrashCache/";
		FileHelper.MkDirs(fileDir);
		return fileDir;
	}

	/*
	 * 获取目录大小
	 */
	public String getCurrAppCacheDirSize() {
		// Measures the whole app directory, which includes the Db folder as well as the cache
		// folders.
		File file = new File(this.getCurrAppDir());
		long filesSize = FileHelper.getFolderSize(file);
		String fileSizStr = FileHelper.getFormatSize(filesSize); 
		return fileSizStr;
	}

	/*
	 * 删除app目录中的内容
	 */
	public void deleteCurrAppCacheDir() {
		// The app directory is the parent of the Db folder and of every cache folder, so what
		// FileHelper removes here can include the database file.
		FileHelper.deleteFolderFile(this.getCurrAppDir(), false);
	}	

	/*
	 * 修改当前App的目录
	 */
	public void setAppName(String appName){
		// Only later calls use the new name. Folders already created under the old name are left
		// as they are.
		this.mAppName = appName;
	}

	/*
	 * 修改当前App的说明
	 */
	public void setAppCaption(String appCaption){
		this.mAppCaption = appCaption;
	}

	/*
	 * 获取当前App的Caption
	 */
	public String getAppCaption(){
		return this.mAppCaption;
	}

	/*
	 * 修改当前Host
	 */
	public void setHost(String host) {
		this.mHost = host;
	}

}

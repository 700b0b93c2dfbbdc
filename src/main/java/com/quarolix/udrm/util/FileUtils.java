/*
 * Gathers the app's storage, image, text, network and archive helpers, most of which choose
 * between the external SD card and the app's private files directory depending on whether the card
 * is mounted. Images flow from a network stream or an HTTP download through BitmapFactory, are
 * resized by zoomImage, and are written out as PNG bytes from getBitmapToByte into either
 * location. The cache directory's size is measured by getFilesSize into the static filesize field,
 * which IsStarClean then reads, so getFilesSize must run first, and CleanCache deletes the oldest
 * entries. Zip extraction checks every entry against the output directory, and asset copies run on
 * a background thread serialized by a shared lock.
 */
package com.quarolix.udrm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.quarolix.udrm.dvb.phone.ui.GatewayApplication;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Mixes static helpers with a few instance methods; the instance ones share the allFiles field, so
 * one object should not be used from several threads at once.
 */
public class FileUtils {
	/**
	 * Size in megabytes of the directory last measured by getFilesSize. It keeps its previous
	 * value when a listing returns null.
	 */
	private static float filesize;
	/**
	 * In-memory bitmap cache keyed by bare file name; randomPic looks here before decoding from
	 * storage.
	 */
	public static Map<String,Bitmap> allImages = new HashMap<String,Bitmap>();
	/**
	 * Running byte total used by getFilesSize. It is reset to zero at the start of each
	 * measurement.
	 */
	private static  long sum = 0;
	/**
	 * Last directory listing from picIsContanted; it is overwritten on each call.
	 */
	String[]  allFiles = null;
    
	private static final String TAG = "DVBPhone||FileUtils";
	
	/***************************************************************************
	 * 功 能：检查SD卡状态 
	 * @param context
	 * @return 返回SD卡状态
	 */
	public static boolean getSDCardState(Context context) {
		//Environment.MEDIA_MOUNTED - 存储卡存在并且可以进行读写操作
		String sdcard_state = Environment.getExternalStorageState();
		// Only the fully mounted read/write state counts; a read-only mounted card returns false.
		if (sdcard_state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/***************************************************************************
	 * 功 能：图片转换成字节码
	 * @param bitmap
	 * @return byte[] 字节码类型
	 */
	public static byte[] getBitmapToByte(Bitmap bitmap) {

		// The stream stays in memory, so closing it below does not stop toByteArray from returning
		// the compressed data.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// PNG is lossless, so the quality value of 100 has no effect, and the alpha channel is
		// kept.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 图片压缩类型可根据情况选择，此处png类型适合透明图片
		try {
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return baos.toByteArray();
	}
	/***************************************************************************
	 * 功 能：字节码数据转换成流数据
	 * @param bytes
	 * @return InputStream 流类型
	 */
	public InputStream getInputStream(byte[] bitmapforbyte) {
		// Wraps the array without copying; changes to bitmapforbyte after this call show through
		// the stream.
		return new ByteArrayInputStream(bitmapforbyte);
	}
	/***************************************************************************
	 * 功 能：Drawable转换成Bitmap
	 * @param drawable
	 * @return Bitmap 图像类型
	 */
	public Bitmap getBitmap(Drawable drawable) {
		// The drawable's intrinsic size sets the bitmap size. Drawables reporting -1 (no intrinsic
		// size) make createBitmap throw, because width and height must be positive.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// A drawable that is not fully opaque needs ARGB_8888 to keep its alpha; opaque ones use
		// RGB_565 at two bytes per pixel instead of four.
		Bitmap bitmap = Bitmap.createBitmap(
				width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The bounds must be set before draw, or the drawable paints into whatever bounds it
		// already had.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
	/***************************************************************************
	 * 功 能：获取Drawable转换成流
	 * @param drawable
	 * @return InputStream 流类型
	 * @throws IOException
	 */
	public InputStream BitmapForInputstream(Drawable drawable) throws IOException{
		// Drawable → Bitmap → PNG bytes → stream; the whole image is held in memory twice along
		// the way.
		return getInputStream(getBitmapToByte(getBitmap(drawable)));

	}
	/***************************************************************************
	 * 功 能：把图片保存到手机默认盘
	 * @param Context,str,bitmap
	 */
	public static void fileSavePic(Context context,String path,String fileName,Bitmap bitmap) throws IOException{
		File file = context.getFilesDir();
		String filename=file.getPath();
		// Result is filesDir/path/fileName; for example path "adcache" and name "a.png" give
		// "<filesDir>/adcache/a.png".
		String savePath = filename + File.separator + path + File.separator + fileName;
		File f = new File(savePath);
		if (f.getParentFile() != null && !f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		// createNewFile does nothing when the file exists, and the stream below truncates it, so
		// existing images are overwritten.
		f.createNewFile();
		FileOutputStream out = new FileOutputStream(f);
		out.write(getBitmapToByte(bitmap));
		out.flush();
		out.close();
	}
	/***************************************************************************
	 * 功 能：获取默认盘中目录下的文件名
	 * @param Context,str
	 * @return String[]
	 */
	public String[] getFileList(Context context,String path) {
		File file = context.getFilesDir();
		String dir=file.getPath();
		String filePath = dir + File.separator + path;
		File dirFile = new File(filePath);
		// Returns null when the directory does not exist, so callers must check before using the
		// array.
		return dirFile.list();
	}
	/***************************************************************************
	 * 功 能：检查字符串在文件下是否存在
	 * @param Context,str
	 * @return boolean
	 */
		public boolean picIsContanted(Context context,String path,String fileName){
			boolean bool=false;

			// Looks on the SD card when it is mounted and otherwise in the private files
			// directory, so the answer depends on current card state.
			if(getSDCardState(context)){
				try {
					allFiles=getfilesformSDCard(context,path);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}else{

				allFiles=getFileList(context,path);
			}

			// A null or empty listing means the name is reported as absent; the match is exact and
			// case-sensitive.
			if(allFiles!=null && allFiles.length>0){

				List<String> array=Arrays.asList(allFiles);
				if(array.contains(fileName)){
				bool=true;
				}
			}

			return bool;
		}
		/***************************************************************************
		 * 功 能：从File下获取图片
		 * @param Context,str
		 * @return Bitmap
		 */
		public static Bitmap getDrawableFromFile(Context context,String path,String urlPath){

			File file = null;

			// On the SD card the file is looked up under card/path/urlPath; in the
			// private-directory branch urlPath is appended directly to the files directory and
			// path is not part of the lookup.
			if(getSDCardState(context)){
				File sdcardDir = Environment.getExternalStorageDirectory();
				try {
					file = new File(sdcardDir.getCanonicalPath()
							+ File.separator + path);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}else{
				file = context.getFilesDir();
			}
			String filename=file.getPath();
	      String name = filename + File.separator + urlPath;
	      // decodeFile returns null if the file is missing or cannot be decoded.
	      return BitmapFactory.decodeFile(name);
	    }
		/***************************************************************************
		 * 功 能：获取File下的文件大小
		 * @param Context,str
		 */
		public void getFilesSize(Context context,String path) throws IOException{
			File fatherFile;
			// Measures the same directory that the other cache methods would use given the current
			// card state.
			if(!getSDCardState(context)){
				 File file = context.getFilesDir();
				String dir=file.getPath();
				String filePath = dir + File.separator + path;
				fatherFile = new File(filePath);
			}else{
				System.out.println("=w=w=d=");
				File sdcardDir = Environment.getExternalStorageDirectory();
				fatherFile = new File(sdcardDir.getCanonicalPath()
                     + File.separator + path);
			}
			String[] names;
			if(fatherFile!=null){

			 names = fatherFile.list();
			}else{
				return;
			}
			if(names!=null){
			int len = names.length;
			sum = 0;
			// Each entry is reopened by joining the directory path with its name; sizes come from
			// available(), which for a local file gives its remaining byte count. Entries that
			// fail to open, such as subdirectories, are logged and skipped.
			for (int index = 0; index < len; index++) {
     	 	File file = new File(names[index]);
     	 	 try{
     	     FileInputStream fis = new FileInputStream(fatherFile.getPath()+"/"+file);
     	     sum += fis.available();

     	     fis.close();
     	 	}catch(Exception e){
     	 		e.printStackTrace();

     	 	}
			}
			// Converts bytes to megabytes; for example 3,145,728 bytes gives 3.0.
			filesize=sum/1024f/1024f;
			return;
			}else{
				return;
			}
		}
		/***************************************************************************
		 * 功 能：判断文件夹是否已满
		 * @param Context,str
		 * @return boolean
		 */
		public boolean IsStarClean(Context context,String path,float filesize){
			// Refreshes the static filesize before the check; a failure is only logged, so the
			// comparison then uses the previous measurement.
			try {
				getFilesSize(context,path);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The threshold is 1.5 MB as measured by getFilesSize.
			if(FileUtils.filesize >= 1.5){
				return true;
			}else{

				return false;
			}
		}
		/***************************************************************************
		 * 功 能：清除文件夹里最久没有使用的文件
		 * @param Context,str
		 */
		public void CleanCache(Context context,String path) throws IOException{
	    	// One timestamp is taken up front so every age in the sort is measured against the
	    	// same moment.
	    	long nowtime=System.currentTimeMillis();
	    	String nametemp;
	    	File FatherFile;
	    	if(!getSDCardState(context)){
	    		File file = context.getFilesDir();
				String dir=file.getPath();
				String filePath = dir + File.separator + path;
				FatherFile = new File(filePath);
	    	}else{
	    		File sdcardDir = Environment.getExternalStorageDirectory();
	    		FatherFile = new File(sdcardDir.getCanonicalPath()
                         + File.separator + path);
	    	}
	    	 String[] names = FatherFile.list();
	    	 if (names == null || names.length == 0) return;
	     	 int len = names.length;
	     	 // Selection-style sort in descending age: after the pass for index i, names[i] holds
	     	 // the file least recently modified among the rest. With ages 5, 9, 2 the order
	     	 // becomes 9, 5, 2.
	     	 for (int index = 0; index < len; index++) {
	     	 	int index_j = index + 1;
	     	 	while (index_j < len) {
	     	 		File file1 = new File(FatherFile, names[index]);
	     	 		File file2 = new File(FatherFile, names[index_j]);
	     	 		long value_1 = nowtime-file1.lastModified();
	     	 		long value_2 = nowtime-file2.lastModified();
	     	 		if (value_2 > value_1) {
	     	 			nametemp = names[index_j];
	     	 			names[index_j] = names[index] ;
	     	 			names[index] = nametemp;
	     	 		}
	     	 		index_j++;
	     	 	}
	     	 }
	     	 // Deletes indices 0 through len/3 inclusive, the oldest files. With 6 files that is
	     	 // indices 0 to 2 (three files); with 2 files it is index 0 only; with a single file
	     	 // that file is removed.
	     	 for(int index = 0;index <= len/3;index++){
	     		File file = new File(FatherFile, names[index]);
	     	 	file.delete();
	     	 }
	    	}
		/***************************************************************************
		 * 功 能：在SDCard里保存图片
		 * @param path 路径
		 * @param bitmap 图片字节码
		 * @param fileName 文件名字
		 */
		public static void SDCardSavePic(String path,Bitmap bitmap,String fileName) throws IOException{
			File sdcardDir = Environment.getExternalStorageDirectory();
			File dir = new File(sdcardDir.getCanonicalPath()
	                         + File.separator + path);
	          // mkdirs creates any missing parents on the card; FileOutputStream then creates or
	          // truncates the target.
	          if(!dir.exists()){dir.mkdirs();}
	              File cachefile = new File(dir, fileName);

	              FileOutputStream out = new FileOutputStream(cachefile);
					out.write(getBitmapToByte(bitmap));
					out.flush();
					out.close();
		}
		/***************************************************************************
		 * 功 能：获得SDCard里目录下的文件名
		 * @param Cotent,cache_dir 目录
		 */
		public static String[ ] getfilesformSDCard(Context context,String cache_dir) throws IOException{

			File sdcardDir = Environment.getExternalStorageDirectory();
        	File dir = new File(sdcardDir.getCanonicalPath()
	                         + File.separator + cache_dir);

		      Log.d("Path", "/" + dir.getPath());
		      // Returns null when the directory is missing, and only names without paths
		      // otherwise. Subdirectory names are included.
		      if(dir.exists()){
			      File[] files = dir.listFiles();
			      // listFiles returns null for a path that exists but is not a directory, which
			      // would make this line throw.
			      String[ ] ss = new String[files.length];
			      int index = 0;
			      for(File file:files){
			    	  ss[index] = file.getName();
			    	  index ++;
			      }

			      return ss;
		      }
		      return null;
		}
		/***************************************************************************
		 * 功 能：获取网络图片
		 * @param InputStream
		 * @return Bitmap
		 */
		public Bitmap getDrawableFromNet(InputStream instream){
			Bitmap bm = null;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize 3 asks the decoder for a subsampled image to reduce memory before
			// scaling.
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 3;
			bm = BitmapFactory.decodeStream(instream, null, opts);

            try {
				instream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

            System.out.println("<<<<<<>>>>>>=>"+opts.outWidth);
			// A stream that cannot be decoded yields null; otherwise the result is always
			// stretched to 100 by 100 pixels regardless of aspect ratio.
			return bm == null ? null : zoomImage(bm,100,100);
		}
		/***************************************************************************
		 * 功 能：调整图片大小
		 * @param Bitmap,newWidth,newHeight
		 * @return Bitmap
		 */
		public  static Bitmap zoomImage(Bitmap bgimage, double newWidth,double newHeight) {
	        // 获取这个图片的宽和高
	        float width = bgimage.getWidth();
	        float height = bgimage.getHeight();
	        // 创建操作图片用的matrix对象
	        Matrix matrix = new Matrix();
	        // 计算宽高缩放率
	        float scaleWidth = ((float) newWidth) / width;
	        // Width and height are scaled independently; a 300×200 source to 100×100 uses factors
	        // 0.333 and 0.5.
	        float scaleHeight = ((float) newHeight) / height;
	        // 缩放图片动作
	        matrix.postScale(scaleWidth, scaleHeight);
	        // The filter flag smooths the result when scaling.
	        return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
	                (int) height, matrix, true);
	}
		/***************************************************************************
		 * 功 能：判断文本是否存在
		 * @param path 文件夹,fileName 文件名称
		 * @return true 存在
		 */
		    public static boolean checkFileExists(String path,String fileName) throws IOException{

		    	File sdcardDir = Environment.getExternalStorageDirectory();
		    	File dir = new File(sdcardDir.getCanonicalPath()
			                         + File.separator + path);

		    	File cachefile = new File(dir, fileName);

		    	// Only the SD card is checked, whatever the card's mount state.
		    	return cachefile.exists();
		    }
		 /***************************************************************************
			 * 功 能：把文本保存到SDcard
			 * @param path,fileName,toSaveString
			 */
			public static void SDCardSaveFile(String path,String fileName,String toSaveString) throws IOException{
				File sdcardDir = Environment.getExternalStorageDirectory();
				File dir = new File(sdcardDir.getCanonicalPath()
		                         + File.separator + path);
		          if(!dir.exists()){
		        	  dir.mkdirs();
		          }

				File cachefile = new File(dir, fileName);
		              FileOutputStream outStream =
		              new FileOutputStream(cachefile);
		              // getBytes uses the platform default charset, which readSDCardFile also
		              // relies on when decoding.
		              outStream.write(toSaveString.getBytes());
		              outStream.flush();
		              outStream.close();
			}
			/***************************************************************************
			 * 功 能：把文本保存到默认盘
			 * @param Context,path,fileName,toSaveString
			 */
			public static void fileSaveFile(Context context, String path,
					String fileName, String toSaveString) throws IOException {
				File file = context.getFilesDir();
				String filename = file.getPath();
				// Same layout as fileSavePic, so text and images share filesDir/path/fileName.
				String savePath = filename + File.separator + path + File.separator + fileName;
				File f = new File(savePath);
				if (f.getParentFile() != null && !f.getParentFile().exists()) {
					f.getParentFile().mkdirs();
				}
				f.createNewFile();
				FileOutputStream out = new FileOutputStream(f);
                byte[] bytes = toSaveString.getBytes();
				out.write(bytes);
				out.flush();
				out.close();
			}
			/***************************************************************************
			 * 功 能：读取SDCard文本
			 * @param Context,str
			 * @return String
			 */
		    public static String readSDCardFile(Context context,String path,String urlPath) throws IOException{
		    	File file = null;

				// Like getDrawableFromFile, path is only used on the SD card; in the
				// private-directory branch urlPath sits directly under the files directory.
				if(getSDCardState(context)){
					File sdcardDir = Environment.getExternalStorageDirectory();
					try {
						file = new File(sdcardDir.getCanonicalPath()
								+ File.separator + path);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}else{
					file = context.getFilesDir();
				}
				String filename=file.getPath();
		        String name = filename + File.separator + urlPath;

			      //把文本内容读出来------
		    	  FileInputStream inStream = new FileInputStream(name);
			      ByteArrayOutputStream stream = new ByteArrayOutputStream();
			      byte[] buffer = new byte[1024*2];
			      int length =-1;
			      // Copies in 2 KB chunks until end of file, so the whole file ends up in memory
			      // before conversion.
			      while((length = inStream.read(buffer)) !=-1){
			    	  stream.write(buffer,0,length);
			      }

			      //数据以，转码
			      String str = stream.toString();


			      stream.close();
			      inStream.close();
			      return str;
			}
			/*********************************************************
			 * @name :toJP  搜索推荐首字母
			 * @params : String str 存放首字母
			 * @return : str  返回首字母
			 ***********************************************************/

			public static String toJP(String str){
				// Lowercase pinyin without tone marks, with ü written as v.
				HanyuPinyinOutputFormat hanyuPinyinOutputFormat = new HanyuPinyinOutputFormat();
				hanyuPinyinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
				hanyuPinyinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
				hanyuPinyinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
				char[] s = str.toCharArray();

				StringBuffer sb = new StringBuffer();

				for(int i=0; i<s.length; i++){
					char c = s[i];
					try {
						// Returns the readings of a Chinese character, or null for characters with
						// none, such as Latin letters and digits, which then add nothing to the
						// result.
						String[] allResult = PinyinHelper.toHanyuPinyinStringArray(c, hanyuPinyinOutputFormat);
						if(allResult!=null){
							// Only the first reading is used for a character with several, and
							// only its first letter is kept, so "中国" becomes "zg".
							String temp = allResult[0];
							if(temp!=null && !"".equals(temp)){
								sb.append(temp.subSequence(0, 1));
							}
						}else{
							sb.append("");
						}

					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}
				return sb.toString();
			}
	    /**
		 * Check for a WiFi connection. Returns true if there is an active WiFi
		 * connection.
		 *
		 * @param inContext
		 *            The Apps context.
		 * @return Return true if there is an active WiFi connection.
		 */
		public static boolean isWiFiActive(Context inContext) {
			// The application context is used so that no activity is held by the system service
			// lookup.
			Context context = inContext.getApplicationContext();
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						// A network counts only if its type name is exactly "WIFI" and it is
						// connected; the first match ends the scan.
						if (info[i].getTypeName().equals("WIFI")
								&& info[i].isConnected()) {
							return true;
						}
					}
				}
			}
			return false;
		}
		/**
		 * 下载网络上的图片,并本地化
		 * @param picUrl : 网络图片地址
		 * @param context: 应用上下文
		 * @param fileName: 保存的文件名
		 * @throws IOException
		 */
		public static void SavePic(String picUrl,Context context,String fileName) throws IOException {
			// Downloads always land in this fixed cache folder, on the card when mounted or under
			// the files directory otherwise.
			String path="GatewayPlayer_Download/adcache";
	        HttpGet httpGet = new HttpGet(picUrl);
	        HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);

	        // Only a 200 response is saved; other codes return silently without an exception.
	        if(httpResponse.getStatusLine().getStatusCode()==200)
	        {
	            byte[] buff =EntityUtils.toByteArray(httpResponse.getEntity());
	            // Decoding first means non-image bodies are dropped, and saved files are
	            // re-encoded as PNG rather than kept in their downloaded form.
	            Bitmap bitmap = BitmapFactory.decodeByteArray(buff,0,buff.length);

		             if(bitmap!=null){
		            	 if(getSDCardState(context)){
								SDCardSavePic(path,bitmap,fileName);      // 本地保存
								}else{
									fileSavePic(context,path,fileName,bitmap);
								}
		             }
	            }
	    }
	
	
	/**
	 * 随机取出一张图片
	 * @param context
	 * @param path
	 */
	public static Bitmap randomPic(Context context,String path){
		
		Bitmap bitmap = null;
		String[] picname = null;
		try {
			// Pictures are always listed from the SD card; a read failure or missing folder leaves
			// picname null and the method returns null.
			picname = FileUtils.getfilesformSDCard(context, path);
		} catch (IOException e1) {
			e1.printStackTrace();			
		}

		if(picname!=null && picname.length>0){
			// Math.random is below 1, so the index is always between 0 and length−1; with 4 names,
			// 0.99 gives index 3.
			int randomPic = (int)(Math.random()*picname.length);	
			String picName = picname[randomPic];
			
			
			  //首先判断能否从内存中取得
			   bitmap = FileUtils.allImages.get(picName);
			
			// On a cache miss the file is decoded from storage each time; the decoded bitmap is
			// not added to allImages here.
			if(bitmap==null){
				bitmap = FileUtils.getDrawableFromFile(context,path, picName);
			}
		}
	
		return bitmap;
	}
	/**
	 * unZip (InputStream) 解压
	 * 
	 * @param zipStream  InputStream :压缩文件的输入流
	 *            
	 * @param outputDirectory
	 *            String 解压到 新建此目录
	 * 
	 * */
	public static void unzip(InputStream zipStream, String outputDirectory) {
		try {
			ZipInputStream in = new ZipInputStream(zipStream);
			File file = new File(outputDirectory);
			// mkdir creates only the last path level; parent folders of entries are created later
			// per entry.
			file.mkdir();
			ZipEntry entry = null;
			byte[] buffer = new byte[4096]; // 每次读取出来的长度
			int readLength = 0; // 根据缓冲每次读取出来的长度保存到buffer中
			while ((entry = in.getNextEntry()) != null) {
				// The application flag is set as soon as any entry is read, even if later entries
				// fail.
				GatewayApplication.UPDATA_ZIP = 1;
				// 文件
				String fileName = entry.getName();
				// Entry names are joined onto the output directory as given, so nested names like
				// "img/a.png" create subfolders.
				File temp = new File(outputDirectory + File.separator + fileName);
				// Entries whose resolved path falls outside the output directory, such as "../x",
				// are skipped and logged rather than written.
				if (!isInsideDirectory(outputDirectory, temp)) {
					Log.w(TAG, "skip entry outside output directory: " + fileName);
					continue;
				}
				if (entry.isDirectory()) {
					Log.d("FileUitls", "make="+entry.getName());
					temp.mkdirs();
				} else {
					// Zip files may list a file before its folder entry, so the parent is created
					// here too.
					temp.getParentFile().mkdirs();
					temp.createNewFile();

					FileOutputStream os = new FileOutputStream(temp);
					// 读取文件
					while ((readLength = in.read(buffer)) != -1) {
						os.write(buffer, 0, readLength);
					}
					os.flush();
					os.close();
				}
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * unZip 解压
	 * 
	 * @param zipFileName
	 *            String :压缩文件的路径
	 *            
	 * @param outputDirectory
	 *            String 解压到 新建此目录
	 * 
	 * */
	public static void unzip(String zipFileName, String outputDirectory) {
		try {
			// Same extraction steps as the stream overload, with the archive opened from a file
			// path.
			FileInputStream fis = new FileInputStream(zipFileName);
			ZipInputStream in = new ZipInputStream(fis);
			File file = new File(outputDirectory);
			file.mkdir();
			ZipEntry entry = null;
			byte[] buffer = new byte[4096]; // 每次读取出来的长度
			int readLength = 0; // 根据缓冲每次读取出来的长度保存到buffer中
			while ((entry = in.getNextEntry()) != null) {
				GatewayApplication.UPDATA_ZIP = 1;
				// 文件
				String fileName = entry.getName();
				File temp = new File(outputDirectory + File.separator + fileName);
				// The same containment check as the stream version keeps writes under
				// outputDirectory.
				if (!isInsideDirectory(outputDirectory, temp)) {
					Log.w(TAG, "skip entry outside output directory: " + fileName);
					continue;
				}
				if (entry.isDirectory()) {
					temp.mkdirs();
					Log.e("FileUitls", "make="+entry.getName());
				} else {
					temp.getParentFile().mkdirs();
					temp.createNewFile();

					FileOutputStream os = new FileOutputStream(temp);
					// 读取文件
					while ((readLength = in.read(buffer)) != -1) {
						os.write(buffer, 0, readLength);
					}
					os.flush();
					os.close();
				}
			}
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check;
	 * an IOException from resolution propagates to unzip's handler and ends extraction.
	 */
	private static boolean isInsideDirectory(String outputDirectory, File target) throws IOException {
		String baseCanonical = new File(outputDirectory + File.separator).getCanonicalPath();
		// The trailing separator stops a sibling like "/data/outX" from matching base "/data/out".
		// With base "/data/out", entry "../x" resolves to "/data/x" and is rejected.
		String base = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(baseCanonical) || targetPath.startsWith(base);
	}

		public static  File downLoadFile(Context context,String httpurl,String version) {
			// The archive is always saved as portal_nh.zip in this folder, replacing any earlier
			// download.
			String path=Define.SD_GATEWAYPLAYER;
			File downloadDir=new File(path);
			if (!downloadDir.exists()) {
				// mkdir creates only the last level, so the parent of the configured folder must
				// already exist.
				downloadDir.mkdir();
			}
			final File file = new File(path+File.separator+"portal_nh.zip");
			try {
				URL url = new URL(httpurl);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				// getInputStream already opens the connection, so the later connect call has no
				// further effect; for HTTP error statuses it throws, which goes to the catch
				// below.
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(file);
				byte buf[] = new byte[256];
				conn.connect();
				double count = 0;
				if (conn.getResponseCode() >= 400) {

				} else {
					// count is never increased, so the loop ends only when read returns zero or −1
					// or the stream is null.
					while (count <= 100) {
						if (is != null) {
							int numRead = is.read(buf);
							if (numRead <= 0) {
								break;
							} else {
								fos.write(buf, 0, numRead);
							}
						} else {
							break;
						}
					}
				}
				conn.disconnect();
				fos.close();
				is.close();
				
				//------------portal包下载到百分百记录;-------------
				SharedPreferences sp = context.getSharedPreferences("setting_version",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("latestVersion", version);
				edit.commit();
				//---------------------------------------------
				System.out.println("已经成功下载portal包,版本为:"+version);
			} catch (IOException e) {
				e.printStackTrace();
				// On any IOException the partial file is deleted, but the same File object is
				// still returned, so callers should check that it exists.
				file.delete();
			}
			return file;
		}
		
		/**
		 * 将byte字节转换成 得到B、K、M、G多少字节大小
		 * @param filelength
		 * @return
		 */
		public static String getByteConversion(String filelength){
			String getfilesize=null;
			NumberFormat format = NumberFormat.getNumberInstance();
			// At most two decimals, formatted in the default locale, so the decimal mark can
			// differ between devices.
			format.setMaximumFractionDigits(2);
			// Thresholds are powers of 1024; for example "1536" gives 1.5K and "1048576" gives 1M.
			double GB = 1073741824;//1024*1024*1024;
			double MB = GB/1024;//1024*1024;
			double KB = MB/1024;//1024;
			// A non-numeric length makes parseDouble throw NumberFormatException.
			double longLengthFile = Double.parseDouble(filelength);
			if(longLengthFile>=GB){
				getfilesize = format.format(longLengthFile/GB) + "G";
			}else if(longLengthFile >=MB){
				getfilesize = format.format(longLengthFile/MB) + "M";
			}else if(longLengthFile >=KB){
				getfilesize = format.format(longLengthFile/KB) + "K";
			}else{
				getfilesize = format.format(longLengthFile) + "B";
			}
			return getfilesize;
		}
		/**
		 * 比较两个portal版本号，取值大的
		 * @param latest
		 * @param current
		 * @return
		 */
		public static String compareVersions(String latest, String current) {
			// Returns "0" when latest is higher, "1" when current is higher, and "2" when they are
			// equal.
			String falg = "2";
			// Both strings must have at least three dot-separated integer parts; fewer parts
			// throw, and any beyond the third are ignored.
			String latests[] = latest.split("\\.");
			String currents[] = current.split("\\.");
			int lastest_1 = Integer.parseInt(latests[0]);
			int lastest_2 = Integer.parseInt(latests[1]);
			int lastest_3 = Integer.parseInt(latests[2]);
			int current_1 = Integer.parseInt(currents[0]);
			int current_2 = Integer.parseInt(currents[1]);
			int current_3 = Integer.parseInt(currents[2]);
			// Parts compare numerically from left to right, so "1.2.10" against "1.2.9" gives "0",
			// whereas plain string order would call it smaller.
			if (lastest_1 > current_1) {
				falg = "0";
			} else if (lastest_1 < current_1) {
				falg = "1";
			} else if (lastest_2 > current_2) {
				falg = "0";

			} else if (lastest_2 < current_2) {
				falg = "1";

			} else if (lastest_3 > current_3) {
				falg = "0";

			} else if (lastest_3 < current_3) {
				falg = "1";

			} else {
				falg = "2";

			}
			return falg;
		}
		/**
		 * 字安传转换成二进制数组，转换成文件，并保存 本地
		 * @param data 需要转换的字符串
		 * @param path 路径+文件名
		 */
		public static File getFileFromBytes(String data,String path) {
			File file = null;
		    // Uses the default charset, and an existing file at path is overwritten.
		    byte[] b = data.getBytes();
		    BufferedOutputStream stream = null;

		    try {
		        file = new File(path);
		        FileOutputStream fstream = new FileOutputStream(file);
		        stream = new BufferedOutputStream(fstream);
		        stream.write(b);
		    } catch (Exception e) {
		        e.printStackTrace();
		    } finally {
		        if (stream != null) {
		            try {
		                stream.close();
		            } catch (IOException e1) {
		                e1.printStackTrace();
		            }
		        }
		    }
		    // The File is returned even when writing failed, and it is null only if the File
		    // constructor itself threw.
		    return file;
		}
		/**
		 * Shared monitor for getCryptFilePath, so only one asset copy runs at a time across all
		 * threads.
		 */
		static String lock = "";
		/**
		 * 上层调用 ,在SD卡以文件形式获取增密过后的文件存放点,增加同步,这样某个时刻保证只有一个任务在进行,以确保其他线程
		 * 始终从判断文件存在之后返回路径;
		 * 
		 * **/
		private static void getCryptFilePath(CryptArgs obj)
		{
			// Holding the lock for the whole copy means another thread waiting here only proceeds
			// after the previous file is fully written.
			synchronized (lock)
			{
				try{
					// When the card is not mounted nothing is written, but the input stream is
					// still closed.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						File cryptDir = new File(obj.folder);
						if(!cryptDir.exists())
						{
							cryptDir.mkdirs();
						}
						OutputStream os=new FileOutputStream(obj.fileDir);
						byte buf[] = new byte[10240];
						// Copies in 10 KB chunks, flushing after each one.
						for (int len = obj.in.read(buf); len != -1; len = obj.in.read(buf)) {
							os.write(buf, 0, len);
							os.flush();
						}
						os.close();
						obj.in.close();
					} else {
						obj.in.close();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		
		/**
		 * 根据 InputStream装载操作文件到SD卡
		 */
		public static void execute(Context context, String assetFileName,
				String SDPath, String fileName)
		{
			try{
				// The asset is opened on the caller's thread, so a missing asset fails here and no
				// thread starts.
				final InputStream in=context.getAssets().open(assetFileName);
				final CryptArgs obj=new CryptArgs();
				obj.in=in;
				obj.fileDir=SDPath+"/"+fileName;
				obj.folder=SDPath;
				// The copy runs in the background and this method returns at once; the file may
				// not exist yet when the caller continues.
				new Thread(){ @Override public void run() {getCryptFilePath(obj);}}.start();	
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Carries an open asset stream and its destination to getCryptFilePath, which closes the
		 * stream; fileDir is the full target path and folder its directory.
		 */
		static class CryptArgs
		{
				String fileDir;
				String folder;
				InputStream in;
		}
	
}

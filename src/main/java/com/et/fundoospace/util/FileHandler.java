/*
 * Builds and queries file descriptions for a file browser: it lists or searches a directory, sorts
 * the entries and tags each one with a category guessed from its name. It also turns picked
 * content into file paths, writes a vCard from a contact, reports external storage space and mount
 * state, and opens a file in another app through a view intent. getMimeType is the shared
 * classifier that listing, searching and createFileVO all rely on. Every method is static and
 * keeps no state between calls.
 */
package com.et.fundoospace.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.et.fundoospace.R;
import com.et.fundoospace.components.MimeType;
import com.et.fundoospace.constants.Constants;
import com.et.fundoospace.vo.Contact;
import com.et.fundoospace.vo.FileVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FileHandler {
	private static final String TAG = "FileManager";
	/**
	 * Lists the files of a directory, sorted by name and then by file type.
	 * @param parent parent path.
	 */
	
	public  static ArrayList<FileVO> getFileListFromDirectory(String parent){
        final ArrayList<FileVO> fileList = new ArrayList<FileVO>();
        MimeType type = MimeType.NA;
        File directory = null;
        directory = new File(parent);
        if (directory != null && directory.isDirectory()) {
            File[] file = directory.listFiles();
            if (file != null) {
                for (int i = 0; i < file.length; i++) {
                    String filename = file[i].getName();
                    MimeType mimeType = FileHandler.getMimeType(file[i]);
                    FileVO item = new FileVO(file[i].getAbsolutePath(), mimeType, file[i].getName());
                    item.setParentUrl(directory.getAbsolutePath());
                    item.setSize(file[i].length());
                    fileList.add(item);
                }
            }
        }
        if (fileList.size() > 0) {
            /** Sort by name first, then by file type */
        	Collections.sort(fileList, new Comparator<FileVO>() {
                @Override
                public int compare(FileVO object1, FileVO object2) {
                    String file1 = object1.getName();
                    String file2 = object2.getName();
                    return String.CASE_INSENSITIVE_ORDER.compare(file1, file2);
                }
            });

            // Collections.sort is stable, so this second pass orders entries by MimeType
            // declaration order and keeps the case-insensitive name order inside each category;
            // swapping the two sorts would leave names as the main key.
            Collections.sort(fileList, new Comparator<FileVO>() {
                @Override
                public int compare(FileVO object1, FileVO object2) {
                    return object1.getMimeType().compareTo(object2.getMimeType());
                }

            });
        }
		
		return fileList;
	}
	
	/**
	 * Unlike the directory listing, this leaves the parent URL unset and fills only path,
	 * category, name and size.
	 */
	public static FileVO createFileVO(File file){
		MimeType mimeType = getMimeType(file);
		FileVO item = new FileVO(file.getAbsolutePath(), mimeType, file.getName());
		item.setSize(file.length());
		return item;
	}

	/**
	 * This method use to get mime type of given file.
	 * @param file
	 * @return
	 */
	public static MimeType getMimeType(File file) {
		// checkState marks that a category has been chosen, so later checks are skipped and the
		// first match wins. Directories are tested before any suffix, so a folder named like a
		// file still counts as DIRECTORY.
		boolean checkState = false;
		MimeType mimeType = MimeType.NA;
		String fileName = file.getName();
		if(file.isDirectory()){
			mimeType = MimeType.DIRECTORY;
			checkState = true;
		}
		if(!checkState){
			for(int i=0;i<Constants.VIDEO_FORMAT.length;++i){
				// The suffix test runs on the name lowercased in the default locale, so the lists
				// in Constants only match when their entries are in lowercase; a name found in no
				// list stays MimeType.NA.
				if(fileName.toLowerCase(Locale.getDefault()).endsWith(Constants.VIDEO_FORMAT[i])){
					mimeType = MimeType.VIDEO;
					checkState = true;
					break;
				}
			}			
		}
		
		if(!checkState){
			for(int i=0;i<Constants.AUDIO_FORMAT.length;++i){
				if(fileName.toLowerCase(Locale.getDefault()).endsWith(Constants.AUDIO_FORMAT[i])){
					mimeType = MimeType.AUDIO;
					checkState = true;
					break;
				}
			}			
		}
		
		if(!checkState){
			for(int i=0;i<Constants.IMAGE_FORMAT.length;++i){
				if(fileName.toLowerCase(Locale.getDefault()).endsWith(Constants.IMAGE_FORMAT[i])){
					mimeType = MimeType.IMAGE;
					checkState = true;
					break;
				}
			}			
		}
		
		if(!checkState){
			for(int i=0;i<Constants.TEXT_FORMAT.length;++i){
				if(fileName.toLowerCase(Locale.getDefault()).endsWith(Constants.TEXT_FORMAT[i])){
					mimeType = MimeType.TEXT;
					checkState = true;
					break;
				}
			}			
		}
		if(!checkState){
			for(int i=0;i<Constants.PDF_FORMAT.length;++i){
				if(fileName.toLowerCase(Locale.getDefault()).endsWith(Constants.PDF_FORMAT[i])){
					mimeType = MimeType.PDF;
					checkState = true;
					break;
				}
			}			
		}
		if(!checkState){
			for(int i=0;i<Constants.SPREADSHEET_FORMAT.length;++i){
				if(fileName.toLowerCase(Locale.getDefault()).endsWith(Constants.SPREADSHEET_FORMAT[i])){
					mimeType = MimeType.SPREADSHEET;
					checkState = true;
					break;
				}
			}			
		}
		if(!checkState){
			for(int i=0;i<Constants.DOCUMENT_FORMAT.length;++i){
				if(fileName.toLowerCase(Locale.getDefault()).endsWith(Constants.DOCUMENT_FORMAT[i])){
					mimeType = MimeType.DOCUMENTS;
					checkState = true;
					break;
				}
			}			
		}
		if(!checkState){
			for(int i=0;i<Constants.PRESENTATION_FORMAT.length;++i){
				if(fileName.toLowerCase(Locale.getDefault()).endsWith(Constants.PRESENTATION_FORMAT[i])){
					mimeType = MimeType.PRESENTATIONS;
					checkState = true;
					break;
				}
			}			
		}
		
		if(!checkState){
			for(int i=0;i<Constants.XML.length;++i){
				if(fileName.toLowerCase(Locale.getDefault()).endsWith(Constants.XML[i])){
					mimeType = MimeType.XML;
					checkState = true;
					break;
				}
			}			
		}
		
		if(!checkState){
			for(int i=0;i<Constants.ZIP_FORMAT.length;++i){
				if(fileName.toLowerCase(Locale.getDefault()).endsWith(Constants.ZIP_FORMAT[i])){
					mimeType = MimeType.ARCHIVES;
					checkState = true;
					break;
				}
			}			
		}
		
		if(!checkState){
			for(int i=0;i<Constants.APK_FORMAT.length;++i){
				if(fileName.toLowerCase(Locale.getDefault()).endsWith(Constants.APK_FORMAT[i])){
					mimeType = MimeType.APK;
					checkState = true;
					break;
				}
			}			
		}
		
		if(!checkState){
			for(int i=0;i<Constants.HTML_FORMAT.length;++i){
				if(fileName.toLowerCase(Locale.getDefault()).endsWith(Constants.HTML_FORMAT[i])){
					mimeType = MimeType.HTML;
					checkState = true;
					break;
				}
			}			
		}
		return mimeType;		
	}
	/**
	 * This method use to search all relevant files as per search query from a given external card directory path
	 * @param searchQuery
	 * @param currentDirectoryPath
	 * @return
	 */
	public static ArrayList<FileVO> searchFileFromExternalCard(String searchQuery, String currentDirectoryPath){
		// Only the direct children of the directory are checked, with no descent into subfolders.
		// With query "Rep", lowered to "rep", the file "MyReport.pdf" matches because
		// "myreport.pdf" contains "rep".
		searchQuery = searchQuery.toLowerCase(Locale.getDefault());
		ArrayList<FileVO> list = new ArrayList<FileVO>();
		File directory = new File(currentDirectoryPath);
        File files[] = directory.listFiles();
        if(files != null && files.length > 0){
        	for(int i=0;i<files.length;++i){
    			String fileName = files[i].getName();
    			if(fileName.toLowerCase(Locale.getDefault()).contains(searchQuery) || fileName.contains(searchQuery.toUpperCase(Locale.getDefault())) ){
    				// Search results carry no size or parent URL, unlike entries from
    				// getFileListFromDirectory.
    				FileVO file = new FileVO(files[i].getAbsolutePath(), FileHandler.getMimeType(files[i]), fileName);
    				list.add(file);
    			}
    		}
        }
		
		return list;
	}
	
	/**
	 * Returns false for a null path or a missing file; otherwise it returns whatever File.delete
	 * reports, which is false for a directory that still holds entries.
	 */
	public static boolean deleteFile(final String filePath) {
		boolean isDeleted = false;
		if (filePath == null)
			return false;
		File file = new File(filePath);
		if (file != null && file.exists()){
			isDeleted  = file.delete();
		}
			
		return isDeleted;		
		
	}
	/**
	 * This method is used for getting filepath after picking from gallery.
	 * @param contentUri
	 * @param act
	 * @return
	 */
	public static String getRealPathFromURI(Uri contentUri, Activity act){
		String filepath = "";
		String vfile ="";
		// Contact URIs take a copy path: the raw vCard bytes are read through an asset descriptor
		// and written to a new timestamped .vcf at the root of external storage, whose path is
		// returned.
		if (contentUri.toString().contains("com.android.contact")) {
			/** Contacts are copied into a vcf file on external storage */
			 Cursor vcfCursor = act.getContentResolver().query(contentUri,null, null, null, null);
			 vcfCursor.moveToFirst();
			 vcfCursor.close();
		    vfile ="Contacts_" + System.currentTimeMillis() + ".vcf";
		    FileInputStream is = null;
		    FileOutputStream mFileOutputStream = null;
		    try {
		    	AssetFileDescriptor  fd = act.getContentResolver().openAssetFileDescriptor(contentUri, "r");
		       is = fd.createInputStream();
		       byte [] buf = Util.readFromStream(is);
		       String vcardstring= new String(buf);

		       filepath = Environment.getExternalStorageDirectory().toString() + File.separator + vfile ;

		       // Opened with append set to false, so an existing file with that name would be
		       // overwritten.
		       mFileOutputStream = new FileOutputStream(filepath, false);
		       mFileOutputStream.write(vcardstring.toString().getBytes());
		     
		       

		    } catch (Exception e1) {
		       e1.printStackTrace();
		       // Any failure while reading or writing makes the method return an empty string
		       // instead of a partial path.
		       filepath = "";
		    } finally {
		       try {
		          if (is != null) is.close();
		          if (mFileOutputStream != null) mFileOutputStream.close();
		       } catch (IOException e) {
		          e.printStackTrace();
		       }
		    }
		   
		    
		} else {
			// Other URIs are resolved through the MediaStore DATA column; if the query gives no
			// rows the result stays an empty string.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				filepath = cursor.getString(column_index);
			}
		}
		return filepath;
	}
	
	public static String createVcfFromContentUri(final Activity act,final Contact selectedContact) throws IOException {
		   // The output always goes to generated.vcf in the app's external files directory, so
		   // each call replaces the previous card.
		   File vcfFile = new File(act.getExternalFilesDir(null), "generated.vcf");
		   FileWriter fw = null;
		   
		   fw =new FileWriter(vcfFile);
		   // Every line ends in CRLF as vCard requires; N holds surname then first name, separated
		   // by a semicolon, while FN holds the display order.
		   fw.write("BEGIN:" + "VCARD" + "\r\n");
		   fw.write("VERSION:3.0\r\n");
		   fw.write("N:" + selectedContact.getSirName() + ";" + selectedContact.getFirstName() +"\r\n");
		   fw.write("FN:" + selectedContact.getFirstName() + " " + selectedContact.getSirName() +"\r\n");
		   fw.write("ORG:" + selectedContact.getCompanyName() + "\r\n");
		   fw.write("TITLE:" + selectedContact.getTitle() + "\r\n");
		   fw.write("TEL;TYPE=WORK,VOICE:" + selectedContact.getWorkPhone() + "\r\n");
		   fw.write("TEL;TYPE=HOME,VOICE:" + selectedContact.getHomePhone() + "\r\n");
		   fw.write("ADR;TYPE=WORK:;;" + selectedContact.getStreet() + ";" + selectedContact.getCity() +";" 
						+ selectedContact.getState() +";" + selectedContact.getPostCode() +";" + selectedContact.getCountry()+"\r\n");
		   fw.write("EMAIL;TYPE=PREF,INTERNET:" + selectedContact.getEmailAddress() + "\r\n");
		   fw.write("END:VCARD\r\n");
		   // The writer is closed only on success; an IOException from any write reaches the
		   // caller.
		   fw.close();
		   return vcfFile.getAbsolutePath();

		}
	/**
	   * Get the memory size of free SDCard.
	   * -1 for no SDCard.
	   * @return the memory size of free SDCard.
	   */
	public static double freeSDCardSize() {
		long blockSize = -1l;
        long sdAvailSize = -1l;
        try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                blockSize = stat.getBlockSize();
                // The block count is cast to long before multiplying so large volumes do not
                // overflow int: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, beyond
                // the int range. The result is in bytes and stays -1 if StatFs throws.
                sdAvailSize = (long) (stat.getAvailableBlocks()) * blockSize;
        } catch (Exception e) {
                e.printStackTrace();
        }
        return sdAvailSize;
	}
	
	public static boolean getSDCardStatus() {
	    String status = Environment.getExternalStorageState();
	    // Only full read-write mounting counts; MEDIA_MOUNTED_READ_ONLY and every other state
	    // return false.
	    if(status.equals(Environment.MEDIA_MOUNTED)) {
	            return true;
	    } else {
	            return false;
	    }
	}
	public static boolean getZipStatus(String path) {
		// The test is case-sensitive and matches anywhere in the path, so "a.zip.txt" gives true
		// and "A.ZIP" gives false.
		return path.contains(".zip");
}
	
/*
 * Launches an intent to open the file at the given path.
 */
public static void openFileOnPath(final Context  context, String filePath) {
	
	// The context must be an Activity, because it is cast to one to start the viewer and set the
	// exit animation.
	final File fileToOpen = new File(filePath);
	if (fileToOpen.exists()) {
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
		String ext = fileExt(filePath);
		// fileExt keeps the leading dot, and substring(1) drops it before the MIME lookup; with no
		// extension the intent carries a null type.
		String mimeType = ext != null ? myMime.getMimeTypeFromExtension(ext.substring(1)) : null;
		newIntent.setDataAndType(Uri.fromFile(fileToOpen), mimeType);
		try {
			((Activity) context).startActivityForResult(newIntent,0);
			((Activity) context).overridePendingTransition(0,R.anim.splash_fade_out);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context,
					"There is no app found to handle this file type."
					, Toast.LENGTH_LONG)
					.show();
		}
	} else {
		Toast.makeText(context,
				"File not available on downloaded location."
				, Toast.LENGTH_LONG)
				.show();
	}
}
/**
 * Drops any query string, takes the text from the last dot, then cuts it at the first percent sign
 * or slash and lowercases it. "/sdcard/Doc.PDF?x=1" yields ".pdf", and "/a.v2/file" yields ".v2"
 * because the slash cut applies; a path with no dot returns null.
 */
private static String fileExt(String url) {
	if (url.indexOf("?") > -1) {
		url = url.substring(0, url.indexOf("?"));
	}
	if (url.lastIndexOf(".") == -1) {
		return null;
	} else {
		String ext = url.substring(url.lastIndexOf("."));
		if (ext.indexOf("%") > -1) {
			ext = ext.substring(0, ext.indexOf("%"));
		}
		if (ext.indexOf("/") > -1) {
			ext = ext.substring(0, ext.indexOf("/"));
		}
		return ext.toLowerCase();

	}
}
}

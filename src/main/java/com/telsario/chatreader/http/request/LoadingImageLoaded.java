/*
 * Extends the byte-oriented async client with helpers that write data to a file inside a folder,
 * creating the folder first if needed. Both saveFile variants call isFolderExist, which returns
 * true for an existing directory or otherwise tries mkdir; when it returns false they write
 * nothing. Two other helpers collect a folder's unlisted files for deletion and test whether a
 * file exists.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsyncClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LoadingImageLoaded extends PZAsyncClient {

    private final String IMG_KEY = "loading_img_url";
    
    public LoadingImageLoaded(String url){
        
        
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
        
        
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            byte[] binaryData, Throwable error) {
    }

    /**
     * 保存文件
     * @param inSream
     * @param fileUrl
     * @param fileName
     * @throws java.io.IOException
     */
    protected void saveFile(InputStream inSream, String fileUrl, String fileName) throws IOException {

        // The write happens only when the folder exists or could be made; otherwise the method
        // returns without writing and without throwing.
        if(!isFolderExist(fileUrl)){}
        else{
            // fileName is trimmed, so surrounding spaces never reach the file name. createNewFile
            // has no effect if the file already exists, and the output stream then overwrites its
            // contents.
            File myCaptureFile= new File(fileUrl,fileName.trim());
            myCaptureFile.createNewFile();

            FileOutputStream outStream= new FileOutputStream(myCaptureFile);

            // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte stream is
            // written as 1024, 1024 and 452 bytes.
            byte[] buffer=new byte[1024];
            int len ;
            while( (len=inSream.read(buffer)) != -1 ){
                outStream.write(buffer, 0, len);
            }

            outStream.close();
            // The caller's input stream is closed as well, so it cannot be read again after this
            // call.
            inSream.close();
        }
    }

    protected void saveFile(byte[] byteArr, String filePath, String fileName) throws IOException {

        if(!isFolderExist(filePath)){}
        else if(byteArr != null){
            File myCaptureFile = new File(filePath, fileName.trim());
            myCaptureFile.createNewFile();

            FileOutputStream outStream = new FileOutputStream(myCaptureFile);

            outStream.write(byteArr, 0, byteArr.length);

            outStream.close();
        }
    }



    /**
     * Collects the names of every regular file in the folder that fileNames does not list, and
     * each is then passed to File.delete; subfolders are never collected.
     */
    private void delete(String fileUrl, List<String> fileNames){

        File folder = new File(fileUrl);
        List<String> delFiles = new ArrayList<String>();

        if (folder.exists() && folder.isDirectory()) {

            for (File file : folder.listFiles()) {
                if (file.isFile() && !fileNames.contains(file.getName())) {
                    delFiles.add(file.getName());
                }
            }

        }

        // Nothing is deleted when the folder is missing or every file is in the keep list.
        if(delFiles == null || delFiles.isEmpty()){}
        else{
            for(String delFile : delFiles){

                File file = new File(fileUrl + delFile);
                file.delete();
            }
        }
    }

    private boolean isFolderExist(String fileUrl){

        File folder = new File(fileUrl);

        if(folder.exists() && folder.isDirectory()){
            return true;
        }

        // mkdir creates only the last path segment, so this returns false when a parent folder is
        // missing.
        return folder.mkdir();
    }

    /**
     * 文件是否存在
     * @param filePath
     * @param fileName
     * @return
     */
    private boolean isFileExist(String filePath, String fileName){
        File file = new File(filePath + fileName);
        return file.exists();
    }
}

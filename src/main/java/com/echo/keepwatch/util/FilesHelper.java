/*
 * Copies, moves, deletes and writes files on Android storage. Asset copying and file copying both
 * recurse. A directory creates its own folder under the destination and then calls the method
 * again for each child. A plain file is streamed across in 1 KB chunks. Failures the copy methods
 * catch are returned as the Exception, and null means success; moveFilesTo relies on that null
 * before it deletes the source. byte2File writes a byte array to a named file, creating the folder
 * first.
 */
package com.echo.keepwatch.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilesHelper {

    /**
     * The external storage root, read once when the class loads.
     */
    public static final File SDCARD = Environment.getExternalStorageDirectory();

    public static String getAppFilePath(Context context){
        // Path of the app's private internal files folder.
        return context.getFilesDir().getPath();
    }

    public static Exception copyAssetsTo(Context context,String filePath,String destPath){
        String[] files =new String[0];
        try {
            // list returns the names under an asset folder, and an empty array sends filePath down
            // the single-file branch. An empty asset folder also yields no names, so it is opened
            // as a file there and the open error is returned.
            files = context.getResources().getAssets().list(filePath);
        } catch (IOException e) {
            return e;
        }
        File mWorkingPath = new File(destPath);

        if(!mWorkingPath.exists()){
            mWorkingPath.mkdirs();
        }
        if(files.length<=0){
            System.out.println("文件");
            File outFile = null;
            InputStream in = null;
            OutputStream out = null;
            byte[] buffer = null;
            int count=0;
            System.out.println("起始位置："+filePath);
            // The asset path is kept below destPath, so "a/b.txt" lands in destPath/a/b.txt. The
            // folder branch has already created destPath/a during the recursion.
            outFile = new File(mWorkingPath,filePath);
            System.out.println("目标位置："+outFile);
            try {
                in = context.getResources().getAssets().open(filePath);
                out = new FileOutputStream(outFile);
                buffer = new byte[1024];
                while ((count=in.read(buffer))!=-1){
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
                return null;
            } catch (Exception e) {
               return e;
            }
        }else{
            System.out.println("文件夹");
            File file = null;
            file = new File(destPath,filePath);
            if(!file.exists()){ file.mkdirs();}
            for(String f : files){
                // The first child that fails ends the copy and its error is returned.
                Exception e = copyAssetsTo(context,filePath+"/"+f,destPath);
                if(e!=null){ return e; }
            }
            return null;
        }
    }

    /**
     * 从外部拷贝文件至目标路径
     * @param reFilePath 源目录
     * @param destPath 目标路径
     * @return
     */
    public static Exception copyFilesTo(String reFilePath,String destPath){
        File reFile = null;
        File destFile = null;
        reFile = new File(reFilePath);
        destFile = new File(destPath);

        if(!destFile.exists()){
            destFile.mkdirs();
        }
        if(reFile.isFile()){
            // substring keeps the leading slash, so copying "/x/y/a.txt" to "/d" writes
            // "/d/a.txt".
            destFile = new File(destFile,reFilePath.substring(reFilePath.lastIndexOf("/")));
            System.out.println("起始位置："+reFilePath);
            System.out.println("目标位置："+destFile);
            InputStream in = null;
            OutputStream out =null;
            byte[] buffer = null;
            int count =0;
            try {
                in = new FileInputStream(reFile);
                out = new FileOutputStream(destFile);
                buffer = new byte[1024];
                while ((count=in.read(buffer))!=-1){
                    out.write(buffer,0,count);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                return e;
            }
        }
        if(reFile.isDirectory()){
            // Only the direct children are listed; each one recurses with the new subfolder as its
            // destination.
            File[] files = reFile.listFiles();

            // destFile is still the destination folder here, because only the file branch
            // reassigns it.
            File directory = new File(destFile,reFile.getName());
            if(!directory.exists()){directory.mkdirs();}

            for(File f:files){
                // The first child that fails ends the copy and its error goes to the caller, so
                // moveFilesTo keeps the source.
                Exception e = copyFilesTo(f.toString(),destPath+"/"+reFile.getName());
                if(e!=null){ return e; }
                System.out.println(f.toString());
            }
        }
        // A source that is neither a file nor a directory, such as a missing path, also ends here
        // with null. moveFilesTo then calls delFilesFrom on it, which does nothing for a missing
        // path.
        return null;
    }

    /**
     * 移动文件到目标路径，且根据copyFilesTo存在的问题：
     * 仅建议移动单文件、不同根目录的文件夹
     * @param reFilePath
     * @param destPath
     */
    public static void moveFilesTo(String reFilePath,String destPath){
        //文件拷贝成功后才删除原文件
        if(copyFilesTo(reFilePath,destPath)==null){
            // Runs only when the copy returned no exception.
            delFilesFrom(reFilePath);
        }
    }

    /**
     * 删除文件
     * @param filePath
     */
    public static void delFilesFrom(String filePath){
        File file = new File(filePath);
        if(file.isFile()){
            file.delete();
        }

        // Deletes depth first: children go before their folder, so each folder is empty by the
        // time its own delete runs.
        if(file.isDirectory()){

            File[] files = file.listFiles();
            if(files==null || files.length==0){
                file.delete();
                System.out.println("空文件夹");
            }
            else{
                for(File f:files){
                    delFilesFrom(""+f);//这里要转换为string类型，否则会相对路径怪异
                }
            }

            // Runs once the children are gone; for a folder already removed at the empty check,
            // this second call just returns false.
            file.delete();
        }
    }

    /**
     * 将字节数据转换为文件
     * @param buffer
     * @param fileDir
     * @param name
     * @return
     */
    public static File byte2File(byte[] buffer, String fileDir, String name) {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            File dir = new File(fileDir);
            if (!dir.exists()) {// 判断文件目录是否存在
                dir.mkdirs();
            }
            // An existing file with this name is overwritten.
            file = new File(fileDir + File.separator + name);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            // On a write error the stack trace is printed and the File is still returned, so a
            // non-null result does not prove the bytes were written.
            bos.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    // Closing the buffered stream flushes it and also closes fos, so the later
                    // fos.close is a second close.
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when fileDir is null, because new File throws before file is assigned and the catch
        // swallows it.
        return file;
    }

}

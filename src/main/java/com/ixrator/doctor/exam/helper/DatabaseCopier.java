/*
 * Opens the QueXin.db SQLite database in the app's database directory, first copying the bundled
 * asset of that name there if no file exists yet. A copy that ends in an IOException yields null.
 * A finished copy is opened by calling the method again, which then takes the existing-file
 * branch.
 */
package com.ixrator.doctor.exam.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseCopier {
    public SQLiteDatabase openDatabase(Context context){
        //数据库在本项目中的绝对路径
        String dbdir = context.getDatabasePath("QueXin.db").getParent();
        String pathstr = dbdir+"/QueXin.db";
        File file = new File(pathstr);
        if(file.exists()){
            Log.i("test", "存在数据库");
            return SQLiteDatabase.openOrCreateDatabase(file,null);
        } else {    //没有的话创建数据库文件
            //外部需要创建的路径
            File pathFile = new File(dbdir);
            Log.i("test", "pathStr="+pathFile);
            // mkdir creates only the last directory level and returns false when it already
            // exists, so a failure logged here does not stop the copy attempt.
            if(pathFile.mkdir()){
                Log.i("test", "创建成功");
            } else {
                Log.i("test", "创建失败");
            }

            //通过流进行传递数据库文件
            try (InputStream is = context.getAssets().open("QueXin.db");
                 FileOutputStream fos = new FileOutputStream(file)) {
                Log.i("test", ""+is);
                byte[] buffer = new byte[1024];
                int count = 0;
                // The asset is streamed in 1024-byte chunks, writing only the count actually read
                // each time.
                while((count=is.read(buffer))>0){
                    fos.write(buffer, 0, count);
                }
                fos.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
                // A half-written file is removed, so the next call copies again.
                file.delete();
                return null;
            }
            return openDatabase(context);
        }
    }
}

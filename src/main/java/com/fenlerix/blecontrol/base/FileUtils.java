/*
 * Appends one line of text to a file inside a per-name folder under external storage, creating the
 * folder when it is missing.
 */
package com.fenlerix.blecontrol.base;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class FileUtils {
    public static void saveFile(String fileName, String path, String data){
        // For example, fileName "log" and path "a.txt" give the file Electrician/log/a.txt under
        // the storage root.
        String rootDir = "/Electrician/"+fileName+"/";
        File root = new File(Environment.getExternalStorageDirectory(),rootDir);
        if(!root.exists()){
            root.mkdirs();
        }
        File file = new File(root,path);
        try {
            // The true flag opens in append mode, so each call adds a line instead of overwriting.
            FileWriter fileWriter = new FileWriter(file,true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            PrintWriter printWriter = new PrintWriter(bufferedWriter);
            printWriter.println(data);
            // Closing the outer writer flushes and closes the buffered and file writers it wraps.
            printWriter.close();
        } catch (Exception e) {
        }
    }
}

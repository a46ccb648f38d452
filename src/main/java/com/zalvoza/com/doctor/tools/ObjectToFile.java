/*
 * Saves and loads single objects by Java serialization as files in the app's private files folder,
 * and deletes such files by name. writeObject and readObject both resolve the folder through
 * getFilePath, so a name written by one is found by the other; LOGIN_HISTORY is one such name.
 * Every failure is printed and swallowed rather than thrown.
 */
package com.zalvoza.com.doctor.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.lang3.StringUtils;

public class ObjectToFile {
    public static final String LOGIN_HISTORY = "DOCTOR_LOGIN_HISTORY.dat";

    /**
     * 写入到文件
     */
    public static void writeObject(Object object, String fileName) {
        //1.若文件名为空，不执行
        if (StringUtils.isEmpty(fileName)) {
            // A null or empty name makes the call a no-op, with nothing written and no error
            // raised.
            return;
        }
        // 保存的路径
        String path = getFilePath();
        File filePath = new File(path);
        //2.若目录不存在，则创建
        if (!filePath.exists()) {
            // The mkdirs result is ignored; if the folder cannot be made, the stream below fails
            // and the exception is only printed.
            filePath.mkdirs();
        }

        //文件路径+文件名
        File file = new File(filePath, fileName);

        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Opening the stream truncates any existing file of that name, so each write replaces
            // the previous object instead of appending.
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            //3.打开文件流，写入object对象
            objectOutputStream.writeObject(object);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the ObjectOutputStream also closes the FileOutputStream it wraps, so the
                // raw stream is closed directly only when the object stream was never created.
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                } else if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The app's own files folder, which other apps can neither read nor replace.
     */
    public static String getFilePath() {
        return MyApp.getContext().getFilesDir().getPath();
    }

    /**
     * 读取本地对象文件
     */
    public static Object readObject(String fileName) {
        Object object = null;
        //1.若文件名为空，不执行
        if (StringUtils.isEmpty(fileName)) {
            // null comes back both for an empty name and for a missing, unreadable or incompatible
            // file, so callers cannot tell these apart and must null-check and cast the result.
            return object;
        }

        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            //2.打开文件流
            fileInputStream = new FileInputStream(getFilePath() + "/" + fileName);
            objectInputStream = new ObjectInputStream(fileInputStream);
            //3.读取对象
            object = objectInputStream.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            //4.关闭文件流
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                } else if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /*删除指定文件*/
    public static void deleteExitsFile(String fileName) {
        try {
            File file;
            String mPath = getFilePath();
            file = new File(mPath, fileName);
            if (file != null) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

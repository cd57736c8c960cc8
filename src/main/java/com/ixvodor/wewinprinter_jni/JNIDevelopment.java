/*
 * Extracts a native library bundled as a classpath resource to a temporary file and loads it with
 * System.load, trying the listed architecture builds in order. doAllLoadLibrary calls
 * doLoadSingleLibrary for each path in the constructor's list and stops at the first one that
 * returns true.
 */
package com.ixvodor.wewinprinter_jni;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/***
 * 厂商开发了JNI库文件可在这里装载
 */
public class JNIDevelopment {
    //所有JNI库文件，也就是方法的提供类
    List<String> sources;

    public JNIDevelopment(){
        sources = new LinkedList<>();
        // Paths are tried from top to bottom and the first that loads wins, so this order decides
        // which build is used when more than one could load.
        sources.add("/com/ixvodor/wewinprinter_jni/libminiLzo_arm64-v8a.jet");
        sources.add("/com/ixvodor/wewinprinter_jni/libminiLzo_armeabi-v7a.jet");
        sources.add("/com/ixvodor/wewinprinter_jni/libminiLzo_armeabi.jet");
        sources.add("/com/ixvodor/wewinprinter_jni/libminiLzo_mips.jet");
        sources.add("/com/ixvodor/wewinprinter_jni/libminiLzo_mips64.jet");
        sources.add("/com/ixvodor/wewinprinter_jni/libminiLzo_x86_64.jet");
        sources.add("/com/ixvodor/wewinprinter_jni/libminiLzo_x86.jet");
    }

    /**
     * @note   依次尝试加载jni库，有一个加载成功即停止
     */
    public void doAllLoadLibrary(){
        for(String src : sources){
            if(doLoadSingleLibrary(src))
                break;
        }
    }

    /**
     * @param strLibraryPath jni路径
     * @note   装载jni库文件
     * @return 装载结果，true为成功
     */
    public boolean doLoadSingleLibrary(String strLibraryPath) {
        boolean bRet = false;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        File tempFile = null;
        try {
            inputStream = JNIDevelopment.class.getResourceAsStream(strLibraryPath);
            if (inputStream == null) {
                System.out.println("获取JNI路径错误！");
                return false;
            }
            // System.load needs a file path, not a stream, so the resource bytes are first copied
            // into a fresh temp file.
            tempFile = File.createTempFile("JNI-", "Temp");
            outputStream = new FileOutputStream(tempFile);

            byte[] buff = new byte[1024];
            int nPos = 0;
            while((nPos = inputStream.read(buff)) > 0){
                outputStream.write(buff, 0, nPos);
            }
            inputStream.close();outputStream.close();
            inputStream = null;outputStream = null;

            // A build for the wrong architecture fails here. The Throwable catch logs it and
            // returns false, so doAllLoadLibrary moves on to the next path.
            System.load(tempFile.getAbsolutePath());
            tempFile.delete();
            tempFile = null;
            bRet = true;
        }catch (Throwable e){
            System.out.println("加载JNI本地库［" + strLibraryPath + "］异常，原因：" + e.getMessage());
        }
        return bRet;
    }

}

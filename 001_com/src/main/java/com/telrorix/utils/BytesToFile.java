package com.telrorix.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class BytesToFile {
	public static void main(String[] args) {
		String path = "I:\\cert\\bw\\ofile.txt";//文件路径+名称+文件类型  
		
		writeToFile(("2222").getBytes(),path);
	}

	 /**
	  * Appends data to the file at path, creating it if absent; existing content is kept.
	  * A file that can't be opened or written throws UncheckedIOException.
	  */
	 public static void writeToFile(byte[] data, String path) {  
	        File file = new File(path);  
	        OutputStream os = null;    
	        try {  
	        	// The append flag means repeated calls accumulate bytes instead of replacing the
	        	// file.
	        	os = new FileOutputStream(file,true);//以追加方式写入  
	            os.write(data, 0, data.length);  
	            os.flush();  
	        } catch (FileNotFoundException e) {  
	            System.out.println("文件没有找到！");  
	            throw new UncheckedIOException(e);
	        } catch (IOException e) {  
	            System.out.println("写入文件失败！");  
	            throw new UncheckedIOException(e);
	        } finally {  
	            if (os != null) {  
	                try {  
	                    os.close();  
	                } catch (IOException e) {  
	                    e.printStackTrace();  
	                    System.out.println("关闭输出流失败！");  
	                }  
	            }  
	        }  
	    }  

}

/*
 * Detects a text file's character set and prints the file with it. Detection indexes the static
 * javaname table with the int returned by detectEncoding.
 */
package com.talmerex.media.player.subtitle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class EncodingDetect {
    /**
     * Prints the encoding found for a hard-coded path, then prints the file with that encoding.
     */
    public static void main(String[] args)
    {
        String filePath = "E:/PWCP_ANM_ARQC_S99_EAIR_ANM_L88_P9_20100126150002424.xml";

        String encode = EncodingDetect.getJavaEncode(filePath);
        System.out.println(encode);
        EncodingDetect.readFile(filePath, encode);
    }
    /**
     * 判断文件的编码格式
     * @param fileName :file
     * @return 文件编码格式
     */
    public static String getJavaEncode(String fileName)
    {

        BytesEncodingDetect s = new BytesEncodingDetect();
        int lang = s.detectEncoding(new File(fileName));
        // The detected value is an index into javaname, which gives the Java charset name.
        return BytesEncodingDetect.javaname[lang];

    }

    /**
     * 返回文件的字符集格式
     */
    public static String getJavaEncode(URL url)
    {

        BytesEncodingDetect s = new BytesEncodingDetect();
        int lang = s.detectEncoding(url);
        return BytesEncodingDetect.javaname[lang];

    }
    /**
     * Falls back to UTF8 when charset is null or empty, and prints I/O errors instead of throwing
     * them.
     */
    public static void readFile(String filePath,String charset){
        try {
            if(charset==null||"".equals(charset)){
                charset = "UTF8";
            }
            InputStreamReader reader = new InputStreamReader(new FileInputStream(filePath),charset);
            BufferedReader br = new BufferedReader(reader);
            int n =1;
            String line = br.readLine();
            // Stops at the end of the file or at the first blank or whitespace-only line, so later
            // lines are never printed.
            while (line!=null&&line.trim().length()>0) {
                // drop the first character of the first line
                if(n==1){
                    line = line.substring(1);
                    // Raising n makes the first character drop only once.
                    n++;
                }
                System.out.println(line);

                line = br.readLine();
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
